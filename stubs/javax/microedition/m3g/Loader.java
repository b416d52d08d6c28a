/*
 * Stand-in for the phone's M3G renderer (JSR-184, package javax.microedition.m3g), since no M3G
 * implementation is served for MicroEmulator. Only the classes and members that the game calls,
 * or that this Loader builds its graph with, exist, with their standard signatures. The classes
 * keep the scene graph they are told (user IDs and find, children and parents, rendering flags,
 * orientation and translation, active camera, background, textures and appearances) and the
 * animation controllers' time; nothing is drawn and no keyframe is applied.
 *
 * Loader.load fails with an IOException, like the real one, for a missing resource, and otherwise
 * ignores the file's content and returns one plain graph, built anew on each call and the same for
 * every file (user IDs in brackets):
 *
 *   World [1], the only root returned
 *     Camera [2], also the World's active camera
 *     Group [3], the model group
 *       Mesh [4] -> Appearance [5] -> texture unit 0: Texture2D [20] -> Image2D [6], 1x1 RGBA
 *
 * The model Group carries AnimationTrack [8] and the Mesh AnimationTrack [9], both ORIENTATION
 * tracks bound to KeyframeSequence [7] and to one AnimationController [10].
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Cannot open " + name);
        }
        in.close();

        World world = new World();
        world.setUserID(1);
        Camera camera = new Camera();
        camera.setUserID(2);
        world.addChild(camera);
        world.setActiveCamera(camera);

        Image2D image = new Image2D(Image2D.RGBA, 1, 1);
        image.setUserID(6);
        Texture2D texture = new Texture2D(image);
        texture.setUserID(20);
        Appearance appearance = new Appearance();
        appearance.setUserID(5);
        appearance.setTexture(0, texture);
        Mesh mesh = new Mesh(appearance);
        mesh.setUserID(4);
        Group model = new Group();
        model.setUserID(3);
        model.addChild(mesh);
        world.addChild(model);

        KeyframeSequence sequence = new KeyframeSequence(2, 4, KeyframeSequence.SLERP);
        sequence.setUserID(7);
        AnimationController controller = new AnimationController();
        controller.setUserID(10);
        Object3D[] animated = {model, mesh};
        for (int i = 0; i < animated.length; i++) {
            AnimationTrack track = new AnimationTrack(sequence, AnimationTrack.ORIENTATION);
            track.setUserID(8 + i);
            track.setController(controller);
            animated[i].addAnimationTrack(track);
        }
        return new Object3D[] {world};
    }
}
