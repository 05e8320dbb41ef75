/*
 * Shows one page of the app manager, either user apps or system apps as chosen by the type
 * argument, with a summary line, a sortable list and a bottom action button. A presenter created
 * per instance drives the page through the view contract calls (setItems, setSizeText,
 * setButtonText, dialogs and progress), while the fragment passes clicks and model change
 * callbacks back to it. The adapter is picked once in initViews, and the chosen sort order lives
 * in orderId, which setItems reapplies on every refresh and which is kept across state saving.
 * Model listening and the sort dropdown are set up in onViewCreated and removed in onDestroyView,
 * so both follow the view's life rather than the fragment's.
 */
package com.brilanor.appmaster.module.appmrg.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseFragment;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.appmrg.contract.AppMrgContract;
import com.brilanor.appmaster.module.appmrg.b.AppManagerModel;
import com.brilanor.appmaster.module.appmrg.b.a.AppItem;
import com.brilanor.appmaster.module.appmrg.presenter.AppManagerPresenter;
import com.brilanor.appmaster.module.appmrg.view.adapter.AppListUpdater;
import com.brilanor.appmaster.module.appmrg.view.adapter.SystemAppAdapter;
import com.brilanor.appmaster.module.appmrg.view.adapter.UserAppAdapter;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoListener;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.view.common.CustomAlertDialog;
import com.brilanor.appmaster.module.common.view.dropdownmenu.DropdownButton;
import com.brilanor.appmaster.module.common.view.dropdownmenu.DropdownItem;
import com.brilanor.appmaster.module.common.view.dropdownmenu.DropdownListView;
import com.brilanor.appmaster.module.setting.ScoreHelper;

import java.util.ArrayList;
import java.util.List;

public class AppManagerFragment extends BaseFragment implements View.OnClickListener, AppMrgContract.AppMrgView, AppInfoListener {
    // 1 = user apps, 2 = system apps
    private int fragmentType = 1;
    // 102 = order by space, 103 = order by name
    private int orderId = AppListUpdater.SORT_SIZE;
    /**
     * Typed by its sorting and item interface but also cast to a RecyclerView adapter in
     * initViews, so each implementation used here must be both.
     */
    private AppListUpdater listUpdater;
    private DropdownButton spinnerButton;
    private TextView messageView;
    private Button uninstallButton;
    private ImageView maskView;
    private DropdownListView orderDropdown;
    /**
     * progressView and dialog are set together in showProgressDialog and cleared together in
     * dismissProgressDialog; while progressView is null, updateProgress does nothing.
     */
    private UninstallProgressView progressView;
    private CustomAlertDialog dialog;

    private AppMrgContract.Presenter presenter;
    /**
     * Created with the instance, so with the retained instance it outlives each view;
     * setupDropdown rebinds it to the current views every time they are created.
     */
    private DropdownController dropdownController = new DropdownController();

    public AppManagerFragment() {
        // A retained instance survives configuration changes, so the presenter, fragmentType and
        // orderId persist while only the views are rebuilt; onDestroy, and with it
        // presenter.onDestroy, runs only when the fragment is finally removed.
        setRetainInstance(true);
        presenter = new AppManagerPresenter(this);
    }

