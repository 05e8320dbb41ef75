/*
 * A node of the cleaning tree, which can be a category, an app, a cache group or a file. It
 * carries its type, size and selection, a list of children and a back link to its parent. Each new
 * node takes the next number from a shared counter as its id and takes its icon and texts from its
 * CacheType. The Parcelable form writes the fields and then the children depth first, and reading
 * restores the same tree with parent links set again. Icon, warning level, collapsed and topLevel
 * are not in the parcel, so a read copy gets them from the constructor.
 */
package com.brilanor.appmaster.module.clean.model.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.module.clean.model.CleanTypes.CacheType;
import com.brilanor.appmaster.module.clean.model.CleanTypes.TreeLevel;
import com.brilanor.appmaster.module.clean.model.CleanTypes.WarningLevel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One row of the clean screens: a category, an app, a group of cache paths or a file. The tree is
 * built through children and parent; only the parent link is left out of the parcel.
 */
public class CacheItemInfo implements Parcelable {

    /**
     * Shared by all threads, so ids stay distinct even when scans build nodes concurrently.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /**
     * One summary entry per category, emitted by each scan when the category is finished.
     */
    public static final Map<CacheType, CacheItemInfo> infoMap = new EnumMap<>(CacheType.class);

    static {
        for (CacheType type : CacheType.values()) {
            CacheItemInfo info = new CacheItemInfo(type);
            // These summary nodes are the only ones marked topLevel here. There is one per
            // CacheType, created when the class loads.
            info.topLevel = true;
            infoMap.put(type, info);
        }
    }

    public int id;
    public CacheType cacheType;
    public TreeLevel treeLevel;
    public WarningLevel warningType;
    public Drawable icon;
    public String label;
    public String name;
    public String description;
    public String packageName;
    public String filePath;
    public long size;
    public boolean selected;
    public boolean collapsed;
    public boolean topLevel;
    public List<CacheItemInfo> children;
    public CacheItemInfo parent;

    public CacheItemInfo(CacheType cacheType) {
        // The parcel constructor also passes through here and takes a new number, then overwrites
        // it with the sent id.
        this.id = NEXT_ID.incrementAndGet();
        this.cacheType = cacheType;
        this.icon = cacheType.getIcon();
        this.label = cacheType.getName();
        this.name = cacheType.getDescription();
        this.warningType = WarningLevel.NONE;
    }

    /**
     * The category's message with the count and the item's formatted size: the sum of its
     * children when it has any.
     */
    public static String buildHighlightedText(CacheItemInfo item, int count) {
        // With children, the item's own size is ignored. Children of 1 MB and 2 MB give 3 MB. Only
        // direct children are summed, not grandchildren.
        long size = item.size;
        if (item.hasChildren()) {
            size = 0;
            for (CacheItemInfo child : item.children) {
                size += child.size;
            }
        }
        return item.cacheType.formatMessage(count,
                Formatter.formatFileSize(CcmtApplication.getContext(), size));
    }

    public boolean hasChildren() {
        // A null list and an empty list both count as no children.
        return children != null && !children.isEmpty();
    }

    @Override
    public String toString() {
        return "CacheItemInfo{id=" + id + ", type=" + cacheType + ", level=" + treeLevel
                + ", package=" + packageName + ", description=" + description + ", path=" + filePath
                + ", size=" + size + ", selected=" + selected + "}";
    }

    protected CacheItemInfo(Parcel in) {
        // Every read must follow exactly the order of writeToParcel, starting with the type
        // ordinal.
        this(CacheType.values()[in.readInt()]);
        // The sender's id is kept, so the read node matches the original by id.
        id = in.readInt();
        int level = in.readInt();
        // -1 stands for a null level, matching the write side.
        treeLevel = level < 0 ? null : TreeLevel.values()[level];
        label = in.readString();
        name = in.readString();
        description = in.readString();
        packageName = in.readString();
        filePath = in.readString();
        size = in.readLong();
        selected = in.readInt() != 0;
        int count = in.readInt();
        // A count of -1 restores null children, while 0 restores an empty list, so the two cases
        // stay distinct.
        if (count >= 0) {
            children = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                CacheItemInfo child = new CacheItemInfo(in);
                // The parent link is not in the parcel; it is rebuilt here from the nesting.
                child.parent = this;
                children.add(child);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cacheType.ordinal());
        dest.writeInt(id);
        // Ordinals are written, so reordering the TreeLevel or CacheType enums breaks parcels
        // already written.
        dest.writeInt(treeLevel == null ? -1 : treeLevel.ordinal());
        dest.writeString(label);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(packageName);
        dest.writeString(filePath);
        dest.writeLong(size);
        dest.writeInt(selected ? 1 : 0);
        // The count comes first so the reader knows how many nested nodes follow.
        dest.writeInt(children == null ? -1 : children.size());
        if (children != null) {
            for (CacheItemInfo child : children) {
                child.writeToParcel(dest, flags);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CacheItemInfo> CREATOR = new Creator<CacheItemInfo>() {
        @Override
        public CacheItemInfo createFromParcel(Parcel in) {
            return new CacheItemInfo(in);
        }

        @Override
        public CacheItemInfo[] newArray(int size) {
            return new CacheItemInfo[size];
        }
    };
}
