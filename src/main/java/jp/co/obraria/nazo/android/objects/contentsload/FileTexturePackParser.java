/*
 * Extends the TexturePacker XML parser so texture image files are opened from a directory on the
 * file system, and checks that each referenced file exists before the base class parses its
 * texture element. The constructor normalises and stores the directory, and parseTexture and
 * onGetInputStream both build their paths by appending a file name to it.
 */
package jp.co.obraria.nazo.android.objects.contentsload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackParser;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FileTexturePackParser extends TexturePackParser {

	/**
	 * Static, so it is shared by every instance and each construction overwrites it; after
	 * construction it always ends with the separator.
	 */
	private static String fileDir = null;
	
	public FileTexturePackParser(final TextureManager pTextureManager, String dir) {
		super(pTextureManager);
		// Appends a trailing separator when absent, e.g. "/data/tex" becomes "/data/tex/"; an
		// empty string throws here because charAt(-1) is out of range.
		if (dir.charAt(dir.length() - 1) != File.separatorChar) {
			dir = dir + File.separator;
		}
		fileDir = dir;
	}
	
	@Override
	protected InputStream onGetInputStream(String filePath) throws IOException
	{
		// Resolves each path the base parser asks for against the stored directory.
		return new FileInputStream(fileDir + filePath);
	}

	@Override
	protected ITexture parseTexture(final Attributes pAttributes) throws TexturePackParseException, Utils.ResourceNotFoundException {
		String file = SAXUtils.getAttributeOrThrow(pAttributes, "file");
		Utils.debugLog("download xmlparser filename : " + file + " file exist : " + fileExists(file));
		// A missing file fails with ResourceNotFoundException before the base parser tries to open
		// it.
		if (!fileExists(file)) {
			Utils.debugLog("download xmlparser filename : " + file + " , throw Error");
			throw new Utils.ResourceNotFoundException(file);
		}
		
		return super.parseTexture(pAttributes);
	}

	private static boolean fileExists(String resourceFilename)
	{
		String fullPath = fileDir + resourceFilename;
		File file = new File(fullPath);

		// A directory of the same name counts as missing.
		return file.exists() && file.isFile();
	}
	
	@Override
	public void startElement(final String pUri, final String pLocalName, final String pQualifiedName, final Attributes pAttributes) throws SAXException {
		Utils.debugLog("download parse pUri : " + pUri + " , pLocalName : " + pLocalName + " , pQualifiedName : " + pQualifiedName + ", pAttributes : " + pAttributes);
		
		super.startElement(pUri, pLocalName, pQualifiedName, pAttributes);
	}
}
