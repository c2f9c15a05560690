package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine behind the GameScreen3 canvas: the pending-state switch, the per-state drawing, the
 * start-up loading steps, the stored settings and the key index table.
 */
public final class GameScreen {
    public static int currentState = -1;
    public static int previousState = -1;
    public static int frameCounter;
    private static int pendingState = -1;

    /** Recolour settings that BinFile applies to pack images drawn with palette 0..3. */
    public static LevelConfig[] levelConfigs;
    public static boolean sceneLoaded;
    public static boolean activeLevel;
    public static boolean reliveEnabled;
    public static boolean endlessMode;
    public static boolean playerLocked;
    public static int score;
    public static int initFlag;

    public GameScreen2 popup;
    public GameController playerData;
    public int itemType;
    public int screenState;
    public boolean confirmingExit;

    private final GameScreen3 canvas;
    private final LoadScreen loadScreen;

    /** Key codes that get a bit in GameScreen3's 20-bit press and hold masks, in bit order. */
    private static final int[] KEY_CODES = { -1, -2, -3, -4, -5, -6, -7, 48, 49, 50, 51, 52, 53, 54, 55, 56,
            57, 35, 42 };

    /** Save-buffer keys (offset 0 and 1, one byte each) of the sound level and the strong slingshot. */
    private static final int SOUND_KEY = 0x01;
    private static final int RELIVE_KEY = 0x11;

    public GameScreen(GameScreen3 canvas) {
        this.canvas = canvas;
        this.loadScreen = new LoadScreen(this);
        popup = new GameScreen2(this);
        DialogScreen.resetState();
    }

    public static void requestState(int state) {
        pendingState = state;
    }

    public final void applyPendingState() {
        if (pendingState < 0) {
            return;
        }
        previousState = currentState;
        currentState = pendingState;
        pendingState = -1;
        if (currentState == 5) {
            loadScreen.enterLoading();
        }
        if (previousState == 4 || previousState == 5) {
            loadScreen.release();
        }
    }

    public final void render(Graphics g) {
        switch (currentState) {
            case 1:
            case 4:
            case 5:
                loadScreen.paint();
                break;
            default:
                GameScreen3.fillBackground(0);
                break;
        }
        // The message and yes/no dialogs and the confirm popups are drawn over whatever state is
        // showing; each also reads the keys while it is up.
        DialogScreen.paint(g);
        popup.drawConfirmPanel(g);
        frameCounter++;
    }

    /**
     * One start-up loading step, run on a LoadTask thread; step is the loading progress 4, 14, ...
     * 114. The world controller is built here, not in the constructor, because it needs
     * GameScreen3's random numbers, which exist only after the canvas is built.
     */
    public final void initScreen(int step) {
        switch (step / 10) {
            case 0:
                playerData = new GameController(this);
                playerData.init();
                break;
            case 1:
                popup.init();
                break;
            case 2:
                popup.resetPanelDefaults();
                break;
            case 3:
                levelConfigs = new LevelConfig[4];
                for (int i = 0; i < levelConfigs.length; i++) {
                    levelConfigs[i] = new LevelConfig();
                }
                break;
            default:
                break;
        }
    }

    public static int getSetting() {
        return GameScreen3.readValue(SOUND_KEY, 0);
    }

    public static void saveSetting() {
        GameScreen3.writeValue(GameScreen3.soundLevel, SOUND_KEY, 0);
        GameScreen3.writeValue(reliveEnabled ? 1 : 0, RELIVE_KEY, 0);
    }

    /** Reads back what saveSetting wrote. */
    public static void loadSetting() {
        reliveEnabled = GameScreen3.readValue(RELIVE_KEY, 0) == 1;
    }

    public static int keyToIndex(int key) {
        for (int i = 0; i < KEY_CODES.length; i++) {
            if (KEY_CODES[i] == key) {
                return i;
            }
        }
        return -1;
    }

    public final void handleMenuKey(int key) {
    }

    /** System pause: the music stops, and resetToDefault starts it again. */
    public static void resetAudio() {
        GameScreen3.stopMusic();
    }

