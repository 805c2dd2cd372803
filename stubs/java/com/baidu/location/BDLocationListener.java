/* Stand-in for the Baidu location service's listener: lets the app's code run; no real service. */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poi);
}
