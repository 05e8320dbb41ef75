/*
 * Gives the view cached permission data once the model reports it ready, choosing per-app or
 * per-op data by the view's mode. Otherwise it schedules a LoadRunnable, which calls back into
 * loadPermissions, so polling repeats until data is ready or the view has no context.
 */
package com.brilanor.appmaster.module.permission.presenter;

import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.permission.contract.PermissionContract;
import com.brilanor.appmaster.module.permission.model.PermissionModel;
import com.brilanor.appmaster.module.permission.view.activity.PermissionListFragment;

import java.util.List;

public class PermissionPresenterImpl implements PermissionContract.Presenter{

    private PermissionContract.PermissionView view;

    public PermissionPresenterImpl(PermissionContract.PermissionView view) {
        this.view = view;
    }

    /**
     * Does nothing, so a retry that is already scheduled still runs and calls back into this
     * presenter.
     */
    @Override
    public void stop() {

    }

    @Override
    public void loadPermissions() {
        if(PermissionModel.getInstance().isDataInited()){
            // APP_LIST gets per-app permission infos; any other mode gets per-op infos.
            List<?> list = view.getMode() == PermissionListFragment.APP_LIST ?
                    PermissionModel.getInstance().getPermissionInfos() :
                    PermissionModel.getInstance().getOpInfos();
            view.showPermissions(list);
        }else if(view.getContext() != null){
            // data not ready yet: try again after a short delay, while the view is attached
            TaskScheduler.schedule(0,
                    LoadRunnable.of(this),
                    300L);
        }
    }

    /**
     * Package-private entry point for LoadRunnable, which starts the same check again.
     */
    void retryLoad() {
        loadPermissions();
    }
}
