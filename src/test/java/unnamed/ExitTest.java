/*
 * Checks that the exit popup, opened with up and then the left soft key from the loaded title
 * screen, ends the MIDlet when confirmed with the left soft key.
 */
package unnamed;


import org.junit.Test;

public class ExitTest {

    @Test
    public void exitConfirmedEndsTheMidlet() throws Exception {
        GameRunner.startAndLoad();
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the exit popup", 5000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) GameRunner.get("MenuScreen", "popupShowing");
            }
        });
        GameRunner.frames(8);
        GameRunner.press(GameRunner.LEFT_SOFT);
        // midlet() returns null once st.STA is gone from the emulator's MIDlet contexts.
        GameRunner.waitFor("the MIDlet to end", 10000, new GameRunner.Condition() {
            public boolean holds() {
                return GameRunner.midlet() == null;
            }
        });
    }
}
