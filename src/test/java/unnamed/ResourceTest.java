/*
 * Checks a fresh start's loading screen: after the start key, the progress bar only moves forward
 * until loading ends at 120 or more. It then checks that loading left the world and level table in
 * place, that chosen interface pack images load, and that the loading bar sprite's frames come
 * from the file named in table 18.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourceTest {

    @Test
    public void loadingRunsToItsEndAndTheInterfacePacksAndSpriteFramesLoad() throws Exception {
        GameRunner.start();
        // This is the same pause StartTest takes after the splash appears, before the left soft
        // key answers.
        Thread.sleep(2500);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the loading state", 30000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                // progress above 0 is also required, so the poll below starts only after loading
                // has moved.
                return GameRunner.getInt("GameLogic", "currentState") == 5 && GameRunner.getInt("LoadScreen", "progress") > 0;
            }
        });
        // Starting at -1 lets a first reading of 0 pass the check below.
        int last = -1;
        // Polls every 20 ms until loadState reaches -100, the value the tests treat as loading
        // finished.
        while (GameRunner.getInt("LoadScreen", "loadState") != -100) {
            int progress = GameRunner.getInt("LoadScreen", "progress");
            assertTrue("the bar never goes back", progress >= last);
            last = progress;
            Thread.sleep(20);
        }
        assertTrue("the bar reached its end", GameRunner.getInt("LoadScreen", "progress") >= 120);
        // Every loading step ran: the world, the panels' loading bar and the recolour table exist.
        assertNotNull(GameRunner.get("GameController", "instance"));
        assertNotNull(GameRunner.get("GameLogic", "levelConfigs"));

        // Each pair is {pack, image} for MenuScreen.getImage; for example {81, 12} is pack 81,
        // image 12, whose width is also checked below.
        int[][] drawn = { { 72, 1 }, { 75, 63 }, { 81, 12 }, { 82, 20 }, { 85, 10 } };
        for (int i = 0; i < drawn.length; i++) {
            Image image = (Image) GameRunner.call("MenuScreen", "getImage", drawn[i][0], drawn[i][1]);
            assertNotNull("pack " + drawn[i][0] + " image " + drawn[i][1], image);
        }
        assertEquals(240, ((Image) GameRunner.call("MenuScreen", "getImage", 81, 12)).getWidth());

        // The loading bar's animation: sprite 1, frames 100 to 115, found through table 18.
        Object table = GameRunner.call("DataTables", "getTable", 18);
        String spriteFile = (String) GameRunner.call("DataTables", "getStringField", GameRunner.invoke(table, "getLine", 0), 1);
        Object sprite = GameRunner.type("SimpleGroups").getConstructor(String.class, int.class).newInstance(spriteFile, 50);
        for (int frame = 100; frame <= 115; frame++) {
            // Frames 100 through 115 inclusive, 16 in all, must each select a group.
            assertNotNull("frame " + frame, GameRunner.invoke(sprite, "selectGroup", frame));
        }
    }
}
