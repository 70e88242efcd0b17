package jp.co.obraria.nazo.android.util;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import jp.co.obraria.nazo.android.objects.contentsload.FileTexturePackLoader;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.ITextureRegion;

/*
 * Texture Packerから出力されるXMLファイルを読み込み、テクスチャを取り出すクラス
 */
public class TexturePackerObject {

	private static final String TAG = "TexturePackerObject";

	private TexturePack texturePack;
	private TexturePackTextureRegionLibrary textureLibrary;

	/**
	 * TexturePackerObjectのオブジェクトを作り出す
	 * 
	 * @param pTextureManager
	 *            TextureManager
	 * @param pAssetManager
	 *            AssetManager
	 * @param path
	 *            アセットフォルダパス”◯◯/◯◯.xml"
	 * @throws FileNotFoundException
	 */
	public TexturePackerObject(TextureManager pTextureManager, AssetManager pAssetManager, String path) throws FileNotFoundException {
		// A path such as "xx/xx.xml" is read under the "gfx/" asset folder.
		this(pTextureManager, pAssetManager, "gfx/", path);
	}

	/**
	 * TexturePackerObjectのオブジェクトを作り出す
	 * 
	 * @param pTextureManager
	 *            TextureManager
	 * @param pAssetManager
	 *            AssetManager
	 * @param basePath
	 *            基準となるパス　”◯◯/”
	 * @param path
	 *            アセットフォルダパス"◯◯/◯◯.xml"
	 * @throws FileNotFoundException
	 */
	public TexturePackerObject(TextureManager pTextureManager, AssetManager pAssetManager, String basePath, String path) throws FileNotFoundException {
		// A parse error is only logged, leaving texturePack and textureLibrary null;
		// getTextureRegion then returns null and loadTexturePack throws.
		try {
			this.texturePack = new TexturePackLoader(pTextureManager, basePath).loadFromAsset(pAssetManager, path);
			this.textureLibrary = texturePack.getTexturePackTextureRegionLibrary();
		} catch (final TexturePackParseException e) {
			Log.e(TAG , e.toString());
		}
	}

	/**
	 * TexturePackerObjectのオブジェクトを作り出す
	 * 
	 * @param pTextureManager
	 *            TextureManager
	 * @param filename
	 *            ファイル名(パス)
	 * @throws Utils.ResourceNotFoundException
	 * @throws FileNotFoundException
	 * @throws TexturePackParseException
	 */
	public TexturePackerObject(TextureManager pTextureManager, String filename) throws TexturePackParseException, FileNotFoundException,
			Utils.ResourceNotFoundException{
		File file = new File(filename);

		// Texture images are looked up in the same folder as the description file.
		String filedir = file.getParent();
		Utils.debugLog("download　filename : " + filename);
		this.texturePack = new FileTexturePackLoader(pTextureManager, filedir).load(new FileInputStream(filename));
		this.textureLibrary = texturePack.getTexturePackTextureRegionLibrary();
	}

	/**
	 * パックしたtextureを読み込む
	 */
	public void loadTexturePack() {
		// Throws NullPointerException if the pack failed to parse.
		this.texturePack.loadTexture();
	}

	/**
	 * パックしたtextureをアンロードする
	 */
	public void unloadTexturePack() {
		if (this.texturePack != null) {
			this.texturePack.unloadTexture();
		}
	}

	/**
	 * Texturepackerで定義したIndexのtextureregionを取り出す
	 * 
	 * @param pId
	 *            Index
	 * @return ITextureRegion
	 */
	public ITextureRegion getTextureRegion(int pId) {
		// Like the name lookup, this returns null for a missing library.
		if (this.textureLibrary == null) {
			return null;
		}
		return this.textureLibrary.get(pId);
	}

	/**
	 * Texturepackerで定義した参照名のtextureregionを取り出す
	 * 
	 * @param refName
	 *            参照名
	 * @return ITextureRegion
	 */
	public ITextureRegion getTextureRegion(String refName) {

		TexturePackerTextureRegion res = null;

		if (this.textureLibrary == null) {

			Utils.debugLog("mem Sprite Key : " + refName + "  is not Found!!");
		} else {
			res = this.textureLibrary.get(refName);
		}
		return res;
	}
	
}
