/*
 * Sends Google Analytics hits through EasyTracker: an app view carrying store and language custom
 * dimensions, a screen view, and an event. Each method does nothing while ANALYTICS_ON is false,
 * and the static strings are dimension values, screen names, categories and actions for those
 * hits.
 */
package jp.co.obraria.nazo.android.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import jp.co.obraria.nazo.android.objects.status.StatusManager;

public class GAUtils {

	/**
	 * Public and non-final, so other code can switch sending on at runtime; it starts false.
	 */
	public static boolean ANALYTICS_ON = false;
	
	/**
	 * Of these, only GA_GOOGLE_DIMENSION is sent here; the language dimension comes from the
	 * stored setting, not from these constants.
	 */
	public static String GA_ITUNES_DIMENSION		= "iTunes";
	public static String GA_GOOGLE_DIMENSION		= "Google";
	public static String GA_AMAZON_DIMENSION		= "amazon";
	public static String GA_JP_DIMENSION			= "jp";
	public static String GA_EN_DIMENSION			= "en";
	public static String GA_CONCIERGE_DIMENSION		= "concierge";
	public static String GA_MENU_DIMENSION			= "menu";
	
	
	public static String GA_VIEW_INITIAL_LAUNCH						= "new_0";
	public static String GA_VIEW_INITIAL_START							= "new_1";
	public static String GA_VIEW_INITIAL_TERMS							= "new_2";
	public static String GA_VIEW_INITIAL_DISAGREE						= "new_3";
	public static String GA_VIEW_INITIAL_WEB_TERM						= "blackView_agree";
	public static String GA_VIEW_INITIAL_WEB_TRANSFER					= "blackView_data";
	public static String GA_VIEW_COVER									= "cover";
	/**
	 * Names with %d hold integer placeholders, e.g. "chap_%d_%d" formatted with 2 and 5 gives
	 * "chap_2_5".
	 */
	public static String GA_VIEW_TUTORIAL_N								= "tutorial_%d";
	public static String GA_VIEW_REGISTER_USER							= "registUser";
	public static String GA_VIEW_HOME									= "home";
	public static String GA_VIEW_CHAP_N_N								= "chap_%d_%d";
	public static String GA_VIEW_CONCIERGE_N_N							= "concierge_%d_%d";
	public static String GA_VIEW_NAZO_N									= "nazo_%d";
	public static String GA_VIEW_MENU									= "menu";
	public static String GA_VIEW_HIGE									= "hige";
	public static String GA_VIEW_SHOP_POINT								= "shop_point";
	public static String GA_VIEW_SHOP_TRADE								= "shop_trans";
	public static String GA_VIEW_FRIEND									= "friend";
	public static String GA_VIEW_INFORMATION							= "information";
	public static String GA_VIEW_SETTING								= "setting";
	
	
	public static String GA_CATEGORY_ANSWER								= "answer";
	public static String GA_CATEGORY_READ								= "read";
	
	public static String GA_ACTION_CLICK								= "click";

	public static void sendGADemensions(Context context) {
		if(ANALYTICS_ON) {
			// The tracker comes from Utils.getBaseGameActivity(), while the other two methods use
			// the passed context.
			Tracker tracker = EasyTracker.getInstance(Utils.getBaseGameActivity());
			
			String languageSetting = StatusManager.getInstance().getPropertyManager().getLanguageSetting();

			// dimension1 にストア名、dimension2 に言語設定を送る
			tracker.send(MapBuilder.createAppView()
					.set(Fields.customDimension(1), GA_GOOGLE_DIMENSION)
					.set(Fields.customDimension(2), languageSetting)
					.build()
				);
		}
	}

	public static void sendGAScreen(Context context, String contentName) {
		if(ANALYTICS_ON) {
			Tracker tracker = EasyTracker.getInstance(context);

			// 画面名をセットして送る
			tracker.set("&cd", contentName);
			tracker.send(MapBuilder.createAppView().build());
		}
	}
	
	public static void sendGAEvent(Context context, String category, String action, String label, long value) {
		if(ANALYTICS_ON) {
			Tracker tracker = EasyTracker.getInstance(context);
			
			
			// Category, action, label and value map straight onto the event, e.g. GA_CATEGORY_READ
			// with GA_ACTION_CLICK.
			tracker.send(MapBuilder.createEvent(category, action, label, value).build());
		}
	}
}
