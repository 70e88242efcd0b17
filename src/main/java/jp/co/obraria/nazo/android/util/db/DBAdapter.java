/*
 * Reads a prebuilt SQLite database bundled with the app and turns its rows into bean objects for
 * story text, hints, event markers, act and chapter info, and other per-act data. A caller builds
 * a DBAdapter, calls open() to get the database, runs one of the query methods, and passes the
 * returned Cursor to a matching static converter that builds a list of beans. Converters do not
 * close the cursor they are given, except the no-argument getActInfoBeans(), which closes its own.
 * addEventInfo attaches event rows to an existing TextBean list and then spreads event 12 across
 * pages. close() releases the helper when done.
 */
package jp.co.obraria.nazo.android.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Vector;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.util.Utils;

public class DBAdapter {

	protected Context context = null;
	protected DatabaseNazoHelper dbHelper;
	/**
	 * Null until open() assigns it, so open() must run before any query method.
	 */
	protected SQLiteDatabase db;

	// For Nazo Info
	public static final String TABLE_TEXT = "NAZO_TEXT";
	public static final String TABLE_HIGE = "NAZO_HIGE";
	public static final String TABLE_EVENT = "NAZO_EVENT";
	public static final String TABLE_HINT = "NAZO_HINT_TEXT";
	public static final String TABLE_ACT_INFO = "NAZO_ACT_INFO";
	public static final String TABLE_GREAT = "NAZO_GREAT";

	/**
	 * Column names are shared across tables, and each converter reads these by name, so the cursor
	 * it gets must contain every column it looks up.
	 */
	public static final String COL_ID = "id";
	public static final String COL_ACT = "act";
	public static final String COL_CHAPTER = "chapter";
	public static final String COL_NUMBER = "number";
	public static final String COL_PAGE = "page";
	public static final String COL_TEXT_JA = "text_ja";
	public static final String COL_TEXT_EN = "text_en";
	public static final String COL_TEXT_ZH = "text_zh";
	public static final String COL_TEXT_ES = "text_es";
	public static final String COL_TYPE = "type";
	
	// For Hint Table
	public static final String COL_NAZO = "nazo";
	public static final String COL_SKIP = "skip";

	// For Hige Table
	public static final String COL_POSITION_JA = "position_ja";
	public static final String COL_POSITION_EN = "position_en";
	public static final String COL_POSITION_ZH = "position_zh";
	public static final String COL_POSITION_ES = "position_es";
	public static final String COL_NAME_JA = "name_ja";
	public static final String COL_NAME_EN = "name_en";
	public static final String COL_NAME_ZH = "name_zh";	
	public static final String COL_NAME_ES = "name_es";
	/**
	 * Spelled "indx" in the schema; getHigeInfo filters on it and getHigeInfoBeans reads it.
	 */
	public static final String COL_INDEX = "indx";

	// For Event Info Table
	public static final String COL_EVENT = "event";
	public static final String COL_ACTION = "action";

	// For Act Info Table
	public static final String COL_TITLE_JA = "title_ja";
	public static final String COL_TITLE_EN = "title_en";
	public static final String COL_TITLE_ZH = "title_zh";
	public static final String COL_TITLE_ES = "title_es";
	public static final String COL_HINT = "hint";
	public static final String COL_RELEASE = "release";

	public static final String COL_ROW = "row";
	public static final String COL_COLUMN_JA = "column_ja";
	public static final String COL_COLUMN_EN = "column_en";
	public static final String COL_COLUMN_ZH = "column_zh";
	public static final String COL_COLUMN_ES = "column_es";

	public static final String COL_ORDR = "ordr";
	
	
	public static final String COL_ANSWER_EN = "answer_en";
	public static final String COL_ANSWER_JA = "answer_ja";
	public static final String COL_ANSWER_ZH = "answer_zh";
	public static final String COL_ANSWER_ES = "answer_es";
	
