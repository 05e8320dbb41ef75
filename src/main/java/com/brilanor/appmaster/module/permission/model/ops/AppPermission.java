/*
 * Holds one app's name, package, uid, system flag, icon and permission ops, keyed by op number in
 * a SparseArray so each op appears at most once. Callers fill it through the setters and addOp.
 * The adapters then read getOps for a single op's mode, or the two counts for a summary. An op
 * counts as disabled whenever its mode is anything other than
 * AbstractPermissionsManager.modeAllowed. OpEntry carries an op's number, mode, label and
 * description, and its mode is the only field that can change after construction.
 */
package com.brilanor.appmaster.module.permission.model.ops;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.brilanor.appmaster.module.permission.model.AbstractPermissionsManager;

/**
 * 一个应用多项权限
 *
 */
public class AppPermission {
    private String appName;
    private String pkgName;
    private boolean systemApp;
    /**
     * Marked transient so serializers that honor the modifier leave the drawable out.
     */
    private transient Drawable icon;
    private SparseArray<OpEntry> ops;
    private int uid;

    public AppPermission() {
        ops = new SparseArray<>();
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Keyed by the entry's op number, so adding a second entry for the same op replaces the first.
     */
    public void addOp(OpEntry op) {
        ops.put(op.op, op);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public String getAppName() {
        return appName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public SparseArray<OpEntry> getOps() {
        return ops;
    }

    public int getOpCount() {
        return ops.size();
    }

    /**
     * Walks the array by index and counts any mode other than modeAllowed, so an app with three
     * ops of which one is allowed returns 2.
     */
    public int getDisabledOpCount() {
        int size = ops.size();
        int disableCount = 0;
        for(int i = 0 ; i < size ; i ++) {
            OpEntry op = ops.valueAt(i);
            if(op.getMode() != AbstractPermissionsManager.modeAllowed) {
                disableCount ++;
            }
        }
        return disableCount;
    }

    @Override
    public String toString() {
        return "appName=" + appName + " pkgName=" + pkgName
                + " systemApp=" + systemApp
                + " opCount=" + getOpCount()
                + " disableOpCount=" + getDisabledOpCount();
    }

    public static class OpEntry {
        private Integer op;
        private Integer mode;
        private String label;
        private String desc;

        /**
         * Copies the four fields; since they are Integer and String values, a later setMode on the
         * copy leaves the source entry unchanged.
         */
        public OpEntry(OpEntry op) {
            this.op = op.op;
            this.mode = op.mode;
            this.label = op.label;
            this.desc = op.desc;
        }

        public OpEntry(Integer op, Integer mode, String label, String desc) {
            this.op = op;
            this.mode = mode;
            this.label = label;
            this.desc = desc;
        }

        public Integer getOp() {
            return op;
        }

        public void setMode(Integer mode) {
            this.mode = mode;
        }

        public Integer getMode() {
            return mode;
        }

        public String getLabel() {
            return label;
        }

        public String getDesc() {
            return desc;
        }

        @Override
        public String toString() {
            return "[ op=" + op + ", mode=" + mode
                    + ", label=" + label + ", desc=" + desc + " ]";
        }
    }
}
