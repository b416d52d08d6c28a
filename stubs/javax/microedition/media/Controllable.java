/*
 * Stand-in for the phone's sound device (MMAPI); see Control.
 */
package javax.microedition.media;

public interface Controllable {

	Control getControl(String controlType);
}
