package com.brilanor.appmaster.module.traffic.network.firewall;

/**
 * The network state the firewall's fork chains follow.
 */
final class InterfaceState {
    /** A hotspot or USB tether is active. */
    boolean isTethered;
}
