/*
 * Shows a point board as one button-sprite background at the entity's origin; the nested enum
 * lists board colours with indices 0 to 6.
 */
package jp.co.obraria.nazo.android.objects.menu;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.ButtonSprite;

public class NZPointBoard extends Entity {
	
	/**
	 * Indices follow declaration order from 0. toString returns an empty string, so logging or
	 * concatenating a constant shows nothing.
	 */
	public static enum PointBoardType {
		BROWN(0),
		RED(1),
		PURPLE(2),
		VIOLET(3),
		BLUE(4),
		LIGHTBLUE(5),
		SKYBLUE(6); 

		int index = -1;
		PointBoardType(int boardIndex) {
			this.index = boardIndex;
			
		}
		public int getIndex() {
			return index;
		}
		public String toString() {
			return "";
		}
	}
	
	ButtonSprite background = null;
	
	public NZPointBoard(float pX, float pY) {
		super(pX, pY);
		setBackground();
	}
	
	public NZPointBoard() {
		this(0, 0);
	}
	
	private void setBackground() {
		background = Utils.makeButtonSprite(0, 0, "menu_head_ov.png");
		attachChild(background);
	}
}