    /** Resume from the system pause screen. */
    public static void resetToDefault() {
        resetKeyState();
    }

    public static void resetKeyState() {
        GameScreen3.heldKeys = 0;
        GameScreen3.pressedKeys = 0;
        GameScreen3.previousKey = 268435455;
        GameScreen3.pendingKey = 268435455;
    }

    public static void drawLeftSoftKey(String label, int color) {
        Graphics g = GameScreen3.graphics;
        g.setColor(color);
        g.drawString(label, 1, 319, Graphics.BOTTOM | Graphics.LEFT);
        GameScreen3.setSlot(-6, 0, 285, 80, 35);
    }

    public static void drawRightSoftKey(String label, int color) {
        Graphics g = GameScreen3.graphics;
        g.setColor(color);
        g.drawString(label, 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
        GameScreen3.setSlot(-7, 160, 285, 80, 35);
    }

    // ---- Members that the later issues fill in (declared so the callers compile). ----

    /** Plays sound effect n. */
    public static void setCooldown(int n) {
        SoundManager.playSound("e" + n);
    }

    /** Starts background track n. */
    public static void playSound(int n) {
        SoundManager.playLoop("m" + n);
    }

    public static void stopMusic() {
        SoundManager.stopSound();
        GameScreen3.stopMusic();
    }

    /** Draws the text in outlineColor one pixel around, then in textColor on top. */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int textColor,
            int outlineColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    public static void fillRoundedBox(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight,
            int color) {
        g.setColor(color);
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public static void drawLeftHint(String label, int color) {
        drawLeftSoftKey(label, color);
    }

    public static void drawRightHint(String label, int color) {
        drawRightSoftKey(label, color);
    }

    /** Icon and label of the right soft key's (-7) action, in the bottom-right corner. */
    public static void drawLeftNotice(Image icon, String label, int textColor, int outlineColor) {
        drawNotice(icon, label, textColor, outlineColor, 237, Graphics.RIGHT);
        GameScreen3.setSlot(-7, 160, 285, 80, 35);
    }

    /** Icon and label of the left soft key's (-6) action, in the bottom-left corner. */
    public static void drawRightNotice(Image icon, String label, int textColor, int outlineColor) {
        drawNotice(icon, label, textColor, outlineColor, 3, Graphics.LEFT);
        GameScreen3.setSlot(-6, 0, 285, 80, 35);
    }

    private static void drawNotice(Image icon, String label, int textColor, int outlineColor, int x, int side) {
        Graphics g = GameScreen3.graphics;
        if (icon != null) {
            g.drawImage(icon, x, 317, Graphics.BOTTOM | side);
        }
        drawOutlinedText(g, label, x, 317, Graphics.BOTTOM | side, textColor, outlineColor);
    }

    /** The rank title sent with an uploaded score. */
    public static String getRankName(int score) {
        return score < 5000 ? "\u666e\u901a" : score < 20000 ? "\u8fbe\u4eba" : "\u5b8c\u7f8e";
    }

    public static void setPaused(boolean paused) {
    }

    public static boolean hasEffect(int flag) {
        return false;
    }

    public static void setNextScreen(int state) {
        requestState(state);
    }

    /** Switches to the state given to setNextScreen at once. */
    public final void changeScreen() {
        applyPendingState();
    }

    public static void resetScene(boolean flag) {
    }

    public static void resetTiming() {
    }

    /** Called by ActivationClient when the purchase request has finished. */
    public static void onGameOver() {
    }

    public final boolean isKeyHeld(int key) {
        int index = keyToIndex(key);
        return index > -1 && (GameScreen3.heldKeys >> index & 1) != 0;
    }

    public final void pauseScene() {
    }

    public final void resumeScene() {
    }

    public final void setTransition(int transition) {
    }

    public final void switchScene(int scene, boolean flag) {
    }

    public final void openExitScreen(boolean confirmed) {
    }

    public final void startCustomStage() {
    }

    public final void setFlag(int flag, boolean on) {
    }
}
