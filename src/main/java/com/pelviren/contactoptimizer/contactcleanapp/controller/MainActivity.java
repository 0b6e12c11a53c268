package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.controller.fragment.ErrorDialogFragment;
import com.pelviren.contactoptimizer.contactcleanapp.controller.fragment.TermsDialogFragment;
import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;
import com.pelviren.contactoptimizer.contactcleanapp.settings.PrefsSettingsStore;
import com.pelviren.contactoptimizer.contactcleanapp.settings.SettingsStore;
import com.pelviren.contactoptimizer.contactcleanapp.view.ProgressButtonView;
import com.pelviren.contactoptimizer.merge.MergeFactory;
import com.pelviren.contactoptimizer.merge.MergeResult;
import com.pelviren.contactoptimizer.merge.MergeSession;

/**
 * Main activity.
 */
public class MainActivity extends AbstractPermissionActivity implements MatchTask.ProgressListener, TermsDialogFragment.TermsDialogListener {
    /**
     * True if the activity was restarted to display the result from the background merge service.
     */
    public static final String EXTRA_AFTER_BACKGROUND_CLEANUP = "extra_after_background_cleanup";

    /**
     * True if the activity should begin the merge process only after permissions have been taken care of.
     */
    public static final String EXTRA_GRANT_PERMISSIONS = "extra_grant_permissions";
    /** Debug */
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /** Request code for merge sub activity. */
    private static final int REQUEST_MERGE = 0;
    /** The cleanup button */
    @BindView(R.id.cleanup_button)
    ProgressButtonView mCleanupButton;
    /** The progress text */
    @BindView(R.id.cleanapp_progress_text)
    TextView mProgressText;
    /** True if processing started normally */
    private boolean matchInProgress;
    /** Settings key/values. */
    private SettingsStore termsStore;
    /**
     * True once the merge session has delivered its result. The merge screen opens only when this
     * and progressComplete are both set.
     */
    private boolean candidatesReady;
    /** True if progress is complete. */
    private boolean progressComplete;
    /**
     * Tracks displayed progress. The merge session feeds percentages into it and stops it once
     * results arrive.
     */
    private MatchTask matchTask;
    /** True if the Activity is finishing */
    private boolean activityFinishing;
    /**
     * Supplies the interstitial ad unit ID, so it must be assigned before loadInterstitialAd runs.
     */
    private AdConfig adConfig;
    /**
     * Set only by onBackPressed and never reset in this class. Once true, a closed or failed
     * interstitial moves on to MoreActivity and finishes this activity.
     */
    private boolean backPressed = false;
    private InterstitialAd interstitialAd;

    /**
     * Updates progress.
     *
     * @param progress percentage progress
     */
    private void updateProgress(int progress) {
        mProgressText.setText(progress + " %");
        // Maps percent to a sweep angle: 25 % gives 0.25 * 360 = 90 degrees, and 100 % gives a
        // full 360.
        mCleanupButton.setCurrentAngle(progress * 0.01f * 360f);
    }

    /**
     * Creates a fresh interstitial and starts loading it. After back is pressed, both listener
     * callbacks leave for MoreActivity; otherwise the user stays here.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        interstitialAd.setAdUnitId(adConfig.getInterstitialAdUnitId());

        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads once per close, so a later showInterstitialOrFinish call can find a
                // loaded ad.
                loadInterstitialAd();
                if (backPressed) {
                    startActivity(new Intent(MainActivity.this, MoreActivity.class));
                    finish();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A reload that fails after this screen has already left must not leave again.
                if (backPressed && !isFinishing()) {
                    startActivity(new Intent(MainActivity.this, MoreActivity.class));
                    finish();
                }
            }
        });

    }

    /**
     * Resets UI after task done/canceled
     */
    private void resetUi() {
        // Order matters: updateProgress writes "0 %", then the button label replaces that text.
        clearMatchFlags();
        updateProgress(0);
        mProgressText.setText(R.string.main_cleanup_button_text);
    }

    /**
     * Starts match.
     */
    private void startMatching() {
        // prepareMatching runs first so that matchTask exists before any session callback uses it,
        // and earlier results are cleared.
        prepareMatching();
        // The cancel checker lets the session stop once onDestroy marks the activity as finishing.
        MergeFactory.createSession(this).setListener(new MergeCallback()).setCancelChecker(new FinishCheck()).start();
    }

    /**
     * Prepares a match.
     */
    private void prepareMatching() {
        matchInProgress = true;
        progressComplete = false;
        candidatesReady = false;
        // Drops the results of an earlier run, so stale candidates are not offered again.
        DataHolder.get().reset();
        updateProgress(0);
        launchMatchTask();
    }

    /**
     * Clears match flags
     */
    private void clearMatchFlags() {
        matchInProgress = false;
        progressComplete = false;
        candidatesReady = false;
    }

    /**
     * Cancels match task.
     */
    private void cancelMatchTask() {
        if (matchTask != null) {
            matchTask.cancel();
        }
    }

    /**
     * Launches a new match task.
     */
    private void launchMatchTask() {
        matchTask = new MatchTask(this);
        matchTask.start();
    }

    /**
     * Called when ProgressListener completes.
     */
    private void onProgressComplete() {
        progressComplete = true;
        startMergeIfReady();
    }

    /**
     * Called when the MergeListener is done.
     */
    private void onCandidatesReady() {
        candidatesReady = true;
        startMergeIfReady();
    }

    /**
     * Starts the merge if progress is done, and it is not already started.
     */
    private void startMergeIfReady() {
        // Both events must occur, in either order: progress reaching 100 and candidates arriving.
        // Whichever comes second opens the merge screen.
        if (progressComplete && candidatesReady) {
            /* Clear flags in order to let user exit
             * and start a new run later if desired.
             */
            clearMatchFlags();

            final Intent intent = new Intent(this, MergeActivity.class);
            // The outcome is handled in onActivityResult under REQUEST_MERGE.
            startActivityForResult(intent, REQUEST_MERGE);
        }
    }

