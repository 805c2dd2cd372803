/* Stand-in for the ShareSDK sign-in and sharing service: the signed-in user id and token of one platform,
 * kept in the app's SharedPreferences so that every instance of the platform sees them. */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private SharedPreferences share;

	PlatformDb(Context context, String platformName) {
		share = context.getSharedPreferences("sharesdk_" + platformName, 0);
	}

	public String getUserId() {
		return share.getString("userId", null);
	}

	public String getToken() {
		return share.getString("token", null);
	}

	void save(String userId, String token) {
		share.edit().putString("userId", userId).putString("token", token)
				.commit();
	}

	void clear() {
		share.edit().clear().commit();
	}
}
