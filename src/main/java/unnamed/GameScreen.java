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

    /** Scene dialog drawn each world frame (see setTransition). */
    private int transition;
    private BinFile sceneFile;
    private TextBox sceneScript = new TextBox();
    private int sceneLine;
    private boolean scenePaused;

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
            case 6:
                // One frame of the world: the scene's next commands, the queued world state, the
                // player's keys, the world tick and its drawing, then the scene dialog that the
                // transition selects.
                runScene();
                playerData.updateState();
                playerData.handleInput();
                playerData.update();
                playerData.tickIdle();
                playerData.paintScreen(g);
                switch (transition) {
                    case 1:
                        playerData.drawDialog(g);
                        break;
                    case 2:
                        playerData.drawChoiceMenu(g);
                        break;
                    case 3:
                        playerData.resetScene(g);
                        break;
                    case 4:
                        playerData.updateChoice(g);
                        break;
                    default:
                        break;
                }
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

    /** Every key press goes into the world's key history. */
    public final void handleMenuKey(int key) {
        if (playerData != null) {
            playerData.recordHistory(key);
        }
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

    /** Stops the running scene after the current command until resumeScene. */
    public final void pauseScene() {
        scenePaused = true;
    }

    public final void resumeScene() {
        scenePaused = false;
    }

    /** Selects the scene dialog drawn each world frame: 1 story lines, 2 text pages, 3 and 4 end. */
    public final void setTransition(int transition) {
        this.transition = transition;
    }

    /**
     * Starts scene `scene` (entry `scene` of the txt_scene pack: one command per line, its name
     * and its numbers separated by spaces) in the world state. Its commands then run one after
     * another, each frame until one of them pauses the scene.
     */
    public final void switchScene(int scene, boolean flag) {
        sceneScript = new TextBox();
        try {
            if (sceneFile == null) {
                sceneFile = new BinFile("txt_scene", 1, 0);
            }
            sceneScript.load(sceneFile.openStream(scene));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sceneFile.closeStream();
        sceneLine = 0;
        scenePaused = false;
        transition = 0;
        sceneLoaded = true;
        requestState(6);
    }

    private void runScene() {
        while (sceneLoaded && !scenePaused) {
            if (sceneLine >= sceneScript.count) {
                sceneLoaded = false;
                return;
            }
            String[] words = TextBox.split(sceneScript.getLine(sceneLine++), " ");
            int[] args = new int[words.length - 1];
            for (int i = 0; i < args.length; i++) {
                args[i] = Integer.parseInt(words[i + 1]);
            }
            runCommand(words[0], args);
        }
    }

    /**
     * Runs one scene command: a GameController script method. Commands that start a walk, a
     * camera move, a message or a level load pause the scene until that ends (the world resumes
     * it); the others go on at once unless they pause the scene themselves.
     */
    private void runCommand(String name, int[] a) {
        GameController world = playerData;
        if (name.equals("walkHeroTo")) {
            pauseScene();
            GameController.walkHeroTo(a[0], a[1]);
        } else if (name.equals("walkHeroToAttack")) {
            pauseScene();
            GameController.walkHeroToAttack(a[0], a[1]);
        } else if (name.equals("setViewBounds")) {
            pauseScene();
            world.setViewBounds(a[0], a[1], a[2]);
        } else if (name.equals("setFrame")) {
            pauseScene();
            world.setFrame(a[0], a[1]);
        } else if (name.equals("advanceFrame")) {
            pauseScene();
            world.advanceFrame();
        } else if (name.equals("loadMessage")) {
            pauseScene();
            world.loadMessage(a[0], a[1]);
        } else if (name.equals("startWalk")) {
            world.startWalk(a[0], a[1], a[2]);
        } else if (name.equals("startRangedMove")) {
            world.startRangedMove(a[0], a[1], a[2]);
        } else if (name.equals("loadScript")) {
            world.loadScript(a[0]);
        } else if (name.equals("loadDialog")) {
            world.loadDialog(a[0]);
        } else if (name.equals("setHeroAction")) {
            GameController.setHeroAction(a[0]);
        } else if (name.equals("setHeroState")) {
            GameController.setHeroState(a[0]);
        } else if (name.equals("setHeroFlag")) {
            GameController.setHeroFlag(a[0]);
        } else if (name.equals("setHeroVisible")) {
            world.setHeroVisible(a[0] != 0);
        } else if (name.equals("moveEntityTo")) {
            GameController.moveEntityTo(a[0], a[1], a[2]);
        } else if (name.equals("followEntity")) {
            GameController.followEntity(a[0], a[1], a[2], a[3]);
        } else if (name.equals("setEntityAttack")) {
            GameController.setEntityAttack(a[0], a[1], a[2]);
        } else if (name.equals("setEntityLayer")) {
            GameController.setEntityLayer(a[0], a[1]);
        } else if (name.equals("setEntityValue")) {
            GameController.setEntityValue(a[0], a[1]);
        } else if (name.equals("setEntityRate")) {
            GameController.setEntityRate(a[0], a[1]);
        } else if (name.equals("setEntityFlag")) {
            GameController.setEntityFlag(a[0], a[1] != 0);
        } else if (name.equals("setEntityDirection")) {
            GameController.setEntityDirection(a[0], a[1]);
        } else if (name.equals("finishEntity")) {
            GameController.finishEntity(a[0]);
        } else if (name.equals("queueEvent")) {
            GameController.queueEvent(a[0], a[1], a[2]);
        } else if (name.equals("setCameraRange")) {
            GameController.setCameraRange(a[0], a[1]);
        } else if (name.equals("scrollView")) {
            world.scrollView(a[0], a[1]);
        } else if (name.equals("resetView")) {
            world.resetView();
        } else if (name.equals("setCutsceneMode")) {
            GameController.setCutsceneMode(a[0] != 0);
        } else if (name.equals("setHudMode")) {
            GameController.setHudMode(a[0]);
        } else if (name.equals("clearState")) {
            GameController.clearState();
        } else if (name.equals("clearDialog")) {
            GameController.clearDialog();
        } else if (name.equals("endCutscene")) {
            GameController.endCutscene();
        } else if (name.equals("endGame")) {
            GameController.endGame();
        } else if (name.equals("autoSave")) {
            world.autoSave();
        } else if (name.equals("requestAction")) {
            world.requestAction(a[0]);
        } else if (name.equals("resetTimer")) {
            world.resetTimer(a[0], a[1], a[2]);
        } else if (name.equals("setOffset")) {
            world.setOffset(a[0], a[1]);
        } else if (name.equals("setPivotX")) {
            world.setPivotX(a[0]);
        } else if (name.equals("setPivot")) {
            world.setPivot(a[0], a[1]);
        } else if (name.equals("startLevel")) {
            world.startLevel();
        } else if (name.equals("state")) {
            requestState(a[0]);
        }
    }

    public final void openExitScreen(boolean confirmed) {
    }

    public final void startCustomStage() {
    }

    public final void setFlag(int flag, boolean on) {
    }
}
