/*
 * Transparent scene telling the player the big puzzle is already solved: each time it is pushed it
 * adds a master figure at x 70 and a FINISH-type reader near the bottom.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.objects.NZMaster;
import jp.co.obraria.nazo.android.objects.NZReader;

import org.andengine.util.color.Color;

/**
 * 大謎解読済みを表示するScene
 */
public class BigNazoSolvedScene extends NZScene {

	private static String[] sheets = {};
	NZReader reader = null;

	/**
	 * コンストラクタ
	 */
	public BigNazoSolvedScene() {
		super(sheets);
		initialize();
	}

	/**
	 * 初期化
	 */
	private void initialize(){
		setColor(Color.TRANSPARENT);
	}

	/*
	 * NZScene
	 */
	@Override
	public void onPushed() {
		// Objects are built on push rather than in the constructor.
		setMaster();
		setReader();
	}

	/*
	 * 大謎がもう解けたよメッセージ
	 */
	private void setMaster() {
		NZMaster master = new NZMaster(0,0, NZMaster.MasterType.MASK1);
		master.setX(70);
		attachChild(master);
	}
	
	/*
	 * リーダー
	 */
	private void setReader() {
		reader = new NZReader(0,610,NZReader.ReaderType.FINISH, 12);
		attachChild(reader);
		// Registered as a touch area so the reader receives taps; attaching alone does not route
		// touches to it.
		registerTouchArea(reader);
	}

	/*
	 * NZScene
	 */
	@Override
	public String[] getUsedSpriteSheets() {
		return null;
	}

	@Override
	public boolean isOverlayViewExist() {
		return false;
	}

	@Override
	public View getOverLayView() {
		return null;
	}

}
