// Stand-in for M3G's Appearance (see Loader): keeps the textures of its texture units.
package javax.microedition.m3g;

import java.util.Arrays;
import java.util.List;

public class Appearance extends Object3D {
    private Texture2D[] textures = new Texture2D[2];

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    List<Object3D> references() {
        List<Object3D> references = super.references();
        references.addAll(Arrays.asList(textures));
        return references;
    }
}
