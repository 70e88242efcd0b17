/*
 * Builds a row of nine tab buttons under a book header and animates them. The constructor adds the
 * book and the tabs, then hooks the tab listeners, then sorts children by z-index. Each tab is
 * created 100 pixels below its rest height and slides up into place, with tabs past the released
 * act showing their off image. A tab click stores that tab's act and passes it to the outside
 * listener. runAnimation lifts one tab and drops the others back to rest. While enabled, a touch
 * goes to the first tab that holds the touch point.
 */
package jp.co.obraria.nazo.android.views.home;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.TouchEnable;
import jp.co.obraria.nazo.android.objects.OnOffButtonSprite;
import jp.co.obraria.nazo.android.objects.status.ProgressManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.ease.EaseBackInOut;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class HomeTabView extends Entity implements ITouchArea, TouchEnable
{
	public interface OnClickListener
	{
		void onClick(int Act);
	}

	/**
	 * Rest Y for each tab, indexed by tab number minus one.
	 */
	static int tabHeight[] = {12,12,12,12,-8,12,-18,12,12};
	ArrayList<OnOffButtonSprite> tabs = new ArrayList<OnOffButtonSprite>();
	OnClickListener clickListener = null;
	/**
	 * Act of the last clicked tab, set by the tab listener.
	 */
	int	act=0;
	boolean enable = true;

	public HomeTabView()
	{
		this(0,0);
	}

	public HomeTabView(float pX, float pY)
	{
		super(pX, pY);
		setBookObj();
		setTabs();
		setTabsListener();
		// Applies the z-indexes set during setup, so the book (2) is drawn over the tabs (1).
		sortChildren();
	}

	public void setOnClickListenr(OnClickListener listener)
	{
		clickListener = listener;
	}

	private void setTabsListener()
	{
		OnOffButtonSprite.OnClickListener listener = new	OnOffButtonSprite.OnClickListener() {

			@Override
			public void onClick(OnOffButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				act = pButtonSprite.getAct();
				if(clickListener!=null)
				{
					clickListener.onClick(act);
				}
			}
		};

		// Relies on setTabs having already filled all nine entries.
		for (int i=1; i<=9 ; i++)
		{
			OnOffButtonSprite tabItem = tabs.get(i-1);
			tabItem.setOnClickListener(listener);
		}

	}

	public void runAnimation(int up)
	{
		//表示されてる奴落とす
		for (int i=1;i<=tabs.size();i++)
		{
			if(i!=up)
			{
				OnOffButtonSprite tabItem = tabs.get(i-1);
				// Only tabs away from their rest height are moved. Clearing modifiers first stops
				// any running slide, so the new move starts from the current Y.
				if (tabItem.getY()!=tabHeight[i-1])
				{
					tabItem.clearEntityModifiers();
					tabItem.registerEntityModifier(new	MoveModifier(0.5f,tabItem.getX(),tabItem.getX(),tabItem.getY(),tabHeight[i-1],EaseBackInOut.getInstance()));
				}
			}
		}

		// 選択されたタブを上げる
		if(up!=0)
		{
			OnOffButtonSprite tabItem = tabs.get(up-1);
			tabItem.clearEntityModifiers();
			// The lift always starts from the rest height, not the current Y. For example, tab 5
			// moves from -8 to -53. An up of 0 lifts no tab.
			tabItem.registerEntityModifier(new	MoveModifier(0.5f,tabItem.getX(),tabItem.getX(),tabHeight[up-1],tabHeight[up-1]-45,EaseBackInOut.getInstance()	));
		}
	}

	private void setTabs()
	{
		ProgressManager PM = StatusManager.getInstance().getProgressManager();
		int releasedAction = PM.getProgressInfo().getReleasedAct();

		for (int i = 1; i <= 9; i++) {

			String refFilename = "home_tab" + i + ".png";
			// Tabs sit 63 pixels apart, so tab 3 is at x = 25 + 2 * 63 = 151.
			int x = 25 + (i - 1) * 63;
			OnOffButtonSprite tabItem = new OnOffButtonSprite(x, 100+tabHeight[i-1], refFilename , i);
			tabItem.setZIndex(1);

			tabs.add(tabItem);
			this.attachChild(tabItem);
		}

		// Tab 1 gets no off image and stays on. With a released act of 4, tabs 2 to 4 show on and
		// tabs 5 to 9 show off.
		for (int i = 2; i <= 9; i++) {

			String refFilename = "home_tab" + i + "_off.png";
			OnOffButtonSprite tabItem = tabs.get(i-1);
			tabItem.setOffImage(refFilename);
			tabItem.switchImage(((i <= releasedAction)?true:false)); //アクションごとにオンオフの判断
		}

		for (int i = 1; i <= 9; i++) {
			OnOffButtonSprite tabItem = tabs.get(i - 1);

			// Tab i waits i * 0.1 s, then rises over 0.2 s, so the tabs arrive left to right and
			// the last one starts at 0.9 s.
			tabItem.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(i * 0.1f),
					new MoveYModifier(0.2f, tabItem.getY(), tabHeight[i-1], EaseSineInOut.getInstance())));
		}
	}
	private void setBookObj()
	{
		Sprite book = Utils.makeSprite(0, 55, "home_book_head.png");
		book.setZIndex(2);
		this.attachChild(book);

		// The book drops from y = 100 to 55 over 0.1 s.
		book.registerEntityModifier(new MoveYModifier(0.1f, 100, 55));
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		// The touch area is the union of the tab areas. The book itself is not touchable.
		for (OnOffButtonSprite tab : tabs) {
			if (tab.contains(pX, pY)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
			final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		if (enable) {
			for (OnOffButtonSprite tab : tabs) {
				// Tests scene coordinates, and the first matching tab handles the event. When
				// disabled, every touch returns false.
				if (tab.isInside(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					return tab.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				}
			}
		}
		return false;
	}

	@Override
	public void onDetached() {
		tabs.clear();
		super.onDetached();
	}



	@Override
	public void setEnable(boolean sw) {
		enable = sw;
	}

	@Override
	public boolean getEnable() {
		return enable;
	}
}
