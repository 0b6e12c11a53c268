/*
 * Settings screen for clearing stored skips, remembering skips and a weekly scan, with a banner ad
 * and an interstitial ad. Checkbox changes are applied at once: remember-skip goes to the
 * MergeRepository, and weekly scan goes to both the AlarmScheduler and the SettingsStore. Back and
 * the up arrow both go through showInterstitialOrFinish, so a loaded interstitial is shown first
 * and the screen finishes when it is closed.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.notification.AlarmScheduler;
import com.pelviren.contactoptimizer.contactcleanapp.settings.PrefsSettingsStore;
import com.pelviren.contactoptimizer.contactcleanapp.settings.SettingsStore;
import com.pelviren.contactoptimizer.merge.MergeFactory;
import com.pelviren.contactoptimizer.merge.MergeRepository;

public class SettingsActivity extends BaseActivity {

    @BindView(R.id.clear_skips_button) ImageButton mClearSkipsButton;
    @BindView(R.id.remember_skip_checkbox) CheckBox mRemeberSkipCheckbox;
    @BindView(R.id.weekly_scan_checkbox) CheckBox mWeeklyCheckbox;

    private MergeRepository repository;
    private SettingsStore settingsStore;
    private InterstitialAd interstitialAd;
    private  AdConfig adConfig;



    /**
     * Each call builds a new InterstitialAd and starts loading it. Closing that ad requests a
     * fresh one and finishes the activity.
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
                finish();
            }
        });

    }

    @OnClick(R.id.clear_skips_button) void onClearClicked() {
        // The snackbar shows at once rather than after the repository answers, since
        // ClearSkipsCallback ignores both of its events.
        repository.clearSkips(new ClearSkipsCallback());
        buildClearedSnackbar().show();
    }

    @OnCheckedChanged(R.id.remember_skip_checkbox) void onRememberSkipChanged(boolean isChecked) {
        repository.setSkipRemembered(isChecked);
    }

    @OnCheckedChanged(R.id.weekly_scan_checkbox) void onWeeklyChanged(boolean isChecked) {
        AlarmScheduler scheduler = new AlarmScheduler(this);
        if (isChecked) {
            // The alarm follows the box at once, and the flag saved below is what onCreate reads
            // back to set the box.
            scheduler.schedulePeriodicScan();
        } else {
            scheduler.cancelPeriodicScan();
        }

        settingsStore.setPeriodic(isChecked);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // adConfig must exist before loadInterstitialAd reads the unit id. A failure while
        // creating the ad is only logged, so the screen still opens.
        adConfig = new AdConfig();

        try {

            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_settings);

        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only once an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });



        // The up arrow is the home button that onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0f);


        // Binding comes after setContentView, and repository and settingsStore are set before the
        // boxes are checked, because setChecked fires the bound listeners when the state changes.
        // A stored weekly value of true, for example, runs onWeeklyChanged(true) and schedules the
        // scan again.
        ButterKnife.bind(this);
        repository = MergeFactory.createService(this);
        settingsStore = new PrefsSettingsStore(this);

        mWeeklyCheckbox.setChecked(settingsStore.isPeriodic());
        mRemeberSkipCheckbox.setChecked(repository.isSkipRemembered());
    }

    public void showInterstitialOrFinish() {
        // With no loaded ad the screen closes directly; otherwise finishing waits for onAdClosed.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
        else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitialOrFinish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showInterstitialOrFinish();
        }
        // The superclass result is returned for every item, home included.
        return super.onOptionsItemSelected(item);
    }

    private Snackbar buildClearedSnackbar() {
        Snackbar snackbar = Snackbar.make(mClearSkipsButton, "Skips cleared!", Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.semi_transparent));
        // The snackbar's own text view is found by the design library id and restyled with white
        // text and a font from assets.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTypeface(Typeface.createFromAsset(getAssets(),"myfont-light.ttf"));
        return snackbar;
    }

    class ClearSkipsCallback implements MergeRepository.MergeCallback<Boolean> {
        @Override public void onStart() {
            // No op
        }

        @Override public void onResult(Boolean result) {
            // No op
        }
    }
}
