/*
 * Stand-in for the WindMill ad SDK: the listener of its ad networks' start.
 */
package com.windmill.sdk;

public interface WMNetworkInitListener {

    void onNetworkInitBefore(int placementId, Object instance);

    void onNetworkInitSuccess(int placementId);

    void onNetworkInitFailed(int placementId, int errorCode, String msg);
}
