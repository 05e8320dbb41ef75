/*
 * Adapter for the top-level cleaning list, with one row per cache group plus an installed-apps
 * row. loadCacheItems sums all app sizes through TaskScheduler id 2; then, through id 0, it puts
 * that row at the head of the loaded list and adopts that list as the adapter's own. The
 * constructor registers with AppInfoModel and with event 11. App removals shrink the apps row, and
 * event 11, which carries a child item id, prunes that child and recomputes the group totals.
 * Clicking a row's right-hand view opens the app manager or the detail screen for that group.
 */
package com.brilanor.appmaster.module.clean.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.appmrg.view.AppManagerActivity;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.contract.CleanContract;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.clean.view.DeapCacheDetailActivity;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoListener;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CleanAdapter extends RecyclerView.Adapter implements AppInfoListener<AppInfo>, EventBus.EventListener<Void, Integer>, LinearItemView.LinearItemClickCallback {

    private static final String TAG = "DeapCleanAdapter";

    /**
     * Until insertItem runs, the list is empty, so getItemCount reports no rows.
     */
    private List<CacheItemInfo> items = Collections.emptyList();
    private int appCount;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Set to the group just opened so the detail screen can read it when the intent extra is
     * missing; cleared in unregisterListeners.
     */
    public static CacheItemInfo pendingItem;

    private CleanContract.CleanView view;

    public CleanAdapter(CleanContract.CleanView view) {
        this.view = view;
        this.context = view.getContext();
        inflater = LayoutInflater.from(context);

        AppInfoModel.getInstance().addListener(this);
        EventBus.getInstance().subscribe(11,this);
    }


    /**
     * 同步删除item
     */
    private boolean removeItemById(List<CacheItemInfo> items, int id) {
        // Searches depth first through the children. Returning straight after the remove ends the
        // for-each loop before it can continue over the changed list. The result is false when the
        // id is found nowhere.
        for(CacheItemInfo item : items) {
            if(item.id == id) {
                items.remove(item);
                return true;
            } else {
                if(item.hasChildren()) {
                    if(removeItemById(item.children, id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 删除之后重新更新列表大小描述
     */
    private void updateItems() {
        //清除空项item
        for(Iterator<CacheItemInfo> iterator = items.iterator(); iterator.hasNext(); ) {
            CacheItemInfo sd = iterator.next();
            // Empty non-app groups are dropped through the iterator, so removal during the walk is
            // allowed. The apps row stays even without children, since its size comes from app
            // data.
            if( sd.cacheType != CleanTypes.CacheType.INSTALLED_APP_CACHE && !sd.hasChildren() ) {
                iterator.remove();
            }
        }
        //更新
        for(CacheItemInfo sd : items) {
            if( sd.cacheType != CleanTypes.CacheType.INSTALLED_APP_CACHE ) {
                // Each group's size is rebuilt from its remaining children, so 3 MB and 2 MB left
                // gives 5 MB, and its text is rebuilt from the new child count.
                sd.size = 0;
                for(CacheItemInfo childItem :  sd.children) {
                    sd.size += childItem.size;
                }

                sd.description = CacheItemInfo.buildHighlightedText(sd, sd.children.size());
            }
        }

        notifyDataSetChanged();
    }

    static class CleanViewHolder extends RecyclerView.ViewHolder {

        LinearItemView titleView;
        LinearItemView descView;

        public CleanViewHolder(View itemView, LinearItemView titleView, LinearItemView descView) {
            super(itemView);
            this.titleView = titleView;
            this.descView = descView;
        }
    }

    public CleanViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.clean_deap_item_layout, null);
        LinearItemView leftItem = (LinearItemView) v.findViewById(R.id.title_itemview);
        LinearItemView rightItem = (LinearItemView) v.findViewById(R.id.desc_itemview);
        // Only the right-hand view reports clicks, and its tag is the row's item, set in
        // bindHolder.
        rightItem.setCustomViewValue(context.getString(R.string.common_clean));
        rightItem.setOnLiearItemClickListener(this);
        return new CleanViewHolder(v,leftItem, rightItem);
    }

    public void unregisterListeners() {
        // Undoes the constructor's registrations and drops the static pendingItem reference.
        AppInfoModel.getInstance().removeListener(this);
        pendingItem = null;
        EventBus.getInstance().unsubscribe(11, this);
    }

    @Override
    public void onEvent(int what, Void uparam, Integer extra) {
        // extra is the id of the cleaned item, posted by the detail screen.
        removeItemById(this.items, extra);
        updateItems();
    }


    public void bindHolder(CleanViewHolder holder, int position) {
        CacheItemInfo item = items.get(position);
        holder.titleView.setValue(DataUtils.formatFileSize(context, item.size));
        holder.titleView.setTitle(item.label);
        holder.descView.setTitle(item.description);
        holder.descView.setDesc(item.name);
        holder.descView.setTag(item);
    }

    @Override
    public void onAdded(AppInfo appInfo) {
    }

    @Override
    public void onItemClick(LinearItemView linearItemView) {
        if(linearItemView.getTag() == null) {
            return;
        }
        CacheItemInfo item = (CacheItemInfo) linearItemView.getTag();
        // Only the apps row and the big-file, video and audio groups react. The three group types
        // share one branch, which passes the item both as a parcelable extra and through
        // pendingItem.
        switch (item.cacheType) {
            case INSTALLED_APP_CACHE:
                //已安装应用
                context.startActivity(new Intent(context, AppManagerActivity.class));
                break;
            case BIG_FILE_CACHE:
                //大文件清理
            case VEDIO_CACHE:
                //视频文件
            case AUDIO_CACHE:
                //音频文件
                Intent intent = new Intent(context, DeapCacheDetailActivity.class);
                Bundle data = new Bundle();
                data.putParcelable("DeapCacheDetailActivity_intent_iteminfo", item);
                intent.putExtras(data);
                pendingItem = item;
                context.startActivity(intent);
                break;
            default:
        }
    }

    /**
     * 加载缓存项
     */
    public void loadCacheItems(List<CacheItemInfo> items) {
        //统计已安装应用大小
        TaskScheduler.schedule(2, ()-> {
            addInstalledAppItem(items);
        });
    }

    /**
     * 插入item
     */
    void insertItem(List items, CacheItemInfo item) {
        // The item goes to index 0 of the passed list, which then replaces the adapter's list.
        items.add(0, item);
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onRemoved(AppInfo appInfo) {
        //卸载之后更新缓存大小
        TaskScheduler.schedule(0, ()->{
            // Runs subtractAppSize through TaskScheduler id 0 rather than inside the callback
            // itself.
            subtractAppSize(appInfo);
        });
    }

    /**
     * 加入已安装app项
     */
    void addInstalledAppItem(List items) {
        List<AppInfo> appInfoList = AppInfoModel.getInstance().getAppInfoList();
        // appCount feeds the row text and is later decremented by subtractAppSize.
        this.appCount = appInfoList.size();
        long totalSize = 0;
        for(AppInfo appInfo : appInfoList) {
            totalSize += appInfo.getTotalSize();
        }
        CacheItemInfo appItem = new CacheItemInfo(CleanTypes.CacheType.INSTALLED_APP_CACHE);
        appItem.size = totalSize;
        appItem.description = CacheItemInfo.buildHighlightedText(appItem, appCount);
        TaskScheduler.schedule(0, ()-> {
            insertItem(items, appItem);
        });
    }

    @Override
    public void onUpdated(AppInfo appInfo) {
    }

    /**
     * 卸载后为已安装应用项减去应用大小
     */
    void subtractAppSize(AppInfo ai) {
        for(CacheItemInfo item : items) {
            if(item.cacheType == CleanTypes.CacheType.INSTALLED_APP_CACHE) {
                item.size -= ai.getTotalSize();
                // The count is decremented before the text is built, so 12 apps becomes 11, and
                // the total drops by the removed app's size; only the first apps row is changed.
                item.description = CacheItemInfo.buildHighlightedText(item, --this.appCount);
                notifyItemChanged(items.indexOf(item));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        Logger.logDebug(TAG, " size="+items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CleanViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
