/*
 * Steps through every zip entry without reading its data; a read error returns -1, otherwise the
 * stream is closed and 0 is returned.
 */
package pl.zennevik.util.util;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipInputStream;

public class Unzipper {

	private static long getZipSize(ZipInputStream zipStream, Context context)
	    throws IOException {
		try {
			while (true) {
				if (zipStream.getNextEntry() == null) {
					break;
				}
			}
		}
		catch (IOException e) {
			return -1;
		}

		zipStream.close();

		return 0;
	}
}
