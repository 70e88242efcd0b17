/* Stand-in for AndEngine's TexturePackParser (GLES2 TexturePacker extension), written for this project; not the library's code. */
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.SAXUtils;
import org.andengine.util.StreamUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for TexturePacker XML:
 * {@code <texture file width height>} holding {@code <textureregion id src x y width height
 * rotated trimmed srcx srcy srcwidth srcheight>} elements. The image file named by a texture must
 * open through onGetInputStream; its pixels are not read.
 */
public abstract class TexturePackParser extends DefaultHandler {

	private final TextureManager mTextureManager;
	private TexturePack mTexturePack;
	private ITexture mTexture;

	public TexturePackParser(final TextureManager pTextureManager) {
		this.mTextureManager = pTextureManager;
	}

	public TexturePack getTexturePack() {
		return this.mTexturePack;
	}

	@Override
	public void startElement(final String pUri, final String pLocalName, final String pQualifiedName, final Attributes pAttributes) throws SAXException {
		final String name = pLocalName.length() > 0 ? pLocalName : pQualifiedName;
		if (name.equals("texture")) {
			this.mTexture = this.parseTexture(pAttributes);
			// Only the first texture tag makes the pack; regions under any later texture go into
			// that same library but point at the newer texture.
			if (this.mTexturePack == null) {
				this.mTexturePack = new TexturePack(this.mTexture, new TexturePackTextureRegionLibrary());
			}
		} else if (name.equals("textureregion")) {
			final int id = TexturePackParser.getIntAttribute(pAttributes, "id");
			final String source = SAXUtils.getAttributeOrThrow(pAttributes, "src");
			this.mTexturePack.getTexturePackTextureRegionLibrary().put(id, source, new TexturePackerTextureRegion(this.mTexture,
					TexturePackParser.getIntAttribute(pAttributes, "x"), TexturePackParser.getIntAttribute(pAttributes, "y"),
					TexturePackParser.getIntAttribute(pAttributes, "width"), TexturePackParser.getIntAttribute(pAttributes, "height"),
					Boolean.parseBoolean(SAXUtils.getAttributeOrThrow(pAttributes, "rotated")),
					Boolean.parseBoolean(SAXUtils.getAttributeOrThrow(pAttributes, "trimmed")),
					TexturePackParser.getIntAttribute(pAttributes, "srcx"), TexturePackParser.getIntAttribute(pAttributes, "srcy"),
					TexturePackParser.getIntAttribute(pAttributes, "srcwidth"), TexturePackParser.getIntAttribute(pAttributes, "srcheight")));
		}
	}

	protected ITexture parseTexture(final Attributes pAttributes) throws TexturePackParseException {
		final String file = SAXUtils.getAttributeOrThrow(pAttributes, "file");
		try {
			// Unlike AndEngine, which builds a bitmap texture from this stream with the filter,
			// wrap and format attributes of the tag, this stub only opens and closes the stream to
			// check that it opens, then makes an empty texture of the stated size.
			StreamUtils.close(this.onGetInputStream(file));
		} catch (final IOException e) {
			throw new TexturePackParseException(e);
		}
		return new PackTexture(this.mTextureManager, TexturePackParser.getIntAttribute(pAttributes, "width"),
				TexturePackParser.getIntAttribute(pAttributes, "height"));
	}

	protected abstract InputStream onGetInputStream(final String pFilename) throws IOException;

	private static int getIntAttribute(final Attributes pAttributes, final String pAttributeName) {
		return Integer.parseInt(SAXUtils.getAttributeOrThrow(pAttributes, pAttributeName));
	}

	/** The sheet texture of a pack. */
	private static class PackTexture extends Texture {
		PackTexture(final TextureManager pTextureManager, final int pWidth, final int pHeight) {
			super(pTextureManager, pWidth, pHeight, null);
		}
	}
}
