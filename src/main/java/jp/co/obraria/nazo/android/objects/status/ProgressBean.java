package jp.co.obraria.nazo.android.objects.status;

import jp.co.obraria.nazo.android.util.db.TextBean;

/**
 * One reading-progress record: the overall one, or one act's.
 */
public class ProgressBean extends SavableUnit {

	private static final long serialVersionUID = 5023771905848512461L;

	int currentAct = 1;
	int currentChapter = 0;
	int currentPage = 0;
	int releasedAct = 1;
	int releasedChapter = 0;
	/**
	 * True while the reader stands on the last page of a chapter; frontChapterFlagReleased tells
	 * that the chapter after it is released.
	 */
	boolean frontChapterFlag = false;
	boolean frontChapterFlagReleased = false;

	public int getCurrentAct() {
		return currentAct;
	}

	public void setCurrentAct(int currentAct) {
		this.currentAct = currentAct;
	}

	public int getCurrentChapter() {
		return currentChapter;
	}

	public void setCurrentChapter(int currentChapter) {
		this.currentChapter = currentChapter;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getReleasedAct() {
		return releasedAct;
	}

	public void setReleasedAct(int releasedAct) {
		this.releasedAct = releasedAct;
	}

	public int getReleasedChapter() {
		return releasedChapter;
	}

	public void setReleasedChapter(int releasedChapter) {
		this.releasedChapter = releasedChapter;
	}

	public boolean isFrontChapterFlag() {
		return frontChapterFlag;
	}

	public void setFrontChapterFlag(boolean frontChapterFlag) {
		this.frontChapterFlag = frontChapterFlag;
	}

	public boolean isFrontChapterFlagReleased() {
		return frontChapterFlagReleased;
	}

	public void setFrontChapterFlagReleased(boolean frontChapterFlagReleased) {
		this.frontChapterFlagReleased = frontChapterFlagReleased;
	}

	/**
	 * Takes the act, chapter and page of the text row the reader shows.
	 */
	public void setCurrentValue(TextBean text) {
		currentAct = text.getAct();
		currentChapter = text.getChapter();
		currentPage = text.getPage();
	}
}
