package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import test.Emulator;
import test.MIDletGeneral;

/** The game from its start, by the canvas's pointer events: menu, then a new game's battle. */
public class GameStartTest {

    /** Waits until the condition holds; fails after timeoutMs. */
    static void await(String what, long timeoutMs, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The menu's page once no slide is running (7 sound prompt, 8 title, 0 main menu, 2 game mode, ...), else -1. */
    static int page(ImageLoader menu) throws Exception {
        if ((Boolean) field(menu, "scrolling") || (Integer) field(menu, "stage") != 3)
            return -1;
        return (Integer) field(menu, "currentIndex");
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Starts MIDletGeneral and taps through the sound prompt ("on") and the title page to the main menu. */
    static ImageLoader startToMenu() throws Exception {
        Emulator.start(MIDletGeneral.class);
        final ImageLoader menu = (ImageLoader) LoadingCanvas.getScreen();
        await("the sound prompt", 10000, () -> LoadingCanvas.getScreen() == menu && page(menu) == 7);
        Emulator.tap(401, 179);
        await("the title page", 3000, () -> page(menu) == 8);
        Emulator.tap(320, 180);
        await("the main menu", 3000, () -> page(menu) == 0);
        return menu;
    }

    /** From the main menu: game mode, then its first row (new game); waits until the battle has loaded. */
    static BattleScene newGame(ImageLoader menu) throws Exception {
        Emulator.tap(320, 48);
        await("the game mode page", 3000, () -> page(menu) == 2);
        Emulator.tap(320, 77);
        await("the battle", 20000, () -> LoadingCanvas.getScreen() instanceof BattleScene && BattleScene.hero != null
                && LoadingCanvas.progress == LoadingCanvas.progressMax && LoadingCanvas.getScreen().getElapsedTime() < 100000);
        return (BattleScene) LoadingCanvas.getScreen();
    }

    @Test
    public void aNewGameFromTheMenuLoadsTheBattle() throws Exception {
        BattleScene battle = newGame(startToMenu());
        assertNotNull(BattleScene.world);
        assertNotNull(BattleScene.world.getActiveCamera());
        assertEquals(4, countUnits());
        assertTrue(BattleScene.world.getChildCount() > 4);
        Thread.sleep(500);
        assertTrue("the battle's clock runs", battle.getElapsedTime() > 0);
    }

    private static int countUnits() {
        int n = 0;
        for (int i = 0; i < BattleScene.units.length; i++)
            if (BattleScene.units[i] != null)
                n++;
        return n;
    }
}
