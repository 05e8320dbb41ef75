/*
 * Local Parcelable copies of app-ops records: OpEntry holds one operation's mode and timing for a
 * package, and PackageOps groups a package name and uid with its entries. Subclasses implement
 * AppOpsBridge, fill these objects from platform objects by matching field names, and reach
 * services through the shared context. The mode constants start at 0 to 4 and are public and
 * non-final, so PermissionsManager's static setup can replace them.
 */
package com.brilanor.appmaster.module.permission.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPermissionsManager implements AppOpsBridge{
    /**
     * Field names are part of the contract, because PermissionsManager copies platform objects
     * into this class by matching declared field names; a renamed field is skipped and keeps its
     * default.
     */
    public static class OpEntry implements Parcelable {
        public int mOp;
        public int mMode;
        long mTime;
        long mRejectTime;
        int mDuration;
        int mProxyUid;
        String mProxyPackageName;

        /**
         * Used by the reflective copier, which fills fields after construction; until then every
         * number is zero and the proxy package is null.
         */
        OpEntry() {
        }

        public OpEntry(int op, int mode) {
            mOp = op;
            mMode = mode;
        }

        public OpEntry(int op, int mode, long time, long rejectTime, int duration, int proxyUid, String proxyPackage) {
            mOp = op;
            mMode = mode;
            mTime = time;
            mRejectTime = rejectTime;
            mDuration = duration;
            mProxyUid = proxyUid;
            mProxyPackageName = proxyPackage;
        }

        /**
         * Reads in the same order writeToParcel writes: two ints, two longs, two ints, then a
         * string. Changing one side without the other shifts every later value, including
         * following entries inside a PackageOps parcel.
         */
        OpEntry(Parcel source) {
            mOp = source.readInt();
            mMode = source.readInt();
            mTime = source.readLong();
            mRejectTime = source.readLong();
            mDuration = source.readInt();
            mProxyUid = source.readInt();
            mProxyPackageName = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int i) {
            dest.writeInt(mOp);
            dest.writeInt(mMode);
            dest.writeLong(mTime);
            dest.writeLong(mRejectTime);
            dest.writeInt(mDuration);
            dest.writeInt(mProxyUid);
            dest.writeString(mProxyPackageName);
        }

        public static final Parcelable.Creator<OpEntry> CREATOR
                = new Parcelable.Creator<OpEntry>() {
            public OpEntry createFromParcel(Parcel source) {
                return new OpEntry(source);
            }

            public OpEntry[] newArray(int size) {
                return new OpEntry[size];
            }
        };

        /**
         * Compares all seven fields, with the proxy package name compared null-safely, and matches
         * hashCode over the same fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OpEntry opEntry = (OpEntry) o;

            if (mDuration != opEntry.mDuration) return false;
            if (mMode != opEntry.mMode) return false;
            if (mOp != opEntry.mOp) return false;
            if (mProxyPackageName != null ? !mProxyPackageName.equals(opEntry.mProxyPackageName) : opEntry.mProxyPackageName != null)
                return false;
            if (mProxyUid != opEntry.mProxyUid) return false;
            if (mRejectTime != opEntry.mRejectTime) return false;
            if (mTime != opEntry.mTime) return false;

            return true;
        }

        /**
         * Each long is folded to an int by xoring its high and low halves: mTime 0x100000002 gives
         * 0x100000002 ^ 0x1, whose low 32 bits are 3.
         */
        @Override
        public int hashCode() {
            int result = 31 + mDuration;
            result = 31 * result + mMode;
            result = 31 * result + mOp;
            result = 31 * result + (mProxyPackageName != null ? mProxyPackageName.hashCode() : 0);
            result = 31 * result + mProxyUid;
            result = 31 * result + (int) (mRejectTime ^ (mRejectTime >>> 32));
            result = 31 * result + (int) (mTime ^ (mTime >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "OpEntry " +
                    "[mOp=" + mOp +
                    ", mMode=" + mMode +
                    ", mTime=" + mTime +
                    ", mRejectTime=" + mRejectTime +
                    ", mDuration=" + mDuration +
                    ", mProxyUid=" + mProxyUid +
                    ", mProxyPackageName=" + mProxyPackageName +
                    "]";
        }
    }
    /**
     * One package, its uid and its per-operation entries, parcelled as name, uid, entry count and
     * then each entry inline.
     */
    public static class PackageOps implements Parcelable {
        public String mPackageName;
        public int mUid;
        public List<OpEntry> mEntries;

        /**
         * Filled by the reflective copier; mEntries stays null when the platform list was null or
         * empty.
         */
        PackageOps() {
        }

        /**
         * Always builds a list, possibly empty, so a PackageOps written with null entries is read
         * back with an empty list, and equals() treats those two as different.
         */
        PackageOps(Parcel source) {
            mPackageName = source.readString();
            mUid = source.readInt();
            mEntries = new ArrayList<>();
            final int N = source.readInt();
            for (int i = 0; i < N; i++) {
                mEntries.add(OpEntry.CREATOR.createFromParcel(source));
            }
        }

        /**
         * Keeps the caller's list itself, so later changes to that list show through this object.
         */
        public PackageOps(String packageName, int uid,
                          List<OpEntry> entries) {
            mPackageName = packageName;
            mUid = uid;
            mEntries = entries;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mPackageName);
            dest.writeInt(mUid);
            // A null mEntries, as packages copied with no entries have, is written as no entries.
            dest.writeInt(mEntries == null ? 0 : mEntries.size());
            // The null check in the condition lets a null list write nothing after the 0 count.
            for (int i=0; mEntries != null && i<mEntries.size(); i++) {
                mEntries.get(i).writeToParcel(dest, flags);
            }
        }

        public static final Parcelable.Creator<PackageOps> CREATOR
                = new Parcelable.Creator<PackageOps>() {
            public PackageOps createFromParcel(Parcel source) {
                return new PackageOps(source);
            }

            public PackageOps[] newArray(int size) {
                return new PackageOps[size];
            }
        };

        /**
         * Entries are compared with List.equals, meaning the same size and OpEntry.equals at each
         * position in order.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PackageOps that = (PackageOps) o;

            if (mEntries != null ? !mEntries.equals(that.mEntries) : that.mEntries != null)
                return false;
            if (mPackageName != null ? !mPackageName.equals(that.mPackageName) : that.mPackageName != null)
                return false;
            if (mUid != that.mUid) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = 31 + (mEntries != null ? mEntries.hashCode() : 0);
            result = 31 * result + (mPackageName != null ? mPackageName.hashCode() : 0);
            result = 31 * result + mUid;
            return result;
        }

        @Override
        public String toString() {
            return "PackageOps " +
                    "[mPackageName=" + mPackageName +
                    ", mUid=" + mUid +
                    ", mEntries=" + mEntries +
                    "]";
        }
    }

    /**
     * Mode values checked against checkOp results; debug builds of PermissionsManager replace each
     * one with the platform constant of the same name, or with -1 when that constant cannot be
     * read.
     */
    public static int modeAllowed = 0;
    public static int modeIgnored = 1;
    public static int modeErrored = 2;
    public static int modeDefault = 3;
    public static int modeAsk = 4;

    /**
     * Subclasses use it to get the app-ops service and the package manager.
     */
    protected Context context;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    AbstractPermissionsManager(Context context){
        this.context = context;
    }
}
