/*
 * Base class for screens: subclasses must paint, load, unload and handle pointer presses and
 * releases. update, pause, resume and drag do nothing by default. It also keeps a stopwatch that
 * can be paused, and startTimer must run first to set its origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TimedScreen {
    private long startTime = 0L;
    private long pausedTime = 0L;

    public abstract void paint(Graphics g);

    public void update() {
    }

    public abstract void unload();

    public abstract void load();

    public void pause() {
    }

    public void resume() {
    }

    public abstract void pointerPressed(int x, int y);

    public abstract void pointerReleased(int x, int y);

    public void pointerDragged(int x, int y) {
    }

    /**
     * While paused this returns the frozen value, and otherwise it returns the milliseconds since
     * startTime.
     */
    public final int getElapsedTime() {
        if (this.pausedTime == 0L) {
            return (int) (System.currentTimeMillis() - this.startTime);
        } else {
            return (int) this.pausedTime;
        }
    }

    public final void startTimer() {
        this.startTime = System.currentTimeMillis();
    }

    public final void pauseTimer() {
        if (this.pausedTime == 0L) {
            this.pausedTime = this.getElapsedTime();
        }
    }

    /**
     * For example, if the timer was paused at 5000 ms, startTime becomes now - 5000, so the
     * elapsed time continues from 5000.
     */
    public final void resumeTimer() {
        if (this.pausedTime > 0L) {
            this.startTime = System.currentTimeMillis() - this.pausedTime;
            this.pausedTime = 0L;
        }
    }
}
