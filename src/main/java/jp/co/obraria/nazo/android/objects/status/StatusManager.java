/*
 * Keeps one shared object that holds references to five per-area game managers (progress, points,
 * properties, story, shown events), and stores or loads each manager in its own private app file.
 * Loading reads the file named by a ManagerType, runs the bytes through NZCipher.blockCipher with
 * mode 2 and deserializes them, falling back to a fresh manager on any failure; saving serializes
 * in memory, applies mode 1 and writes the result. The synchronize methods copy server key/value
 * maps into the managers, suspending each manager's own saving while several fields change and
 * then saving once. updateUserInfo runs them in the order property, progress, point, story.
 */
package jp.co.obraria.nazo.android.objects.status;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import jp.co.obraria.nazo.android.util.NZCipher;
import jp.co.obraria.nazo.android.util.Utils;

/**
 * ゲーム中の状態を管理するクラス
 */
public class StatusManager extends SavableUnit {

	/**
	 * Fixed so that Java serialization still accepts streams written with the same class layout.
	 */
	private static final long serialVersionUID = -2094291069434774650L;

	/**
	 * Used only by showObjectFileText; per-manager saves use the ManagerType file names instead.
	 */
	private static final String filename = "statusManager";

	/**
	 * Created lazily by getInstance; isReady only reports whether that has happened.
	 */
	private static StatusManager instance = null;
	
	/**
	 * Captures each manager's current shared instance, so the getters below re-fetch only while a
	 * field is null.
	 */
	public StatusManager(){
		progressManager = ProgressManager.getInstance();
		pointManager = PointManager.getInstance();
		propertyManager = NZPropertyManager.getInstance();
		storyManager = StoryStatusManager.getInstance();
		eventManager = NZEventShowedManager.getInstance();
	}

	/**
	 * Saves the managers' shared instances directly, not the references held in this object's
	 * fields.
	 */
	public static void saveAllStatus(){
		ProgressManager.getInstance().saveInstance();
		PointManager.getInstance().saveInstance();
		NZPropertyManager.getInstance().saveInstance();
		StoryStatusManager.getInstance().saveInstance();
		NZEventShowedManager.getInstance().saveInstance();
	}
	
	// ゲーム中のイベント読み込み済みを管理するクラス
	NZEventShowedManager eventManager = null;
	
	/**
	 * Unlike the other getters, a null field is filled with a new NZEventShowedManager rather than
	 * its getInstance result.
	 */
	public NZEventShowedManager getEventManager(){
		if(eventManager == null){
			eventManager = new NZEventShowedManager();
		}
		return eventManager;
	}
	
	// ゲーム中のストーリーの発生を管理するクラス
	StoryStatusManager storyManager = null;
	
	public StoryStatusManager getStoryManager(){
		// Also re-fetches when the held story manager has no actions, so an emptied object is
		// swapped for the current shared one.
		if(storyManager == null || storyManager.actions.size() == 0){
			storyManager = StoryStatusManager.getInstance();
		}
		return storyManager;
	}
	
	PointManager pointManager = null;

	public PointManager getPointManager(){
		if(pointManager == null){
			pointManager = PointManager.getInstance();
		}
		return pointManager;
	}


	ProgressManager progressManager = null;
	
	public ProgressManager getProgressManager(){
		if(progressManager == null){
			progressManager = ProgressManager.getInstance();
		}
		return progressManager;
	}
	
	NZPropertyManager propertyManager = null; 
	
	public NZPropertyManager getPropertyManager(){
		if(propertyManager == null){
			propertyManager = NZPropertyManager.getInstance();
		}
		return propertyManager;
	}
	
	public static StatusManager getInstance(){
		if(instance ==null){
			instance = new StatusManager();
		}
		return instance;
	}
	