    /**
     * The type is stored under "fragment_type" and read back in initViews: 2 selects the system
     * list, and any other value selects the user list.
     */
    public static AppManagerFragment newInstance(int fragmentType) {
        Bundle args = new Bundle();
        args.putInt(
                "fragment_type",
                fragmentType);
        AppManagerFragment fragment = new AppManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View root) {
        spinnerButton = (DropdownButton) root.findViewById(R.id.spinner_btn);
        messageView = (TextView) root.findViewById(R.id.message);
        maskView = (ImageView) root.findViewById(R.id.mask);
        maskView.setOnClickListener(this);
        orderDropdown = (DropdownListView) root.findViewById(R.id.dropdownOrder);
        uninstallButton = (Button) root.findViewById(R.id.uninstall_btn);
        uninstallButton.setOnClickListener(this);
        RecyclerView listView = (RecyclerView) root.findViewById(R.id.soft_list);

        // Picks the adapter and page type together, so fragmentType and the adapter always
        // describe the same page; only the exact value 2 gives the system variant.
        if (getArguments() != null) {
            int typeArgument = getArguments().getInt("fragment_type");
            if (typeArgument == 2) {
                this.fragmentType = 2;
                this.listUpdater = new SystemAppAdapter(this);
            } else {
                this.fragmentType = 1;
                this.listUpdater = new UserAppAdapter(this);
            }
        }
        // The cast requires the chosen updater to be a RecyclerView adapter, as both
        // SystemAppAdapter and UserAppAdapter are used here.
        listView.setAdapter((RecyclerView.Adapter) listUpdater);
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Builds the summary line and colours the app count and the numeric part of the size. For 7
     * apps and a size formatted as "12.5 MB", captionSize is "7" and sizeOnly is "12.5", and each
     * is found by its first occurrence in the final string, so the span lands on whichever
     * matching text comes first.
     */
    private SpannableStringBuilder buildSummaryText(int appCount, long size) {
        String sizeString = DataUtils.formatFileSize(getContext(), size);
        String captionSize = String.valueOf(appCount);
        // Keeps only the text before the first space, the number without its unit; a formatted
        // size with no space is used whole.
        String sizeOnly = sizeString.split(" ")[0];
        String text = getString(
                fragmentType == 2
                        ? R.string.appmrg_top_system_text
                        : R.string.appmrg_top_text,
                captionSize,
                sizeString);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int captionSizeStart = text.indexOf(captionSize);
        // A match at index 0, or no match at all (-1), leaves that part without the colour span;
        // the same test applies to the size below.
        if (captionSizeStart > 0) {
            builder.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_common)),
                    captionSizeStart,
                    captionSizeStart + captionSize.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int sizeStart = text.indexOf(sizeOnly);
        if (sizeStart > 0) {
            builder.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_common)),
                    sizeStart,
                    sizeStart + sizeOnly.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private void openRestoreActivity() {
        Intent intent = new Intent(getContext(), RestoreFreezedAppActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uninstall_btn:
                // On the system page the same button opens the restore screen instead of starting
                // an uninstall, matching the restore label set in setButtonText.
                if (fragmentType == 2) {
                    openRestoreActivity();
                } else {
                    presenter.startUninstall();
                }
                break;
            case R.id.mask:
                // A tap on the mask outside an open dropdown closes it with the fade-out
                // animation.
                dropdownController.onCollapse();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.appmrg_fragment_layout, container, false);
        initViews(content);
        return content;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The model listener is removed with the view, since callbacks update views that no longer
        // exist. dismissProgressDialog also closes any open progress dialog.
        AppManagerModel.getInstance().removeListener(this);
        dismissProgressDialog();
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
        Logger.logDebug("AppManagerFragment", "");
        // Posted rather than called directly, so the presenter's resume runs after this one finishes.
        TaskScheduler.schedule(0, FragmentRunnable.create(this));
    }

    /**
     * Package-private so that FragmentRunnable, scheduled from onResume, can reach the presenter.
     */
    void resumePresenter() {
        presenter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("order_id", orderId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // Anything other than SORT_NAME, including the 0 that getInt returns for a missing
            // key, falls back to SORT_SIZE, so orderId always holds one of the two sort values.
            int orderId = savedInstanceState.getInt("order_id");
            this.orderId = orderId != AppListUpdater.SORT_NAME
                    ? AppListUpdater.SORT_SIZE
                    : AppListUpdater.SORT_NAME;
        }
        // Runs on every view creation; orderItems lives on the retained controller and is
        // refilled each time.
        dropdownController.setupDropdown();
        // Paired with removeListener in onDestroyView, so model callbacks only arrive while views exist.
        AppManagerModel.getInstance().addListener(this);
    }

    @Override
    public void setSizeText(int count, long totalSize) {
        // Called by the presenter with the page totals; the styled text comes from
        // buildSummaryText.
        messageView.setText(buildSummaryText(count, totalSize));
    }

    @Override
    public void showDialog(int count, DialogInterface.OnClickListener positive) {
        // The presenter supplies the positive action; cancel passes no listener, so it only closes
        // the dialog.
        new CustomAlertDialog.Builder(getContext()).setTitle((CharSequence) null)
                .setMessage(getString(R.string.appmrg_uninstall_confirm_tip, count))
                .setPositiveButton(R.string.common_sure, positive)
                .setNegativeButton(R.string.common_cancel, null).create().show();
    }

