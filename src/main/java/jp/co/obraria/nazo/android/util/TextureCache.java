/*
 * Static registry mapping string keys to TexturePackerObject instances, built from an asset path
 * or a file path by the add overloads. Because the map uses put, a repeated key replaces the
 * earlier object. Key lookups delegate to the stored object, while a lookup by reference name
 * alone scans every entry. Adding or removing entries never loads or unloads textures; the
 * separate load and unload methods do that. Most methods are synchronized on the class, but the
 * load and unload methods are not.
 */
package jp.co.obraria.nazo.android.util;

import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.util.HashMap;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.ITextureRegion;

public class TextureCache {

	/**
	 * The instance has no fields; all state lives in the static map.
	 */
	private static TextureCache instance = new TextureCache();

	private static HashMap<String, TexturePackerObject> textureHashMap = new HashMap<String, TexturePackerObject>();

	private TextureCache() {
	}

	public static TextureCache getInstance() {
		return instance;
	}

	/**
	 * Returns the live map itself, so callers' changes affect the registry.
	 */
	public synchronized static HashMap<String, TexturePackerObject> getTextureHashMap() {
		return textureHashMap;
	}

	public synchronized static void addTexturePackerObject(TextureManager pTextureManager, AssetManager pAssetManager, String path, String key)
			throws FileNotFoundException {
		TexturePackerObject texturePackerObject = new TexturePackerObject(pTextureManager, pAssetManager, path);
		textureHashMap.put(key, texturePackerObject);
	}

	public synchronized static void addTexturePackerObject(TextureManager pTextureManager, String filepath, String key)
			throws TexturePackParseException, FileNotFoundException, Utils.ResourceNotFoundException {
		TexturePackerObject texturePackerObject = new TexturePackerObject(pTextureManager, filepath);
		textureHashMap.put(key, texturePackerObject);
	}

	public synchronized static void addTexturePackerObject(TextureManager pTextureManager, AssetManager pAssetManager, String basePath, String path,
			String key) throws FileNotFoundException {
		TexturePackerObject texturePackerObject = new TexturePackerObject(pTextureManager, pAssetManager, basePath, path);
		textureHashMap.put(key, texturePackerObject);
	}

	public synchronized static TexturePackerObject getTexturePackerObject(String key) {
		return textureHashMap.get(key);
	}

	/**
	 * Throws NullPointerException when the key is not registered, since get returns null.
	 */
	public synchronized static ITextureRegion getTextureRegion(String key, int pId) {
		return textureHashMap.get(key).getTextureRegion(pId);
	}

	public synchronized static ITextureRegion getTextureRegion(String key, String refName) {
		return textureHashMap.get(key).getTextureRegion(refName);
	}

	public synchronized static ITextureRegion getTextureRegion(String refName) {
		ITextureRegion ir = null;

		// HashMap iteration order is unspecified, so if two packs share refName, the region
		// returned may come from either.
		for (String key : textureHashMap.keySet()) {
			ir = textureHashMap.get(key).getTextureRegion(refName);
			if (ir != null) {
				break;
			}
		}

		if (ir == null) {
			// Logs the missing reference name before returning null.
			Utils.debugLog("参照ファイル名が見つかりません" + refName);
		}

		return ir;
	}

	/**
	 * Only drops the entry; its texture stays loaded unless unloadTexturePackerObject ran first.
	 */
	public synchronized static void removeTexturePackerObject(String key) {
		textureHashMap.remove(key);
	}

	public synchronized static void removeAllTexturePackerObjects() {
		textureHashMap.clear();
	}

	public static void loadTexturePackerObject(String key) {
		Utils.debugLog("download texture load : " + key);
		// Unlike the unload method, this does not check the key, so an unknown key throws
		// NullPointerException.
		textureHashMap.get(key).loadTexturePack();
	}

	public static void unloadTexturePackerObject(String key) {
		if (textureHashMap.get(key) != null) {
			textureHashMap.get(key).unloadTexturePack();
		}
	}

	public static void unloadAllTexturePackerObjects() {

		// Unloads every texture but keeps the entries, so each can be loaded again by key.
		for (String key : textureHashMap.keySet()) {
			textureHashMap.get(key).unloadTexturePack();
		}
	}
}
