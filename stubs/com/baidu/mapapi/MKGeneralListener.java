/*
 * Stand-in for the map SDK's engine listener (the real SDK can't be had here).
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
