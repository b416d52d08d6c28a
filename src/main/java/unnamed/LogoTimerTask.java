/*
 * When the timer fires, it calls finish() on the SplashCanvas given at construction.
 */
package unnamed;

import java.util.TimerTask;

public final class LogoTimerTask extends TimerTask {

    public LogoTimerTask(SplashCanvas target) {
        this.target = target;
    }

    public final void run() {
        this.target.finish();
    }

    private SplashCanvas target;
}
