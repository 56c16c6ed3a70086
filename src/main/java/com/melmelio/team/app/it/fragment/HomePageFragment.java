/*
 * Builds the home screen. It shows an hour-based greeting, two user-chosen cards in view flippers
 * (weather, English quote, Arabic quote or QR scanner), a preview of at most three projects, and
 * today's lectures for the saved profile. Each network request is a Retrofit Call held in a field
 * so that onDestroy can cancel it, and every failure callback stops early on a cancelled call.
 * Card choices and cached card data live in Shared, and DataManger.isCardChanged forces the cards
 * to be rebuilt and fetched again. QR scanning is gated on the camera permission, and the scan
 * result returns through onActivityResult.
 */
package com.melmelio.team.app.it.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.SettingsActivity;
import com.melmelio.team.app.it.adapter.AdapterProject;
import com.melmelio.team.app.it.dialog.DialogSetCard;
import com.melmelio.team.app.it.master.MasterFragment;
import com.melmelio.team.app.it.model.Lecture;
import com.melmelio.team.app.it.model.LectureApi;
import com.melmelio.team.app.it.model.ProjectAPI;
import com.melmelio.team.app.it.model.Quotes;
import com.melmelio.team.app.it.model.Weather;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.MyProfile;
import com.melmelio.team.app.it.utility.Shared;
import com.victor.loading.rotate.RotateLoading;

import customView.CustomButton;
import customView.CustomTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RuntimePermissions
public class HomePageFragment extends MasterFragment {



    CustomButton btn_Home_Set_Univ_College_Year;
    NestedScrollView nestedScrollViewHomePage;
    ImageView img_HomeRefreshLectureToday;
    CustomTextView textViewNewLectureTitle;

    /**
     * Request code passed by needPermission and matched in onActivityResult, so the two values
     * must stay the same.
     */
    private static final int REQUEST_CODE_QR_SCAN = 101;
    /**
     * Kept in a field so checkGetPermission can close the settings prompt once the user has
     * granted the camera in system settings and returned.
     */
    Dialog dialogNeedPermissionCamera;

    CustomTextView rbcs_team_year;

    /**
     * The four Call fields hold the latest request of each kind so cancelRequest can cancel them;
     * each new fetch overwrites its field.
     */
    Call<Weather> connectionGetWeather;
    Call<Quotes> connectionGetQuotesEN;
    Call<ProjectAPI> connectionGetSumProject;
    Call<LectureApi> connectionGetLecturesToday;

    ImageView settingCardHomePage;

    ViewFlipper viewFlipper1;
    ViewFlipper viewFlipper2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first because the view, toolbar and context used by the steps below come from
        // MasterFragment. After it, the toolbar and cards are built, the project list and lecture
        // card start their requests, and the footer gets the current year, for example 2024
        // formatted into rbcs_team_year.
        super.onCreateView(inflater,container,savedInstanceState);
        setToolbarToggle(toolbar);

        inshlizeToolbar();
        inshlizeCards();

        getSumProject();

        inshlizeCardLectureToday();

        rbcs_team_year.setText(getString(R.string.rbcs_team_year,Calendar.getInstance().get(Calendar.YEAR)));

