/*
 * Builds the two entry points of the merge feature: a repository of single operations and a
 * session that runs a full scan-and-merge pass. The repository wraps each command from the command
 * package in a ResultCallback that passes success and failure on to a MergeCallback and ignores
 * progress. The session chains three steps: loading all raw contacts, finding duplicate groups,
 * then an AsyncTask that merges loosely matching groups and returns the rest as editable groups.
 * Both build their own preferences, contact cleaner, accounts source and data-rows source from the
 * given Context, and a session needs a listener before start.
 */
package com.pelviren.contactoptimizer.merge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.pelviren.contactoptimizer.command.AsyncBooleanCheck;
import com.pelviren.contactoptimizer.command.AsyncContactCountLoader;
import com.pelviren.contactoptimizer.command.AsyncContactListLoader;
import com.pelviren.contactoptimizer.command.AsyncContactListProcessor;
import com.pelviren.contactoptimizer.command.BatchContactMerger;
import com.pelviren.contactoptimizer.command.BorderedImageLoader;
import com.pelviren.contactoptimizer.command.ContactDeleter;
import com.pelviren.contactoptimizer.command.ContactDuplicateFinder;
import com.pelviren.contactoptimizer.command.ContactListProcessor;
import com.pelviren.contactoptimizer.command.ContactMerger;
import com.pelviren.contactoptimizer.command.PicassoImageLoader;
import com.pelviren.contactoptimizer.model.ContactData;
import com.pelviren.contactoptimizer.model.DuplicateGroup;
import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.AccountsSource;
import com.pelviren.contactoptimizer.source.AndroidAccountsSource;
import com.pelviren.contactoptimizer.source.AndroidContactCleaner;
import com.pelviren.contactoptimizer.source.ContactCleaner;
import com.pelviren.contactoptimizer.source.DataRowsResolver;
import com.pelviren.contactoptimizer.source.DataRowsSource;
import com.pelviren.contactoptimizer.source.MergePreferences;
import com.pelviren.contactoptimizer.source.ResultCallback;
import com.pelviren.contactoptimizer.source.SharedMergePreferences;
import com.pelviren.contactoptimizer.avatar.AccountResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Static factory only; the private constructor prevents instances.
 */
public class MergeFactory {

    private MergeFactory() {
    }

    /**
     * Returns a new instance on each call, so every repository or session holds its own set of
     * sources rather than sharing them.
     */
    public static MergeRepository createService(Context context) {
        return new MergeServiceImpl(context);
    }

    public static MergeSession createSession(Context context) {
        return new MergeSessionImpl(context);
    }

    /**
     * Every operation creates a fresh command object per call, so no command state carries over
     * between calls; only the four sources and the Context built in the constructor are shared.
     */
    static class MergeServiceImpl implements MergeRepository {

        private MergePreferences preferences;
        private ContactCleaner contactsProvider;
        private AccountsSource accountsSource;
        private DataRowsSource dataRowsSource;
        private Context context;

        /**
         * The Context is kept because loadPhoto needs it for the bordered image loader, while the
         * other sources are built from it once here.
         */
        public MergeServiceImpl(Context context) {
            this.context = context;
            dataRowsSource = new DataRowsResolver(this.context);
            preferences = new SharedMergePreferences(this.context);
            contactsProvider = new AndroidContactCleaner(context);
            accountsSource = new AndroidAccountsSource(context);
        }

        @Override
        public boolean isAutoMergeEnabled() {
            return preferences.isAutoMergeEnabled();
        }

