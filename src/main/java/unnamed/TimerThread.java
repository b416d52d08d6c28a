/*
 * Animates rows of the BattleScene cell grid one after another on its own thread. It raises each
 * row's column 2 every 25 ms until the value reaches getCellCount - 1, then sets it to -1. Once
 * the value reaches 4, the next row's counter is held at 0 until that row's turn. Rows that are
 * negative when reached are skipped.
 */
package unnamed;

final class TimerThread extends Thread {

    TimerThread(BattleScene bs) {
        this.scene = bs;
    }

    public final void run() {
        try {
            for (int i = 0; i < BattleScene.getCellGrid(scene).length; ++i) {
                while (BattleScene.getCellGrid(scene)[i][2] >= 0) {
                    ++BattleScene.getCellGrid(scene)[i][2];
                    Thread.sleep(25L);
                    if (BattleScene.getCellGrid(scene)[i][2] >= BattleScene.getCellCount(scene) - 1) {
                        BattleScene.getCellGrid(scene)[i][2] = -1;
                    } else if (BattleScene.getCellGrid(scene)[i][2] >= 4 && i + 1 < BattleScene.getCellGrid(scene).length) {
                        BattleScene.getCellGrid(scene)[i + 1][2] = 0;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BattleScene scene;

}
