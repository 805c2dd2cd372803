/* Stand-in for the Tencent statistics (MTA) service: lets the app's code run; events go nowhere. */
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void trackCustomEvent(Context context, String event, String arg) {
	}
}
