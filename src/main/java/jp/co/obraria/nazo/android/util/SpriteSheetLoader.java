/*
 * Tracks loaded texture-packer sprite sheets through a lazily created singleton holding two FIFO
 * queues: loaded sheets and released sheets awaiting unload. Loading a name already loaded does
 * nothing. A name still waiting is moved back without reloading, and otherwise it is loaded
 * through Utils. Unloading skips sheets the base game activity reports as in use, queues the rest
 * and then trims the waiting queue. reset unloads every name in both queues.
 */
package jp.co.obraria.nazo.android.util;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.Queue;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;

public class SpriteSheetLoader {

	/**
	 * With 0, unload() drains the waiting queue on every call, so a released sheet is unloaded at
	 * once; a larger value would keep that many released sheets for cheap reuse.
	 */
	private static final int BUFFERSIZE = 0;

	private static SpriteSheetLoader instance = null;

	protected static SpriteSheetLoader getInstance() {
		if (instance == null) {
			instance = new SpriteSheetLoader();
		}
		return instance;
	}

	Queue<String> loadedSpritSheets = new LinkedList<String>();
	Queue<String> waitToBeUnloadSheets = new LinkedList<String>();

	public static void loadSpriteSheet(int act, String sheetName)
			throws TexturePackParseException, FileNotFoundException {
		getInstance().loadloadSpriteSheetlocal(act, sheetName);
	}

	public static void loadSpriteSheet(String sheetName) {
		getInstance().loadSpriteSheetlocal(sheetName);
	}

	public static void unloadSpriteSheet(String sheetName) {
		getInstance().unloadSpriteSheetlocal(sheetName);
	}

	public static void unloadSpriteSheet(String[] sheetNames) {
		if (sheetNames != null) {
			for (String sheetName : sheetNames) {
				getInstance().unloadSpriteSheetlocal(sheetName);
			}
		}
	}

	public static void reset() {
		getInstance().resetlocal();
	}

	private void resetlocal() {
		unLoadAll(loadedSpritSheets);
		unLoadAll(waitToBeUnloadSheets);
	}

	private void unLoadAll(Queue<String> list) {
		for (String name : list) {
			Utils.unloadTexturePackerObj(name);
		}
		list.clear();
	}

	/**
	 * Load failures reach the caller, and the name is queued only after a successful load.
	 */
	private void loadloadSpriteSheetlocal(int act, String sheetName)
			throws TexturePackParseException, FileNotFoundException {
		if (!loadedSpritSheets.contains(sheetName)) {
			if (waitToBeUnloadSheets.contains(sheetName)) {
				waitToBeUnloadSheets.remove(sheetName);
				loadedSpritSheets.add(sheetName);
			} else {
				Utils.loadTexturePackerObjFromFile(act, sheetName);
				loadedSpritSheets.offer(sheetName);
			}
		}
	}

	private void loadSpriteSheetlocal(String sheetName) {
		if (!loadedSpritSheets.contains(sheetName)) {
			if (waitToBeUnloadSheets.contains(sheetName)) {
				waitToBeUnloadSheets.remove(sheetName);
				loadedSpritSheets.add(sheetName);
			} else {
				// A FileNotFoundException is only printed, and the name is still recorded as
				// loaded.
				try {
					Utils.loadTexturePackerObj(sheetName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				loadedSpritSheets.offer(sheetName);
			}
		}
	}

	private void unloadSpriteSheetlocal(String sheetName) {
		if (!Utils.getBaseGameActivity()
				.ifSpriteSheetbeingUsed(sheetName)) {
			// remove returns false for a name not in the loaded queue, so unknown or already
			// released names are ignored.
			if (loadedSpritSheets.remove(sheetName)) {
				waitToBeUnloadSheets.offer(sheetName);
				unload();
			}
		}
	}

	private void unload() {

		while (waitToBeUnloadSheets.size() > BUFFERSIZE) {
			String spriteName = waitToBeUnloadSheets.poll();
			Utils.unloadTexturePackerObj(spriteName);
			// This remove keeps the loaded queue consistent when a name sits in both queues.
			loadedSpritSheets.remove(spriteName);
		}
	}
}
