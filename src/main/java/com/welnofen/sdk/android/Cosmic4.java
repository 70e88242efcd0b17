/*
 * Collects device and app details, then sends install, launch, screen-view, purchase and
 * user-profile events as query strings on tracking URLs through a singleton that callers configure
 * once. init() fills the shared fields through setting(), then, on a background thread, reads the
 * advertising ID and decides between a launch log and the first-install flow. The install flow
 * asks the server whether the install is already recorded, stores that outcome in
 * SharedPreferences, and on a positive answer posts to the handler to ask permission for an in-app
 * user ID. That ID is persisted encrypted in several external-storage files so it can be restored
 * later. Every track call builds its URL from the shared fields and hands a log to
 * CM4TrackingServer, so setting() must run before any of them.
 */
package com.welnofen.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose fields are written by setters, by the background threads started in init() and
 * trackInstall(), and by dialog callbacks, with no synchronization between them.
 */
public class Cosmic4 {

	public static final String TAG = Cosmic4.class.getSimpleName();
	/**
	 * Created eagerly when the class loads, so getInstance() never returns null, but the instance
	 * is unusable until setting() or init() has supplied a Context.
	 */
	private static Cosmic4 instance = new Cosmic4();

	private static final String SDK_VERSION = "1.5.1";
    private static final String SDK_NAME = Cosmic4.class.getSimpleName();
    
    /**
     * Fixed at PRODUCTION, so every switch on runMode in installCheck(), url() and installUrl()
     * takes its production branch.
     */
    private static final RunMode runMode = RunMode.PRODUCTION;
    private enum RunMode {
    	PRODUCTION, TEST, DEVELOPMENT
    }
    
    /**
     * All three production URLs read the same system property, so setting it replaces the host for
     * install, tracking and install-check alike; each then appends its own path.
     */
    private static final String CM4_INSTALL_URL = System.getProperty("nazo.cm4", "https://a.track-service.example") + "/i/?";
    private static final String CM4_TRACKING_URL = System.getProperty("nazo.cm4", "https://t.track-service.example") + "/at/?";
    private static final String CM4_INSTALL_CHECK_URL = System.getProperty("nazo.cm4", "https://a.track-service.example") + "/ic/?";
    private static final String CM4_TEST_INSTALL_URL = "http://atest.track-service.example/i/?";
    private static final String CM4_TEST_TRACKING_URL = "http://ttest.track-service.example/at/?";
    private static final String CM4_TEST_INSTALL_CHECK_URL = "http://atest.track-service.example/ic/?";
    private static final String CM4_DEVELOPMENT_INSTALL_URL = "http://dev.track-service.example/i/?";
    private static final String CM4_DEVELOPMENT_TRACKING_URL = "http://dev.track-service.example/at/?";
    private static final String CM4_DEVELOPMENT_INSTALL_CHECK_URL = "http://dev.track-service.example/ic/?";
    
    /**
     * Sent as the User-Agent of the install check, for example "Cosmic4/1.5.1".
     */
    private static final String SDK_USER_AGENT = SDK_NAME + "/" + SDK_VERSION;

    /**
     * Passed as the key to both CM4Encryptor.encrypt() and decrypt(), so files written under one
     * key can only be read back under the same key.
     */
    private static String ENCRYPT_SEED = "ENCRYPT_SEED_PLACEHOLDER";
    
    // カウントタイプ(ログタイプ)
    public enum TrackType {
    	INSTALL_CHECK, // インストールチェック用
		INSTALL, // インストール時
		LAUNCH,	// 起動時
		VIEW, // 画面表示時
		PURCHASE, // 購入完了時
		USER // ユーザー情報登録時
    }
    
    private Context context;
    
    private CM4TrackingServer server = null;
    
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that first loads the
     * class; that thread must have a Looper, and permissionUuid() runs on it.
     */
    private final Handler handler = new Handler();
    /**
     * Held only so the install check can be started on its own thread; it does network I/O and
     * must not run on the UI thread.
     */
    private Runnable installCheckTask = null;

	private SharedPreferences pref = null;
	private ConnectivityManager cm = null;
	private TelephonyManager tm = null;
	private PackageManager pm = null;
	
	/**
	 * コンストラクタ
	 */
	private Cosmic4() {
		// do nothing
	}
	
	/**
	 * インスタンス生成
	 * @return
	 */
	public static Cosmic4 getInstance() {
		return instance;
	}
    
	/**
	 * 変数初期化
	 * @param context コンテキスト
	 * @param siteId サイト識別ID
	 * @param courseId コース識別ID
 	 * @param price 購入金額
	 */
	public void setting(Context context, String siteId, String courseId, Integer price) {
		// Must be called before any track method, because pref, cm, tm, pm and server stay null
		// until this runs.
		this.context = context;
		
		// pref and tm are assigned first because uuid(), country() and carrier(), called below,
		// read them.
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		pm = context.getPackageManager();

		// サイト識別ID
		poid = siteId;
		// コース識別ID
		mbid = courseId;
		// 広告識別ID
		mbaf = pref.getString("CM4_MBAF", "");
		// アプリ内ユーザーID(cm4au)の取得
		app_uid = uuid();
		// 機種名
		device = device();
		// デバイス名(IOS/ARD/PC/OTH)
		os = os();
		// 地域名(JP)
		country = country();
		// 携帯業者(0:その他, 1:docomo, 2:au, 3:softbank)
		carrier = carrier();
		// 購入金額
		this.price = price;
		// アプリバージョン
		app_ver = getAppVersion("");
		
		// インスタンス生成
		server = CM4TrackingServer.getInstance();
    }
    
