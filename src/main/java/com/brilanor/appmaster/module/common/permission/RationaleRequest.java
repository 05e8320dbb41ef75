package com.brilanor.appmaster.module.common.permission;

import java.util.List;

/**
 * A permission request waiting on the user's answer to its rationale.
 */
public class RationaleRequest {
    /**
     * Built only inside the permission package; proceed() and cancel() both pass on the same list
     * given here.
     */
    private final PermissionRequest request;
    private final List<String> permissions;

    RationaleRequest(PermissionRequest request, List<String> permissions) {
        this.request = request;
        this.permissions = permissions;
    }

    /** Asks for the permissions. */
    public void proceed() {
        request.ask(permissions);
    }

    /** Reports the permissions as denied. */
    public void cancel() {
        request.refuse(permissions);
    }
}
