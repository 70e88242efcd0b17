/*
 * Shows a three-by-three picture book of nine items read from the database, each drawn as an
 * on/off sprite that is switched on when its record id is below the story's release count.
 * Building runs in a fixed order: frame, background (which also sizes this rectangle), items with
 * their click listeners, the release state, then a screen report. Tapping an item plays a sound
 * and pushes a HigePopupScene built from the whole item list and the tapped item, and that scene's
 * big-view callback is passed on to whichever listener this view holds at that moment. The nested
 * popup pages between pictures with left and right buttons or swipes and reports them to a
 * HigedexButtonListener.
 */
package jp.co.obraria.nazo.android.objects.menu;

import android.database.Cursor;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.OnOffButtonSprite;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.DBAdapter;
import jp.co.obraria.nazo.android.util.db.HigeInfoBean;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.input.touch.detector.SurfaceGestureDetectorAdapter;
import org.andengine.util.color.Color;

/**
 * のぞいてみようの絵の図鑑的な表示。中に別の絵を呼び値出して表示したりする
 */
public class NZHigedexView extends Rectangle {
	/**
	 * Background sprite; its width and height become this view's size.
	 */
	Sprite backgroud = null;
	/**
	 * Last popup scene pushed; while it is non-null every touch on this view is also handed to it.
	 */
	HigePopupScene popup = null;

	/**
	 * Items in grid order, so the item at list index i carries tag i+1.
	 */
	ArrayList<HigedexItem> higeItems = new ArrayList<HigedexItem>();

	/**
	 * Default listener, replaced through setHigeViewListener.
	 */
	HigePopupScene.HigeText.HigeViewListener higeViewListener = new HigePopupScene.HigeText.HigeViewListener();

	public NZHigedexView(float pX, float pY) {
		// Starts with zero size; setBackground resizes the rectangle to the background image.
		super(pX, pY, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		setColor(Color.BLACK);
		setObjects();
	}

	private void setObjects(){
		setBackframe();
		setBackground();

		setHigeItems();

		// Must run after setHigeItems, because it reads the info of every item already in the
		// list.
		setReleaseKuroko();

		GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_HIGE);
	}
	

	/**
	 * HigedexViewが、detatchされるときに呼ばれる
	 *
	 * @see org.andengine.entity.shape.RectangularShape#onDetached()
	 */
	@Override
	public void onDetached() {
		higeItems.clear();
		higeItems = null;

		super.onDetached();
	}

	private void setReleaseKuroko(){
		StoryStatusManager sm = StatusManager.getInstance().getStoryManager();
		int count = sm.releaseKurokoCount();
		// すでに解除されているやつを取得する
		for (int i=0; i<higeItems.size(); i++) {
			HigedexItem item = higeItems.get(i);			
			// An item is switched on when its id is below the count, e.g. with a count of 3 the
			// items with ids 0, 1 and 2 are on and the rest off.
			item.switchImage(item.getInfo().getId()<count);
		}			
	}
	
	private void setHigeItems() {
		// One adapter stays open for all nine lookups and is closed only after every item has read
		// its record.
		DBAdapter adapter = new DBAdapter(Utils.getBaseGameActivity());
		adapter.open();
		for (int i = 0; i < 9; i++) {
			HigedexItem.HigedexType type = HigedexItem.HigedexType.values()[i];
			// Columns are 140 apart from x=130 and rows 150 apart from y=326, so i=4 lands at
			// (270, 476), the centre cell.
			HigedexItem item = new HigedexItem(i % 3 * 140 + 130, i / 3 * 150 + 326, type, adapter);
			item.setTag(i + 1);
			attachChild(item);
			higeItems.add(item);
		}
		setOnClickListner();
		adapter.close();
	}

	private void setBackframe() {
		Sprite frame = Utils.makeSprite(0, 0, "menu_shelf_inner.png");
		attachChild(frame);
	}

	private void setBackground() {
		backgroud = Utils.makeSprite(44, 0, "dex_bg.png");
		attachChild(backgroud);
		// The view takes the background's size, not the frame's.
		setHeight(backgroud.getHeight());
		setWidth(backgroud.getWidth());
	}