    /**
     * 作成処理
     * @param context コンテキスト
     * @param siteId サイト識別ID
     * @param courseId コース識別ID
     * @param price 購入金額
     */
	public void init(Context context, String siteId, String courseId, Integer price) {
		// 初期設定
		setting(context, siteId, courseId, price);

		// 非同期でインストールログを送信
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int retCode = 0;
				// Only a SUCCESS result leads to an advertising-ID lookup; otherwise adid keeps
				// its current value, initially "".
				retCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Cosmic4.this.context);
				if (retCode == ConnectionResult.SUCCESS ) {
					AdvertisingIdClient.Info adInfo = null;
					try {
						// This call blocks, which is one reason the body runs on a separate thread
						// rather than the caller's.
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cosmic4.this.context.getApplicationContext());
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// adInfo stays null after any of the caught exceptions, and adid is then left
					// unchanged.
					if(adInfo != null) {
						// 広告ID(cm4ai)をセット
						adid = adInfo.getId();
						// When limit-ad-tracking is on, the ID just read is replaced by "" so it
						// is never sent.
						optOutEnabled = adInfo.isLimitAdTrackingEnabled();
						// 広告トラッキング制限をした場合は広告IDを破棄する（空で送信）
						if(optOutEnabled == true) {
							adid = "";
						}
					}
				}

