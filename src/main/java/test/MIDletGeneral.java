package test;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ImageLoader;
import unnamed.LoadingCanvas;
import unnamed.RecordStorage;
import unnamed.RmsStorage;

public class MIDletGeneral extends MIDlet {
    public static MIDletGeneral instance;

  public static LoadingCanvas loadingCanvas;

  /**
   * Restores saved progress from both record stores before the loading canvas is built. Each store
   * is closed right after it is read. A store that fails to open leaves the GameConfig values
   * unchanged.
   */
  public MIDletGeneral() {
    if (RecordStorage.openStore()) {
      GameConfig.lastSaveSlot = RecordStorage.loadLastSaveSlot();
      GameConfig.usedSlotCount = RecordStorage.loadUsedSlotCount();
      GameConfig.smsSentCount = RecordStorage.loadSentCount();
      System.out.println("CommonData.sms_SENDED_num = " + GameConfig.smsSentCount);
      RecordStorage.closeStore();
    }
    if (RmsStorage.open()) {
            GameConfig.expBoostOwned = RmsStorage.readExpBoost();
            GameConfig.reviveOwned = RmsStorage.readRevive();
            GameConfig.campRegenOwned = RmsStorage.readCampRegen();
        RmsStorage.close();
    }
    instance = this;

    ImageLoader imageLoader = new ImageLoader(4);
    loadingCanvas = new LoadingCanvas(imageLoader);
  }

  protected void destroyApp(boolean b) throws MIDletStateChangeException {

  }

  /**
   * The canvas is told it is hidden, as a phone hides it when it pauses the MIDlet; MicroEmulator
   * only calls pauseApp.
   */
  protected void pauseApp() {
    LoadingCanvas.pauseCount++;
    loadingCanvas.hideNotify();
  }


  /**
   * Runs on the first start and again on every resume after pauseApp. The loading canvas is made
   * current on the first start; on a resume it is told it is shown again. (Setting the current
   * canvas again makes MicroEmulator send its hideNotify after its showNotify, which would leave
   * the screen paused.)
   */
  protected void startApp() {
    LoadingCanvas.startCount++;
    if (Display.getDisplay(this).getCurrent() == MIDletGeneral.loadingCanvas) {
      MIDletGeneral.loadingCanvas.showNotify();
    } else {
      Display.getDisplay(this).setCurrent(MIDletGeneral.loadingCanvas);
    }
  }


  public final void quit() {
    try {
      this.destroyApp(false);
        MIDletGeneral.instance = null;
      this.notifyDestroyed();
    } catch (MIDletStateChangeException ex) {
      ex.printStackTrace();
    }
  }
}
