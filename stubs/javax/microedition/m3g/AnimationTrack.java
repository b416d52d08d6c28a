// Stand-in for M3G's AnimationTrack (see Loader): binds a KeyframeSequence and a controller to a property.
package javax.microedition.m3g;

import java.util.List;

public class AnimationTrack extends Object3D {
    public static final int ORIENTATION = 268;

    private KeyframeSequence sequence;
    private int property;
    private AnimationController controller;

    /**
     * Both arguments are kept unchecked in this stub, whereas JSR-184 rejects a null sequence or a
     * mismatched property.
     */
    public AnimationTrack(KeyframeSequence sequence, int property) {
        this.sequence = sequence;
        this.property = property;
    }

    public AnimationController getController() {
        return controller;
    }

    public void setController(AnimationController controller) {
        this.controller = controller;
    }

    List<Object3D> references() {
        List<Object3D> references = super.references();
        references.add(sequence);
        references.add(controller);
        return references;
    }
}