        return view;
    }

    @Override
    protected View setViewInflater(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_page,container,false);
    }

    @Override
    protected void setContext() {
        // The context is the host activity, so it is only usable while the fragment is attached.
        context = getActivity();
    }

    @Override
    protected void findViewById(View view) {
        nestedScrollViewHomePage = view.findViewById(R.id.nestedScrollViewHomePage);
        settingCardHomePage = view.findViewById(R.id.settingCardHomePage);
        viewFlipper1 = view.findViewById(R.id.vf1);
        viewFlipper2 = view.findViewById(R.id.vf2);
        img_HomeRefreshLectureToday = view.findViewById(R.id.img_HomeRefreshLectureToday);
        textViewNewLectureTitle = view.findViewById(R.id.textViewNewLectureTitle);
        btn_Home_Set_Univ_College_Year = view.findViewById(R.id.btn_Home_Set_Univ_College_Year);
        rbcs_team_year = view.findViewById(R.id.rbcs_team_year);
    }

    @Override
    protected void assignActions() {
        settingCardHomePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogChangeCard(context);
            }
        });

        btn_Home_Set_Univ_College_Year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is passed as a Button so MethodApp can work on the same button
                // that was pressed.
                MethodApp.setUniv_College_Year(getActivity(),(Button) v);
            }
        });

        img_HomeRefreshLectureToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the lecture fetch; the icon is only visible after a failed request.
                inshlizeCardLectureToday();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so a camera grant made in system settings closes the open
        // permission dialog.
        checkGetPermission();

        // The flag is set elsewhere when the card choice changes. inshlizeCards then sees it still
        // true and forces a fresh fetch before clearing it.
        if (DataManger.isCardChanged){
            inshlizeCards();
        }
    }


    @Override
    public void onDestroy() {
        // Cancels requests before teardown so late callbacks hit the isCanceled guard instead of
        // touching views that are being destroyed.
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home_page, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(context,SettingsActivity.class));
            return true;
        }else if (id == R.id.actionRefreshHomePage) {
            // Detaches and reattaches this fragment, which rebuilds the view and reissues all
            // requests.
            refreshHomePage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void inshlizeToolbar() {

        CollapsingToolbarLayout barLayout = view.findViewById(R.id.toolbar_layout);
        barLayout.setTitle(context.getResources().getString(R.string.home_page));
        barLayout.setScrimAnimationDuration(250);
        // A transparent expanded title hides it while the toolbar is open; the title only shows
        // when collapsed.
        barLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        barLayout.setCollapsedTitleTextColor(ThemeUtils.getColorFromAttrRes(android.R.attr.textColor,context));

        CustomTextView textWelcome = view.findViewById(R.id.text_welcome);
        // Hours 5–13 give morning, and hours 14–17 fail the first test but pass 5 < hour < 18,
        // giving day. Hours 0–4 and 18–23 give evening; for example, hour 13 is morning, 14 is day
        // and 4 is evening.
        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (5 <= hour && 13 >= hour){
            textWelcome.setText(getResources().getString(R.string.good_morning));
        }else if(5 < hour && 18 > hour){
            textWelcome.setText(getResources().getString(R.string.good_day));
        }else{
            textWelcome.setText(getResources().getString(R.string.good_evening));
        }

    }

    private void inshlizeCards() {

        // Getting the inflater from the activity requires the fragment to be attached; a null
        // inflater leaves the current cards in place.
        LayoutInflater inflaterCard = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflaterCard == null)return;

        // Ids 1, 2 and 3 pick the QR, English quote and Arabic quote layouts; any other id,
        // including 0, inflates the weather layout.
        int card_id_1 = Shared.getCardHome_one(context);
        int card_id_2 = Shared.getCardHome_tow(context);

        View card_design_1,card_design_2;
        switch (card_id_1){
            case 1:
                card_design_1 = inflaterCard.inflate(R.layout.design_card_home_qr_code, null);
                break;
            case 2:
                card_design_1 = inflaterCard.inflate(R.layout.design_card_home_quotations_en, null);
                break;
            case 3:
                card_design_1 = inflaterCard.inflate(R.layout.design_card_home_quotations_ar, null);
                break;
            default:
                card_design_1 = inflaterCard.inflate(R.layout.design_card_home_weather, null);
        }

        switch (card_id_2){
            case 1:
                card_design_2 = inflaterCard.inflate(R.layout.design_card_home_qr_code, null);
                break;
            case 2:
                card_design_2 = inflaterCard.inflate(R.layout.design_card_home_quotations_en, null);
                break;
            case 3:
                card_design_2 = inflaterCard.inflate(R.layout.design_card_home_quotations_ar, null);
                break;
            default:
                card_design_2 = inflaterCard.inflate(R.layout.design_card_home_weather, null);
        }

        // Each flipper holds exactly one card, so old content is removed before the new layout is
        // added. This lets the method run again from onResume or the card dialog.
        viewFlipper1.removeAllViews();
        viewFlipper2.removeAllViews();

        viewFlipper1.addView(card_design_1);
        viewFlipper2.addView(card_design_2);

        inshlizeCardsApi(card_id_1,card_id_2);
    }

    private void inshlizeCardsApi(int card_id_1, int card_id_2) {

        // Hits the network when MethodApp allows a refresh or the card choice just changed;
        // otherwise it binds cached data from Shared.
        if (MethodApp.canRefreshData(context) || DataManger.isCardChanged){

            // Cleared before the requests so later resumes reuse the cache. The update time is
            // recorded to start the next refresh interval.
            DataManger.isCardChanged = false;

            Shared.setLastTimeUpdate(context,MethodApp.getTimeNow());

            // Only id 0 triggers the weather fetch or cache load, and only id 2 the English
            // quotes. Both slots are checked, so a card chosen twice is still fetched only once.
            if (card_id_1 == 0 || card_id_2 == 0){
                updateWeather();
            }

            if (card_id_1 == 2 || card_id_2 == 2){
                updateQuotesEN();
            }

        }else{

            if (card_id_1 == 0 || card_id_2 == 0){
                inshlizeCardWeather(Shared.loadWeather(context));
            }

            if (card_id_1 == 2 || card_id_2 == 2){
                inshlizeCardQuotesEN(Shared.loadQuotationsEN(context));
            }

        }

        // The QR card needs no data, only its click handler, so it is wired up whichever branch
        // ran.
        if (card_id_1 == 1 || card_id_2 == 1){
            inshlizeCardQRCode();
        }

    }

    private void inshlizeCardWeather(Weather weather) {
        // A null value, for example an empty cache on first launch, leaves the card layout as
        // inflated.
        if (weather == null)return;

        CustomTextView countryWeather = view.findViewById(R.id.countryWeather);
        CustomTextView CityWeather = view.findViewById(R.id.CityWeather);
        CustomTextView temperatureWeather = view.findViewById(R.id.temperatureWeather);
        ImageView imageWeather = view.findViewById(R.id.imageWeather);

        countryWeather.setText(weather.getCountry());
        CityWeather.setText(weather.getNameCity());
        temperatureWeather.setText(String.valueOf(weather.getTemp()));
        temperatureWeather.append("°");

        String iconName = "icon" + weather.getIcon();
        // The icon name is matched to a drawable by name, so a code like "01d" looks up "icon01d".
        // isAdded guards getResources and getActivity because this also runs from async callbacks
        // that can arrive after the fragment has detached.
        if (isAdded())imageWeather.setImageResource(getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));

    }

    private void inshlizeCardQuotesEN(Quotes quotes) {
        if (quotes == null)return;

        CustomTextView content_quoteEN = view.findViewById(R.id.content_quoteEN);
        CustomTextView title_quoteEN = view.findViewById(R.id.title_quoteEN);

        // The click handler reads the text currently shown rather than the quotes argument, so the
        // dialog matches what is on screen.
        content_quoteEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuotes(content_quoteEN.getText().toString(), title_quoteEN.getText().toString());
            }
        });

        content_quoteEN.setText(quotes.getQuoteText());
        title_quoteEN.setText(quotes.getQuoteAuthor());
    }

    private void inshlizeCardQRCode() {

        LinearLayout qr_code_layout = view.findViewById(R.id.card_home_qr_code);

        qr_code_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the dispatcher, which checks the camera permission and then calls
                // needPermission, onPermissionDenied or onNeverAskAgain.
                HomePageFragmentPermissionsDispatcher.needPermissionWithPermissionCheck(HomePageFragment.this);
            }
        });

    }

    private void inshlizeCardLectureToday() {
        // Reloads the profile each time so a specialty just chosen with the set button is picked
        // up on retry.
        MyProfile.initializeData(context);

        // All three of university, college and year are needed for the lecture query; if any is
        // missing, the user is prompted and the set button stays visible.
        if (MyProfile.univ == null || MyProfile.college == null || MyProfile.year == null){
            textViewNewLectureTitle.setText(R.string.please_choose_your_specialty);
        }else{
            btn_Home_Set_Univ_College_Year.setVisibility(View.GONE);
            getNewLectureToday();
        }

    }

    private void updateWeather() {

        LinearLayout layoutCardWeather = view.findViewById(R.id.weatherCARD);

        final RotateLoading loading = view.findViewById(R.id.loadingWeather);
        // The spinner replaces the card until a response or failure restores the card's
        // visibility.
        loading.start();
        loading.setVisibility(View.VISIBLE);
        layoutCardWeather.setVisibility(View.GONE);

        // Weather city id for the selected university
        Integer univID = Shared.getUnivID(context);
        int cityId;
        // A known university id maps to one of two numeric city ids. Any other id, or no saved id,
        // falls back to the third, so a cityId is always assigned.
        if (univID != null){
            switch (univID){
                case 1:
                    cityId = 173576;
                    break;
                case 2:
                    cityId = 170017;
                    break;
                default:
                    cityId = 170654;
            }
        }else{
            cityId = 170654;
        }

        connectionGetWeather = DataManger.apiWeather.getWeather(cityId,"YOUR_WEATHER_API_KEY");
        connectionGetWeather.enqueue(new Callback<Weather>() {
            @Override
            public void onResponse(Call<Weather> call, Response<Weather> response) {
                if (response.isSuccessful()){
                    // The body is cached before it is bound, so the failure path and later
                    // non-refresh loads can show it.
                    Shared.saveWeather(context,response.body());
                    inshlizeCardWeather(response.body());
                    loading.stop();
                    loading.setVisibility(View.GONE);
                    layoutCardWeather.setVisibility(View.VISIBLE);
                }else{
                    // An HTTP error response goes through the same fallback as a network failure,
                    // passing a null Throwable.
                    onFailure(call,null);
                }
            }

            @Override
            public void onFailure(Call<Weather> call, Throwable t) {
                // Cancelled calls come from cancelRequest during destroy, so no UI work is done
                // for them.
                if (call == null || call.isCanceled())return;
                loading.stop();
                loading.setVisibility(View.GONE);
                layoutCardWeather.setVisibility(View.VISIBLE);
                // Falls back to the last cached weather; with no cache, the card is shown
                // unfilled.
                inshlizeCardWeather(Shared.loadWeather(context));
            }
        });

    }

    private void updateQuotesEN() {

        LinearLayout layoutQuoteCardEN = view.findViewById(R.id.quoteEN_CARD);

        final RotateLoading loading = view.findViewById(R.id.loadingQuotesEN);
        loading.start();
        loading.setVisibility(View.VISIBLE);
        layoutQuoteCardEN.setVisibility(View.GONE);

        // Same flow as updateWeather: hide the card, spin, then cache and bind on success, or
        // restore and bind the cache on failure.
        connectionGetQuotesEN = DataManger.apiQuotesEN.getQuotesEN("getQuote","json","en");
        connectionGetQuotesEN.enqueue(new Callback<Quotes>() {
            @Override
            public void onResponse(Call<Quotes> call, Response<Quotes> response) {
                if (response.isSuccessful()){
                    Shared.saveQuotationsEN(context,response.body());
                    inshlizeCardQuotesEN(response.body());
                    loading.stop();
                    loading.setVisibility(View.GONE);
                    layoutQuoteCardEN.setVisibility(View.VISIBLE);
                }else{
                    onFailure(call,null);
                }
            }

            @Override
            public void onFailure(Call<Quotes> call, Throwable t) {
                if (call == null || call.isCanceled())return;
                loading.stop();
                loading.setVisibility(View.GONE);
                layoutQuoteCardEN.setVisibility(View.VISIBLE);
                inshlizeCardQuotesEN(Shared.loadQuotationsEN(context));
            }
        });

    }

    private void getSumProject() {
        final ShimmerRecyclerView shimmerRecycler = view.findViewById(R.id.shimmer_recycler_view);
        // Placeholder shimmer rows show until the adapter is set; nested scrolling is off so the
        // page's NestedScrollView handles scrolling.
        shimmerRecycler.showShimmerAdapter();
        shimmerRecycler.setNestedScrollingEnabled(false);

        connectionGetSumProject = DataManger.apiRBCs.getListProjects("api_get_acivities",null,MethodApp.getRandom());
        connectionGetSumProject.enqueue(new Callback<ProjectAPI>() {
            @Override
            public void onResponse(Call<ProjectAPI> call, Response<ProjectAPI> response) {
                if(response.isSuccessful()){
                    // At most three projects are shown: a list of 5 gives subList(0,3), a list of
                    // 2 gives subList(0,2), and an empty list gives an empty adapter. The final
                    // true argument is passed to AdapterProject as given.
                    AdapterProject adapterProject = new AdapterProject(context,response.body()
                            .getList().subList(0,Math.min(3,response.body().getList().size())),true);
                    shimmerRecycler.setAdapter(adapterProject);
                }else{
                    onFailure(call,null);
                }
            }

            @Override
            public void onFailure(Call<ProjectAPI> call, Throwable t) {
                if (call == null || call.isCanceled())return;
                // On failure the placeholders are removed and no list is shown; there is no retry
                // here apart from refreshing the whole page.
                shimmerRecycler.hideShimmerAdapter();
            }
        });

    }

    private void getNewLectureToday() {

        // Guards the same three profile values as inshlizeCardLectureToday, because the query
        // sends them as its parameters.
        if (MyProfile.univ == null || MyProfile.college == null || MyProfile.year == null)return;

        final RotateLoading loading = view.findViewById(R.id.loadingNewLecture);
        loading.setVisibility(View.VISIBLE);
        loading.start();
        // The title and retry icon are hidden while loading. Success shows only the title again,
        // and failure shows only the retry icon.
        textViewNewLectureTitle.setVisibility(View.GONE);
        img_HomeRefreshLectureToday.setVisibility(View.GONE);

        connectionGetLecturesToday = DataManger.apiRBCs.getLecturesToday("api_get_lectures_today",MyProfile.univ,MyProfile.college,MyProfile.year,
                MethodApp.getRandom());
        connectionGetLecturesToday.enqueue(new Callback<LectureApi>() {
            @Override
            public void onResponse(Call<LectureApi> call, Response<LectureApi> response) {
                if (response.isSuccessful()){
                    textViewNewLectureTitle.setVisibility(View.VISIBLE);
                    loading.stop();
                    loading.setVisibility(View.GONE);

                    List<String> stringList = new ArrayList<>();
                    // Only titles are kept, one list row per lecture, using the row layout and its
                    // text1 view.
                    for (Lecture lecture : response.body().getListLecture_Folder()){
                        stringList.add(lecture.getTitle());
                    }
                    // An empty result still counts as success and shows the "no lectures" text
                    // without setting an adapter.
                    if (stringList.isEmpty()){
                        textViewNewLectureTitle.setText(R.string.There_are_no_lectures_today);
                    }else{
                        textViewNewLectureTitle.setText(R.string.New_lectures_today);

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                context, R.layout.desige_new_lecture_home, R.id.text1, stringList);

                        ListView listView = view.findViewById(R.id.ListViewNewLecture);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            listView.setNestedScrollingEnabled(true);}
                        listView.setAdapter(adapter);
                    }

                    // Scrolls the page back to the top after the list fills, since adding rows can
                    // move the scroll position.
                    nestedScrollViewHomePage.fullScroll(ScrollView.FOCUS_UP);
                    nestedScrollViewHomePage.smoothScrollTo(0, 0);
                }else{
                    onFailure(call,null);
                }
            }

            @Override
            public void onFailure(Call<LectureApi> call, Throwable t) {
                if (call == null || call.isCanceled())return;
                // Shows the retry icon again so the user can repeat the request.
                img_HomeRefreshLectureToday.setVisibility(View.VISIBLE);
                loading.stop();
                loading.setVisibility(View.GONE);
                showToastMessage(context.getString(R.string.connection_failed));
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle the result of the QR code scanner
        if(requestCode == REQUEST_CODE_QR_SCAN && resultCode != Activity.RESULT_OK){
            if(data==null)return;
            //Getting the passed error
            String result = data.getStringExtra("com.blikoon.qrcodescanner.error_decoding_image");
            if( result!=null){
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Scan Error");
                alertDialog.setMessage("QR Code could not be scanned");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
            return;
        }

        // Only an OK scan reaches this point. The decoded text is opened as a URI with
        // ACTION_VIEW, so any app that handles that URI scheme can open it.
        if (requestCode == REQUEST_CODE_QR_SCAN) {
            if(data==null)return;
            try{
                //Getting the passed result
                String result = data.getStringExtra("com.blikoon.qrcodescanner.got_qr_scan_relult");

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                Log.e("qr code",""+Uri.parse(result));

                this.startActivity(i);

            }catch (Exception e){
                showToastMessage("Ops, Something wrong happened.");
            }

        }

    }

    private void refreshHomePage() {
        if (getActivity() == null)return;

        // Looks the fragment up by the string form of its class, so the fragment must have been
        // added with exactly that tag.
        String tag = HomePageFragment.class.toString();
        Fragment frg = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Detach then attach in one transaction destroys and recreates this fragment's view, so
        // onCreateView runs again.
        ft.detach(frg);
        ft.attach(frg);
        ft.commit();

    }

    private void showDialogChangeCard(Context context) {

        DialogSetCard dialogSetCard = new DialogSetCard();
        // makeDialogSetCards builds and shows DialogSetCard's dialog; the listener is attached to
        // that dialog afterwards.
        dialogSetCard.makeDialogSetCards(context);

        // Reload the cards once the dialog is closed
        dialogSetCard.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Rebuilds the cards from the saved ids; a forced fetch happens only if the dialog
                // set isCardChanged.
                inshlizeCards();
            }
        });
    }

    private void showQuotes(final String QuoteText, final String title) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(QuoteText);

        // Resolves the quote icon from the AppTheme style attribute. The 0 default means
        // getDrawable gets 0 if the attribute is missing, and the TypedArray is recycled right
        // after it is read.
        TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[] { R.attr.vector_quote });
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        Drawable drawable = getResources().getDrawable(attributeResourceId);
        builder.setIcon(drawable);

        builder.setNegativeButton(getResources().getString(android.R.string.copy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // CLIPBOARD ROUTINE
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the quote body, not the author, with a fixed clip label.
                ClipData clip = ClipData.newPlainText("label", QuoteText);

                // Only copies when the clipboard service was returned; the confirmation toast
                // shows either way.
                if (clipboard != null)clipboard.setPrimaryClip(clip);

                Toast.makeText(getActivity(), getResources().getString(R.string.done_copy), Toast.LENGTH_LONG).show();
            }
        });
        builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void cancelRequest(){
        // Each call is cancelled only if it was started; cancelled calls reach onFailure, where
        // the isCanceled check ends them.
        if (connectionGetQuotesEN != null)connectionGetQuotesEN.cancel();
        if (connectionGetWeather != null)connectionGetWeather.cancel();
        if (connectionGetSumProject != null)connectionGetSumProject.cancel();
        if (connectionGetLecturesToday != null)connectionGetLecturesToday.cancel();
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    void needPermission(){
        //// Scan QR code if permission is Granted //////
        Intent qrScanIntent = new Intent(context, QrCodeActivity.class);
        // Starts the scanner with the shared request code; its result comes back in
        // onActivityResult.
        startActivityForResult(qrScanIntent,REQUEST_CODE_QR_SCAN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to the dispatcher, which then calls needPermission or one of
        // the denial handlers.
        HomePageFragmentPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA})
    void onPermissionDenied(){
        // Plain denial only shows a message, since the next tap on the QR card will ask again.
        showToastMessage(getString(R.string.permission_is_required_to_complete_the_work));
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA})
    void onNeverAskAgain(){
        // After "never ask again" the system dialog no longer appears, so the user is sent to the
        // app settings instead.
        showDialogPermissionNeeded(context);
    }

    private void showDialogPermissionNeeded(final Context context) {
        dialogNeedPermissionCamera = new Dialog(context);
        dialogNeedPermissionCamera.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window windowNeedPermission = dialogNeedPermissionCamera.getWindow();
        // The layout is set before the content so the dialog fills the screen width.
        windowNeedPermission.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogNeedPermissionCamera.setContentView(R.layout.design_dialog_need_permission);

        WindowManager.LayoutParams wlp = dialogNeedPermissionCamera.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;

        // Not cancelable, so only the two buttons, or a later grant seen by checkGetPermission,
        // close it.
        dialogNeedPermissionCamera.setCancelable(false);

        CustomTextView ok = dialogNeedPermissionCamera.findViewById(R.id.ok);
        CustomTextView cancel = dialogNeedPermissionCamera.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the dialog open. On return, onResume runs checkGetPermission, which
                // closes it if the camera was granted.
                openSettingApp(getActivity());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNeedPermissionCamera.cancel();
            }
        });

        dialogNeedPermissionCamera.show();
    }

    /**
     * Does nothing if the dialog was never created; cancelling a dialog that is not showing has no
     * effect.
     */
    private void cancelDialog(){
        if (dialogNeedPermissionCamera != null)dialogNeedPermissionCamera.cancel();
    }

    public void openSettingApp(Activity activity) {

        // A null activity, for example after detach, skips opening settings.
        if (activity == null)return;

        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK lets the settings screen start from any activity context. The package: URI
        // opens this app's own details page.
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myAppSettings.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(myAppSettings);
    }

    private void checkGetPermission() {

        String[] permissionsArray = {Manifest.permission.CAMERA};

        // Starts true and turns false if any listed permission is not granted, so the dialog
        // closes only when all are granted; the list currently holds only the camera.
        boolean allGranted = true;
        for (String permission : permissionsArray) {
            if (ContextCompat.checkSelfPermission(context,permission) != PackageManager.PERMISSION_GRANTED)
                allGranted = false;
        }
        if (allGranted)cancelDialog();
    }

}
