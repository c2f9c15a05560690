package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine behind the MainCanvas canvas: the pending-state switch, the per-state drawing, the
 * start-up loading steps, the stored settings and the key index table.
 */
public final class GameLogic implements LoadListener {
    public static int currentState = -1;
    public static int previousState = -1;
    public static int frameCounter;
    private static int pendingState = -1;

    /** Recolour settings that BinFile applies to pack images drawn with palette 0..3. */
    public static LevelConfig[] levelConfigs;
    public static boolean sceneLoaded;
    public static boolean activeLevel = true;
    public static boolean reliveEnabled;
    public static boolean endlessMode;
    public static boolean playerLocked;
    public static int score;
    public static int saveLoadReturnState;
    private static int effects;

    public MenuScreen popup;
    public GameController worldController;
    public int itemType;
    public int screenState;
    public boolean confirmingExit;

    /** Scene dialog drawn each world frame (see setTransition). */
    private int transition;
    private BinFile sceneFile;
    private TextBox sceneScript = new TextBox();
    private int sceneLine;
    private boolean scenePaused;

    private final MainCanvas canvas;
    private final LoadScreen loadScreen;

    /** Key codes that get a bit in MainCanvas's 20-bit press and hold masks, in bit order. */
    private static final int[] KEY_CODES = { -1, -2, -3, -4, -5, -6, -7, 48, 49, 50, 51, 52, 53, 54, 55, 56,
            57, 35, 42 };

    /** Save-buffer keys (offset 0 and 1, one byte each) of the sound level and the strong slingshot. */
    private static final int SOUND_KEY = 0x01;
    private static final int RELIVE_KEY = 0x11;

