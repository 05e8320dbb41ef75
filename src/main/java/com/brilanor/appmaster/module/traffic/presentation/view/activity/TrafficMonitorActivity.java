/*
 * Runs the traffic module as one screen whose panels are TrafficFragment instances placed in a
 * single container, each tagged with its FragmentType name. On a fresh start the panel to open
 * comes from an intent extra holding an ordinal; the current type lives in currentTag, is saved as
 * an ordinal, and each switch first writes the type being left to TrafficPreferences. navigateTo
 * reuses a fragment the manager already holds under the target tag or creates one, then hides the
 * old panel and shows the new one. The activity also requests runtime permissions and reports each
 * outcome as an EVENT_PERMISSION post on the EventBus.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseActivity;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.permission.PermissionRequest;
import com.brilanor.appmaster.module.common.permission.RationaleRequest;
import com.brilanor.appmaster.module.common.view.common.CommonDialogs;
import com.brilanor.appmaster.module.traffic.navigation.FragmentType;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;
import com.brilanor.appmaster.module.traffic.presentation.view.component.TrafficDrawableCache;
import com.brilanor.appmaster.module.traffic.presentation.view.navigation.NavigationManager;

import java.util.List;

public class TrafficMonitorActivity extends BaseActivity  implements NavigateFragmentListener {

    private static final String TAG = "TrafficMonitorActivity";

    /**
     * Serves as both the intent extra key and the saved-state key; in both places it holds a
     * FragmentType ordinal.
     */
    private static final String CURRENT_FRAGMENT_TAG = "com.zhiyoo.safecenter.CURRENT_FRAGMENT_TAG";
    /**
     * Only results carrying this code are turned into permission events by the grant and deny
     * callbacks.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    public static final int EVENT_PERMISSION = 9;
    private FragmentManager fragmentManager;

    private FragmentType currentTag;

    @Override
    protected int getLayoutId() {
        return R.layout.traffic_monitor_activity_layout;
    }


    /**
     * The positive button resumes the pending request and the negative one abandons it; both close
     * the dialog.
     */
    void showRationaleDialog(final int permissionRequestCode,
                             final RationaleRequest requestPermission) {
        CommonDialogs.showPermissionRefusedDialog(this,
                (dialog, which) -> {
                    requestPermission.proceed();
                    dialog.dismiss();
                },
                (dialog, which) -> {
                    requestPermission.cancel();
                    dialog.dismiss();
                });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        for (String permission : permissions) {
            EventBus.getInstance().post(EVENT_PERMISSION, permission, true);
        }
    }

    /**
     * If hasPermissions reports all of them held, each is posted as granted at once with no
     * prompt; otherwise PermissionRequest asks with this activity as callback, so results arrive
     * in onPermissionsGranted or onPermissionsDenied.
     */
    public void requestPermissions(String... permissions) {
        if (PermissionRequest.hasPermissions(this, permissions)) {
            for (String permission : permissions) {
                EventBus.getInstance().post(EVENT_PERMISSION, permission, true);
            }
        } else {
            PermissionRequest.with(this)
                    .requestCode(PERMISSION_REQUEST_CODE)
                    .permissions(permissions)
                    .callback(this)
                    .rationale(this::showRationaleDialog)
                    .request();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (String permission : permissions) {
                EventBus.getInstance().post(EVENT_PERMISSION, permission, false);
            }
        }
        // Permissions that can no longer be requested are granted from the app's settings page.
        if (PermissionRequest.somePermissionPermanentlyDenied(this, permissions)) {
            // This branch runs whatever the request code, and the settings page is started with
            // that same code as its result code.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean navigateTo(FragmentType fr) {
        // Example: asking for the panel already shown returns false and records nothing;
        // currentTag must be non-null here because its name is read below.
        if (currentTag == fr) {
            return false;
        }

        // The type being left is stored before currentTag is overwritten.
        recordPreviousTag(currentTag);
        Logger.logDebug(TAG,"showFragmentTag = " + fr.name());

        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment toShow = fragmentManager.findFragmentByTag(fr.name());
        Fragment toHide = fragmentManager.findFragmentByTag(currentTag.name());
        // A panel opened before is found by tag and reused with its state; a new one is added
        // under its type name so later lookups find it.
        if (toShow == null) {
            toShow = TrafficFragment.newInstance(fr);
            ft.add(R.id.fragmentContainer, toShow, fr.name());
        }
        currentTag = fr;
        ft.hide(toHide).show(toShow).commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The visible panel is found through currentTag; only a TrafficFragment whose view
        // consumes the press stops the default back behaviour.
        Fragment currentFragment = fragmentManager.findFragmentByTag(currentTag.name());
        if (currentFragment != null && currentFragment instanceof TrafficFragment && ((TrafficFragment) currentFragment).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // ROOT_FRAGMENT is stored as the previous type before the current type is restored, so
        // every creation starts from that value.
        recordPreviousTag(FragmentType.ROOT_FRAGMENT);
        restoreCurrentTag(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.white);
    }

    @Override
    protected void onDestroy() {
        // These shared singletons are emptied before the activity is destroyed.
        TrafficDrawableCache.getInstance().clear();
        NavigationManager.getInstance().removeAll();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Logger.logDebug(TAG,"");
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Saved as an ordinal and turned back into a type by restoreCurrentTag.
            outState.putInt(CURRENT_FRAGMENT_TAG, FragmentType.ordinalOf(currentTag));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        Logger.logDebug(TAG,"");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.logDebug(TAG,"");
        super.onStop();
    }

    private void restoreCurrentTag(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A missing extra becomes -1 and is passed to FragmentType.fromOrdinal unchanged; only
            // on a fresh start are the fragments built here.
            currentTag = FragmentType.fromOrdinal(getIntent().getIntExtra(CURRENT_FRAGMENT_TAG, -1));
            Logger.logDebug(TAG, "currentFragmentTag = " + currentTag);
            showFragmentForTag(currentTag);
        } else {
            // After recreation only the tag is read, since the FragmentManager restores the
            // fragments added before.
            currentTag = FragmentType.fromOrdinal(savedInstanceState.getInt(CURRENT_FRAGMENT_TAG));
        }
    }

    private void recordPreviousTag(FragmentType tag) {
        Logger.logDebug(TAG,"beforeTag=" + tag);
        TrafficPreferences.getInstance().setTrafficBeforeFragmentTag(FragmentType.nameOf(tag));
    }

    private void showFragmentForTag(FragmentType showFragmentTag) {
        Logger.logDebug(TAG,"showFragmentTag = " + showFragmentTag.name());

        // The root panel is always added; for another type the requested panel is added too and
        // the root hidden in the same transaction. Example: starting on PKG_SETTING_FRAGMENT
        // leaves two fragments, root hidden and settings shown, so navigateTo can later find the
        // root by its tag.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment rootFragment = TrafficFragment.newInstance(FragmentType.ROOT_FRAGMENT);
        ft.add(R.id.fragmentContainer, rootFragment, FragmentType.ROOT_FRAGMENT.name());

        if (showFragmentTag != FragmentType.ROOT_FRAGMENT) {
            Fragment fr = TrafficFragment.newInstance(showFragmentTag);
            if (fr != null) {
                ft.add(R.id.fragmentContainer, fr, showFragmentTag.name()).show(fr).hide(rootFragment);
            }
        }
        ft.commit();
    }
}