    @Override
    protected void onPermissionsGranted(final int requestCode) {
        startMatching();
    }

    /**
     * Progress callback
     *
     * @param progress update progress
     */
    @Override
    public void onProgress(int progress) {
        updateProgress(progress);
        // Uses >= so that a final value above 100 still counts as complete.
        if (progress >= 100) {
            onProgressComplete();
        }
    }

    /**
     * Shows a loaded interstitial whenever it is called. With no ad loaded, it leaves for
     * MoreActivity only after back was pressed; otherwise it does nothing. Relies on onCreate
     * having created interstitialAd.
     */
    public void showInterstitialOrFinish() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (backPressed) {

            Intent intent = new Intent(MainActivity.this,
                    MoreActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Called when the TermsDialog is accepted.
     */
    @Override
    public void onTermsAccepted() {
        // Persisted, so later normal launches skip the terms dialog.
        termsStore.setTermsAccepted(true);
    }

    /**
     * Called when the TermsDialog is declined.
     */
    @Override
    public void onTermsDeclined() {
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_MERGE) {
            if (resultCode == Activity.RESULT_OK) {
                // A count below 1 means nothing was merged, so NoDuplicatesActivity is shown
                // instead of the finish screen.
                if (DataHolder.get().getNbrTotallyMerged() < 1) {
                    // nothing merged or selected for merge
                    Intent intent = new Intent(MainActivity.this, NoDuplicatesActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(MainActivity.this, FinishActivity.class);
                    startActivity(intent);
                    finish();
                }
                finish();
            } else {
                // user backed out, start again
                if (DataHolder.get().getNbrTotallyMerged() < 1) {
                    //nothing merged then no reason to show the onSuccess screen
                    resetUi();
                } else {
                    // Even when the user backs out, any completed merge leads to the finish
                    // screen.
                    Intent intent = new Intent(MainActivity.this, FinishActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        showInterstitialOrFinish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adConfig = new AdConfig();
        // Must follow the adConfig assignment, which supplies the ad unit ID.
        loadInterstitialAd();
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setElevation(0.0F);

        termsStore = new PrefsSettingsStore(this);

        // A launch after background cleanup goes straight to the merge screen, skipping the terms
        // check and matching.
        if (getIntent().getBooleanExtra(EXTRA_AFTER_BACKGROUND_CLEANUP, false)) {
            Log.d(LOG_TAG, "app started after background cleanup");
            Intent intent = new Intent(this, MergeActivity.class);
            startActivityForResult(intent, REQUEST_MERGE);
        } else if (getIntent().getBooleanExtra(EXTRA_GRANT_PERMISSIONS, false)) {
            Log.d(LOG_TAG, "app started from permission revoked notification");
            // Starts matching at once, requesting permissions first if needed. The terms check is
            // not made on this path.
            onRequestFindMatches();
        } else {
            Log.d(LOG_TAG, "normal application launch");
            // The dialog appears only on a normal launch without prior acceptance.
            if (!termsStore.isTermsAccepted()) {
                new TermsDialogFragment().show(getSupportFragmentManager(), "terms");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only on a real finish, not on recreation. It cancels progress, signals the session
        // through FinishCheck, and drops stored matches.
        if (isFinishing()) {
            cancelMatchTask();
            activityFinishing = true;
            DataHolder.get().clearMatches();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.action_settings) {
            result = true;
            final Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Start collecting merge candidates.
     */
    @OnClick(R.id.cleanapp_progress_text)
    void onRequestFindMatches() {
        // Every tap first shows an interstitial if one is loaded.
        showInterstitialOrFinish();
        // Taps are ignored while a run is active. The flag is cleared on error, on reset, or when
        // the merge screen opens.
        if (!matchInProgress) {
            if (hasPermissions()) {
                startMatching();
            } else {
                requestPermissions();
            }
        }
    }

    /**
     * Callback for MergeSession.
     */
    class MergeCallback implements MergeSession.MergeListener {

        @Override
        public void onStart() {
        }

        /**
         * Receives progress info.
         *
         * @param percent 0-100 percent done
         */
        @Override
        public void onProgress(final int percent) {
            // Forwarded to matchTask, which startMatching has already created.
            matchTask.setTargetProgress(percent);
        }

        /**
         * Receives merge results. Process result.
         *
         * @param result the result
         */
        @Override
        public void onResult(final MergeResult result) {

            matchTask.complete();

            // Stored in the shared DataHolder, where MergeActivity and the later count checks read
            // them.
            DataHolder.get().setMergeCandidates(result.getGroups());
            DataHolder.get().setNbrAutoMerged(result.getMergedCount());
            showInterstitialOrFinish();
            onCandidatesReady();
        }

        /**
         * Merge failed, display error UI.
         */
        @Override
        public void onUnsupported() {
            // Stops progress and re-enables the button before the error dialog is shown. onFailure
            // does the same.
            cancelMatchTask();
            resetUi();
            new ErrorDialogFragment().show(getSupportFragmentManager(), "error");
        }

        /**
         * Merge status failed, display error UI.
         */
        @Override
        public void onFailure() {
            cancelMatchTask();
            resetUi();
            new ErrorDialogFragment().show(getSupportFragmentManager(), "error");
        }
    }

    /**
     * Lets the merge session check if the activity is finishing.
     */
    class FinishCheck implements MergeSession.CancelChecker {

        @Override
        public boolean isCancelled() {
            // Becomes true only in onDestroy, when the activity is finishing.
            return activityFinishing;
        }
    }
}
