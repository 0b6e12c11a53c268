/*
 * Screen shown when a cleanup run merged nothing. It shows a banner ad, made visible only once it
 * has loaded, and keeps an interstitial ad loading from creation. Back sets backPressed and calls
 * showInterstitialOrFinish: a loaded interstitial is shown, and its close listener loads a new one
 * and then opens MainActivity; with no ad loaded, MainActivity opens at once. A failed load also
 * opens MainActivity if back was already pressed.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelviren.contactoptimizer.R;

public class NoDuplicatesActivity extends BaseActivity {
    /**
     * Debug
     */
    private static final String LOG_TAG = NoDuplicatesActivity.class.getSimpleName();
    /**
     * Must exist before loadInterstitialAd runs, because that method reads the ad unit id from it;
     * onCreate sets it first.
     */
    private AdConfig adsConfig;
    private boolean backPressed = false;
    private InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
        // Each call makes a new InterstitialAd and replaces the field, because a loaded
        // interstitial is shown only once.
        interstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        interstitialAd.setAdUnitId(adsConfig.getInterstitialAdUnitId());

        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts the next load before leaving, so a later back press on this screen finds
                // an ad.
                loadInterstitialAd();
                if (backPressed) {
                    startActivity(new Intent(NoDuplicatesActivity.this, MainActivity.class));
                    finish();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A reload that fails after this screen has already left must not leave again.
                if (backPressed && !isFinishing()) {
                    startActivity(new Intent(NoDuplicatesActivity.this, MainActivity.class));
                    finish();
                }
            }
        });

    }

    public void showInterstitialOrFinish() {
        // When no ad is loaded the screen leaves at once instead of waiting for one.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (backPressed) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        showInterstitialOrFinish();
    }

    @Override
    protected void onCreate(final Bundle inState) {
        super.onCreate(inState);
        adsConfig = new AdConfig();
        loadInterstitialAd();
        setContentView(R.layout.activity_no_duplicates);

        ButterKnife.bind(this);

        /*banner ad*/
        final AdView adView = (AdView) findViewById(R.id.adView);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is made visible only after an ad has loaded, so no empty slot is shown before
        // that.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
}
