/*
 * Builds a row of ten tab sprites for acts numbered 1 to 10, each switching between a cleared and
 * a not-cleared image. Clicking a tab sends every tab back to the raised position, lowers the
 * clicked one, then tells the TabClickListener which act was chosen. Act numbers index the tab
 * list as act minus one, so switchTabImage and the drop animation accept only 1 to 10.
 */
package jp.co.obraria.nazo.android.objects.menu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.objects.OnOffButtonSprite;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class NZMoonTab extends Entity implements ITouchArea {
	
	/**
	 * The default onClick does nothing, so clicks before setTabOnClickListener are ignored.
	 */
	public static class TabClickListener {
		public void onClick(int act) {}
	};
	
	/**
	 * Unselected tabs sit at y -20; the selected tab moves to y 0.
	 */
	private static float droopheight = 20;
	private static float duration = 0.2f;
	
	ArrayList<OnOffButtonSprite> tabs = new ArrayList<OnOffButtonSprite>();
	TabClickListener tablistener = new TabClickListener();
	
	public NZMoonTab(float pX, float pY) {
		super(pX, pY);
		setMoonTabs();
		setTabListener();
	}
	public NZMoonTab() {
		this(0, 0);
	}
	
	public void setTabOnClickListener(TabClickListener l) {
		tablistener = l;
	}
	
	public void switchTabImage(int act, boolean sw) {
		OnOffButtonSprite tab = tabs.get(act-1);
		tab.switchImage(sw);
	}
	
	/**
	 * Gates only onAreaTouched; contains still reports hits while disabled.
	 */
	boolean isEnable = true;
	
	public void setEnable(boolean b){
		isEnable = b;
	}
	
	private void setTabListener() {
		OnOffButtonSprite.OnClickListener listener = new OnOffButtonSprite.OnClickListener() {
			@Override
			public void onClick(OnOffButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				int act = pButtonSprite.getAct();
				
				// resetTabPosition also sends the clicked tab toward -20, but runDropAnimation
				// clears that modifier and moves it to 0 instead.
				resetTabPosition();
				runDropAnimation(act, true);
				tablistener.onClick(act);
			}
		};
		for(OnOffButtonSprite tab : tabs) {
			tab.setOnClickListener(listener);
		}
	}
	
	public void resetTabPosition() {
		for(OnOffButtonSprite tab : tabs) {
			runDropAnimation(tab.getAct(), false);
		}
	}
	
	private void runDropAnimation(int act, boolean up) {
		// Each move starts from the tab's current y, so an interrupted animation carries on from
		// where it stopped; x stays unchanged.
		OnOffButtonSprite tab = tabs.get(act-1);
		
		tab.clearEntityModifiers();
		
		MoveModifier move = new MoveModifier(duration, tab.getX(), tab.getX(), tab.getY(), up ? 0 : -droopheight, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
		}, EaseSineInOut.getInstance());
		
		tab.registerEntityModifier(move);
	}
	
	private void setMoonTabs() {
		float diff = 3;
		int i = 0;
		for(; i < 9; i++) {
			OnOffButtonSprite tab = new OnOffButtonSprite(0, 0, "menu_moon_clear.png", i + 1);
			tab.setOffImage("menu_moon_notclear.png");
			// Tab i sits at i times (width + 3), so act 10 lands at 9 times (width + 3).
			tab.setPosition(i * (tab.getWidth() + diff), -droopheight);
			tab.switchImage(false);
			tab.setOnClickShadowEffect(false);
			tabs.add(tab);
			attachChild(tab);
		}
		
		// set last tab image
		OnOffButtonSprite tab = new OnOffButtonSprite(0, 0, "menu_moon_clear.png", i + 1);
		tab.setOffImage("menu_moon_notclear_last.png");
		tab.setPosition(i * (tab.getWidth() + diff), -droopheight);
		tab.switchImage(false);
		tab.setOnClickShadowEffect(false);
		tabs.add(tab);
		attachChild(tab);
	}
	
	@Override
	public boolean contains(float pX, float pY) {
		for(OnOffButtonSprite tab : tabs) {
			if(tab.contains(pX, pY)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent event, float X, float Y) {
		boolean result = false;
		if(isEnable){
			for(OnOffButtonSprite tab : tabs) {
				// Only the first tab whose isInside matches receives the touch.
				if(tab.isInside(event.getX(), event.getY())) {
					result = tab.onAreaTouched(event, X, Y);
					break;
				}
			}
		}
		return result;
	}
}
