/* Stand-in for the ShareSDK sign-in and sharing service: lets the app's code run; no real service. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
