/* Stand-in for the ShareSDK Sina Weibo sign-in platform: lets the app's code run; no real service. */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "SinaWeibo";
	}

	@Override
	public int getId() {
		return 2;
	}
}
