/*
 * Keeps one chapter's list of nazo records together with its chapter number and small-nazo
 * sequence number. NZNazo holds a nazo's type, location and solved flag, and works out from
 * StatusManager's story, property and progress state whether it can be solved right now. BigNazo
 * adds a list of answer strings, and NZItem records an item's location and whether it has been
 * taken. Every type here is Serializable through SavableUnit.
 */
package jp.co.obraria.nazo.android.objects.status;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.util.Utils;

public class ChapterNazoStatus extends SavableUnit {

	private static final long serialVersionUID = -4091550942598885773L;

	/**
	 * Order matters: the owning act reads index 0 as the chapter's defining nazo.
	 */
	ArrayList<NZNazo> nazolist = new ArrayList<NZNazo>();
	/**
	 * Stays 0 unless the owning act numbers this chapter as a small-nazo chapter.
	 */
	int konazoN = 0;
	int chapter = -1;

	public ChapterNazoStatus(int c) {
		this.chapter = c;
	}

	public int getKonazoN() {
		return konazoN;
	}

	public void setKonazoN(int konazoN) {
		this.konazoN = konazoN;
	}

	public int getChapter() {
		return chapter;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public void addNazo(NZNazo nazo) {
		nazolist.add(nazo);
	}

	public void addNazo(ArrayList<NZNazo> nazos) {
		nazolist.addAll(nazos);
	}

	public int getNazoCount() {
		return nazolist.size();
	}

	public static class NZNazo extends SavableUnit {

		private static final long serialVersionUID = 7670536950131887155L;

		NAZOTYPE type = NAZOTYPE.UNKNOWN;
		int locatedActNumber = -1;
		int locatedChapterNumber = -1;
		boolean solved = false;

		public NZNazo() {

		}

		public NAZOTYPE getType() {
			return type;
		}

		public void setType(NAZOTYPE type) {
			this.type = type;
		}

		public int getLocatedActNumber() {
			return locatedActNumber;
		}

		public void setLocatedActNumber(int locatedActNumber) {
			this.locatedActNumber = locatedActNumber;
		}

		public int getLocatedChapterNumber() {
			return locatedChapterNumber;
		}

		public void setLocatedChapterNumber(int locatedChapterNumber) {
			this.locatedChapterNumber = locatedChapterNumber;
		}

		public boolean isSolved() {
			return solved;
		}

		public void setSolved(boolean solved) {
			this.solved = solved;
		}

		/**
		 * An act-10 nazo is solvable only when all middle nazos are solved and the big nazo is not
		 * yet solved. A MIDDLE nazo needs every small nazo of its act solved, and also its act or
		 * the overall progress at released chapter 11, or the released act already past its own.
		 * Any other nazo follows chapter release.
		 */
		public boolean isSovable() {

			boolean isSovable = true;

			if (locatedActNumber == 10) {
				if (!StatusManager.getInstance().getStoryManager().isAllMiddleNazoSolved()) {
					// 他の中謎がまだ解けていない
					isSovable = false;
				} else if (StatusManager.getInstance().getPropertyManager().isBigNazoSolved()) {
					// 大謎が既に解かれている
					isSovable = false;
				}
			} else {
				if (this.type == NAZOTYPE.MIDDLE) {
					// 中謎
					ArrayList<NZNazo> list = StatusManager.getInstance().getStoryManager().getAct(locatedActNumber)
							.getSmallNazos();
					boolean isAllNazoUnlocked = true;
					for (NZNazo nazo : list) {
						if (!nazo.isSolved()) {
							isAllNazoUnlocked = false;
							break;
						}
					}

					// The act-detail progress list is indexed directly by act number.
					boolean isThisActReleased = StatusManager.getInstance().getProgressManager()
							.getActDetailProgress().get(locatedActNumber).getReleasedChapter() == 11;

					boolean isAllNazoReleased = StatusManager.getInstance().getProgressManager().getProgressInfo()
							.getReleasedChapter() == 11;

					boolean isBehindCurrentAct = StatusManager.getInstance().getProgressManager().getProgressInfo()
							.getReleasedAct() > locatedActNumber;

					if (!isAllNazoUnlocked
							|| !(isThisActReleased || isAllNazoReleased || isBehindCurrentAct)) {
						isSovable = false;
					}
				} else {
					// 章解放に応じて決める
					int currentAct = StatusManager.getInstance().getProgressManager().getProgressInfo()
							.getReleasedAct();
					int currentChapter = StatusManager.getInstance().getProgressManager()
							.getActDetailProgress().get(locatedActNumber).getReleasedChapter();
					int currentTotalChapter = StatusManager.getInstance().getProgressManager().getProgressInfo()
							.getReleasedChapter();

					Utils.debugLog("nazoSolvedInfo : current released Act : " + currentAct + " , currentChapter(detail): " +
							currentChapter + " currentChapter: " +
							currentTotalChapter);

					// For example, with released act 3 and released chapter 4, a nazo at act 2 is
					// solvable, one at act 3 chapter 5 is not, and any nazo in act 4 is not.
					if (locatedActNumber < currentAct) {
						// 解放済みのact
					} else if (locatedActNumber == currentAct) {
						if (locatedChapterNumber <= currentChapter
								|| locatedChapterNumber <= currentTotalChapter) {
							// progressから、解放済みの章に含まれてる
						} else {
							isSovable = false;
						}
					} else {
						isSovable = false;
					}

				}
			}

			return isSovable;
		}
	}

	public static class BigNazo extends NZNazo {

		private static final long serialVersionUID = 3760155212441214713L;

		ArrayList<String> answer = null;

		public BigNazo() {

		}

		public void setAnswer(ArrayList<String> answer) {
			this.answer = answer;
		}

		public ArrayList<String> getAnswer() {
			return answer;
		}
	}

	public static class NZItem extends SavableUnit {

		private static final long serialVersionUID = -340309248131186178L;

		int locatedActNumber = -1;
		int locatedChapterNumber = -1;

		int index = -1;
		boolean gotten = false;

		public NZItem(int act, int chapter) {
			this.locatedActNumber = act;
			this.locatedChapterNumber = chapter;
		}

		public int getIndex() {
			return index;
		}

		public boolean isGotten() {
			return gotten;
		}

		public void setGotten(boolean gotten) {
			this.gotten = gotten;
		}
	}

	/**
	 * An index at or past the count gives null rather than an exception; a negative index still
	 * throws from ArrayList.
	 */
	public NZNazo getNazo(int i) {
		return i >= getNazoCount() ? null : nazolist.get(i);
	}
}
