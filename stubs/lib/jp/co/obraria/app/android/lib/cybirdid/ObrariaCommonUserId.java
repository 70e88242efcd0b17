/*
 * Stand-in for the maker's common user id library, which can't be had here. Written for this
 * project from its callers: a random id made on first use and kept in the app's private
 * preferences, so it stays the same for the install.
 */
package jp.co.obraria.app.android.lib.cybirdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ObrariaCommonUserId {

	private static final String PREFS = "obraria_common_user_id";
	private static final String KEY = "id";

	public static synchronized String get(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