	private void setOnClickListner() {
		for (HigedexItem i : higeItems) {
			i.setOnClickListener(new ClickableRectangle.OnClickListener() {

				@Override
				public void onClick(ClickableRectangle pClickableRec, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					// The cast holds because this listener is attached only to the entries of
					// higeItems.
					HigedexItem item = (HigedexItem) pClickableRec;
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
					showPopup(item);
				}
			});
		}
	}

	/**
	 * Steps from a type by offset with wrap-around over the nine types: TYPE1 with offset -1 gives
	 * index 0-1=-1, plus 9 is 8, so TYPE9; TYPE9 with +1 gives 9, minus 9 is 0, so TYPE1.
	 */
	private HigedexItem.HigedexType getHigeTypeOffset(HigedexItem.HigedexType type, int offset) {
		int index = type.getIndex();

		index -= 1; // 基本になるindex
		index += offset;
		while (index < 0)
			index += HigedexItem.HigedexType.values().length;
		while (index >= HigedexItem.HigedexType.values().length)
			index -= HigedexItem.HigedexType.values().length;

		return HigedexItem.HigedexType.values()[index];
	}

	// higeviwe系
	public void setHigeViewListener(HigePopupScene.HigeText.HigeViewListener higeViewListener) {
		this.higeViewListener = higeViewListener;
	}

	private void showPopup(HigedexItem item) {
		popup = new HigePopupScene(higeItems, item);
		Utils.getBaseGameActivity().pushScene(popup);

		// The outer listener field is read when the click happens, so a listener set later through
		// setHigeViewListener still receives it.
		popup.setHigeViewListener(new HigePopupScene.HigeText.HigeViewListener() {
			@Override
			public void onShowBigNazoClicked() {
				NZHigedexView.this.higeViewListener.onShowBigNazoClicked();
			}
		});
	}

	@Override
	public boolean contains(float pX, float pY){
		// Claims every point, so the scene hands all touches here and onAreaTouched does its own
		// hit testing.
		return true;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (responseToHigeItems(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY) == true)
			return true;

		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}

	private boolean responseToHigeItems(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The popup's answer is ignored; the touch still goes on to the items below.
		if(popup!=null)
			popup.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

		for (HigedexItem item : higeItems) {
			// Hit testing uses the event's scene coordinates, and the first item that consumes the
			// touch ends the search.
			if(item.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
				if (item.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY) == true)
					return true;
		}

		return false;
	}

	/**
	 * 図鑑の中の項目1つ
	 */
	public static class HigedexItem extends ClickableRectangle {
		OnOffButtonSprite sprite = null;
		HigeInfoBean info = null;
		HigedexType type;
		int typeindex = 0;

