/*
 * Holds the app's and user's settings as one serializable singleton: getInstance loads it once
 * from the PROPERTY store through StatusManager, reset swaps in a fresh default object, and each
 * setter of a saved field writes the whole object back through saveInstance unless the inherited
 * avoidSave flag is set. The pending WebAPI and the store's SKU details are transient, so they
 * exist only in memory and are empty again after each load. Language checks use the saved language
 * and fall back to the device locale while it is empty.
 */
package jp.co.obraria.nazo.android.objects.status;

import android.content.res.Resources;

import java.util.HashMap;

import inapp.billing.util.SkuDetails;
import jp.co.obraria.nazo.android.objects.status.StatusManager.ManagerType;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

/**
 * アプリとユーザーの設定・情報を保持する
 *
 */
public class NZPropertyManager extends SavableUnit {
	private static final long serialVersionUID = 4410265320919834466L;
	/**
	 * Null until the first getInstance loads the stored object; reset replaces it with a new
	 * default one.
	 */
	private static NZPropertyManager instance = null;

	public enum BillingType {
		GOOGLEPLAY, AMAZON
	}

	/**
	 * The server's user id; 0 until one is stored.
	 */
	long u_id = 0;
	BillingType billingType = BillingType.GOOGLEPLAY;
	String amazonId = "";
	String userAgent = "";
	/**
	 * "ja", "en", "zh" or "es"; "" while unset, when the device's language answers.
	 */
	String languageSetting = "";
	boolean bgmOn = true;
	boolean effectOn = true;
	String bgmFilename = "";
	boolean bgmSourceFromSDCard = false;
	long hintItemRandomSeed = 0;
	boolean userInfoSync = false;
	boolean firstAppStarted = true;
	boolean firstStoryStart = true;
	boolean firstInformationStarted = true;
	boolean bigNazoSolved = false;

	/**
	 * Neither the pending request nor the store's item details can be serialized, so they live
	 * only in memory.
	 */
	transient WebAPI transferingAPI = null;
	transient HashMap<String, SkuDetails> skuDetails = null;

	/**
	 * Synchronized so that concurrent first calls load the file only once; every later call
	 * returns the same cached object.
	 */
	public static synchronized NZPropertyManager getInstance() {
		if (instance == null)
			instance = (NZPropertyManager) StatusManager.getInstanceFromFile(ManagerType.PROPERTY);
		return instance;
	}

	public static synchronized void reset() {
		// Replaces the object in memory only; reset itself does not call saveInstance.
		instance = new NZPropertyManager();
	}

	/**
	 * While true, setters still change the fields but nothing is written; setting it back to false
	 * does not write the changes made meanwhile.
	 */
	public void setAvoidSave(boolean sw) {
		avoidSave = sw;
	}

	@Override
	public void saveInstance() {
		if (!avoidSave)
			StatusManager.saveStates(this, ManagerType.PROPERTY);
	}

	public long getU_id() {
		return u_id;
	}

	public void setU_id(long u_id) {
		this.u_id = u_id;
		saveInstance();
	}

	public boolean hasU_id() {
		// Counts 0, the unset default, and any negative id as no id.
		return u_id > 0;
	}

	public BillingType getBillingType() {
		return billingType;
	}

	public void setBillingType(BillingType billingType) {
		this.billingType = billingType;
		saveInstance();
	}

	public String getAmazonId() {
		return amazonId;
	}

	public void setAmazonId(String amazonId) {
		this.amazonId = amazonId;
		saveInstance();
	}

	public void updateItem(SkuDetails sku) {
		// Created lazily because the transient map is null after every load from the file, not
		// only on first use.
		if (skuDetails == null)
			skuDetails = new HashMap<String, SkuDetails>();
		// Keyed by SKU id, so a second item with the same id replaces the first.
		skuDetails.put(sku.getSku(), sku);
	}

	/**
	 * Returns null for an item the store has not described yet.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return skuDetails == null ? null : skuDetails.get(sku);
	}

	/**
	 * No saveInstance here or in the setter: the field is transient and would not be written
	 * anyway.
	 */
	public WebAPI geTransferAPI() {
		return transferingAPI;
	}

	public void setTransferingAPI(WebAPI api) {
		this.transferingAPI = api;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
		saveInstance();
	}

	public void setFirstAppStarted(boolean firstAppStarted) {
		this.firstAppStarted = firstAppStarted;
		saveInstance();
	}

	public String getLanguageSetting() {
		return languageSetting;
	}

	public void setLanguageSetting(String languageSetting) {
		this.languageSetting = languageSetting;
		saveInstance();
	}

	/**
	 * Whether the language in use, the saved setting or else the device's, is l.
	 */
	public boolean localeIs(String l) {
		// An empty setting means the device's language, so on a Japanese device localeIs("ja") is
		// true. A saved setting is compared exactly, so "EN" would not match "en".
		String language = languageSetting.equals("") ? Resources.getSystem().getConfiguration().locale.getLanguage()
				: languageSetting;
		return language.equals(l);
	}

	public boolean isLanguageEnglish() {
		return localeIs("en");
	}

	/**
	 * The language as the server's X-CY-LANG header takes it: Utils.getLangString's "1" to "4".
	 */
	public String getLanguageType() {
		return Utils.getLangString();
	}

	public boolean isBgmOn() {
		return bgmOn;
	}

	public void setBGMOn(boolean bgmOn) {
		this.bgmOn = bgmOn;
		saveInstance();
	}

	public boolean isEffectOn() {
		return effectOn;
	}

	public void setEffectOn(boolean effectOn) {
		this.effectOn = effectOn;
		saveInstance();
	}

	public String getBGMFilename() {
		return bgmFilename;
	}

	public void setBGMFilename(String bgmFilename) {
		this.bgmFilename = bgmFilename;
		saveInstance();
	}

	public boolean isBGMSourceFromSDCard() {
		return bgmSourceFromSDCard;
	}

	public void setBGMFileSource(boolean fromSDCard) {
		this.bgmSourceFromSDCard = fromSDCard;
		saveInstance();
	}

	public long getHintItemRandomSeed() {
		return hintItemRandomSeed;
	}

	/**
	 * Derives the seed from the user id, so one user always gets the same hint layout.
	 */
	public void setHintItemRandomSeed(String u_id) {
		// String.valueOf turns a null id into "null" instead of throwing. hashCode is an int
		// widened to long, so the seed stays in int range; for id "1" the seed is 49.
		this.hintItemRandomSeed = String.valueOf(u_id).hashCode();
		saveInstance();
	}

	public boolean isUserInfoSync() {
		return userInfoSync;
	}

	public void setUserInfoSync(boolean userInfoSync) {
		this.userInfoSync = userInfoSync;
		saveInstance();
	}

	public boolean isFirstStoryStart() {
		return firstStoryStart;
	}

	public void setFirstStoryStart(boolean firstStoryStart) {
		this.firstStoryStart = firstStoryStart;
		saveInstance();
	}

	public boolean isFirstInformationStarted() {
		return firstInformationStarted;
	}

	public void setFirstInformationStarted(boolean firstInformationStarted) {
		this.firstInformationStarted = firstInformationStarted;
		saveInstance();
	}

	public boolean isBigNazoSolved() {
		return bigNazoSolved;
	}

	public void setBigNazoSolved(boolean bigNazoSolved) {
		this.bigNazoSolved = bigNazoSolved;
		saveInstance();
	}
}
