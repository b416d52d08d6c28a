// Stand-in for M3G's AnimationController (see Loader): does the real mapping of world time to sequence time.
package javax.microedition.m3g;

public class AnimationController extends Object3D {
    private float speed = 1;
    private float refSequenceTime;
    private int refWorldTime;

    public void setPosition(float sequenceTime, int worldTime) {
        refSequenceTime = sequenceTime;
        refWorldTime = worldTime;
    }

    public float getPosition(int worldTime) {
        return refSequenceTime + speed * (worldTime - refWorldTime);
    }
}
