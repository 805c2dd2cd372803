/* Stand-in for the ShareSDK sign-in and sharing service: lets the app's code run; no real service.
 * showUser signs in at once with a fixed test identity for the platform and calls the listener's
 * onComplete with ACTION_USER_INFOR on the main looper; removeAccount signs out. */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		db = new PlatformDb(context, getName());
	}

	public abstract String getName();

	public abstract int getId();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getToken() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The flag is ignored here; in ShareSDK, true turns off sign-in through the platform's own
	 * app.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		db.save(getName() + "_test_user", getName() + "_test_token");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR,
							new HashMap<String, Object>());
				}
			}
		});
	}

	public void removeAccount() {
		db.clear();
	}
}
