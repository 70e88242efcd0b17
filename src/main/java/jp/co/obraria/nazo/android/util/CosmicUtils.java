/*
 * Holds a site identifier and three course codes, "1" to "3", as string constants.
 */
package jp.co.obraria.nazo.android.util;

public class CosmicUtils {

	public static final String SITE_ID = "YOUR_SITE_ID";
	public static final String COURSE_INSTALL = "1";
	public static final String COURSE_REGIST_USER = "2";
	public static final String COURSE_BILLING = "3";
}
