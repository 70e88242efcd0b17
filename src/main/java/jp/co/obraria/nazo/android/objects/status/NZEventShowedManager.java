/*
 * Records which story and tutorial events have been shown, as booleans in a string-keyed map, and
 * writes the whole object through StatusManager after each change. A single instance is loaded
 * lazily from file, and reset replaces it with an empty one. synchronizeEventShowedInfo marks
 * events as shown based on the player's act and chapter, reading which chapters carry events from
 * the database. It turns saving off while it runs, so the many setters cause only one write at the
 * end.
 */
package jp.co.obraria.nazo.android.objects.status;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.DBAdapter;

/**
 * イベントについて管理するクラス
 *
 *
 */
public class NZEventShowedManager extends SavableUnit {
	public static final String EVENT_SHOP_TICKET_INDICATOR = "event22";
	public static final String EVENT_HIGE_INDICATOR = "event23";

	/**
	 * Filled in with String.format: act 2 and chapter 5 give event21_act2_chapter5.
	 */
	public static final String EVENT_CONCIERGE_INDICATOR = "event21_act%d_chapter%d";
	public static final String EVENT_NAZOANSWER_INDICATOR = "event1_act%d_chapter%d";

	public static final String EVENT_EXPLAIN_KONAZO = "event3";
	public static final String EVENT_EXPLAIN_CONCIERGE_BOARD = "event20";
	public static final String EVENT_EXPLAIN_CONCIERGE_BOARD_ENTERED = "event20entered";

	private static NZEventShowedManager	instance = null;

	/**
	 * The first call loads from file, and later calls return the cached object until reset
	 * replaces it.
	 */
	public static NZEventShowedManager getInstance() {
		if (instance == null) {
			instance = (NZEventShowedManager)StatusManager.getInstanceFromFile(StatusManager.ManagerType.EVENTSHOWED );
		}
		return instance;
	}
	

	public static void reset(){
		instance = new NZEventShowedManager();
	}

	/**
	 * trueの間はsaveInstanceで保存しない
	 * @param sw
	 */
	public void setAvoidSave(boolean sw){
		this.avoidSave  =	sw;
	}

	/**
	 * While avoidSave is set, changes stay only in memory until a later call with it cleared.
	 */
	public void saveInstance() {
		if (!avoidSave) {
			StatusManager.saveStates(this, StatusManager.ManagerType.EVENTSHOWED);
		}
	}

	HashMap<String, Boolean> eventInfos = new HashMap<String, Boolean>();

	public void setEvent21(int act, int chapter, boolean showed){
		String key = String.format(NZEventShowedManager.EVENT_CONCIERGE_INDICATOR, act, chapter);
		eventInfos.put(key, showed);

		saveInstance();
	}

	public boolean isEvent21Showed(int act, int chapter){
		String key = String.format(NZEventShowedManager.EVENT_CONCIERGE_INDICATOR, act, chapter);
		return getValue(key, false);
	}

	/**
	 * A key never set reads as the given default, so an unseen event counts as not shown.
	 */
	private boolean getValue(String key, Boolean _default){
		Boolean val = eventInfos.get(key);
		return val == null ? _default : val.booleanValue();
	}

	public void setEvent1(int act, int chapter, boolean showed){
		String key = String.format(NZEventShowedManager.EVENT_NAZOANSWER_INDICATOR, act, chapter);
		eventInfos.put(key, showed);
		saveInstance();
	}

