package com.brilanor.appmaster.module.common.permission;

/**
 * The update dialog's request that its button listeners hand back to UpdateManager.
 */
public class PermissionRequest2 {
}
