/*
 * Stand-in for the phone's sound device (MMAPI); see Control.
 */
package javax.microedition.media;

public class MediaException extends Exception {
}
