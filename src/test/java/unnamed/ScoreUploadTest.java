/*
 * Ends the first stage of a new game and uploads the score, checking that the text sent over SMS
 * is the score in decimal and that the uploader reports 1. The test then confirms the answer and
 * waits for stage 1 to reach play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreUploadTest {

    @Test
    public void theUploadReachesTheSmsStandInAndTheNextStageFollows() throws Exception {
        GameRunner.startAndLoad();
        GameRunner.newGame();
        // The stage's end: its result, then the upload question.
        GameRunner.invoke(GameRunner.get("GameController", "instance"), "queueState", 8);
        GameRunner.toTheUploadQuestion();
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the upload", 10000, GameRunner.states(33, -1));
        GameRunner.waitFor("its answer", 10000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return GameRunner.dialogUp();
            }
        });
        // lastText holds the text of the last message sent, compared here with the score as a
        // decimal string.
        assertEquals(String.valueOf(GameRunner.getInt("GameLogic", "score")), org.microemu.cldc.sms.Connection.lastText);
        assertEquals(1, GameRunner.getInt("ScoreUploader", "uploadResult"));
        GameRunner.frames(6);
        GameRunner.press(GameRunner.FIRE);
        // Level 1 together with play state (6, 1) shows that the next stage, not the finished one,
        // is running.
        GameRunner.waitFor("the next stage", 40000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return GameRunner.getInt("GameController", "currentLevel") == 1 && GameRunner.states(6, 1).holds();
            }
        });
    }
}
