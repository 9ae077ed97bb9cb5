/*
 * Shows a scrolling list of videos, one row per VideosModel, each with a title and a play button.
 * The list is a public raw ArrayList filled from outside the adapter. RecyclerView reads its size
 * through getItemCount, inflates a custom_videos row in onCreateViewHolder, and fills it in
 * onBindViewHolder from the element at that position. Pressing play opens VideoPlayerNewActivity
 * with that video's URL in the "url" extra.
 */
package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.activity.VideoPlayerNewActivity;
import com.selvelio.kingbooki.model.VideosModel;

import java.util.ArrayList;

public class VideosAdapter extends RecyclerView.Adapter {
    /**
     * Each element is cast to VideosModel on bind, so any other type added here throws
     * ClassCastException when its row is shown. Callers who change the list must notify the
     * adapter for the rows to update.
     */
    public ArrayList videosList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public VideosAdapter(Context context) {
        this.context = context;
        this.mInflaters = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_videos, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final VideosModel videosModel = (VideosModel) videosList.get(position);
        viewHolder.txtTitle.setText(videosModel.getTitle());
        // A new listener is set on every bind and replaces the one from an earlier bind, so a
        // click always uses the model captured for this position.
        viewHolder.btnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoPlayerNewActivity.class);
                intent.putExtra("url", videosModel.getUrl());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videosList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a row
        // only at the position it was built for, and onCreateViewHolder runs once per distinct
        // position.
        return position;
    }

    /**
     * Looks up the title and button once per inflated row so that binds do not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txtTitle;
        AppCompatButton btnPlayVideo;

        public ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            btnPlayVideo = view.findViewById(R.id.btnPlayVideo);
        }
    }
}
