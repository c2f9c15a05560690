/*
 * Tests run against one game started and loaded by GameRunner: the shipped data tables parse into
 * known stage and view values, TextBox wraps a long line within a width and starts a new line at a
 * hard break, and the two-button dialog reports its answer from the soft keys. Every game member
 * is reached by name through GameRunner, so these strings must match the game's members.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // Runs once before all tests, so every test shares the same running game and its state.
        GameRunner.startAndLoad();
    }

    @Test
    public void shippedDatabaseLoadsAndItsRowsParse() throws Exception {
        // Table 12 row 0 is "area|first map" for the first stage; table 13 is the view.
        assertEquals(1, ((Number) GameRunner.call("DataTables", "getStageArea", 0)).intValue());
        assertEquals(0, ((Number) GameRunner.call("DataTables", "getStageFirstMap", 0)).intValue());
        // Only the last two of the returned view values are checked.
        int[] view = (int[]) GameRunner.call("DataTables", "getViewBounds");
        assertEquals(240, view[2]);
        assertEquals(320, view[3]);
    }

    @Test
    public void longChineseLineWrapsAndHardBreakStartsALine() throws Exception {
        String longLine = "\u8fd9\u662f\u4e00\u6bb5\u5f88\u957f\u7684\u4e2d\u6587\u6587\u5b57\uff0c\u5b83\u5fc5\u987b\u5728"
                + "\u5bf9\u8bdd\u6846\u7684\u5bbd\u5ea6\u5185\u6362\u884c\uff0c\u800c\u4e0d\u4f1a\u8d85\u51fa\u8fb9\u6846\u3002";
        Object box = GameRunner.create("TextBox");
        GameRunner.invoke(box, "setText", longLine + "\n\u7b2c\u4e8c\u6bb5");
        GameRunner.invoke(box, "layout", 120, 300, "\n", "$", false, false);
        Font font = (Font) GameRunner.get("MainCanvas", "font");
        // count is read as a public field by plain reflection rather than through GameRunner.
        int count = ((Number) box.getClass().getField("count").get(box)).intValue();
        assertTrue("wrapped into several lines", count >= 3);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < count - 1; i++) {
            String line = (String) GameRunner.invoke(box, "getLine", i);
            assertTrue("line fits", font.stringWidth(line) <= 120);
            joined.append(line);
        }
        assertEquals(longLine, joined.toString());
        assertEquals("\u7b2c\u4e8c\u6bb5", GameRunner.invoke(box, "getLine", count - 1));
    }

    @Test
    public void yesNoDialogAnswersFromTheSoftKeys() throws Exception {
        assertEquals(Boolean.TRUE, answer(GameRunner.LEFT_SOFT, "isConfirmed"));
        assertEquals(Boolean.TRUE, answer(GameRunner.RIGHT_SOFT, "isCancelled"));
    }

    /**
     * Opens the dialog, waits for its opening to finish, lets one frame pass before pressing the
     * key, waits for the dialog to close, then reads the named result before resetting, so the
     * second call starts from a fresh dialog.
     */
    private static Object answer(int key, String result) throws Exception {
        GameRunner.call("DialogScreen", "startTwoLines", "\u662f\u5426\u4fdd\u5b58\u8bb0\u5f55", "\u662f", "\u5426");
        GameRunner.waitFor("the dialog to open", 5000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) GameRunner.call("DialogScreen", "isOpening")).booleanValue();
            }
        });
        GameRunner.frames(1);
        GameRunner.press(key);
        GameRunner.waitFor("the dialog to close", 5000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return !GameRunner.dialogUp();
            }
        });
        Object answered = GameRunner.call("DialogScreen", result);
        GameRunner.call("DialogScreen", "reset");
        return answered;
    }
}
