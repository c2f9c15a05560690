/*
 * Starts the game, waits for the splash, answers its question with the left soft key and checks
 * that loading begins with sound level 66. The test also checks that the same level is stored in
 * the record, then waits for loading to finish.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void soundQuestionAnsweredThenLoadingWithTheLevelSaved() throws Exception {
        GameRunner.start();
        GameRunner.waitFor("the splash", 5000, new GameRunner.Condition() {
            public boolean holds() {
                return GameRunner.showing("SplashScreen");
            }
        });
        // The pause gives the splash time before the left soft key answers it.
        Thread.sleep(2500);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the loading state", 30000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return GameRunner.showing("MainCanvas") && GameRunner.getInt("GameLogic", "currentState") == 5;
            }
        });
        assertEquals(66, GameRunner.getInt("MainCanvas", "soundLevel"));
        // Read the level back from the record store, the way the game does at its start.
        GameRunner.call("MainCanvas", "loadRecord");
        assertEquals(66, ((Number) GameRunner.call("GameLogic", "getSetting")).intValue());
        // The test ends only after loading reaches -100, its finished value.
        GameRunner.waitFor("loading to finish", 30000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return GameRunner.getInt("LoadScreen", "loadState") == -100;
            }
        });
    }
}