	public static final String COL_ANNOTATION_EN = "annotation_en";
	public static final String COL_ANNOTATION_JA = "annotation_ja";

	/**
	 * Passed to the asset helper; the helper's onUpgrade only logs, so a version change alters no
	 * schema here.
	 */
	static final String DATABASE_NAME = "nazo";
	static final int DATABASE_VERSION = 2;

	/**
	 * Only builds the helper; the database is not opened until open().
	 */
	public DBAdapter(Context context) {

		this.context = context;
		dbHelper = new DatabaseNazoHelper(context);
	}

	/**
	 * Extends SQLiteAssetHelper, which supplies the database from the app's assets rather than
	 * creating tables in code.
	 */
	private static class DatabaseNazoHelper extends SQLiteAssetHelper {

		public DatabaseNazoHelper(Context context) {
			super(context, 
				DATABASE_NAME, 
				null, 
				DATABASE_VERSION
			);
		}

		/**
		 * Logs and does nothing else, so no migration runs when DATABASE_VERSION is raised.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Utils.debugLog("DB onUpgrade Called");
		}

	}

	/**
	 * Walks the cursor from the first row, making one TextBean per row; an empty cursor yields an
	 * empty list.
	 */
	public static ArrayList<TextBean> getTextArrayList(Cursor c) {

		ArrayList<TextBean> list = new ArrayList<TextBean>();
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			int id = c.getInt(c.getColumnIndex(COL_ID));
			int act = c.getInt(c.getColumnIndex(COL_ACT));
			int chapter = c.getInt(c.getColumnIndex(COL_CHAPTER));
			int number = c.getInt(c.getColumnIndex(COL_NUMBER));
			int page = c.getInt(c.getColumnIndex(COL_PAGE));
			String text_ja = c.getString(c.getColumnIndex(COL_TEXT_JA));
			String text_en = c.getString(c.getColumnIndex(COL_TEXT_EN));
			String text_zh = c.getString(c.getColumnIndex(COL_TEXT_ZH));
			String text_es = c.getString(c.getColumnIndex(COL_TEXT_ES));

			// The event argument is always 0 here; event values reach TextBean later through
			// addEvents, not through this field.
			TextBean text = new TextBean(id, act, chapter, number, page, 0, text_ja, text_en, text_zh, text_es);

			list.add(text);
			c.moveToNext();
		}

		return list;
	}

	/**
	 * One HintBean per cursor row, copied column by column; the cursor stays open for the caller
	 * to close.
	 */
	public static ArrayList<HintBean> getHintArrayList(Cursor c) {

		ArrayList<HintBean> list = new ArrayList<HintBean>();
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			int id = c.getInt(c.getColumnIndex(COL_ID));
			int act = c.getInt(c.getColumnIndex(COL_ACT));
			int nazo = c.getInt(c.getColumnIndex(COL_NAZO));
			int number = c.getInt(c.getColumnIndex(COL_NUMBER));
			String text_ja = c.getString(c.getColumnIndex(COL_TEXT_JA));
			String text_en = c.getString(c.getColumnIndex(COL_TEXT_EN));
			String text_zh = c.getString(c.getColumnIndex(COL_TEXT_ZH));
			String text_es = c.getString(c.getColumnIndex(COL_TEXT_ES));
			int skip = c.getInt(c.getColumnIndex(COL_SKIP));

			HintBean text = new HintBean(id, act, nazo, number, text_ja, text_en, text_zh, text_es, skip);

			list.add(text);
			c.moveToNext();
		}

