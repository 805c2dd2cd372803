/* Stand-in for the ShareSDK sign-in and sharing service: hands a message to a callback on the main looper. */
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	public static void sendEmptyMessage(int what, Handler.Callback callback) {
		new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
	}

	public static void sendMessage(Message msg, Handler.Callback callback) {
		new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
