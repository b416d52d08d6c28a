// Stand-in for M3G's Graphics3D (see Loader): binds and releases a target, draws nothing. A
// phone's renderer takes tens of milliseconds a frame, and the battle counts its steps, speeds and
// cooldowns in frames, so render takes 50 ms, as a frame of about 20 per second would.
package javax.microedition.m3g;

public class Graphics3D {
    private static final Graphics3D instance = new Graphics3D();
    private Object target;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void render(World world) {
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
        }
    }
}
