package test;

import java.io.IOException;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * Loads .m3g files through M3G's own Loader, which this class's name hides inside package test.
 * A file that cannot be loaded prints its error.
 */
public final class Loader {
    /**
     * The World among the file's roots, or null when the file cannot be loaded or holds none.
     */
    public static World loadWorld(String name) {
        try {
            Object3D[] roots = javax.microedition.m3g.Loader.load(name);
            for (int index = 0; index < roots.length; ++index) {
                if (roots[index] instanceof World) {
                    return (World)roots[index];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A new group holding the file's models: every child of a World root except its active
     * camera, and every other root node. Each node is detached from the World first, because an
     * M3G node has only one parent. A file that cannot be loaded gives an empty group.
     */
    public static Group loadGroup(String name) {
        Group group = new Group();
        try {
            Object3D[] roots = javax.microedition.m3g.Loader.load(name);
            for (int index = 0; index < roots.length; ++index) {
                if (roots[index] instanceof World) {
                    World world = (World)roots[index];
                    for (int child = world.getChildCount() - 1; child >= 0; --child) {
                        Node node = world.getChild(child);
                        if (node != world.getActiveCamera()) {
                            world.removeChild(node);
                            group.addChild(node);
                        }
                    }
                } else if (roots[index] instanceof Node) {
                    group.addChild((Node)roots[index]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return group;
    }
}
