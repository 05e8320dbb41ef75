/*
 * Common base of the app's screens. onCreate sets the subclass's layout, then shows the up arrow
 * when shouldShowBack() allows it, then applies the default title. Permission results are
 * forwarded to PermissionRequest with this activity as the callback. The two callback hooks are
 * empty for subclasses to override.
 */
package com.brilanor.appmaster.base.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.brilanor.appmaster.module.common.permission.PermissionRequest;

import java.util.List;

/**
 * Base of the app's screens: sets the layout, titles the action bar and shows the up arrow.
 */
public abstract class BaseActivity extends AppCompatActivity implements PermissionRequest.PermissionCallback {

    protected abstract int getLayoutId();

    protected String getDefaultTitle() {
        return null;
    }

    protected boolean shouldShowBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before subclasses call findViewById in their own onCreate after
        // super.
        setContentView(getLayoutId());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Without a support action bar, neither the arrow nor the up handling has any visible
            // effect.
            actionBar.setDisplayHomeAsUpEnabled(shouldShowBack());
        }
        String title = getDefaultTitle();
        // A null title keeps the activity's existing title.
        if (title != null) {
            setToolbarTitle(title);
        }
    }

    protected void setToolbarTitle(CharSequence title) {
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen only when the subclass enabled it. Any other item goes
        // to the superclass.
        if (item.getItemId() == android.R.id.home && shouldShowBack()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results reach PermissionRequest with this activity as the callback, so subclasses get
        // them through the two methods below.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
    }
}
