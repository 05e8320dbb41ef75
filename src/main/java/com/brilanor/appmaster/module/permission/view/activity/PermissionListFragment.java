/*
 * Shows a list of either permission ops or apps, chosen by the type argument, as one page of the
 * permission manager. The presenter loads the items; showPermissions hands them to the adapter and
 * hides the loading view. showResult opens OpsDetailActivity with the list type and the chosen
 * item's tag. Between onViewCreated and onDestroyView the fragment is registered and listening on
 * PermissionModel, and it reloads the list when an app is added or removed. The presenter is
 * created once in the constructor and stopped in onDestroy.
 */
package com.brilanor.appmaster.module.permission.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseFragment;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoListener;
import com.brilanor.appmaster.module.common.view.common.LoadingView;
import com.brilanor.appmaster.module.permission.contract.PermissionContract;
import com.brilanor.appmaster.module.permission.model.PermissionModel;
import com.brilanor.appmaster.module.permission.model.ops.AppPermission;
import com.brilanor.appmaster.module.permission.presenter.PermissionPresenterImpl;
import com.brilanor.appmaster.module.permission.view.adapter.ItemListReceiver;
import com.brilanor.appmaster.module.permission.view.adapter.PermissionAppAdapter;
import com.brilanor.appmaster.module.permission.view.adapter.PermissionOpsAdapter;

import java.util.List;

public class PermissionListFragment extends BaseFragment implements AppInfoListener,PermissionContract.PermissionView {
    /**
     * Extra keys shared with OpsDetailActivity, which reads both of them back.
     */
    public static final String EXTRA_DATA_TAG = "data_tag";
    public static final String EXTRA_FRAGMENT_TYPE = "fragment_type";
    private ItemListReceiver adapter;
    public static final int PERM_LIST = 1;
    public static final int APP_LIST = 2;
    private int listType = PERM_LIST;
    private PermissionContract.Presenter presenter;
    private LoadingView loadingView;

    public PermissionListFragment() {
        // The instance is kept across configuration changes, so the presenter made here outlives
        // view re-creation.
        setRetainInstance(true);
        presenter = new PermissionPresenterImpl(this);
    }

    public static PermissionListFragment newInstance(int fragmentType) {
        PermissionListFragment f = new PermissionListFragment();
        Bundle arguments = new Bundle();
        //1 PERMISSION_MODEL 2 APP_MODEL
        arguments.putInt(EXTRA_FRAGMENT_TYPE, fragmentType);
        f.setArguments(arguments);
        return f;
    }

    private void bindViews(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.soft_list);
        // Without arguments, no adapter is created here and listType keeps its PERM_LIST default.
        // Any type other than PERM_LIST gives the app list.
        if (getArguments() != null){
            if (getArguments().getInt(EXTRA_FRAGMENT_TYPE) == PERM_LIST) {
                listType = PERM_LIST;
                adapter = new PermissionOpsAdapter(this);
            }else {
                listType = APP_LIST;
                adapter = new PermissionAppAdapter(this);
            }
        }
        recyclerView.setAdapter((RecyclerView.Adapter) adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
    }

    @Override
    public int getMode() {
        // Returns PERM_LIST or APP_LIST, as chosen in bindViews.
        return listType;
    }

    public void onAppRemoved(AppPermission item) {
        // A removal reloads the whole list rather than editing a single row.
        presenter.loadPermissions();
    }

    @Override
    public void onUpdated(Object item) {
        // Casts to AppPermission, so an item of any other type throws ClassCastException.
        onAppUpdated((AppPermission) item);
    }

    @Override
    public <T> void showPermissions(List<T> permList) {
        // Also hides the loading view, which stays visible until the first result arrives.
        adapter.setItems(permList);
        loadingView.setVisibility(View.GONE);
    }

    public void onAppAdded(AppPermission item) {
        presenter.loadPermissions();
    }

    @Override
    public void onAdded(Object item) {
        onAppAdded((AppPermission) item);
    }

    public void onAppUpdated(AppPermission item) {

    }

    @Override
    public void onRemoved(Object item) {
        onAppRemoved((AppPermission) item);
    }

    @Override
    public <T> void showResult(T param) {
        // The param's type must match the list: an Integer op for PERM_LIST, a String package for
        // APP_LIST. A mismatch throws here, and OpsDetailActivity casts the extra back the same
        // way.
        Intent intent = new Intent(getContext(), OpsDetailActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_TYPE, listType);
        if (listType == PERM_LIST){
            intent.putExtra(EXTRA_DATA_TAG, (Integer)param);
        }else {
            intent.putExtra(EXTRA_DATA_TAG, (String)param);
        }
        getContext().startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.permission_manager_layout, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter only when the fragment itself is destroyed, not each time its view
        // is destroyed.
        presenter.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the pair made in onViewCreated, so model callbacks stop once the views are gone.
        PermissionModel.getInstance().removeListener(this);
        PermissionModel.getInstance().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("PermissionManagerFragment","");
        // Reloads each time the fragment resumes, so changes made in OpsDetailActivity show on
        // return.
        presenter.loadPermissions();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PermissionModel.getInstance().register(this);
        PermissionModel.getInstance().addListener(this);
    }

}
