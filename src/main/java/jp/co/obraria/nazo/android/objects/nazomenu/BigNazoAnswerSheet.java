/*
 * Fills the hint area of a big-puzzle answer sheet with Higedex items chosen by puzzle type, lays
 * them out, and marks each one opened or closed from the story's released-kuroko count. An answer
 * result is stored as the type's solved state in the story manager before the right-answer
 * listener runs. The decide button runs the superclass step and then the subclass's confirmAnswer
 * check, while reset notifies the listener before the superclass reset.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView.Point;
import jp.co.obraria.nazo.android.objects.menu.NZHigedexView.HigedexItem;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.DBAdapter;

/**
 * 大謎の答えシートクラス
 */
abstract public class BigNazoAnswerSheet extends NazoAnswerSheet {

	/**
	 * Row type.getIndex()-1 holds the Higedex ids shown for that type, so indices 1 to 4 are
	 * valid; index 3, for example, gives ids 4, 7, 6, 5.
	 */
	private static int HigeItemInfo[][] = new int[][] {
				{1}, {9}, {4,7,6,5}, {3,2,8,10}
			};
	ArrayList<HigedexItem> higeItems = new ArrayList<HigedexItem>();

	/**
	 * コンストラクタ
	 * @param pX
	 * @param pY
	 * @param Act		謎番号
	 * @param type		謎種類
	 */
	public BigNazoAnswerSheet(float pX, float pY, int Act, NAZOTYPE type) {
		super(pX, pY, Act, type);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet#setHintItems(float)
	 */
	@Override
	protected void setHintItems(float height) {
		// get Higedex information
		DBAdapter db = new DBAdapter(Utils.getBaseGameActivity());
		// Opened before the loop because each HigedexItem reads its data through db in its
		// constructor, and closed once all items are built.
		db.open();

		// make higedexes
		for(int i = 0; i < HigeItemInfo[type.getIndex() - 1].length; i++){
			int id = HigeItemInfo[type.getIndex() - 1][i];
			HigedexItem item = new HigedexItem(100, height, id, db);
			higeItems.add(item);
		}
		db.close();

		int items = higeItems.size(); 
		Point size = new Point(getWidth()/items, 120);
		for(int i = 0; i < items; i++){
			HigedexItem hi = higeItems.get(i);
			// Up to three items share one row, each centred in a column of width getWidth()/items;
			// four items form a 2x2 grid where i%2 picks the column and i/2 the 120-high row, so
			// item 2 lands in column 0 at height + 120.
			if(items <= 3)
				hi.setPosition((size.X - hi.getWidth())/2 + size.X*i, height);
			else
				hi.setPosition((size.X - hi.getWidth())/2 + 120 + (size.X + 10)*(i%2), size.Y*(i/2) + height);
			attachChild(hi);
		}
		
		setReleaseKuroko();
		
	}
	
	/**
	 * 黒子のハイライトセット
	 */
	private void setReleaseKuroko() {
		// idが１つでも解放されていればその数を、idが9(一番深部)が解放されていたら10
		StoryStatusManager sm = StatusManager.getInstance().getStoryManager();
		int releaseNum = sm.releaseKurokoCount(); 
		// A count of 9 is raised to 10 so that, with the id < releaseNum test below, ids 1 to 9
		// all show opened; a count of 4 opens ids 1 to 3, and 0 opens none.
		if(releaseNum == 9)
			releaseNum = 10;
		
		// 黒子の数 = その数のIDまでアンロック
		for(int ii=0; ii < higeItems.size(); ii++){
			HigedexItem item = higeItems.get(ii);
			boolean opened = item.getInfo().getId() < releaseNum ? true : false;
			item.switchImage(opened);
		}
	}

	/**
	 * 謎テーブルから、アクトにおける大謎の解放状態を参照する（常にtrueを返す）
	 * @return
	 */
	@Override
	protected boolean isReleased(){
		StoryStatusManager sm = StatusManager.getInstance().getStoryManager();
		sm.getBigNazo(type).isSovable();
		return true;
	}

	/**
	 * 謎テーブルから、アクトにおける大謎の解読状態を参照する（常にfalseを返す）
	 * @return
	 */
	@Override
	protected boolean isSolved() {
		StoryStatusManager sm = StatusManager.getInstance().getStoryManager();
		sm.getBigNazo(type).isSolved();
		return false;
	}

	/**
	 * ヒントアイテム取得数を返す
	 * @return
	 */
	@Override
	protected int getGotItemNumber() {
		int got = 0;
		for(HigedexItem item : higeItems){
			if(item.isHigeShown())
				got++;
		}
		return got;
	}

	/**
	 * 答え判定時の処理
	 * @param right		正解かどうか
	 */
	@Override
	protected void responseToAnswer(boolean right) {
		StoryStatusManager sm = StatusManager.getInstance().getStoryManager();

		sm.getBigNazo(type).setSolved(right);
		
		// The listener is called for wrong answers too, with the sheet's act and type.
		rightAnswerListener.onRightAnswer(act, type);
	}
	
	/**
	 * 解読ボタンを押したときの処理
	 */
	@Override
	protected void onDecideButtonClick(){
		super.onDecideButtonClick();
		confirmAnswer();
	}

	/**
	 * もう一度書き直すを押したときの処理
	 */
	@Override
	protected void onResetButtonClick(){
		rightAnswerListener.onRightAnswer(act, type);
		super.onResetButtonClick();
	}
	// 個別処理
	
	/**
	 * 答えの導線・組み合わせが正しいかどうかの確認
	 */
	protected abstract void confirmAnswer();
	
}
