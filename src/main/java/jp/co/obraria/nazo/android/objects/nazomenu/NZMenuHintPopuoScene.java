/*
 * Shows a scrollable list of hints in a large popup over the current scene, with a Kuroko figure
 * sliding in at the lower left. Each hint is rendered as a HintView inside a HintTextView, which
 * stacks the views vertically. That list sits in a ScrollClippingView that clips drawing to its
 * touchable rectangle with a GL scissor test. A hint counts as released if its index is below the
 * released count. Only released hints show their text and, if they have a nonzero skip value, a
 * SkipButton. Touches pass from the scene to the popup and the scroll view, then to the hint list,
 * and only reach a HintView whose skip button is under the touch, which calls the shared
 * OnSkipButtonListener.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import android.opengl.GLES20;
import android.view.View;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.AndengineViewBaseActivity;
import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.ScrollView.Point;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.music.NZSoundController.NZSoundControllerEffect;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZPopup.PUFrameType;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.objects.menu.NZScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZScrollView.ScrollType;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.HintBean;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class NZMenuHintPopuoScene extends NZScene {
	private static final String[] sprites = { "menu", "home", "home2", "home3", "common", "common2", };
	NZPopup popup = null;
	ArrayList<HintBean> hints = null;
	ScrollClippingView scrollview = null;
	/**
	 * Hints at indexes below this count are shown as released. For example, a count of 2 releases
	 * the hints at indexes 0 and 1.
	 */
	int releasedHintCount = 0;
	HintTextView view = null;

	public NZMenuHintPopuoScene(ArrayList<HintBean> hints, int releasedCount) {
		super(sprites);
		this.hints = hints;
		this.releasedHintCount = releasedCount;
		this.setObjects();
	}

	private void setObjects() {
		this.setColor(Color.TRANSPARENT);

		// No z-indexes are set and no sort is done, so children draw in attach order: Kuroko
		// first, then the popup, then the scroll view on top.
		this.setKuroko();
		this.setPopup();
		this.setScrollView();
	}

	private void setKuroko() {
		// Add Kuroko
		ScrollView.Point position = new ScrollView.Point(-60, 800);
		// The figure starts 200 left of and 200 below its target, at (-260, 1000), and slides to
		// (-60, 800) in 0.3 s. The Kuroko sound plays when the slide starts.
		NZKuroko kuroko = new NZKuroko(position.X - 200, position.Y + 200, NZKuroko.KurokoColor.KC_YELLOW);
		kuroko.setRotation(45);
		kuroko.registerEntityModifier(new MoveModifier(0.3f, kuroko.getX(), position.X, kuroko.getY(), position.Y, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEKuroko);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		}, EaseSineInOut.getInstance()));
		this.attachChild(kuroko);
	}

	private void setScrollView() {
		scrollview = new ScrollClippingView(0, 0);
		scrollview.setScrollType(ScrollType.VERTICAL);
		// The list starts with height 0 and grows as each hint is added.
		view = new HintTextView(50, 20, 470, 0, hints, releasedHintCount);
		scrollview.addInnerView(view);
		// A 200-high transparent spacer after the hints leaves room at the end of the scroll
		// content.
		scrollview.addInnerView(new TextSpace(0, 0, 470, 200, Color.TRANSPARENT));
		scrollview.setScrollArea(45, 200, 400, this.getHeight());
		this.attachChild(scrollview);
	}

	/**
	 * The view is created in the constructor, so this works on a fresh scene. Each HintView
	 * receives the listener, and it replaces the default no-op one.
	 */
	public void setOnSkipButtonListener(HintView.OnSkipButtonListener ll) {
		view.setOnSkipButtonListener(ll);
	}

	private void setPopup() {
		popup = new NZPopup(30, 80).setFrame(PUFrameType.PU_FRAME_LARGE).setBackgroundImage("maku_popup4_bg.png");
		popup.setCloseButton(new NZPopup.ButtonListener() {
			@Override
			public void onClick() {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSECancelButton);
				Utils.getBaseGameActivity().popScene();
			}
		});
		this.attachChild(popup);
		popup.registerEntityModifier(new FadeInModifier(0.2f));
	}

	/* ============================ Override ============================ */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The popup and the scroll view are checked separately, so a touch inside both reaches
		// both before the base scene handles it.
		if (popup != null) {
			if (popup.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				popup.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		if(scrollview!=null){
			if(scrollview.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
				scrollview.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}

	@Override
	public boolean isOverlayViewExist() {
		return false;
	}

	@Override
	public View getOverLayView() {
		return null;
	}

	@Override
	public String[] getUsedSpriteSheets() {
		return sprites;
	}

	public static class TextSpace extends Rectangle {

		public TextSpace(float pX, float pY, float pWidth, float pHeight, Color c) {
			super(pX, pY, pWidth, pHeight, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			this.setColor(c);
		}

		/**
		 * Left empty so that alpha changes, such as those from fade modifiers, never change this
		 * spacer's transparency.
		 */
		@Override
		public void setAlpha(float pAlpha) {
		}
	}

	/* ============================ ScrollClippingView ============================ */
	public static class ScrollClippingView extends NZScrollView {
		Point startPosition = new Point(0, 0);
		Point clippingSize = new Point(200, 200);
		Rectangle touchableArea = null;

		public ScrollClippingView(float pX, float pY) {
			super(pX, pY);
			// Default area is x 60, y 200, width 530, height 600. With the view at y 0, its height
			// becomes 800.
			setTouchableArea(60, 200, 530, 600);
		}

		public void setTouchableArea(float x, float y, float width, float height) {
			// The first call creates and attaches the transparent rectangle; later calls only move
			// and resize it.
			if (touchableArea == null) {
				touchableArea = new Rectangle(x, y, width, height, Utils.getBaseGameActivity().getVertexBufferObjectManager());
				touchableArea.setColor(Color.TRANSPARENT);
				this.attachChild(touchableArea);
			} else {
				touchableArea.setPosition(x, y);
				touchableArea.setWidth(width);
				touchableArea.setHeight(height);
			}
			// The view's height runs from its own y to the bottom of the touchable area. For
			// example, area y 200 and height 600 with the view at y 0 give a height of 800.
			this.setHeight(touchableArea.getY() + touchableArea.getHeight() - this.getY());
		}

		public ScrollClippingView setClippingStartPosition(Point p) {
			this.startPosition = p;
			return this;
		}

		public ScrollClippingView setClippingSize(Point p) {
			this.clippingSize = p;
			return this;
		}

		public static Point[] transformPositionToOpenGL(Point p, Point s) {
			// Converts a top-left point to GL's bottom-left origin with a layout height of 960.
			// For example, y 200 and height 600 become 960 − 800 = 160. Both point and size then
			// go through getRawValue.
			Point point = new Point(AndengineViewBaseActivity.getRawValue(p.X), AndengineViewBaseActivity.getRawValue(960 - (p.Y + s.Y)));
			Point size = new Point(AndengineViewBaseActivity.getRawValue(s.X), AndengineViewBaseActivity.getRawValue(s.Y));
			Point[] points = { point, size };

			return points;
		}

		/* ============================ Override ============================ */
		@Override
		public boolean contains(float pX, float pY) {
			// Touches are tested against the touchable rectangle only, not the full scrolled
			// content.
			return touchableArea.contains(pX, pY);
		}

		@Override
		protected void onManagedDraw(GLState pGLState, Camera pCamera) {
			// Scissoring is on only while this view and its children draw, so content scrolled
			// outside the touchable rectangle is not drawn. It is switched off afterwards so later
			// entities draw normally.
			pGLState.setScissorTestEnabled(true);
			Point GLP[] = transformPositionToOpenGL(new Point(touchableArea.getX(), touchableArea.getY()), new Point(touchableArea.getWidth(),
					touchableArea.getHeight()));
			GLES20.glScissor((int) GLP[0].X, (int) GLP[0].Y, (int) GLP[1].X, (int) GLP[1].Y);
			super.onManagedDraw(pGLState, pCamera);
			pGLState.setScissorTestEnabled(false);
		}

		@Override
		public void registerEntityModifier(IEntityModifier pEntityModifier) {
			// Modifiers go to each inner view instead of the container itself. The first inner view
			// receives the given modifier instance, the others receive their own copies.
			boolean first = true;
			for (IEntity e : this.innerViews) {
				e.registerEntityModifier(first ? pEntityModifier : pEntityModifier.deepCopy());
				first = false;
			}
		}
	}

	/* ============================ HintViews ============================ */
	static class HintTextView extends Rectangle {
		ArrayList<HintBean> list;
		int releasedCount = 0;
		ArrayList<HintView> viewList = new ArrayList<HintView>();

		public HintTextView(float pX, float pY, float pWidth, float pHeight, ArrayList<HintBean> list, int releasedCount) {
			super(pX, pY, pWidth, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			this.list = list;
			this.releasedCount = releasedCount;
			this.setColor(Color.TRANSPARENT);
			this.setObject();
		}

		private void setObject() {
			this.setHintItems();
		}

		private void setHintItems() {
			// Each view is placed at the current list height, and then the height grows by that
			// view's height plus a 25 gap. For hints 100 and 80 high, they land at y 0 and y 125,
			// and the list ends 230 high.
			for (int i = 0; i < list.size(); i++) {
				HintBean hint = list.get(i);
				Utils.debugLog("hinthint : " + hint.getText_en());
				// The hint at index i is released only when releasedCount is greater than i.
				HintView view = new HintView(0, getHeight(), getWidth(), 0, hint, releasedCount > i);
				this.attachChild(view);
				viewList.add(view);
				this.setHeight(getHeight() + view.getHeight() + 25);
			}
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			responseToViews(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}

		public void setOnSkipButtonListener(HintView.OnSkipButtonListener l) {
			for (HintView view : viewList) {
				view.setOnSkipListener(l);
			}
		}

		private boolean responseToViews(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			// Only the first view whose skip button contains the point receives the touch.
			for (HintView view : viewList) {
				if (view.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					view.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
					return true;
				}
			}
			return false;
		}
	}

	public static class HintView extends Rectangle {
		/**
		 * Maps act-10 hint numbers 1 to 10 to displayed numbers, so hints 5 and 6 both show as 2.
		 * An act-10 hint's number must be between 1 and 10 to index this table.
		 */
		private static int[] bigNazoHintNumber = { 1, 1, 1, 1, 2, 2, 3, 3, 4, 4 };
		HintBean hint = null;
		boolean released = false;
		OnSkipButtonListener onSkipListener = new OnSkipButtonListener();
		SkipButton button = null;

		public HintView(float pX, float pY, float pWidth, float pHeight, HintBean hint, boolean isReleased) {
			super(pX, pY, pWidth, pHeight, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			this.setColor(Color.TRANSPARENT);
			this.released = isReleased;
			this.hint = hint;
			this.setObject();
		}

		private void setObject() {
			this.setHint();
		}

		private void setHint() {
			// Get Text
			String s;
			// English is checked first, then Japanese, then Spanish, and any other language falls
			// back to the Chinese text.
			if (Utils.isLanguegeEnglish()) {
				s = hint.getText_en();
			} else {
				if (Utils.isLanguageJapanese()) {
					s = hint.getText_ja();
				} else if (Utils.isLanguageEs()) {
					s = hint.getText_es();
				} else {
					s = hint.getText_zh();
				}
			}
			// Text
			int hintNumber = hint.getNumber();
			if (hint.getAct() == 10) {
				hintNumber = bigNazoHintNumber[hint.getNumber() - 1];
			}
			String hinttext = (new StringBuilder("Hint. ").append(hintNumber).append(" --------------------------------%n")
					.append(released ? s : Utils.getRString("nazo_get_hint_item_before_being_tought"))).toString();
			NZText text = new NZText(hinttext, 0, 0, 25, Color.WHITE, this.getWidth(), this.getHeight());
			this.attachChild(text);
			// The view's height starts as the text's height and is extended below if a skip button
			// is added.
			this.setHeight(text.getTextHeight());
			// Skip Button
			if (released) {
				// A button appears only for a released hint with a nonzero skip value. It is
				// centered horizontally 10 below the text, and the view's height then extends to
				// its bottom edge.
				if (hint.getSkip() != 0) {
					button = new SkipButton(0, this.getHeight() + 10, hint.getSkip());
					button.setPosition(this.getWidth() / 2 - button.getWidth() / 2, button.getY());
					this.attachChild(button);
					this.setHeight(button.getY() + button.getHeight());
					button.setOnClickListener(new ButtonSprite.OnClickListener() {

						@Override
						public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
							onSkipListener.onSkip(hint);
						}
					});
				}
			}
		}

		public void setOnSkipListener(OnSkipButtonListener onSkipListener) {
			this.onSkipListener = onSkipListener;
		}

		/* ============================ Override ============================ */
		@Override
		public boolean contains(float pX, float pY) {
			// Reports a hit only over the skip button, so touches elsewhere on a hint are not
			// forwarded to it.
			return (button != null && button.contains(pX, pY));
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			if (button != null && button.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				button.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
			return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}

		/* ============================ Interface ============================ */
		public static class OnSkipButtonListener {
			/**
			 * The default does nothing, so skip clicks have no effect until
			 * setOnSkipButtonListener supplies a listener.
			 */
			public void onSkip(HintBean info) {
			}
		}
	}

	static class SkipButton extends NZButtonSprite {
		Font font = Utils.getSharedFont(30F, new Color(0.1f, 0, 0));

		public SkipButton(float pX, float pY, int skipCh) {
			super(pX, pY, TextureCache.getTextureRegion("hint_skip_btn.png"), Utils.getBaseGameActivity().getVertexBufferObjectManager());
			setText(skipCh);
		}

		private void setText(int ch) {
			// The button's label is the formatted resource string with the skip value inserted,
			// drawn in the shared dark-red 30-point font.
			Text t = Utils.makeStandardText(String.format(Utils.getRString("menu_read_chXX"), ch), 30, 16, this.getWidth(), this.getHeight(), font);
			this.attachChild(t);
		}
	}
}
