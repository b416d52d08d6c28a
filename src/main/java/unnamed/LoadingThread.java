/*
 * Switches the screen held in LoadingCanvas on its own thread. The current screen is unloaded and
 * the new one loaded, and its progress count is raised to the maximum. A null target quits the
 * MIDlet instead.
 */
package unnamed;

import test.MIDletGeneral;

final class LoadingThread extends Thread {

    LoadingThread(TimedScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // The current screen's unload() runs. It is then released and gc requested before the
        // next screen is installed.
        LoadingCanvas.getScreen().unload();
        LoadingCanvas.setScreen(null);
        System.gc();
        if (this.screen != null) {
            LoadingCanvas.setScreen(this.screen);
            LoadingCanvas.getScreen().load();
            LoadingCanvas.resetState((byte) 0);
            System.out.println("Кол-во шагов  loadStep = " + LoadingCanvas.progress + "   loadStepNum = " + LoadingCanvas.progressMax);
            // load() may leave progress below progressMax, so the count is raised here and always
            // reads as complete.
            if (LoadingCanvas.progress < LoadingCanvas.progressMax) {
                LoadingCanvas.progress = LoadingCanvas.progressMax;
            }

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            // A null screen ends the application after the old screen has been unloaded.
            MIDletGeneral.instance.quit();
        }
    }

    private final TimedScreen screen;
}
