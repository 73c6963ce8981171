/*
 * Stand-in for the map SDK's BMapManager (the real SDK can't be had here): it keeps the
 * engine's started state and reports a good network and key to the listener; no map
 * service is contacted.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private final Context context;
	private boolean started;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		started = key != null && context != null;
		if (listener != null) {
			listener.onGetPermissionState(started ? 0 : 300);
		}
		return started;
	}

	public boolean isStarted() {
		return started;
	}

	public void destroy() {
		started = false;
	}
}