	public static boolean isReady(){
		if(instance == null){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 各マネージャーのインスタンスファイル名
	 */
	public enum ManagerType{
		/**
		 * Each string is the private file name used for loading and saving, so changing one leaves
		 * earlier saves unread.
		 */
		PROGRESS("progress"),  POINT("point"), PROPERTY("property"), STORY("story"), EVENTSHOWED("event");
		private String fileName = null;
		private ManagerType(String fileName){
			this.fileName = fileName;
		}
		public String getFileName(){
			return fileName;
		}
		/**
		 * Gives the default manager returned by getInstanceFromFile when a file is missing or
		 * unreadable.
		 */
		public Object getNewInstance(){
			SavableUnit newInstance = null; 
			switch (this){
				case PROGRESS:
					newInstance = new ProgressManager();
					break;
				case POINT:
					newInstance = new PointManager();
					break;
				case PROPERTY:
					newInstance = new NZPropertyManager();
					break;
				case STORY:
					newInstance = new StoryStatusManager();
					break;
				case EVENTSHOWED:
					newInstance = new NZEventShowedManager();
					break;
				default:
					newInstance = null;
			}
			
			return newInstance;
		}
	}
	
	/**
	 * Any exception, such as a missing file, bytes that do not decode or an incompatible class,
	 * yields a fresh default manager, so a corrupt save starts that area from scratch; callers
	 * must cast the returned Object.
	 */
	public static Object getInstanceFromFile(ManagerType type){

		Object instance = null;
		try{
			// ファイルの読み込み
			FileInputStream inFile = Utils.getBaseGameActivity().openFileInput(type.getFileName());
			
			// Mode 2 here pairs with mode 1 in saveStates, so both must use the same NZCipher
			// settings.
			byte[] decrypted = NZCipher.blockCipher(NZCipher.getBytes(inFile), 2);
			
			ByteArrayInputStream bis = new ByteArrayInputStream(decrypted);
			ObjectInputStream inObject = new ObjectInputStream(bis);
			instance = inObject.readObject();
			inObject.close();
			Utils.debugLog("pro 読み込みました type : " + type);
		} catch (Exception e) {
			// ファイルの読み込み時にエラーが発生した場合は, 新しいインスタンスを返す.
			Utils.debugLog("pro ファイル読み込みエラー " + type);
			instance = type.getNewInstance();
		}
		return instance;
	}

	private static void deleteFiles(){
		File dir = Utils.getBaseGameActivity().getFilesDir();
		dir.delete();
	}
	
	/**
	 * Mode 0 is Context.MODE_PRIVATE, which replaces the old file; the object is serialized to
	 * memory first so the whole byte array goes through one cipher call.
	 */
	public static void saveStates(Object instance, StatusManager.ManagerType type){
		try{
			FileOutputStream outFile = Utils.getBaseGameActivity().openFileOutput(type.getFileName(), 0);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream outObject = new ObjectOutputStream(bos);
			outObject.writeObject(instance);
			outObject.close();
			
			byte[] block = NZCipher.blockCipher(bos.toByteArray(), 1);
			
			outFile.write(block);
			outFile.close();
		}catch (Exception e) {
			// Failures are only logged, so callers cannot tell that a save did not happen.
			e.printStackTrace();
			Utils.debugLog("status ファイル書き込みエラー　" + e.toString() +  type);
		}
	}

	/**
	 * インスタンスをセーブしたファイルの内容をテキストでログに出力
	 */
	public void showObjectFileText(){
		BufferedReader br = null;
		try{
			FileInputStream inFile = Utils.getBaseGameActivity().openFileInput(StatusManager.filename);
			
			br = new BufferedReader(new InputStreamReader(inFile));

			// Reads raw lines and stops at end of file or at the first empty line; any exception
			// is ignored.
			while(true){
				String s = br.readLine();
				if(s == null || s.equals("")){
					break;
				}
				Utils.debugLog(s);
			}
		} catch (Exception e) {
		} finally {
			if(br != null){
				try{
					br.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	public static void synchronizePropertyManager(Map<String, String> infos){
		if(infos.containsKey("u_id")){
			// The id is parsed as a long; a non-numeric value throws, and that exception escapes
			// updateUserInfo before the later syncs run.
			getInstance().getPropertyManager().setU_id(Long.parseLong(infos.get("u_id")));
		}
	}
	
	public static void synchronizeProgressManager(Map<String, String> infos){

		// 複数で情報を登録するのでアベイドSAVE
		getInstance().getProgressManager().setAvoidSave(true);
		// Act is applied before chap so the chapter below is stored under the new act; e.g. act=3,
		// chap=2 sets released act 3, released chapter 2 and item 3 of the act detail list to 2.
		if(infos.containsKey("act")){
			getInstance().getProgressManager().getProgressInfo().setReleasedAct(Integer.parseInt(infos.get("act")));
		}
		if(infos.containsKey("chap")){
			getInstance().getProgressManager().getProgressInfo().setReleasedChapter(Integer.parseInt(infos.get("chap")));
			// 公開進行状況をサーバに合わせる
			int releasedAct = getInstance().getProgressManager().getProgressInfo().getReleasedAct();
			// The act number is used directly as the index into the act detail list.
			getInstance().getProgressManager().getActDetailProgress().get(releasedAct).setReleasedChapter(Integer.parseInt(infos.get("chap")));
			// イベント読み込み済みを更新
			scynchronizeEvent();
			// 現在の進行状況を更新
			scynchronizeCurrentProgress();
		}
		// Saving is turned back on first so the single saveInstance call writes all fields set
		// above.
		getInstance().getProgressManager().setAvoidSave(false);
		getInstance().getProgressManager().saveInstance();
	}
	
	// 公開済みまで既読になるようにする
	private static void scynchronizeEvent(){

		// Reads the released values after synchronizeProgressManager has updated them.
		int releasedAct = getInstance().getProgressManager().getProgressInfo().getReleasedAct();
		int releasedChapter = getInstance().getProgressManager().getProgressInfo().getReleasedChapter();

		getInstance().getEventManager().synchronizeEventShowedInfo(releasedAct, releasedChapter);
	}
	
	// クライアントの現在進行状況が公開進行状況より先なら、現在の進行状況を公開進行状況に合わせる
	private static void scynchronizeCurrentProgress(){

		int releasedAct = getInstance().getProgressManager().getProgressInfo().getReleasedAct();
		int releasedChapter = getInstance().getProgressManager().getProgressInfo().getReleasedChapter();
		int currentAct = getInstance().getProgressManager().getProgressInfo().getCurrentAct();
		int currentChapter = getInstance().getProgressManager().getProgressInfo().getCurrentChapter();

		// Any released act beyond 1 clears the first-story-start flag, even when current progress
		// is not ahead.
		if(releasedAct > 1){
			getInstance().getPropertyManager().setFirstStoryStart(false);
		}
		
		// E.g. current 2/5 with released 2/3 gives 5 > 3, so current becomes 2/3; current act 3
		// with released act 2 is also pulled back.
		if((currentAct > releasedAct) || (currentAct == releasedAct && currentChapter > releasedChapter)){
			getInstance().getProgressManager().getProgressInfo().setCurrentChapter(releasedChapter);
			getInstance().getProgressManager().getProgressInfo().setCurrentAct(releasedAct);
	
			// 全アクトの進行状況をリセット
			for(int i = 0; i < getInstance().getProgressManager().getActDetailProgress().size(); i++){
				getInstance().getProgressManager().getActDetailProgress().get(i).setCurrentChapter(0);
				getInstance().getProgressManager().getActDetailProgress().get(i).setCurrentPage(0);
				getInstance().getProgressManager().getActDetailProgress().get(i).setReleasedChapter(0);
			}
			getInstance().getProgressManager().getActDetailProgress().get(releasedAct).setCurrentChapter(releasedChapter);
			getInstance().getProgressManager().getActDetailProgress().get(releasedAct).setReleasedChapter(releasedChapter);
		}
	}
	
	public static void synchronizePointManager(Map<String, String> infos){
		// 複数で情報を登録するのでアベイドSAVE
		getInstance().getPointManager().setAvoidSave(true);
		// Each key present is parsed as an int; missing keys leave the current value.
		if(infos.containsKey("ticket")){
			getInstance().getPointManager().setTicket(Integer.parseInt(infos.get("ticket")));
		}
		if(infos.containsKey("point")){
			getInstance().getPointManager().setPoint(Integer.parseInt(infos.get("point")));
		}
		if(infos.containsKey("all_point")){
			getInstance().getPointManager().setAllPoint(Integer.parseInt(infos.get("all_point")));
		}
		if(infos.containsKey("glove")){
			getInstance().getPointManager().setGlove(Integer.parseInt(infos.get("glove")));
		}
		if(infos.containsKey("use_ticket")){
			getInstance().getPointManager().setUsedTicket(Integer.parseInt(infos.get("use_ticket")));
		}
		if(infos.containsKey("use_glove")){
			getInstance().getPointManager().setUsedGlove(Integer.parseInt(infos.get("use_glove")));
		}
		if(infos.containsKey("pay_donation")){
			getInstance().getPointManager().setPayDonation(Integer.parseInt(infos.get("pay_donation")));
		}
		getInstance().getPointManager().setAvoidSave(false);
		getInstance().getPointManager().saveInstance();
	}
	
	public static void synchronizeStoryManager(Map<String, String> infos){
		// 複数で情報を登録するのでアベイドSAVE
		getInstance().getStoryManager().setAvoidSave(true);
		if(infos.containsKey("hint")){
			String hintItemInfo = infos.get("hint");
			getInstance().getStoryManager().setHintItemGotInfo(hintItemInfo);
		}
		if(infos.containsKey("quiz")){
			String quizInfo = infos.get("quiz");
			getInstance().getStoryManager().setNazoAnsweredInfo(quizInfo);
		}
		if(infos.containsKey("nazo")){
			getInstance().getStoryManager().setMiddleNazoAnsweredInfo(infos.get("nazo"));
		}
		if(infos.containsKey("g_nazo")){
			// "1" sets the flag true and any other integer false; this writes the property
			// manager, which this method neither pauses nor saves.
			getInstance().getPropertyManager().setBigNazoSolved(Integer.parseInt(infos.get("g_nazo")) == 1);
		}
		getInstance().getStoryManager().setAvoidSave(false);
		getInstance().getStoryManager().saveInstance();
	}
	
	/**
	 * The fields of this object are not cleared, so getters keep returning the objects they
	 * already hold, except getStoryManager when its actions are empty.
	 */
	public void resetInfo(){
		ProgressManager.reset();
		PointManager.reset();
		NZPropertyManager.reset();
		StoryStatusManager.reset();
		NZEventShowedManager.reset();
	}

	/**
	 * Each sync saves its own manager (property excepted), so an exception in a later one leaves
	 * earlier updates in effect.
	 */
	public static void updateUserInfo(Map<String, String> infos){
		synchronizePropertyManager(infos);
		synchronizeProgressManager(infos);
		synchronizePointManager(infos);
		synchronizeStoryManager(infos);
	}
	
}
