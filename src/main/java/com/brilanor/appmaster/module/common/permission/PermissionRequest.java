package com.brilanor.appmaster.module.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission checks and requests. The result comes back through the activity's
 * onRequestPermissionsResult, which hands it to {@link #onRequestPermissionsResult}.
 */
public class PermissionRequest {

    /** Told which of the requested permissions were granted and which denied. */
    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, List<String> permissions);

        void onPermissionsDenied(int requestCode, List<String> permissions);
    }

    /** Asked to explain a permission the user refused before; it proceeds or cancels. */
    public interface RationaleListener {
        void showRationale(int requestCode, RationaleRequest request);
    }

    private final Activity activity;
    private int requestCode;
    /**
     * With no permissions set, request reports granted with an empty list.
     */
    private String[] permissions = new String[0];
    private PermissionCallback callback;
    private RationaleListener rationale;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * PACKAGE_USAGE_STATS is an app-op, granted in the usage access settings, so it is checked
     * through AppOpsManager.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Manifest.permission.PACKAGE_USAGE_STATS.equals(permission)) {
            // Before Lollipop, usage access is treated as held.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return true;
            }
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts, so MODE_DEFAULT or MODE_IGNORED reads as not granted.
            return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                    context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** True when a denied permission may no longer be asked for (the user chose "never ask"). */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            // This is also false for a permission never requested, so pass only ones just denied.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /** Splits the request's results between the callback's two methods. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Missing results count as denied. For example, a cancelled request with an empty
            // grantResults denies all.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Each callback method runs only for a non-empty list, granted first. A mixed result calls
        // both.
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }

    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest permissions(String... permissions) {
        // The given array is kept, not copied.
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionRequest rationale(RationaleListener rationale) {
        this.rationale = rationale;
        return this;
    }

    /**
     * Held permissions are reported at once; the others are asked for, after the rationale when
     * one of them was refused before.
     */
    public void request() {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                // All held: reports every requested permission.
                callback.onPermissionsGranted(requestCode, Arrays.asList(permissions));
            }
            return;
        }
        boolean explain = false;
        for (String permission : missing) {
            // |= checks all missing permissions, so any one refused before triggers the rationale.
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        // Without a rationale listener, the system request goes out directly.
        if (explain && rationale != null) {
            rationale.showRationale(requestCode, new RationaleRequest(this, missing));
        } else {
            ask(missing);
        }
    }

    /**
     * Package-private so the rationale's proceed path can reach it. The answer arrives later
     * through the activity with this requestCode.
     */
    void ask(List<String> missing) {
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
    }

    /**
     * The cancel path reports the missing permissions as denied without asking the system.
     */
    void refuse(List<String> missing) {
        if (callback != null) {
            callback.onPermissionsDenied(requestCode, missing);
        }
    }
}
