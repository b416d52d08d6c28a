// Stand-in for M3G's Node (see Loader): keeps its one parent and its rendering flag.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    /** Set and cleared by Group.addChild and removeChild. */
    Group parent;
    private boolean renderingEnabled = true;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }
}
