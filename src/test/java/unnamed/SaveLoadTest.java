/*
 * Saves a game at a checkpoint and loads it back after a restart. The test walks right until the
 * player holds two balloons, jumps near the checkpoint and saves into slot 1 through the save
 * list. It then restarts, opens the load list from the title and loads slot 1. The balloon count
 * of 2 and level 0 show that the saved game came back instead of a new one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveLoadTest {

    @Test
    public void aGameSavedAtACheckpointLoadsBackAfterARestart() throws Exception {
        GameRunner.startAndLoad();
        GameRunner.newGame();
        // Two water balloons picked up on the way (a new game has none), then the checkpoint.
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                // The walk stops as soon as the count is exactly 2, so the value saved is known.
                return coins() == 2;
            }
        });
        // Placed at x 880, so the walk below reaches the checkpoint at x above 910 in player state
        // 1.
        GameRunner.teleport(880);
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return player("getPosX") > 910 && player("getState") == 1;
            }
        });
        GameRunner.closeDialog();
        // This is checked before saving, so a value above 0 afterwards shows that this save filled
        // slot 1.
        assertEquals("slot 1 is empty", 0, slots()[1]);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the save list", 5000, GameRunner.states(17, -1));
        // One DOWN moves to the second row, slot index 1, the slot the condition below watches.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.answerYes();
        GameRunner.waitFor("the save", 5000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return slots()[1] > 0;
            }
        });

        GameRunner.restart(GameRunner.LEFT_SOFT);
        // On the title, rows run new game then load, so one DOWN selects load.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the load list", 5000, GameRunner.states(18, -1));
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.answerYes();
        // The 40 second limit covers loading the saved stage before play.
        GameRunner.waitFor("play", 40000, GameRunner.states(6, 1));
        assertEquals("the saved balloons, not a new game's", 2, coins());
        assertEquals(0, GameRunner.getInt("GameController", "currentLevel"));
    }

    /**
     * Returns one byte per slot from the world instance, where a value above 0 marks a used slot,
     * as the save wait relies on.
     */
    private static byte[] slots() throws Exception {
        return (byte[]) GameRunner.invoke(GameRunner.get("GameController", "instance"), "getSlots");
    }

    /**
     * The getter is called by name, and its result is narrowed through Number so any integer type
     * works.
     */
    private static int player(String getter) throws Exception {
        return ((Number) GameRunner.invoke(GameRunner.get("GameController", "player"), getter)).intValue();
    }

    private static int coins() throws Exception {
        return ((Number) GameRunner.field(GameRunner.get("GameController", "player"), "coins")).intValue();
    }
}
