/*
 * Shared string keys used by the web API classes: two custom HTTP header names, the POST parameter
 * names requests send, and the field names read back from parsed responses. Classes such as the
 * download scene implement this interface so they can use the keys without qualifying them.
 */
package jp.co.obraria.nazo.android.util.webapi;

public interface APIConstants {

	static final String APIVERSION_HEADER = "X-CY-APIVERSION";
	static final String TIMEZONE_HEADER = "X-CY-T";

	static final String U_ID = "u_id";
	static final String ACT = "act";
	static final String CHAP = "chap";
	static final String RE_TICKET = "re_ticket";
	static final String USE_TICKET = "use_ticket";
	static final String RE_GLOVE = "re_glove";
	static final String GLOVE = "glove";
	static final String USE_GLOVE = "use_glove";
	static final String HIGE = "hige";
	static final String NAZO = "nazo";
	static final String G_NAZO = "g_nazo";
	/**
	 * HINT and QUIZ are format patterns rather than literal keys; for example, String.format(HINT,
	 * 3) yields "hint[3]".
	 */
	static final String HINT = "hint[%d]";
	static final String QUIZ = "quiz[%d]";
	static final String LANG = "lang";	

	static final String ALLPOINT = "all_point";
	static final String TICKET = "ticket";
	static final String POINT = "point";
	static final String ADD_TYPE = "add_type";
	static final String CAMPAIGN_ID = "campaign_id";
	static final String PAY_DONATION = "pay_donation";
	static final String PRICE = "price";
	static final String COUNTRY = "country";
	static final String PRODUCT_ID = "product_id";
	static final String UUID = "uuid";
	static final String TIMESTAMP = "timestamp";
	static final String TIMEZONE = "timezone";
	static final String RECEIPT = "receipt";
	static final String SIGNATURE = "signature";
	static final String ORDERID = "orderId";

	/**
	 * Response keys are looked up in the result map handed to a listener; for example, URL_RES
	 * holds the download link read by the download scene.
	 */
	static final String ERR_CD_RES = "err_cd";
	static final String URL_RES = "url";
	static final String HINT_RESPONSE = "hint";
	static final String QUIZ_RESPONSE = "quiz";
	static final String VER = "ver";
}
