/*
 * Lists the children of one cache group as checkable rows sorted by size and deletes the checked
 * ones. The group comes from an intent extra or, failing that, from CleanAdapter.pendingItem. Each
 * checkbox change runs the inner adapter's updateSelection, which pushes the checked count and
 * size to the clean button and the select-all box. A clean sends a snapshot of the checked items
 * to FileCleanModel behind a loading overlay. On completion the adapter drops those items, posts
 * event 11 for each one so CleanAdapter can prune its tree, and shrinks the header totals.
 */
package com.brilanor.appmaster.module.clean.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseActivity;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.FileUtil;
import com.brilanor.appmaster.base.utils.ViewUtils;
import com.brilanor.appmaster.module.accele.view.LoadingViewContainer;
import com.brilanor.appmaster.module.clean.model2.FileCleanModel;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.clean.view.adapter.CleanAdapter;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeapCacheDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    private RecyclerView recyclerView;
    private DetailAdapter cacheAdapter;
    private LinearItemView sizeItemView;
    private Button cleanButton;
    private CheckBox selectCheckBox;

    private FileCleanModel fileCleaner;
    private LoadingViewContainer loadingView;

    /**
     * The group on screen; the adapter works on its children list directly, and its size shrinks
     * as items are cleaned, so the header always reads its totals from here.
     */
    private CacheItemInfo itemInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.clean_deap_cache_detail_layout;
    }

    void onCleanClick(View v) {
        startClean();
    }

    /**
     * 更新“清理”按钮
     */
    private void updateCleanButton(long size, int count, boolean isAllChecked) {
        cleanButton.setText(getString(R.string.clean_more_clean_button, count, Formatter.formatFileSize(this, size)));
        // The select-all listener is detached while its state is synced, otherwise setChecked
        // would fire onCheckedChanged and rewrite every item's selection through setAllChecked.
        if(isAllChecked != selectCheckBox.isChecked()) {
            selectCheckBox.setOnCheckedChangeListener(null);
            selectCheckBox.setChecked( isAllChecked );
            selectCheckBox.setOnCheckedChangeListener(this);
        }
        // A zero total, such as when nothing is checked, disables the button; select-all is
        // enabled only while the group has children.
        cleanButton.setEnabled( size != 0 );
        selectCheckBox.setEnabled( itemInfo.hasChildren() );
    }

    /**
     * 开始清理
     */
    private void startClean() {
        // The checked list is captured before the clean starts, so onComplete removes exactly the
        // items that were sent even if the selection changes meanwhile.
        final List<CacheItemInfo> checkedItems = cacheAdapter.getCheckedItems();
        fileCleaner.execute(new DefaultSubscriber<CacheItemInfo>() {
            @Override
            public void onComplete() {
                super.onComplete();
                cacheAdapter.removeItems( checkedItems );
                DeapCacheDetailActivity.this.hideLoading();
            }
        }, checkedItems);

        // The overlay is created once, laid over the whole content frame, and afterwards only
        // shown or hidden.
        if(loadingView == null) {
            loadingView = new LoadingViewContainer(this);
            ((FrameLayout)findViewById(android.R.id.content)).addView(
                    loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
        }
        loadingView.setVisibility( View.VISIBLE );
    }

    /**
     * 隐藏等待界面
     */
    private void hideLoading() {
        if(loadingView != null)
            loadingView.setVisibility( View.GONE );
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        cacheAdapter.setAllChecked( isChecked );
    }

    /**
     * 获取UI控件
     */
    private void initViews() {
        // Header and button views must be found before the adapter is built, because its
        // constructor calls updateSelection, which writes to the clean button and the select-all
        // box.
        sizeItemView = (LinearItemView) findViewById(R.id.common_linearitemview);
        sizeItemView.setTitleStyle(1);
        cleanButton = (Button) findViewById(R.id.clean_btn);
        cleanButton.setOnClickListener(v -> onCleanClick(v));
        selectCheckBox = (CheckBox) findViewById(R.id.select_checkbox);
        selectCheckBox.setOnCheckedChangeListener(this);
        updateHeader();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        cacheAdapter = new DetailAdapter(this);
        recyclerView.setAdapter(cacheAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        setToolbarTitle(itemInfo.label);
    }

    private void updateHeader() {
        // Called again after each removal, since the group's size and child count change; with 3
        // children the title is the label followed by " (3", the count unit and ")".
        sizeItemView.setValue( DataUtils.formatFileSize(this, itemInfo.size) );
        sizeItemView.setHeaderMode(true);
        sizeItemView.setTitle(itemInfo.label + " ("+ itemInfo.children.size() + getString(R.string.common_count_unit)+")");
        ViewUtils.refresh(sizeItemView);
    }

    /**
     * 清理列表
     */
    class DetailAdapter extends RecyclerView.Adapter implements LinearItemView.OnCustomViewClickListener<Boolean>,
            LinearItemView.LinearItemClickCallback {
        private Context context;
        private LayoutInflater inflater;

        private List<CacheItemInfo> items;

        DetailAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            items = itemInfo.children;
            // Sorts in place, largest first, so sizes 5, 20 and 10 become 20, 10 and 5.
            Collections.sort(items, (left, right) -> Long.compare(right.size, left.size));
            updateSelection();
        }

        private void updateSelection() {
            // Counts the checked rows and sums their sizes, then redraws the list and reports both
            // to the button. Select-all counts as on only when every row is checked and there is
            // at least one row, so an empty list gives false.
            int checkedCount =0;
            long totalSize = 0;
            for(CacheItemInfo item : items) {
                if(item.selected) {
                    checkedCount++;
                    totalSize += item.size;
                }
            }
            notifyDataSetChanged();
            DeapCacheDetailActivity.this.updateCleanButton(totalSize, checkedCount, checkedCount == items.size() && checkedCount != 0);
        }

        private void removeItems(List<CacheItemInfo> items) {
            // Each cleaned item is announced on event 11 with its id, removed from the list, and
            // has its size taken off the group total; a 100 MB group that loses a 30 MB and a 20
            // MB item then shows 50 MB.
            for(CacheItemInfo item : items) {
                //将被删除项标记为已清理
                EventBus.getInstance().post(11, null, item.id);
                //删除
                this.items.remove(item);
                //更新总大小
                itemInfo.size -= item.size;
            }
            updateSelection();
            updateHeader();
        }

        private void setAllChecked(boolean checked) {
            for(CacheItemInfo ii : items) {
                ii.selected = checked;
            }
            updateSelection();
        }

        private List<CacheItemInfo> getCheckedItems() {
            List<CacheItemInfo> checkedItems = new ArrayList<>();
            for(CacheItemInfo item : items) {
                if(item.selected) {
                    checkedItems.add(item);
                }
            }
            return checkedItems;
        }


        public DetailViewHolder createHolder(ViewGroup parent, int viewType) {
            // Rows report plain clicks here for opening files; checkbox clicks are wired in
            // bindHolder.
            LinearItemView itemView = (LinearItemView) inflater.inflate(R.layout.clean_deap_cache_detail_item_layout, null);
            itemView.setCustomViewType( context.getResources().getInteger(R.integer.CheckBox) );
            itemView.setOnLiearItemClickListener(this);
            return new DetailViewHolder(itemView);
        }

        public void bindHolder(DetailViewHolder holder, int position) {
            CacheItemInfo item = items.get(position);
            holder.itemView.setValue( DataUtils.formatFileSize(context, item.size) );
            // The listener is detached while a recycled row takes the new item's state and tag,
            // then reattached once the tag points at that item.
            holder.itemView.setOnCustomViewClickListener(null);
            holder.itemView.setCustomViewValue(item.selected);
            holder.itemView.setTitle(item.description);
            holder.itemView.setTag( item );
            holder.itemView.setOnCustomViewClickListener(this);
        }

        @Override
        public void onItemClick(LinearItemView linearItemView) {
            // Opens the file in whichever app handles its MIME type; any failure, such as no app
            // being able to open it, is printed and ignored.
            CacheItemInfo item = (CacheItemInfo) linearItemView.getTag();
            try{
                File file = new File(item.filePath);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String type = FileUtil.getMimeType(file);
                intent.setDataAndType(Uri.fromFile(file), type);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onCustomViewClick(LinearItemView linearItemView, Boolean value) {
            // A checkbox click stores its value on the row's item and recomputes the totals; rows
            // with no tag are ignored.
            CacheItemInfo tag = (CacheItemInfo)linearItemView.getTag();
            if(tag != null) {
                tag.selected = value;
                updateSelection();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((DetailViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class DetailViewHolder extends RecyclerView.ViewHolder {

            LinearItemView itemView;

            public DetailViewHolder(LinearItemView itemView) {
                super(itemView);
                this.itemView = itemView;
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.default_bg_color);
        itemInfo = getIntent().getParcelableExtra("DeapCacheDetailActivity_intent_iteminfo");
        // The fallback to the static pendingItem covers a missing extra.
        if(itemInfo == null) {
            itemInfo = CleanAdapter.pendingItem;
        }
        fileCleaner = new FileCleanModel();
        // initViews needs itemInfo already set, because it reads the label, size and children at
        // once.
        initViews();
    }
}
