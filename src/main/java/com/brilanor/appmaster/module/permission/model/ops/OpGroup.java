/*
 * Groups the packages that hold one permission op, each with its mode for that op. Packages are
 * added only through addOrUpdatePkg, which keeps at most one entry per package name, matching
 * names without regard to case. The summary list reads getPkgNames for the package count and
 * getChangedCount for how many are not allowed.
 */
package com.brilanor.appmaster.module.permission.model.ops;

import com.brilanor.appmaster.module.permission.model.AbstractPermissionsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一项权限多个应用
 *
 */
public class OpGroup {
    private int op;
    private String name;
    private String desc;
    private List<PkgEntry> pkgs;

    public OpGroup() {
        pkgs =  new ArrayList<>();
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    /**
     * Updates only the mode of the first case-insensitive match and keeps its stored name; with no
     * match the entry is appended at the end.
     */
    public void addOrUpdatePkg(PkgEntry pkg) {
        Iterator<PkgEntry> iter = pkgs.iterator();
        boolean update = false;
        while(iter.hasNext()) {
            PkgEntry next = iter.next();
            if(next.pkgName.equalsIgnoreCase(pkg.pkgName)) {
                next.mode = pkg.mode;
                update = true;
                break;
            }
        }
        if(!update) {
            this.pkgs.add(pkg);
        }
    }

    /**
     * Removes every case-insensitive match through the iterator, which avoids a
     * ConcurrentModificationException from removing inside the loop.
     */
    public void removePkg(String pkgName) {
        Iterator<PkgEntry> iter = pkgs.iterator();
        while(iter.hasNext()) {
            if(iter.next().pkgName.equalsIgnoreCase(pkgName)) {
                iter.remove();
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Counts entries whose mode is not modeAllowed; three packages with one allowed give 2.
     */
    public int getChangedCount() {
        int count = 0;
        Iterator<PkgEntry> iter = pkgs.iterator();
        while(iter.hasNext()) {
            PkgEntry next = iter.next();
            count = next.mode == AbstractPermissionsManager.modeAllowed ? count : count + 1;
        }
        return count;
    }

    /**
     * Returns a new list in insertion order, so changing it leaves the group untouched.
     */
    public List<String> getPkgNames() {
        List<String> apps = new ArrayList<>(pkgs.size());
        Iterator<PkgEntry> iter = pkgs.iterator();
        while(iter.hasNext()) {
            PkgEntry next = iter.next();
            apps.add(next.getPkgName());
        }
        return apps;
    }

    public static class PkgEntry {
        String pkgName;
        int mode;

        public PkgEntry(Integer mode, String pkgName) {
            this.mode = mode;
            this.pkgName = pkgName;
        }

        public String getPkgName() {
            return pkgName;
        }

        @Override
        public String toString() {
            return "[ mode=" + mode
                    + ", pkgName=" + pkgName +  " ]";
        }
    }
}