    public GameLogic(MainCanvas canvas) {
        this.canvas = canvas;
        this.loadScreen = new LoadScreen(this);
        popup = new MenuScreen(this);
        DialogScreen.initDefaults();
        new ScoreUploader(this);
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
        switch (currentState) {
            case 0:
            case 2:
                menuIndex = 0;
                playSound(0);
                break;
            case 3:
                backState = previousState;
                helpText = new TextBox();
                try {
                    helpText.load(DataTables.getTextPack(2).openStream(HELP_ENTRY));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DataTables.getTextPack(2).closeStream();
                helpText.layout(200, 240, "\n", "$", false, true);
                helpText.pageLines = 240 / TextBox.getLineHeight(false, 0);
                break;
            case 5:
                loadScreen.enterLoading();
                break;
            case 15:
            case 17:
            case 18:
                saveLoadReturnState = previousState;
                popup.resetSelection();
                break;
            case 16:
                backState = previousState;
                break;
            case 33:
                // The upload has already started (ScoreUploader.startUpload comes with the request
                // for this state) and may even have ended.
                waitShown = false;
                break;
            case 122:
                // The purchase: the billing request runs on its own thread and calls onGameOver
                // when it has an answer.
                waitDone = false;
                waitShown = false;
                purchase = new ActivationClient();
                new Thread(purchase).start();
                break;
            default:
                break;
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
            case 0:
            case 2:
                drawTitle(g);
                break;
            case 3:
                drawHelp(g);
                break;
            case 15:
            case 17:
                // 17: the save list, opened with the confirm key at a checkpoint.
                popup.drawSaveLoad(g, false);
                break;
            case 16:
                drawSettings(g);
                break;
            case 18:
                popup.drawSaveLoad(g, true);
                break;
            case 33:
            case 122:
                drawWaiting(g);
                break;
            case 6:
                // One frame of the world: the scene's next commands, the queued world state, the
                // player's keys, the world tick and its drawing, then the scene dialog that the
                // transition selects.
                runScene();
                worldController.updateState();
                worldController.handleInput();
                worldController.update();
                worldController.tickIdle();
                worldController.paintScreen(g);
                switch (transition) {
                    case 1:
                        worldController.drawDialog(g);
                        break;
                    case 2:
                        worldController.drawTextPage(g);
                        break;
                    case 3:
                        worldController.resetScene(g);
                        break;
                    case 4:
                        worldController.updateChoice(g);
                        break;
                    default:
                        break;
                }
                break;
            default:
                MainCanvas.fillBackground(0);
                break;
        }
        // The message and yes/no dialogs and the confirm popups are drawn over whatever state is
        // showing; each also reads the keys while it is up.
        DialogScreen.paint(g);
        popup.drawConfirmPanel(g);
        if (exitFrames > 0) {
            // The exit screen stays up a moment, then the run loop ends and the MIDlet goes.
            MainCanvas.fillBackground(0);
            drawOutlinedText(g, "\u8c22\u8c22\u4f7f\u7528", 120, 150, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
            if (++exitFrames > 14) {
                MainCanvas.requestQuit();
            }
        }
        frameCounter++;
    }

    /**
     * One start-up loading step, run on a LoadTask thread; step is the loading progress 4, 14, ...
     * 114. The world controller is built here, not in the constructor, because it needs
     * MainCanvas's random numbers, which exist only after the canvas is built.
     */
    public final void runLoadStep(int step) {
        switch (step / 10) {
            case 0:
                worldController = new GameController(this);
                worldController.init();
                worldController.loadSlots();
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
            case 4:
                try {
                    BinFile levels = new BinFile("levels", 0, 0);
                    MainCanvas.loadTables(levels.openStream(0));
                    levels.closeStream();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public static int getSetting() {
        return MainCanvas.readValue(SOUND_KEY, 0);
    }

    public static void saveSetting() {
        MainCanvas.writeValue(MainCanvas.soundLevel, SOUND_KEY, 0);
        MainCanvas.writeValue(reliveEnabled ? 1 : 0, RELIVE_KEY, 0);
    }

    /** Reads back what saveSetting wrote. */
    public static void loadSetting() {
        reliveEnabled = MainCanvas.readValue(RELIVE_KEY, 0) == 1;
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
    public final void recordKey(int key) {
        if (worldController != null) {
            worldController.recordHistory(key);
        }
    }

    /** System pause: the music stops, and resumeFromPause starts it again. */
    public static void pauseAudio() {
        SoundManager.pause();
    }

    /** Resume from the system pause screen: the paused music again, and no key held over. */
    public static void resumeFromPause() {
        SoundManager.resume();
        resetKeyState();
    }

    public static void resetKeyState() {
        MainCanvas.heldKeys = 0;
        MainCanvas.pressedKeys = 0;
        MainCanvas.previousKey = 268435455;
        MainCanvas.pendingKey = 268435455;
    }

    public static void drawLeftSoftKey(String label, int color) {
        Graphics g = MainCanvas.graphics;
        g.setColor(color);
        g.drawString(label, 1, 319, Graphics.BOTTOM | Graphics.LEFT);
        MainCanvas.setSlot(-6, 0, 285, 80, 35);
    }

    public static void drawRightSoftKey(String label, int color) {
        Graphics g = MainCanvas.graphics;
        g.setColor(color);
        g.drawString(label, 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
        MainCanvas.setSlot(-7, 160, 285, 80, 35);
    }

    // ---- Sound, drawing helpers, scenes and flags used by the panels and the world. ----

    /** Plays sound effect n. */
    public static void playSoundEffect(int n) {
        SoundManager.playSound("e" + n);
    }

    /** Starts background track n. */
    public static void playSound(int n) {
        SoundManager.playLoop("m" + n);
    }

    public static void stopMusic() {
        SoundManager.stopSound();
        MainCanvas.stopMusic();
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
    public static void drawRightKeyNotice(Image icon, String label, int textColor, int outlineColor) {
        drawNotice(icon, label, textColor, outlineColor, 237, Graphics.RIGHT);
        MainCanvas.setSlot(-7, 160, 285, 80, 35);
    }

    /** Icon and label of the left soft key's (-6) action, in the bottom-left corner. */
    public static void drawLeftKeyNotice(Image icon, String label, int textColor, int outlineColor) {
        drawNotice(icon, label, textColor, outlineColor, 3, Graphics.LEFT);
        MainCanvas.setSlot(-6, 0, 285, 80, 35);
    }

    private static void drawNotice(Image icon, String label, int textColor, int outlineColor, int x, int side) {
        Graphics g = MainCanvas.graphics;
        if (icon != null) {
            g.drawImage(icon, x, 317, Graphics.BOTTOM | side);
        }
        drawOutlinedText(g, label, x, 317, Graphics.BOTTOM | side, textColor, outlineColor);
    }

    /** The rank title sent with an uploaded score. */
    public static String getRankName(int score) {
        return score < 5000 ? "\u666e\u901a" : score < 20000 ? "\u8fbe\u4eba" : "\u5b8c\u7f8e";
    }

    /** Effect flag 8. */
    public static void setPaused(boolean paused) {
        effects = paused ? effects | 8 : effects & ~8;
    }

    /** True when any of the flag bits is set (see setFlag). */
    public static boolean hasEffect(int flag) {
        return (effects & flag) != 0;
    }

    public static void setNextScreen(int state) {
        requestState(state);
    }

    /** Switches to the state given to setNextScreen at once. */
    public final void changeScreen() {
        applyPendingState();
    }

    /** Ends the scene dialog that is up and lets the scene go on. */
    public static void resetScene(boolean flag) {
        GameController.engine.transition = 0;
        GameController.engine.scenePaused = false;
    }

    /** A new life starts with the idle count of the keys from zero. */
    public static void resetTiming() {
        MainCanvas.idleFrames = 0;
    }

    /** Called by ActivationClient when the purchase request has finished. */
    public static void onGameOver() {
        waitDone = true;
    }

    /** Called by ScoreUploader when the score upload has finished. */
    public final void onResult(int result) {
        waitDone = true;
    }

    public final boolean isKeyHeld(int key) {
        int index = keyToIndex(key);
        return index > -1 && (MainCanvas.heldKeys >> index & 1) != 0;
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
        GameController world = worldController;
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
        } else if (name.equals("autoSave")) {
            pauseScene();
            world.autoSave();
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
        } else if (name.equals("startState")) {
            world.startState((byte) a[0]);
        }
    }

    /** After the exit confirm: the exit screen, then the program ends. */
    public final void openExitScreen(boolean confirmed) {
        if (confirmed) {
            exitFrames = 1;
        }
    }

    /** Opens the title menu afresh, on its first row. */
    public final void startCustomStage() {
        menuIndex = 0;
    }

    // ---- The screens no other class draws: title menu (0 and 2), help (3), settings (16). ----

    /** Title rows: the menu entry codes the panels use (new game, load, settings, help, exit). */
    private static final int[] TITLE_ENTRIES = { 0, 7, 2, 3, 6 };
    private static final String[] TITLE_LABELS = { "\u5f00\u59cb\u6e38\u620f", "\u8bfb\u53d6\u8bb0\u5f55",
            "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f" };
    /** Entry of the txt_tip pack that holds the help text (entries 0 to 14 are the tips). */
    private static final int HELP_ENTRY = 15;

    private int menuIndex;
    private int backState;
    /** The purchase (state 122) or score upload (state 33) has its answer; the answer is shown. */
    private static volatile boolean waitDone;
    private boolean waitShown;
    private ActivationClient purchase;
    private TextBox helpText;
    private int exitFrames;

    private static boolean menuBusy() {
        return DialogScreen.isVisible() || MenuScreen.popupShowing;
    }

    private void drawTitle(Graphics g) {
        drawBackdrop(g, null);
        int y = 90;
        for (int i = 0; i < TITLE_ENTRIES.length; i++) {
            g.drawImage(MenuScreen.getImage(82, TITLE_ENTRIES[i] + 3), 77, y, 20);
            drawOutlinedText(g, TITLE_LABELS[i], 120, y + 4, Graphics.TOP | Graphics.HCENTER,
                    i == menuIndex ? 0xFFF000 : 0xFFFFFF, 0x155C66);
            if (i == menuIndex) {
                g.drawImage(MenuScreen.getImage(82, 20), 37, y, 20);
            }
            MainCanvas.setSlot(4096 + i, 0, y - 3, 240, 29);
            y += 29;
        }
        if (exitFrames > 0 || menuBusy()) {
            return;
        }
        int key = MainCanvas.previousKey;
        // A tap on a row selects it; a second tap on the selected row opens it.
        if (key >= 4096 && key < 4096 + TITLE_ENTRIES.length) {
            if (key - 4096 != menuIndex) {
                menuIndex = key - 4096;
                playSoundEffect(0);
                return;
            }
            key = -6;
        }
        switch (key) {
            case -1:
            case 50:
                menuIndex = MainCanvas.wrapPrev(menuIndex, TITLE_ENTRIES.length, true);
                playSoundEffect(0);
                break;
            case -2:
            case 56:
                menuIndex = MainCanvas.wrapNext(menuIndex, TITLE_ENTRIES.length, true);
                playSoundEffect(0);
                break;
            case -6:
            case -5:
            case 53:
                playSoundEffect(1);
                MainCanvas.clearKey();
                switch (TITLE_ENTRIES[menuIndex]) {
                    case 0:
                        // With a saved game the new-game popup asks first; without one the game
                        // starts at once, as the popup's yes does.
                        if (worldController.isSlotsEmpty()) {
                            GameController.setMode(0);
                            worldController.resetGame();
                            switchScene(0, true);
                        } else {
                            MenuScreen.showMessage(6);
                        }
                        break;
                    case 7:
                        requestState(18);
                        break;
                    case 2:
                        requestState(16);
                        break;
                    case 3:
                        requestState(3);
                        break;
                    default:
                        confirmingExit = true;
                        MenuScreen.showMessage(2);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /** The menu screens' background picture, with the screen's title at the top when it has one. */
    private static void drawBackdrop(Graphics g, String title) {
        MainCanvas.fillBackground(0);
        g.drawImage(MenuScreen.getImage(81, 12), 0, 0, 20);
        if (title != null) {
            drawOutlinedText(g, title, 120, 18, Graphics.TOP | Graphics.HCENTER, 0, 0xFFFFFF);
        }
    }

    /** Sound on or off, kept in the save record. */
    private void drawSettings(Graphics g) {
        drawBackdrop(g, TITLE_LABELS[2]);
        MenuScreen.drawPanelFrame(g, 16318378, 20, 120, 200, 60, 14155565, 10, 10);
        drawOutlinedText(g, "\u58f0\u97f3\uff1a" + (MainCanvas.soundLevel > 0 ? "\u5f00" : "\u5173"), 120, 141,
                Graphics.TOP | Graphics.HCENTER, 0xFFF000, 0x155C66);
        MainCanvas.setSlot(-5, 20, 120, 200, 60);
        drawLeftKeyNotice(MenuScreen.getImage(75, 19), "\u786e\u5b9a", 16448422, 1336422);
        drawRightKeyNotice(MenuScreen.getImage(75, 12), "\u8fd4\u56de", 16448422, 1336422);
        switch (MainCanvas.previousKey) {
            case -3:
            case -4:
            case -5:
            case 52:
            case 53:
            case 54:
                int level = 0;
                if (MainCanvas.soundLevel == 0 && (level = getSetting()) == 0) {
                    level = 66;
                }
                SoundManager.setVolume(level, level);
                playSoundEffect(0);
                break;
            case -6:
                saveSetting();
                MainCanvas.saveRecord();
                playSoundEffect(1);
                requestState(backState);
                break;
            case -7:
                playSoundEffect(1);
                requestState(backState);
                break;
            default:
                break;
        }
    }

    /**
     * States 122 (purchase) and 33 (score upload): a waiting notice until the answer comes, then
     * the answer in a message; the item is granted only when the purchase went through. Both go
     * back to the game: the purchase to play, the upload to the next stage.
     */
    private void drawWaiting(Graphics g) {
        drawBackdrop(g, null);
        if (!waitDone) {
            drawOutlinedText(g, currentState == 122 ? "\u6b63\u5728\u8fde\u63a5\uff0c\u8bf7\u7a0d\u5019..."
                    : "\u6b63\u5728\u4e0a\u4f20\u6210\u7ee9\uff0c\u8bf7\u7a0d\u5019...", 120, 150,
                    Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
            return;
        }
        if (!waitShown) {
            waitShown = true;
            if (currentState == 33) {
                DialogScreen.startWithText(ScoreUploader.uploadResult == 1 ? "\u6210\u7ee9\u4e0a\u4f20\u6210\u529f\uff01"
                        : "\u6210\u7ee9\u4e0a\u4f20\u5931\u8d25\uff01", -1);
                return;
            }
            DialogScreen.startWithText(purchase.getResult(), -1);
            if (ActivationClient.purchased) {
                switch (itemType) {
                    case 1:
                        reliveEnabled = true;
                        GameController.player.setActive(true);
                        saveSetting();
                        MainCanvas.saveRecord();
                        break;
                    case 2:
                        GameController.player.addCoins(30);
                        break;
                    default:
                        GameController.player.addLivesLeft(3);
                        break;
                }
            }
            return;
        }
        if (DialogScreen.isVisible()) {
            return;
        }
        DialogScreen.reset();
        waitDone = false;
        if (currentState == 33) {
            popup.advanceStage();
        } else {
            requestState(6);
            worldController.queueState(1);
        }
    }

    /** The help text, a page at a time. */
    private void drawHelp(Graphics g) {
        drawBackdrop(g, TITLE_LABELS[3]);
        fillRoundedBox(g, 12, 40, 216, 250, 16, 16, 16318378);
        g.setColor(0);
        for (int i = 0; i < helpText.pageLines && helpText.offset + i < helpText.count; i++) {
            TextBox.drawString(helpText.getLine(helpText.offset + i), 20, 50 + i * TextBox.getLineHeight(false, 0),
                    Graphics.TOP | Graphics.LEFT, false);
        }
        drawRightKeyNotice(MenuScreen.getImage(75, 12), "\u8fd4\u56de", 16448422, 1336422);
        switch (MainCanvas.previousKey) {
            case -2:
            case -4:
            case 56:
            case 54:
                if (helpText.offset + helpText.pageLines < helpText.count) {
                    helpText.offset += helpText.pageLines;
                    playSoundEffect(0);
                }
                break;
            case -1:
            case -3:
            case 50:
            case 52:
                if (helpText.offset > 0) {
                    helpText.offset -= helpText.pageLines;
                    playSoundEffect(0);
                }
                break;
            case -7:
                playSoundEffect(1);
                requestState(backState);
                break;
            default:
                break;
        }
    }

    /** Sets or clears effect flag bits. */
    public final void setFlag(int flag, boolean on) {
        effects = on ? effects | flag : effects & ~flag;
    }
}
