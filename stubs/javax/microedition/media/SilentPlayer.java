/*
 * Stand-in for the phone's sound device (MMAPI); see Control. A player that plays nothing: it keeps
 * the MMAPI states, counts a started clip as playing for the duration its WAV header gives (then it
 * is PREFETCHED again, as at the end of media), and is its own VolumeControl.
 */
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

final class SilentPlayer implements Player, VolumeControl {
	private final long duration;
	private int state = UNREALIZED;
	private int level = 100;
	/** Microseconds played before the last start, and the time of that start in ms. */
	private long played;
	private long startedAt;

	SilentPlayer(byte[] wav) {
		duration = wavDuration(wav);
	}

	/** RIFF/WAVE: chunks of a 4-byte id and a little-endian size; "fmt " holds the byte rate at +8. */
	private static long wavDuration(byte[] b) {
		if (b.length < 12 || !"RIFF".equals(new String(b, 0, 4)) || !"WAVE".equals(new String(b, 8, 4)))
			return TIME_UNKNOWN;
		long byteRate = 0;
		int p = 12;
		while (p + 8 <= b.length) {
			String id = new String(b, p, 4);
			long size = littleEndian(b, p + 4);
			if (id.equals("fmt ") && p + 20 <= b.length)
				byteRate = littleEndian(b, p + 16);
			else if (id.equals("data") && byteRate > 0)
				return size * 1000000L / byteRate;
			p += 8 + size + (size & 1);
		}
		return TIME_UNKNOWN;
	}

	private static long littleEndian(byte[] b, int p) {
		return (b[p] & 0xFFL) | (b[p + 1] & 0xFFL) << 8 | (b[p + 2] & 0xFFL) << 16 | (b[p + 3] & 0xFFL) << 24;
	}

	private void checkOpen() {
		if (state == CLOSED)
			throw new IllegalStateException("Player is closed");
	}

	private long elapsed() {
		return (System.currentTimeMillis() - startedAt) * 1000L;
	}

	public void realize() {
		checkOpen();
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public void prefetch() {
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public void start() {
		prefetch();
		if (getState() != STARTED) {
			state = STARTED;
			startedAt = System.currentTimeMillis();
		}
	}

	public void stop() {
		checkOpen();
		if (getState() == STARTED) {
			played += elapsed();
			state = PREFETCHED;
		}
	}

	public void deallocate() {
		stop();
		if (state == PREFETCHED)
			state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public int getState() {
		if (state == STARTED && duration != TIME_UNKNOWN && played + elapsed() >= duration) {
			played = 0;
			state = PREFETCHED;
		}
		return state;
	}

	public Control getControl(String controlType) {
		checkOpen();
		if (state == UNREALIZED)
			throw new IllegalStateException("Player is not realized");
		return "VolumeControl".equals(controlType) ? this : null;
	}

	public int setLevel(int level) {
		this.level = Math.max(0, Math.min(100, level));
		return this.level;
	}
}
