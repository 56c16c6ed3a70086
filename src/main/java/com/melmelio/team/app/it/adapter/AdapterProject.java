/*
 * Builds one design_card_project card per project in the given list. Binding sets the title and
 * description, hides the description when isHomePage is set, and has Glide load the project image
 * as a bitmap into the card. A tap passes the project at the holder's current position to
 * ProjectActivity.startActivity.
 */
package com.melmelio.team.app.it.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melmelio.team.app.it.ProjectActivity;
import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.model.Project;

import customView.CustomTextView;

import java.util.List;

/**
 * Project cards: image, title and description; a tap opens the project page. isHomePage marks the
 * home page's short list, whose cards leave out the description.
 */
public class AdapterProject extends RecyclerView.Adapter<AdapterProject.HolderProject> {

    /**
     * One options object serves every bind: centre-crop fills the card image, the loading drawable
     * shows meanwhile, and the empty-image drawable shows on failure.
     */
    private RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.loading_img_msg)
            .error(R.drawable.img_empty_img);

    private Context context;
    /**
     * Stored as given, not copied. getItemCount reads its size on each call, so a caller that
     * changes the list must notify the adapter.
     */
    private List<Project> listProject;
    private boolean isHomePage;

    public AdapterProject(Context context, List<Project> listProject, boolean isHomePage) {
        this.context = context;
        this.listProject = listProject;
        this.isHomePage = isHomePage;
    }

    @Override
    @NonNull
    public HolderProject onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.design_card_project, parent, false);
        return new HolderProject(view);
    }

    class HolderProject extends RecyclerView.ViewHolder {
        ImageView imgProject;
        CustomTextView titleProject;
        CustomTextView descriptionProject;

        HolderProject(View itemView) {
            super(itemView);

            imgProject = itemView.findViewById(R.id.imgProject);
            titleProject = itemView.findViewById(R.id.titleProject);
            descriptionProject = itemView.findViewById(R.id.descriptionProject);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's position at tap time rather than at bind
                    // time.
                    ProjectActivity.startActivity(context, listProject.get(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HolderProject holder, int position) {
        Project project = listProject.get(position);
        holder.titleProject.setText(project.getTitle());
        holder.descriptionProject.setText(project.getDescription());
        // The description's visibility is set on every bind, so a recycled card never keeps an
        // earlier state. isHomePage is fixed for the adapter's life.
        holder.descriptionProject.setVisibility(isHomePage ? View.GONE : View.VISIBLE);
        // Starting a new Glide load into the same ImageView replaces the request left from the
        // card's previous binding.
        Glide.with(context).asBitmap().apply(options).load(project.getImageUrl()).into(holder.imgProject);
    }

    @Override
    public int getItemCount() {
        return listProject.size();
    }
}
