/*
 * Draws a horizontal row of identical point markers as child sprites, spaced 10 pixels apart from
 * the entity's origin; a constructor flag chooses whether every point gets a sprite or only the
 * last one.
 */
package jp.co.obraria.nazo.android.views.home;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;

public class ChapterPoints extends Entity
{

	/**
	 * コンストラクタ<br>
	 * 位置を0,0として、ポイント数は0
	 */
	public ChapterPoints()
	{
		this(0,0,0);
	}

	/**
	 * コンストラクタ<br>
	 * 位置と、ポイント数を指定
	 * @param pX
	 * @param pY
	 * @param points ポイント数
	 */
	public ChapterPoints(float pX, float pY, int points)
	{
		super(pX, pY);
		setPoints(points);
	}

	public ChapterPoints(float pX, float pY, int point, boolean onlyone)
	{
		super(pX, pY);
		if(onlyone)
		{
			setPoint(point);
		}
		else
		{
			setPoints(point);
		}
	}


	/**
	 * ポイントの数だけポイントのスプライトを追加します。
	 * @param pointNo
	 */
	private void setPoints(int pointNo)
	{
		// A count of zero or less attaches nothing. A count of 3 attaches sprites at x = 0, 10 and
		// 20.
		for (int i = 0; i < pointNo; i++) {

			Sprite point = Utils.makeSprite(i*10, 0, "home_title_page.png");
			this.attachChild(point);
		}

	}

	/**
	 * 最後のポイントのスプライトだけを追加します。
	 * @param pointNo
	 */
	private void setPoint(int pointNo)
	{
		// Only the pass where i == pointNo-1 attaches a sprite, so 3 gives a single sprite at x =
		// 20, where the full row would end. Zero or less gives none.
		for (int i = 0; i < pointNo; i++) {
			if (i == pointNo-1) {
				Sprite point = Utils.makeSprite(i*10, 0, "home_title_page.png");
				this.attachChild(point);
			}
		}
	}

}
