/* Stand-in for the Baidu location service's request options: lets the app's code run; the options are not used. */
package com.baidu.location;

public class LocationClientOption {
	public static final int NetWorkFirst = 2;

	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPriority(int priority) {
	}
}