	/**
	 * Only ever sets flags to true and never clears one. Before act 2 none of the fixed events are
	 * set. Event 21 chapters count as shown for earlier acts, and for the current act once
	 * currentChapter is at least 2. Event 1 chapters follow the same rule with a threshold of 9.
	 */
	public void synchronizeEventShowedInfo(int currentAct, int currentChapter){
		setAvoidSave(true);

		if(currentAct > 1){
			setEvent3(true);
			setEvent20(true);
			setEvent20Entered(true);
		}

		if(currentAct > 2){
			setEvent22(true);
		}

		if(currentAct > 3){
			setEvent23(true);
		}

		ArrayList<Integer> chapters;
		DBAdapter db = new DBAdapter(Utils.getBaseGameActivity());
		// One connection serves every act. chapterHasEvent reads the whole event table again on
		// each call.
		db.open();
		for(int act = 1; act <= currentAct; act++){
			chapters = chapterHasEvent(db, act, 21);

			if(act < currentAct || (act == currentAct && currentChapter >= 2)){
				for(Integer o : chapters){
					setEvent21(act, o.intValue(), true);
				}
			}

			chapters = chapterHasEvent(db, act, 1);
			if(act < currentAct || (act == currentAct && currentChapter >= 9)){
				for(Integer o : chapters){
					setEvent1(act, o.intValue(), true);
				}
			}
		}
		db.close();

		// Saving is turned back on before the single save, since saveInstance does nothing while
		// avoidSave is true.
		setAvoidSave(false);
		saveInstance();
	}

	/**
	 * Scans every row, keeps the chapter of each row for this act whose event column lists target,
	 * and closes the cursor. A chapter appears more than once if several of its rows match.
	 */
	private static ArrayList<Integer> chapterHasEvent(DBAdapter db, int act, int target){
		Cursor nazos = db.getNazoEventAll();
		ArrayList<Integer> chapters = new ArrayList<Integer>();
		nazos.moveToFirst();
		for(int i = 0, len = nazos.getCount(); i < len; i++){
			String event = nazos.getString(nazos.getColumnIndex("event"));
			int nAct = nazos.getInt(nazos.getColumnIndex("act"));

			if(nAct != act){
				nazos.moveToNext();
				continue;
			}

			int nChapter = nazos.getInt(nazos.getColumnIndex("chapter"));
			if(hasEvent(event, target)){
				chapters.add(Integer.valueOf(nChapter));
			}

			nazos.moveToNext();
		}
		nazos.close();
		return chapters;
	}

	/**
	 * A comma-separated list such as 1,21 with target 21 gives true. In 1, 21 the entry " 21"
	 * fails parseInt, so the result is false. A null string also lands in the catch and gives
	 * false.
	 */
	private static boolean hasEvent(String commaSep, int target){
		boolean has = false;

		try{
			String[] values = commaSep.split(",");
			for(String value : values){
				int val = Integer.parseInt(value);
				if(val == target){
					has = true;
					break;
				}
			}
		}catch(Exception e){
			// 不正な値はイベントなしとして扱う
		}

		return has;
	}
	public boolean isEvent1Showed(int act, int chapter){
		String key = String.format(NZEventShowedManager.EVENT_NAZOANSWER_INDICATOR, act, chapter);
		return getValue(key, false);
	}

	public void setEvent3(boolean showed){
		String key = EVENT_EXPLAIN_KONAZO;
		eventInfos.put(key, showed);
		saveInstance();
	}

	public boolean isEvent3Showed(){
		String key = EVENT_EXPLAIN_KONAZO;
		return getValue(key, false);
	}

	public void setEvent20(boolean showed){
		String key = EVENT_EXPLAIN_CONCIERGE_BOARD;
		eventInfos.put(key, showed);
		saveInstance();
	}

	public boolean isEvent20Showed(){
		String key = EVENT_EXPLAIN_CONCIERGE_BOARD;
		return getValue(key, false);
	}

	public void setEvent20Entered(boolean showed){
		String key = EVENT_EXPLAIN_CONCIERGE_BOARD_ENTERED;
		eventInfos.put(key, showed);
		saveInstance();
	}

	public boolean isEvent20Entered(){
		String key = EVENT_EXPLAIN_CONCIERGE_BOARD_ENTERED;
		return getValue(key, false);
	}

	public void setEvent22(boolean showed){
		String key = EVENT_SHOP_TICKET_INDICATOR;
		eventInfos.put(key, showed);
		saveInstance();
	}

	public boolean isEvent22Showed(){
		String key = EVENT_SHOP_TICKET_INDICATOR;
		return getValue(key, false);
	}

	public void setEvent23(boolean showed){
		String key = EVENT_HIGE_INDICATOR;
		eventInfos.put(key, showed);
		saveInstance();
	}

	public boolean isEvent23Showed(){
		String key = EVENT_HIGE_INDICATOR;
		return getValue(key, false);
	}
}
