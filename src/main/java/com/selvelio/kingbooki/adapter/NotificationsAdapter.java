/*
 * Shows notifications in a RecyclerView, one row per NotificationsModel from the public
 * notificationsList, which its owner fills before notifying the adapter. Each bind sets the date
 * and title, and shows the message and image only when their strings are non-empty. A click
 * listener, attached once per holder when it is built, looks up the model at the tapped position
 * and opens its URL in a Custom Tab when the menu value is "0".
 */
package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.model.NotificationsModel;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Holds NotificationsModel objects, cast on every read. getItemCount uses its size, so the
     * RecyclerView must be notified after the list changes.
     */
    public ArrayList notificationsList = new ArrayList();

    public NotificationsAdapter(Context context) {
        this.context = context;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.custom_notifications, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        NotificationsModel notificationModel = (NotificationsModel) this.notificationsList.get(position);
        viewHolder.txtDate.setText(notificationModel.getDate());
        viewHolder.txtTitle.setText(notificationModel.getTitle());
        // Both branches set visibility because holders are recycled: a view hidden for an item
        // with an empty message must be shown again for the next item.
        if (!notificationModel.getMessage().equals("")) {
            viewHolder.txtMessage.setText(notificationModel.getMessage());
            viewHolder.txtMessage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtMessage.setVisibility(View.GONE);
        }
        if (!notificationModel.getImage().equals("")) {
            // Values starting with "http" (which also covers "https") load as given. Any other
            // value is taken as a path and appended to a fixed media base address, so "a.png"
            // loads from that base plus "a.png".
            if (notificationModel.getImage().startsWith("http")) {
                Glide.with(this.context).load(notificationModel.getImage()).into(viewHolder.imgNotification);
            } else {
                Glide.with(this.context).load("https://media.example/" + notificationModel.getImage()).into(viewHolder.imgNotification);
            }
            viewHolder.imgNotification.setVisibility(View.VISIBLE);
            // Returning here skips the GONE below, which is reached only when the image string is
            // empty.
            return;
        }
        viewHolder.imgNotification.setVisibility(View.GONE);
    }

    public int getItemCount() {

        return this.notificationsList.size();
    }

    /**
     * Opens the URL in a Custom Tab only if it starts with "http"; otherwise the tap does nothing.
     */
    private void goUrlActivity(String url) {
        if (url.startsWith("http")) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.build().launchUrl(this.context, Uri.parse(url));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imgNotification;
        RelativeLayout rlNotification;
        AppCompatTextView txtDate;
        AppCompatTextView txtMessage;
        AppCompatTextView txtTitle;

        public ViewHolder(View view) {
            super(view);
            this.txtDate = view.findViewById(R.id.txtDate);
            this.txtTitle = view.findViewById(R.id.txtTitle);
            this.txtMessage = view.findViewById(R.id.txtMessage);
            this.imgNotification = view.findViewById(R.id.imgNotification);
            this.rlNotification = view.findViewById(R.id.rlNotification);

            this.rlNotification.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    NotificationsModel notificationModel = (NotificationsModel) notificationsList.get(getAdapterPosition());
                    // Only a menu value of "0" opens the URL; a row with any other value does
                    // nothing when tapped.
                    if (notificationModel.getMenu().equals("0")) {
                        goUrlActivity(notificationModel.getUrl());
                    }
                }
            });
        }
    }
}
