/*
 * Shows a modal dialog that walks the user through three choices, university, college and year,
 * using the static MyProfile.level as the step index 0, 1, 2. Each step asks the server through
 * Retrofit for the list of that step, given the choices made so far, and fills the spinner with
 * titles while a parallel list keeps the ids. Picking an item writes its id and title into the
 * MyProfile fields for the current level. Next advances the level and, after the year step,
 * persists the level, ids and a comma-joined path of titles through Shared and closes. Back steps
 * one level down and clears that level's choice; the close image and any request failure call
 * MyProfile.initializeData and cancel.
 */
package com.melmelio.team.app.it.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import android.support.annotation.Nullable;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.model.LectureApi;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.MyProfile;
import com.melmelio.team.app.it.utility.Shared;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogSetUniv {
    private Dialog dialog;
    private Context context;
    // design
    private Spinner aSpinner;
    private Button buttonNext, buttonBack;
    private ImageView closeDialog;
    private RotateLoading loading;

    /**
     * Parallel lists: index i in both holds the title and id of the same server item, so one
     * spinner position reads both.
     */
    private ArrayList<String> arraySpinner = new ArrayList<>();
    private ArrayList<Integer> arraySpinnerID = new ArrayList<>();

    /**
     * Both lists are cleared before the request, and the buttons and spinner stay hidden behind
     * the loading view until the response arrives.
     */
    private void getDataForSpinner() {
        arraySpinner.clear();
        arraySpinnerID.clear();
        // loading
        buttonNext.setVisibility(View.INVISIBLE);
        buttonBack.setVisibility(View.INVISIBLE);
        aSpinner.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        loading.start();
        DataManger.apiRBCs.get_univ_college_year("api_get_level_data",
                MyProfile.level,
                MyProfile.univ,
                MyProfile.college,
                MyProfile.year,
                MethodApp.getRandom()).enqueue(new Callback<LectureApi>() {
            @Override
            public void onResponse(Call<LectureApi> call, Response<LectureApi> response) {

                if (response.isSuccessful()) {
                    buttonNext.setVisibility(View.VISIBLE);
                    // At level 2 the next press finishes, so the button reads finish; at level 0
                    // there is nothing to go back to, so Back is hidden.
                    buttonNext.setText(MyProfile.level > 1 ? R.string.finish : R.string.next);
                    buttonBack.setVisibility(MyProfile.level == 0 ? View.GONE : View.VISIBLE);

                    aSpinner.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    loading.stop();

                    // Copies the first getCount() folders in server order, keeping titles and ids
                    // aligned by index.
                    for (int index = 0; index < response.body().getCount(); index++) {
                        arraySpinner.add(response.body().getListLecture_Folder().get(index).getTitle());
                        arraySpinnerID.add(response.body().getListLecture_Folder().get(index).getId());
                    }
                    ArrayAdapter adapter = new ArrayAdapter<>
                            (context, android.R.layout.simple_spinner_dropdown_item, arraySpinner);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    aSpinner.setAdapter(adapter);

                }else {
                    // An unsuccessful HTTP status takes the same path as a network failure;
                    // onFailure ignores its null arguments.
                    onFailure(null , null);
                }

            }

            @Override
            public void onFailure(Call<LectureApi> call, Throwable t) {

                // Shows a fixed Arabic message, then resets MyProfile and closes, so the user
                // restarts from the dialog's opening step.
                Toast.makeText(context, "فشل الاتصال الرجاء المحاولة بعد نصف دقيقة" , Toast.LENGTH_SHORT).show();
                loading.stop();
                MyProfile.initializeData(context);
                dialog.cancel();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void makeDialogSetUniv(Context context, @Nullable final Button btnSetUniv) {

        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.design_dialog_choose_year);

        this.context = context;

        // create
        arraySpinner = new ArrayList<>();
        arraySpinnerID = new ArrayList<>();
        aSpinner = dialog.findViewById(R.id.spinnerSelect);
        loading = dialog.findViewById(R.id.loading);
        buttonNext = dialog.findViewById(R.id.buttonNext);
        buttonBack = dialog.findViewById(R.id.buttonBack);
        closeDialog = dialog.findViewById(R.id.closeDialog);
        // event
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.stop();
                MyProfile.initializeData(context);
                dialog.cancel();

            }
        });
        aSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                        // Example: at level 1, picking position 2 sets MyProfile.college to
                        // arraySpinnerID.get(2) and S_college to its title.
                        if (MyProfile.level == 0) {
                            MyProfile.univ = arraySpinnerID.get(position);
                            MyProfile.S_univ = arraySpinner.get(position);
                        } else if (MyProfile.level == 1) {
                            MyProfile.college = arraySpinnerID.get(position);
                            MyProfile.S_college = arraySpinner.get(position);
                        } else if (MyProfile.level == 2) {
                            MyProfile.year = arraySpinnerID.get(position);
                            MyProfile.S_year = arraySpinner.get(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no pick was recorded for the current level, the first list item is taken as
                // the choice.
                if (MyProfile.level == 0 && MyProfile.univ == null) {
                    MyProfile.univ = arraySpinnerID.get(0);
                    MyProfile.S_univ = arraySpinner.get(0);
                }
                if (MyProfile.level == 1 && MyProfile.college == null) {
                    MyProfile.college = arraySpinnerID.get(0);
                    MyProfile.S_college = arraySpinner.get(0);
                }
                if (MyProfile.level == 2 && MyProfile.year == null) {
                    MyProfile.year = arraySpinnerID.get(0);
                    MyProfile.S_year = arraySpinner.get(0);
                }

                // Example: pressing Next at level 2 raises it to 3, which passes the check below
                // and saves; at level 0 or 1 it loads the next list instead.
                MyProfile.level++;

                if (MyProfile.level > 2) {
                    // The stored level is 3 after a full pass.
                    Shared.setLevelID(context , MyProfile.level);
                    Shared.setUnivID(context , MyProfile.univ);
                    Shared.setCollegeID(context , MyProfile.college);
                    Shared.setYearID(context , MyProfile.year);

                    // Example: titles U, C and Y give the path "U,C,Y," with a trailing comma.
                    String pathFolder = MyProfile.S_univ + "," + MyProfile.S_college + "," + MyProfile.S_year + ",";
                    Shared.setPathFolder(context , pathFolder );
                    DataManger.isCardChanged = true;
                    // The caller's button is optional; when given, it is marked with a check sign
                    // to show the choice is set.
                    if (btnSetUniv!=null){
                        btnSetUniv.setText("✓");
                    }
                    loading.stop();
                    MyProfile.initializeData(context);
                    dialog.cancel();
                } else {
                    getDataForSpinner();
                }

            }
        });
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: from level 2, Back moves to level 1 and clears the college, so Next
                // falls back to the first list item unless the user picks again.
                MyProfile.level--;
                if (MyProfile.level == 0) {
                    MyProfile.univ = null;
                    MyProfile.S_univ = null;
                } else if (MyProfile.level == 1) {
                    MyProfile.college = null;
                    MyProfile.S_college = null;
                }
                getDataForSpinner();
            }
        });

        // The first fetch uses whatever level MyProfile holds when the dialog opens.
        getDataForSpinner();
        dialog.show();

    }
}
