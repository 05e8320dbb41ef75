/*
 * Shows the detail list for one permission op or one app, and lets the user switch an op between
 * allowed and ignored. readIntent caches two values from the intent: the list type, and dataTag,
 * which is an Integer op code for PERM_LIST or a String package name for APP_LIST. setupList picks
 * the adapter to match, and loadItems fills it from PermissionModel. showOpsDialog opens a radio
 * dialog, and a pick goes through applyOpsMode to allowOp or denyOp, which write the mode and post
 * event 8. The activity stays registered with PermissionModel from onCreate until onDestroy, and
 * it holds at most one dialog at a time.
 */
package com.brilanor.appmaster.module.permission.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseActivity;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.view.common.CustomAlertDialog;
import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;
import com.brilanor.appmaster.module.common.view.common.RadioGroupDialogs;
import com.brilanor.appmaster.module.permission.model.AbstractPermissionsManager;
import com.brilanor.appmaster.module.permission.model.PermissionModel;
import com.brilanor.appmaster.module.permission.model.PermissionsManager;
import com.brilanor.appmaster.module.permission.model.ops.AppPermission;
import com.brilanor.appmaster.module.permission.view.adapter.ItemListBindable;
import com.brilanor.appmaster.module.permission.view.adapter.OpEntryAdapter;
import com.brilanor.appmaster.module.permission.view.adapter.OpsDetailAdapter;

import java.util.ArrayList;
import java.util.List;

public class OpsDetailActivity extends BaseActivity{
    private CustomAlertDialog dialog;
    private ItemListBindable adapter;
    /**
     * Starts at PERM_LIST; readIntent replaces it with the intent's type extra, which also
     * defaults to PERM_LIST.
     */
    private int fragmentType = PermissionListFragment.PERM_LIST;
    /**
     * Null means the intent has not been read yet; otherwise it holds an Integer for PERM_LIST or
     * a String for APP_LIST.
     */
    private Object dataTag;

