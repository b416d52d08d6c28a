/*
 * Stand-in for the phone's sound device (MMAPI); see javax.microedition.media.Control.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

	/** Keeps the level clamped to 0..100 and returns it. */
	int setLevel(int level);
}