    @Override
    public void showProgressDialog(int count, String title) {
        // Builds a fresh non-cancellable progress dialog sized to count; only dismissProgressDialog
        // dismisses it.
        progressView = (UninstallProgressView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_uninstall_normal_app, null);
        // The bar's maximum is the number of apps to process, and updateProgress then reports each
        // index against it.
        progressView.setTotalProgress(count);
        dialog = new CustomAlertDialog.Builder(getContext())
                .setTitle((CharSequence) null)
                .setView(progressView)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .create();
        // Runs after progressView is set, so the dialog opens already showing step 0 with the app
        // title formatted into the heading.
        updateProgress(0, getContext().getString(R.string.appmrg_uninstalling_title, title));
        dialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // The null check means repeated calls, such as the one in onDestroyView after the
        // presenter has already dismissed the dialog, do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            progressView = null;
        }
    }

    @Override
    public int getPageType() {
        return fragmentType;
    }

    @Override
    public void setItems(List<AppItem> items) {
        // Sorting right after replacing the items keeps the user's chosen order across every
        // presenter refresh.
        this.listUpdater.setItems(items);
        listUpdater.sort(orderId);
    }

    @Override
    public void setButtonText(int appCount, long size) {
        // With zero apps the button is disabled, so an empty selection cannot start an uninstall
        // or open the restore screen.
        uninstallButton.setEnabled(appCount == 0 ? false : true);
        // The system page uses the restore wording, in line with onClick sending that page's
        // button to the restore screen.
        if (fragmentType == 2) {
            uninstallButton.setText(
                    getString(R.string.appmrg_restore_btn_text, appCount,
                            DataUtils.formatFileSize(getContext(), size)));
        } else {
            uninstallButton.setText(
                    getString(R.string.appmrg_uninstall_btn_text, appCount,
                            DataUtils.formatFileSize(getContext(), size)));
        }
    }

    @Override
    public void updateProgress(int index, String text) {
        if (progressView != null) {
            progressView.updateProgress(index, text);
        }
    }

    @Override
    public void onAdded(Object model) {
        // Model callbacks arrive as Object; the cast assumes the model only sends AppItem, and any
        // other type would throw ClassCastException.
        onAppAdded((AppItem) model);
    }

    @Override
    public void onRemoved(Object model) {
        onAppRemoved((AppItem) model);
    }

    @Override
    public void onUpdated(Object model) {
        onAppUpdated((AppItem) model);
    }

    public void onAppUpdated(AppItem model) {

    }

    public void onAppAdded(AppItem model) {
        // An installed app changes the list and totals, so the presenter reloads the page.
        this.presenter.onRefresh();
    }

    public void onAppRemoved(AppItem model) {
        this.presenter.onRefresh();
        // After a removal the page is refreshed first, then the score prompt helper is given the
        // hosting activity.
        ScoreHelper.showScoreDialog(getActivity());
    }

    /**
     * Tracks which dropdown list is open in expandedList (null when none) and animates that list
     * and the mask that covers the page behind it.
     */
    private class DropdownController implements DropdownListView.DropdownListener {
        private List<DropdownItem> orderItems = new ArrayList<>(3);
        private DropdownListView expandedList;
        private Animation dropdownInAnim;
        private Animation dropdownOutAnim;
        private Animation maskOutAnim;

        private void loadAnimations() {
            dropdownInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dropdown_in);
            dropdownOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dropdown_out);
            maskOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dropdown_mask_out);
        }

        @Override
        public void onCollapse() {
            // Only an open list is animated out; the views are hidden later by the mask animation
            // listener set in setupDropdown.
            if (expandedList != null) {
                expandedList.clearAnimation();
                expandedList.startAnimation(dropdownOutAnim);
                expandedList.trigger.setChecked(false);
                maskView.clearAnimation();
                maskView.startAnimation(maskOutAnim);
            }
            expandedList = null;
        }

        @Override
        public void onExpand(DropdownListView list) {
            // Opening a list first closes any other open list at once, so at most one list is
            // expanded at a time.
            if (expandedList != null) {
                expandedList.clearAnimation();
                expandedList.startAnimation(dropdownOutAnim);
                expandedList.setVisibility(View.GONE);
                expandedList.trigger.setChecked(false);
            }
            expandedList = list;
            // Clearing a running mask fade-out before showing the mask stops its end listener from
            // hiding the new dropdown.
            maskView.clearAnimation();
            maskView.setVisibility(View.VISIBLE);

            expandedList.clearAnimation();
            expandedList.startAnimation(dropdownInAnim);
            expandedList.setVisibility(View.VISIBLE);
            expandedList.trigger.setChecked(true);
        }

        /**
         * Resets the dropdown and mask to hidden at once, with no animation, and unchecks the
         * spinner button.
         */
        void hideDropdown() {
            spinnerButton.setChecked(false);
            orderDropdown.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            orderDropdown.clearAnimation();
            maskView.clearAnimation();
        }

        @Override
        public void onItemSelected(DropdownListView list) {
            // Stored so that later setItems calls and saved state keep this order, not just the
            // current sort.
            orderId = list.selected.order;
            listUpdater.sort(list.selected.order);
        }

        void setupDropdown() {
            // Animations are loaded first because the listener below is attached to maskOutAnim
            // and onExpand and onCollapse use the others.
            loadAnimations();
            hideDropdown();
            // The list is cleared before refilling, so repeated view creation never duplicates the
            // two sort choices.
            orderItems.clear();
            orderItems.add(new DropdownItem(getString(R.string.appmrg_tab_order_space),
                    AppListUpdater.SORT_SIZE, String.valueOf(AppListUpdater.SORT_SIZE)));
            orderItems.add(new DropdownItem(getString(R.string.appmrg_tab_order_name),
                    AppListUpdater.SORT_NAME, String.valueOf(AppListUpdater.SORT_NAME)));
            // Passing orderId marks the current sort, including one restored from saved state in
            // onViewCreated, as selected.
            orderDropdown.setItems(orderItems, spinnerButton, this, orderId);
            maskOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the views only if no list was expanded while the fade-out ran, so a
                    // quick reopen is not hidden by the old animation.
                    if (expandedList == null) {
                        hideDropdown();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
}
