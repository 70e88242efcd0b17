/* Stand-in for AndEngine's TexturePackLoader (GLES2 TexturePacker extension), written for this project; not the library's code. */
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.StreamUtils;
import org.xml.sax.SAXException;

/**
 * Reads a TexturePacker XML file from the assets. The XML path and the image files it names are
 * both taken relative to the asset base path.
 */
public class TexturePackLoader {

	protected final TextureManager mTextureManager;
	private final String mAssetBasePath;

	public TexturePackLoader(final TextureManager pTextureManager) {
		this(pTextureManager, "");
	}

	public TexturePackLoader(final TextureManager pTextureManager, final String pAssetBasePath) {
		this.mTextureManager = pTextureManager;
		this.mAssetBasePath = pAssetBasePath;
	}

	/** A missing or unreadable file, or bad XML, gives TexturePackParseException. */
	public TexturePack loadFromAsset(final AssetManager pAssetManager, final String pAssetPath) throws TexturePackParseException {
		InputStream in = null;
		try {
			in = pAssetManager.open(this.mAssetBasePath + pAssetPath);
			final TexturePackParser parser = new TexturePackParser(this.mTextureManager) {
				@Override
				protected InputStream onGetInputStream(final String pFilename) throws IOException {
					return pAssetManager.open(TexturePackLoader.this.mAssetBasePath + pFilename);
				}
			};
			SAXParserFactory.newInstance().newSAXParser().parse(in, parser);
			return parser.getTexturePack();
		} catch (final TexturePackParseException e) {
			throw e;
		} catch (final SAXException | ParserConfigurationException | IOException e) {
			throw new TexturePackParseException(e);
		} finally {
			StreamUtils.close(in);
		}
	}
}
