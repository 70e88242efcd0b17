/*
 * Renders an integer as a row of digit sprites, one image per character, right-aligned within five
 * digit slots whose spacing and image names come from the NumberType. setNumber detaches the old
 * sprites before building new ones, so the entity holds only the current digits. Badge and item
 * types shift the entity 34 units right of the given x, and setNumber nudges it further left when
 * the number has one digit.
 */
package jp.co.obraria.nazo.android.objects.menu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;

public class NZPointNumber extends Entity {

	int number = 0;
	ArrayList<Sprite> numbers = new ArrayList<Sprite>();
	float xalign = 0;
	NumberType type = NumberType.SMALL;
	
	public NZPointNumber(float pX, float pY, int num,NumberType t) {
		super(pX, pY);
		number = num;
		type = t; 
		setNumberImages(num);
		if( type ==NumberType.SMALL_BADGE || type == NumberType.ITEM ){
			xalign = pX+34;
			setPosition(xalign, pY);
		}
	}
	
	public NZPointNumber() {
		this(0,0,0,NumberType.SMALL);
	}
	
	public void setNumber(int num) {
		number = num;
		clearNumers();
		setNumberImages(num);
	}

	public int getNumber() {
		return number;
	}
	
	private void clearNumers() {
		for (Sprite num : numbers) {
			detachChild(num);
		}
		numbers.clear();
	}
	
	private void setNumberImages(int num) {
		String numString = "" + num;
		// Empty slots before the first digit. For example, 42 gives rest 3, so with SMALL spacing
		// 19 the digits sit at x 57 and 76. More than five digits makes rest negative, and the row
		// then starts left of 0.
		final int rest = (5 - numString.length());// 表示箇所桁数 - 表示数字の桁数
		for (int i = 0; i < numString.length(); i++) {
			String number = numString.substring(i, i + 1);
			Sprite n = Utils.makeSprite((i+rest) * type.getDistance(), 0, type.getFilePre() + number + type.getFilePost());
			numbers.add(n);
			attachChild(n);
		}
		if( type == NumberType.SMALL_BADGE) {
			if( numString.length() == 1 ) {
				setPosition(xalign -5,getY());
			} else {
				setPosition(xalign,getY());
			}
		}
		if( type == NumberType.ITEM) {
			if( numString.length() == 1 ) {
				setPosition(xalign -10,getY());
			} else {
				setPosition(xalign,getY());
			}
		}
	}
	
	public enum NumberType {
		SMALL,
		SMALL_BADGE,
		BIG,
		ITEM,
		;
		
		public float getDistance() {
			return this == SMALL ? 19 : ( this == SMALL_BADGE ? 12 : this == ITEM ? 28 : 25 );
		}
		public String getFilePre() { 
			 return this == SMALL || this == SMALL_BADGE ? "num" : ( this == ITEM ? "num_w" : "num_k");
		}
		public String getFilePost() {
			return this == SMALL || this == SMALL_BADGE? ".png" : ".png";
		}
	}
}
