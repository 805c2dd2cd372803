/* Stand-in for the ShareSDK QQ (QZone) sign-in platform: lets the app's code run; no real service. */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "QZone";
	}

	@Override
	public int getId() {
		return 1;
	}
}
