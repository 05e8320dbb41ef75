/*
 * Builds a two-page settings screen for a traffic package, with the mobile page at pager position
 * 0 and the wifi page at position 1; each page holds a cycle length and unit, a traffic amount and
 * unit, and a start day. The inner pager adapter inflates each page once, stores a PageHolder as
 * the page's tag, and fills it from presenter.loadPackageInfo. The outer view reads the current
 * page's holder back into a TrafficPackageInfoEntity for saving. The unit pickers, the start-day
 * wheel and the save prompt all go through one shared dialog field. A marker under the tabs
 * follows the pager as it scrolls.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.ViewUtils;
import com.brilanor.appmaster.module.common.view.common.CustomAlertDialog;
import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;
import com.brilanor.appmaster.module.common.view.common.RadioGroupDialogs;
import com.brilanor.appmaster.module.common.view.common.WheelView;
import com.brilanor.appmaster.module.traffic.navigation.FragmentType;
import com.brilanor.appmaster.module.traffic.presentation.autosave.PackageSettingPresenter;
import com.brilanor.appmaster.module.traffic.presentation.contract.BaseContract;
import com.brilanor.appmaster.module.traffic.presentation.contract.TrafficPackageContract;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;

public class TrafficPackageSettingView extends BaseTrafficView
        implements ViewPager.OnPageChangeListener, TrafficPackageContract.TrafficPackageView,
        View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * The position of each unit is its stored code: getTrafficPkgInfoFromView treats index 1 as
     * gigabytes and any other index as megabytes, and bindPage looks up the label by the stored
     * code.
     */
    private static final String[] TRAFFIC_UNITS = new String[]{"MB", "GB"};
    private String[] networkTypes;
    /**
     * Indices 0, 1 and 2 (day, month, year) are the cycle type codes stored in the entity and
     * passed to getCycleHint.
     */
    private String[] cycleUnits;

    private ViewPager viewPager;
    private FrameLayout markLayout;
    private View mark;
    private PackagePagerAdapter pagerAdapter;
    /**
     * Keyed by pager position. destroyItem never removes entries, so instantiateItem reuses a
     * cached page and any text the user typed survives the page leaving the pager.
     */
    private SparseArray<View> pages = new SparseArray();
    /**
     * Only one dialog is open at a time. Each show path dismisses the previous dialog before
     * replacing it, and onDismiss resets this field to null.
     */
    private CustomAlertDialog dialog;
    private LayoutInflater inflater;
    private TrafficPackageContract.TrafficPackagePresenter presenter;
    /**
     * Reused on every touch-down by clearFocusAbove instead of allocating a new rect.
     */
    private Rect visibleRect = new Rect();
    private InputMethodManager inputMethodManager;

    public TrafficPackageSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        networkTypes = new String[]{getResources().getString(R.string.common_mobile),
                getResources().getString(R.string.common_wifi)};
        cycleUnits = new String[]{
                getResources().getString(R.string.traffic_package_setting_cycle_day_unit),
                getResources().getString(R.string.traffic_package_setting_cycle_month_unit),
                getResources().getString(R.string.traffic_package_setting_cycle_year_unit)};
        inflater = LayoutInflater.from(context);
        inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.presenter = new PackageSettingPresenter(this);
    }

    /**
     * Linear search using equals; returns -1 when the key is absent. The pickers fall back to
     * index 0 in that case, while getTrafficPkgInfoFromView stores the -1 unchanged.
     */
    private int indexOf(String[] data, String key) {
        for (int i = 0; i < data.length; i++) {
            if (data[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pre-checks the cycle unit shown on the current page. For example, if the page shows the
     * month label, index 1 is checked. If the page has not been created or its text is not in
     * cycleUnits, day (index 0) is checked.
     */
    private CustomRadioGroup createCycleGroup(CustomRadioGroup.OnCheckedListener listener) {
        View currentPage = pages.get(viewPager.getCurrentItem());
        int defIndex = 0;
        if (currentPage != null && currentPage.getTag() != null && currentPage.getTag() instanceof PageHolder) {
            PageHolder holder = (PageHolder) currentPage.getTag();
            defIndex = indexOf(cycleUnits, holder.cycleType.getText().toString());
        }
        if (defIndex < 0) {
            defIndex = 0;
        }
        return RadioGroupDialogs.
                createCommonRadioGroup(getContext(), cycleUnits, cycleUnits[defIndex],
                        listener);
    }

    /**
     * Moves the marker half a screen per page plus half of the drag distance. For a 1080px screen:
     * position 0 with a 540px drag gives 270; position 1 at rest gives 540. The value is negated
     * because scrollTo moves the content the opposite way. A result of 0 leaves the current scroll
     * unchanged.
     */
    private void scrollByPage(int position, int offset) {
        int scroll = ScreenUtil.getScreenWidth() / 2 * position + offset / 2;
        if (scroll != 0) {
            markLayout.scrollTo(-scroll, 0);
        }
    }

    /**
     * Type 1 opens the cycle-unit picker and type 2 the traffic-unit picker. Any other type, or a
     * null listener, returns without showing anything. The dialog has no title or buttons, so the
     * listener handles the choice.
     */
    private void showRadioDialog(int type, CustomRadioGroup.OnCheckedListener listener) {
        if (listener == null) {
            return;
        }
        CustomRadioGroup group;
        if (type == 1) {
            //周期设置，年月日
            group = createCycleGroup(listener);
        } else if (type == 2) {
            //流量单位
            group = createUnitGroup(listener);
        } else {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new CustomAlertDialog.Builder(getContext())
                .setTitle(null)
                .setView(group)
                .setPositiveButton(null, null)
                .setNegativeButton(null, null)
                .create();
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    /**
     * Opens a one-column wheel for the start day. The wheel is pre-selected from the day already
     * shown on the page that the clicked TextView's tag points to. The positive button hands the
     * wheel and the TextView to PackageWheelConfirmListener.
     */
    private void showWheelDialog(final TextView textView) {
        WheelView wheelView = (WheelView) inflater.inflate(R.layout.one_wheelview_layout, null);
        // The tag is the Integer pager position that createPage set on the start-time view.
        View page = pages.get((Integer) textView.getTag());
        int def = 1;
        if (page != null && page.getTag() != null) {
            PageHolder holder = (PageHolder) page.getTag();
            // Empty or unparseable text falls back to day 1. If the holder has no page, the
            // default also stays at 1.
            def = DataUtils.parseIntSafe(holder.startTime.getText().toString(), 1);
        }
        // Converts the day to a zero-based wheel index: a shown day of 15 selects item 14, and the
        // fallback day 1 selects item 0.
        wheelView.setSelectedItem(def - 1);
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new CustomAlertDialog.Builder(getContext())
                .setCustomTitle(null)
                .setView(wheelView)
                .setNegativeButton(
                        getResources().getString(R.string.common_cancel), null)
                .setPositiveButton(
                        getResources().getString(R.string.common_sure),
                        PackageWheelConfirmListener.create(wheelView, textView))
                .create();
        dialog.show();
    }

    // wheel positions start at 0, start days at 1
    static void applyWheelSelection(WheelView wheelView, TextView textView, DialogInterface dialog, int which) {
        // The reverse of the def - 1 step in showWheelDialog: selected item 14 writes "15".
        textView.setText(String.valueOf(wheelView.getSelectedItem() + 1));
    }

    /**
     * Leaves for the root screen without saving the edits on either page.
     */
    void onCancelClick(DialogInterface dialog, int which) {
        exitToRoot();
    }

    /**
     * Saves only what the currently visible page shows, through the same path as the confirm
     * button.
     */
    void onSaveClick(DialogInterface dialog, int which) {
        presenter.savePackageInfo(getTrafficPkgInfoFromView());
    }

    /**
     * Same lookup as createCycleGroup, but against TRAFFIC_UNITS. Any index outside 0..1 falls
     * back to MB.
     */
    private CustomRadioGroup createUnitGroup(CustomRadioGroup.OnCheckedListener listener) {
        View currentPage = pages.get(viewPager.getCurrentItem());
        int defIndex = 0;
        if (currentPage != null && currentPage.getTag() != null && currentPage.getTag() instanceof PageHolder) {
            PageHolder holder = (PageHolder) currentPage.getTag();
            defIndex = indexOf(TRAFFIC_UNITS, holder.trafficUnit.getText().toString());
        }
        if (defIndex < 0 || defIndex >= TRAFFIC_UNITS.length) {
            defIndex = 0;
        }
        return RadioGroupDialogs.
                createCommonRadioGroup(getContext(), TRAFFIC_UNITS, TRAFFIC_UNITS[defIndex],
                        listener);
    }

    /**
     * Called once, from the one-shot global layout listener in initContent, to make the marker
     * half of this view's width.
     */
    private void setMarkWidth(final int value) {
        ViewGroup.LayoutParams params = mark.getLayoutParams();
        params.width = value;
        mark.setLayoutParams(params);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.traffic_package_setting_title;
    }

    @Override
    public TrafficPackageInfoEntity getTrafficPkgInfoFromView() {
        TrafficPackageInfoEntity infoEntity = new TrafficPackageInfoEntity();
        int type = getCurrentPageTrafficPkgType();
        infoEntity.setTrafficType(type);
        View currentPage = pages.get(viewPager.getCurrentItem());
        if (currentPage != null && currentPage.getTag() != null) {
            PageHolder holder = (PageHolder) currentPage.getTag();
            infoEntity.setTrafficTotalForDisplay(
                    DataUtils.parseLongSafe(holder.trafficInput.getText().toString(), 0L));
            infoEntity.setTrafficUnitForDisplay(
                    indexOf(TRAFFIC_UNITS, holder.trafficUnit.getText().toString()));
            infoEntity.setTrafficStartDay(
                    DataUtils.parseIntSafe(holder.startTime.getText().toString(), 0));
            infoEntity.setTrafficTimePerCycle(
                    DataUtils.parseIntSafe(holder.cycleInput.getText().toString(), 0));
            infoEntity.setTrafficCycleType(indexOf(cycleUnits, holder.cycleType.getText().toString()));
            // Converts the shown amount to bytes. For example, 2 GB gives 2 × 1073741824 =
            // 2147483648, and 500 MB gives 500 × 1048576 = 524288000. Every unit code other than
            // 1, including -1, uses the megabyte factor.
            infoEntity.setTrafficTotal(infoEntity.getTrafficTotalForDisplay() *
                    (infoEntity.getTrafficUnitForDisplay() == 1 ? 1024 * 1024 * 1024 : 1024 * 1024));
        }
        return infoEntity;
    }

    @Override
    public BaseContract.BasePresenter getTrafficPresenter() {
        return presenter;
    }

    @Override
    public boolean isDetached() {
        return detached;
    }

    private int getCurrentPageTrafficPkgType() {
        // Maps position 0 to package type 1 (mobile) and position 1 to type 2 (wifi). This matches
        // the argument bindPage passes to loadPackageInfo and the whichPkg value read in
        // showPackageDetail.
        return viewPager.getCurrentItem() == 0 ? 1 : 2;
    }

    /**
     * Stored as each page's tag so that listeners and readers can reach that page's fields through
     * pages.
     */
    private class PageHolder {
        EditText cycleInput;
        EditText trafficInput;
        TextView cycleType;
        TextView trafficUnit;
        TextView startTime;

        /**
         * The constructor argument order (cycle input, cycle type, traffic input, traffic unit,
         * start time) differs from the field order; createPage passes them in this order.
         */
        PageHolder(EditText editText, TextView textView1,
                   EditText editText2, TextView textView2, TextView textView3) {
            this.cycleInput = editText;
            this.trafficInput = editText2;
            this.cycleType = textView1;
            this.trafficUnit = textView2;
            this.startTime = textView3;
        }
    }

    /**
     * Serves two fixed pages. It keeps their views in the outer pages array and fills them from
     * the presenter only when a page is first created or when bindAllPages is called.
     */
    class PackagePagerAdapter extends PagerAdapter {
        private View.OnClickListener cycleTypeListener = new CycleTypeOption();
        private View.OnClickListener unitListener = new TrafficUnitOption();

        /**
         * Cycle type 1 gives the month hint and 2 the year hint; any other value, including 0,
         * gives the day hint.
         */
        private String getCycleHint(int cycle) {
            int resId = R.string.traffic_package_setting_day_cycle_hint;
            if (cycle == 1) {
                resId = R.string.traffic_package_setting_month_cycle_hint;
            } else if (cycle == 2) {
                resId = R.string.traffic_package_setting_year_cycle_hint;
            }
            return getResources().getString(resId);
        }

        /**
         * Each clickable TextView is tagged with the page position, so the shared click listeners
         * can find the right page in pages. The holder is stored as the page's own tag.
         */
        private View createPage(int pos) {
            View page = inflater.inflate(
                    R.layout.traffic_package_seting_pager, null);
            EditText cycleInput = (EditText) page.findViewById(R.id.set_cycle);
            cycleInput.setOnFocusChangeListener(PackageSettingFocusListener.create(this));
            TextView cycleTye = (TextView) page.findViewById(R.id.set_cycle_type);
            cycleTye.setTag(pos);
            cycleTye.setOnClickListener(cycleTypeListener);
            EditText trafficInput = (EditText) page.findViewById(R.id.set_useful_traffic);
            TextView unit = (TextView) page.findViewById(R.id.set_useful_traffic_unit);
            unit.setTag(pos);
            unit.setOnClickListener(unitListener);
            TextView startTime = (TextView) page.findViewById(R.id.set_start_time);
            startTime.setTag(pos);
            startTime.setOnClickListener(PackageSettingClickListener.create(this, startTime));
            PageHolder holder = new PageHolder(cycleInput, cycleTye, trafficInput, unit, startTime);
            page.setTag(holder);
            return page;
        }

        /**
         * Values of zero or less are shown as empty text so the field hint shows through instead.
         */
        private void bindPage(int pos) {
            View page = pages.get(pos);
            if (page != null && page.getTag() != null && page.getTag() instanceof PageHolder) {
                PageHolder holder = (PageHolder) page.getTag();
                TrafficPackageInfoEntity infoEntity = presenter.loadPackageInfo(pos == 0 ? 1 : 2);
                if (infoEntity.getTrafficTimePerCycle() > 0) {
                    holder.cycleInput.setText(String.valueOf(infoEntity.getTrafficTimePerCycle()));
                } else {
                    holder.cycleInput.setText("");
                }
                holder.cycleInput.setHint(getCycleHint(infoEntity.getTrafficCycleType()));
                // The stored cycle type indexes cycleUnits directly, so it must be 0 to 2 or the
                // array lookup throws. The same holds for the traffic unit code below, which must
                // be 0 or 1.
                holder.cycleType.setText(cycleUnits[infoEntity.getTrafficCycleType()]);
                if (infoEntity.getTrafficTotalForDisplay() > 0) {
                    holder.trafficInput.setText(String.valueOf(infoEntity.getTrafficTotalForDisplay()));
                } else {
                    holder.trafficInput.setText("");
                }
                holder.trafficUnit.setText(TRAFFIC_UNITS[infoEntity.getTrafficUnitForDisplay()]);
                if (infoEntity.getTrafficStartDay() > 0) {
                    holder.startTime.setText(String.valueOf(infoEntity.getTrafficStartDay()));
                } else {
                    holder.startTime.setText("");
                }
            }
        }

        @Override
        public int getCount() {
            // The mobile page and the wifi page.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Rebinds keys 0 up to the number of cached pages. bindPage skips any key that has no page
         * yet.
         */
        void bindAllPages() {
            int len = pages.size();
            for (int i = 0; i < len; i++) {
                bindPage(i);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            if (view == null) {
                switch (position) {
                    case 0:
                        view = createPage(position);
                        break;
                    case 1:
                        view = createPage(position);
                        break;
                }
                pages.put(position, view);
                //加到list中时再去给他们赋值
                bindPage(position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; the cached page in pages is kept for reuse.
            container.removeView((View) object);
        }

        /**
         * Attached to each page's cycle input, so the keyboard follows that field's focus.
         */
        void onFocusChanged(View view, boolean hasFocus) {
            if (hasFocus) {
                showKeyboard(view);
            } else {
                hideKeyboard(view);
            }
        }

        class CycleTypeOption implements View.OnClickListener {
            /**
             * which is the checked index in cycleUnits. The clicked view's page gets the matching
             * hint on its cycle input, the clicked label shows the new unit, and then the dialog
             * closes.
             */
            void applyOption(View v, int which) {
                //给各自的周期输入框加上hint
                View page = pages.get((Integer) v.getTag());
                if (page != null && page.getTag() != null) {
                    PageHolder holder = (PageHolder) page.getTag();
                    holder.cycleInput.setHint(getCycleHint(which));
                }
                if (v instanceof TextView) {
                    ((TextView) v).setText(cycleUnits[which]);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClick(View v) {
                showRadioDialog(1,
                        CycleTypeCheckListener.
                                create(
                                        this,
                                        v));
            }
        }

        class TrafficUnitOption implements View.OnClickListener {
            /**
             * which is the checked index in TRAFFIC_UNITS. The clicked label shows that unit, and
             * then the picker dialog closes.
             */
            void applyOption(View v, int which) {
                if (v instanceof TextView) {
                    ((TextView) v).setText(TRAFFIC_UNITS[which]);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClick(View v) {
                showRadioDialog(2,
                        TrafficUnitCheckListener.
                                create(
                                        this,
                                        v));
            }
        }

        void onStartTimeClick(TextView startTime, View v) {
            showWheelDialog(startTime);
        }
    }

    @Override
    public void showPackageDetail(int whichPkg) {
        if (pagerAdapter == null) {
            pagerAdapter = new PackagePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        }
        if (whichPkg == 1) {
            //默认打开的移动流量的那一页
            viewPager.setCurrentItem(0, true);
        } else {
            viewPager.setCurrentItem(1, true);
        }
        pagerAdapter.bindAllPages();
    }

    @Override
    public void exitToRoot() {
        navigateListener.navigateTo(FragmentType.ROOT_FRAGMENT);
    }

    @Override
    protected void initContent() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With two pages, an off-screen limit of 1 keeps both pages attached.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(this);
        markLayout = (FrameLayout) findViewById(R.id.mark_layout);
        mark = findViewById(R.id.mark);

        findViewById(R.id.wifi_page_container).setOnClickListener(this);
        findViewById(R.id.mobile_page_container).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        // Runs once after the first layout, when getWidth is known, and then unregisters itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setMarkWidth(getWidth() / 2);
                ViewUtils.removeOnGlobalLayoutListener(TrafficPackageSettingView.this, this);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // Keeps the marker in step with the drag; onPageSelected then snaps it to the chosen page.
        scrollByPage(position, offsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        scrollByPage(position, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showKeyboard(View view) {
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Looks only at the current page's cycle input. When the touch y is greater than the field's
     * visible bottom, the keyboard is hidden and the field loses focus.
     */
    private void clearFocusAbove(int y) {
        View page = pages.get(viewPager.getCurrentItem());
        if (page != null && page.getTag() != null) {
            PageHolder holder = (PageHolder) page.getTag();
            holder.cycleInput.getGlobalVisibleRect(visibleRect);
            if (visibleRect.bottom < y) {
                hideKeyboard(holder.cycleInput);
                holder.cycleInput.clearFocus();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                clearFocusAbove((int) ev.getY());
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void hideKeyboard(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Replaces any open dialog with a save-or-discard prompt; its buttons are wired to this view
     * through the two listener factories.
     */
    private void showSaveConfirm() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new CustomAlertDialog.Builder(getContext())
                .setTitle(null)
                .setMessage(R.string.traffic_setting_changed_hint)
                .setPositiveButton(R.string.common_save,
                        PackageSettingSaveListener.create(this))
                .setNegativeButton(R.string.common_cancel,
                        PackageSettingDiscardListener.create(this))
                .create();
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobile_page_container:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.wifi_page_container:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.confirm_btn:
                presenter.savePackageInfo(getTrafficPkgInfoFromView());
                break;
        }
    }

    /**
     * Always consumes back. The prompt appears only when the presenter reports unsaved changes;
     * otherwise the view navigates straight to root.
     */
    @Override
    protected boolean handleBackPress() {
        if (presenter.hasUnsavedChanges()) {
            //show dialog
            showSaveConfirm();
        } else {
            exitToRoot();
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog != null) {
            this.dialog = null;
        }
    }
}
