/*
 * Runs one runtime permission request at a time: the builder is parked in the static sCurrent so
 * the transparent PermissionActivity can find it. request reports onGranted at once when nothing
 * is missing; otherwise the activity either hands control to the rationale listener, at most once
 * per builder, or asks the system, and report then sorts what is still missing into denied and
 * denied for good. A rationale answer of again(true) goes back through request, which starts a new
 * activity.
 */
package com.fennotix.sdk.framework.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.fennotix.sdk.framework.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: permission(groups or permissions...).rationale(...).callback(...).request(). What is
 * not granted yet is asked for by PermissionActivity, a transparent activity of its own. When the
 * system says a rationale should be shown, the activity closes and the rationale listener decides
 * whether to ask again.
 */
public final class PermissionUtils {
    /**
     * Only this group name is expanded, into its two storage permissions; any other string is
     * requested exactly as given.
     */
    private static final String GROUP_STORAGE = "android.permission-group.STORAGE";
    /**
     * The request the activity serves; a later request overwrites it, so only the newest one gets
     * its result.
     */
    private static PermissionUtils sCurrent;

    private final List<String> mPermissions = new ArrayList<>();
    private OnRationaleListener mOnRationaleListener;
    private FullCallback mCallback;
    /**
     * Set when the rationale listener takes over, so a repeated request goes straight to the
     * system dialog instead of offering the rationale again.
     */
    private boolean mRationaleShown;

    public static PermissionUtils permission(String... permissions) {
        PermissionUtils utils = new PermissionUtils();
        for (String permission : permissions) {
            if (GROUP_STORAGE.equals(permission)) {
                utils.mPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                utils.mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                utils.mPermissions.add(permission);
            }
        }
        return utils;
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        mOnRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        mCallback = callback;
        return this;
    }

    public void request() {
        // Checked before any activity starts, so nothing shows when everything is granted;
        // onGranted then gets the full requested list.
        if (denied().isEmpty()) {
            mCallback.onGranted(mPermissions);
            return;
        }
        // Stored before the activity starts, because the activity has no other way to reach this
        // builder.
        sCurrent = this;
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
        // starts it.
        Utils.getContext().startActivity(new Intent(Utils.getContext(), PermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens this app's page in the system settings; the result comes back to the activity with
     * requestCode.
     */
    public static void launchAppDetailsSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())), requestCode);
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            // Uses the application context, so Utils.init must already have run.
            if (Utils.getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** A permission still denied for which the system shows no rationale is denied for good. */
    private void report(Activity activity) {
        // Read again after the system dialog, so the outcome comes from the current grant state
        // rather than from grantResults.
        List<String> denied = denied();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : denied) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                deniedForever.add(permission);
            }
        }
        // Example: READ granted, WRITE refused with "don't ask again": denied = [WRITE] and
        // deniedForever = [WRITE]; had WRITE been refused plainly, the system still offers a
        // rationale and deniedForever stays empty.
        if (denied.isEmpty()) {
            mCallback.onGranted(mPermissions);
        } else {
            mCallback.onDenied(deniedForever, denied);
        }
    }

    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final PermissionUtils utils = sCurrent;
            String[] denied = utils.denied().toArray(new String[0]);
            // Taken only when a listener is set and has not yet been used; the first denied
            // permission that asks for a rationale triggers it.
            if (utils.mOnRationaleListener != null && !utils.mRationaleShown) {
                for (String permission : denied) {
                    if (shouldShowRequestPermissionRationale(permission)) {
                        utils.mRationaleShown = true;
                        // The activity closes before handing off; if the listener answers
                        // again(true), request starts a fresh activity.
                        finish();
                        utils.mOnRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                            @Override
                            public void again(boolean again) {
                                if (again) {
                                    utils.request();
                                } else {
                                    // A declined rationale reports every still-missing permission
                                    // as denied and none as denied for good.
                                    utils.mCallback.onDenied(new ArrayList<String>(), utils.denied());
                                }
                            }
                        });
                        return;
                    }
                }
            }
            // The request code is ignored in onRequestPermissionsResult, since this activity makes
            // only this one request.
            requestPermissions(denied, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Closes first, then reports through sCurrent, which still holds this request unless
            // another request replaced it meanwhile.
            finish();
            sCurrent.report(this);
        }
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    /**
     * onGranted always gets the whole requested list, with the storage group expanded; onDenied
     * gets the forever-denied subset first, then every denied permission.
     */
    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
