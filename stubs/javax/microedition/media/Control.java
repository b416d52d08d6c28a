/*
 * Stand-in for the phone's sound device (MMAPI, JSR-135), replacing MicroEmulator's own
 * javax.microedition.media classes: players that read their stream, keep the MMAPI states and a
 * volume level, and play no sound. Only the members the project calls.
 */
package javax.microedition.media;

public interface Control {
}
