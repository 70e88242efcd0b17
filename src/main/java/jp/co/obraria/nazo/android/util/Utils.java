/*
 * Static helpers for an AndEngine game: they build sprites, buttons, rectangles and texts with
 * alpha blending, pick language-specific texture names and chapter titles, cache fonts, load
 * texture-packer sheets from assets or external storage, animate and tear down entities, and
 * unpack downloaded zip archives. Most helpers reach the engine, assets and resources through the
 * static base activity, so setBaseGameActivity must run before them. Fonts are shared through a
 * static list that getSharedFont fills and resetAllFont empties. Texture lookups and loads all go
 * through TextureCache, keyed by file name or sheet key.
 */
package jp.co.obraria.nazo.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.os.Environment;
import android.view.Display;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.obraria.nazo.android.AndengineViewBaseActivity;
import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.engine.objects.NZSpotLight;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.objects.status.ActNazoStatus;
import jp.co.obraria.nazo.android.objects.status.ChapterNazoStatus;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.util.db.DBAdapter;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class Utils {

	/**
	 * Set by setBaseGameActivity; the factories below read its vertex buffer object manager,
	 * engine, assets or resources through getBaseGameActivity, so it must be set before any of
	 * them run.
	 */
	private static AndengineViewBaseActivity baseGameActivity = null;

	public static final int BUFFER_SIZE = 4096;

	public static final boolean DEBUG_MODE = false;
	public static final boolean SHOWTIMEDEBUGLOG = false;

	private static Utils instance;
	/**
	 * Set by setContext and returned by getContext; kept apart from the base activity.
	 */
	private static Context context;

	private static TexturePackTextureRegionLibrary texturePackerLibrary;

	/**
	 * Fonts already created and loaded, matched by size and color; getSharedFont adds to it and
	 * resetAllFont empties it.
	 */
	private static ArrayList<NZFont> fontlist = new ArrayList<NZFont>();

	/**
	 * Pairs a loaded Font with the size and color it was built from, so getSharedFont can match
	 * later requests against it.
	 */
	public static class NZFont {

		float size = 0;
		Color color = null;
		Font font = null;

		public NZFont(float pSize, Color pColor) {
			// makeFont runs before size and color are stored and needs the base activity's engine
			// to exist.
			font = makeFont(pSize, pColor);
			size = pSize;
			color = pColor;
		}

		public float getSize() {
			return size;
		}

		public Color getColor() {
			return color;
		}

		public Font getFont() {
			return font;
		}
	}

	public static AndengineViewBaseActivity getBaseGameActivity() {
		// When unset, an exception is thrown and caught only to print its stack trace; the method
		// still returns null rather than throwing.
		if (baseGameActivity == null) {
			try {
				throw new Exception("BaseGameActivity is null!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baseGameActivity;
	}

	public static void setBaseGameActivity(AndengineViewBaseActivity baseGameActivity) {
		Utils.baseGameActivity = baseGameActivity;
	}

	/**
	 * The constructor clears instance, but getInstance assigns the new object right after
	 * construction, so the field ends up holding it.
	 */
	private Utils() {
		instance = null;
	}

	public static String getLangString() {
		// Maps the property manager's locale to a code: "ja" gives "1", "en" "2", "zh" "3", "es"
		// "4", and any other locale falls back to "1".
		return localeIs("ja") ? "1" : //
				localeIs("en") ? "2" : //
						localeIs("zh") ? "3" : //
								localeIs("es") ? "4" : //
										"1";
	}

	public static NZButtonSprite makeNZButtonSprite(float pX, float pY, String filename) {
		NZButtonSprite result = new NZButtonSprite(pX, pY, Utils.getTextureRegion(filename), Utils.getBaseGameActivity()
				.getVertexBufferObjectManager());
		// Source color weighted by its alpha plus destination weighted by one minus that alpha,
		// the translucency blend every factory here applies.
		result.setBlendFunction(GLES20.GL_SRC_ALPHA, //
				GLES20.GL_ONE_MINUS_SRC_ALPHA);//
		return result;
	}

	public static NZButtonSprite makeNZButtonSprite(float pX, float pY, ITextureRegion tr) {
		NZButtonSprite result = new NZButtonSprite(pX, pY, tr, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		result.setBlendFunction(GLES20.GL_SRC_ALPHA, //
				GLES20.GL_ONE_MINUS_SRC_ALPHA);//
		return result;
	}

	public static ButtonSprite makeButtonSprite(float pX, float pY, String filename) {
		ButtonSprite result = new ButtonSprite(pX, pY, getTextureRegion(filename), getBaseGameActivity()
				.getVertexBufferObjectManager());
		result.setBlendFunction(GLES20.GL_SRC_ALPHA, //
				GLES20.GL_ONE_MINUS_SRC_ALPHA);//
		return result;
	}

	/**
	 * 画面サイズのrectangleを作って返します。
	 * @return
	 */
	public static Rectangle makeScreenSizeRectangle() {
		// Fixed 640 by 960 at the origin; the size is not read from the display size fields.
		Rectangle rec = new Rectangle(0, 0, 640, 960, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		rec.setBlendFunction(GLES20.GL_SRC_ALPHA, //
				GLES20.GL_ONE_MINUS_SRC_ALPHA);//
		return rec;
	}

	public static boolean isFileExisting(String filename) {
		// Checks the exact name in TextureCache with no language suffix applied, which lets
		// getLangRefFilename probe candidate names without recursing.
		return TextureCache.getTextureRegion(filename) != null;
	}

	public static ITextureRegion getTextureRegion(String filename) {
		return TextureCache.getTextureRegion(getLangRefFilename(filename));
	}

	/**
	 * 多言語対応し、テクスチャが読み込める状態に合わせたファイル名に変えるメソッド
	 * @param oringinalFilename
	 * @return
	 */
	public static String getLangRefFilename(String oringinalFilename) {
		// replaceAll takes a regex, so every ".png" in the name is removed, not only a trailing
		// one, and a name given without ".png" still gets it appended below.
		oringinalFilename = oringinalFilename.replaceAll("\\.png", "");
		// Tries the English, Chinese and Spanish suffix in that order, each only if that language
		// is current and a texture with that name is cached; example: "title.png" in English with
		// "title_en.png" cached returns "title_en.png", otherwise "title.png".
		return isLanguegeEnglish() && isFileExisting(oringinalFilename + "_en" + ".png") ? oringinalFilename + "_en" + ".png"
				: //
				isLanguageZh() && isFileExisting(oringinalFilename + "_zh" + ".png") ? oringinalFilename + "_zh" + ".png" : //
						isLanguageEs() && isFileExisting(oringinalFilename + "_es" + ".png") ? oringinalFilename + "_es"
								+ ".png" : //
								oringinalFilename + ".png";
	}

	public static Sprite makeSprite(float pX, float pY, String filename) {

		ITextureRegion tr = getTextureRegion(filename);
		Sprite result = null;
		// A missing region yields null instead of a sprite, so callers must check the result.
		if (tr == null) {
			Utils.debugLog("sprite not Found : " + filename);
		} else {
			result = new Sprite(pX, pY, tr, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			result.setBlendFunction(GLES20.GL_SRC_ALPHA, //
					GLES20.GL_ONE_MINUS_SRC_ALPHA);//
		}

		return result;
	}

	public static Utils getInstance() {
		if (instance == null)
			instance = new Utils();
		return instance;
	}

	/**
	 * 画面上の位置を取得
	 * @param item
	 * @return
	 */
	public static ScrollView.Point getPositionRelatedToScreen(IEntity item) {
		ScrollView.Point p = new ScrollView.Point(0.0f, 0.0f);
		IEntity i = item;
		// Adds the offsets of the item and each ancestor that has a parent; the topmost entity's
		// own position is never added. Example: an item at (10,20) in a layer at (100,0) attached
		// to a scene gives (110,20).
		while (i.hasParent()) {
			p.X += i.getX();
			p.Y += i.getY();

			i = i.getParent();
		}

		return p;
	}

	/**
	 * コンテキストセッター
	 * @param context
	 */
	public static void setContext(Context context) {
		Utils.context = context;
	}

	public static Context getContext() {
		return context;
	}

	public static void setTexturePackerLibrary(TexturePackTextureRegionLibrary texturePackerLibrary) {
		Utils.texturePackerLibrary = texturePackerLibrary;
	}

	public static TexturePackTextureRegionLibrary getTexturePackerLibrary() {
		return texturePackerLibrary;
	}

	public static BufferedReader getBufferedReader(InputStream is) {
		return new BufferedReader(new InputStreamReader(is));
	}

	public static void debugLog(String log) {
	}

	public static void showTimeLog(Activity activity, String log) {
	}

	public static void setDisplaySize(Activity act) {

		Display display = act.getWindowManager().getDefaultDisplay();

		// Copies the default display's pixel size into the activity's static fields.
		AndengineViewBaseActivity.DISPLAY_WIDTH = display.getWidth();
		AndengineViewBaseActivity.DISPLAY_HEIGHT = display.getHeight();
	}

	@SuppressLint("DefaultLocale")
	public static boolean ConvertToBool(String str) {
		// Case-insensitive prefix test: "True", "t" and "TRUE" give true, while "false" or "" give
		// false; a null string throws.
		return str.toLowerCase().startsWith("t");
	}

	public static Integer convertToPlainInteger(String str) {

		// The input is Base64 text and is decoded first; malformed Base64 throws from there,
		// because only the parse below is guarded.
		String str2 = convertToPlainText(str);

		Integer result = 0;
		try {
			// Any parse failure, such as "12a" or an empty string, leaves the result at 0.
			result = Integer.parseInt(str2);
		} catch (Exception e) {
		}
		return result;
	}

	public static String convertToPlainText(String str) {
		// The decoded bytes are turned into text with the platform default charset.
		byte[] result = android.util.Base64.decode(str.getBytes(), android.util.Base64.DEFAULT);
		return new String(result);
	}

	/**
	 * 文字列を整数に変換しIntegerを返します。
	 * @param str
	 * @return
	 */
	public static int converStringToInteger(String str) {

		int result = 0;
		try {
			// Same fallback: "-5" gives -5, while "abc" or "" gives 0.
			result = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return result;
	}

	public static void resetAllFont() {
		if (fontlist != null) {
			// Unloads every cached font from last to first, then clears the list so getSharedFont
			// rebuilds fonts on demand.
			for (int i = fontlist.size(); i > 0; i--) {
				NZFont f = fontlist.get(i - 1);
				f.getFont().unload();
			}
			fontlist.clear();
		}
	}

	public static Font getSharedFont(float size, Color color) {

		if (fontlist == null)
			fontlist = new ArrayList<NZFont>();

		NZFont font = null;
		for (NZFont f : fontlist) {

			// Size must match exactly as a float and color by equals; a request for 30.0f black
			// reuses the font made by an earlier 30.0f black request.
			if (f.getSize() == size //
					&& f.getColor().equals(color))
				font = f;

		}

		// On a miss the font is built, loaded into the engine and cached, so later equal requests
		// share one font texture.
		if (font == null) {
			font = new NZFont(size, color);
			font.getFont().load();
			fontlist.add(font);
		}

		return font.getFont();
	}

	/**
	 * ClickableRectangle を作って NZSceneに登録します
	 * @param scene
	 * @param pX
	 * @param pY
	 * @param width
	 * @param height
	 * @return
	 */
	public static ClickableRectangle addClickableRectangle(NZScene scene, float pX, float pY, float width, float height,
			String text) {
		ClickableRectangle rec = new ClickableRectangle(pX, pY, width, height, //
				Utils.getBaseGameActivity().getVertexBufferObjectManager());
		rec.setColor(Color.TRANSPARENT); // デバッグ時などに色をつけておくと良い
		// The label uses the shared 30-point black font at the rectangle's own origin.
		rec.setText(text, 0, 0, Utils.getSharedFont(30.0f, Color.BLACK));
		scene.attachChild(rec);
		// Registering the touch area lets the scene deliver touches to the rectangle; removeEntity
		// undoes this when the parent is an NZScene.
		scene.registerTouchArea(rec);
		return rec;
	}

	/**
	 * ボタンをシーンに登録します。
	 * @param scene
	 * @param pX
	 * @param pY
	 * @param filename
	 * @return
	 */
	public static ButtonSprite addButton(NZScene scene, float pX, float pY, String filename) {

		ButtonSprite spriteButton = makeButtonSprite(0, 0, filename);
		// The sprite is built at the origin and then moved to the requested position.
		spriteButton.setPosition(pX, pY);

		scene.attachChild(spriteButton);
		scene.registerTouchArea(spriteButton);
		return spriteButton;
	}

	public static Text makeStandardText(String str, float pX, float pY, float width, float height, Font font) {

		// Wraps by letters at the given width and aligns left, regardless of language.
		Text text = new Text(pX, pY, font, //
				str, new TextOptions(AutoWrap.LETTERS, width, HorizontalAlign.LEFT), Utils.getBaseGameActivity()
						.getVertexBufferObjectManager());

		text.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		return text;
	}

	public static org.andengine.opengl.font.Font makeFont(float fontsize, Color fontColor) {
		// Builds a 640 by 320 font texture with bilinear filtering and premultiplied alpha, the
		// default normal typeface, anti-aliasing on and the color packed as ARGB; every call
		// creates a new texture, which getSharedFont avoids by caching.
		return FontFactory.create(Utils.getBaseGameActivity().getEngine().getFontManager(), //
				Utils.getBaseGameActivity().getEngine().getTextureManager(), 640, 320, //
				TextureOptions.BILINEAR_PREMULTIPLYALPHA, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), //
				fontsize, //
				true, //
				fontColor.getARGBPackedInt());
	}

	public static NZText.OneText makeStandardOneTextWithFont(String str, float pX, float pY, float width, float height,
			Font font) {
		return makeStandardOneTextWithFont(str, pX, pY, width, height, font, HorizontalAlign.LEFT);
	}

	public static NZText.OneText makeStandardOneTextWithFont(String str, float pX, float pY, float width, float height, Font font,
			HorizontalAlign horizontalalign) {
		// English and Spanish wrap at word boundaries; other languages wrap at any letter, since
		// word wrapping can only break where there are spaces.
		AutoWrap wrap = isLanguegeEnglish() || isLanguageEs() ? AutoWrap.WORDS : AutoWrap.LETTERS;

		NZText.OneText text = new NZText.OneText(pX, pY, font, //
				str, new TextOptions(wrap, width, horizontalalign), Utils.getBaseGameActivity()
						.getVertexBufferObjectManager());

		text.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		return text;
	}

	public static NZText.OneText makeStandardOneTextWithFontWithoutWrap(String str, float pX, float pY, Font font) {
		return makeStandardOneTextWithFontWithoutWrap(str, pX, pY, font, HorizontalAlign.LEFT);
	}

	public static NZText.OneText makeStandardOneTextWithFontWithoutWrap(String str, float pX, float pY, Font font,
			HorizontalAlign horizontalalign) {

		// With no wrapping, the zero width plays no part in line breaking and each line is as wide
		// as its text.
		NZText.OneText text =
				new NZText.OneText(pX, pY, font, //
						str, new TextOptions(AutoWrap.NONE, 0, horizontalalign), Utils.getBaseGameActivity()
								.getVertexBufferObjectManager());

		text.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		return text;
	}

	/**
	 * android で言語設定を行う
	 * @param context
	 * @param lang
	 */
	public static void setLocale(Context context, String lang) {
		Locale locale = new Locale(lang);
		// Sets both the JVM default locale and the resources configuration; null is passed for the
		// display metrics.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, null);
	}

	public static void loadTexturePackerObjFromFile(int act, String key)
			throws TexturePackParseException, FileNotFoundException, ResourceNotFoundException {

		try {
			// Tries the bundled asset "<key>.xml" first.
			loadTexturePackerObj(key);

		} catch (Exception e) {

			// After any failure the key is unloaded and removed, since the file-based load below
			// does nothing while the key is still in the cache map; for act 3 and key "items" it
			// then reads "<app dir>/act3/items.xml", and errors from that attempt propagate.
			unloadTexturePackerObj(key);

			String filepath =
					getApplicationDirName() + File.separator + "act" + act + File.separator + key + ".xml";

			loadTexturePackerObjFromFile(filepath, key);

		}

	}

	protected static boolean isTexutreKeyLoaded(String key) {
		return TextureCache.getTextureHashMap().containsKey(key);
	}

	public static void loadTexturePackerObjFromFile(String filepath, String key)
			throws TexturePackParseException, FileNotFoundException, ResourceNotFoundException {

		// Loads only once per key; calls with a key already in the cache map do nothing.
		if (!isTexutreKeyLoaded(key)) {
			Utils.debugLog("download load from " + filepath + " , key : " + key);
			TextureCache.addTexturePackerObject(getBaseGameActivity().getTextureManager(), filepath, key);
			TextureCache.loadTexturePackerObject(key);
		}
	}

	/**
	 * xml の RAWテクスチャをロードする
	 * @param key
	 * @throws FileNotFoundException
	 */
	public static void loadTexturePackerObj(String key) throws FileNotFoundException {

		if (!isTexutreKeyLoaded(key)) {
			// Registers the sheet from the assets, then loads it, under the same key.
			TextureCache.addTexturePackerObject(getBaseGameActivity().getTextureManager(), //
					Utils.getBaseGameActivity().getAssets(), key + ".xml", key);
			TextureCache.loadTexturePackerObject(key);
		}
	}

	/**
	 * assets 以外にロードする場合用のメソッド
	 * @param basePath
	 * @param key
	 * @throws FileNotFoundException
	 */
	public static void loadTexturePackerObj(String basePath, String key) throws FileNotFoundException {
		if (!isTexutreKeyLoaded(key)) {
			TextureCache.addTexturePackerObject(getBaseGameActivity().getTextureManager(), //
					Utils.getBaseGameActivity().getAssets(), basePath, key + ".xml", key);
			TextureCache.loadTexturePackerObject(key);
		}
	}

	public static void unloadTexturePackerObj(String key) {
		// Unloads first, then removes, the reverse of the add-then-load order used when loading.
		TextureCache.unloadTexturePackerObject(key);
		TextureCache.removeTexturePackerObject(key);
	}

	/**
	 * 取得ヒントアイテムを表示するデバッグ用メソッド
	 */
	// デバッグ用関数
	public static void showHintItems() {

		StatusManager SM = StatusManager.getInstance();
		StoryStatusManager STM = SM.getStoryManager();

		for (int i = 0; i < STM.getActCount(); i++) {
			// Acts are fetched by 1-based number while the loop index starts at 0.
			ActNazoStatus actStatus = STM.getAct(i + 1);

			for (int j = 0; j < actStatus.getChapter().size(); j++) {
				ChapterNazoStatus chapter = actStatus.getChapter().get(j);

				ArrayList<ActNazoStatus.NZHint> hints = actStatus.getHints(chapter.getChapter());
				for (ActNazoStatus.NZHint hint : hints) {
					Utils.debugLog("Hint Act : " + hint.getAct() + " Chapter : " + hint.getChapter() + " rewardType : "
							+ hint.getRewardType() + "\t\t gotten : " + hint.isGotten());
				}

			}

		}

	}

	/**
	 * android object と andengineのobject の両方のメモリを開放する
	 * @param e
	 */
	public static void removeEntity(IEntity e) {
		// Delegates with no completion callback.
		removeEntity(e, null);
	}

	/**
	 * android object と andengineのobject の両方のメモリを開放する
	 * @param e
	 */
	public static void removeEntity(final IEntity e, final Runnable onfinished) {

		if (e == null)
			return;

		final IEntity r = e;
		// Children are handled first, from the last index to the first, each through the
		// no-callback overload, so their update-thread tasks are posted before this entity's.
		for (int i = e.getChildCount(); i > 0; i--) {
			IEntity child = e.getChildByIndex(i - 1);
			removeEntity(child);
		}

		if (e instanceof NZPopup) {
			Utils.debugLog("layer removed NZpopup");
		} else if (e instanceof NZSpotLight) {
		}

		// 親シーンからタッチ領域の登録を解除する
		if (e instanceof ITouchArea) {
			// Only a direct NZScene parent is checked, and unregistering happens at once on the
			// calling thread, before the deferred detach.
			IEntity parent = e.getParent();
			if (parent instanceof NZScene) {
				NZScene s = (NZScene) parent;
				s.unregisterTouchArea((ITouchArea) e);

			}
		}

		// Detaching and disposing are deferred to the engine's update thread, so the entity is
		// still attached when this method returns; onfinished runs on that thread after disposal.
		Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {

				r.getTag();

				r.clearEntityModifiers();
				r.clearUpdateHandlers();
				r.detachSelf();
				// Skips dispose for an entity that is already disposed.
				if (r.isDisposed() == false)
					r.dispose();

				if (onfinished != null)
					onfinished.run();
			}
		});

	}

	/**
	 * エンティティをフェードアウトさせる
	 * @param e
	 */
	public static void fadeOutEntity(final IEntity e) {
		if (e == null)
			return;

		final IEntity r = e;
		// Existing modifiers are cleared so only the fade acts on the entity.
		r.clearEntityModifiers();
		// Fades over 0.5 seconds, then removes the entity and its children through removeEntity.
		r.registerEntityModifier(new org.andengine.entity.modifier.FadeOutModifier(0.5f,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						Utils.removeEntity(r);
					}
				}));

	}

	public static void pullDownObj(Entity e) {
		if (e == null)
			return;

		final Entity r = e;

		float duration = 0.3f;
		// Moves from the current Y to 1060 over 0.3 seconds with sine easing, below the 960-high
		// screen rectangles, then removes the entity; unlike fadeOutEntity, existing modifiers are
		// not cleared first.
		r.registerEntityModifier(new MoveYModifier(duration, e.getY(), 1060,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						Utils.removeEntity(r);
					}
				}, EaseSineInOut.getInstance()));
	}

	/**
	 * 画面サイズの黒塗り長方形を作って返す
	 * @return
	 */
	public static Rectangle makeScreenSizeRec() {
		// Same 640 by 960 rectangle as makeScreenSizeRectangle, but filled black.
		Rectangle result = new Rectangle(0, 0, 640, 960,
				Utils.getBaseGameActivity().getVertexBufferObjectManager());
		result.setBlendFunction(GLES20.GL_SRC_ALPHA, //
				GLES20.GL_ONE_MINUS_SRC_ALPHA);//
		result.setColor(Color.BLACK);
		return result;
	}

	/**
	 * 整数の配列を文字列にして返します。
	 * @param list
	 * @return
	 */
	public static String listToString(ArrayList<Integer> list) {
		StringBuffer buf = new StringBuffer("");
		buf.append('[');

		for (int i = 0; i < list.size(); i++) {
			// Each value is followed by a comma; [1,2,3] builds "[1,2,3," and the trailing comma
			// is removed below, while an empty list gives "[]".
			buf.append(String.valueOf(list.get(i)) + ",");
		}
		if (list.size() > 0)
			buf.deleteCharAt(buf.length() - 1); //最後のコンマを取る処理
		buf.append(']');

		return buf.toString();
	}

	public static String getRString(String refName) {

		Resources res = Utils.getBaseGameActivity().getResources();
		// getIdentifier returns 0 when no string resource has that name in the activity's package,
		// and then an empty string is returned.
		int resID = res.getIdentifier(refName, "string", Utils.getBaseGameActivity().getPackageName());
		if (resID == 0) {
			debugLog("String key が見つからない　" + refName);
			return "";
		}

		return res.getString(resID);
	}

	public static String getChapterTitle(int act, int chapter) {

		DBAdapter db = new DBAdapter(Utils.getBaseGameActivity());

		db.open();

		Cursor c = db.getNazoActInfo(act, chapter);

		ArrayList<DBAdapter.ActInfoBean> infobeans = DBAdapter.getActInfoBeans(c);
		// The cursor is closed as soon as its rows are copied into beans.
		c.close();

		String s = "";
		if (infobeans == null || infobeans.size() == 0) {
			db.close();
			// Chapters 0 and 11 fall back to string resources; any other chapter without a row
			// gets an empty title.
			if (chapter == 0)
				s = Utils.getRString("chapter_title0");
			else if (chapter == 11)
				s = Utils.getRString("chapter_title11");

		} else {
			DBAdapter.ActInfoBean info = infobeans.get(0);

			// The database is closed on this branch as well, once the row has been read.
			db.close();

			// Picks the title in the order Japanese, English, Chinese, Spanish, falling back to
			// Japanese.
			if (Utils.isLanguageJapanese())
				s = info.getTitle_ja();
			else if (Utils.isLanguegeEnglish())
				s = info.getTitle_en();
			else if (Utils.isLanguageZh())
				s = info.getTitle_zh();
			else if (Utils.isLanguageEs())
				s = info.getTitle_es();
			else
				s = info.getTitle_ja();
		}

		return s;
	}

	/**
	 * アイテム画像のきりぬきに使うテクスチャスプライトの名前を取得するメソッド
	 * @param act
	 * @return
	 */
	public static String getItemSpriteSheetName(int act) {

		return act <= 0 && act >= 0x0A ? "" : //
				"act" + act;

	}

	public static boolean isLanguageJapanese() {
		return localeIs("ja");
	}

	public static boolean isLanguegeEnglish() {
		// English is read from the property manager's own flag, while the other language checks go
		// through localeIs.
		return StatusManager.getInstance().getPropertyManager().isLanguageEnglish();
	}

	public static boolean isLanguageZh() {
		return localeIs("zh");
	}

	public static boolean isLanguageEs() {
		return localeIs("es");
	}

	// pm の言語と照らし合わせる場合
	public static boolean localeIs(String l) {
		return StatusManager.getInstance().getPropertyManager().localeIs(l);
	}

	public static class ResourceNotFoundException extends TexturePackParseException {

		/**
		 * Name of the resource that failed; its first four characters name the folder
		 * deleteErrorFolder removes.
		 */
		private String resourceFilename = null;

		public ResourceNotFoundException(final String pResourceFilename) {
			super();
			resourceFilename = pResourceFilename;
		}
		
		public void deleteErrorFolder() {
			String dir = Utils.getApplicationDirName();
			// Example: "act2/items.xml" gives folder "act2" under the application directory; a
			// name shorter than four characters throws StringIndexOutOfBoundsException.
			String folderName = this.resourceFilename.substring(0, 4);
			Utils.debugLog("folder : " + folderName);
			delete(new File(dir + File.separator + folderName));
		}

		/**
		 * 指定したディレクトリ下のすべてのファイルを再帰的に削除する
		 * @param f
		 */
		private static void delete(File f) {

			if (f.exists()) {
				if (f.isFile()) {
					f.delete();
				}
				if (f.isDirectory()) {
					// Contents are deleted depth-first before the directory itself, since
					// File.delete fails on a non-empty directory.
					for (File del : f.listFiles()) {
						delete(del);
					}
					f.delete();
				}
			}
		}
	}

	public static void extractZipFile(String file, File outdir) {

		ZipInputStream zin = null;
		try {
			// Opens the archive by file name from the app's private files directory, not from a
			// path.
			zin = new ZipInputStream(getBaseGameActivity().openFileInput(file));
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				String name = entry.getName();
				// 展開先フォルダの外を指すエントリは無視する
				if (!new File(outdir, name).getCanonicalPath().startsWith(outdir.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					mkdirs(outdir, name);
					continue;
				}
				// A file entry may come without its directory entry, so its parent directories are
				// created before writing.
				String dir = dirpart(name);
				if (dir != null) {
					mkdirs(outdir, dir);
				}
				extractFile(zin, outdir, name);
			}
			zin.close();

			debugLog("download 解凍成功！！");

		} catch (Exception e) {
			// Any failure, including I/O while extracting, is logged and not rethrown; files
			// already written stay in place.
			debugLog("download 解凍失敗！！");
			e.printStackTrace();
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void mkdirs(File outdir, String path) throws IOException {
		File d = new File(outdir, path);
		if (!d.exists()) {
			// mkdirs also creates any missing parent directories.
			d.mkdirs();
		}
		// An empty ".nomedia" file goes into every directory passed here, new or existing, so
		// Android's media scanner skips it; createNewFile leaves an existing one alone.
		File nomedia = new File(d, ".nomedia");
		nomedia.createNewFile();
	}

	public static String dirpart(String name) {
		int s = name.lastIndexOf(File.separatorChar);
		// Example: "a/b/c.png" gives "a/b", and "c.png" gives null.
		return s == -1 ? null : name.substring(0, s);
	}

	public static void extractFile(ZipInputStream in, File outdir, String name) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		debugLog("download extract name : " + name);
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(outdir, name)));
		int count = -1;
		try {
			// Copies the current entry in BUFFER_SIZE chunks until read returns -1 at the end of
			// that entry, not of the archive.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// Only the output file is closed; the zip stream stays open for the caller's next
			// entry.
			out.close();
		}
	}

	public static File getContentsFolder(int act) {
		return new File(getApplicationDirName() + File.separator + "act" + act);
	}

	public static String getApplicationDirName() {
		// External storage root followed by the package name; getContentsFolder appends "act<n>"
		// to it.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + getBaseGameActivity().getPackageName();
	}

	/**
	 * コールトレース情報を取得して表示する
	 */
	public static void printCurrentCallTraceInfo(String tag) {
		// The captured frames include getStackTrace and this method themselves.
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		StringBuffer buffer = new StringBuffer();
		for (StackTraceElement element : elements) {
			buffer.append(tag + " filename : " + element.getFileName()//
					+ " class name : " + element.getClassName()//
					+ " method name " + element.getMethodName()//
					+ " lineNumber : " + element.getLineNumber() + "\n");
		}
		debugLog(buffer.toString());
	}

	public static void showMemoryInfo() {

		debugLog("memory ===================================================================");
		// Free JVM heap in KiB, truncated by integer division.
		debugLog("memory free : " + Runtime.getRuntime().freeMemory() / 1024);

	}
}
