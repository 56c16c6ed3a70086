/*
 * Shows a modal dialog in which the user picks which two cards the home screen shows, one per
 * radio group, and saves the pair. makeDialogSetCards builds the dialog, then finds the views,
 * attaches the listeners and restores the stored choices, in that order. The two radio-group
 * listeners and the OK button share card1 and card2: the listeners write a card code (0 weather, 1
 * QR code, 2 English quotations, 3 Arabic quotations) and OK reads both. OK refuses an equal pair;
 * otherwise it writes both codes through Shared, raises DataManger.isCardChanged and closes.
 */
package com.melmelio.team.app.it.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.Shared;

public class DialogSetCard {

    //view
    private RadioGroup radioGroup1, radioGroup2;
    private RadioButton
            weather1, weather2,
            qr_code1, qr_code2,
            quotations_EN1, quotations_EN2,
            quotations_AR1, quotations_AR2;
    private Button buttonOK;
    private ImageView closeDialog;
    public Dialog dialog;

    //varibel
    private Context context;
    /**
     * Card codes for the first and second slot, each in 0–3 while it comes from a radio button; a
     * stored value outside that range stays here unchanged and checks no button.
     */
    private int card1 , card2;

    //method find ID View
    private void findViewByID(Dialog dialog) {
        weather1 = dialog.findViewById(R.id.weather1);
        weather2 = dialog.findViewById(R.id.weather2);

        qr_code1 = dialog.findViewById(R.id.qr_code1);
        qr_code2 = dialog.findViewById(R.id.qr_code2);

        quotations_EN1 = dialog.findViewById(R.id.quotations_EN1);
        quotations_EN2 = dialog.findViewById(R.id.quotations_EN2);

        quotations_AR1 = dialog.findViewById(R.id.quotations_AR1);
        quotations_AR2 = dialog.findViewById(R.id.quotations_AR2);

        radioGroup1 = dialog.findViewById(R.id.setCardOne);
        radioGroup2 = dialog.findViewById(R.id.setCardTow);

        closeDialog = dialog.findViewById(R.id.closeDialog);
        buttonOK = dialog.findViewById(R.id.BTN_select);

        // The Arabic quotation options cannot be picked by the user, but initRadioGroup can still
        // check them if the stored code is 3.
        quotations_AR1.setEnabled(false);
        quotations_AR1.append(" (SOON)");

        quotations_AR2.setEnabled(false);
        quotations_AR2.append(" (SOON)");
    }

    /**
     * Must run after findViewByID, because every listener here is set on a view that method looks
     * up.
     */
    private void onClick(){

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids not listed leave card1 at its previous value.
                switch (checkedId) {
                    case R.id.weather1:
                        card1 = 0;
                        break;
                    case R.id.qr_code1:
                        card1 = 1;
                        break;
                    case R.id.quotations_EN1:
                        card1 = 2;
                        break;
                    case R.id.quotations_AR1:
                        card1 = 3;
                        break;
                }
            }
        });
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.weather2:
                        card2 = 0;
                        break;
                    case R.id.qr_code2:
                        card2 = 1;
                        break;
                    case R.id.quotations_EN2:
                        card2 = 2;
                        break;
                    case R.id.quotations_AR2:
                        card2 = 3;
                        break;
                }
            }
        });
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: both groups on weather gives 0 and 0, so only the warning toast shows
                // and the dialog stays open; weather and QR code give 0 and 1 and are saved.
                if (card1==card2){
                    Toast.makeText(context,R.string.please_select_two_different_cards,Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context,R.string.cards_updated,Toast.LENGTH_SHORT).show();
                    Shared.setCardHome_one(context , card1);
                    Shared.setCardHome_tow(context , card2);
                    // Raised so code elsewhere that reads DataManger.isCardChanged can tell the
                    // home cards changed.
                    DataManger.isCardChanged = true;
                    dialog.cancel();
                }
            }
        });

    }


    private void initRadioGroup(){
        // Loads the stored codes into the fields first, so OK works even if the user touches
        // neither group.
        card1 = Shared.getCardHome_one(context);
        card2 = Shared.getCardHome_tow(context);

        // Listeners are already attached, so each setChecked call here also runs the group
        // listener, which writes back the same code.
        switch (card1) {

            case 0:
                weather1.setChecked(true);
            break;
            case 1:
                qr_code1.setChecked(true);
            break;
            case 2:
                quotations_EN1.setChecked(true);
            break;
            case 3:
                quotations_AR1.setChecked(true);
            break;
        }
        switch (card2) {

            case 0:
                weather2.setChecked(true);
            break;
            case 1:
                qr_code2.setChecked(true);
            break;
            case 2:
                quotations_EN2.setChecked(true);
            break;
            case 3:
                quotations_AR2.setChecked(true);
            break;
        }
    }
    @SuppressLint("SetTextI18n")
    public void makeDialogSetCards(Context context) {

        dialog = new Dialog(context);
        // Back key and outside taps do not close it; only the close image or a successful OK
        // cancels the dialog.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.design_dialog_choose_card_home);

        // Set before the helpers run, since initRadioGroup and the OK listener pass this context
        // to Shared and Toast.
        this.context = context;

        // create
        findViewByID(dialog);
        onClick();
        initRadioGroup();

        dialog.show();

    }
}
