/*
 * Forwards the same arguments to RsaSigner.sign and returns its result.
 */
package app.crypto.codec;

public class RsaSignFacade {
	public static String sign(String text, String prikeyvalue, String input_charset) {
		return RsaSigner.sign(text, prikeyvalue, input_charset);
	}
}
