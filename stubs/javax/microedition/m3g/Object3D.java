// Stand-in for M3G's Object3D (see Loader): keeps the user ID and animation tracks, and finds by user ID.
package javax.microedition.m3g;

import java.util.ArrayList;
import java.util.List;

public abstract class Object3D {
    private int userID;
    private ArrayList<AnimationTrack> tracks = new ArrayList<AnimationTrack>();

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void addAnimationTrack(AnimationTrack animationTrack) {
        tracks.add(animationTrack);
    }

    public int getAnimationTrackCount() {
        return tracks.size();
    }

    public AnimationTrack getAnimationTrack(int index) {
        return tracks.get(index);
    }

    /** Applies nothing: no keyframes are kept, only the controllers' time. */
    public int animate(int time) {
        return 0;
    }

    /** This object if it has the ID, else the first match found depth first among its references. */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        for (Object3D reference : references()) {
            Object3D found = reference == null ? null : reference.find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The objects find searches: the animation tracks here, plus what each subclass refers to. */
    List<Object3D> references() {
        return new ArrayList<Object3D>(tracks);
    }
}
