/*
 * Shows a picture from a URL. PreviewPicture puts the URL in the "url" extra and starts this
 * activity. onCreate reads the URL back and has Glide load it into imagePreview, fitted inside the
 * view, with a loading drawable meanwhile and an empty-image drawable if loading fails.
 */
package com.melmelio.team.app.it;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melmelio.team.app.it.master.MasterActivity;

/**
 * Shows one picture whole, given by its url.
 */
public class PreviewPictureActivity extends MasterActivity {

    ImageView imagePreview;

    public static void PreviewPicture(Context context, String url) {
        Intent intent = new Intent(context, PreviewPictureActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because MasterActivity.onCreate runs setContext
        // and findViewsById, and these fill the context and imagePreview that the Glide call below
        // uses.
        setContentView(R.layout.activity_preview_picture);
        super.onCreate(savedInstanceState);
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.loading_img_msg)
                .error(R.drawable.img_empty_img);
        Glide.with(context).load(getIntent().getStringExtra("url")).apply(options).into(imagePreview);
    }

    @Override
    protected void findViewsById() {
        imagePreview = findViewById(R.id.imagePreview);
    }

    @Override
    protected void assignActions() {

    }

    @Override
    protected void setContext() {
        context = PreviewPictureActivity.this;
    }
}
