// Stand-in for M3G's Texture2D (see Loader): keeps its Image2D.
package javax.microedition.m3g;

import java.util.List;

public class Texture2D extends Transformable {
    private Image2D image;

    /**
     * A null image is kept here; M3G throws NullPointerException.
     */
    public Texture2D(Image2D image) {
        this.image = image;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    List<Object3D> references() {
        List<Object3D> references = super.references();
        references.add(image);
        return references;
    }
}
