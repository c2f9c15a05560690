/*
 * Hides the canvas the way the system does on a pause, then checks that the game is marked hidden
 * and that its frame counter stands still. A left soft press and release then resumes the game to
 * the title state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemPauseTest {

    @Test
    public void systemPauseShowsThePausedScreenAndTheLeftSoftKeyResumes() throws Exception {
        GameRunner.startAndLoad();
        Object canvas = GameRunner.current();
        // hideNotify is the call the platform makes when the canvas leaves the screen.
        GameRunner.invoke(canvas, "hideNotify");
        GameRunner.frames(0);
        Thread.sleep(300);
        assertTrue((Boolean) GameRunner.get("MainCanvas", "hidden"));
        int frames = GameRunner.getInt("GameLogic", "frameCounter");
        // The counter is read twice, 500 ms apart, and stays equal only if no frames ran.
        Thread.sleep(500);
        assertEquals("the game stands still", frames, GameRunner.getInt("GameLogic", "frameCounter"));
        // Press and release are sent straight to the canvas, as a device key would arrive.
        GameRunner.invoke(canvas, "keyPressed", GameRunner.LEFT_SOFT);
        GameRunner.invoke(canvas, "keyReleased", GameRunner.LEFT_SOFT);
        GameRunner.frames(2);
        assertFalse((Boolean) GameRunner.get("MainCanvas", "hidden"));
        assertEquals(0, GameRunner.getInt("GameLogic", "currentState"));
    }
}
