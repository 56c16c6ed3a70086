/*
 * Shows a developer profile. On creation it requests cover and avatar URLs from the server, loads
 * them into the two image views with Glide, and makes each image open a preview of its URL. If the
 * request fails or returns a non-successful response, bundled drawables are loaded instead; these
 * are the same ones the RequestOptions fields use as error images. The pending call is kept in a
 * field so onDestroy can cancel it, and a link row opens a profile in the Facebook app when it is
 * installed, or on the web otherwise.
 */
package com.melmelio.team.app.it;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melmelio.team.app.it.master.MasterActivity;
import com.melmelio.team.app.it.model.DeveloperDetails;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;

import customView.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeveloperProfileActivity extends MasterActivity
{


    ImageView coverDeveloper;
    CircleImageView picDeveloper;
    CustomTextView fbPage;
    Call<DeveloperDetails> connectDeveloperPic;


    /**
     * Uses Glide's automatic disk caching, a placeholder while loading and the bundled avatar
     * drawable if loading fails. The cover options below differ only in their error drawable.
     */
    private RequestOptions optionsDeveloperPic = new RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(R.drawable.loading_img_msg)
            .error(R.drawable.developer_pic);



    private RequestOptions optionsDeveloperCover = new RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(R.drawable.loading_img_msg)
            .error(R.drawable.cover_developer);



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_developer_profile);

        super.onCreate(savedInstanceState);


        getDeveloperPic();

    }


    @Override
    protected void onDestroy() {

        // connectDeveloperPic is assigned by getDeveloperPic during onCreate, so it is set by the
        // time the activity is destroyed.
        connectDeveloperPic.cancel();
        super.onDestroy();

    }



    @Override
    protected void findViewsById() {

        coverDeveloper = findViewById(R.id.coverDeveloper);
        picDeveloper = findViewById(R.id.picDeveloper);
        fbPage = findViewById(R.id.fbPage);

    }


    @Override
    protected void assignActions() {

        fbPage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                startActivity(OpenFacebookProfileIntent(context));

            }
        });

    }


    @Override
    protected void setContext() {
        this.context = this;
    }




    // open the profile in the facebook app when it is installed, otherwise as a web link
    private Intent OpenFacebookProfileIntent(Context context) {

        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + "100000000000002"));
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample.profile"));
        }

    }




    private void getDeveloperPic() {

        // The loading dialog stays up until onResponse succeeds, or until onFailure runs for a
        // call that wasn't cancelled.
        showDialogLoading();
        connectDeveloperPic = DataManger.apiRBCs.getDeveloperPic("api_get_developer_details", MethodApp.getRandom());
        connectDeveloperPic.enqueue(new Callback<DeveloperDetails>() {
            @Override
            public void onResponse(Call<DeveloperDetails> call, Response<DeveloperDetails> response) {
                // Non-successful responses are passed to onFailure with the same call, so they end
                // with the bundled images.
                if (response.isSuccessful()) {

                    // Both URLs are final so the click listeners below can capture them. Clicks
                    // are wired only after a successful reply, so until then the images don't open
                    // a preview.
                    final String urlCoverDeveloper = response.body().getCover();
                    final String urlPicDeveloper = response.body().getAvatar();


                    Glide.with(context).asBitmap().apply(optionsDeveloperCover).load(urlCoverDeveloper).into(coverDeveloper);
                    Glide.with(context).asBitmap().apply(optionsDeveloperPic).load(urlPicDeveloper).into(picDeveloper);


                    coverDeveloper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            PreviewPictureActivity.PreviewPicture(context,urlCoverDeveloper);
                        }
                    });




                    picDeveloper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PreviewPictureActivity.PreviewPicture(context,urlPicDeveloper);
                        }
                    });


                    stopDialogLoading();
                } else onFailure(call, null);
            }

            @Override
            public void onFailure(Call<DeveloperDetails> call, Throwable t) {

                // A call cancelled in onDestroy lands here; the finished activity is left alone.
                if (call.isCanceled())
                    return;
                // Loads the bundled drawables directly, the same ones the options use as error
                // images, so a failed request looks the same as a failed image load.
                Glide.with(context).asBitmap().apply(optionsDeveloperCover).load(R.drawable.cover_developer).into(coverDeveloper);
                Glide.with(context).asBitmap().apply(optionsDeveloperPic).load(R.drawable.developer_pic).into(picDeveloper);


                stopDialogLoading();
            }
        });
    }


}
