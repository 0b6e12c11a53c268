/*
 * Wraps the contacts permission request for activities. A subclass checks hasPermissions, calls
 * requestPermissions, and on the result either gets onPermissionsGranted or sees the
 * permissions-required dialog. Results carrying any other request code pass through to the base
 * class only.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.support.annotation.NonNull;

import com.pelviren.contactoptimizer.contactcleanapp.controller.fragment.PermissionsRequiredDialogFragment;
import com.pelviren.contactoptimizer.merge.PermissionHelper;

/**
 * Asks for the contacts permission; onPermissionsGranted runs once the user grants it, and a
 * refusal shows the permissions required dialog.
 */
public abstract class AbstractPermissionActivity extends BaseActivity implements PermissionsRequiredDialogFragment.PermissionsRequiredListener {

    /**
     * Ties a result back to the request made here. Results with any other code are left to the
     * superclass.
     */
    private static final int REQUEST_PERMISSIONS = 100;

    protected abstract void onPermissionsGranted(int requestCode);

    protected boolean hasPermissions() {
        return PermissionHelper.hasPermissions(this);
    }

    protected void requestPermissions() {
        PermissionHelper.requestPermission(this, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The superclass still sees every result, so fragments and other handlers keep getting
        // theirs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // An empty results array counts as a refusal, and so does any single denied entry.
            // Either one opens the dialog rather than calling onPermissionsGranted.
            if (grantResults.length > 0 && PermissionHelper.allGranted(grantResults)) {
                onPermissionsGranted(requestCode);
            } else {
                PermissionsRequiredDialogFragment.newInstance().show(getSupportFragmentManager(), "permissions");
            }
        }
    }

    @Override
    public void onDismissed() {
        // the user can tap the button again
    }
}
