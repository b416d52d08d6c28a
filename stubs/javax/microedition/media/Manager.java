/*
 * Stand-in for the phone's sound device (MMAPI); see Control. MicroEmulator's own players need a
 * sound card; these read the stream and play nothing.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {

	/** Reads the whole stream; a null stream (a missing resource) throws IllegalArgumentException. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null)
			throw new IllegalArgumentException("stream is null");
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = stream.read(buffer)) > 0)
			data.write(buffer, 0, n);
		return new SilentPlayer(data.toByteArray());
	}
}
