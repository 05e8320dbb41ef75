/*
 * Backs a RecyclerView with one flat list of CleanItem rows, and each row's view type picks its
 * layout, how it is bound and how it reacts to clicks. setItems takes the app entries and writes
 * each one's formatted memory size into its name. It then adds the section rows: a count header in
 * front, present only when there are app entries, and the clean-more text, autostart card and
 * garbage card at the end. Checkbox taps, lock toggles, selectAll and removeItem all change the
 * shared items list and then call updateSummary, which sends the selection totals to the screen.
 * The autostart count is computed in one scheduled task and written into the card's label by a
 * second one.
 */
package com.brilanor.appmaster.module.accele.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ToastUtils;
import com.brilanor.appmaster.module.accele.contract.AcceleContract;
import com.brilanor.appmaster.module.accele.model.CleanItem;
import com.brilanor.appmaster.module.accele.view.LockedLinearItemView;
import com.brilanor.appmaster.module.autostart.model.AutostartInfo;
import com.brilanor.appmaster.module.autostart.view.AutoStartActivity;
import com.brilanor.appmaster.module.clean.view.CacheCleanActivity;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.appinfomrg.registry.AppInfoRegistry;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for one flat list where each item's viewType is: 1 section text, 2 app entry, 3
 * autostart card, 4 garbage card.
 */
