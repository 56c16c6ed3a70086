/*
 * Shows one project's detail page: the title, description, image address, link and id arrive in
 * the launching intent, the description and title are shown at once, and the project is then
 * fetched by id and its HTML body laid out as a column of text and image views. startActivity
 * packs the extras under the same keys that onCreate reads back. requestGetProject drives the
 * loading state: shimmer placeholders run while the call is pending and stop when a project
 * arrives or a call that was not cancelled fails. The refresh button reruns the same request, and
 * the pending call is kept in a field so that a newer request or onDestroy can cancel it.
 */
package com.melmelio.team.app.it;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melmelio.team.app.it.master.MasterActivity;
import com.melmelio.team.app.it.model.Project;
import com.melmelio.team.app.it.model.ProjectAPI;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;

import customView.CustomTextView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Arrays;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProjectActivity extends MasterActivity {

    String acivityId;
    String UrlImg;
    String link;
    String textTitle;
    String textTypeProject;

    Call<ProjectAPI> connectionGetProject;

    CollapsingToolbarLayout collapsingToolbarLayout;
    FloatingActionButton fab;

    LinearLayout content, layoutType;
    LinearLayout layoutNoConnect;
    ImageView ImageProject, refresh;

    ShimmerLayout shimmerType, shimmerContent;

    CustomTextView typeProject, title;

    /**
     * Callers open the page through this method; each extra key must match the name onCreate
     * reads, and the description travels under "textTypeProject".
     */
    public static void startActivity(Context context, Project project) {

        Intent intent = new Intent(context, ProjectActivity.class);
        intent.putExtra("acivityId", project.getId());
        intent.putExtra("UrlImg", project.getImageUrl());
        intent.putExtra("textTitle", project.getTitle());
        intent.putExtra("textTypeProject", project.getDescription());
        intent.putExtra("link", project.getLink());

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_project);
        super.onCreate(savedInstanceState);

        acivityId = getIntent().getStringExtra("acivityId");
        UrlImg = getIntent().getStringExtra("UrlImg");
        textTitle = getIntent().getStringExtra("textTitle");
        link = getIntent().getStringExtra("link");
        textTypeProject = getIntent().getStringExtra("textTypeProject");
        // The description from the intent is visible before the server answers, while the rest of
        // the page is still shimmering.
        typeProject.setText(textTypeProject);

        setupToolbar(textTitle);

        initToolbar();

        requestGetProject(acivityId);
    }

    private void initToolbar() {
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.white));
        // The expanded title sits over the header image in white, while the collapsed title takes
        // the theme's textColor attribute, read through the context that setContext assigns.
        collapsingToolbarLayout.setCollapsedTitleTextColor(ThemeUtils.getColorFromAttrRes(android.R.attr.textColor, context));
    }


    @Override
    protected void findViewsById() {
        collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        fab = findViewById(R.id.fab);
        refresh = findViewById(R.id.refresh);

        ImageProject = findViewById(R.id.ImageProject);
        typeProject = findViewById(R.id.typeProject);
        content = findViewById(R.id.content);
        layoutType = findViewById(R.id.layoutType);

        layoutNoConnect = findViewById(R.id.layoutNoConnect);

        shimmerContent = findViewById(R.id.shimmerContent);
        shimmerType = findViewById(R.id.shimmerType);
    }

    @Override
    protected void assignActions() {

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestGetProject(acivityId);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareLink();
            }
        });
    }

    @Override
    protected void setContext() {
        context = this;
    }

    @Override
    protected void onDestroy() {
        // requestGetProject has already run in onCreate, so a call object exists here; cancelling
        // it makes its callback land in onFailure as cancelled, which touches no views.
        connectionGetProject.cancel();
        super.onDestroy();
    }

    /*
        ==========================================  get Project  ========================================
     */
    private void requestGetProject(String id) {
        // Every request, including one from the refresh button, first resets the page: shimmer on,
        // body hidden and no-connection layout hidden.
        startShimmerAnimation();
        layoutType.setVisibility(View.GONE);
        ErrorConnection(false);

        // An earlier request still running is cancelled, so only the newest one fills the page.
        if (connectionGetProject != null)
            connectionGetProject.cancel();
        // A random value is sent with every request, so that responses are not served from
        // a cache.
        connectionGetProject = DataManger.apiRBCs.getListProjects("api_get_acivity_data", id, MethodApp.getRandom());
        connectionGetProject.enqueue(new Callback<ProjectAPI>() {
            @Override
            public void onResponse(Call<ProjectAPI> call, Response<ProjectAPI> response) {
                // Only the first project in the list is shown; an empty answer is an error.
                if (response.isSuccessful() && response.body() != null && response.body().getList() != null
                        && !response.body().getList().isEmpty()) {
                    fillData(response.body().getList().get(0));
                    stopShimmerAnimation();
                } else {
                    // A non-success HTTP status or an empty answer takes the same path as a network
                    // failure, passing a null Throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ProjectAPI> call, Throwable t) {
                // A cancelled call still reaches onFailure, and this check keeps it from showing
                // the error layout or stopping a shimmer that a newer request has started.
                if (call != null && !call.isCanceled()) {
                    ErrorConnection(true);
                    stopShimmerAnimation();
                }
            }
        });
    }

    private void fillData(Project project) {
        // The content views of an earlier load are removed, so a refresh shows the body once.
        layoutType.setVisibility(View.VISIBLE);
        content.removeAllViews();
        convertHtmlToViews(project.getContent());
        final RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.loading_img_msg).error(R.drawable.img_empty_img);
        // The header image comes from the server's project rather than from the UrlImg extra, with
        // a placeholder while it loads and a fallback drawable if it fails.
        Glide.with(context).asBitmap().apply(options).load(project.getImageUrl()).into(ImageProject);
    }

    /**
     * The null check lets this run even when the layout has no view with that id.
     */
    private void ErrorConnection(boolean isShow) {
        if (layoutNoConnect != null)
            layoutNoConnect.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void stopShimmerAnimation() {
        shimmerContent.stopShimmerAnimation();
        shimmerType.stopShimmerAnimation();
        shimmerContent.setVisibility(View.GONE);
        shimmerType.setVisibility(View.GONE);
    }

    private void startShimmerAnimation() {
        shimmerContent.setVisibility(View.VISIBLE);
        shimmerType.setVisibility(View.VISIBLE);
        shimmerContent.startShimmerAnimation();
        shimmerType.startShimmerAnimation();
    }

    /**
     * The shared text holds the title, description and link, each on its own line; any exception
     * from building or starting the chooser is swallowed, so the screen stays as it was.
     */
    public void ShareLink() {
        try {
            Intent share = new Intent(
                    Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "RBCs App");
            share.putExtra(
                    Intent.EXTRA_TEXT, textTitle + "\n" + textTypeProject + "\n" + link);

            startActivity(Intent.createChooser(
                    share,
                    getString(R.string.choose_one)));
        } catch (Exception ignored) {
        }

    }

    /*
        ==========================================  content  ========================================
     */
    private void convertHtmlToViews(final String htmlStr) {
        // Splitting on the closing paragraph tag gives one piece per paragraph, each keeping its
        // opening tag; for example "<p>a</p><p><img src=x></p>" gives "<p>a" and "<p><img src=x>",
        // because split drops the trailing empty string.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(htmlStr.split("</p>")));

        final RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.loading_img_msg).error(R.drawable.img_empty_img);

        for (int i = 0; i < list.size(); i++) {
            Document doc = Jsoup.parse(list.get(i));
            Elements imgElement = doc.select("img");
            // A piece without images becomes a single 16sp text view rendered by Html.fromHtml; a
            // piece with images adds one image view per image and no text view, so any text in
            // that piece is not shown.
            if (imgElement.size() == 0) {
                CustomTextView txtElement = new CustomTextView(this);
                txtElement.setTextSize(16);
                txtElement.setText(Html.fromHtml(list.get(i)));
                content.addView(txtElement);
            } else {
                for (Element element : imgElement) {
                    // select on the element also matches the element itself, so first() is the
                    // same img; absUrl resolves src against a base URI, and since the piece is
                    // parsed without one, only an already absolute src survives.
                    final String imageUrl = element.select("img").first().absUrl("src");
                    ImageView imageTopic = new ImageView(this);
                    // The padding is 10 pixels above and below, and adjustViewBounds keeps the
                    // image's aspect ratio when it is scaled to the column width.
                    imageTopic.setPadding(0, 10, 0, 10);
                    imageTopic.setAdjustViewBounds(true);
                    Glide.with(context).asBitmap().apply(options).load(imageUrl).into(imageTopic);
                    // Tapping an inline image opens a preview of the same resolved address that
                    // Glide loaded.
                    imageTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PreviewPictureActivity.PreviewPicture(context, imageUrl);
                        }
                    });
                    content.addView(imageTopic);
                }
            }
        }
    }

}
