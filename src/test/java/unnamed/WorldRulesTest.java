package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the play rests on, on the first placeholder map (data/README-levels.txt): the tile
 * collision (the floor, the hill's slope, the low ceiling) and the world controller's state queue.
 */
public class WorldRulesTest {

    @BeforeClass
    public static void play() throws Exception {
        GameRunner.startAndLoad();
        GameRunner.newGame();
    }

    private static Object player() throws Exception {
        return GameRunner.get("GameController", "player");
    }

    private static int intOf(String getter) throws Exception {
        return ((Number) GameRunner.invoke(player(), getter)).intValue();
    }

    /** Puts the player on the floor at x and lets it settle. */
    private static void standAt(int x) throws Exception {
        GameRunner.invoke(player(), "setPosition", x, 310);
        GameRunner.frames(4);
        assertEquals("on the floor", 310, intOf("getPosY"));
    }

    /** The highest point (least y) of a jump from where the player stands. */
    private static int jumpTop() throws Exception {
        GameRunner.press(GameRunner.UP);
        int top = intOf("getPosY");
        for (int i = 0; i < 30; i++) {
            GameRunner.frames(1);
            top = Math.min(top, intOf("getPosY"));
        }
        GameRunner.waitFor("the landing", 5000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return intOf("getPosY") == 310;
            }
        });
        return top;
    }

    @Test
    public void theLowCeilingStopsAJumpThatTheOpenSkyDoesNot() throws Exception {
        standAt(300);
        assertEquals(226, jumpTop());
        standAt(380);
        assertEquals(277, jumpTop());
    }

    @Test
    public void walkingUpTheSlopeLiftsThePlayerOntoThePlateau() throws Exception {
        standAt(650);
        int rampY = 0;
        while (intOf("getPosX") < 780) {
            GameRunner.hold(GameRunner.RIGHT, 1);
            if (intOf("getPosX") >= 700 && intOf("getPosX") < 720) {
                rampY = intOf("getPosY");
            }
        }
        assertTrue("on the ramp, between the floor and the plateau: " + rampY, rampY > 270 && rampY < 310);
        GameRunner.frames(4);
        assertEquals("on the plateau", 270, intOf("getPosY"));
    }

    @Test
    public void theMapBufferIsLeftWithItsWholeClipAfterCellsOutsideTheMap() throws Exception {
        // the buffer holds two rows more than the map's 16, and those are skipped
        Object map = GameRunner.field(GameRunner.get("GameController", "camera"), "mapLayer");
        Object buffer = GameRunner.field(map, "scrollBuffer");
        Object graphics = GameRunner.field(buffer, "graphics");
        assertEquals(((Number) GameRunner.field(buffer, "bufferHeight")).intValue(),
                ((Number) GameRunner.invoke(graphics, "getClipHeight")).intValue());
    }

    @Test
    public void aQueuedStateTakesEffectOnTheNextFrameAndKeepsThePreviousOne() throws Exception {
        Object world = GameRunner.get("GameController", "instance");
        GameRunner.invoke(world, "queueState", 99);
        GameRunner.frames(2);
        assertEquals("the shop", 99, GameRunner.getInt("GameController", "worldState"));
        assertEquals("play before it", 1, GameRunner.getInt("GameController", "prevState"));
        GameRunner.invoke(world, "queueState", 1);
        GameRunner.frames(2);
        assertEquals(1, GameRunner.getInt("GameController", "worldState"));
        assertEquals(99, GameRunner.getInt("GameController", "prevState"));
    }
}
