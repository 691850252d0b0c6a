/*
 * Reads the asset named by the caller plus ".json" into a String in the platform charset, sizing
 * the buffer from available(), and returns null on any failure.
 */
package demo;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.InputStream;

public class FileUtil {
	public static String readJsonFile(Activity activity, String fileName) {
		String result = null;
		try {
			InputStream in = activity.getAssets().open(fileName + ".json");
			int size = in.available();
			byte[] buffer = new byte[size];
			new DataInputStream(in).readFully(buffer);
			in.close();
			result = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
