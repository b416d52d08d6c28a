// Stand-in for M3G's Background (see Loader): keeps the colour-clear flag.
package javax.microedition.m3g;

public class Background extends Object3D {
    private boolean colorClearEnabled = true;

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }
}
