package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The story scenes of one game, in the order a player meets them: the opening, a choice, the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneTest {

    private static String storyLine() throws Exception {
        Object world = GameRunner.get("GameController", "instance");
        return (String) GameRunner.invoke(GameRunner.field(world, "dialogTextBox"), "getLine", 0);
    }

    private static GameRunner.Condition storyShown() {
        return new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return ((Number) GameRunner.field(GameRunner.get("GameController", "engine"), "transition")).intValue() == 1;
            }
        };
    }

    @Test
    public void a_aNewGamePlaysItsOpeningSceneThenPlayStarts() throws Exception {
        GameRunner.startAndLoad();
        GameRunner.press(GameRunner.LEFT_SOFT);
        // The scene loads the first stage, saves, then tells its story in the dialog box.
        GameRunner.waitFor("the story", 40000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return GameRunner.getInt("GameController", "worldState") == 1 && storyShown().holds();
            }
        });
        assertTrue((Boolean) GameRunner.get("GameLogic", "sceneLoaded"));
        String first = storyLine();
        GameRunner.frames(10);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("confirm shows the next line", !first.equals(storyLine()));
        GameRunner.passScene();
        GameRunner.waitFor("play", 10000, GameRunner.states(6, 1));
    }

    @Test
    public void b_anEnemyEventRoutesToItsSceneOrToNothing() throws Exception {
        // Dialog 17's first event has a scene only in stages 2, 5 and 10; this is stage 0.
        assertEquals(Boolean.FALSE, GameRunner.call("GameController", "runStoryEvent", 17, 0));
        assertEquals(Boolean.FALSE, GameRunner.get("GameLogic", "sceneLoaded"));
        // Dialog 14's event 2 starts scene 17 in every stage: its story, then play goes on.
        assertEquals(Boolean.TRUE, GameRunner.call("GameController", "runStoryEvent", 14, 2));
        GameRunner.waitFor("the scene's story", 5000, storyShown());
        assertTrue(storyLine().length() > 0);
        GameRunner.passScene();
        GameRunner.waitFor("play", 10000, GameRunner.states(6, 1));
    }

    @Test
    public void c_theEndOfTheGameShowsItsResultAndTheEndingSceneThenTheMainMenu() throws Exception {
        GameRunner.call("GameController", "endGame");
        GameRunner.toTheUploadQuestion();
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor("the ending's story", 20000, storyShown());
        GameRunner.passScene();
        GameRunner.waitFor("the main menu", 30000, GameRunner.states(2, -1));
    }
}
