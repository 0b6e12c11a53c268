/*
 * Shows a scrolling list of promoted apps, each opening its store page when tapped, with two text
 * headers added as the list is first laid out. onCreate gives the adapter its own copy of the ads
 * from MoreAppsProvider, or finishes at once when that list is null. In the adapter, null entries
 * are headers and the others are ads: binding an ad at position 0 or at the split index posts the
 * insertion of a null there, which then binds as a header titled by its position. Back must be
 * pressed twice within two seconds to leave.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.data.Ads;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends AppCompatActivity {

    /**
     * Kept as a field so the click handler can map a tapped row back to its adapter position.
     */
    private RecyclerView moreAppsList;

    //If back is pressed once we require user to press it again
    private boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // The first press sets the flag and shows a toast, and a delayed task clears the flag
        // after 2000 ms; only a second press inside that window leaves the screen.
        if (backPressedOnce) {
            super.onBackPressed();
            finish();
        } else {
            this.backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit",
                    Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("More Apps(Ads)");

        //Define the list of ads
        moreAppsList = (RecyclerView) findViewById(R.id.morelist);
        // A LinearLayoutManager lays the rows out in one vertical column.
        moreAppsList.setLayoutManager(new LinearLayoutManager(this));

        if (MoreAppsProvider.getAds() != null) {
            // The second header goes at half the list size using integer division: 10 ads give
            // index 5, 7 ads give index 3. The adapter inserts its headers into a copy, so the
            // kept list stays without them for later visits.
            AdsAdapter adsAdapter = new AdsAdapter(new ArrayList<>(MoreAppsProvider.getAds()), MoreAppsProvider.getAds().size() / 2);
            moreAppsList.setAdapter(adsAdapter);
        } else {
            // With nothing to show, the screen closes at once.
            finish();
        }
    }

    /**
     * Works on its own copy of the ads and changes it by inserting null header entries; splitIndex
     * is fixed when the adapter is built and compared with live positions.
     */
    private class AdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int splitIndex;
        private List<Ads> ads;

        public AdsAdapter(List<Ads> ads, int splitIndex) {
            this.splitIndex = splitIndex;
            this.ads = ads;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is an ad row; type 0, a null entry, gets the header layout.
            if (viewType == 1) {
                final View view = LayoutInflater.from(MoreActivity.this).inflate(R.layout.add_item, parent, false);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time, not fixed when the row was
                        // created, so it follows headers inserted later. The market: link opens
                        // the store app; if no app handles it, ActivityNotFoundException is caught
                        // and the same id is opened as a web store page.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + ads.get(moreAppsList.getChildAdapterPosition(view)).getLink())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + ads.get(moreAppsList.getChildAdapterPosition(view)).getLink())));
                        }
                    }
                });
                return new AdViewHolder(view);
            } else {
                View view = LayoutInflater.from(MoreActivity.this).inflate(R.layout.other_item, parent, false);
                return new OtherViewHolder(view);
            }
        }

        // Null entries are section headers, the others are ads
        @Override
        public int getItemViewType(int position) {
            if (ads.get(position) != null) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The holder type matches getItemViewType, so an AdViewHolder always sits on a
            // non-null entry.
            if (holder instanceof AdViewHolder) {
                AdViewHolder adViewHolder = (AdViewHolder) holder;

                // DiskCacheStrategy.ALL stores both the downloaded image and the resized version,
                // so rows reload from disk when they scroll back into view.
                Glide.with(MoreActivity.this).load(ads.get(position).getImage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(adViewHolder.iconView);

                adViewHolder.nameView.setText(ads.get(position).getName());
                adViewHolder.descView.setText(ads.get(position).getDesc());

                // Binding an ad at position 0 or at splitIndex inserts a null header there, which
                // shifts every later entry down by one. The list may not change while it is laid
                // out, so the insertion is posted to run after this layout pass.
                if (position == 0) {
                    try {
                        moreAppsList.post(new Runnable() {
                            @Override
                            public void run() {
                                ads.add(position, null);
                                notifyItemInserted(position);
                            }
                        });
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        if (position == splitIndex) {
                            moreAppsList.post(new Runnable() {
                                @Override
                                public void run() {
                                    ads.add(position, null);
                                    notifyItemInserted(position);
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                }
            } else {
                OtherViewHolder otherViewHolder = (OtherViewHolder) holder;
                try {
                    // The header at position 0 gets the first title; any other header, the one at
                    // the split, gets the second.
                    if (position == 0) {
                        otherViewHolder.titleText.setText("Recommended for You");
                    } else {
                        otherViewHolder.titleText.setText("New Updated Apps");
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so the RecyclerView shows an empty list.
            return ads == null ? 0 : ads.size();
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public TextView descView;


            /**
             * Looks up the icon, name and description views once, so binding does not search the
             * row again.
             */
            public AdViewHolder(View view) {
                super(view);
                iconView = (ImageView) view.findViewById(R.id.add);
                nameView = (TextView) view.findViewById(R.id.name);
                descView = (TextView) view.findViewById(R.id.desc);
            }
        }

        public class OtherViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;

            /**
             * A header row has only its title text.
             */
            public OtherViewHolder(View view) {
                super(view);
                titleText = (TextView) view.findViewById(R.id.ad);
            }
        }
    }
}
