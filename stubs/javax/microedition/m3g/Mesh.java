// Stand-in for M3G's Mesh (see Loader): a node with one Appearance and no geometry.
package javax.microedition.m3g;

import java.util.List;

public class Mesh extends Node {
    private Appearance appearance;

    /** Used by Loader only; the vertex and index buffers of the standard constructor are not stood in. */
    Mesh(Appearance appearance) {
        this.appearance = appearance;
    }

    List<Object3D> references() {
        List<Object3D> references = super.references();
        references.add(appearance);
        return references;
    }
}
