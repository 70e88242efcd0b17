/*
 * Builds the POST request for one API call to BASE_URL. The API-type constructor adds the common
 * headers and then starts the parameter map with a timestamp. Callers add values with
 * addEncryptedParameter and then must call makeupEncryptedParameters. That call turns the map into
 * JSON, adjusts it with customaizeJson, encodes it with Codec, reverses it and sets it as the
 * single form field "pm". Values added after that call are not in the entity until it is called
 * again.
 */
package jp.co.obraria.nazo.android.util.webapi;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;
import jp.co.obraria.app.android.lib.cybirdid.ObrariaCommonUserId;
import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class NZHttpPost extends HttpPost implements APIConstants {
	/**
	 * The endpoint can be replaced through the nazo.api system property; otherwise the default URL
	 * is used.
	 */
	public static final String BASE_URL= System.getProperty("nazo.api", "https://api.riddle-game.example/index.php");
	private static final String API_NO_HDPARA = "X-CY-API";
	
	private static final String MARKET_TYPE_HDVALUE = "2";
	private static final String MARKET_TYPE_HDPARA = "X-CY-MARKET";
	
	private static final String LANGUAGE_HDPARA = "X-CY-LANG";
	private static final String ENCRYPTED_PARA = "pm";
	private static final String API_VERSION = "4";
	private static final String UID_HEADER = "X-CY-UID";
	
	WebAPI.API_TYPE type = WebAPI.API_TYPE.NONE;
	HttpParas paras = null;
	/**
	 * Collects the values to be encrypted, one per key.
	 */
	HashMap<String , String> parasMap = new HashMap<String, String>();

	/**
	 * URIを指定するコンストラクタ
	 */
	protected NZHttpPost(final URI uri) {
		super(uri);
	}
	/**
	 * NZHttpPostオブジェクトコンストラクタ
	 * @param type 発行するAPIの種別
	 */
	public NZHttpPost(final WebAPI.API_TYPE type) {
		super(BASE_URL);
		this.type = type;
		this.setBaseHeader();
		// The headers are set first because setBaseHeader reads type, which the previous line
		// assigns.
		this.setBaseParameters();
	}

	private void setBaseParameters() {
		this.paras = new HttpParas();
		this.addEncryptedParameter(
				"timestamp", 
				WebAPI.WebAPIRunnable.getTimeStamp());
	}

	/**
	 * 暗号化されたパラメータをセットする。
	 * @param key 
	 * @param value
	 */
	public void addEncryptedParameter(final String key, final String value){
		// The later value for a key replaces the earlier one, as with product_id for Amazon
		// purchases.
		if(parasMap.containsKey(key)){
			parasMap.remove(key);
		}
		parasMap.put(key, value);
	}
	
	public void makeupEncryptedParameters(){
		// parasMap is a HashMap, so the key order in the JSON is not fixed.
		Utils.debugLog("apidebug 送信するMap : "+this.parasMap);
		String jsondata = toJson(this.parasMap);
		jsondata = NZHttpPost.customaizeJson(jsondata);
		Utils.debugLog("apidebug 送信したjson : "+jsondata);
		
		//暗号化
		String encryptedData = Codec.encode(jsondata);
		//文字反転
		StringBuffer reversedStr =
		    new StringBuffer(encryptedData).reverse();
		
		// Each call appends another "pm" pair to the list before the entity is rebuilt.
		this.paras.add(ENCRYPTED_PARA, reversedStr.toString());
		this.setEntity(paras.getParameterEntity());
	}
	
	/**
	 * 暗号化されてないHttpPostのパラメータをセットする。
	 * @param key 
	 * @param value
	 */
	public void addParameter(final String key, final String value) {

		// Plain parameters go into the same ordered list as "pm", and the entity is rebuilt from
		// the whole list. The entity content is then read back only to log it line by line.
		this.paras.add(key, value);
		this.setEntity(paras.getParameterEntity());
		
		try {
			BufferedReader br = new BufferedReader(
					new InputStreamReader(this.getEntity().getContent()));
		
			String line;
		while ((line = br.readLine()) != null) {
	        Utils.debugLog("Post Entity : " + line);
	    }
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Unquotes JSON text held in string values. {"r":"{\"a\":\"b\"}"} first becomes
	 * {"r":"{"a":"b"}"} and then {"r":{"a":"b"}}. The replacements hit these sequences anywhere in
	 * the text, and a null input throws NullPointerException.
	 */
	public static String customaizeJson(String jsondata){
		jsondata = jsondata.replace("\"[", "[");
		jsondata = jsondata.replace("]\"", "]");
		jsondata = jsondata.replace("\\\"", "\"");
		jsondata = jsondata.replace("\"{", "{");
		jsondata = jsondata.replace("}\"", "}");
		
		return jsondata;
	}
	
	/**
	 * 全HttpReqeustへ必要なHeaderをセットする。
	 */
	private void setBaseHeader() {
		//api no
		this.addHeader(API_NO_HDPARA, this.type.getAPINo());
		//market
		final String value = 
				StatusManager.getInstance().getPropertyManager().getBillingType() 
					== NZPropertyManager.BillingType.GOOGLEPLAY ? MARKET_TYPE_HDVALUE : "3";
		this.addHeader(MARKET_TYPE_HDPARA, value);
		//language
		this.addHeader(LANGUAGE_HDPARA, Utils.getLangString());
		
		this.addHeader("X-CY-T", WebAPI.WebAPIRunnable.getTimeZone());
		this.addHeader("X-CY-APIVERSION", API_VERSION);
		// RegisterUser requests carry no UID header; every other type does.
		if(this.type != WebAPI.API_TYPE.RegisterUser){
			this.addHeader(UID_HEADER, makeUIDString());
		}
	}
	
	/**
	 * Joins timestamp, user id and common user id with "#". It then encodes the result with Codec
	 * and reverses it, the same way as the body.
	 */
	public static String makeUIDString() {
		String timestamp = WebAPI.WebAPIRunnable.getTimeStamp();
		String uid = String.valueOf(StatusManager.getInstance().getPropertyManager().getU_id());
		String cyuid = ObrariaCommonUserId.get(Utils.getBaseGameActivity());
		StringBuilder sb = new StringBuilder();
		sb.append(timestamp);
		sb.append("#");
		sb.append(uid);
		sb.append("#");
		sb.append(cyuid);
		String uidText = sb.toString();
		String encryptedData = Codec.encode(uidText);
		StringBuffer reversedStr = new StringBuffer(encryptedData).reverse();
		return reversedStr.toString();
	}
	
	
	/**
	 * Holds the form fields in insertion order and allows duplicate keys.
	 */
	protected static class HttpParas {
		List<NameValuePair> paras = new ArrayList<NameValuePair>();
		public HttpParas add(final String key, final String value) {
			this.paras.add(new BasicNameValuePair(key, value));
			return this;
		}
		
		public UrlEncodedFormEntity getParameterEntity() {
			UrlEncodedFormEntity en = null;
			try {
				// The form is UTF-8 encoded; if that encoding fails, null is returned and
				// setEntity receives null.
				en = new UrlEncodedFormEntity(paras, "UTF-8");
			} catch (final UnsupportedEncodingException e) {
				Utils.debugLog("Post パラメータ作成失敗");
			}
			return en;
		}

	}
	
	/**
	 * Returns null when serialization fails.
	 */
	public static String toJson(Map<String, String> map){
		ObjectMapper mapper = new ObjectMapper();
        String s = null;
		try {
			s = mapper.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			Utils.debugLog("api Json変換失敗！！");
		}
        return s;
    }
	
	/**
	 * Parses JSON text into a map and returns null on a parse, mapping or IO error.
	 */
	private static HashMap<String, String> jsonToMap(String jsondata)  { 
		ObjectMapper mapper = new ObjectMapper();
		HashMap<String,String> map;
		try {
			map = mapper.readValue(jsondata, HashMap.class);
			return map;
		} catch (JsonParseException e) {
			Utils.debugLog("Json parth error");
		} catch (JsonMappingException e) {
			Utils.debugLog("Json Mapiing Error");
		} catch (IOException e) {
			Utils.debugLog("Json IO Error");
		}
		return null;
	} 
}