public class AccelerateAdapter extends RecyclerView.Adapter
        implements View.OnClickListener, LinearItemView.LinearItemClickCallback {
    private Context context;
    private AcceleContract.AcceleView screen;

    /**
     * Starts as the immutable empty list, so setItems must run before anything adds or removes
     * rows. setItems keeps the caller's list itself and appends the section rows to it, so that
     * list must be mutable.
     */
    private List<CleanItem> items = Collections.emptyList();
    private CleanItem headerItem;
    private CleanItem cleanItem;
    private CleanItem autoStartItem;
    private CleanItem garbageItem;

    public AccelerateAdapter(AcceleContract.AcceleView screen) {
        context = screen.getContext();
        this.screen = screen;
        initSectionItems();
    }

    /**
     * Returns the first row whose package equals the argument, or null. The argument must not be
     * null because equals is called on it. Section rows only match if their package name happens
     * to equal it.
     */
    private CleanItem findItemByPackage(String packageName) {
        for (CleanItem item : items) {
            if (packageName.equals(item.getPackageName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * The count text is placed inside a longer sentence, and only that part is coloured red.
     * indexOf finds where the count text starts in the full string, and the span runs from there
     * for the count text's length.
     */
    private LinearItemView.LinearItemDescription createAutoStartDesc(int count) {
        String box = context.getString(R.string.accele_autostart_1, count);
        String full = context.getString(R.string.accele_autostart_2, box);
        int start = full.indexOf(box);
        LinearItemView.LinearItemDescription desc = new LinearItemView.LinearItemDescription(full);
        desc.setColorSpan(start, start + box.length(), ContextCompat.getColor(context, R.color.text_red));
        return desc;
    }

    /**
     * Totals cover unlocked app entries only. Checked entries add to selectedSize, and one
     * unchecked entry turns select-all off. hasLockedItem is true as soon as any locked entry exists.
     */
    private void updateSummary(boolean refresh) {
        boolean isSelectAllEnabled = true;
        boolean hasLockedItem = false;
        long totalMemSize = 0;
        long selectedSize = 0;
        for (CleanItem item : items) {
            if (item.getViewType() != 2) continue;

            if (!item.isLockOn()) {
                totalMemSize += item.getMemorySize();
                if (item.isChecked()) {
                    selectedSize += item.getMemorySize();
                } else {
                    isSelectAllEnabled = false;
                }
            } else {
                // a locked app is present
                hasLockedItem = true;
            }
        }
        // Here != binds tighter than &, so select-all is reported only when every unlocked entry
        // is checked and the selection is not zero. For example, two unlocked entries of 100 and
        // 50 bytes with only the first checked give total 150, selected 100 and select-all false.
        // With no unlocked entries, select-all is also false.
        screen.updateSummary(isSelectAllEnabled & selectedSize != 0, selectedSize, totalMemSize, hasLockedItem);
        screen.showCleanSize(totalMemSize);
        // Callers that have already sent targeted item notifications pass false to avoid a full
        // redraw.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Counts only app entries (view type 2). removeItem uses it to relabel the header after a row
     * goes away.
     */
    private int countAppItems() {
        int count = 0;
        for (CleanItem item : items) {
            if (item.getViewType() == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * These four rows are built once and reused each time setItems runs. The header and autostart
     * labels start at count 0 and are relabeled later. The cards keep their subtitle and
     * description in cacheDir and apkPath, which bindItem reads for types 3 and 4.
     */
    private void initSectionItems() {
        headerItem = new CleanItem();
        headerItem.setLabel(context.getString(R.string.accele_process_section_title, 0));
        headerItem.setViewType(1);

        cleanItem = new CleanItem();
        cleanItem.setLabel(context.getString(R.string.clean_more));
        cleanItem.setName(context.getString(R.string.accele_reinforce_clean_desc));
        cleanItem.setViewType(1);

        autoStartItem = new CleanItem();
        autoStartItem.setLabel(createAutoStartDesc(0));
        autoStartItem.setCacheDir(context.getString(R.string.accele_autostart_subtitle));
        autoStartItem.setApkPath(context.getString(R.string.accele_autostart_desc));
        autoStartItem.setViewType(3);

        garbageItem = new CleanItem();
        garbageItem.setLabel(context.getString(R.string.accele_garbage_title));
        garbageItem.setCacheDir(context.getString(R.string.accele_garbage_subtitle));
        garbageItem.setApkPath(context.getString(R.string.accele_garbage_desc));
        garbageItem.setViewType(4);
    }

    private void appendSections() {
        // At this point the list holds only app entries, so its size is the count shown. For
        // example, 5 apps give the header "5" and a final list of header, 5 apps, clean, autostart
        // and garbage, which is 9 rows.
        if (items.size() > 0) {
            // append header item if list is not empty
            headerItem.setLabel(context.getString(R.string.accele_process_section_title, items.size()));
            items.add(0, headerItem);
        }
        items.add(cleanItem);
        items.add(autoStartItem);
        items.add(garbageItem);

        // schedule autostart refresh
        scheduleAutoStartRefresh();
    }

    /**
     * Type 2 inflates the app-entry layout and every other type the common layout. For type 2 the
     * inflated root is cast to LockedLinearItemView. Lock taps go to onClick and row taps go to
     * onItemClick.
     */
    public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
        // view types: 1 section text, 2 app entry, 3 autostart card, 4 garbage card
        int layoutId = R.layout.common_linearitemview_layout;
        switch (viewType) {
            case 2:
                layoutId = R.layout.accele_item_layout;
                break;
            default:
                break;
        }

        LinearItemView view = (LinearItemView) LayoutInflater.from(context).inflate(layoutId, null);
        switch (viewType) {
            case 1:
                view.setCustomViewType(context.getResources().getInteger(R.integer.None));
                view.setValueTextAlign(Paint.Align.LEFT);
                break;
            case 4:
            case 3:
                view.setCustomViewType(context.getResources().getInteger(R.integer.Button));
                view.setCustomViewValue(context.getString(R.string.common_clean));
                view.setDesc2Color(context.getResources().getColor(R.color.text_common));
                view.setOnLiearItemClickListener(this);
                break;
            case 2:
                view.setCustomViewType(context.getResources().getInteger(R.integer.CheckBox));
                view.setOnLiearItemClickListener(this);
                ((LockedLinearItemView) view).setLockClickListener(this);
                break;
            default:
                break;

        }
        return new ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearItemView view;

        public ItemViewHolder(LinearItemView itemView) {
            super(itemView);
            view = itemView;
        }
    }

    /**
     * Counting runs as a scheduled task, and refreshAutoStartCount then schedules the label update
     * as a separate task. The card changes only after both have run.
     */
    public void scheduleAutoStartRefresh() {
        if (!items.isEmpty()) {
            TaskScheduler.schedule(2, () -> refreshAutoStartCount());
        }
    }

    void updateAutoStartItem(int count) {
        // updateSummary(true) sends a full data-set notification, and that is what redraws the
        // relabeled card.
        autoStartItem.setLabel(createAutoStartDesc(count));
        updateSummary(true);
    }

    void refreshAutoStartCount() {
        int enabledCount = 0;
        for (AutostartInfo info : AppInfoRegistry.AutostartInfoConverter.toAutostartInfos(
                AppInfoModel.getInstance().getAppInfoList())) {
            if (info.isEnabled()) {
                enabledCount++;
            }
        }
        // The count is copied into a final local so the lambda can capture it.
        final int count = enabledCount;
        TaskScheduler.schedule(0, () -> updateAutoStartItem(count));
    }

    /**
     * The item is stored as the view's tag so that the click handlers can get the CleanItem back
     * from the view alone.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        CleanItem item = items.get(position);

        LinearItemView view = holder.view;
        view.setTitle(item.getLabel());

        switch (item.getViewType()) {
            case 1:
                view.setValue(item.getName());
                break;
            case 2:
                view.setDrawable(item.getIcon());
                view.setValue(item.getName());
                view.setCustomViewValue(item.isChecked());
                ((LockedLinearItemView) view).setLockStatus(item.isLockOn());
                // Both branches set a colour because views are recycled. Setting only the locked
                // colour would leave a reused unlocked row with the locked background.
                if (item.isLockOn()) {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.process_lock));
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }
                break;
            case 4:
            case 3:
                view.setDesc(item.getCacheDir());
                view.setDesc2(item.getApkPath());
                break;
            default:
                break;
        }
        view.setTag(item);
    }

    @Override
    public void onItemClick(LinearItemView v) {
        CleanItem item = (CleanItem) v.getTag();
        // A view that has not been bound has no tag, and its clicks are ignored.
        if (item != null) {
            switch (item.getViewType()) {
                case 2:
                    // Toggles the clean checkbox, which is stored in checked.
                    item.setChecked(!item.isChecked());
                    v.setCustomViewValue(item.isChecked());
                    updateSummary(true);
                    break;
                case 3:
                    // Types 3 and 4 open other screens using the adapter's context.
                    Intent intent = new Intent(context, AutoStartActivity.class);
                    context.startActivity(intent);
                    break;
                case 4:
                    Intent intent1 = new Intent(context, CacheCleanActivity.class);
                    context.startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    }

    public void removeItem(String packageName) {
        CleanItem item = findItemByPackage(packageName);
        // The position is read before removal, so it is the removed row's old index for
        // notifyItemRemoved. A package that is not found gives -1, and only the summary is
        // recomputed.
        int position = items.indexOf(item);
        if (position >= 0) {
            items.remove(item);
            headerItem.setLabel(context.getString(R.string.accele_process_section_title, countAppItems()));
            // The header sits at position 0 whenever app entries exist, so its new count is sent
            // there.
            notifyItemChanged(0);
            notifyItemRemoved(position);

            boolean hasAppItem = false;
            for (CleanItem i : items) {
                if (i.getViewType() == 2) {
                    hasAppItem = true;
                    break;
                }
            }
            // Once the last app entry is gone, the header is dropped too. For example, removing A
            // from header, A, clean, autostart, garbage leaves the three section rows.
            if (!hasAppItem) {
                items.remove(headerItem);
                notifyItemRemoved(0);
            }
        }
        // This passes false because the item notifications above already describe the change.
        updateSummary(false);
    }

    /**
     * Nothing is notified here. The list is redrawn when the scheduled autostart update calls
     * updateSummary(true).
     */
    public void setItems(List<CleanItem> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

        for (CleanItem item : this.items) {
            // Each app entry's name is replaced by its memory size, formatted for display, and
            // bindItem shows that as the row value.
            item.setName(Formatter.formatFileSize(context, item.getMemorySize()));
        }
        appendSections();
    }

    public void selectAll(boolean selected) {
        for (CleanItem item : items) {
            if (item.getViewType() != 2) continue;
            // Locked entries keep whatever checked state they had.
            if (!item.isLockOn()) {
                item.setChecked(selected);
            }
        }
        updateSummary(true);
    }

    public List<String> getSelectedPackages() {
        List<String> packages = new ArrayList<>();
        for (CleanItem item : items) {
            // Every row is scanned, but section rows never set checked here, so in practice only
            // checked app entries are returned; locked ones never are.
            if (item.isChecked() && !item.isLockOn()) {
                packages.add(item.getPackageName());
            }
        }
        return packages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onClick(View v) {
        // Only app-entry views register this as their lock listener. The instanceof and tag checks
        // skip anything else, including views that were never bound.
        if (v instanceof LockedLinearItemView && v.getTag() != null) {
            CleanItem item = (CleanItem) v.getTag();
            item.setLockOn(!item.isLockOn());
            if (item.isLockOn()) {
                // Locking also unchecks the entry so it leaves the selection, and its package is
                // saved in the shared configuration. Unlocking removes it from there but leaves it
                // unchecked.
                item.setChecked(false);
                CommonConfigureModel.getInstance().addAcceleLockedApp(item.getPackageName());
                ToastUtils.showShortMessage(context,
                        context.getString(R.string.accele_app_status_locked, item.getLabel()));
            } else {
                CommonConfigureModel.getInstance().removeAcceleLockedApp(item.getPackageName());
                ToastUtils.showShortMessage(context,
                        context.getString(R.string.accele_app_stattus_unlock, item.getLabel()));
            }
            // Only the toggled row is redrawn, so the summary update that follows skips the full
            // refresh.
            notifyItemChanged(items.indexOf(item));
            updateSummary(false);
        }
    }
}
