package jp.co.obraria.nazo.android.objects.status;

import android.database.Cursor;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.objects.status.ChapterNazoStatus.NZNazo;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.DBAdapter;
import jp.co.obraria.nazo.android.util.db.DBAdapter.ActInfoBean;

/**
 * The nazo layout and hint counts of every act and chapter, read once from the NAZO_ACT_INFO
 * table.
 */
public class NazoInfos {

	private static ArrayList<ActInfoBean> infos = null;

	private static synchronized ArrayList<ActInfoBean> getInfos() {
		if (infos == null) {
			DBAdapter db = new DBAdapter(Utils.getBaseGameActivity());
			db.open();
			Cursor c = db.getActInfoAll();
			infos = DBAdapter.getActInfoBeans(c);
			c.close();
			db.close();
		}
		return infos;
	}

	/**
	 * Never empty: a chapter with no row gets one nazo of type UNKNOWN, since callers read the
	 * first entry's type.
	 */
	public static ArrayList<NZNazo> getNazo(int act, int chapter) {
		ArrayList<NZNazo> nazos = new ArrayList<NZNazo>();
		for (ActInfoBean info : getInfos()) {
			if (info.getAct() == act && info.getChapter() == chapter) {
				nazos.add(makeNazo(act, chapter, info));
			}
		}
		if (nazos.size() == 0) {
			nazos.add(makeNazo(act, chapter, null));
		}
		return nazos;
	}

	private static NZNazo makeNazo(int act, int chapter, ActInfoBean info) {
		NZNazo nazo = new NZNazo();
		if (info != null)
			nazo.setType(info.getNazoType());
		nazo.setLocatedActNumber(act);
		nazo.setLocatedChapterNumber(chapter);
		return nazo;
	}

	public static class ActInfoGetter {

		/**
		 * The number of hint items placed in the chapter; 0 for a chapter with no row.
		 */
		public int getHintCount(int act, int chapter) {
			for (ActInfoBean info : getInfos()) {
				if (info.getAct() == act && info.getChapter() == chapter) {
					return info.getHint();
				}
			}
			return 0;
		}
	}
}
