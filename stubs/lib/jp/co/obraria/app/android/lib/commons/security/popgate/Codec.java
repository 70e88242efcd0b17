/*
 * Stand-in for the maker's request/response codec, which can't be had here. Written for this
 * project from its callers: Base64 of the UTF-8 text, so the output fits an HTTP header and a form
 * field. The game server stand-in (stubs/server) uses this same class.
 */
package jp.co.obraria.app.android.lib.commons.security.popgate;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Codec {

	public static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
