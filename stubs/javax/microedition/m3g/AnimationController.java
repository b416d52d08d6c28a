// Stand-in for M3G's AnimationController (see Loader): does the real mapping of world time to sequence time.
package javax.microedition.m3g;

public class AnimationController extends Object3D {
    private int activeIntervalStart, activeIntervalEnd;
    private float weight = 1, speed = 1;
    private float refSequenceTime;
    private int refWorldTime;

    public void setActiveInterval(int start, int end) {
        activeIntervalStart = start;
        activeIntervalEnd = end;
    }

    /** The reference point moves to worldTime, so the position does not jump. */
    public void setSpeed(float speed, int worldTime) {
        refSequenceTime = getPosition(worldTime);
        refWorldTime = worldTime;
        this.speed = speed;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setPosition(float sequenceTime, int worldTime) {
        refSequenceTime = sequenceTime;
        refWorldTime = worldTime;
    }

    public float getPosition(int worldTime) {
        return refSequenceTime + speed * (worldTime - refWorldTime);
    }
}
