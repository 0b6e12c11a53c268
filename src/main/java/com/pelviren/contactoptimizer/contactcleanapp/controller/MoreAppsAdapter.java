/*
 * Shows a list of Ads as cards, each with a name and an image loaded by Glide, and opens an ad's
 * store page when its card is tapped. Card size comes from the current screen size. The
 * RecyclerView is kept so that a tapped view can be turned back into a list position.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.data.Ads;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Ads> ads;
    private RecyclerView recyclerView;
    public MoreAppsAdapter(Activity activity, List<Ads> ads, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.ads = ads;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return ads == null ? 0 : ads.size();
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AdViewHolder holder = (AdViewHolder) viewHolder;


        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Each card takes half the screen width and a third of its height, so 1080 by 1920
            // pixels gives 540 by 640. Any failure here leaves the layout's own size.
            holder.cardLayout.getLayoutParams().width = width / 2;
            holder.cardLayout.getLayoutParams().height = height / 3;
        } catch (Exception e) {

        }


        try {


            // The value of getImage is handed to Glide as it is. An exception here or while
            // setting the name is swallowed, so the card may keep what the recycled holder last
            // showed.
            Glide.with(activity)
                    .load(ads.get(position).getImage())
                    .into(holder.imageView);


            holder.nameView.setText(ads.get(position).getName());

        } catch (Exception e) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.mp_item, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    try {
                        // The tapped card's ad is found by its adapter position, and getLink is
                        // used as the store package id. The market scheme is tried first; if no
                        // app handles it, the store's web page opens. Any other exception, such as
                        // a lookup at position -1, is ignored.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ads.get(recyclerView.getChildAdapterPosition(view)).getLink())));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + ads.get(recyclerView.getChildAdapterPosition(view)).getLink())));
                    }
                } catch (Exception e) {

                }

            }
        });
        return new AdViewHolder(view);
    }

    /**
     * Caches the image, card container and name views, found once per inflated item.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public LinearLayout cardLayout;
        public TextView nameView;

        public AdViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.add);
            cardLayout = (LinearLayout) view.findViewById(R.id.ll_card);
            nameView = (TextView) view.findViewById(R.id.name);
        }
    }
}
