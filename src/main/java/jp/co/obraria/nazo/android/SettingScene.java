/*
 * Builds the settings screen: a language picker plus on/off switches for background music and
 * sound effects, drawn as engine entities with an Android list view laid over them. The
 * constructor loads fonts, applies any stored language, posts creation of the overlay list to the
 * UI thread, then builds the background, labels and switches. The language row itself is built in
 * a second UI-thread task. Tapping that row widens the zero-width list into view, and picking an
 * item stores the language, updates the row text and shrinks the list back to zero width. Switch
 * changes are written straight to the property manager.
 */
package jp.co.obraria.nazo.android;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.NazoListView;
import jp.co.obraria.nazo.android.objects.menu.NZVariousItem;
import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

/**
 * Scene for settings.
 */
public class SettingScene extends NZScene {

	/** Sprite Sheets used in this scene. **/
	private static final String[] sprites = { "information" };

	ButtonSprite closeButton;
	Text languageLabel;
	NazoListView languageList;
	ClickableRectangle languageStatusText = null;
	Text languageText = null;
	/**
	 * Stored language code. It stays empty when none is stored or reading it throws, and empty
	 * means the device language is used.
	 */
	String locale = "";
	Font font = null;
	Font labelFont = null;

	AndengineViewBaseActivity context = null;
	/**
	 * Created on the UI thread by addView, so it is null until that posted task has run.
	 */
	LinearLayout overlayView = null;

	/**
	 * Fonts are loaded and the locale applied before onCreateScene, since the labels and language
	 * row are drawn with these fonts and take their text from context.getString.
	 */
	public SettingScene(final AndengineViewBaseActivity activity) {
		super(sprites);
		context = activity;
		loadFont();
		setLocaleInfo();
		addView();
		onCreateScene();
	}

	protected void onCreateScene() {
		setColor(Color.TRANSPARENT);
		loadTextureCache();
		setObjects();
	}

	/**
	 * Reads the stored language code and passes it to Utils.setLocale only when it is non-empty. A
	 * failure while reading is printed and leaves locale empty.
	 */
	private void setLocaleInfo() {
		try {
			this.locale = StatusManager.getInstance().getPropertyManager().getLanguageSetting();
		} catch (final Exception e) {
			// このExceptionは正直発生しなくても意味なし言語セットされないだけなのでcatchするだけでいいやわ
			e.printStackTrace();
		}
		if (!(this.locale.equals(""))) {
			Utils.setLocale(context, this.locale);
		}
	}

