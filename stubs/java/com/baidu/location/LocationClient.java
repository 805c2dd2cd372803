/* Stand-in for the Baidu location service: a device with no position fix. It starts and stops, and
 * requestLocation delivers nothing to the registered listener. */
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	private boolean started;

	public LocationClient(Context context) {
	}

	/**
	 * The listener is dropped here; Baidu's client calls it with each fix.
	 */
	public void registerLocationListener(BDLocationListener listener) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
	}
}
