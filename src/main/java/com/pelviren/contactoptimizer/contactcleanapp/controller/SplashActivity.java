/*
 * Landing screen that shows a two-column grid of promoted apps, a skip button and an interstitial
 * ad. The list comes from MoreAppsProvider's cached copy or, on first use, from a Volley request
 * whose JSON Gson parses, then filtered and cached. On API 23 and up the list loads only once
 * read-storage permission is granted, through onRequestPermissionsResult. Skip shows a loaded
 * interstitial; closing the ad, or skipping when none is loaded, opens MainActivity and finishes
 * this screen.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.data.Ads;
import com.pelviren.contactoptimizer.contactcleanapp.data.Exit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;
    private Button skipButton;
    private AdConfig adConfig;
    private InterstitialAd interstitialAd;
    private RecyclerView moreList;
    private ProgressDialog moreDialog;

    /**
     * Builds a new interstitial and starts loading it. When it is closed, another one is requested
     * and MainActivity opens.
     */
    private void loadInterstitialAd(){

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adConfig.getInterstitialAdUnitId());

        AdRequest interstitialAdRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(interstitialAdRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                openMainActivity();
            }
        });

    }

    private void loadMoreApps() {
        setTitle("Trending Apps(Ads)");
        // A list cached by an earlier fetch is shown without a new request.
        if (MoreAppsProvider.getAds() != null) {
            MoreAppsAdapter adapter = new MoreAppsAdapter(this, MoreAppsProvider.getAds(), moreList);
            moreList.setAdapter(adapter);
        } else {
            // The dialog stays up until either listener dismisses it.
            moreDialog.show();
            try {
                // The queue serves this one request and is stopped once it is answered, which ends
                // its threads.
                final RequestQueue requestQueue = Volley.newRequestQueue(this);
                // The URL is BASE_URL followed by the "more" string resource. Volley delivers both
                // listeners on the main thread, so they may touch the dialog and the list.
                StringRequest stringRequest = new StringRequest(MoreAppsProvider.BASE_URL + getString(R.string.more), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();

                        // close dialog
                        try {
                            // An error while dismissing is ignored, so parsing still goes ahead.
                            moreDialog.dismiss();
                        } catch (Exception e) {

                        }

                        try {
                            Gson gsn = new Gson();
                            Exit ext = gsn.fromJson(response, Exit.class);
                            List<Ads> someAds = new ArrayList<>();
                            // Entries whose link equals this app's package name are dropped. A
                            // null ad list or link throws and is swallowed, which leaves the grid
                            // empty and nothing cached.
                            for (int i = 0; i < ext.getAds().size(); i++) {
                                if (!ext.getAds().get(i).getLink().equalsIgnoreCase(getPackageName())) {
                                    someAds.add(ext.getAds().get(i));
                                }
                            }
                            // The same list object is cached and then shuffled, so the cache holds
                            // the shuffled order and a later visit shows that order unchanged.
                            MoreAppsProvider.setAds(someAds);
                            //suffle
                            Collections.shuffle(someAds);
                            MoreAppsAdapter adapter = new MoreAppsAdapter(SplashActivity.this, someAds, moreList);
                            moreList.setAdapter(adapter);
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure nothing is cached, so the next loadMoreApps call fetches
                        // again.
                        requestQueue.stop();
                        // close dialog
                        try {
                            moreDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });

                //Adding request to request queue
                requestQueue.add(stringRequest);

            } catch (Exception e) {

            }

        }

        // Set Skip Button visual
        skipButton.setVisibility(View.VISIBLE);


    }

    private void openMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the task and drops activities above it.
        // finish then removes the splash so back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Storage Permission
     */

    public boolean checkStoragePermission() {
        // Returns true below API 23 or when already granted. Otherwise it starts the request and
        // returns false. The answer arrives in onRequestPermissionsResult under
        // READ_STORAGE_PERMISSION.
        boolean granted = true;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckReadStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheckReadStorage != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        READ_STORAGE_PERMISSION);
            }
        }
        return granted;
    }

    public void showInterstitialOrFinish() {
        // With no loaded ad MainActivity opens at once; otherwise it opens from onAdClosed.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
        else {
            openMainActivity();
        }
    }

    /**
     * Request code used by every storage permission request here and matched in
     * onRequestPermissionsResult.
     */
    private static final int READ_STORAGE_PERMISSION = 112;
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case READ_STORAGE_PERMISSION:

                // An empty result array, which comes from an interrupted request, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Load More Apps
                    loadMoreApps();


                } else {

                    // After a plain denial, the snackbar's Ok action asks again. When the system
                    // will no longer show the dialog, the action instead opens this app's details
                    // page, where the permission can be granted by hand.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please enable permission", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION);
                            }
                        });


                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please enable permission", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                String pkg = "package";
                                // A package-scheme URI with this app's name selects its own
                                // details screen.
                                Uri uri = Uri.fromParts(pkg, getPackageName(), null);
                                i.setData(uri);
                                startActivity(i);
                            }
                        });


                        snackbar.show();
                    }
                }
                break;


            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setMessage("Please Wait..");


        adConfig = new AdConfig();



        // adConfig must exist first because loadInterstitialAd reads the unit id from it.
        loadInterstitialAd();



        setContentView(R.layout.activity_splash);


        skipButton = (Button) findViewById(R.id.skip);
        moreDialog = new ProgressDialog(this,R.style.MyTheme);
        moreDialog.setMessage("Please Wait...");
        moreList = (RecyclerView) findViewById(R.id.morelist);

        // Two columns match the adapter's half-screen-width cards.
        moreList.setLayoutManager(new GridLayoutManager(this, 2));


        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInterstitialOrFinish();

            }
        });


        // check permission
        if(android.os.Build.VERSION.SDK_INT >= 23){
            // On API 23 and up, a missing permission leaves loadMoreApps to
            // onRequestPermissionsResult. Below 23, permissions are granted at install, so the
            // list loads at once.
            if (checkStoragePermission()) {
                // show more apps first
                loadMoreApps();

            } else {
                // ask user for storage permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION);
            }
        }
        else {
            loadMoreApps();
        }



    }
}
