/*
 * Shows one autostart list page, whose mode (user or system) comes from its arguments and reaches
 * the presenter through getMode. The presenter is created in the constructor and pushes lists
 * through showInfos into the RecyclerView adapter. While the view exists, the fragment also
 * listens to AutostartModel. It asks the presenter to refresh on resume and whenever an entry is
 * added or removed. The one-key button hands a disable-all request to the presenter, and the
 * adapter calls updateOneKeyButton with the enabled count after each list change.
 */
package com.brilanor.appmaster.module.autostart.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseFragment;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.autostart.contract.AutostartContract;
import com.brilanor.appmaster.module.autostart.model.AutostartInfo;
import com.brilanor.appmaster.module.autostart.model.AutostartModel;
import com.brilanor.appmaster.module.autostart.presenter.AutostartPresenterImpl;
import com.brilanor.appmaster.module.autostart.view.adapter.AutoStartListAdapter;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoListener;

import java.util.List;

public class AutoStartFragment extends BaseFragment implements View.OnClickListener, AutostartContract.AutostartView, AppInfoListener<AutostartInfo> {

    /**
     * Bundle key under which newInstance stores the page type that initViews reads back.
     */
    public static final String ARG_FRAGMENT_TYPE = "fragment_type";
    public static final int TYPE_USERS = 1;
    public static final int TYPE_SYSTEM = 2;


    /**
     * Stays TYPE_USERS until initViews reads the arguments, so getMode returns TYPE_USERS if it is
     * asked before the view is built.
     */
    private int fragmentType = TYPE_USERS;
    private AutoStartListAdapter listAdapter;
    private AutostartContract.Presenter presenter;
    private Button oneKeyButton;
    public AutoStartFragment() {
        // Because the instance is retained, the presenter created on the next line lives as long
        // as this fragment object, across configuration changes.
        setRetainInstance(true);
        presenter = new AutostartPresenterImpl(this);
    }


    @Override
    public int getMode() {
        return fragmentType;
    }

    @Override
    public void onAdded(AutostartInfo info) {
        presenter.refresh();
    }

    @Override
    public void onUpdated(AutostartInfo info) {

    }

    @Override
    public void onRemoved(AutostartInfo info) {
        presenter.refresh();
    }

    /**
     * The type travels in the arguments bundle rather than in a field, so it is still available
     * when the fragment is recreated from saved state.
     */
    public static AutoStartFragment newInstance(int fragmentType) {
        Bundle args = new Bundle();
        args.putInt(ARG_FRAGMENT_TYPE, fragmentType);
        AutoStartFragment scFragment = new AutoStartFragment();
        scFragment.setArguments(args);
        return scFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews(View rootView) {
        oneKeyButton = (Button) rootView.findViewById(R.id.forbit_allapps_autostart_btn);
        oneKeyButton.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.soft_list);
        if (getArguments() != null){
            // Any stored value other than TYPE_SYSTEM selects TYPE_USERS. This includes the 0 that
            // getInt returns for a missing key.
            if (getArguments().getInt(ARG_FRAGMENT_TYPE) == TYPE_SYSTEM) {
                fragmentType = TYPE_SYSTEM;
            } else {
                fragmentType = TYPE_USERS;
            }
            // The adapter reads getContext() from this fragment, so it is built here, once the
            // fragment is attached, and not in the constructor.
            listAdapter = new AutoStartListAdapter(this);
        }
        recyclerView.setAdapter(listAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.autostart_manager_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Model callbacks are received only between onViewCreated and onDestroyView, while the
        // list view exists.
        AutostartModel.getInstance().addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("AutoStartFragment","");
        // Reloads each time the page becomes visible, so changes made while the page was hidden
        // show up.
        presenter.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AutostartModel.getInstance().removeListener(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is stopped in onDestroy, not onDestroyView, which matches its creation
        // together with the fragment instance.
        presenter.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void showInfos(List<AutostartInfo> infos) {
        listAdapter.setItems(infos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forbit_allapps_autostart_btn:
                presenter.disableAllApps();
                break;
            default:
                break;
        }
    }

    public void updateOneKeyButton(int count) {
        // Enables the button only when at least one entry is enabled. For example, a count of 0
        // disables it, while a count of 3 enables it and formats 3 into the label.
        oneKeyButton.setEnabled(count == 0 ? false : true);
        oneKeyButton.setText(getString(R.string.autostart_one_key_disable, count));
    }
}
