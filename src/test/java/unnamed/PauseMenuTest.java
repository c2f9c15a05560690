/*
 * Checks that in play the left soft key opens the pause menu (world state 7), and that its fifth
 * row, confirmed with yes, returns to the main menu (engine state 2).
 */
package unnamed;

import org.junit.Test;

public class PauseMenuTest {

    @Test
    public void pauseMenuLeadsBackToTheMainMenu() throws Exception {
        GameRunner.startAndLoad();
        GameRunner.newGame();
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the pause menu", 5000, GameRunner.states(6, 7));
        GameRunner.frames(8);
        // Rows: continue, load, settings, help, back to the main menu.
        for (int i = 0; i < 4; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.answerYes();
        // -1 leaves the world state unchecked.
        GameRunner.waitFor("the main menu", 20000, GameRunner.states(2, -1));
    }
}
