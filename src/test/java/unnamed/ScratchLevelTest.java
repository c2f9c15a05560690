package unnamed;

import org.junit.Test;

public class ScratchLevelTest {
    static void p(String s) { System.out.println("@@ " + s); }

    static String st() throws Exception {
        Object pl = GameRunner.get("GameController", "player");
        String ps = pl == null ? "null" : ("pos=" + GameRunner.invoke(pl, "getPosX") + "," + GameRunner.invoke(pl, "getPosY")
            + " state=" + GameRunner.invoke(pl, "getState") + " alive=" + GameRunner.invoke(pl, "getAlive")
            + " hp=" + GameRunner.invoke(pl, "getHealth") + " vel=" + GameRunner.invoke(pl, "getVelX") + "," + GameRunner.invoke(pl, "getVelY"));
        return "fc=" + GameRunner.getInt("GameController", "frameCount") + " mode=" + GameRunner.getInt("GameController", "mode")
            + " step=" + GameRunner.getInt("GameController", "frameStep") + " cs=" + GameRunner.getInt("GameScreen", "currentState") + " " + ps;
    }

    @Test
    public void run() throws Exception {
        GameRunner.startAndLoad();
        Object world = GameRunner.get("GameController", "instance");
        GameRunner.invoke(world, "resetGame");
        GameRunner.invoke(GameRunner.get("GameController", "engine"), "switchScene", 0, true);
        for (int i = 0; i < 40; i++) {
            GameRunner.frames(5);
            p(i + " " + st());
        }
    }
}
