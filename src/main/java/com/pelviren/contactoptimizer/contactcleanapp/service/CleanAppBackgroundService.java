/*
 * Runs a contact duplicate scan as a started Android service and reports the outcome in a
 * notification. onStartCommand checks permissions first. Without them it posts a permissions
 * notification and stops; otherwise it starts a merge session with ScanCallback as its listener.
 * On a result, the callback stores the groups and auto-merge count in the shared DataHolder, shows
 * one of three notifications and stops the service. Cancellation and failure also stop it.
 */
package com.pelviren.contactoptimizer.contactcleanapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.merge.MergeFactory;
import com.pelviren.contactoptimizer.merge.MergeResult;
import com.pelviren.contactoptimizer.merge.MergeSession;
import com.pelviren.contactoptimizer.merge.PermissionHelper;
import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;
import com.pelviren.contactoptimizer.contactcleanapp.notification.NotificationHelper;

public class CleanAppBackgroundService extends Service {

	private static final String TAG = CleanAppBackgroundService.class.getSimpleName();

	/**
	 * The result, cancel and failure callbacks all call stopSelf, so the service lives only as
	 * long as one session.
	 */
	class ScanCallback implements MergeSession.MergeListener {

		@Override
		public void onStart() {

		}

		@Override
		public void onProgress(int percent) { // no op

		}

		@Override
		public void onResult(MergeResult result) {
			Log.d(TAG, "onCompleted");
			int nbrAutoMerged = result.getMergedCount();
			int nbrGroups = result.getGroups().size();

			// The results go into DataHolder before the notification is posted and the service
			// stops, so they outlive this service. They replace an earlier run's, and the review
			// starts at the first group.
			DataHolder.get().reset();
			DataHolder.get().setMergeCandidates(result.getGroups());
			DataHolder.get().setNbrAutoMerged(nbrAutoMerged);
			showResultNotification(nbrAutoMerged, nbrGroups);
			stopSelf();
		}

		@Override
		public void onCancelled() {
			stopSelf();
		}

		@Override
		public void onFailure() {
			Log.d(TAG, "contact cleanapp background service failed");
			stopSelf();
		}
	}

	private void showResultNotification(int nbrAutoMerged, int nbrGroups) {

		// Pending groups win over the auto-merged count. With 3 groups and 5 auto-merged, only the
		// after-cleanup notification appears. With 0 groups and 5 auto-merged, the home
		// notification carries the number 5.
		if (nbrGroups > 0) {
			NotificationHelper.showAfterCleanupNotification(this, getResources().getString(R.string.periodic_scan_notifcation_title),
				getResources().getString(R.string.periodic_scan_notifcation_message));

		} else if (nbrAutoMerged > 0) {

			NotificationHelper.showHomeNotification(this, getResources().getString(R.string.periodic_scan_notifcation_title),
				this.getResources().getString(R.string.periodic_scan_automerged_message, nbrAutoMerged));
		} else {
			//no duplicates or auto merges found
			NotificationHelper.showHomeNotification(this, getResources().getString(R.string.periodic_scan_no_duplicates_title),
				getResources().getString(R.string.periodic_scan_no_duplicates_message));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (PermissionHelper.hasPermissions(this)) {

			MergeFactory.createSession(this).setListener(new ScanCallback()).start();
		} else {
			NotificationHelper.showPermissionsNotification(this);
			this.stopSelf();
			return Service.START_NOT_STICKY;
		}

		// START_STICKY lets the system recreate the service if it is killed during a session. The
		// permission-denied path returns START_NOT_STICKY so it is not restarted.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