		/**
		 * Builds an item from a plain number: below 10 it looks up the matching type and its
		 * database record, exactly 10 gets a fixed info record with no type, and above 10 leaves
		 * both type and info null.
		 */
		public HigedexItem(float pX, float pY, int typeindex, DBAdapter adapter) {
			super(pX, pY, 100, 100, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			this.typeindex = typeindex;
			if (typeindex < 10) {
				type = HigedexItem.HigedexType.getTypeByIndex(typeindex);
				setHigeInfo(adapter);
			} else
				if(typeindex == 10)
					info = new HigeInfoBean(9,10,"hegecomp","higecomp","higecomp","higecomp","comp","comp","comp","comp","dummy","dummy","dummy","dummy");
			setColor(Color.TRANSPARENT);
			// Must stay last, because the image name comes from the type or typeindex set above.
			setImage(); // 最後に
		}

		/**
		 * Makes an item without a database lookup, so getInfo returns null for it.
		 */
		public HigedexItem(float pX, float pY, HigedexType type) {
			super(pX, pY, 100, 100, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			this.type = type;
			setColor(Color.TRANSPARENT);
			setImage();
		}

		/**
		 * コンストラクタ
		 *
		 * @param pX
		 * @param pY
		 * @param type
		 */
		public HigedexItem(float pX, float pY, HigedexType type, DBAdapter adapter) {
			super(pX, pY, 100, 100, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			this.type = type;
			setHigeInfo(adapter);
			setColor(Color.TRANSPARENT);
			setImage(); // 最後に
		}

		public HigeInfoBean getInfo() {
			return info;
		}

		@Override
		public void setAlpha(float pAlpha) {
			// Only the inner sprite is faded, not this rectangle.
			sprite.setAlpha(pAlpha);
		}

		public void switchImage(boolean sw) {
			sprite.switchImage(sw);
		}

		public boolean isHigeShown() {
			// Shown means the on/off sprite reports itself pressed.
			return sprite.isPressed();
		}

		private void setHigeInfo(DBAdapter adapter) {
			// The record is looked up by the type's position index and only the first bean of the
			// result is kept.
			Cursor c = adapter.getHigeInfo(type.getPositionIndex());
			info = DBAdapter.getHigeInfoBeans(c).get(0);
			c.close();
		}

		private void setImage() {
			// The type's index wins when a type exists; otherwise the stored number is used, e.g.
			// 10 loads "dex_c10.png".
			typeindex = (type == null) ? typeindex : type.getIndex();
			sprite = new OnOffButtonSprite("dex_c" + typeindex + ".png");
			sprite.setOffImage("dex_c" + typeindex + "_off.png");
			sprite.switchImage(false);
			attachChild(sprite);
			// Centres the sprite in the 100 by 100 touch rectangle.
			sprite.setPosition(getWidth() / 2 - sprite.getWidth() / 2, getHeight() / 2 - sprite.getHeight() / 2);
		}

		public HigedexType getType() {
			return type;
		}

		public enum HigedexType {
			/**
			 * Every constant has the same index and position index, running 1 to 9.
			 */
			TYPE1(1, 1), TYPE2(2, 2), TYPE3(3, 3), TYPE4(4, 4), TYPE5(5, 5), TYPE6(6, 6), TYPE7(7, 7), TYPE8(8, 8), TYPE9(
					9, 9), ;

			int index = 0;
			int positionIndex = 0;

			private HigedexType(int pi, int i) {
				index = i;
				positionIndex = pi;
			}

			/**
			 * 位置の番号 1から始まる
			 *
			 * @return
			 */
			public int getPositionIndex() {
				return positionIndex;
			}

			public static String getUnknownName() {
				return Utils.getRString("hige_unknown_name");
			}

			public static String getUnknownPosition() {
				return Utils.getRString("hige_unknown_posision");
			}

			public static String getNnknowMsg() {
				return Utils.getRString("hige_unknown_message");
			}

			/**
			 * Linear search; a number without a constant, such as 0, gives null.
			 */
			public static HigedexType getTypeByIndex(int index) {
				for (HigedexType type : HigedexType.values()) {
					if (type.index == index)
						return type;
				}
				return null;
			}

			public int getIndex() {
				return index;
			}

			@Override
			public String toString() {
				// Prints the index, e.g. TYPE3 prints "3".
				return index + "";
			}
		}

	}

	/**
	 * ページング可能なポップアップのクラス
	 */
	public static class NZHigePopup extends NZPopup {

		public interface HigedexButtonListener {
			public void onClickLeftButton();

			public void onClickRightButton();
		}

		/**
		 * Until a listener is set, buttons and swipes do nothing.
		 */
		HigedexButtonListener listener = null;
		NZButtonSprite leftbutton = null;
		NZButtonSprite rightbutton = null;
		SurfaceGestureDetector detector = null;
		OnOffButtonSprite image = null;
		HigedexItem.HigedexType type;

		public NZHigePopup(float pX, float pY, HigedexItem.HigedexType type) {
			super(pX, pY);
			this.type = type;

			setFrame(PUFrameType.PU_FRAME_HIGEDEX);
			setBackgroundImage("dex_popup_bg.png");
			// Buttons must exist before setHigeImage, because it updates their visibility.
			setButtons();

			setHigeImage(false,type.getIndex(),type.getPositionIndex());

			setGestureDetector();

		}

		private void removeImage(final OnOffButtonSprite oldImage){
			final OnOffButtonSprite beRemoved = oldImage;
			// Detaching is deferred to the update thread so the child list is not changed while
			// the engine walks it.
			Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					beRemoved.detachSelf();
				}
			});
		}

