/*
 * Hosts the shop as a horizontally scrolling view with two pages: the points page and the
 * ticket/glove page, separated by a background image. The static stoppoints array gives the scroll
 * offsets of the two pages, index 0 and index 1. Two tab buttons jump to a page. A horizontal
 * swipe of more than 160 units changes page, and shorter drags snap back to the nearest page.
 * Every move goes through moveToNearestPage, which keeps the tab highlight in step with the page
 * shown and sends an analytics screen event when the page changes.
 */
package jp.co.obraria.nazo.android.objects.menu;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.OnOffButtonSprite;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class NZShopScrollView extends NZScrollView {

	NZStatusBar statusbar = null;
	OnOffButtonSprite pointButton = null;
	OnOffButtonSprite itemButton = null;
	
	/**
	 * Scroll positions of the pages: index 0 is the points page at x=45, and index 1 is the
	 * ticket/glove page at x=-524. Tab acts and page indexes refer to this array.
	 */
	ScrollView.Point[] stoppoints = {new ScrollView.Point(45,0), new ScrollView.Point(-524,0)};
	ScrollView.Point downPoint = null;
	
	public NZShopScrollView(float pX, float pY, NZStatusBar statusbar) {
		super(pX, pY, 0, 600);
		this.statusbar = statusbar;
		setObjects();
	}
	public NZShopScrollView(NZStatusBar statusbar) {
		this(0,0,statusbar);
	}
	
	private void setObjects() {
		setScrollType(ScrollType.HORIZONTAL);
		setFrontFrame(18, 0, "menu_shelf_inner_frame.png");
		// Black strips at the left and right edges of the view.
		addRecFrame(Color.BLACK, 0, 0, 20, getHeight());
		addRecFrame(Color.BLACK, 617, 0, 32, getHeight());
		
		addInnerView(new NZShopPointView(0,0,statusbar));
		addInnerView(Utils.makeButtonSprite(-2,0,"shop3_bg.png"));
		addInnerView(new NZShopTicketGloveView(0,0,statusbar));
		setPosition(0, 0);
		setScrollArea(45, 0, 590, this.getHeight());
		
		setButtons();
		// Records the points screen at startup, matching the point tab being pressed initially.
		GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_SHOP_POINT);
	}
	
	
	private void setButtons(){
		OnOffButtonSprite.OnClickListener listener = new OnOffButtonSprite.OnClickListener(){
			@Override
			public void onClick(OnOffButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
				// The tab's act value is the page index, 0 for the point tab and 1 for the item
				// tab, so it indexes stoppoints directly.
				int page = pButtonSprite.getAct();
				moveToNearestPage(stoppoints[page]);
				
			}
		};
		float height = 55;
		float width=265;
		pointButton = new OnOffButtonSprite(53,height,"shop_tab1_on.png",0);
		pointButton.setOffImage("shop_tab1.png");
		pointButton.setPressed(true);
		attachChild(pointButton);
		// The item tab sits to the right of the point tab, at x = 53+265+2 = 320.
		itemButton = new OnOffButtonSprite(53+width+2,height,"shop_tab2_on.png",1);
		itemButton.setOffImage("shop_tab2.png");
		itemButton.switchImage(false);
		attachChild(itemButton);
		
		pointButton.setOnClickListener(listener);
		itemButton.setOnClickListener(listener);
	}	
	
	private void switchButtons(boolean sw) {
		
		if(sw) {
			// The analytics event is sent only when the tab was not already pressed, so tapping
			// the current tab sends nothing.
			if(!pointButton.isPressed()) {
				GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_SHOP_POINT);
			}
		} else {
			if(!itemButton.isPressed()) {
				GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_SHOP_TRADE);
			}
		}
		
		pointButton.switchImage(sw);
		itemButton.switchImage(!sw);
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The base class always gets the event first so it can scroll; the swipe handling below
		// only decides where to snap afterwards.
		boolean result = super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		if(!responseToButton(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY)) {
			if (pSceneTouchEvent.isActionUp()) {
				// A release with no recorded touch-down, for example when the touch began on a
				// tab, uses the release point itself. The difference is then zero, so the view
				// snaps to the nearest page.
				if(downPoint==null) {
					downPoint = new ScrollView.Point(pSceneTouchEvent.getX(),pSceneTouchEvent.getY());
				}
				ScrollView.Point diff = new ScrollView.Point(pSceneTouchEvent.getX(),pSceneTouchEvent.getY()).getDifference(downPoint);
				downPoint = null;
				if(diff.X > 160) {
					moveToNearestPage(stoppoints[1]);
				}
				else if(diff.X < -160) { 
					moveToNearestPage(stoppoints[0]);
				}
				else {
					// A short drag snaps to whichever page is nearest the current scroll x.
					moveToNearestPage(new ScrollView.Point(scrollView.getX(), 0));
				}
			} else if(pSceneTouchEvent.isActionDown()) {
				downPoint = new ScrollView.Point(pSceneTouchEvent.getX(),pSceneTouchEvent.getY());
			}
		}
		return result;
	}
	
	/**
	 * Returns the tab's own result, or false if the touch hit neither tab. Either way, false lets
	 * the swipe logic run.
	 */
	private boolean responseToButton(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if(pointButton != null && pointButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
			return pointButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	
		if(itemButton != null && itemButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
			return itemButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	
		return false;
	}
	
	private void moveToNearestPage(ScrollView.Point p) {
		ScrollView.Point ns = getNearestStopPoint(p);
		int page = getNearestStopPointIndex(ns);
		switchButtons(page==0);
		moveInnerViewToSpoint(ns);
	}
	
	private ScrollView.Point getNearestStopPoint(ScrollView.Point p) {
		return stoppoints[getNearestStopPointIndex(p)];
	}
	
	/**
	 * Starts with index 0 as the best and only replaces it on a strictly smaller distance, so ties
	 * go to page 0. At x=-200 the distances are 245 and 324, which gives page 0.
	 */
	private int getNearestStopPointIndex(ScrollView.Point p) {
		ScrollView.Point np = stoppoints[0];
		double min = p.getDistance(np);
		int n = 0;
		for(int i=0; i<stoppoints.length; i++) {
			ScrollView.Point sp = stoppoints[i];
			double dis = p.getDistance(sp);
			if(dis < min) {
				min = dis;
				n = i;
			}
		}
		return n;
	}
}