        @Override
        public void hasSkippedGroups(final MergeCallback<Boolean> callback) {
            // The check runs against the data-rows source, the same source that
            // rememberSkippedGroup passes contacts to and clearSkips clears; the Boolean is
            // forwarded unchanged.
            AsyncBooleanCheck command = new AsyncBooleanCheck(dataRowsSource);
            command.checkAsync(new ResultCallback<Boolean>() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(Boolean result) {
                    callback.onResult(result);
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        }

        @Override
        public void countContacts(final MergeCallback<Integer> callback) {
            // The count comes from the contact cleaner, not the data-rows source, and progress
            // updates are dropped.
            AsyncContactCountLoader command = new AsyncContactCountLoader(contactsProvider);
            command.countContacts(new ResultCallback<Integer>() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(Integer result) {
                    callback.onResult(result);
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        }

        @Override
        public void setAutoMerge(boolean autoMerge) {
            preferences.setAutoMerge(autoMerge);
        }

        @Override
        public void loadPhoto(String photoUri,
                              ImageView target,
                              int width,
                              int height,
                              int borderColor) {
            // With an empty URI or no target view, nothing is loaded and the view is left as it
            // was.
            if (!TextUtils.isEmpty(photoUri) && target != null) {
                // The border colour goes to the loader, and the no-op callback discards the
                // outcome, so a failed load is never reported to the caller.
                BorderedImageLoader command = new BorderedImageLoader(this.context, borderColor);
                command.loadInto(target, photoUri, width, height, new NoopImageCallback());
            }
        }

        @Override
        public Collection<String> getPhoneTypes() {
            // Phone labels come from AccountResources, which MergeUtils.aggregateContacts also
            // uses to label each phone of an aggregated contact.
            return AccountResources.getTypeLabels();
        }

        @Override
        public Collection<String> getEmailTypes() {
            // Email types use the generic label set, matching the getGenericTypeLabel lookup that
            // MergeUtils.aggregateContacts applies to email entries.
            return AccountResources.getGenericTypeLabels();
        }

        @Override
        public void loadGroupIcons(ContactEditor contactEditor,
                                   Context context,
                                   HashMap<String, Drawable> icons) {
            // The editor's aggregated contacts are flattened back into raw contacts so
            // AccountResources receives each raw contact along with the caller's map.
            List<RawContact> contacts = MergeUtils.collectContacts(contactEditor.getOriginalContacts());
            AccountResources.loadAccountIcons(contacts, context, icons);
        }

        @Override
        public void loadThumbnail(String photoUri, ImageView target, int width, int height) {
            // Same guard as loadPhoto, but loads without a border and needs no Context.
            if (!TextUtils.isEmpty(photoUri) && target != null) {
                PicassoImageLoader command = new PicassoImageLoader();
                command.loadInto(target, photoUri, width, height, new NoopBooleanCallback());
            }
        }

        @Override
        public void findDuplicates(ContactEditor contactEditor, final MergeCallback<MergeResult> callback) {
            // Runs in two asynchronous stages: the editor's raw contacts are first run through the
            // list processor, and only the processed list goes on to the duplicate finder.
            List<RawContact> contacts = MergeUtils.collectContacts(contactEditor.getOriginalContacts());
            AsyncContactListProcessor contactProcessor = new AsyncContactListProcessor(contactsProvider);
            contactProcessor.processContactsAsync(contacts, new ResultCallback<List<RawContact>>() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(List<RawContact> result) {
                    // An empty processed list ends here with an empty MergeResult (count 0, no
                    // groups) and the finder never runs.
                    if (result.isEmpty()) {
                        callback.onResult(new MergeResult());
                    } else {
                        findAndReportMatches(result, callback);
                    }
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        }

        /**
         * Nothing is merged at this stage, so the result always carries a merged count of 0; a
         * null or empty finder result yields an empty MergeResult, and buildGroups may still drop
         * groups that collapse into a single aggregate.
         */
        private void findAndReportMatches(List<RawContact> contacts, final MergeCallback<MergeResult> callback) {
            ContactDuplicateFinder duplicateFinder = new ContactDuplicateFinder(accountsSource,
                    dataRowsSource,
                    preferences);
            duplicateFinder.findDuplicates(contacts, new ResultCallback<List<DuplicateGroup>>() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(List<DuplicateGroup> result) {
                    if (result != null && !result.isEmpty()) {
                        MergeResult mergeResult = new MergeResult(0, MergeUtils.buildGroups(result, accountsSource));
                        callback.onResult(mergeResult);
                    } else {
                        callback.onResult(new MergeResult());
                    }
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        }

        @Override
        public void mergeGroup(ContactEditor contactEditor, final MergeCallback<Boolean> callback) {
            // The final contact data is built from the editor before the merger is created, so it
            // reflects the editor's state at call time.
            ContactData finalData = contactEditor.buildContactData();
            BatchContactMerger contactMerger = new BatchContactMerger(contactsProvider,
                    accountsSource);
            // Only the contacts selected in the editor are merged, while rememberSkippedGroup acts on
            // all of the editor's original contacts.
            contactMerger.mergeContacts(MergeUtils.collectContacts(contactEditor.getSelectedContacts()),
                    finalData,
                    new ResultCallback<Boolean>() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            callback.onResult(result);
                        }

                        @Override
                        public void onFailure() {
                            callback.onFailure();
                        }
                    });
        }

        @Override
        public void rememberSkippedGroup(ContactEditor contactEditor, final MergeCallback<Boolean> callback) {
            // Passes every original raw contact of the editor, selected or not, to a
            // ContactDeleter over the data-rows source and forwards its Boolean result.
            ContactDeleter deleter = new ContactDeleter(dataRowsSource);
            deleter.deleteContacts(MergeUtils.collectContacts(contactEditor.getOriginalContacts()),
                    new ResultCallback<Boolean>() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            callback.onResult(result);
                        }

                        @Override
                        public void onFailure() {
                            callback.onFailure();
                        }
                    });
        }

        @Override
        public void clearSkips(MergeCallback<Boolean> callback) {
            // Runs on the calling thread and reports true once clear returns, without any result
            // from the source; if clear throws, the callback is never called.
            dataRowsSource.clear();
            callback.onResult(true);
        }

        @Override
        public boolean isSkipRemembered() {
            // The remembered-skip setting is the preferences' enabled flag, kept apart from the
            // auto-merge flag read by isAutoMergeEnabled.
            return preferences.isEnabled();
        }

        @Override
        public void setSkipRemembered(boolean remembered) {
            preferences.setEnabled(remembered);
        }

        /**
         * Used by loadPhoto to make image loads fire-and-forget; NoopBooleanCallback below is
         * identical and serves loadThumbnail.
         */
        class NoopImageCallback implements ResultCallback<Boolean> {

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onFailure() {

            }
        }

        class NoopBooleanCallback implements ResultCallback<Boolean> {

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onFailure() {

            }
        }
    }

    /**
     * Drives one pass: start checks the listener and platform level, then loading, matching and
     * merging each hand off to the next from their success callbacks. Each stage's failure goes
     * straight to listener.onFailure.
     */
    static class MergeSessionImpl implements MergeSession {

        private final static String logTag = MergeSessionImpl.class.getSimpleName();
        private MergePreferences preferences;
        private ContactCleaner contactsProvider;
        private MergeListener listener;
        private AccountsSource accountsSource;
        private DataRowsSource dataRowsSource;
        /**
         * Optional; while null the session is never treated as cancelled.
         */
        private CancelChecker cancelChecker;

        MergeSessionImpl(Context context) {
            contactsProvider = new AndroidContactCleaner(context);
            accountsSource = new AndroidAccountsSource(context);
            dataRowsSource = new DataRowsResolver(context);
            preferences = new SharedMergePreferences(context);
        }

        /**
         * Consulted only between groups inside autoMerge, so loading and matching always run to
         * completion and a group already being merged finishes.
         */
        private boolean isCancelled() {
            return cancelChecker != null && cancelChecker.isCancelled();
        }

        /**
         * Returns this for chaining; withListener delegates here.
         */
        public MergeSessionImpl setListener(MergeListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public MergeSession setCancelChecker(CancelChecker cancelChecker) {
            this.cancelChecker = cancelChecker;
            return this;
        }

        @Override
        public void start() {
            // Every stage reports to the listener, so it is checked before any work begins and an
            // unset listener fails fast.
            if (null == listener) {
                throw new IllegalStateException("A listener is required to start the session");
            }
            // Below Honeycomb the listener only gets onUnsupported and no contacts are loaded.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                listener.onUnsupported();
            } else {
                // Progress 0 is reported at once because later percentages come only from the
                // merge stage.
                listener.onProgress(0);
                fetchAllContacts();
            }
        }

        protected void fetchAllContacts() {
            Log.d(logTag, "fetching all contacts...");
            AsyncContactListLoader command = new AsyncContactListLoader(contactsProvider);
            command.loadContacts(new ContactListListener());
        }

        /**
         * Bridges the load step to findMatches; load progress is not forwarded.
         */
        class ContactListListener implements ResultCallback<List<RawContact>> {

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(List<RawContact> result) {
                Log.d(logTag, "fetched " + result.size() + " contacts.");
                findMatches(result);
            }

            @Override
            public void onFailure() {
                Log.d(logTag, "failed to fetch contacts");
                listener.onFailure();
            }
        }

        protected void findMatches(List<RawContact> contacts) {
            Log.d(logTag, "findAllMatches");
            // A new finder is built per pass with the session's sources and preferences, mirroring
            // MergeServiceImpl.findAndReportMatches.
            ContactDuplicateFinder contactMatcher = new ContactDuplicateFinder(accountsSource,
                    dataRowsSource,
                    preferences);
            contactMatcher.findDuplicates(contacts, new MatchListener());
        }

        /**
         * Bridges matching to autoMerge; finder progress is not forwarded either.
         */
        class MatchListener implements ResultCallback<List<DuplicateGroup>> {

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(List<DuplicateGroup> result) {
                Log.d(logTag, "found " + result.size() + " possible matches");
                autoMerge(result);
            }

            @Override
            public void onFailure() {
                Log.d(logTag, "failed to complete command to find matches");
                listener.onFailure();
            }
        }

        protected void autoMerge(final List<DuplicateGroup> matchedContacts) {
            Log.d(logTag, "autoMerge");
            // doInBackground runs off the main thread and uses the blocking processContacts and
            // mergeBlocking calls in place of the async callbacks used by MergeServiceImpl;
            // progress and the result come back to the listener through onProgressUpdate and
            // onPostExecute.
            new AsyncTask<Void, Integer, MergeResult>() {

                @Override
                protected MergeResult doInBackground(Void... voids) {
                    int mergedCount = 0;
                    int progress = 0;
                    // Groups that are not merged automatically collect here and become the
                    // editable groups of the result.
                    List<DuplicateGroup> filteredMatches = new ArrayList<>();
                    ContactListProcessor contactProcessor = new AsyncContactListProcessor(contactsProvider);
                    ContactMerger contactMerger = new BatchContactMerger(contactsProvider,
                            accountsSource);

                    for (DuplicateGroup group : matchedContacts) {
                        // the session's own cancel check, not AsyncTask.isCancelled()
                        if (MergeSessionImpl.this.isCancelled()) {
                            Log.d(logTag, "cancelling session...");
                            return null;
                        }
                        // Each group is processed again before merging, and the survivors form a
                        // new DuplicateGroup.
                        List<RawContact> processedContacts = contactProcessor.processContacts(group.getContacts());
                        // A group left with 0 or 1 contacts after processing is dropped and
                        // appears in neither the count nor the result.
                        if (processedContacts.size() > 1) {
                            DuplicateGroup duplicateGroup = new DuplicateGroup(processedContacts);
                            // Only groups whose contacts all match loosely are merged without
                            // asking; the rest are kept for the user.
                            if (duplicateGroup.allMatchLoosely()) {
                                ContactData finalData = duplicateGroup.mergeContacts();
                                boolean success = contactMerger
                                        .mergeBlocking(duplicateGroup.getContacts(), finalData);
                                // A failed merge is neither counted nor kept in filteredMatches,
                                // so that group vanishes from the result.
                                if (success) {
                                    mergedCount++;
                                }
                            } else {
                                filteredMatches.add(duplicateGroup);
                            }
                        }
                        // Every group advances progress, skipped ones too, so the last value
                        // published equals matchedContacts.size().
                        progress++;
                        publishProgress(progress);
                    }
                    return new MergeResult(mergedCount, MergeUtils.buildGroups(filteredMatches,
                            accountsSource));
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    // Integer division: after 3 of 8 groups this gives 300 / 8 = 37. An empty
                    // match list publishes nothing, so the division never runs with size 0.
                    int percentage = (values[0] * 100) / matchedContacts.size();
                    listener.onProgress(percentage);
                }

                @Override
                protected void onPostExecute(MergeResult mergeResult) {
                    Log.d(logTag, "returning result");
                    // Null is returned only by the cancellation path, so it maps to onCancelled
                    // rather than to an empty result.
                    if (mergeResult == null) {
                        listener.onCancelled();
                    } else {
                        listener.onResult(mergeResult);
                    }
                }

            }.execute();
        }

        /**
         * Same as setListener, returning the interface type for chaining.
         */
        @Override
        public MergeSession withListener(MergeListener listener) {
            return setListener(listener);
        }

    }

}