	private void setObjects() {
		setBackground();
		setLabels();
		setButtons();
		setButtonListeners();
		// The language row is built on the UI thread, so it exists only after this posted task
		// runs. Its click listener is attached in the same task, right after the row is created.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setSettingOptions();
				setSettingOptionsListeners();
			}
		});
	}

	private void showLanguageSelectList() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final LinearLayout.LayoutParams paras = (LinearLayout.LayoutParams) languageList.getLayoutParams();
				// The list is shown by widening it from zero and placing it below the language
				// row, all as fractions of the display width. At a width of 720 this gives about
				// 250, 317 and 376 pixels, with the int cast truncating.
				paras.leftMargin = (int) (AndengineViewBaseActivity.DISPLAY_WIDTH * 0.3472222f);
				paras.topMargin = (int) (AndengineViewBaseActivity.DISPLAY_WIDTH * 0.44027779f);
				paras.width = (int) (AndengineViewBaseActivity.DISPLAY_WIDTH * 0.5222222f);
				languageList.setLayoutParams(paras);
			}
		});
	}

	private void setSettingOptionsListeners() {
		languageStatusText.setOnClickListener(new ClickableRectangle.OnClickListener() {
			@Override
			public void onClick(final ClickableRectangle pClickableRec, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				showLanguageSelectList();
			}
		});
	}

	/**
	 * An empty locale is read as the device's language, as NZPropertyManager.localeIs reads it;
	 * any language other than ja, en or zh shows the fourth label, which matches "es" in
	 * selectedLaguage.
	 */
	private void setSettingOptions() {
		String languageLabel;
		final int width = 340;
		// A stored code wins; otherwise the device language, for example "ja", picks the label.
		final String current = locale.equals("") ? Resources.getSystem().getConfiguration().locale.getLanguage() : locale;
		if (current.equals("ja")) {
			languageLabel = context.getString(R.string.language_status1);
		} else if (current.equals("en")) {
			languageLabel = context.getString(R.string.language_status2);
		} else if (current.equals("zh")) {
			languageLabel = context.getString(R.string.language_status3);
		} else {
			languageLabel = context.getString(R.string.language_stauts4);
		}

		// An invisible clickable area over the row receives taps. languageText, created from a
		// blank placeholder and then set, shows the current language on top of it.
		this.languageStatusText = Utils.addClickableRectangle(this, 230F, 220F, width, 60F, "");
		this.languageText = Utils.makeStandardText("           ", 270F, 235F, 230, 60F, font);
		this.attachChild(this.languageText);

		this.languageText.setText(languageLabel);

	}

	/**
	 * Unloads any font from an earlier call before creating a new one. font (size 30) draws the
	 * language value and labelFont (size 26) draws the row labels.
	 */
	private void loadFont() {
		if (this.font != null) {
			this.font.unload();
		}
		this.font = FontFactory.create(Utils.getBaseGameActivity().getEngine().getFontManager(), Utils
				.getBaseGameActivity().getEngine().getTextureManager(), 300, 50, TextureOptions.BILINEAR_PREMULTIPLYALPHA,
				android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.NORMAL), 30,true,
				Color.BLACK.getARGBPackedInt());
		this.font.load();
		
		if (this.labelFont != null) {
			this.labelFont.unload();
		}
		this.labelFont = FontFactory.create(Utils.getBaseGameActivity().getEngine().getFontManager(), Utils
				.getBaseGameActivity().getEngine().getTextureManager(), 300, 55, TextureOptions.BILINEAR_PREMULTIPLYALPHA,
				android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.NORMAL), 26,true,
				Color.BLACK.getARGBPackedInt());
		this.labelFont.load();

	}

	private void setButtonListeners() {
		this.closeButton.setOnClickListener(new ButtonSprite.OnClickListener() {
			@Override
			public void onClick(final ButtonSprite pButtonSprite, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				NZSoundController.getInstance().playSound(
						NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton);
				context.popScene();
			}
		});
	}

	private void setButtons() {
		this.closeButton = Utils.addButton(this, 33F, 38F, "com_close_btn.png");
		
		// Each switch is attached and registered as a touch area, then set to the stored value so
		// its images show the saved state before any tap.
		final OnOffSettingButton BGMButtons = new OnOffSettingButton (220f,333f);
		this.attachChild(BGMButtons);
		this.registerTouchArea(BGMButtons);
		BGMButtons.setStatus(StatusManager.getInstance().getPropertyManager().isBgmOn());
		
		BGMButtons.setSwitchListener(new OnOffSettingButton.SwitchListener(){
			@Override
			public void onSwitched(boolean on) {
				Utils.debugLog("sound : "+ on);
				// The new value is saved first and then read back to decide whether to start or
				// stop the music.
				StatusManager.getInstance().getPropertyManager().setBGMOn(on);
				NZSoundController.getInstance().playSound(
						NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
				if (StatusManager.getInstance().getPropertyManager().isBgmOn()) {
					NZMusicController.getInstance(Utils.getBaseGameActivity()).play();
				} else {
					NZMusicController.getInstance(Utils.getBaseGameActivity()).stop();
				}
			}
		});
		
		final OnOffSettingButton effectButtons = new OnOffSettingButton (220f,443f);
		this.attachChild(effectButtons);
		this.registerTouchArea(effectButtons);
		effectButtons.setStatus(StatusManager.getInstance().getPropertyManager().isEffectOn());
		
		effectButtons.setSwitchListener(new OnOffSettingButton.SwitchListener(){
			@Override
			public void onSwitched(boolean on) {
				Utils.debugLog("sound : "+ on);
				StatusManager.getInstance().getPropertyManager().setEffectOn(on);
				NZSoundController.getInstance().playSound(
						NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
			}
		});
	}

	@Override
	public void onDetached() {
		// Releases both font textures created in loadFont when the scene is detached.
		if (this.labelFont != null) {
			this.labelFont.unload();
		}
		if (this.font != null) {
			this.font.unload();
		}
		super.onDetached();
	}

	private void setLabels() {
		// Labels are right-aligned in a 170-wide box at x 40, so their right edges line up beside
		// the controls at x 220 and 230. They sit next to the rows at y 220, 333 and 443.
		this.languageLabel = Utils.makeStandardText(context.getString(R.string.language_setting_label), 40F, 233F,
				170, 100F, labelFont);
		this.languageLabel.setHorizontalAlign(HorizontalAlign.RIGHT);
		this.attachChild(this.languageLabel);
		
		final Text BGMLabel = Utils.makeStandardText(context.getString(R.string.BGM_label), 40F, 343F,
				170, 100F, labelFont);
		BGMLabel.setHorizontalAlign(HorizontalAlign.RIGHT);
		this.attachChild(BGMLabel);
		
		final Text effectLabe = Utils.makeStandardText(context.getString(R.string.effect_label), 40F, 453F,
				170, 100F, labelFont);
		effectLabe.setHorizontalAlign(HorizontalAlign.RIGHT);
		this.attachChild(effectLabe);
	}

	private void setBackground() {
		final Sprite backgroud = Utils.makeSprite(0, -80, "info_bg.png");
		this.attachChild(backgroud);
		
		final Sprite settingBackground = Utils.makeSprite(0f, 0f, "setting_bg.png");
		// Centres the panel on (320, 480) by subtracting half its width and height; a 600 by 800
		// panel, for example, lands at (20, 80).
		settingBackground.setPosition(320 -settingBackground.getWidth()/2, 480 -settingBackground.getHeight()/2);
		this.attachChild(settingBackground);
	}

	protected void loadTextureCache() {

	}

	@Override
	public View getOverLayView() {
		return this.overlayView;
	}

	@Override
	public PushType getPushType() {
		return PushType.UP;
	}

	@Override
	public PushType getPopType() {
		return PushType.DOWN;
	}

	private void addView() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The list starts with zero width inside a top-left aligned horizontal layout, so
				// it stays hidden until showLanguageSelectList widens it.
				overlayView = new LinearLayout(context);
				overlayView.setOrientation(LinearLayout.HORIZONTAL);
				overlayView.setGravity(Gravity.LEFT | Gravity.TOP);
				languageList = new NazoListView(context);
				setListView();
				overlayView.addView(languageList,new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		});
	}

	private void setListView() {
		// Item order must match the position mapping in selectedLaguage and setLanguage: position
		// 0 is ja, 1 is en, 2 is zh and 3 is es.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.language_list);
		adapter.add(context.getString(R.string.language_status1));
		adapter.add(context.getString(R.string.language_status2));
		adapter.add(context.getString(R.string.language_status3));
		adapter.add(context.getString(R.string.language_stauts4));
		languageList.setBackgroundColor(android.graphics.Color.GRAY);
		languageList.setAdapter(adapter);
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long rowId) {
				// The language is stored first, then closeList posts the reset of the list width
				// back to zero.
				selectedLaguage(position);
				closeList();
			}
		});

	}

	private void closeList() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final LinearLayout.LayoutParams paras = (LinearLayout.LayoutParams) languageList.getLayoutParams();
				paras.width = 0;
				languageList.setLayoutParams(paras);
			}
		});
	}

	/**
	 * Maps a list position to a language code, updates the shown label, applies the locale and
	 * persists the code. Tapping the third row, position 2, gives "zh", the language_status3 label
	 * and a stored "zh".
	 */
	private void selectedLaguage(final int id) {
		String local = null;
		switch (id) {
		case 0:
			local = "ja";
			break;
		case 1:
			local = "en";
			break;
		case 2:
			local = "zh";
			break;
		case 3:
			local = "es";
			break;
		}

		setLanguage(id);
		Utils.setLocale(context, local);
		final NZPropertyManager PM = StatusManager.getInstance().getPropertyManager();
		PM.setLanguageSetting(local);
	}

	private void setLanguage(final int id) {
		// Detaches the clickable language row from the scene, then sets languageText to the label
		// for the chosen position.
		this.detachChild(this.languageStatusText);
		switch (id) {
		case 0:
			this.languageText.setText(context.getString(R.string.language_status1));
			break;
		case 1:
			this.languageText.setText(context.getString(R.string.language_status2));
			break;
		case 2:
			this.languageText.setText(context.getString(R.string.language_status3));
			break;
		case 3:
			this.languageText.setText(context.getString(R.string.language_stauts4));
			break;
		}
	}

	@Override
	public void setEnable(final boolean sw) {
		// Only records the flag in the inherited field.
		this.enable = sw;
	}

	@Override
	public boolean isOverlayViewExist() {
		return true;
	}

	@Override
	public String[] getUsedSpriteSheets() {
		return SettingScene.sprites;
	}

	/**
	 * A pair of side-by-side on and off images acting as one switch. The pressed side darkens
	 * while touched, and releasing on it reports the choice through switchListener and swaps the
	 * images.
	 */
	private static class OnOffSettingButton extends Rectangle{
		NZVariousItem on = null;
		NZVariousItem off = null;
		boolean statusOn = false;
		public OnOffSettingButton(float pX, float pY) {
			// Created with zero size; initialize sets the real size from the two images.
			super(pX, pY, 0.0f, 0.0f, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			initialize();
			setColor(Color.TRANSPARENT);
		}

		private void initialize(){
			on = new NZVariousItem("setting_on.png");
			on.addImageSprite("setting_on2.png");
			attachChild(on);
			// The off image sits 20 to the right of the on image, and each item holds two images
			// chosen by index.
			off = new NZVariousItem(on.getWidth()+20f,0f,"setting_off.png");
			off.addImageSprite("setting_off2.png");
			off.setImageToIndex(1);
			attachChild(off);
			// Size covers both switches including the gap between them
			setHeight(on.getHeight());
			setWidth(off.getX()+off.getWidth());
		}

		@Override
		public boolean contains(float pX, float pY) {
			// Returning true makes every scene touch reach onAreaTouched, which then tests the two
			// images itself against scene coordinates.
			return true;
		}

		private void resetbuttons(){
			on.setColor(Color.WHITE);
			off.setColor(Color.WHITE);
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			final boolean consumed = true;
			// Every touch first restores both images to white, so a finger that slides off a
			// pressed image clears its darkening.
			resetbuttons();
			if (on != null && on.contains(pSceneTouchEvent.getX(),pSceneTouchEvent.getY())){
				// Down and move darken the image under the finger and claim the event. Up fires
				// the listener with true and then shows the on state.
				if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove()) {
					press(on);
					return consumed;
				} else if (pSceneTouchEvent.isActionUp()){
					switchListener.onSwitched(true);
					setStatus(true);
					resetbuttons();
				}
			}else if (off != null && off.contains(pSceneTouchEvent.getX(),pSceneTouchEvent.getY())){
				if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove()) {
					press(off);
					return consumed;
				}else if (pSceneTouchEvent.isActionUp()){
					switchListener.onSwitched(false);
					resetbuttons();
					setStatus(false);
				}
			}

			// Up events and touches outside both images return false, leaving the event to other
			// touch areas.
			return false;

		}

		/**
		 * Image index 1 marks the selected side and index 2 the other side, so on shows (1, 2) and
		 * off shows (2, 1).
		 */
		public void setStatus(boolean sw){
			if (sw){ //Turn ON
				on.setImageToIndex(1);
				off.setImageToIndex(2);
			}else {
				on.setImageToIndex(2);
				off.setImageToIndex(1);
			}
		}

		private void press(final NZVariousItem pressedItem) {
			pressedItem.setColor(0.5f, 0.5f, 0.5f);
			if (pressedItem == on){
				statusOn = true;
			}else {
				statusOn = false;
			}
		}

		/**
		 * Starts as a no-op listener, so a release before setSwitchListener is called does
		 * nothing.
		 */
		SwitchListener switchListener = new SwitchListener();

		public void setSwitchListener(SwitchListener switchListener) {
			this.switchListener = switchListener;
		}

		/**
		 * Subclassed to receive the new value; the base method does nothing.
		 */
		public static class SwitchListener {
			public void onSwitched(boolean on) {
			}
		}
	}

}
