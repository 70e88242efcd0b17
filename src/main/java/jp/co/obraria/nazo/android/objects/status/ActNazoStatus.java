/*
 * Builds the saved state of one act: twelve chapter records, each filled with the nazo entries
 * from NazoInfos, plus a list of hint items with reward types. The constructor must create the
 * chapters first, then add their nazos, then build the hints, because hint setup reads each
 * chapter's first nazo. Hint setup adds default hints chapter by chapter and marks random ones
 * with small-nazo or middle-nazo rewards. It then marks four gloves, turns every remaining default
 * into a ticket, and names each hint's image by its position. The HintList random generator takes
 * its seed from the property manager when StatusManager is ready, and otherwise from the current
 * time.
 */
package jp.co.obraria.nazo.android.objects.status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.status.ChapterNazoStatus.NZNazo;
import jp.co.obraria.nazo.android.objects.status.NazoInfos.ActInfoGetter;
import jp.co.obraria.nazo.android.util.Utils;

public class ActNazoStatus extends SavableUnit {

	/**
	 * setChapterNazos, setNazoItems and getAllHints all loop over exactly this many chapters, and
	 * setNazoItems indexes chapterNazos by it, so it must match the number of chapters created.
	 */
	private static final int CHAPTERCOUNT = 12;

	private static final long serialVersionUID = 730799651105061533L;

	private int actNumber = 1;

	ArrayList<ChapterNazoStatus> chapterNazos = new ArrayList<ChapterNazoStatus>();
	HintList hints = new HintList();

	/**
	 * The order of these three calls is required: setNazoItems fetches chapters by index, and
	 * setHints calls chapter.getNazo(0), which needs the nazos already added.
	 */
	public ActNazoStatus(int act) {
		this.actNumber = act;
		setChapterNazos();
		setNazoItems();
		setHints();
	}

	public ArrayList<ChapterNazoStatus> getChapter() {
		return chapterNazos;
	}

	public static class HintList extends SavableUnit implements Collection<NZHint> {

		private static final long serialVersionUID = -3963635971908652260L;

		ArrayList<NZHint> list = new ArrayList<ActNazoStatus.NZHint>();

		/**
		 * With a fixed seed, java.util.Random yields the same sequence, so the same seed gives the
		 * same random reward placement.
		 */
		long seed = StatusManager.isReady() ? StatusManager.getInstance().getPropertyManager().getHintItemRandomSeed()
				: new Date().getTime();
		Random rnd = new Random(seed);

		@Override
		public boolean add(NZHint object) {
			return list.add(object);
		}

		@Override
		public int size() {
			return list.size();
		}

		public NZHint get(int i) {
			return list.get(i);
		}

		/**
		 * A running counter across every addDefaultHint call, so hints are numbered 0, 1, 2…
		 * through the whole act rather than per chapter.
		 */
		int itemNumber = 0;

		/**
		 * Appends count default hints for one chapter; a count of zero or less adds none.
		 */
		public void addDefaultHint(int count, int act, int chapter) {
			while (count-- > 0) {
				NZHint hint = new NZHint(act, chapter);
				hint.setItemNumber(itemNumber);
				add(hint);
				itemNumber++;
			}
		}

		/**
		 * Assigns the type to up to count default hints at index lowLimit or later. It stops early
		 * when no default is left or after 100 attempts, and then logs. The first assignment
		 * happens before count is checked, so a count of 0 or 1 still assigns one hint.
		 */
		public void setRandomHint(NZHint.HintRewardType type, int count, int lowLimit) {
			int trycount = 100;
			while (true) {
				if (trycount-- <= 0 || !setHintReward(type, -1, lowLimit)) {
					Utils.debugLog("DB Table NAZO_ACT_INFO hint数が足りないかも");
					break;
				}

				if (--count <= 0)
					break;
			}
		}

		/**
		 * Picks a random index in [lowLimit, size) when index is -1, then walks forward past
		 * non-default hints, wrapping to lowLimit at the end. It returns false if no default hint
		 * is left in that range.
		 */
		private boolean setHintReward(NZHint.HintRewardType type, int index, int lowLimit) {
			int target = index;

			if (target == -1) {
				if (!hasDefaultHint(lowLimit)) {
					return false;
				}
				// The hasDefaultHint check above guarantees that size - lowLimit is positive, so
				// nextInt gets a valid bound. For example, with lowLimit 3 and size 6 it picks
				// from 3 to 5.
				target = lowLimit + rnd.nextInt(list.size() - lowLimit);
			}

			if (target >= list.size()) {
				// Wraps to lowLimit. For example, with lowLimit 3 and size 6, a pick of 4 where 4
				// and 5 are taken moves on to 6, then to 3. The recursion ends because a default
				// hint is known to exist in the range.
				return setHintReward(type, lowLimit, lowLimit);
			}

			NZHint hint = list.get(target);
			if (hint.getRewardType() != NZHint.HintRewardType.IR_DEFAULT) {
				return setHintReward(type, target + 1, lowLimit);
			} else {
				hint.setRewardType(type);
				return true;
			}
		}