    @Override
    protected int getLayoutId() {
        return R.layout.permission_detail_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered first: BaseActivity.onCreate asks getDefaultTitle, which reads the model.
        PermissionModel.getInstance().register(this);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.default_bg_color);
        setupList();
        loadItems();
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        PermissionModel.getInstance().unregister(this);
        super.onDestroy();
    }

    private void readIntent() {
        // Caches the result, so later calls from getDefaultTitle, setupList and loadItems cost
        // nothing; a PERM_LIST intent without the extra still caches -1.
        if (dataTag != null) {
            return;
        }
        Intent intent = getIntent();
        fragmentType = intent.getIntExtra(PermissionListFragment.EXTRA_FRAGMENT_TYPE, PermissionListFragment.PERM_LIST);
        switch (fragmentType) {
            case PermissionListFragment.APP_LIST:
                // An absent extra leaves dataTag null, so readIntent reads the intent again on the
                // next call.
                dataTag = intent.getStringExtra(PermissionListFragment.EXTRA_DATA_TAG);
                break;

            case PermissionListFragment.PERM_LIST:
                dataTag = intent.getIntExtra(PermissionListFragment.EXTRA_DATA_TAG, -1);
                break;

            default:
                // Any type other than APP_LIST or PERM_LIST ends the activity with an exception
                // before dataTag is set.
                throw new RuntimeException("非法值！只允许为ACTIVITY_TYPE_OPS_DETAIL、ACTIVITY_TYPE_APP_DETAIL");
        }
    }

    private void setupList() {
        readIntent();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_view);
        if (fragmentType == PermissionListFragment.PERM_LIST) {
            // The cast must match the type stored in readIntent; swapping the branches throws
            // ClassCastException.
            adapter = new OpsDetailAdapter(this, (Integer)dataTag);
        } else {
            adapter = new OpEntryAdapter(this, (String)dataTag);
        }
        recyclerView.setAdapter((RecyclerView.Adapter) adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void loadItems() {
        readIntent();
        if (fragmentType == PermissionListFragment.PERM_LIST) {
            // The Integer cached by readIntent is unboxed here; it is -1 when the intent had no
            // tag.
            int op = (int)dataTag;
            List<String> pkgList = PermissionModel.getInstance().getOpInfo(op).getPkgNames();
            // Builds one AppPermission per package that uses this op, in the order getPkgNames
            // returns; an op with no packages gives an empty list.
            List<AppPermission> list = new ArrayList<>(pkgList.size());
            for(String pkg : pkgList) {
                list.add(PermissionModel.getInstance().getPermissionInfo(pkg));
            }
            adapter.setItems(list);
        } else {
            AppPermission appPerm = PermissionModel.getInstance().getPermissionInfo((String)dataTag);
            // For one app, the items are the app's op entries, taken from its sparse array and
            // turned into a list.
            adapter.setItems(DataUtils.sparseArrayToList(appPerm.getOps()));
        }
    }

    private void allowOp(String pkg, AppPermission.OpEntry entry) {
        AbstractPermissionsManager pm = PermissionsManager.getInstance();
        // When the entry is already allowed, the method does nothing, so there is no system write
        // and no event. Otherwise the mode is set through the manager first and then copied into
        // the entry the adapter shows.
        if (entry.getMode() != pm.modeAllowed) {
            pm.setMode(entry.getOp(), pkg, pm.modeAllowed);
            entry.setMode(pm.modeAllowed);
            // Event 8 carries the package and the changed entry, so other screens can refresh.
            EventBus.getInstance().post(8, pkg, entry);
        }
    }

    private void denyOp(String pkg, AppPermission.OpEntry entry) {
        AbstractPermissionsManager pm = PermissionsManager.getInstance();
        // Same steps as allowOp, with modeIgnored as the target mode.
        if (entry.getMode() != pm.modeIgnored) {
            pm.setMode(entry.getOp(), pkg, pm.modeIgnored);
            entry.setMode(pm.modeIgnored);
            EventBus.getInstance().post(8, pkg, entry);
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes a second call a no-op.
            dialog = null;
        }
    }

    /**
     * Clears the field when its dialog closes on its own, so dismissDialog never dismisses a
     * dialog that is already gone; a late callback of an earlier dialog leaves the field alone.
     */
    void onDialogDismissed(DialogInterface dialog) {
        if (this.dialog == dialog) {
            this.dialog = null;
        }
    }

    public void showOpsDialog(final String pkg, final AppPermission.OpEntry entry) {
        // Closes any earlier dialog, so the field always refers to the dialog on screen.
        dismissDialog();

        CustomRadioGroup view = RadioGroupDialogs.createPermissionRadioGroup(this,
                (entry.getMode() == AbstractPermissionsManager.modeAllowed) ? 0 : 1, new CustomRadioGroup.OnCheckedListener() {
                    @Override
                    public void onCheckedChanged(int index) {
                        applyOpsMode(pkg, entry, index);
                    }
                });

        dialog = new CustomAlertDialog.Builder(this).setView(view).setPositiveButton(null,null).setNegativeButton(null,null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Goes through onDialogDismissed so that a dismiss callback from an older
                        // dialog cannot clear the field for this one.
                        onDialogDismissed(dialog);
                    }
                }).create();

        dialog.show();
    }

    void applyOpsMode(String pkg, AppPermission.OpEntry entry, int index) {
        // Index 0 allows and index 1 denies; any other index changes nothing but still refreshes
        // the list and closes the dialog.
        if (index == 0) {
            allowOp(pkg, entry);
        } else if (index == 1) {
            denyOp(pkg, entry);
        }
        // The entry was changed in place, so the whole list is redrawn to show its new mode.
        adapter.notifyDataSetChanged();
        dismissDialog();
    }

    @Override
    protected String getDefaultTitle() {
        String title = "";
        // The title can be asked for before onCreate reads the intent, so readIntent runs here as
        // well.
        readIntent();
        // The title is the op's name for PERM_LIST or the app's name for APP_LIST, both looked up
        // by the cached dataTag.
        if (fragmentType == PermissionListFragment.PERM_LIST) {
            int op = (int) dataTag;
            title = PermissionModel.getInstance().getOpInfo(op).getName();
        } else if (fragmentType == PermissionListFragment.APP_LIST) {
            title = PermissionModel.getInstance().getPermissionInfo((String) dataTag).getAppName();
        } else {
            throw new RuntimeException("非法值！只允许为ACTIVITY_TYPE_OPS_DETAIL、ACTIVITY_TYPE_APP_DETAIL");
        }
        return title;
    }
}
