/*
 * App-ops calls by package: list the packages for some ops, and read or set one op's mode.
 */
package com.brilanor.appmaster.module.permission.model;

import java.util.List;

interface AppOpsBridge {
    List<AbstractPermissionsManager.PackageOps> getPackagesForOps(int[] ops);
    int checkOp(int op, String packageName);
    void setMode(int op, String packageName, int mode);
}