		private boolean hasDefaultHint(int lowLimit) {
			for (int i = lowLimit; i < list.size(); i++) {
				if (list.get(i).getRewardType() == NZHint.HintRewardType.IR_DEFAULT) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Rewrites every hint of type from to target across the whole list; it always returns
		 * true.
		 */
		private boolean transferHintRewardType(NZHint.HintRewardType from, NZHint.HintRewardType target) {
			for (int i = 0; i < list.size(); i++) {
				NZHint hint = list.get(i);
				if (hint.getRewardType() == from) {
					hint.setRewardType(target);
				}
			}
			return true;
		}

		@Override
		public boolean addAll(Collection<? extends NZHint> collection) {
			return list.addAll(collection);
		}

		@Override
		public void clear() {
			list.clear();
		}

		@Override
		public boolean contains(Object object) {
			return list.contains(object);
		}

		@Override
		public boolean containsAll(Collection<?> collection) {
			return list.containsAll(collection);
		}

		@Override
		public boolean isEmpty() {
			return list.isEmpty();
		}

		@Override
		public Iterator<NZHint> iterator() {
			return list.iterator();
		}

		@Override
		public boolean remove(Object object) {
			return list.remove(object);
		}

		@Override
		public boolean removeAll(Collection<?> collection) {
			return list.removeAll(collection);
		}

		@Override
		public boolean retainAll(Collection<?> collection) {
			return list.retainAll(collection);
		}

		@Override
		public Object[] toArray() {
			return list.toArray();
		}

		@Override
		public <T> T[] toArray(T[] array) {
			return list.toArray(array);
		}
	}

	/**
	 * Returns, in list order, the hints whose reward type matches; the result is a new list, so
	 * callers can change it without affecting hints.
	 */
	public ArrayList<NZHint> getHints(NZHint.HintRewardType type) {
		ArrayList<NZHint> list = new ArrayList<ActNazoStatus.NZHint>();
		for (NZHint hint : hints) {
			if (hint.getRewardType() == type) {
				list.add(hint);
			}
		}

		return list;
	}

	public ArrayList<NZHint> getHints(int chapter) {
		ArrayList<NZHint> list = new ArrayList<ActNazoStatus.NZHint>();
		for (NZHint hint : hints) {
			if (hint.getChapter() == chapter) {
				list.add(hint);
			}
		}

		return list;
	}

	public static class NZHint extends SavableUnit {

		private static final long serialVersionUID = -5170210409494060148L;

		HintRewardType rewardType = HintRewardType.IR_DEFAULT;
		int act;
		int chapter = 0;

		boolean gotten = false;

		String filename = null;
		int itemNumber = -1;

		public NZHint(int act, int chapter) {
			this.act = act;
			this.chapter = chapter;
		}

		public String getFilename() {
			return filename;
		}

		public void setItemNumber(int itemNumber) {
			this.itemNumber = itemNumber;
		}

		public int getItemNumber() {
			return itemNumber;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public boolean isGotten() {
			return gotten;
		}

		public void setGotten(boolean gotten) {
			this.gotten = gotten;
		}

		public HintRewardType getRewardType() {
			return rewardType;
		}

		public void setRewardType(HintRewardType rewardType) {
			this.rewardType = rewardType;
		}

		public int getAct() {
			return act;
		}

		public int getChapter() {
			return chapter;
		}

		@Override
		public String toString() {
			return "act : " + act + " chapter : " + chapter + "type ; " + rewardType + " got? " + isGotten()
					+ " , filename : " + filename;
		}

		public enum HintRewardType {
			IR_S_NAZO_ONE, IR_S_NAZO_TWO, IR_S_NAZO_THREE, IR_M_NAZO, IR_TICKET, IR_GLOVE, IR_DEFAULT,
		}
	}

	private void setHints() {
		// act 10以上はヒントなし
		if (actNumber >= 10)
			return;

		// Counts small-nazo chapters in order. From the fourth one on, no case matches, so
		// rewardType stays IR_DEFAULT.
		int konazoIndex = 0;

		ActInfoGetter infogetter = new ActInfoGetter();
		for (int c = 0; c < chapterNazos.size(); c++) {
			ChapterNazoStatus chapter = chapterNazos.get(c);
			int itemCount = infogetter.getHintCount(actNumber, c);
			NAZOTYPE nazoType = chapter.getNazo(0).type;
			NZHint.HintRewardType rewardType = NZHint.HintRewardType.IR_DEFAULT;

			hints.addDefaultHint(itemCount, actNumber, c);

			if (nazoType.isSmallNazo()) {
				switch (++konazoIndex) {
					case 1:
						rewardType = NZHint.HintRewardType.IR_S_NAZO_ONE;
						break;
					case 2:
						rewardType = NZHint.HintRewardType.IR_S_NAZO_TWO;
						break;
					case 3:
						rewardType = NZHint.HintRewardType.IR_S_NAZO_THREE;
						break;
				}
				// hints.size() - itemCount is the index of this chapter's first new hint. If 10
				// hints existed and 3 were just added, lowLimit is 10, so both rewards fall among
				// indexes 10 to 12.
				hints.setRandomHint(rewardType, 2, hints.size() - itemCount);
			} else if (nazoType == NAZOTYPE.MIDDLE) {
				// The lower limit is 0, so the six middle-nazo rewards can land on any hint added
				// so far, including earlier chapters' hints.
				hints.setRandomHint(NZHint.HintRewardType.IR_M_NAZO, 6, 0);
			}
		}
		// The gloves must be placed before the ticket transfer, since the transfer consumes every
		// hint still at IR_DEFAULT.
		setOtherRewards();
		setItemRefFilename();
	}

	private void setItemRefFilename() {
		for (int i = 0; i < hints.size(); i++) {
			NZHint hint = hints.get(i);
			// Names come from list position, 1-based: in act 2, the hint at index 0 becomes
			// item2_1.png.
			hint.setFilename("item" + actNumber + "_" + (i + 1) + ".png");
		}
	}

	private void setOtherRewards() {
		// 手袋4枚、その他はチケット
		hints.setRandomHint(NZHint.HintRewardType.IR_GLOVE, 4, 0);
		hints.transferHintRewardType(NZHint.HintRewardType.IR_DEFAULT, NZHint.HintRewardType.IR_TICKET);
	}

	/**
	 * Only each chapter's first nazo is compared; it returns the first chapter in order that
	 * matches, or null.
	 */
	public NZNazo getNazo(NAZOTYPE type) {

		NZNazo result = null;
		for (int i = 0; i < chapterNazos.size(); i++) {
			result = chapterNazos.get(i).getNazo(0);
			if (result.getType() == type) {
				return result;
			}
		}
		return null;
	}

	public ArrayList<NZNazo> getSmallNazos() {
		ArrayList<NZNazo> result = new ArrayList<ChapterNazoStatus.NZNazo>();
		for (int i = 0; i < chapterNazos.size(); i++) {
			NZNazo nazo = chapterNazos.get(i).getNazo(0);
			if (nazo.getType().isSmallNazo()) {
				result.add(nazo);
			}
		}
		return result;
	}

	/**
	 * Counts the chapters whose first nazo is neither UNKNOWN nor KONAZO4.
	 */
	public int getNazoCount() {
		int result = 0;
		for (ChapterNazoStatus status : chapterNazos) {
			if (status.getNazo(0).getType() != NAZOTYPE.UNKNOWN && status.getNazo(0).getType() != NAZOTYPE.KONAZO4) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Groups hints by chapter 0 to 11 in order; a hint whose chapter is outside that range is left
	 * out.
	 */
	public ArrayList<NZHint> getAllHints() {
		ArrayList<NZHint> list = new ArrayList<ActNazoStatus.NZHint>();
		for (int i = 0; i < CHAPTERCOUNT; i++) {
			ArrayList<NZHint> hints = getHints(i);
			list.addAll(hints);
		}
		return list;
	}

	/**
	 * Numbers small-nazo chapters 1, 2, 3… in chapter order, and chapter 11 always takes the next
	 * number. Small nazos at chapters 2, 5 and 8 give 1, 2 and 3, and chapter 11 gets 4.
	 */
	private void setNazoItems() {
		int counter = 0;
		for (int i = 0; i < CHAPTERCOUNT; i++) {
			ChapterNazoStatus chapter = chapterNazos.get(i);
			// The list for each chapter must be non-empty, because get(0) is read directly.
			ArrayList<NZNazo> nazos = NazoInfos.getNazo(actNumber, i);

			if (nazos.get(0).getType().isSmallNazo()) {
				counter++;
				chapter.setKonazoN(counter);
			}

			if (i == 11) {
				counter++;
				chapter.setKonazoN(counter);
			}
			chapter.addNazo(nazos);
		}
	}

	private void setChapterNazos() {
		for (int i = 0; i < CHAPTERCOUNT; i++) {
			ChapterNazoStatus chapterNazo = new ChapterNazoStatus(i);
			chapterNazos.add(chapterNazo);
		}
	}
}