		return list;
	}

	/**
	 * Ends on isAfterLast instead of counting rows, but gives the same one-bean-per-row result as
	 * the other converters.
	 */
	public static ArrayList<GreatNazoInfoBean> getGreatNazoInfos(Cursor c) {

		ArrayList<GreatNazoInfoBean> list = new ArrayList<GreatNazoInfoBean>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			int id = c.getInt(c.getColumnIndex(COL_ID));
			int act = c.getInt(c.getColumnIndex(COL_ACT));
			int row = c.getInt(c.getColumnIndex(COL_ROW));

			int column_ja = c.getInt(c.getColumnIndex(COL_COLUMN_JA));
			int column_en = c.getInt(c.getColumnIndex(COL_COLUMN_EN));
			int column_zh = c.getInt(c.getColumnIndex(COL_COLUMN_ZH));
			int column_es = c.getInt(c.getColumnIndex(COL_COLUMN_ES));

			String text_ja = c.getString(c.getColumnIndex(COL_TEXT_JA));
			String text_en = c.getString(c.getColumnIndex(COL_TEXT_EN));
			String text_zh = c.getString(c.getColumnIndex(COL_TEXT_ZH));
			String text_es = c.getString(c.getColumnIndex(COL_TEXT_ES));

			GreatNazoInfoBean bean = new GreatNazoInfoBean(id, act, row, column_ja, column_en, column_zh, column_es, text_ja, text_en,
					text_zh, text_es);

			list.add(bean);
			c.moveToNext();
		}

		return list;
	}

	/**
	 * Builds one HigeInfoBean per row with names, positions and texts in four languages.
	 */
	public static ArrayList<HigeInfoBean> getHigeInfoBeans(Cursor c) {
		ArrayList<HigeInfoBean> list = new ArrayList<HigeInfoBean>();

		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {

			int id = c.getInt(c.getColumnIndex(COL_ID));
			int index = c.getInt(c.getColumnIndex(COL_INDEX));
			String name_ja = c.getString(c.getColumnIndex(COL_NAME_JA));
			String name_en = c.getString(c.getColumnIndex(COL_NAME_EN));
			String name_zh = c.getString(c.getColumnIndex(COL_NAME_ZH));
			String name_es = c.getString(c.getColumnIndex(COL_NAME_ES));
			String position_ja = c.getString(c.getColumnIndex(COL_POSITION_JA));
			String position_en = c.getString(c.getColumnIndex(COL_POSITION_EN));
			String position_zh = c.getString(c.getColumnIndex(COL_POSITION_ZH));
			String position_es = c.getString(c.getColumnIndex(COL_POSITION_ES));
			String text_ja = c.getString(c.getColumnIndex(COL_TEXT_JA));
			String text_en = c.getString(c.getColumnIndex(COL_TEXT_EN));
			String text_zh = c.getString(c.getColumnIndex(COL_TEXT_ZH));
			String text_es = c.getString(c.getColumnIndex(COL_TEXT_ES));

			HigeInfoBean bean = new HigeInfoBean(id, index, name_ja, name_en, name_zh, name_es, position_ja, position_en, position_zh, position_es, text_ja,
					text_en, text_zh, text_es);

			list.add(bean);
			c.moveToNext();
		}
		return list;
	}

	/**
	 * Mutates and returns the same list it is given. For each event row it looks for the first
	 * TextBean whose act, chapter and page are all at least the event's, and adds the event only
	 * if all three are equal. For example, an event at (act 1, chapter 2, page 3) skips (1,1,5)
	 * because chapter 1 is less than 2, then stops at (1,2,3) and is added there. If (1,2,4) came
	 * first, the loop would stop there and the event would be dropped. The first match depends on
	 * the list's order.
	 */
	public static ArrayList<TextBean> addEventInfo(ArrayList<TextBean> list, Cursor c) {

		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			int listIndex;
			int act = c.getInt(c.getColumnIndex(COL_ACT));
			int chapter = c.getInt(c.getColumnIndex(COL_CHAPTER));
			int page = c.getInt(c.getColumnIndex(COL_PAGE));
			// May hold several comma-separated numbers; TextBean.addEvents parses each one as an
			// int.
			String event = c.getString(c.getColumnIndex(COL_EVENT));
			// The cursor moves on right after its values are read, so the matching loop below uses
			// only the saved locals.
			c.moveToNext();

			for (listIndex = 0; listIndex < list.size(); listIndex++) {
				int actl = list.get(listIndex).getAct();
				int chapterl = list.get(listIndex).getChapter();
				int pagel = list.get(listIndex).getPage();
				if (actl >= act && chapterl >= chapter && pagel >= page) {
					if (actl == act && chapterl == chapter && pagel == page) {
						list.get(listIndex).addEvents(event);
					}
					break;
				}
			}

		}

		// Only this event number is carried forward; other events stay only on their own page.
		Integer evetNo = 12;

		// Carry this event onto every page from where it is set until the page holding its negated value
		boolean keep = false;
		for (int listIndex = 0; listIndex < list.size(); listIndex++) {
			TextBean info = list.get(listIndex);
			Vector<Integer> events = info.getEvent();
			// Checked before the add and the set, so the page holding -12 does not get 12. The
			// page holding 12 gets no extra copy, and only the pages after it do. With pages
			// A{12}, B{}, C{-12}, only B gains 12.
			if (events.contains(-evetNo)) {
				keep = false;
			}
			if (keep) {
				info.addEvents("" + evetNo);
			}
			if (events.contains(evetNo)) {
				keep = true;
			}
		}
		return list;

	}

	/**
	 * Results are ordered by chapter, then number, then page, which gives addEventInfo the order
	 * its first-match scan relies on.
	 */
	public Cursor getNazoText(int act) {
		return db.query(TABLE_TEXT, null, COL_ACT + " = " + act, null, null, null, COL_CHAPTER + ", " + COL_NUMBER + ", " + COL_PAGE);
	}

	public Cursor getNazoHintInfo() {
		return db.query(TABLE_HINT, null, null, null, null, null, null);
	}
	/**
	 * For act 10 the nazo number is shifted down by one with wrap-around before querying: 1
	 * becomes 4, 2 becomes 1, 3 becomes 2, and 4 becomes 3.
	 */
	public Cursor getNazoHintInfo(int act, int nazo) {
		if(act == 10){
			if(nazo == 1){
				nazo = 4;
			} else {
				nazo--;
			}
		}
		// The where clause is built by joining the int arguments into the string, with no
		// selection arguments.
		return db.query(TABLE_HINT, null, COL_ACT + " = " + act + " AND " + COL_NAZO + " = " + nazo, null, null, null, null);

	}	

	public Cursor getHigeInfo(int index) {
		return db.query(TABLE_HIGE, null, COL_INDEX + " = " + index, null, null, null, null);
	}

	public Cursor getNazoTextAll() {
		return db.query(TABLE_TEXT, null, null, null, null, null, null);
	}

	public Cursor getNazoEventAll() {
		return db.query(TABLE_EVENT, null, null, null, null, null, null);
	}

	public Cursor getActInfoAll() {
		return db.query(TABLE_ACT_INFO, null, null, null, null, null, null);
	}
	public Cursor getGreatNazoInfos(int act) {
		return db.query(TABLE_GREAT, null, COL_ACT + " = " + act, null, null, null, null);
	}	
	
	public Cursor getNazoActInfosBefore(int act, int chaper) {
		// Picks rows with nonzero nazo up to and including the given chapter. For act 2 and
		// chapter 3 that is every chapter of act 1 plus chapters up to 3 of act 2.
		String qu = "((act < " + act + ") OR (act = " + act + " AND chapter <= " + chaper + ")) AND (nazo != 0)";
		Utils.debugLog("query is " + qu);
		return db.query(TABLE_ACT_INFO, null, qu , null, null, null, null);
	}

	public Cursor getNazoActInfo(int act, int chapter) {
		String qu = "(act = " + act + " AND chapter = " + chapter + ")";
		Utils.debugLog("query is " + qu);
		return db.query(TABLE_ACT_INFO, null, qu , null, null, null, null);
	}

	/**
	 * Returns null for a null cursor and an empty list for an empty one, so callers must handle
	 * both.
	 */
	public static ArrayList<ActInfoBean> getActInfoBeans(Cursor c) {
		if (c == null) {
			return null;
		}
		ArrayList<ActInfoBean> list = new ArrayList<ActInfoBean>();

		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {

			int id = c.getInt(c.getColumnIndex(COL_ID));
			int act = c.getInt(c.getColumnIndex(COL_ACT));
			int chapter = c.getInt(c.getColumnIndex(COL_CHAPTER));

			String title_ja = c.getString(c.getColumnIndex(COL_TITLE_JA));
			String title_en = c.getString(c.getColumnIndex(COL_TITLE_EN));
			String title_zh = c.getString(c.getColumnIndex(COL_TITLE_ZH));
			String title_es = c.getString(c.getColumnIndex(COL_TITLE_ES));

			int hint = c.getInt(c.getColumnIndex(COL_HINT));
			int nazo = c.getInt(c.getColumnIndex(COL_NAZO));
			int release = c.getInt(c.getColumnIndex(COL_RELEASE));
			ActInfoBean bean = new ActInfoBean(id, act, chapter, title_ja, title_en, title_zh, title_es, hint, nazo, release);

			list.add(bean);

			c.moveToNext();
		}
		return list;
	}

	/**
	 * Queries the whole act info table, converts it, and closes the cursor in finally even if
	 * conversion throws.
	 */
	public ArrayList<ActInfoBean> getActInfoBeans() {
		Cursor c = getActInfoAll();
		try {
			return getActInfoBeans(c);
		} finally {
			c.close();
		}
	}

	/**
	 * Holds one act info row and derives a NAZOTYPE from its nazo and chapter values.
	 */
	public static class ActInfoBean {

		public ActInfoBean(int id, int act, int chapter, String title_ja, String title_en, String title_zh, String title_es, int hint, int nazo,
				int release) {
			super();
			this.id = id;
			this.act = act;
			this.chapter = chapter;
			this.title_ja = title_ja;
			this.title_en = title_en;
			this.title_zh = title_zh;
			this.title_es = title_es;
			this.hint = hint;
			this.nazo = nazo;
			this.release = release;

			// nazo values 1 to 3 map to KONAZO1 to KONAZO3; any other value keeps UNKNOWN.
			if (nazo == 1) {
				nazoType = NAZOTYPE.KONAZO1;
			} else if (nazo == 2) {
				nazoType = NAZOTYPE.KONAZO2;
			} else if (nazo == 3) {
				nazoType = NAZOTYPE.KONAZO3;
			}
			// Checked last, so chapter 11 becomes MIDDLE whatever its nazo value is.
			if (chapter == 11) {
				nazoType = NAZOTYPE.MIDDLE;
			}

		}

		/**
		 * Java runs this field initializer before the rest of the constructor body, even though it
		 * is written after it, so the constructor's assignments above overwrite UNKNOWN.
		 */
		NAZOTYPE nazoType = NAZOTYPE.UNKNOWN;

		public NAZOTYPE getNazoType() {
			return nazoType;
		}

		int id;
		int act;
		int chapter;

		String title_ja;
		String title_en;
		String title_zh;
		String title_es;

		int hint;
		int nazo;
		int release;

		public int getId() {
			return id;
		}

		public int getAct() {
			return act;
		}

		public int getChapter() {
			return chapter;
		}

		public int getHint() {
			return hint;
		}

		public int getNazo() {
			return nazo;
		}

		public int getRelease() {
			return release;
		}

		public String getTitle_ja() {
			return title_ja;
		}

		public String getTitle_en() {
			return title_en;
		}

		public String getTitle_zh() {
			return title_zh;
		}

		public String getTitle_es() {
			return title_es;
		}
	}

	/**
	 * Closing the helper also closes the database that open() got from it.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns this so a caller can chain open() onto the constructor.
	 */
	public DBAdapter open() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

}
