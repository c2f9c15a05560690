package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {

    private static GameRunner.Condition state(final int state) {
        return new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return GameRunner.getInt("GameLogic", "currentState") == state;
            }
        };
    }

    @Test
    public void settingsSoundOffHoldsAfterARestart() throws Exception {
        GameRunner.startAndLoad();
        // Title rows: new game, load, settings, help, exit.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the settings", 5000, state(16));
        GameRunner.press(GameRunner.FIRE);
        assertEquals(0, GameRunner.getInt("MainCanvas", "soundLevel"));
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the title", 5000, state(0));

        // The first start saved 66 with its "yes"; after a restart answered "no" the record
        // still holds what the settings saved.
        GameRunner.restart(GameRunner.RIGHT_SOFT);
        assertEquals(0, ((Number) GameRunner.call("GameLogic", "getSetting")).intValue());
    }
}
