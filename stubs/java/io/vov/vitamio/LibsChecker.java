/* Stand-in for the Vitamio video player's native-library check: lets the app's code run; the libraries are
 * always reported ready. */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
