/*
 * Transparent rectangle sized to an animated speech balloon, with a character sprite under its
 * lower right and optional white text on top. setBoard runs first because the board's size sets
 * this rectangle's size and setKuroko places the sprite at the board's height.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

/**
 * 答えの表示ができない場合に黒子で教えてくれるポップアップフレーム（仮）
 */
public class NZCannotAnswerPopup extends Rectangle {

	String text = null;
	Sprite boardSprite = null;
	/**
	 * Starts at 1 to match the nazo_balloon1 image the board is created with.
	 */
	int fileIndex = 1;
	
	/**
	 * コンストラクタ<br>
	 * デフォルト幅・高さは0
	 * @param pX
	 * @param pY
	 * @param text
	 */
	public NZCannotAnswerPopup(float pX, float pY, String text) {
		super(pX,pY,0,0,Utils.getBaseGameActivity().getVertexBufferObjectManager());
		this.text = text;
		setColor(Color.TRANSPARENT);
		setObjects();
	}

	/**
	 * objectsセット
	 */
	private void setObjects(){
		setBoard();
		setKuroko();
		setText();
	}
	
	/**
	 * テキストセット
	 */
	private void setText() {
		// Empty text adds no NZText; text must be non-null, since length() is called on it.
		if(text.length() == 0) return;
		NZText tt = new NZText(text, 30, 25, 28, Color.WHITE, 440, 40);
		attachChild(tt);
	}

	/**
	 * 1-2-3-1
	 * @return
	 */
	private int getNextIndex(){
		// Cycles 1, 2, 3, 1: from the initial 1 the first call returns 2, and after 3 it wraps
		// back to 1.
		fileIndex++;
		if(fileIndex>3) fileIndex = 1;
		return fileIndex;
	}
	
	/**
	 * ボード作成
	 */
	private void setBoard(){
		boardSprite = Utils.makeSprite(0,0, "nazo_balloon1.png");
		attachChild(boardSprite);
		setHeight(boardSprite.getHeight());
		setWidth(boardSprite.getWidth());
		// The delay restarts every 0.1 s and its start callback swaps in the next balloon frame,
		// so the frame changes ten times a second.
		boardSprite.registerEntityModifier(
				new LoopEntityModifier(
						new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								boardSprite.setTextureRegion(TextureCache.getTextureRegion("nazo_balloon"+getNextIndex()+".png"));
							}
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							}
						})));
	}

	/**
	 * 黒子のセット
	 */
	private void setKuroko(){
		Sprite sprite = Utils.makeSprite(350,boardSprite.getHeight(), "nazo_chara.png");
		attachChild(sprite);
	}
}
