package cn.ralrato.gosearch.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes text or a stream to a file, replacing what was there.
 */
public class FileUtils {

	/** Writes aText as UTF-8 to aPath. */
	public static void writeTextFile(String aPath, String aText) throws IOException {
		FileOutputStream out = new FileOutputStream(aPath);
		try {
			out.write(aText.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Copies aIn to aPath and closes it; a null stream leaves the file as it was. */
	public static void writeInStream(String aPath, InputStream aIn) throws IOException {
		if (aIn == null) {
			return;
		}
		FileOutputStream out = new FileOutputStream(aPath);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = aIn.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			aIn.close();
		}
	}
}