				// ・既にインストールログ取得済みのとき
				if(pref.getBoolean("CM4_INSTALLED", false) == true) {
					// 起動ログを送信する
					trackLaunch();

				// 初インストールと判断し、インストール処理を行う
				} else {
					// インストールログを送信する
					trackInstall();
				}
			}
		});
		// init() returns at once; the choice between trackLaunch() and trackInstall() depends on
		// the CM4_INSTALLED flag and happens on this thread.
		thread.start();
    }

	/*
	 * アプリID、SDKバージョン、ユーザーID(端末ID)、端末情報を文字列データとして持つ
	 */
	// サイト識別ID
	private String poid = "";
	// コース識別ID
	private String mbid = "";
	// 広告識別ID
	private String mbaf = "";
	// アプリ内ユーザーID
	private String app_uid = "";
	// 機種名
	private String device = "";
	// アプリバージョン
	private String app_ver = "";
	// デバイス名(IOS/ARD/PC/OTH)
	private String os = "";
	// 国コード(JP)
	private String country = "";
	// 携帯業者(0:その他, 1:docomo, 2:au, 3:softbank)
	private String carrier = "";
	// 価格
	private Integer price = 0;

	// クラス名
	private String class_name = "";
	// 外部広告識別ID(cm4si)
	private String ext_mbaf = "";
	
	// 購入商品のコース識別ID
	private String product_mbid = "";
	// 購入商品識別ID
	private String product_code = "";
	// 購入商品名
	private String product_name = "";
	// 購入商品価格
	private Integer product_price = 0;
	
	// ユーザー
	// alphanumだけの31桁のサイト上のユーザー識別ID
	private String usr_data_id = "";
	// F:女性, M:男性, A:無回答
	private String usr_data_sex = "";
	// 誕生月 (日はNG。月だけ)
	private String usr_data_birth_m = "";
	// ユーザーIDから推測できる地域
	private String usr_data_area = "";
	// 既婚か未婚か 1:未婚, 2:既婚
	private String usr_data_married = "";
	// 子供(0,1,2,3,A) 0:なし, 1:1人, 2:2人, 3:3人, A:3人以上
	private String usr_data_children = "";
	// 「その他」(1:はい, 2:いいえ)
	private String usr_data_option1 = "";
	// 「その他1」(半角英数字30文字以内)
	private String usr_data_option2 = "";
	// 「その他2」(半角英数字30文字以内)
	private String usr_data_option3 = "";

	// ブラウザ表示の有無(YES)
	private Boolean show_browser = true;
	// 確認アラート画面の表示(YES)
	private Boolean show_alert = true;
	// アラート画面のtitle
	private String title = "データの取得について";
	// アラート画面のmessage
	private String message = "本サービスでは、個人を特定できない範囲でデータを取得し、サービスの向上に活用します。";
	// アプリ起動判別用のスキーム名
	private String url_scheme = "";
	// 自動起動する設定(auto:自動起動, none:自動起動しない)
	private String app_launch = "";
	// 広告ID.
	private String adid = "";
	// 広告追跡制限の有無
	private Boolean optOutEnabled = false;

	// アラート画面の表示(YES)
	private Boolean show_uuid_alert = true;
	// アラート画面のtitle
	private String uuid_title = "データの取得について";
	// アラート画面のmessage
	private String uuid_message = "本サービスでは、個人を特定できない範囲でデータを取得し、サービスの向上に活用します。";
	// アプリ内ユーザIDの利用許可
	private Boolean use_uuid = true;
	
	/**
	 * アプリトラッキング情報を文字列として取得する
	 * @return String
	 */
	@Override
	public String toString() {
		// Builds a snapshot of the identifying fields; the result is "" if the JSON build throws.
		String result = "";
		try {
			// アプリトラッキング情報
			JSONObject cosmic4Object = new JSONObject();
			cosmic4Object.put("version", SDK_VERSION);
			cosmic4Object.put("cm4pi", poid);
			cosmic4Object.put("cm4ci", mbid);
			cosmic4Object.put("cm4si", mbaf);
			cosmic4Object.put("cm4au", app_uid);
			cosmic4Object.put("cm4ai", adid);
			cosmic4Object.put("cm4dv", device);
			cosmic4Object.put("cm4os", os);
			cosmic4Object.put("cm4ct", country);
			cosmic4Object.put("cm4cr", carrier);
			cosmic4Object.put("cm4av", app_ver);
			// JSON化
			JSONObject jsonObject = new JSONObject();
			// The fields are nested under TAG, so the output looks like
			// {"Cosmic4":{"version":"1.5.1",...}}.
			jsonObject.put(Cosmic4.TAG, cosmic4Object);
			// 文字列として取得する
			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	public void setShowBrowser(Boolean show_browser) {
		this.show_browser = show_browser;
	}
	public Boolean getShowBrowser() {
		return this.show_browser;
	}

	public void setShowAlert(Boolean show_alert) {
		this.show_alert = show_alert;
	}
	public Boolean getShowAlert() {
		return this.show_alert;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitlet() {
		return this.title;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return this.message;
	}
	
	/*
	 * アプリ起動判別用のスキーム名.
	 */
	public void setUrlScheme(String url_scheme) {
		this.url_scheme = url_scheme;
	}
	
	/*
	 * アプリ自動起動する設定に変更する.
	 */
	public void setAutoAppLaunch(Boolean flag) {
		// Until this is called app_launch stays "", and installUrl() sends cm4al as an empty
		// value.
		if(flag) {
			app_launch = "auto";
		} else {
			app_launch = "none";
		}
	}
	
	/*
	 * アプリ起動判別用のスキーム名を取得する.
	 */
	public String getUrlScheme() {
		return this.url_scheme;
	}

	/*
	 * 広告IDを取得する
	 */
	public String getAdId() {
		return this.adid;
	}
	
	/*
	 * 広告IDを設定する
	 */
	public void setAdId(String adid) {
		this.adid = adid;
	}
	
	/*
	 * アプリ内ユーザIDのアラート画面表示の有無を取得する.
	 */
	public Boolean getShowUuidAlert() {
		return show_uuid_alert;
	}

	/*
	 * アプリ内ユーザIDのアラート画面を表示する(デフォルト) / 非表示にする.
	 */
	public void setShowUuidAlert(Boolean show_uuid_alert) {
		this.show_uuid_alert = show_uuid_alert;
	}

	/*
	 * アプリ内ユーザIDのアラート画面に表示title取得する.
	 */
	public String getUuidTitle() {
		return this.uuid_title;
	}

	/*
	 * アプリ内ユーザIDのアラート画面に表示するtitle設定する.
	 */
	public void setUuidTitle(String uuid_title) {
		this.uuid_title = uuid_title;
	}

	/*
	 * アプリ内ユーザIDのアラート画面に表示するmessage取得する.
	 */
	public String getUuidMessage() {
		return this.uuid_message;
	}

	/*
	 * アプリ内ユーザIDのアラート画面に表示するmessage設定する.
	 */
	public void setUuidMessage(String uuid_message) {
		this.uuid_message = uuid_message;
	}
	
	/*
	 * アプリ内ユーザIDの利用を許可するか取得する.
	 */
	public Boolean getUseUuid() {
		return use_uuid;
	}

	/*
	 * アプリ内ユーザIDの利用を許可する（デフォルト)/禁止する.
	 */
	public void setUseUuid(Boolean use_uuid) {
		this.use_uuid = use_uuid;
	}
	
	/*
	 * アプリ起動判別用のスキーム名からの起動処理.
	 */
	public void receiveUrlScheme(Intent intent) {
		// Records the cm4si query value from a VIEW intent as ext_mbaf, which the VIEW, PURCHASE
		// and USER logs send; any other intent leaves the previous value in place.
		String action = intent.getAction();
		String cm4si = "";

		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				// getQueryParameter returns null when the key is absent, and in that case ext_mbaf
				// is not overwritten.
				if((cm4si = uri.getQueryParameter("cm4si")) != null) {
					this.ext_mbaf = cm4si;
				}
			}
		}
	}

	/**
	 * インストールログを送信する
	 */
	private void trackInstall() {
		// インストールリファラーの設定
		mbaf = pref.getString("CM4_INSTALL_REFERRER", null);
		// mbaf has just been replaced with the stored referrer, which may be null; queryString()
		// skips cm4si for INSTALL when it is null.
		try {
			// インストールログ送信処理
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
			// リファラを保持しない
			final SharedPreferences.Editor editor = preference.edit();

	        // サーバ上にすでにインストールログが送信されているのかチェック
			// UIスレッド以外で実行すること
			installCheckTask = new Runnable() {
				public void run() {
			        // サーバが応答したときだけインストール済みとし、応答がなければ次回の起動で再チェックする
			        final Boolean installed = installCheck();
			        // Any definite answer, true or false, clears the stored referrer and sets
			        // CM4_INSTALLED, so the next init() sends a launch log; a null answer leaves
			        // both in place so the check runs again on the next start.
			        if(installed != null) {
			        	editor.remove("CM4_INSTALL_REFERRER");
			        	editor.putBoolean("CM4_INSTALLED", true);
			        	editor.commit();
			        }
			        // Only a true answer leads to permissionUuid(), and that call is posted to the
			        // handler because it may show a dialog.
			        if(Boolean.TRUE.equals(installed)) {
			        	// メインスレッド上で実行
			        	handler.post(new Runnable() {
			        		public void run() {
			        			// サーバのトラッキングDBに追加がされたことを確認できたので、クライアント側のアプリに通知する
			        			permissionUuid();
			        		}
			        	});
					}
				}
			};
			// The check runs on its own thread, so this method returns before the server answers.
			new Thread(installCheckTask).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * インストールチェック
	 * @return サーバ上にデータがあればtrue、なければfalse、応答がなければnull
	 */
	private Boolean installCheck() {
		// Returns null without any request when isConnected() is false.
		Boolean result = null;
		// ネットワーク状態を取る
		if(isConnected()) {
	        // サーバー上に送信済みかの確認
			String url = "";
	        // Only the base URL depends on the run mode; the query is always built for
	        // INSTALL_CHECK, which adds cm4ci to the common fields.
	        switch(runMode) {
	        case PRODUCTION:
	        	// 本番環境
	        	url = CM4_INSTALL_CHECK_URL;
	        	break;
	        case TEST:
	        	// テスト環境
	        	url = CM4_TEST_INSTALL_CHECK_URL;
	        	break;
	        case DEVELOPMENT:
	        	// 開発環境
	        	url = CM4_DEVELOPMENT_INSTALL_CHECK_URL;
	        	break;
			}
	        // クエリパラメータ追加
	        url += queryString(TrackType.INSTALL_CHECK);
			HttpGet httpGet = new HttpGet(url);
	    	DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// 5-second connect timeout and 10-second read timeout, both in milliseconds, so a dead
			// server makes this return null after at most about 15 seconds of waiting.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			params.setParameter("http.useragent", getUserAgent());
			try {
				HttpResponse response = httpClient.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				// A non-200 status leaves result null; with 200 the body "1" gives true and any
				// other body, including an empty one, gives false.
				if(statusCode == 200) {
					// 結果取得
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					final String responseString = out.toString();
					result = false;
					// サーバ上にデータがある
					if(responseString.equals("1")) {
						result = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in the finally block, so the client's connections are released whether the
				// request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
    /**
     * 起動ログを送信する
     */
	private void trackLaunch() {
		// addTrack() may skip the log when both app_uid and adid are "", so a launch is not always
		// recorded.
		try {
			// 起動ログ送信処理
			addTrack(TrackType.LAUNCH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 画面表示ログを送信する
	 * @param activity 画面インスタンス
	 */
	public void trackView(Activity activity) {
		// クラス名を取得する
	    Class<?> clazz = activity.getClass();
	    // Stores the fully qualified class name, such as "com.example.MainActivity", which the
	    // VIEW query sends as cm4pg.
	    class_name = clazz.getName();
		try {
			// 画面表示ログ送信処理
			addTrack(TrackType.VIEW);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 購入完了ログを送信する
     * @param activity 画面インスタンス
     * @param siteId コース識別ID
     * @param productCode 購入商品識別ID
     * @param productName 購入商品名
     * @param productPrice 購入商品価格
     */
	public void trackPurchase(Activity activity, String siteId, String productCode, String productName, Integer productPrice) {
		// siteId is sent as cm4ci of the PURCHASE log; a null among siteId, productCode or
		// productName makes URLEncoder throw inside addTrack(), and the catch below drops the log.
		product_mbid = siteId;
		product_code = productCode;
		product_name = productName;
		product_price = productPrice;
		
		try {
			// 購入完了ログ送信
			addTrack(TrackType.PURCHASE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
    /**
     * ユーザー情報登録ログを送信する
     * @param activity 画面インスタンス
     * @param userId ユーザーID(alphanumだけの31桁のサイト上のユーザー識別ID)
     * @param Sex ユーザーの性別(M:男、F:女、A:無回答)
     * @param birth_m ユーザーの誕生月(月だけ)(00～12)
     * @param area ユーザーIDから推測できる地域(不明:0　北海道:1 東北:2 関東:3 中部:4 関西:5 中国:6 四国:7 九州:8 沖縄:9)
     * @param married 既婚か未婚か(0: 不明、1: 未婚、2: 既婚)
     * @param children 子供(0:なし, 1:1人, 2:2人, 3:3人, A:3人以上)
     * @param option1 その他(1: はい、2: いいえ)
     * @param option2 その他1
     * @param option3 その他2
     */
	public void trackUser(Activity activity, String userId, String Sex, String birth_m, String area,
    		String married, String children, String option1, String option2, String option3) {

		// All nine values go through URLEncoder.encode() in queryString(), so a null argument
		// throws there, the catch below swallows it, and no USER log is added.
		usr_data_id = userId;
		usr_data_sex = Sex;
		usr_data_birth_m = birth_m;
		usr_data_area = area;
		usr_data_married = married;
		usr_data_children = children;
		usr_data_option1 = option1;
		usr_data_option2 = option2;
		usr_data_option3 = option3;
		
		try {
			// ユーザー情報登録
			addTrack(TrackType.USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * md5処理
     * @param input
     * @return hash
     */
	private static String md5(String input) {
		// Returns "" only if the MD5 provider is missing; otherwise the 16 digest bytes become 32
		// lowercase hex characters.
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		md.update(input.getBytes());
		byte[] message_digest = md.digest();

		StringBuffer sb = new StringBuffer();
		for(int i = 0;i < message_digest.length;i++){
			// Pads single-digit bytes; for example 0x0a would otherwise come out as "a" and shift
			// every later character.
			if( (message_digest[i] & 0xff) < 0x10 )
				sb.append( "0" + Integer.toHexString( message_digest[i] & 0xff));
			else 
				sb.append(Integer.toHexString(message_digest[i] & 0xff) );
		}
		return sb.toString();
	}
	
    /**
     * 外部ストレージが操作可能か否か
     * @return 結果
     */
	private Boolean checkExternalStorage() {
		// A read-only mount counts as unusable along with every other state, because storeUuid()
		// must be able to write.
		String state = Environment.getExternalStorageState();
		
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * 外部ストレージのパスを取得する
	 * @return path
	 */
	private String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * Uuidを保存するpathの一覧を取得する
	 * @return path ArrayList<String>
	 */
	private ArrayList<String> getUuidFilePaths() {
		// Produces four candidate paths from the hash h of the package name: <ext>/h/appinfo.txt,
		// <ext>/sys_tmp/h.txt, Downloads/h.txt and DCIM/h.txt; restoreUuid() reads them in this
		// order.
		String tmp = Cosmic4.md5(context.getPackageName());
		ArrayList<String> pathList = new ArrayList<String>();
		
		pathList.add(getExternalStoragePath() + "/" + tmp + "/" + "appinfo.txt");
		
		File file1 = new File(getExternalStoragePath() + "/" + tmp);
		if (!file1.exists()) {
			// Creates the parent directories of the first two paths as a side effect; the
			// Downloads and DCIM folders are not created here.
			file1.mkdirs();
		}
		
		tmp += ".txt";
		pathList.add(getExternalStoragePath() + "/" + "sys_tmp" + "/" + tmp);
		
		File file2 = new File(getExternalStoragePath() + "/" + "sys_tmp");
		if (!file2.exists()) {
			file2.mkdirs();
		}
		
		// ダウンロードフォルダ
		pathList.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + tmp);
		
		// カメラフォルダ
		pathList.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + tmp);
		return pathList;
	}
	
	/**
	 * ファイルの読み取り
	 * @param path
	 * @return data
	 */
	private static String readTextFile(String path) {
		// Concatenates lines with their line breaks removed, so a stored ID spread across lines
		// would be joined; returns null on any IOException, including a missing file.
		InputStream is = null;
		BufferedReader reader = null;
		String data = null;
		try {
			is = new FileInputStream(path);
			reader = new BufferedReader(new InputStreamReader(is));
			final StringBuffer sb = new StringBuffer();
			while(true){
				final String line = reader.readLine();
				if(line == null){
					break;
				}
				sb.append(line);
			}
			data = sb.toString();
		} catch (final IOException e) {
			e.printStackTrace();
			data = null;
		} finally {
			try {
				if(reader != null){
					reader.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 * ファイルの書き込み
	 * @param path
	 * @param data
	 * @return result
	 */
	private static boolean writeTextFile(String path, String data) {
		// Replaces any existing file content; the text is copied in 4096-character chunks, and
		// false is returned if opening or writing throws.
		boolean result = true;
		
		BufferedWriter bw = null;
		StringReader reader = null;
		try {
			FileWriter fw = new FileWriter(path);
			bw = new BufferedWriter(fw);

		 	reader = new StringReader(data);

			char[] buf = new char[4096];
			int nRet = 0;
		    while (true){
		        nRet = reader.read(buf, 0, buf.length);
		        if(nRet == -1) break;
		        bw.write(buf, 0, nRet);
		    }
		    reader.close();
		    // Closing here flushes the buffer; the finally block closes again, which for these
		    // writers and readers has no effect.
		    bw.close();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if(reader != null){
					reader.close();
				}
				if(bw != null) {
					bw.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
    /**
     * アプリ内ユーザーIDを取得する
     * @return uuid
     */
	private String uuid() {
		// Returns "" unless CM4_USE_UUID has been stored as true, which only permissionUuid()
		// does; setting() therefore gives "" on a first run.
		String uuid = "";
		// ・アプリ内ユーザIDの利用許可が取れていない場合
		if(!pref.getBoolean("CM4_USE_UUID", false)) {
			uuid = "";

		// ・アプリ内ユーザIDの利用許可を取得済み
		} else {
			// A value in preferences wins over the copies on external storage.
			uuid = pref.getString("CM4_UUID", null);

			// SPに無い場合は取得してSPに保存する
			if(uuid == null) {
				// On the first permitted call the ID comes from the storage files or is newly
				// generated, then cached in preferences so later calls skip the files.
				uuid = getDeviceUuid();
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("CM4_UUID", uuid);
				editor.commit();
	
			} else {
				// Re-writes the cached ID to any storage path where its file no longer exists;
				// existing files are left as they are.
				storeUuid(uuid);
			}
		}
		return uuid;
	}

    /**
     * UUIDを作成して保存
     * @return uuid
     */
	private String createUuid() {
		// A restored ID is returned as is and is not written back here; only a freshly generated
		// one is stored.
		String uuid = restoreUuid();
		if(uuid == null) {
			uuid = UUID.randomUUID().toString();
			storeUuid(uuid);
		}
		return uuid;
	}

    /**
     * ストレージからuuidを取得する
     * @return uuid
     */
	private String restoreUuid() {
    	// Returns null when storage is not mounted writable, when no file yields content, or when
    	// decryption throws.
    	String uuid = null;

    	// 外部ストレージの接続状態を取得する
		if(checkExternalStorage()) {
			ArrayList<String> pathList = getUuidFilePaths();
			for(String filePath : pathList) {
				File file = new File(filePath);
				if(!file.exists()){
					continue;
				}
				// A file that fails to read moves the loop on to the next path, but the first file
				// that reads is used even if its decryption later fails.
				uuid = readTextFile(filePath);
				if(uuid != null){
					break;
				}
			}

			// uuidが無い時
			if(uuid == null){
				return null;
			}
			// The file content is trimmed before decryption so stray whitespace does not reach
			// CM4Encryptor.
			uuid = uuid.trim();
			try {
				uuid = CM4Encryptor.decrypt(ENCRYPT_SEED, uuid);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		} else {
			return null;
		}

		return uuid;
	}

    /**
     * uuidをローカルに保存する
     * @param uuid
     * @return result
     */
	private Boolean storeUuid(String uuid) {
		// Returns true when every path already has a file, since nothing needs writing; returns
		// false if encryption fails, storage is not writable, or any write fails, and the loop
		// stops at the first failed write.
		boolean encryptResult = true;

		try {
			uuid = CM4Encryptor.encrypt(ENCRYPT_SEED, uuid);
		} catch (Exception e1) {
			e1.printStackTrace();
			encryptResult = false;
			return encryptResult;
		}

		if(checkExternalStorage()) {
			ArrayList<String> pathList = getUuidFilePaths();
			for(String filePath : pathList) {
				File file = new File(filePath);
				if(!file.exists()) {
					boolean result = writeTextFile(filePath, uuid);
					if(!result) {
						encryptResult = false;
						break;
					}
				}
			}
		} else {
			encryptResult = false;
		}
		return encryptResult;
	}

    /**
     * アプリユーザーID(Device Uuid)を取得する
     * @return uuid
     */
	private String getDeviceUuid() {
		// アプリユーザーID(Device Uuid)を生成
    	String uuid = createUuid();
		// Reached only from uuid() when preferences hold no ID.
		return uuid;
	}
	
    /**
     * 機種名を取得する
     * @return String device
     */
	private String device() {
		// Returns the device code name from Build.DEVICE, not a marketing model name.
		return Build.DEVICE;
	}
	
    /**
     * 端末のOSを取得する
     * @return String OS(IOS/ARD/PC/OTH)
     */
	private String os() {
		// Fixed at "ARD" for this platform, one of the codes IOS/ARD/PC/OTH.
		return "ARD";
	}
	
    /**
     * 国名を取得する
     * @return String country
     */
	private String country() {
		// Returns the SIM country as a lowercase ISO code, for example "jp", or "" when no SIM is
		// available.
		return tm.getSimCountryIso();
	}
	
    /**
     * キャリア名を取得する
     * @return carrier
     */
	private String carrier() {
		// Matching runs in order on the lowercased SIM operator name, and the first hit wins; for
		// example "NTT DOCOMO" becomes "ntt docomo", which contains "ntt" and gives "1". No match
		// leaves "0".
		String carrier = "0";

		String networkOperatorName = tm.getSimOperatorName().toLowerCase(Locale.getDefault());
		if (networkOperatorName.indexOf("ntt") != -1) {
			carrier = "1";
		} else
		if (networkOperatorName.indexOf("au") != -1) {
			carrier = "2";
		} else
		if (networkOperatorName.indexOf("softbank") != -1) {
			carrier = "3";
		}
		return carrier;
	}
	
    /**
     * Manifest.xmlからアプリバージョンを取得
     * @param String appVer
     * @return appVer
     */
	private String getAppVersion(String appVer) {
		// Appends the manifest versionName to the prefix, so getAppVersion("") gives a value such
		// as "1.2", or "0" if the package lookup fails.
		String result = appVer;
		// AndroidManifest.xmlより、バージョン名を取得する
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			result += packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			result += "0";
		}
		return result;
	}
	
	/**
	 * UUIDを新規作成する
	 * @return
	 */
	public static String generateUuid() {
		// Unlike createUuid(), this neither reads nor writes the storage files.
		return UUID.randomUUID().toString();
	}
	
	/**
	 * ネットワークが接続されているかチェックする
	 */
	public boolean isConnected() {
		// False when there is no active network, so installCheck() returns null and the install
		// state is checked again on the next init().
		boolean isConnected = false;
		// ネットワーク状態を取る
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			isConnected = cm.getActiveNetworkInfo().isConnected();
		}
		return isConnected;
	}

	/**
	 * User-Agentを返却する
	 */
	public String getUserAgent() {
		// Fixed at class load from the SDK name and version constants.
		return SDK_USER_AGENT;
	}

	/**
	 * サーバーに送信するURLを取得する
	 * @return
	 */
	private String url(TrackType type) {
		// Within a run mode every track type uses the same tracking URL; the type only changes the
		// query that queryString() appends.
		String url = "";
		
        switch(runMode) {
        case PRODUCTION:
        	// 本番環境
        	switch(type) {
			case INSTALL:
				url = CM4_TRACKING_URL;
				break;
			default:
				url = CM4_TRACKING_URL;
			}
        	break;

        case TEST:
        	// テスト環境
        	switch(type) {
			case INSTALL:
				url = CM4_TEST_TRACKING_URL;
				break;
			default:
				url = CM4_TEST_TRACKING_URL;
        	}
        	break;

        case DEVELOPMENT:
        	// 開発環境
        	switch(type) {
			case INSTALL:
				url = CM4_DEVELOPMENT_TRACKING_URL;
				break;
			default:
				url = CM4_DEVELOPMENT_TRACKING_URL;
			}
        	break;
		}
		
		// クエリパラメータ追加
        url += queryString(type);
		return url;
	}
	
	/**
	 * クエリパラメータを返す
	 * @param type トラックタイプ
	 * @return
	 */
	private String queryString(TrackType type) {
		// Eight common fields come first, then the fields for the given type; cm4au, cm4ai, cm4ct
		// and cm4cr are appended without URL encoding, and any encoded field that is null makes
		// URLEncoder throw.
		String queryString = "";
		
		// サイト識別ID
		queryString += "cm4pi" + "=" + URLEncoder.encode(poid);
		// アプリ内ユーザーID
    	queryString += "&" + "cm4au" + "=" + app_uid;
		// 広告用の端末ID
    	queryString += "&" + "cm4ai" + "=" + adid;
		// 機種名
    	queryString += "&" + "cm4dv" + "=" + URLEncoder.encode(device);
		// OS
    	queryString += "&" + "cm4os" + "=" + URLEncoder.encode(os);
		// 国
    	queryString += "&" + "cm4ct" + "=" + country;
		// キャリア
    	queryString += "&" + "cm4cr" + "=" + carrier;
		// アプリバージョン
    	queryString += "&" + "cm4av" + "=" + URLEncoder.encode(app_ver);
		
        // For example, a LAUNCH log ends with "&cm4ci=<encoded mbid>&cm4tt=1" after the common
        // fields.
        switch(type) {
		case INSTALL_CHECK:
			// コース識別ID
			queryString += "&" + "cm4ci" + "=" + URLEncoder.encode(mbid);
			break;
		case INSTALL:
			// コース識別ID
			queryString += "&" + "cm4ci" + "=" + URLEncoder.encode(mbid);
			// 広告識別ID
	        if(mbaf != null) {
				// The null check is needed only for this case, because trackInstall() may have set
				// mbaf to null from preferences.
				queryString += "&" + "cm4si" + "=" + URLEncoder.encode(mbaf);
	        }

			// トラックタイプ(0:インストール, 1:アプリ起動, 2:画面遷移, 3:購入完了
			queryString += "&" + "cm4tt" + "=0";
			// 購入金額
	        queryString += "&" + "cm4pr" + "=" + price;
			break;
		case LAUNCH:
			// コース識別ID
			queryString += "&" + "cm4ci" + "=" + URLEncoder.encode(mbid);
			// トラックタイプ(0:インストール, 1:アプリ起動, 2:画面遷移, 3:購入完了)
			queryString += "&" + "cm4tt" + "=1";
			break;
		case VIEW:
			// 外部広告識別ID
			queryString += "&" + "cm4si" + "=" + URLEncoder.encode(ext_mbaf);
			// トラックタイプ(0:インストール, 1:アプリ起動, 2:画面遷移, 3:購入完了)
			queryString += "&" + "cm4tt" + "=2";
			// クラス名
	        queryString += "&" + "cm4pg" + "=" + URLEncoder.encode(class_name);
			break;
		case PURCHASE:
			// コース識別ID
			queryString += "&" + "cm4ci" + "=" + URLEncoder.encode(product_mbid);
			// 外部広告識別ID
			queryString += "&" + "cm4si" + "=" + URLEncoder.encode(ext_mbaf);
			// トラックタイプ(0:インストール,1:アプリ起動,2:画面遷移,3:購入完了)
			queryString += "&" + "cm4tt" + "=3";
			// 購入商品識別ID
			queryString += "&" + "cm4pc" + "=" + URLEncoder.encode(product_code);
			// 購入商品名
	        queryString += "&" + "cm4pn" + "=" + URLEncoder.encode(product_name);
			// 購入商品価格
	        queryString += "&" + "cm4pr" + "=" + product_price;
			break;
		case USER:
			// トラックタイプ(0:インストール, 1:アプリ起動, 2:画面遷移, 3:購入完了, 4:ユーザー情報登録)
			queryString += "&" + "cm4tt" + "=4";
			// 外部広告識別ID
			queryString += "&" + "cm4si" + "=" + URLEncoder.encode(ext_mbaf);
			// ユーザーID
	        queryString += "&" + "cm4di" + "=" + URLEncoder.encode(usr_data_id);
			// ユーザーの性別(M:男、F:女、A:無回答)
	        queryString += "&" + "cm4sx" + "=" + URLEncoder.encode(usr_data_sex);
			// ユーザーの誕生月(月だけ)(00～12)
	        queryString += "&" + "cm4bm" + "=" + URLEncoder.encode(usr_data_birth_m);
	        // ユーザーIDから推測できる地域(不明:0　北海道:1 東北:2 関東:3 中部:4 関西:5 中国:6 四国:7 九州:8 沖縄:9)
	        queryString += "&" + "cm4ar" + "=" + URLEncoder.encode(usr_data_area);
			// 「既婚か未婚か 1:未婚, 2:既婚
	        queryString += "&" + "cm4ma" + "=" + URLEncoder.encode(usr_data_married);
			// 「子供(0,1,2,3,A) 0:なし, 1:1人, 2:2人, 3:3人, A:3人以上
	        queryString += "&" + "cm4ch" + "=" + URLEncoder.encode(usr_data_children);
			// 「その他（1:はい、2・いいえ）」
	        queryString += "&" + "cm4o1" + "=" + URLEncoder.encode(usr_data_option1);
			// 「その他1」(半角英数字30文字以内)
	        queryString += "&" + "cm4o2" + "=" + URLEncoder.encode(usr_data_option2);
			// 「その他２」(半角英数字30文字以内)
	        queryString += "&" + "cm4o3" + "=" + URLEncoder.encode(usr_data_option3);
			break;
		}
		return queryString;
	}
	
	/**
	 * ログを追加する
	 */
	private void addTrack(TrackType type) {
		// ・インストールログは常に送信する
        // ・それ以外はUUIDか広告IDを取得できた場合のみ
        if((type == TrackType.INSTALL) || ((!"".equals(this.app_uid)) || (!"".equals(this.adid)))) {
	        // ログ追加
			CM4TrackLog trackLog = new CM4TrackLog(url(type), type);
			// Needs server from setting(); before that this line throws NullPointerException.
			server.addLog(trackLog);
        }
	}
	
	/**
	 * インストールログ送信用URL取得.
	 */
	public String installUrl() {
		// Uses the install base URL instead of the tracking one and adds cm4us and cm4al after the
		// INSTALL query, so it reflects mbaf, url_scheme and app_launch as they are when called.
		String url = "";
        switch(runMode) {
        case PRODUCTION:
        	// 本番環境
        	url = CM4_INSTALL_URL;
        	break;
        case TEST:
        	// テスト環境
        	url = CM4_TEST_INSTALL_URL;
        	break;
        case DEVELOPMENT:
        	// 開発環境
        	url = CM4_DEVELOPMENT_INSTALL_URL;
        	break;
		}
		// クエリパラメータ追加
		url += queryString(TrackType.INSTALL);
		// アプリのURLスキーム名を追加
		url += "&" + "cm4us" + "=" + URLEncoder.encode(url_scheme);
		// アプリを自動起動するか否かを追加
		url += "&" + "cm4al" + "=" + URLEncoder.encode(app_launch);
		return url;
	}
		
	/*
	 * アプリ内ユーザIDの利用を許可させるためのアラートダイアログを表示する（Androidではこのタイミングで直接呼び出す)
	 */
	private void permissionUuid() {
		// アプリ内ユーザIDを利用する(NO)に設定されている場合
		if(!use_uuid){
			// With use_uuid false the denial is stored and no logs are sent, so app_uid stays "".
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("CM4_USE_UUID", use_uuid);
			editor.commit();
		} else {
			// アラートダイアログを表示せず、自動でアプリ内ユーザIDを利用許可する(YES)の場合
			if(!show_uuid_alert) {
				// With the dialog disabled, permission is granted without asking, and both logs
				// follow right away.
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("CM4_USE_UUID", use_uuid);
				editor.commit();

				// アプリ内ユーザIDをセット
				app_uid = uuid();

				// インストールログ 送信＆起動ログ送信
				addTrack(TrackType.INSTALL);
				// INSTALL is added before LAUNCH so the two logs reach the server in that order.
				addTrack(TrackType.LAUNCH);
			} else {
			// アラートダイアログ表示＞アプリ内ユーザIDがOKが選択された場合、インストールログを送信して、起動ログを送信する
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// アラートタイトル/文言設定
				builder.setTitle(uuid_title);
				// The builder uses the context given to setting(), which must be able to show a
				// dialog for alert.show() to succeed.
				builder.setMessage(uuid_message);
	
				// OKを選択した処理
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						// uuidの利用許可をSPに保存し、uuidを取得後、インストールログを送信する
						SharedPreferences.Editor editor = pref.edit();
						// Permission has to be stored before uuid() runs, since uuid() returns ""
						// while CM4_USE_UUID is false.
						editor.putBoolean("CM4_USE_UUID", true);
						editor.commit();
								
						// アプリ内ユーザIDの取得
						app_uid = uuid();
	
						// インストールログ 送信＆起動ログ送信
						addTrack(TrackType.INSTALL);
						addTrack(TrackType.LAUNCH);
					}
				});
		
				// キャンセルを選択した処理
				builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// uuidの利用許可をSPに保存し、インストールログは送信するが、uuidの送信は行わない
						SharedPreferences.Editor editor = pref.edit();
						// Both logs are still added, but with app_uid left as "", so later
						// non-install logs depend on adid being non-empty.
						editor.putBoolean("CM4_USE_UUID", false);
						editor.commit();
						
						// インストールログ 送信＆起動ログ送信
						addTrack(TrackType.INSTALL);
						addTrack(TrackType.LAUNCH);
	
						dialog.cancel();
					}
				});
				// ボタン以外では閉じられないようにする
				builder.setCancelable(false);
				// Since the dialog is not cancelable, it can be closed only through OK or Cancel,
				// so one of the two listeners always runs.
				AlertDialog alert = builder.create();
				// アラート表示
				alert.show();
			}
		}
	}

	/*
	 * ブラウザを開く.
	 */
	public void launchBrowser(String url) {
		// Opens the URL with whatever activity handles VIEW for it, started from the context given
		// to setting().
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}
}
