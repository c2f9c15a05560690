package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveLoadTest {

    @Test
    public void theStageSavedAtItsStartLoadsBackAfterARestart() throws Exception {
        GameRunner.startAndLoad();
        GameRunner.newGame();
        // The opening scene saved the game in slot 0 ("auto save") when the stage started.
        GameRunner.restart(GameRunner.LEFT_SOFT);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the load list", 5000, GameRunner.states(18, -1));
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.answerYes();
        GameRunner.waitFor("play", 40000, GameRunner.states(6, 1));
        assertEquals(0, GameRunner.getInt("GameController", "mode"));
    }
}
