// Stand-in for M3G's World (see Loader): a group that keeps its active camera and background.
package javax.microedition.m3g;

import java.util.List;

public class World extends Group {
    private Camera activeCamera;
    private Background background;

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    List<Object3D> references() {
        List<Object3D> references = super.references();
        references.add(background);
        references.add(activeCamera);
        return references;
    }
}
