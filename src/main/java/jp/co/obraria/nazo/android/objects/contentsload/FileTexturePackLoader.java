/*
 * Parses a TexturePacker XML description from a stream into a TexturePack whose texture images
 * come from a directory given at construction. load hands the stream to a SAX reader driven by a
 * FileTexturePackParser built with that directory, then returns the pack the parser assembled. The
 * input stream is closed whatever the outcome.
 */
package jp.co.obraria.nazo.android.objects.contentsload;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.StreamUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FileTexturePackLoader extends TexturePackLoader
{
	/**
	 * Directory handed to each parser that load creates; image paths named in the XML are resolved
	 * against it.
	 */
	String fileDir = null;
	
	public FileTexturePackLoader(final TextureManager pTextureManager, final String fileDir) {
		super(pTextureManager);
		this.fileDir = fileDir;
	}
	
	/**
	 * SAX and I/O failures are wrapped in TexturePackParseException, but a parser configuration
	 * failure returns null, so callers must check for null. The finally block closes the stream on
	 * success and failure alike, so the caller must not reuse it.
	 */
	public TexturePack load(final InputStream pInputStream) throws TexturePackParseException
	{
		try {
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			final SAXParser sp = spf.newSAXParser();
			
			final XMLReader xr = sp.getXMLReader();
			
			final FileTexturePackParser texturePackerParser = new FileTexturePackParser(mTextureManager,fileDir);
			xr.setContentHandler(texturePackerParser);
			xr.parse(new InputSource(new BufferedInputStream(pInputStream)));
			
			return texturePackerParser.getTexturePack();
		} catch (final SAXException se) {
			throw new TexturePackParseException(se);
		} catch (final ParserConfigurationException pce) {
			return null;
		} catch (final IOException ie) {
			throw new TexturePackParseException(ie);
		} finally {
			StreamUtils.close(pInputStream);
		}
	}
	
	/**
	 * Writes the stream to the debug log one line at a time until readLine returns null at end of
	 * stream, which consumes the stream; a read error is logged with its stack trace.
	 */
	private void testInputStream(InputStream pInputStream)
	{
		final InputStreamReader isr = new InputStreamReader(pInputStream);
		final BufferedReader brd = new BufferedReader(isr);
		try {
			while(true) {
				String oneline = brd.readLine();
				if (oneline == null) {
					break;
				}
				Utils.debugLog(oneline);
			}
		} catch (IOException e) {
			Utils.debugLog("IDError\u3067\u843d\u3061\u305f");
			e.printStackTrace();
		}
	}
}
