/*
 * String constants for three ADX event names and for the Chartboost app ID and signature.
 */
package jp.co.obraria.nazo.android.util;

public class SdkConstants {

	public static final String ADX_EVENT_TUTORIAL_END = "tutorial_end";
	public static final String ADX_EVENT_PURCHASE = "purchase";
	public static final String ADX_EVENT_LAUNCH = "launch";

	public static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";

	public static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";

}
