/* Stand-in for the Baidu location service's fix: lets the app's code run; no real service. */
package com.baidu.location;

public class BDLocation {
	private String city;

	public String getCity() {
		// This is never set, so it is always null here; Baidu's fix carries the city when
		// addresses are requested.
		return city;
	}
}