		public void setHigeImage(boolean sw,int index,int position){
			if(image!=null) {
				removeImage(image);
				image = null;
			}
			image = new OnOffButtonSprite("dex_c"+index+".png");
			image.setOffImage("dex_c"+index+"_off.png");
			image.switchImage(sw);
			// Centres the picture on the point (138, 115) of the popup.
			image.setPosition(138-image.getWidth()/2, 115-image.getHeight()/2);
			attachChild(image);
			image.setZIndex(0);

			// Re-sorts the children so the new image's z-index of 0 places it among the others.
			sortChildren();

			updateButtonVisibilities(position);

		}

		private void setGestureDetector() {
			// The detector is built later on the UI thread, so it may still be null when the first
			// touches arrive, which responseToGestureDetector checks.
			Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					detector = new SurfaceGestureDetectorAdapter(Utils.getBaseGameActivity()) {
						@Override
						protected boolean onSwipeLeft() {
							// A left swipe moves forward like the right button, and a right swipe
							// moves back like the left one.
							if (listener != null && rightbutton != null)
								listener.onClickRightButton();
							return true;
						}

						@Override
						protected boolean onSwipeRight() {
							if (listener != null && leftbutton != null)
								listener.onClickLeftButton();
							return true;
						}
					};
				}
			});
		}

		/**
		 * Both buttons sit at y=300, the left at x=20 and the right at x=530, and each only calls
		 * the listener.
		 */
		public void setButtons() {
			// 左
			leftbutton = Utils.makeNZButtonSprite(20, 300, "dex_popup_left_btn.png");
			attachChild(leftbutton);
			leftbutton.setOnClickListener(new ButtonSprite.OnClickListener() {
				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (listener != null)
						listener.onClickLeftButton();
				}
			});

			// 右
			rightbutton = Utils.makeNZButtonSprite(530, 300, "dex_popup_right_btn.png");
			attachChild(rightbutton);
			rightbutton.setOnClickListener(new ButtonSprite.OnClickListener() {
				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (listener != null)
						listener.onClickRightButton();
				}
			});

			updateButtonVisibilities(type.getPositionIndex());
		}

		/**
		 * Position 1 hides and disables the left button, position 9 (the number of types) does the
		 * same to the right one, and any position between shows both.
		 */
		private void updateButtonVisibilities(int index) {
			leftbutton.setVisible(!(index == 1));
			leftbutton.setEnable(!(index == 1));
			rightbutton.setVisible(!(index == HigedexItem.HigedexType.values().length));
			rightbutton.setEnable(!(index == HigedexItem.HigedexType.values().length));
		}

		public HigedexItem.HigedexType getHigeType() {
			return type;
		}

		public void setHigedexListener(HigedexButtonListener l) {
			listener = l;
		}

		@Override
		public boolean contains(float pX, float pY) {
			// The buttons are tested first because they lie outside the background at x=20 and
			// x=530.
			if(leftbutton!=null && leftbutton.contains(pX, pY))
				return true;
			if(rightbutton!=null && rightbutton.contains(pX, pY))
				return true;
			if(backgroundimg!=null && backgroundimg.contains(pX, pY))
				return true;

			return super.contains(pX, pY);
		}

		private boolean responseToGestureDetector(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			return detector != null && detector.onTouchEvent(pSceneTouchEvent);
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			// Every touch feeds the swipe detector first and its answer is ignored, so a swipe
			// started on a button is still seen.
			responseToGestureDetector(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

			if(leftbutton!=null && leftbutton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
				return leftbutton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			if(rightbutton!=null && rightbutton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
				return rightbutton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

			return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}

	}

}
