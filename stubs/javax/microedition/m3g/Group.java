// Stand-in for M3G's Group (see Loader): keeps its children, each with this group as its parent.
package javax.microedition.m3g;

import java.util.ArrayList;
import java.util.List;

public class Group extends Node {
    private ArrayList<Node> children = new ArrayList<Node>();

    /** As in JSR-184, a node that already has another parent is refused; a child stays once. */
    public void addChild(Node child) {
        if (child.parent == this) {
            return;
        }
        if (child.parent != null) {
            throw new IllegalArgumentException("child already has a parent other than this Group");
        }
        children.add(child);
        child.parent = this;
    }

    /** A node that is not a child of this group is ignored. */
    public void removeChild(Node child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return children.get(index);
    }

    List<Object3D> references() {
        List<Object3D> references = super.references();
        references.addAll(children);
        return references;
    }
}
