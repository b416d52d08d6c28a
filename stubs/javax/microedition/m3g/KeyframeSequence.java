// Stand-in for M3G's KeyframeSequence (see Loader): keeps its shape, no keyframe values.
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D {
    public static final int SLERP = 177;

    private int keyframeCount, componentCount, interpolation;

    public KeyframeSequence(int numKeyframes, int numComponents, int interpolation) {
        keyframeCount = numKeyframes;
        componentCount = numComponents;
        this.interpolation = interpolation;
    }
}
