/*
 * Runs a shared game-state controller. The constructor publishes the object and its GameLogic
 * engine in static fields, and init builds the player, buffers and the hud. queueState records one
 * pending state id. A later updateState call moves that id into worldState and acts on it: it
 * plays or stops sounds, resets or fills the popup, adds to the score or opens the upload prompt.
 * Each frame, handleInput reads held keys and MainCanvas.previousKey, but only in state 1 and only
 * when no scene, dialog, popup or mode-one hint is active. It then moves the player with a key map
 * chosen by the player's state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.util.Calendar;
public final class GameController
{
    /**
     * Holds the current state id. updateState overwrites it with the queued id, handleInput only
     * acts on id 1, and isFinalState compares it with 7.
     */
    public static int worldState;
    /**
     * Receives the id that was current just before updateState applied a queued one.
     */
    private static int prevState = -1;
    /**
     * Pending state id from queueState, with -1 meaning nothing is queued. updateState puts it
     * back to -1 after use, so each request applies once. A second queueState before the next
     * update overwrites the first.
     */
    private static int queuedState = -1;
    public static GameLogic engine;
    /**
     * Set by the constructor so static code such as handleInput can call queueState and
     * handleMove; the most recently constructed controller replaces any earlier one.
     */
    public static GameController instance;
    private static int viewX = 0;
    private static int viewY = 0;
    private static int[][] levelTable = { {11, 1, 1560, 1740, 330}, {6, 1, 1560, 1740, 290}, {3, 1, 1560, 1740, 310}, {9, 1, 1560, 1740, 290}, {11, 1, 1560, 1740, 330} };
    /**
     * Written by setMode and startLevel, read only by isModeOne.
     */
    private static int playMode;
    private byte transitionKind;
    private boolean paused2;
    private boolean isIdle;
    private int idleFrames;
    private int loadTick;
    private int fruitCount;
    private int dialogIndex;
    private int cooldown;
    private int dialogBoxStyle;
    /**
     * Reset to zero by init and turned into a time band by getBandCode when state 8 builds the
     * result slots.
     */
    private static int frameCounter;
    /**
     * Set through setStageTime and subtracted from frameCounter only for the band in the second
     * slot row, in the state 8 case of the table used while busy is true.
     */
    private static int levelTime;
    public static boolean savePending;
    private static int stageScore;
    private static int stageTimer;
    private static int enemiesTotal;
    private static int itemSpriteTotal;
    private static int actorTotal;
    private static int maxViewX;
    private static int maxViewY;
    private static int[] viewRect = new int[4];
    private static int[] outerRect = new int[4];
    private static int[] paddedRect = new int[4];
    private static Sprite2 focusSprite;
    private static int checkpointPosX = 0;
    private static int checkpointPosY = 0;
    private static int[] collectedFlags = new int[40];
    public static boolean paused = false;
    public static boolean bossFight = false;
    public static Enemy bossTarget;
    public static Viewport camera;
    public DataTables hud;
    public static boolean gameOver = false;
    /**
     * Picks the Levels.rewardTable row for the result slots and adds currentLevel * 220 to every scored pair in
     * state 8.
     */
    public static int currentLevel = 0;
    public static int sceneIndex = 0;
    private static int[] sceneCounts = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 4, 2, 2, 2, 1, 1};
    private int mapObjectTotal;
    private int fighterTotal;
    private int groundEnemyTotal;
    public static Player2 player;
    private static Projectile[] mapObjects;
    public static Projectile[] enemies;
    public static ObjectList fighterList;
    private static ObjectList monsterList;
    private Enemy2[] hazards;
    private static ObjectList enemySprites;
    private GameScene[] itemSpawners;
    private static Sprite2[] actors;
    private int entryArea;
    private int entryMap;
    private TextBox dialogScript;
    private TextBox dialogTextBox;
    private byte[] unlockTable;
    private int resultCode;
    private int entryMarker = -1;
    private byte[] saveSlots;
    private int waitTicks;
    private int flashTimer;
    private int hazardTotal;
    private int[] keyHistory = new int[10];
    private int boxWidth;
    private int boxHeight;
    private int spawnSide;
    private static int shakeTimer;
    private static int shakeDx;
    private int offsetTicks;
    private static int bonusCount;
    private int bulletLeft;
    /**
     * Action id stored by requestAction, which paintScreen opens as a tip dialog, with -1 meaning
     * none; it is only acted on while positive, and it is cleared once taken.
     */
    private int pendingAction = -1;
    private static final int[][] offsetTable = { {160, 180}, {160, 180}, {330, 180}, {270, 180}, {160, 180} };
    /**
     * Starts true and queueState sets it true again. updateState picks one of its two switch
     * tables by this flag.
     */
    private boolean busy = true;
    private int offsetDelta = 0;
    private int offsetX = 0;
    private boolean isWaiting;
    private int monsterTotal;
    private int scrollOffset = 0;
    private int fighterSpawnTimer = MainCanvas.randomRange(240, 480);
    private int safeX;
    private int safeY;
    private static int shakePattern = -1;
    private static int levelFlag = -1;
    private static int mapIndex;
    private static boolean attackWalk;
    private static int heroTargetX = -1;
    private static int originX;
    private static int originY;
    private static int shakeDy;
    private static int shakeAmplitude = 4;
    private static Animation bannerAnim;
    private static int bannerTimer;
    /**
     * Counts down by one on each play-screen paint, and only while the mode-one check holds.
     */
    private static int hintTimer;

    public GameController(GameLogic core)
    {
        instance = this;
        engine = core;
    }


    public final void init()
    {
        // init can run more than once. Each call replaces the player, both TextBox objects and
        // the byte buffers and turns sound off, but the hud is kept.
        frameCounter = 0;
        player = new Player2();
        dialogScript = new TextBox();
        dialogTextBox = new TextBox();
        unlockTable = new byte[20];
        saveSlots = new byte[3];
        savePending = false;

        // The hud is built only the first time, so later init calls reuse the same hud object.
        if (hud == null)
        {
            hud = new DataTables();
            // DataTables.database is static, so only the first controller to reach here binds it to
            // its own hud; later controllers use that same loader.
            if (DataTables.database == null)
                DataTables.database = new DatabaseLoader(hud);

            DataTables.database.loadRecord(12);
        }
    }

    public static void setMode(int value)
    {
        playMode = value;
    }

    public static boolean isModeOne()
    {
        // True only when setMode or startLevel last stored 1; playMode starts at 0, so this is false before
        // any setMode call.
        return playMode == 1;
    }

    public static void setStageTime(int stageFrames)
    {
        levelTime = stageFrames;
    }

    private static int getBandCode(int countedFrames)
    {
        // Maps a frame count to a band: below 2160 gives 2, 2160 to 4319 gives 1, and 4320 or more
        // gives 0. For example, 3000 gives 1, and a negative count also gives 2.
        if (countedFrames < 2160)
            return 2;
        if (countedFrames >= 2160 && countedFrames < 4320)
            return 1;
        return 0;
    }

    private static int getRecoveryCode(int playerY)
    {
        // Any value of zero or less gives 2 and any positive value gives 0. For example, a player
        // y of -3 gives 2 and a y of 12 gives 0.
        if (playerY <= 0)
            return 2;
        return 0;
    }

    // applies the state queued by queueState
    public final void updateState()
    {
        // A negative queue value means queueState has not been called since the last update, so
        // worldState stays as it is and the resets below are skipped.
        if (queuedState < 0)
            return;

        MainCanvas.resetSlots();

        // The old id is saved before being overwritten, and the queue is then emptied so the same
        // request is not applied again on the next call.
        prevState = worldState;
        worldState = queuedState;
        queuedState = -1;

        // Key state is reset twice: once in queueState when the change is requested, and again
        // here when it takes effect.
        GameLogic.resetKeyState();

        // When busy is false it is set true first, so the next applied state goes through the
        // other table. This table handles only 99, 8 and 7.
        if (!busy)
        {
            busy = true;

            switch (worldState)
            {
                default:
                    return;

                case 99:
                    // Music is stopped in both GameLogic and MainCanvas before the popup is
                    // reset.
                    GameLogic.stopMusic();
                    MainCanvas.stopMusic();
                    engine.popup.resetPanelDefaults();
                    return;

                case 8:
                {
                    // Four rows go to the popup: the player's x with the code for y, frameCounter
                    // with its band, the one index Levels.overallGrade builds from those two codes,
                    // and the Levels.rewardTable row for the current level at that index. For example, y
                    // = 0 and frameCounter = 5000 give codes 2 and 0.
                    int[][] slots = { {player.getPosX(), getRecoveryCode(player.getPosY())}, {frameCounter, getBandCode(frameCounter)}, {Levels.overallGrade(getRecoveryCode(player.getPosY()), getBandCode(frameCounter))}, Levels.rewardTable[currentLevel][Levels.overallGrade(getRecoveryCode(player.getPosY()), getBandCode(frameCounter))] };

                    engine.popup.setResultRows(slots);
                    return;
                }

                case 7:
                    engine.popup.resetPanel();
                    return;
            }
        }
        else
        {
            switch (worldState)
            {
                default:
                    return;

                case 1:
                {
                    // Levels 0 to 15 all end at 4, and the boss-fight and game-over checks below also
                    // force 4. So only a level outside 0 to 15, with both flags false, leaves -1
                    // and plays nothing.
                    int soundIndex = -1;

                    switch (currentLevel)
                    {
                        default:
                            break;

                        case 0:
                        case 13:
                        case 14:
                        case 15:
                            soundIndex = 4;
                            break;

                        case 1:
                        case 2:
                        case 3:
                            soundIndex = 4;
                            break;

                        case 4:
                        case 5:
                        case 6:
                            soundIndex = 4;
                            break;

                        case 7:
                        case 8:
                        case 9:
                            soundIndex = 4;
                            break;

                        case 10:
                        case 11:
                        case 12:
                            soundIndex = 4;
                            break;
                    }

                    if (bossFight)
                    {
                        switch (currentLevel)
                        {
                            default:
                                break;

                            case 2:
                            case 3:
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                            case 11:
                            case 12:
                                soundIndex = 4;
                                break;
                        }
                    }

                    if (gameOver)
                        soundIndex = 4;

                    if (soundIndex >= 0)
                    {
                        GameLogic.playSound(soundIndex);
                        return;
                    }

                    return;
                }

                case 3:
                    // Leaving clears the boss-fight flag and the boss target before the popup is
                    // reset and music stops.
                    bossFight = false;
                    bossTarget = null;
                    engine.popup.openPanel();
                    GameLogic.stopMusic();
                    return;

                case 5:
                    // Clears paused2 and plays sound 0.
                    paused2 = false;
                    GameLogic.playSound(0);
                    return;

                case 7:
                    engine.popup.resetPanel();
                    GameLogic.playSound(0);
                    return;

                case 8:
                {
                    bossTarget = null;
                    bossFight = false;

                    // Unlike the other table, the second row's band comes from frameCounter minus
                    // levelTime, while the lookup index still uses the raw frameCounter. For
                    // example, frameCounter 5000 and levelTime 3000 store band 2 (from 2000) but
                    // index with band 0.
                    int[][] slots = { {player.getPosX(), getRecoveryCode(player.getPosY())}, {frameCounter, getBandCode(frameCounter - levelTime)}, {Levels.overallGrade(getRecoveryCode(player.getPosY()), getBandCode(frameCounter))}, Levels.rewardTable[currentLevel][Levels.overallGrade(getRecoveryCode(player.getPosY()), getBandCode(frameCounter))] };

                    engine.popup.setResultRows(slots);

                    // Reads engine.popup.resultRows[3] as pairs and uses only the second value of each
                    // pair. Each pair adds value * 5 + currentLevel * 220 + 200, so level 2 with a value of
                    // 10 adds 690. If the row has an odd length, its last element is never read.
                    for (int i = 0; i < engine.popup.resultRows[3].length / 2; i++)
                        GameLogic.score += (engine.popup.resultRows[3][i * 2 + 1] * 5 + currentLevel * 220 + 200);

                    // The looping sound starts only after the whole row has been added to
                    // GameLogic.score.
                    GameLogic.playSound(10);
                    return;
                }

                case 9:
                    bossTarget = null;
                    bossFight = false;
                    // Clears the boss target, the boss-fight flag and the popup panel, then loops sound
                    // 11.
                    MenuScreen.resetPanelTargets();
                    GameLogic.playSound(11);
                    return;

                case 99:
                    GameLogic.stopMusic();
                    MainCanvas.stopMusic();
                    engine.popup.resetPanelDefaults();
                    return;

                case 100:
                    // Builds a prompt asking whether to upload the score. It shows the current
                    // GameLogic.score and says confirm submits while back continues the game. The
                    // dialog's cursor, position and state 8 are set directly on the box.
                    MainCanvas.setShown(false);
                    engine.popup.uploadPrompt.offset = 0;
                    engine.popup.uploadPrompt.setText("是否上传成绩?\n" + "当前积分：" + GameLogic.score + "\n选择确认 提交成绩\n选择返回 继续游戏");
                    engine.popup.uploadPrompt.layout(220, 280, "\n", "$", false, true);
                    engine.popup.uploadPrompt.pageLines = 8;
                    return;
            }
        }
    }

    public static boolean isFinalState(int i)
    {
        // Reports whether the current state id is 7, the id that both tables handle by clearing
        // the popup.
        return worldState == 7;
    }

    public final void queueState(int stateId)
    {
        // Only records the request; nothing changes until updateState swaps it into worldState.
        // Setting busy here sends the applied id through updateState's second table.
        GameLogic.resetKeyState();
        this.busy = true;
        queuedState = stateId;
    }

    public final void handleInput()
    {
        // While a scene is loaded, input goes only to DialogScreen. If it is busy in mode 0 or 1
        // and reports done, the scene resumes with transition 0. The method returns either way, so
        // player controls never run during a scene.
        if (GameLogic.sceneLoaded)
        {
            if (DialogScreen.isVisible())
            {
                switch (DialogScreen.mode)
                {
                    default:
                        return;

                    case 0:
                    case 1:
                        if (DialogScreen.isDone())
                        {
                            engine.resumeScene();
                            engine.setTransition(0);
                        }
                        break;
                }
            }

            return;
        }

        // Only state 1 takes player input; any other state id returns at once.
        switch (worldState)
        {
            default:
                return;

            case 1:
            {
                boolean sceneHandled = false;

                if (GameLogic.sceneLoaded)
                {
                    if (DialogScreen.isVisible())
                    {
                        switch (DialogScreen.mode)
                        {
                            default:
                                break;

                            case 0:
                            case 1:
                                if (DialogScreen.isDone())
                                {
                                    engine.resumeScene();
                                    engine.setTransition(0);
                                }
                                break;
                        }
                    }

                    sceneHandled = true;
                }

                // A dialog that is visible, closing or opening, a visible MenuScreen popup or
                // hintBlocksInput() stops input for this frame before any key is read.
                if (sceneHandled || DialogScreen.isVisible() || DialogScreen.isClosing() || DialogScreen.isOpening() || MenuScreen.popupShowing || hintBlocksInput())
                    return;

                boolean isHandled = false;

                GameController activeWorld = instance;

                // The last key is handled before movement. -7 queues state 99 only inside an
                // active level. -6 queues state 7 and marks the input handled, which skips the
                // state handling below.
                switch (MainCanvas.previousKey)
                {
                    default:
                        break;

                    case -7:
                        if (GameLogic.activeLevel)
                            activeWorld.queueState(99);
                        break;

                    case -6:
                        isHandled = true;
                        activeWorld.queueState(7);
                        break;

                    case -5:
                    case 53:
                        // If the player is on the ground, any sprite of kind 21 or 22 touching the
                        // player requests state 17 and ends input at once, so later sprites are
                        // not updated this frame. Every other non-null sprite is updated in array
                        // order.
                        if (player.isOnFloor() && mapObjects != null)
                        {
                            for (int i = 0; i < mapObjects.length; i++)
                            {
                                if (mapObjects[i] != null)
                                {
                                    switch (mapObjects[i].projectileType)
                                    {
                                        default:
                                            break;

                                        case 21:
                                        case 22:
                                            if (mapObjects[i].overlapsBox(player))
                                            {
                                                GameLogic.requestState(17);
                                                return;
                                            }
                                            break;
                                    }

                                    mapObjects[i].update();
                                }
                            }
                        }
                        break;
                }

                if (!isHandled)
                {
                    // Each player state from player.getState() has its own key map; values not
                    // listed here do nothing.
                    switch (player.getState())
                    {
                        default:
                            break;

                        case 1:
                        {
                            activeWorld = instance;

                            // For this state, -2 or 56 takes priority over every other key and
                            // only sets state 8.
                            if (engine.isKeyHeld(-2) || engine.isKeyHeld(56))
                            {
                                player.enterState(8);
                                break;
                            }

                            if (engine.isKeyHeld(-5) || engine.isKeyHeld(53))
                            {
                                // An attack that tryAttack accepts plays the player's attackState
                                // frame. A refused attack shows message 7 in an active level, or
                                // otherwise the text "slingshot not obtained", but only when
                                // player.active is false. Input ends here either way.
                                if (player.tryAttack())
                                    player.enterState(player.attackState);
                                else if (!player.active)
                                {
                                    if (GameLogic.activeLevel)
                                        MenuScreen.showMessage(7);
                                    else
                                        DialogScreen.startWithText("未获得弹弓", -1);
                                }
                                return;
                            }

                            if (engine.isKeyHeld(48))
                            {
                                // Key 48 follows the attack path, but with tryThrow and hasCoins,
                                // message 8 and the text "water balloons used up".
                                if (player.tryThrow())
                                    player.enterState(player.attackState);
                                else if (!player.hasCoins())
                                {
                                    if (GameLogic.activeLevel)
                                        MenuScreen.showMessage(8);
                                    else
                                        DialogScreen.startWithText("水球用完了", -1);
                                }
                                return;
                            }

                            // Any of these four keys starts a jump with state 3 and a vertical
                            // speed of -24. Steering then depends on whether 51 and 49 are held
                            // and on the last key; a last key of -1 or 50 never steers.
                            if (engine.isKeyHeld(-1) || engine.isKeyHeld(50) || engine.isKeyHeld(49) || engine.isKeyHeld(51))
                            {
                                player.enterState(3);
                                player.setVelY(-24);

                                if (engine.isKeyHeld(51))
                                {
                                    if (engine.isKeyHeld(49))
                                    {
                                        // With both 51 and 49 held, the last key decides: 51
                                        // steers 2, 49 steers 1, and any other key except -1 or 50
                                        // steers by player.getFacingDir().
                                        if (MainCanvas.previousKey == 51)
                                            activeWorld.handleMove(2);
                                        else if (MainCanvas.previousKey == 49)
                                            activeWorld.handleMove(1);
                                        else if (MainCanvas.previousKey != -1 && MainCanvas.previousKey != 50)
                                            activeWorld.handleMove(player.getFacingDir());
                                    }
                                    else if (MainCanvas.previousKey != -1 && MainCanvas.previousKey != 50)
                                        activeWorld.handleMove(2);
                                }
                                else
                                {
                                    if (engine.isKeyHeld(49) && MainCanvas.previousKey != -1 && MainCanvas.previousKey != 50)
                                        activeWorld.handleMove(1);
                                }
                                break;
                            }

                            // For horizontal keys, the -4/54 pair steers 2 and the -3/52 pair
                            // steers 1. Holding a key from each pair cancels out, with no
                            // steering.
                            if (engine.isKeyHeld(-4) || engine.isKeyHeld(54) || engine.isKeyHeld(-3) || engine.isKeyHeld(52))
                            {
                                if (engine.isKeyHeld(-4) || engine.isKeyHeld(54))
                                {
                                    if (engine.isKeyHeld(-3) || engine.isKeyHeld(52))
                                        break;

                                    activeWorld.handleMove(2);
                                    return;
                                }

                                activeWorld.handleMove(1);
                                return;
                            }
                            break;
                        }

                        case 2:
                        {
                            // Same as the previous state except there is no -2/56 action, and
                            // holding both directions or none sets state 1.
                            activeWorld = instance;

                            if (engine.isKeyHeld(-5) || engine.isKeyHeld(53))
                            {
                                if (player.tryAttack())
                                    player.enterState(player.attackState);
                                else if (!player.active)
                                {
                                    if (GameLogic.activeLevel)
                                        MenuScreen.showMessage(7);
                                    else
                                        DialogScreen.startWithText("未获得弹弓", -1);
                                }
                                return;
                            }

                            if (engine.isKeyHeld(48))
                            {
                                if (player.tryThrow())
                                    player.enterState(player.attackState);
                                else if (!player.hasCoins())
                                {
                                    if (GameLogic.activeLevel)
                                        MenuScreen.showMessage(8);
                                    else
                                        DialogScreen.startWithText("水球用完了", -1);
                                }
                                return;
                            }

                            if (engine.isKeyHeld(-1) || engine.isKeyHeld(50) || engine.isKeyHeld(49) || engine.isKeyHeld(51))
                            {
                                player.enterState(3);
                                player.setVelY(-24);

                                if (engine.isKeyHeld(51))
                                {
                                    if (engine.isKeyHeld(49))
                                    {
                                        if (MainCanvas.previousKey == 51)
                                            activeWorld.handleMove(2);
                                        else if (MainCanvas.previousKey == 49)
                                            activeWorld.handleMove(1);
                                        else if (MainCanvas.previousKey != -1 && MainCanvas.previousKey != 50)
                                            activeWorld.handleMove(player.getFacingDir());
                                    }
                                    else if (MainCanvas.previousKey != -1 && MainCanvas.previousKey != 50)
                                        activeWorld.handleMove(2);
                                }
                                else
                                {
                                    if (engine.isKeyHeld(49) && MainCanvas.previousKey != -1 && MainCanvas.previousKey != 50)
                                        activeWorld.handleMove(1);
                                }
                                break;
                            }

                            if (engine.isKeyHeld(-4) || engine.isKeyHeld(54) || engine.isKeyHeld(-3) || engine.isKeyHeld(52))
                            {
                                if (engine.isKeyHeld(-4) || engine.isKeyHeld(54))
                                {
                                    if (engine.isKeyHeld(-3) || engine.isKeyHeld(52))
                                    {
                                        player.enterState(1);
                                        break;
                                    }

                                    activeWorld.handleMove(2);
                                    return;
                                }

                                activeWorld.handleMove(1);
                                return;
                            }
                            else
                            {
                                // Holding no horizontal key also falls back to state 1.
                                player.enterState(1);
                            }
                            break;
                        }

                        case 3:
                        {
                            // For this state, attack and throw pass attackState through
                            // Player2.followUpState. Steering does not end the method, so the
                            // jump check below still runs in the same frame.
                            activeWorld = instance;

                            if (engine.isKeyHeld(-5) || engine.isKeyHeld(53))
                            {
                                if (player.tryAttack())
                                    player.enterState(Player2.followUpState(player.attackState));
                                else if (!player.active)
                                {
                                    if (GameLogic.activeLevel)
                                        MenuScreen.showMessage(7);
                                    else
                                        DialogScreen.startWithText("未获得弹弓", -1);
                                }
                                return;
                            }

                            if (engine.isKeyHeld(48))
                            {
                                if (player.tryThrow())
                                    player.enterState(Player2.followUpState(player.attackState));
                                else if (!player.hasCoins())
                                {
                                    if (GameLogic.activeLevel)
                                        MenuScreen.showMessage(8);
                                    else
                                        DialogScreen.startWithText("水球用完了", -1);
                                }
                                return;
                            }

                            if (engine.isKeyHeld(-4) || engine.isKeyHeld(54) || engine.isKeyHeld(-3) || engine.isKeyHeld(52))
                            {
                                if (engine.isKeyHeld(-4) || engine.isKeyHeld(54))
                                {
                                    if (!engine.isKeyHeld(-3) && !engine.isKeyHeld(52))
                                        activeWorld.handleMove(2);
                                }
                                else
                                {
                                    activeWorld.handleMove(1);
                                }
                            }

                            // The jump refresh is skipped while the player rises faster than 15,
                            // while jumping is set, or when the last key is anything other than
                            // -1, 50, 49 or 51.
                            if (player.getVelY() < -15 || (MainCanvas.previousKey != -1 && MainCanvas.previousKey != 50 && MainCanvas.previousKey != 49 && MainCanvas.previousKey != 51) || player.jumping)
                                return;

                            // A falling player (positive speed) is pushed up at -16, and otherwise
                            // vertical speed is zeroed. For example, velY 5 becomes -16 and velY
                            // -10 becomes 0.
                            if (player.getVelY() > 0)
                                player.setVelY(-16);
                            else
                                player.setVelY(0);

                            player.enterState(4);

                            // After the refresh, a last key of 51 steers 2 and 49 steers 1,
                            // matching the jump steering above.
                            if (MainCanvas.previousKey == 51)
                                activeWorld.handleMove(2);
                            else if (MainCanvas.previousKey == 49)
                                activeWorld.handleMove(1);
                            break;
                        }

                        case 4:
                        {
                            // Same attack, throw and steering as the previous state but with no
                            // jump handling; holding both directions returns without steering.
                            activeWorld = instance;

                            if (engine.isKeyHeld(-5) || engine.isKeyHeld(53))
                            {
                                if (player.tryAttack())
                                    player.enterState(Player2.followUpState(player.attackState));
                                else if (!player.active)
                                {
                                    if (GameLogic.activeLevel)
                                        MenuScreen.showMessage(7);
                                    else
                                        DialogScreen.startWithText("未获得弹弓", -1);
                                }
                                return;
                            }

                            if (engine.isKeyHeld(48))
                            {
                                if (player.tryThrow())
                                    player.enterState(Player2.followUpState(player.attackState));
                                else if (!player.hasCoins())
                                {
                                    if (GameLogic.activeLevel)
                                        MenuScreen.showMessage(8);
                                    else
                                        DialogScreen.startWithText("水球用完了", -1);
                                }
                                return;
                            }

                            if (engine.isKeyHeld(-4) || engine.isKeyHeld(54) || engine.isKeyHeld(-3) || engine.isKeyHeld(52))
                            {
                                if (engine.isKeyHeld(-4) || engine.isKeyHeld(54))
                                {
                                    if (engine.isKeyHeld(-3) || engine.isKeyHeld(52))
                                        return;
                                    else
                                        activeWorld.handleMove(2);
                                }
                                else
                                {
                                    activeWorld.handleMove(1);
                                }
                            }
                            break;
                        }

                        case 8:
                            // Unless -2/56 is held or the animation is already past frame 6,
                            // its frame is set back to 4. For example, frame 5 becomes 4, while
                            // frame 7 is left to run.
                            if (engine.isKeyHeld(-2) || engine.isKeyHeld(56) || player.getAnimation().getFrame() > 6)
                                return;
                            player.getAnimation().setFrame(4);
                            return;

                        case 7:
                            // Only steering applies for this state, using the same horizontal
                            // rules; with no horizontal key held nothing happens.
                            if (!engine.isKeyHeld(-4) && !engine.isKeyHeld(54) && !engine.isKeyHeld(-3) && !engine.isKeyHeld(52))
                                return;

                            if (engine.isKeyHeld(-4) || engine.isKeyHeld(54))
                            {
                                if (engine.isKeyHeld(-3) || engine.isKeyHeld(52))
                                    return;
                                instance.handleMove(2);
                                return;
                            }

                            instance.handleMove(1);
                            return;
                    }
                }
            }
        }
    }


    private int shownTip;

    public final void paintScreen(Graphics g) {
        switch (worldState) {
            case 1:
                drawWorld(g);
                if (isModeOne()) {
                    GameLogic.drawOutlinedText(g, "\u7b2c" + 1 + "\u6ce2", 10, 50, Graphics.TOP | Graphics.LEFT, 16711680, 0);
                    if (hintTimer > 0) {
                        hintTimer--;
                        // Under 10 a second image is drawn steadily; from 10 up the first image
                        // blinks, drawn on 3 of every 6 paints (hintTimer 14 gives 14 % 6 = 2,
                        // drawn; 15 gives 3, hidden).
                        if (hintTimer < 10) {
                            g.drawImage(MenuScreen.getImage(79, -10), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            Image img = MenuScreen.getImage(79, -8);
                            // blink while the timer is high
                            if (hintTimer % 6 < 3) {
                                g.drawImage(img, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                            }
                        }
                    }
                }
                if (pendingAction > 0) {
                    int tipNumber = pendingAction;
                    // A queued tip waits while it is already unlocked, while the dialog is busy,
                    // closing or opening, while a popup shows, or while hintBlocksInput() holds; it is
                    // then retried on the next paint.
                    if (!(isUnlocked(tipNumber) || DialogScreen.isVisible() || DialogScreen.isClosing() || DialogScreen.isOpening() || MenuScreen.popupShowing || hintBlocksInput())) {
                        // Nothing is taken unless the player is on the ground or on a platform, so
                        // pendingAction keeps its value until then.
                        if (player.isOnFloor() || player.attached) {
                            shownTip = tipNumber;
                            pendingAction = -1;
                            if (player != null && !player.isState(1)) {
                                if (player.isOnFloor()) {
                                    player.enterState(1);
                                } else if (!player.isState(3)) {
                                    player.enterState(3);
                                    player.getAnimation().setFrame(1);
                                    if (player.getVelY() < 0) {
                                        player.setVelY(0);
                                    }
                                }
                            }
                            // Tips 1 to 15 show tip tipNumber through loadMessage (txt_tip entry tipNumber - 1), so
                            // tipNumber = 1 shows entry 0; any other is cleared from the queue with no
                            // dialog and no unlock.
                            switch (tipNumber) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    loadMessage(tipNumber, -1);
                                    setUnlocked(shownTip, 1);
                                    break;
                            }
                        }
                    }
                }
                if (bannerTimer > 0) {
                    bannerTimer--;
                    bannerAnim.drawAt(176, 144);
                }
                if (!DialogScreen.isVisible() && !DialogScreen.isOpening() && !DialogScreen.isClosing() && !MenuScreen.popupShowing) {
                    int sx = player.getPosX();
                    int sy = player.getPosY();
                    int cx = Viewport.getScrollX();
                    int cy = Viewport.getScrollY();
                    int vx = Viewport.getViewX();
                    int vy = Viewport.getViewY();
                    // The player box is found in screen space with an 8-pixel margin: sx = 100, cx
                    // - vx = 20 and boxWidth = 20 give bx = 100 - 20 - 10 - 8 = 62 and bw = 36,
                    // spanning 62 to 98.
                    int bx = sx - (cx - vx) - player.boxWidth / 2 - 8;
                    int by = sy - (cy - vy) - player.boxHeight - 8;
                    int bw = player.boxWidth + 16;
                    int bh = player.boxHeight + 16;
                    Image btnImg = MenuScreen.getImage(75, 5);
                    // The button is centred vertically on a 320-high screen, so a 50-pixel image
                    // gives btnY = 135.
                    int btnY = (320 - btnImg.getHeight()) / 2;
                    // The image holds two frames side by side; the left half is drawn unless key
                    // 48 is pressed.
                    if (MainCanvas.pendingKey != 48) {
                        SimpleGroups.drawAnchored(MainCanvas.graphics, btnImg, 208, btnY, 0, 0, btnImg.getWidth() / 2, btnImg.getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else {
                        SimpleGroups.drawAnchored(MainCanvas.graphics, btnImg, 208, btnY, btnImg.getWidth() / 2, 0, btnImg.getWidth() / 2, btnImg.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    Image haloImg = MenuScreen.getImage(85, 8);
                    // The halo is centred in a 25-pixel square at the button, so a 15-wide halo
                    // lands at x = 213.
                    int hx = 208 + (25 - haloImg.getWidth()) / 2;
                    int hy = btnY + (25 - haloImg.getHeight()) / 2;
                    g.drawImage(haloImg, hx, hy, Graphics.TOP | Graphics.LEFT);
                    // touch areas: the button, the box around the player and the regions around it
                    MainCanvas.setSlot(48, 208, btnY, 32, 32);
                    MainCanvas.setSlot(-5, bx, by, bw, bh);
                    // The areas around the box reach the screen edges at 240 and 320, so the
                    // regions above, below, left and right each extend fully from the box to the
                    // edge, with 49 and 51 covering the top corners.
                    MainCanvas.setSlot(-1, bx, 0, bw, by);
                    MainCanvas.setSlot(-2, bx, by + bh, bw, 320 - (by + bh));
                    MainCanvas.setSlot(-3, 0, by, bx, bh);
                    MainCanvas.setSlot(-4, bx + bw, by, 240 - (bx + bw), bh);
                    MainCanvas.setSlot(49, 0, 0, bx, by);
                    MainCanvas.setSlot(51, bx + bw, 0, 240 - (bx + bw), by);
                }
                engine.popup.drawOverlay(g);
                return;
            case 2:
                return;
            case 3:
                // Progress is capped at 100, so a loadTick of 130 draws as 100.
                int progress = loadTick > 100 ? 100 : loadTick;
                engine.popup.drawLoading(g, progress);
                return;
            case 5:
                // Draws on MainCanvas.graphics rather than the g passed in.
                MainCanvas.graphics.drawImage(MenuScreen.getImage(81, 12), 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            case 7:
                drawWorld(g);
                engine.popup.drawMainPanel(g);
                return;
            case 8:
                engine.popup.drawLevelResult(g);
                break;
            case 9:
                drawWorld(g);
                engine.popup.drawPopup(g);
                return;
            case 99:
                drawWorld(g);
                engine.popup.drawShopMenu(g);
                return;
            case 100:
                engine.popup.drawConfirm(g);
                return;
        }
    }

    public final void startState(byte loadKind) {
        transitionKind = loadKind;
        // These resets run before updateState, so it sees loadTick at zero, no boss target and no queued
        // tip.
        pendingAction = -1;
        loadTick = 0;
        bossTarget = null;

        // Every load kind except 4 starts with a new 40-entry collectedFlags array; kind 4 keeps the
        // existing one.
        switch (loadKind) {
            case 4:
                break;
            default:
                collectedFlags = new int[40];
                break;
        }

        queueState(3);
        updateState();
        GameLogic.resetKeyState();
        if (GameLogic.hasEffect(8)) {
            GameLogic.setPaused(false);
        }
    }

    private static int frameCounter2 = 0;
    private int offsetX2;
    private int itemSpawnerTotal;

    // Loads the level in steps; steps 0-3 also release their quarter of the resource cache.
    private void prepareStage(int loadStep) {
        // Steps 0 to 3 break out of the switch to reach the cache-release code below; every other
        // step returns from inside it.
        switch(loadStep) {
            case 0:
                shakeTimer = 0;
                shakeDx = 0;
                shakeDy = 0;
                break;
            case 1:
            case 2:
            case 3:
                break;
            // Step 4 falls through into step 10, so both request a collection and return, but only
            // step 4 releases sprites.
            case 4:
                Animation.releaseSprites();
            case 10:
                System.gc();
                return;
            case 5:
            {
                GameController target = instance;
                // The Viewport is built once and then reused, so later levels only reload it.
                if(camera == null) {
                    camera = new Viewport(DataTables.getViewBounds());
                }

                camera.loadLevel(target.entryArea, target.entryMap);
                // The user data is half the getTilePixelHeight value, for example 8 when that value is
                // 16.
                camera.setGroundInset(camera.getTilePixelHeight() >> 1);
                int[][] tiles = camera.getMapObjects();
                target.mapObjectTotal = 0;
                target.fighterTotal = 0;
                enemiesTotal = 0;
                target.groundEnemyTotal = 0;
                itemSpriteTotal = 0;
                mapObjects = null;
                if(fighterList == null) {
                    fighterList = new ObjectList();
                } else {
                    fighterList.clear();
                }

                enemySprites = new ObjectList();
                actors = null;
                // A fresh 20-slot array; step 8 replaces it again when the map has type-23
                // entries.
                actors = new Sprite2[20];
                fighterList = null;
                itemSprites = null;
                target.itemSpawners = null;
                target.hazards = null;
                monsterList = new ObjectList();

                // Each tile row is one map object: columns 0 and 1 hold x and y and column 2 the
                // type code, while later steps read columns 3 to 6 as a parameter, a subtype, a
                // direction flag and a timer. This pass only tallies type codes, and every code
                // not named in a later case, unknown ones included, counts toward mapObjectTotal.
                for(int layer = 0; layer < camera.getMapObjectCount(); ++layer) {
                    switch(tiles[layer][2]) {
                        case 1:
                        case 2:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 21:
                        case 22:
                        case 25:
                        case 26:
                        default:
                            ++target.mapObjectTotal;
                            break;
                        case 3:
                            ++target.fighterTotal;
                            break;
                        case 4:
                            ++target.groundEnemyTotal;
                            break;
                        case 13:
                        case 18:
                            ++itemSpriteTotal;
                            break;
                        // These five codes share hazardTotal, and they are the same five codes that
                        // step 9 turns into hazards.
                        case 14:
                        case 17:
                        case 19:
                            ++target.hazardTotal;
                            break;
                        case 15:
                        case 16:
                            ++target.hazardTotal;
                            break;
                        case 20:
                            ++target.monsterTotal;
                            break;
                        case 23:
                            ++actorTotal;
                            break;
                        case 24:
                            ++target.itemSpawnerTotal;
                            break;
                        // Codes 27 and 28 size the enemies array in step 7.
                        case 27:
                        case 28:
                            ++enemiesTotal;
                    }
                }
                return;
            }
            case 6:
            {
                GameController owner = instance;
                // The array is sized by mapObjectTotal, so step 5 must first run on the same tile data.
                // The skip list below is exactly the set of codes counted elsewhere, so the index
                // cannot pass mapObjectTotal. In isModeOne, type-1 entries are counted but skipped, which
                // leaves that many null slots at the end.
                mapObjects = new Projectile[owner.mapObjectTotal];
                int[][] tiles = camera.getMapObjects();
                int spriteIndex = 0;

                for(int layer = 0; layer < camera.getMapObjectCount(); ++layer) {
                    switch(tiles[layer][2]) {
                        case 1:
                            // The continue skips the entry entirely; the break only leaves this
                            // switch and falls through to the construction below.
                            if(!isModeOne()) {
                                break;
                            }
                            continue;
                        case 3:
                        case 4:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 23:
                        case 24:
                        case 27:
                        case 28:
                            continue;
                        default:
                            break;
                    }

                    mapObjects[spriteIndex] = new Projectile();
                    mapObjects[spriteIndex].variant = tiles[layer][3];
                    // Only variants at or below -1000 take their active flag from paused; all
                    // others keep the Projectile default.
                    if(mapObjects[spriteIndex].variant <= -1000) {
                        mapObjects[spriteIndex].setEnabled(paused);
                    }

                    mapObjects[spriteIndex].loadConfig(tiles[layer][2]);
                    // A direction flag of 0 maps to direction 1 and anything else to 2, which is
                    // the opposite of the mapping used for enemies, actors and fighters.
                    mapObjects[spriteIndex].setFacingDir(tiles[layer][5] == 0?1:2);
                    mapObjects[spriteIndex].setPosition(tiles[layer][0] + mapObjects[spriteIndex].getSpawnOffsetX(), tiles[layer][1] + mapObjects[spriteIndex].getSpawnOffsetY());
                    mapObjects[spriteIndex].enterState(1);
                    ++spriteIndex;
                }
                return;
            }
            case 7:
                // With no type-27 or type-28 entries, enemies is left unchanged.
                if(enemiesTotal > 0) {
                    enemies = new Projectile[enemiesTotal];
                    int[][] tiles = camera.getMapObjects();
                    int enemyIndex = 0;

                    for(int layer = 0; layer < camera.getMapObjectCount(); ++layer) {
                        if(tiles[layer][2] == 27 || tiles[layer][2] == 28) {
                            Projectile projectile;
                            (projectile = new Projectile()).loadConfig(tiles[layer][2]);
                            // Type 27 takes its state from column 3 and uses it to pick a row of
                            // offsetTable, so column 3 must be at least 1; for example, a value of
                            // 2 reads offsetTable[1]. Type 28 always uses state 1 and the fixed
                            // offset (6, 23).
                            projectile.enterState(tiles[layer][2] == 27?tiles[layer][3]:1);
                            projectile.subType = tiles[layer][6];
                            projectile.setPosition(tiles[layer][0] + (tiles[layer][2] == 27?offsetTable[projectile.getState() - 1][0]:6), tiles[layer][1] + (tiles[layer][2] == 27?offsetTable[projectile.getState() - 1][1]:23));
                            projectile.setFacingDir(tiles[layer][5] == 0?2:1);
                            projectile.setPatrolRangeX(tiles[layer][3]);
                            int hitWidth = projectile.clipWidth;
                            int hitHeight = projectile.clipHeight;
                            // The clip rectangle is centred on the position and then shifted by
                            // originX and clipOffsetY: with x 100, clipWidth 20 and originX 4,
                            // its left edge is 100 - 10 + 4 = 94.
                            projectile.setClipRect(projectile.getPosX() - hitWidth / 2 + projectile.originX, projectile.getPosY() - hitHeight / 2 + projectile.clipOffsetY, hitWidth, hitHeight);
                            enemies[enemyIndex] = projectile;
                            ++enemyIndex;
                        }
                    }
                }
                return;
            case 8:
            {
                // The player object survives across levels; only its state, flags and position are
                // reset here.
                if(player == null) {
                    player = new Player2();
                }

                // A lock requested through GameLogic.playerLocked is applied here, and isModeOne
                // locks the player below as well; nothing in this step unlocks it.
                if(GameLogic.playerLocked) {
                    player.setFlag(true);
                }

                player.enterState(1);
                player.setEnabled(true);
                if(isModeOne()) {
                    player.setFlag(true);
                    player.setPosition(levelTable[0][3], levelTable[0][4]);
                } else if(this.transitionKind != 4) {
                    int[] markerPosition = findMarkerPosition(this.entryMarker);
                    // y snaps to the ground as ((y + 8) / h + 1) * h - getGroundInset(), where
                    // h is getTilePixelHeight(). With a marker y of 30 and h 16, (38 / 16 + 1) *
                    // 16 = 48, minus the ground offset.
                    player.setPosition(markerPosition[0] + 8, ((markerPosition[1] + 8) / camera.getTilePixelHeight() + 1) * camera.getTilePixelHeight() - camera.getGroundInset());
                }

                player.setFacingDir(2);
                // Level 13 overrides the position set above: it calls pushMode(0), scrolls the view
                // and puts the player at the fixed point (1580, 330).
                if(currentLevel == 13) {
                    pushMode(0);
                    instance.scrollView(1750, 240);
                    player.setPosition(1580, 330);
                } else {
                    // scrollBy is given the scroll position as it stands after updateView has
                    // run, so these two calls must stay in this order.
                    updateView(player.getPosX(), player.getPosY());
                    camera.scrollBy(originX - Viewport.getScrollX(), originY - Viewport.getScrollY());
                    this.setFocus(player, false);
                }

                if(isModeOne()) {
                    // The scroll limits span 360 from levelTable[0][2], for example 400 and 760.
                    Viewport.setScrollRange(levelTable[0][2], levelTable[0][2] + 360);
                }

                // All spawning for the rest of this step is skipped in isModeOne.
                if(!isModeOne()) {
                    GameController owner = instance;
                    // Type-4 entries become Enemies, snapped to the ground the same way as the
                    // player, and are added to enemySprites.
                    if(owner.groundEnemyTotal > 0) {
                        int[][] tiles = camera.getMapObjects();

                        for(int layer = 0; layer < camera.getMapObjectCount(); ++layer) {
                            if(tiles[layer][2] == 4) {
                                Enemy actor;
                                (actor = new Enemy()).setKind(tiles[layer][4] + 1);
                                actor.setPosition(tiles[layer][0] + actor.getSpawnOffsetX(), ((tiles[layer][1] + actor.getSpawnOffsetY()) / camera.getTilePixelHeight() + 1) * camera.getTilePixelHeight() - camera.getGroundInset());
                                actor.setFacingDir(tiles[layer][5] == 0?2:1);
                                actor.setPatrolRangeX(tiles[layer][3]);
                                int hitWidth = actor.clipWidth;
                                int hitHeight = actor.clipHeight;
                                actor.setClipRect(actor.getPosX() - hitWidth / 2 + actor.originX, actor.getPosY() - hitHeight / 2 + actor.clipOffsetY, hitWidth, hitHeight);
                                actor.enterState(1);
                                enemySprites.add(actor);
                            }
                        }
                    }

                    owner = instance;
                    // fighterList is recreated or cleared only when there are type-3 entries, and in
                    // level 14 it stays empty even then.
                    if(owner.fighterTotal > 0) {
                        if(fighterList == null) {
                            fighterList = new ObjectList();
                        } else {
                            fighterList.clear();
                        }

                        if(currentLevel != 14) {
                            int[][] tiles = camera.getMapObjects();

                            for(int layer = 0; layer < camera.getMapObjectCount(); ++layer) {
                                if(tiles[layer][2] == 3) {
                                    Fighter newFighter;
                                    (newFighter = new Fighter()).loadConfig(tiles[layer][4] + 1);
                                    newFighter.setPosition(tiles[layer][0] + newFighter.getSpawnOffsetX(), ((tiles[layer][1] + newFighter.getSpawnOffsetY()) / camera.getTilePixelHeight() + 1) * camera.getTilePixelHeight() - camera.getGroundInset());
                                    newFighter.setFacingDir(tiles[layer][5] == 0?2:1);
                                    newFighter.setPatrolRangeX(tiles[layer][3]);
                                    // Fighters with patrol range (patrolRangeX) 0 start in state 1; all
                                    // others start in state 2.
                                    newFighter.enterState(newFighter.getPatrolRangeX() == 0?1:2);
                                    fighterList.add(newFighter);
                                }
                            }
                        }
                    }

                    // Type-23 entries fill actors by slot. The slot is column 3 and also picks the
                    // group: 1 to 3 give items, 4 to 13 fighters, 14 to 19 actors, and any other
                    // value is ignored.
                    if(actorTotal > 0) {
                        // This replaces the array from step 5, so slots from any earlier pass are
                        // dropped.
                        actors = new Sprite2[20];
                        int[][] tiles = camera.getMapObjects();

                        for(int layer = 0; layer < camera.getMapObjectCount(); ++layer) {
                            if(tiles[layer][2] == 23) {
                                int slot = tiles[layer][3];
                                int group;
                                switch(slot) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        group = 1;
                                        break;
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                        group = 2;
                                        break;
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                        group = 3;
                                        break;
                                    default:
                                        group = 0;
                                }

                                switch(group) {
                                    case 1:
                                    {
                                        ScrollingSprite item = new ScrollingSprite();
                                        item.itemKind = tiles[layer][4] + 1;
                                        // The item table is loaded from database record 16 on
                                        // first use and then kept in NpcHolder for later
                                        // levels.
                                        if(NpcHolder.statsTable == null) {
                                            NpcHolder.statsTable = DataTables.database.loadRecord(16);
                                        }

                                        TextBox itemTable = NpcHolder.statsTable;
                                        int[] columns = new int[]{0};
                                        String[] keys = new String[1];
                                        keys[0] = String.valueOf(item.itemKind);
                                        String[] rows;
                                        // Rows are matched on column 0 against the item id, and
                                        // only the first match is used; with no match, the item
                                        // keeps its default stats.
                                        if((rows = DataTables.filterRows(itemTable, columns, keys)) != null && rows.length >= 1) {
                                            String row = rows[0];
                                            item.setHealthMax(DataTables.parseIntField(row, 1));
                                            item.setHealth(item.getHealthMax());
                                            item.setBaseSpeedX(DataTables.parseIntField(row, 2));
                                            item.setSpawnOffsetX(DataTables.parseShortField(row, 5));
                                            item.setSpawnOffsetY(DataTables.parseShortField(row, 6));
                                            // setFrameBounds receives fields 9 and 10 before
                                            // fields 7 and 8, in that argument order.
                                            item.setFrameBounds(DataTables.parseIntField(row, 9), DataTables.parseIntField(row, 10), DataTables.parseIntField(row, 7), DataTables.parseIntField(row, 8));
                                            item.setBonus(DataTables.parseIntField(row, 15));
                                        }

                                        item.setPosition(tiles[layer][0] + item.getSpawnOffsetX(), ((tiles[layer][1] + item.getSpawnOffsetY()) / camera.getTilePixelHeight() + 1) * camera.getTilePixelHeight() - camera.getGroundInset());
                                        item.setFacingDir(tiles[layer][5] == 0?1:2);
                                        item.enterState(1);
                                        item.scriptHold = 1;
                                        item.mapSpawnId = tiles[layer][3];
                                        // Inside these switches, continue applies to the enclosing
                                        // for loop, so the item is dropped and never stored in
                                        // actors. Spawn id 1 is dropped in level 14 and faces
                                        // direction 1 in level 0; ids 2 and 3 are dropped in level
                                        // 0.
                                        switch(item.mapSpawnId) {
                                            case 1:
                                                switch(currentLevel) {
                                                    case 0:
                                                        item.setFacingDir(1);
                                                        break;
                                                    case 14:
                                                        continue;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            case 2:
                                            case 3:
                                                switch(currentLevel) {
                                                    case 0:
                                                        continue;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                        actors[slot] = item;
                                        break;
                                    }
                                    case 2:
                                    {
                                        // Slot fighters are skipped in levels 0 and 14, and in level 10
                                        // while sceneIndex is 0; continue again moves on to the
                                        // next map entry.
                                        switch(currentLevel) {
                                            case 0:
                                            case 14:
                                                continue;
                                            case 10:
                                                switch(sceneIndex) {
                                                    case 0:
                                                        continue;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                        Fighter newFighter;
                                        (newFighter = new Fighter()).loadConfig(tiles[layer][4] + 1);
                                        newFighter.setPosition(tiles[layer][0] + newFighter.getSpawnOffsetX(), ((tiles[layer][1] + newFighter.getSpawnOffsetY()) / camera.getTilePixelHeight() + 1) * camera.getTilePixelHeight() - camera.getGroundInset());
                                        newFighter.setFacingDir(tiles[layer][5] == 0?2:1);
                                        newFighter.setPatrolRangeX(tiles[layer][3]);
                                        newFighter.enterState(1);
                                        newFighter.scriptHold = 1;
                                        newFighter.mapSpawnId = tiles[layer][3];
                                        // The fighter is held both in fighterList and in its slot, so
                                        // either reference reaches the same object.
                                        fighterList.add(newFighter);
                                        actors[slot] = newFighter;
                                        break;
                                    }
                                    case 3:
                                        // While paused, no slot actors are created, and their
                                        // slots stay null.
                                        if(!paused) {
                                            Enemy actor = new Enemy();
                                            // Level 13 forces variant 6 and spawn id 19, whatever
                                            // the map entry says.
                                            actor.setKind(currentLevel == 13?6:tiles[layer][4] + 1);
                                            actor.setPosition(tiles[layer][0] + actor.getSpawnOffsetX(), ((tiles[layer][1] + actor.getSpawnOffsetY()) / camera.getTilePixelHeight() + 1) * camera.getTilePixelHeight() - camera.getGroundInset());
                                            actor.setFacingDir(tiles[layer][5] == 0?2:1);
                                            actor.setPatrolRangeX(360);
                                            actor.scriptHold = 1;
                                            actor.mapSpawnId = currentLevel == 13?19:tiles[layer][3];
                                            int hitWidth = actor.clipWidth;
                                            int hitHeight = actor.clipHeight;
                                            actor.setClipRect(actor.getPosX() - hitWidth / 2 + actor.originX, actor.getPosY() - hitHeight / 2 + actor.clipOffsetY, hitWidth, hitHeight);
                                            actor.enterState(1);
                                            actor.buildCompanionScene();
                                            // Health scaling runs after buildCompanionScene(), on whatever
                                            // values it leaves. In level 10, kind-4 actors get
                                            // double health, and in level 12 kind-5 actors get
                                            // triple, so 40 becomes 80 or 120; the shift by one is
                                            // a doubling for non-negative health.
                                            switch(currentLevel) {
                                                case 10:
                                                    if(actor.isType(4)) {
                                                        actor.setHealthMax(actor.getHealthMax() << 1);
                                                        actor.setHealth(actor.getHealth() << 1);
                                                    }
                                                    break;
                                                case 12:
                                                    if(actor.isType(5)) {
                                                        actor.setHealthMax(actor.getHealthMax() * 3);
                                                        actor.setHealth(actor.getHealth() * 3);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }

                                            actors[slot] = actor;
                                            enemySprites.add(actor);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            }
            case 9:
            {
                GameController owner;
                // Monsters are built only outside isModeOne and only when step 5 counted type-20
                // entries; monsterList is created here if step 5 did not create it.
                if(!isModeOne() && (owner = instance).monsterTotal > 0) {
                    if(monsterList == null) {
                        monsterList = new ObjectList();
                    }

                    // Level 14 ignores the map and adds a single type-21 boss at (590, 320); level
                    // 13 adds no monsters.
                    if(currentLevel == 14) {
                        Monster boss;
                        (boss = new Monster()).loadConfig(21);
                        boss.setPosition(590, 320);
                        boss.enterState(1);
                        boss.setEnabled(true);
                        monsterList.add(boss);
                    } else if(currentLevel != 13) {
                        int[][] tiles = camera.getMapObjects();
                        int monsterIndex = 0;

                        for(int layer = 0; layer < camera.getMapObjectCount(); ++layer) {
                            if(tiles[layer][2] == 20) {
                                Monster monster;
                                (monster = new Monster()).loadConfig(tiles[layer][4] + 1);
                                monster.setPosition(tiles[layer][0] + monster.getSpawnOffsetX(), tiles[layer][1] + monster.getSpawnOffsetY());
                                monster.enterState(1);
                                // monsterIndex counts only type-20 entries, so it indexes
                                // collectedFlags by the monster's order in the map and is also
                                // stored in collectIndex.
                                monster.collectIndex = monsterIndex;
                                monster.setEnabled(collectedFlags[monsterIndex] == 0);
                                // Kind-5 monsters override that flag: they are always active when
                                // there is no player, always inactive while the player is hidden,
                                // and otherwise the flag decides.
                                if(monster.isType(5)) {
                                    if(player == null) {
                                        monster.setEnabled(true);
                                    } else {
                                        if(player.active) {
                                            monster.setEnabled(false);
                                        } else {
                                            monster.setEnabled(collectedFlags[monsterIndex] == 0);
                                        }
                                    }
                                }

                                monsterList.add(monster);
                                ++monsterIndex;
                            }
                        }
                    }
                }

                // spawnItemSprites runs on every pass through step 9, including in isModeOne and on
                // maps without monsters.
                spawnItemSprites();
                // Hazards come from codes 14 to 17 and 19, the same codes that make up hazardTotal.
                if((owner = instance).hazardTotal > 0) {
                    owner.hazards = new Enemy2[owner.hazardTotal];
                    int[][] tiles = camera.getMapObjects();
                    int hazardIndex = 0;

                    for(int layer = 0; layer < camera.getMapObjectCount(); ++layer) {
                        switch(tiles[layer][2]) {
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 19:
                                owner.hazards[hazardIndex] = new Enemy2();
                                owner.hazards[hazardIndex].loadConfig(tiles[layer][4] + 1);
                                int direction;
                                switch(tiles[layer][2]) {
                                    case 17:
                                        // For type 17, the decoded direction reorients the hazard.
                                        // Direction 1 swaps the x and y offsets. Direction 2 swaps
                                        // them after taking frameHeight off y and shortens the third box
                                        // argument by frameHeight. Direction 4 keeps x, takes frameHeight off
                                        // y and passes anchorY - frameHeight last. With offsets (4, 10)
                                        // and frameHeight 3, direction 2 gives offsetX 7 and offsetY 4.
                                        switch(direction = Sprite2.combineTransform(tiles[layer][5], 3)) {
                                            case 1:
                                            {
                                                int offsetY = owner.hazards[hazardIndex].getSpawnOffsetY();
                                                int offsetX = owner.hazards[hazardIndex].getSpawnOffsetX();
                                                owner.hazards[hazardIndex].setSpawnOffsetX(offsetY);
                                                owner.hazards[hazardIndex].setSpawnOffsetY(offsetX);
                                                owner.hazards[hazardIndex].setFrameBounds(owner.hazards[hazardIndex].frameHeight, owner.hazards[hazardIndex].frameWidth, owner.hazards[hazardIndex].anchorY, owner.hazards[hazardIndex].anchorX);
                                                break;
                                            }
                                            case 2:
                                            {
                                                int shiftedY = owner.hazards[hazardIndex].getSpawnOffsetY() - owner.hazards[hazardIndex].frameHeight;
                                                int offsetX = owner.hazards[hazardIndex].getSpawnOffsetX();
                                                owner.hazards[hazardIndex].setSpawnOffsetX(shiftedY);
                                                owner.hazards[hazardIndex].setSpawnOffsetY(offsetX);
                                                owner.hazards[hazardIndex].setFrameBounds(owner.hazards[hazardIndex].frameHeight, owner.hazards[hazardIndex].frameWidth, owner.hazards[hazardIndex].anchorY - owner.hazards[hazardIndex].frameHeight, owner.hazards[hazardIndex].anchorX);
                                                break;
                                            }
                                            case 4:
                                            {
                                                int offsetX = owner.hazards[hazardIndex].getSpawnOffsetX();
                                                int shiftedY = owner.hazards[hazardIndex].getSpawnOffsetY() - owner.hazards[hazardIndex].frameHeight;
                                                owner.hazards[hazardIndex].setSpawnOffsetX(offsetX);
                                                owner.hazards[hazardIndex].setSpawnOffsetY(shiftedY);
                                                owner.hazards[hazardIndex].setFrameBounds(owner.hazards[hazardIndex].frameWidth, owner.hazards[hazardIndex].frameHeight, owner.hazards[hazardIndex].anchorX, owner.hazards[hazardIndex].anchorY - owner.hazards[hazardIndex].frameHeight);
                                                break;
                                            }
                                            default:
                                                break;
                                        }

                                        // The decoded value is stored even when none of the cases
                                        // above matched, and in that case the offsets and box are
                                        // left as they were.
                                        owner.hazards[hazardIndex].setFacingDir(direction);
                                        break;
                                    case 19:
                                        // For type 19, the decoded direction is stored and the
                                        // offsets keep their values.
                                        switch(direction = Sprite2.combineTransform(tiles[layer][5], 2)) {
                                            case 1:
                                            {
                                                int offsetX = owner.hazards[hazardIndex].getSpawnOffsetX();
                                                int offsetY = owner.hazards[hazardIndex].getSpawnOffsetY();
                                                owner.hazards[hazardIndex].setSpawnOffsetX(offsetX);
                                                owner.hazards[hazardIndex].setSpawnOffsetY(offsetY);
                                                break;
                                            }
                                            default:
                                                break;
                                        }

                                        owner.hazards[hazardIndex].setFacingDir(direction);
                                        break;
                                    default:
                                        break;
                                }

                                // The position is set after any offset swap, so it uses the
                                // reoriented offsets; types 14, 15 and 16 keep their default
                                // offsets and direction.
                                owner.hazards[hazardIndex].setPosition(tiles[layer][0] + owner.hazards[hazardIndex].getSpawnOffsetX(), tiles[layer][1] + owner.hazards[hazardIndex].getSpawnOffsetY());
                                owner.hazards[hazardIndex].enterState(1);
                                ++hazardIndex;
                                break;
                            default:
                                break;
                        }
                    }
                }

                if((owner = instance).itemSpawnerTotal > 0) {
                    // GameScene.items is cleared before new spawners are made, whenever the map has type-24
                    // entries.
                    if(GameScene.items != null) {
                        GameScene.items.clearAll();
                    }

                    owner.itemSpawners = new GameScene[owner.itemSpawnerTotal];
                    int[][] tiles = camera.getMapObjects();
                    int spawnerIndex = 0;

                    for(int layer = 0; layer < camera.getMapObjectCount(); ++layer) {
                        if(tiles[layer][2] == 24) {
                            owner.itemSpawners[spawnerIndex] = new GameScene();
                            // loadLevel must run before the position is set, because width is read to
                            // centre the spawner on the entry's x: an x of 100 with width 40 starts at
                            // 80.
                            owner.itemSpawners[spawnerIndex].loadLevel(tiles[layer][3]);
                            owner.itemSpawners[spawnerIndex].setPosition(tiles[layer][0] - owner.itemSpawners[spawnerIndex].width / 2, tiles[layer][1]);
                            owner.itemSpawners[spawnerIndex].setEnabled(true);
                            ++spawnerIndex;
                        }
                    }
                }
                return;
            }
            default:
                return;
        }

        // Steps 0 to 3 each pass one quarter of ResourceCache to releaseRange: chunkSize is count
        // / 4, and step k uses start k * chunkSize and end (k + 1) * chunkSize. With count 8, step
        // 3 passes 6 and 8. With fewer than four entries, chunkSize is 0, so start and end are
        // both 0.
        int chunkSize = ResourceCache.count / 4;
        int start = loadStep * chunkSize;
        int end = (loadStep + 1) * chunkSize;
        // This guard matters when count is 0: a start of 0 is not below 0, so releaseRange is not
        // called.
        if(start < ResourceCache.count) {
            // end is clamped so that it never passes count.
            if(end >= ResourceCache.count) {
                end = ResourceCache.count;
            }

            ResourceCache.releaseRange(start, end);
        }

        // A collection is requested after every cache step, even when releaseRange was not called.
        System.gc();
    }



    private int lineStart, lineEnd; // dialog line range
    private static String[] bossNames = {"", "", "", "", "", ""}; // boss names by kind 1 to 6 (their text is not in the tree)

    /**
     * Draws one frame of the world, then the HUD. Every world sprite gets the same offset,
     * Viewport scroll minus view, so they move together with the camera.
     */
    private void drawWorld(Graphics g) {
        MainCanvas.fillBackground(0xFFFFFF);

        // screen shake: alternate the offsets for 8 frames
        if (GameController.shakeTimer != 0) {
            // shakePattern picks the pattern. 0 swings horizontally and 1 swings vertically, flipping
            // each frame. 2 cycles through four steps, and the other axis is not zeroed, so both
            // offsets can be nonzero at once: timer 1 gives dx -s, 2 gives dy -s, 3 gives dy +s, 4
            // gives dx +s.
            switch (GameController.shakePattern) {
                default: break;
                case 0:
                    if (GameController.shakeTimer % 2 == 0) {
                        GameController.shakeDx = GameController.shakeAmplitude;
                    }
                    if (GameController.shakeTimer % 2 == 1) {
                        GameController.shakeDx = -GameController.shakeAmplitude;
                    }
                    GameController.shakeDy = 0;
                    break;
                case 1:
                    if (GameController.shakeTimer % 2 == 0) {
                        GameController.shakeDy = -GameController.shakeAmplitude;
                    }
                    if (GameController.shakeTimer % 2 == 1) {
                        GameController.shakeDy = GameController.shakeAmplitude;
                    }
                    GameController.shakeDx = 0;
                    break;
                case 2:
                    if (GameController.shakeTimer % 4 == 0) {
                        GameController.shakeDx = GameController.shakeAmplitude;
                    }
                    if (GameController.shakeTimer % 4 == 1) {
                        GameController.shakeDx = -GameController.shakeAmplitude;
                    }
                    if (GameController.shakeTimer % 4 == 2) {
                        GameController.shakeDy = -GameController.shakeAmplitude;
                    }
                    if (GameController.shakeTimer % 4 == 3) {
                        GameController.shakeDy = GameController.shakeAmplitude;
                    }
                    break;
            }
            // A shake started at 1 lasts 7 frames; clearing the offsets here makes the closing
            // translate return the origin to zero.
            if (++GameController.shakeTimer >= 8) {
                GameController.shakeDx = 0;
                GameController.shakeDy = 0;
                GameController.shakeTimer = 0;
            }
        }

        // Graphics.translate accumulates, so the matching negative translate after the sprites is
        // needed; without it the HUD and later frames would stay shifted.
        g.translate(GameController.shakeDx, GameController.shakeDy);
        if (GameController.camera != null) {
            GameController.camera.drawMap();
        }

        if (GameController.mapObjects != null) {
            for (int i = 0; i < GameController.mapObjects.length; i++) {
                if (GameController.mapObjects[i] != null) {
                    // Map objects in state 25 or 26 are drawn only while no scene is loaded; all
                    // others are always drawn.
                    switch (GameController.mapObjects[i].projectileType) {
                        default:
                            GameController.mapObjects[i].drawScrolled(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                            break;
                        case 25: case 26:
                            if (!GameLogic.sceneLoaded) {
                                GameController.mapObjects[i].drawScrolled(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                            }
                            break;
                    }
                }
            }
        }
        if (GameController.itemSprites != null) {
            for (int i = 0; i < GameController.itemSprites.length; i++) {
                if (GameController.itemSprites[i] != null) {
                    GameController.itemSprites[i].drawScrolled(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (this.hazards != null) {
            for (int i = 0; i < this.hazards.length; i++) {
                if (this.hazards[i] != null) {
                    this.hazards[i].drawScrolled(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (GameController.enemySprites != null) {
            for (int i = 0; i < GameController.enemySprites.size; i++) {
                if (GameController.enemySprites.get(i) != null) {
                    GameController.enemySprites.get(i).drawScrolled(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (GameController.actors != null) {
            for (int i = 0; i < GameController.actors.length; i++) {
                if (GameController.actors[i] != null) {
                    // Only actors whose mapSpawnId is 1, 2 or 3 are drawn; any other id hides
                    // them.
                    switch (GameController.actors[i].mapSpawnId) {
                        case 1: case 2: case 3:
                            GameController.actors[i].drawScrolled(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                            break;
                    }
                }
            }
        }
        if (GameController.fighterList != null) {
            for (int i = 0; i < GameController.fighterList.size; i++) {
                if (GameController.fighterList.get(i) != null) {
                    GameController.fighterList.get(i).drawScrolled(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (this.itemSpawners != null) {
            for (int i = 0; i < this.itemSpawners.length; i++) {
                if (this.itemSpawners[i] != null) {
                    this.itemSpawners[i].drawScrolled(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (GameController.monsterList != null) {
            for (int i = 0; i < GameController.monsterList.size; i++) {
                if (GameController.monsterList.get(i) != null) {
                    GameController.monsterList.get(i).drawScrolled(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        // Drawn after the enemies, so the player paints over them. player is used without a null
        // check, so it must be set before drawWorld runs.
        GameController.player.drawScrolled(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
        int offX = Viewport.getScrollX() - Viewport.getViewX();
        int offY = Viewport.getScrollY() - Viewport.getViewY();
        // Attachments are drawn last with the same offset, so they sit over the player.
        if (GameController.player.inventory != null) {
            for (int i = 0; i < GameController.player.inventory.size; i++) {
                Sprite2 attached;
                if ((attached = GameController.player.inventory.get(i)) != null) {
                    attached.drawScrolled(offX, offY);
                }
            }
        }
        if (GameController.camera != null) {
            GameController.camera.drawFocusCell();
        }

        g.translate(-GameController.shakeDx, -GameController.shakeDy);

        // The HUD and boss bar are skipped while a scene is loaded and are drawn outside the
        // shake, so they never move with it.
        if (!GameLogic.sceneLoaded) {
            GameController.engine.popup.drawHud(g, 5, 2,
                    GameController.player.getHealth(), GameController.player.getHealthMax(),
                    GameController.player.getLivesLeft(),
                    GameController.frameCounter / 12 / 60, GameController.frameCounter / 12 % 60,
                    GameController.player.score, GameController.player.coins);
            // While the timer is idle the bar is drawn every frame; a boss dropping to zero
            // health arms 12 frames of blinking.
            if (GameController.bossFight && GameController.bossTarget != null) {
                if (flashTimer > 0) {
                    flashTimer--;
                    // The bar shows on two frames out of every four: timer 11 and 10 show it, 9
                    // and 8 hide it.
                    if (flashTimer % 4 > 1) {
                        // bossNames is indexed by kind minus one, so boss kinds start at 1.
                        GameLogic.drawOutlinedText(g, GameController.bossNames[GameController.bossTarget.getKind() - 1], 120, 306, Graphics.HCENTER | Graphics.BOTTOM, 0xFFFF00, 0x000000);
                        MenuScreen.drawProgressBar(g, 46, 307, GameController.bossTarget.getHealth(), GameController.bossTarget.getHealthMax());
                    }
                    if (flashTimer <= 0) {
                        GameController.bossTarget = null;
                    }
                } else {
                    GameLogic.drawOutlinedText(g, GameController.bossNames[GameController.bossTarget.getKind() - 1], 120, 306, Graphics.HCENTER | Graphics.BOTTOM, 0xFFFF00, 0x000000);
                    MenuScreen.drawProgressBar(g, 46, 307, GameController.bossTarget.getHealth(), GameController.bossTarget.getHealthMax());
                    if (GameController.bossTarget.getHealth() <= 0) {
                        flashTimer = 12;
                    }
                }
            }
        }
        if (GameController.camera != null) {
            GameController.camera.drawBorders();
        }
    }

    /**
     * Steps the bottom dialog popup. Its box height is targetHeight plus twice cornerHeight, and it
     * is placed so it ends at y 320.
     */
    public final void drawDialog(Graphics g) {
        switch (this.dialogBoxStyle) {
            case 0:
                return;
            case 1:
                g.setClip(0, 0, 240, 320);
                switch (GameController.engine.popup.drawAnimatedBox(g, 0, 320 - (MenuScreen.targetHeight + (MenuScreen.cornerHeight << 1)), true)) {
                    default:
                        this.dialogTextBox.draw(20, 320 - (MenuScreen.targetHeight + (MenuScreen.cornerHeight << 1)) + (MenuScreen.targetHeight + (MenuScreen.cornerHeight << 1) - (TextBox.getLineHeight(false, 1) << 1) - 4) / 2, Graphics.TOP | Graphics.LEFT, false, 1, true, true, false, 1);
                        break;
                    case 0:
                        break;
                    case 2:
                        break;
                    case 3:
                        this.paused2 = false;
                        GameController.engine.resumeScene();
                        GameController.engine.setTransition(0);
                        break;
                }
                // Keys are read only while no dialog is busy, opening or closing and no popup is
                // showing.
                if (!DialogScreen.isVisible() && !DialogScreen.isClosing() && !DialogScreen.isOpening()
                        && !MenuScreen.popupShowing) {
                    switch (MainCanvas.previousKey) {
                        // Key -7 ends the whole dialog at once by setting popup state 2.
                        case -7:
                            GameController.engine.popup.setState(2);
                            break;
                        case -5:
                        case 53:
                            // Once the current line is finished, confirm loads the next script
                            // line, or ends the dialog when lineStart passes lineEnd.
                            // Otherwise it calls turnPage(false, 1) on the current box.
                            if (this.dialogTextBox.isFinished()) {
                                this.lineStart++;
                                if (this.lineStart <= this.lineEnd) {
                                    this.loadDialog(this.dialogScript.getLine(this.lineStart));
                                } else {
                                    GameController.engine.popup.setState(2);
                                }
                            } else {
                                this.dialogTextBox.turnPage(false, 1);
                            }
                            // Overwriting the key stops the same press from being handled again
                            // next frame.
                            MainCanvas.previousKey = 0xFFFFFFF;
                            break;
                    }
                    break;
                }
        }
    }

    public final void drawTextPage(Graphics g) {
        GameLogic.fillRoundedBox(MainCanvas.graphics, 12, (320 - (this.dialogTextBox.pageLines + 1) * TextBox.getLineHeight(false, 1)) / 2 - 8, 216, this.dialogTextBox.pageLines * TextBox.getLineHeight(false, 1) + 16, 16, 16, 0xf8ffaa);
        this.dialogTextBox.draw(this.dialogTextBox.count <= 1 ? 120 : 20, (320 - (this.dialogTextBox.pageLines + 1) * TextBox.getLineHeight(false, 1)) / 2, this.dialogTextBox.count <= 1 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT, false, 1, true, false, true, 1);
        // While effect 16 or 8 is active, no icon, key handling or notice is processed.
        if (GameLogic.hasEffect(16)) {
            return;
        }
        if (GameLogic.hasEffect(8)) {
            return;
        }
        MenuScreen.drawBlinkIcon(g, 120, 319);
        MainCanvas.setSlot(-5, 60, 272, 120, 48);
        switch (MainCanvas.previousKey) {
            case -5:
            case 53:
                // On confirm, finished text resumes the scene and sets pageLines back to 2 for the
                // next use. Unfinished text calls turnPage(true, 1) instead.
                if (this.dialogTextBox.isFinished()) {
                    GameController.engine.resumeScene();
                    GameController.engine.setTransition(0);
                    this.dialogTextBox.pageLines = 2;
                    break;
                }
                this.dialogTextBox.turnPage(true, 1);
                break;
            case -7:
                // Key -7 leaves only while the text is still unfinished.
                if (!this.dialogTextBox.isFinished()) {
                    GameController.engine.resumeScene();
                    GameController.engine.setTransition(0);
                    break;
                }
                break;
        }
        if (!this.dialogTextBox.isFinished()) {
            // The notice, in white, is shown only until the text finishes.
            GameLogic.drawRightKeyNotice(null, "\u8df3\u8fc7", 0, 16777215);
        }
    }

    /**
     * Leaves the current scene the same way the dialog paths do: resume, then transition 0. g is
     * not used.
     */
    public final void resetScene(Graphics g) {
        GameController.engine.resumeScene();
        GameController.engine.setTransition(0);
    }

    /**
     * Steps the choice popup at a fixed y of 263. Result 3 clears isWaiting, and results 0 and 2
     * return before any drawing or input.
     */
    public final void updateChoice(Graphics g) {
        switch (GameController.engine.popup.drawAnimatedBox(g, 0, 320 - (MenuScreen.targetHeight + (MenuScreen.cornerHeight << 1)), true)) {
            case 0:
                return;
            case 2:
                return;
            case 3:
                this.isWaiting = false;
                return;
        }
        this.dialogTextBox.draw(20, 263, Graphics.TOP | Graphics.LEFT, false, 1, true, true, false, 1);
        // Confirm on a finished line either loads the next line or, past lineEnd, falls
        // through to the end block. Key -7 also falls through.
        switch (MainCanvas.previousKey) {
            case -7:
                break;
            case -5:
            case 53:
                if (this.dialogTextBox.isFinished()) {
                    this.lineStart++;
                    if (this.lineStart <= this.lineEnd) {
                        this.loadDialog(this.dialogScript.getLine(this.lineStart));
                        return;
                    }
                    break;
                }
                this.dialogTextBox.turnPage(false, 1);
                return;
            default:
                return;
        }
        this.resultCode = GameController.player.score;
        // The end block sets popup state 2 and calls GameLogic.resetScene(true).
        GameController.engine.popup.setState(2);
        GameLogic.resetScene(true);
    }

    /**
     * Enters the map at the DataTables start point for the current level, with y lowered by sceneIndex, and
     * always starts state 4.
     */
    public final void enterMapCell(byte kindIndex) {
        int x = DataTables.getStageArea(GameController.currentLevel);
        int y = DataTables.getStageFirstMap(GameController.currentLevel) + GameController.sceneIndex;
        byte kind = 4;
        this.pendingAction = -1;
        this.entryArea = x;
        this.entryMap = y;
        this.entryMarker = -1;
        GameController.checkpointPosX = -1;
        GameController.checkpointPosY = -1;
        GameController.bannerTimer = 0;
        this.fighterSpawnTimer = MainCanvas.randomRange(240, 480);
        // Elapsed time is kept when sceneIndex is nonzero and restarts only on a fresh entry.
        if (GameController.sceneIndex == 0) {
            GameController.frameCounter = 0;
        }
        if (GameController.sceneIndex == 0 && GameController.player != null &&
            kind != 4) {
            GameController.player.setHealth(GameController.player.getHealthMax());
        }
        this.startState(kind);
    }

    /**
     * Stores areaId and mapNumber in entryArea and entryMap and markerId in entryMarker, then
     * always starts state 2.
     */
    public final void enterWithPosition(int areaId, int mapNumber, int markerId) {
        this.pendingAction = -1;
        this.entryArea = areaId;
        this.entryMap = mapNumber;
        this.entryMarker = markerId;
        GameController.checkpointPosX = -1;
        GameController.checkpointPosY = -1;
        GameController.bannerTimer = 0;
        this.fighterSpawnTimer = MainCanvas.randomRange(240, 480);
        if (GameController.sceneIndex == 0) {
            GameController.frameCounter = 0;
        }
        // On a fresh entry, unless transitionKind is 4, health is set to the value getHealthMax returns.
        if (GameController.sceneIndex == 0 && GameController.player != null &&
            this.transitionKind != 4) {
            GameController.player.setHealth(GameController.player.getHealthMax());
        }
        this.startState((byte) 2);
    }

    /**
     * Returns the position of the last map object that accepts input 0 and has the given
     * variant. It returns {0, 0} when there are no map objects or no match. It returns null as soon as
     * a null slot is met, even if a match was already found.
     */
    private static int[] findMarkerPosition(int wantedVariant) {
        int[] markerPosition = new int[2];
        if (GameController.mapObjects == null) {
            return markerPosition;
        }
        for (int i = 0; i < GameController.mapObjects.length; ++i) {
            if (GameController.mapObjects[i] == null) {
                return null;
            }
            if (GameController.mapObjects[i].isType(0) &&
                GameController.mapObjects[i].variant == wantedVariant) {
                markerPosition[0] = GameController.mapObjects[i].getPosX();
                markerPosition[1] = GameController.mapObjects[i].getPosY();
            }
        }
        return markerPosition;
    }

    /**
     * While the player is inactive, enables every monster that accepts input 5; with no monster list
     * it does nothing.
     */
    public static void refreshUnitState() {
        if (GameController.monsterList == null) {
            return;
        }
        for (int i = 0; i < GameController.monsterList.size; ++i) {
            if (GameController.monsterList.get(i) != null &&
                GameController.monsterList.get(i).isType(5) && !GameController.player.active) {
                GameController.monsterList.get(i).setEnabled(true);
            }
        }
    }

    /**
     * Markup holds a 4-character header, one separator character, then the text: "0102 Hello"
     * yields "Hello". Text shorter than 5 characters throws from substring.
     */
    private void loadDialog(String markup) {
        // the 4-character header must be numeric
        Integer.parseInt(markup.substring(0, 4).substring(0, 2));
        Integer.parseInt(markup.substring(0, 4).substring(2));
        markup = markup.substring(5);
        // A new TextBox is built for each line, so the state of earlier lines never carries over.
        this.dialogTextBox = new TextBox();
        this.dialogTextBox.pageLines = 2;
        this.dialogTextBox.offset = 0;
        this.dialogTextBox.setText(markup);
        // The layout area depends on dialogBoxStyle; any value other than 0 or 1 leaves the text
        // without a layout. "\n" and "$" are passed to layout as separators.
        switch (this.dialogBoxStyle) {
            case 1:
                this.dialogTextBox.layout(200, 60, "\n", "$", false, true);
                break;
            case 0:
                this.dialogTextBox.layout(94, 45, "\n", "$", false, true);
                break;
        }
        // The popup is reset after every new line is loaded.
        GameController.engine.popup.openPanel();
    }

    /**
     * Platforms the player can land on; moveWithCollision scans them only when the array is
     * non-null, skipping null slots.
     */
    private static ItemSprite[] itemSprites;

    /**
     * Adjusts the sprite's velocity or position for one step so it does not pass through tiles,
     * and for a Player2 can attach it to an item platform; it does not apply the velocity itself.
     */
    public static void moveWithCollision(Sprite2 sprite) {
        if (sprite.getVelY() < 0) {
            // Moving up: stop below ceiling tiles (99)
            int firstCol;
            int lastCol;
            // The columns checked depend on the facing. Facing 2 (right) makes the frame span
            // rightward from posX minus anchorX by frameWidth; facing 1 makes it span leftward to
            // posX plus anchorX; otherwise only the column under posX is tested. Example with
            // column width 16, posX 40, anchorX 6, frameWidth 20 and facing 2: columns 2 through 3.
            if (sprite.isFacingDir(2)) {
                firstCol = (sprite.getPosX() - sprite.anchorX) / GameController.camera.getAreaCellWidth();
                lastCol = (sprite.getPosX() - sprite.anchorX + sprite.frameWidth) / GameController.camera.getAreaCellWidth();
            } else if (sprite.isFacingDir(1)) {
                firstCol = (sprite.getPosX() + sprite.anchorX - sprite.frameWidth) / GameController.camera.getAreaCellWidth();
                lastCol = (sprite.getPosX() + sprite.anchorX) / GameController.camera.getAreaCellWidth();
            } else {
                firstCol = lastCol = sprite.getPosX() / GameController.camera.getAreaCellWidth();
            }
            // Rows run from the sprite's top, posY minus anchorY, to where that top will be after
            // velY. Because velY is negative, endRow is at or above startRow and the loop counts
            // down.
            int startRow = (sprite.getPosY() - sprite.anchorY) / GameController.camera.getAreaCellHeight();
            int endRow = (sprite.getPosY() - sprite.anchorY + sprite.getVelY()) / GameController.camera.getAreaCellHeight();
            for (int row = startRow; row >= endRow; row--) {
                for (int col = firstCol; col <= lastCol; col++) {
                    // A hit puts the top edge one unit below the ceiling row's bottom edge, adding
                    // anchorY back to get posY. Example with row height 16, anchorY 10 and a
                    // ceiling in row 3: posY becomes 64 plus 10 plus 1, which is 75.
                    if (GameController.tileAtCell(row, col) == 99) {
                        sprite.setPosY((row + 1) * GameController.camera.getAreaCellHeight() + sprite.anchorY + 1);
                        sprite.setVelY(0);
                        sprite.rebuildBoxes();
                        // This break leaves only the column loop; the row loop keeps its
                        // precomputed bounds, so a ceiling in a higher row overwrites posY again.
                        break;
                    }
                }
            }
        } else {
            // Downward or zero motion tests a single column under posX, from the current row to
            // the row that posY plus velY falls into.
            int col = sprite.getPosX() / GameController.camera.getAreaCellWidth();
            int startRow = sprite.getPosY() / GameController.camera.getAreaCellHeight();
            int endRow = (sprite.getPosY() + sprite.getVelY()) / GameController.camera.getAreaCellHeight();
            // Item platforms are checked only for a Player2 that is not on the floor.
            // containsPoint is tried at the current position and halfway along this step's fall,
            // so a platform crossed midway is also found.
            if (GameController.itemSprites != null && !sprite.isOnFloor() && sprite instanceof Player2) {
                for (int index = 0; index < GameController.itemSprites.length; index++) {
                    if (GameController.itemSprites[index] != null && (GameController.itemSprites[index].containsPoint(sprite.getPosX(), sprite.getPosY()) || GameController.itemSprites[index].containsPoint(sprite.getPosX(), sprite.getPosY() + sprite.getVelY() / 2))) {
                        // The item's boxes are rebuilt on contact even when the player is in state 18; in
                        // that case no landing happens and the scan moves to the next item.
                        GameController.itemSprites[index].rebuildBoxes();
                        if (!((Player2) sprite).isState(18)) {
                            // Snaps posY to the middle of the item's box, shifted up by half of
                            // the item's own velY. Example: boxY 100, boxHeight 20 and item velY 4
                            // give 100 plus 8, so posY is 108.
                            sprite.setPosY(GameController.itemSprites[index].boxY + (GameController.itemSprites[index].boxHeight - GameController.itemSprites[index].getVelY()) / 2);
                            sprite.setVelY(0);
                            sprite.rebuildBoxes();
                            // Kinds 5 and 6 get enterState(3) on the item before the attach and later
                            // trigger requestAction(7) on the shared instance; other kinds only
                            // attach.
                            switch (GameController.itemSprites[index].getType()) {
                                case 5:
                                case 6:
                                    GameController.itemSprites[index].enterState(3);
                                    break;
                                default:
                                    break;
                            }
                            ((Player2) sprite).attach(true, GameController.itemSprites[index]);
                            sprite.enterState(1);
                            switch (GameController.itemSprites[index].getType()) {
                                case 5:
                                case 6:
                                    GameController.instance.requestAction(7);
                                    break;
                                default:
                                    break;
                            }
                            sprite.rebuildBoxes();
                            // Returning here skips the tile landing loop, the horizontal slope
                            // pass and the trailing rebuildBoxes, so the first matching item wins.
                            return;
                        }
                    }
                }
            }

            // Moving down: land on floor and slope tiles
            for (int row = startRow; row <= endRow; row++) {
                // isBlocking gates every landing. isSlopeTile separates the slope codes, handled
                // by the switch, from flat tiles, handled by the else branch.
                int tile = GameController.tileAtCell(row, col);
                if (GameController.isBlocking(tile)) {
                    if (GameController.isSlopeTile(tile)) {
                        switch (tile) {
                            case 4:
                            case 5: {
                                // offset is posX's distance from the column's left edge, equal to
                                // posX modulo the column width for non-negative posX. Codes 4 and
                                // 5 rise toward the right, with the surface at the row bottom
                                // minus offset. Example with 16 by 16 tiles, row 2 and posX 37:
                                // offset 5 and surface 43, so a sprite at posY 40 with velY 6 gets
                                // velY 3.
                                int offset = sprite.getPosX() - sprite.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                // Slope branches do not check that posY starts above the surface,
                                // so a sprite already below the line in this row gets a negative
                                // velY that lifts it onto the line.
                                if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - offset) {
                                    sprite.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - offset - sprite.getPosY());
                                    // On an exact column boundary offset is 0, so the surface
                                    // would be the row bottom itself, which is the next row's top;
                                    // the extra unit stops the sprite one above it.
                                    if (sprite.getPosX() % GameController.camera.getAreaCellWidth() == 0) {
                                        sprite.setVelY(sprite.getVelY() - 1);
                                    }
                                    GameController.markGrounded(sprite);
                                }
                                break;
                            }
                            case 6:
                            case 7: {
                                // Codes 6 and 7 fall toward the right, with the surface starting
                                // at the row top and moving down by offset. Example with 16 by 16
                                // tiles, row 2 and posX 37: the surface is 32 plus 5, which is 37.
                                int offset = sprite.getPosX() - sprite.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                if (sprite.getPosY() + sprite.getVelY() >= row * GameController.camera.getAreaCellHeight() + offset) {
                                    sprite.setVelY(row * GameController.camera.getAreaCellHeight() + offset - sprite.getPosY());
                                    GameController.markGrounded(sprite);
                                }
                                break;
                            }
                            case 8: {
                                // Code 8 is flat at the row bottom minus groundInset for offsets up
                                // to groundInset, then rises like codes 4 and 5; the two pieces meet
                                // where offset equals groundInset. Example with 16 by 16 tiles,
                                // groundInset 4, row 1 and posX 26: offset 10 is past 4, so the
                                // surface is 32 minus 10, which is 22.
                                int tileLeft = sprite.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                int surface = GameController.camera.getGroundInset();
                                if (sprite.getPosX() - tileLeft > surface) {
                                    int offset = sprite.getPosX() - tileLeft;
                                    if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - offset) {
                                        sprite.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - offset - sprite.getPosY());
                                        if (sprite.getPosX() % GameController.camera.getAreaCellWidth() == 0) {
                                            sprite.setVelY(sprite.getVelY() - 1);
                                        }
                                        GameController.markGrounded(sprite);
                                    }
                                    break;
                                }
                                // Flat part of a mixed tile uses the same test as a plain floor,
                                // so a sprite that starts below this surface is not caught by this
                                // row.
                                if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()
                                        && sprite.getPosY() <= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                                    sprite.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() - sprite.getPosY());
                                    GameController.markGrounded(sprite);
                                }
                                break;
                            }
                            case 9: {
                                // Code 9 mirrors code 8. rest makes the bound, column width minus
                                // rest, equal groundInset, so offsets below groundInset take the rising
                                // slope and the rest of the tile is flat at the row bottom minus
                                // groundInset. Example with width 16, groundInset 4 and offset 2: the
                                // surface is the row bottom minus 2.
                                int tileLeft = sprite.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                int rest = GameController.camera.getAreaCellWidth() - GameController.camera.getGroundInset();
                                if (sprite.getPosX() - tileLeft < GameController.camera.getAreaCellWidth() - rest) {
                                    int offset = sprite.getPosX() - tileLeft;
                                    if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - offset) {
                                        sprite.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - offset - sprite.getPosY());
                                        if (sprite.getPosX() % GameController.camera.getAreaCellWidth() == 0) {
                                            sprite.setVelY(sprite.getVelY() - 1);
                                        }
                                        GameController.markGrounded(sprite);
                                    }
                                    break;
                                }
                                if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()
                                        && sprite.getPosY() <= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                                    sprite.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() - sprite.getPosY());
                                    GameController.markGrounded(sprite);
                                }
                                break;
                            }
                            case 10: {
                                // In code 10, offsets beyond column width minus groundInset take the
                                // falling slope at row top plus offset, and the left part is flat
                                // at the row bottom minus groundInset. Example with 16 by 16 tiles
                                // and groundInset 4: the bound is 12, and at offset 13 the surface is
                                // row top plus 13.
                                int tileLeft = sprite.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                int rest = GameController.camera.getAreaCellWidth() - GameController.camera.getGroundInset();
                                if (sprite.getPosX() - tileLeft > rest) {
                                    int offset = sprite.getPosX() - tileLeft;
                                    if (sprite.getPosY() + sprite.getVelY() >= row * GameController.camera.getAreaCellHeight() + offset) {
                                        sprite.setVelY(row * GameController.camera.getAreaCellHeight() + offset - sprite.getPosY());
                                        GameController.markGrounded(sprite);
                                    }
                                    break;
                                }
                                if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()
                                        && sprite.getPosY() <= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                                    sprite.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() - sprite.getPosY());
                                    GameController.markGrounded(sprite);
                                }
                                break;
                            }
                            case 11: {
                                // In code 11, offsets below column width minus groundInset take the
                                // falling slope and the right part is flat. Example with width 16
                                // and groundInset 4: offsets 0 to 11 are slope.
                                int tileLeft = sprite.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                int surface = GameController.camera.getGroundInset();
                                if (sprite.getPosX() - tileLeft < GameController.camera.getAreaCellWidth() - surface) {
                                    int offset = sprite.getPosX() - tileLeft;
                                    if (sprite.getPosY() + sprite.getVelY() >= row * GameController.camera.getAreaCellHeight() + offset) {
                                        sprite.setVelY(row * GameController.camera.getAreaCellHeight() + offset - sprite.getPosY());
                                        GameController.markGrounded(sprite);
                                    }
                                    break;
                                }
                                if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()
                                        && sprite.getPosY() <= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                                    sprite.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() - sprite.getPosY());
                                    GameController.markGrounded(sprite);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()
                            && sprite.getPosY() <= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                        sprite.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() - sprite.getPosY());
                        GameController.markGrounded(sprite);
                    }
                }
            }
        }

        // rebuildBoxes runs after the vertical pass whichever branch was taken; a true isOnFloor then
        // skips the horizontal pass.
        sprite.rebuildBoxes();
        if (sprite.isOnFloor()) {
            return;
        }

        // Horizontal movement against slope tiles at the next position
        int nextX = sprite.getPosX() + sprite.getVelX();
        // The tile is looked up at the point the sprite would reach after adding both velocities,
        // not at its current position.
        int nextY = sprite.getPosY() + sprite.getVelY();
        int tileCol = nextX / GameController.camera.getAreaCellWidth();
        int tileRow = nextY / GameController.camera.getAreaCellHeight();
        int tileLeft = tileCol * GameController.camera.getAreaCellWidth();
        int tileTop = tileRow * GameController.camera.getAreaCellHeight();
        switch (GameController.tileAtCell(tileRow, tileCol)) {
            case 4:
            case 5:
            // Codes 4, 5 and 8 treat the tile as a rise from its bottom-left corner. When the
            // horizontal distance from the left edge exceeds the vertical distance to the bottom,
            // the point lies under the diagonal, and posX is set so that the two distances match;
            // code 8's flat part is not considered here. Example with tileLeft 32, tileBottom 48
            // and next point (42, 45): 10 exceeds 3, so posX becomes 42 minus 7, which is 35.
            case 8: {
                int tileBottom = tileTop + GameController.camera.getAreaCellHeight();
                if (Math.abs(nextX - tileLeft) > Math.abs(nextY - tileBottom)) {
                    sprite.setPosX(nextX - (Math.abs(nextX - tileLeft) - Math.abs(nextY - tileBottom)));
                    GameController.markGrounded(sprite);
                }
                break;
            }
            case 6:
            case 7:
            case 11: {
                // Codes 6, 7 and 11 mirror this from the bottom-right corner, moving posX right
                // until its distance to the right edge equals the height above the bottom. Example
                // with tileRight 48, tileBottom 48 and next point (40, 45): 8 exceeds 3, so posX
                // becomes 40 plus 5, which is 45.
                int tileRight = tileLeft + GameController.camera.getAreaCellWidth();
                int tileBottom = tileTop + GameController.camera.getAreaCellHeight();
                if (Math.abs(nextX - tileRight) > Math.abs(nextY - tileBottom)) {
                    sprite.setPosX(nextX + (Math.abs(nextX - tileRight) - Math.abs(nextY - tileBottom)));
                    GameController.markGrounded(sprite);
                }
                break;
            }
            case 9: {
                int tileBottom = tileTop + GameController.camera.getAreaCellHeight();
                // Code 9 uses the left-corner rule only while the next point is less than groundInset
                // above the row bottom.
                if (Math.abs(nextY - tileBottom) < GameController.camera.getGroundInset() && Math.abs(nextX - tileLeft) > Math.abs(nextY - tileBottom)) {
                    sprite.setPosX(nextX - (Math.abs(nextX - tileLeft) - Math.abs(nextY - tileBottom)));
                    GameController.markGrounded(sprite);
                }
                break;
            }
            case 10: {
                int tileRight = tileLeft + GameController.camera.getAreaCellWidth();
                int tileBottom = tileTop + GameController.camera.getAreaCellHeight();
                // Code 10 uses the right-corner rule under the same height limit of groundInset above
                // the row bottom.
                if (Math.abs(nextY - tileBottom) < GameController.camera.getGroundInset() && Math.abs(nextX - tileRight) > Math.abs(nextY - tileBottom)) {
                    sprite.setPosX(nextX + (Math.abs(nextX - tileRight) - Math.abs(nextY - tileBottom)));
                    GameController.markGrounded(sprite);
                }
                break;
            }
            case 12:
                // Code 12 snaps the sprite one unit inside the tile's left edge and one unit above
                // its top edge and stops vertical motion; code 13 below puts it exactly on the
                // tile's top-right corner.
                sprite.setPosX(tileCol * GameController.camera.getAreaCellWidth() + 1);
                sprite.setPosY(tileRow * GameController.camera.getAreaCellHeight() - 1);
                sprite.setVelY(0);
                GameController.markGrounded(sprite);
                break;
            case 13:
                sprite.setPosX((tileCol + 1) * GameController.camera.getAreaCellWidth());
                sprite.setPosY(tileRow * GameController.camera.getAreaCellHeight());
                sprite.setVelY(0);
                GameController.markGrounded(sprite);
                break;
            default:
                break;
        }
        // Second rebuildBoxes after the horizontal pass, run whether or not anything moved.
        sprite.rebuildBoxes();
    }

    /**
     * Ends an actor's move after any contact: horizontal speed is cleared and the on-floor flag is
     * set, which moveActor then reads to skip its horizontal pass.
     */
    private static void haltActor(MapSprite actor) {
        actor.setVelX(0);
        actor.setOnFloor(true);
        actor.enterState(3);
    }

    /**
     * Marks the sprite as standing on ground after a floor or slope contact: the on-floor flag is
     * set, so moveWithCollision then skips its horizontal pass and falling states
     * end on the next tick.
     */
    private static void markGrounded(Sprite2 sprite) {
        sprite.setOnFloor(true);
    }

    /**
     * Applies the same tile rules as moveWithCollision to MapSprite actors, with these
     * differences: the ceiling test measures from posY minus frameHeight, there are no item
     * platforms, every contact calls haltActor, and flat surfaces use a strict test.
     */
    public static void moveActor(MapSprite actor) {
        if (actor.getVelY() < 0) {
            // Moving up: stop below ceiling tiles (99)
            int firstCol;
            int lastCol;
            // Column span per facing is computed exactly as in moveWithCollision.
            if (actor.isFacingDir(2)) {
                firstCol = (actor.getPosX() - actor.anchorX) / GameController.camera.getAreaCellWidth();
                lastCol = (actor.getPosX() - actor.anchorX + actor.frameWidth) / GameController.camera.getAreaCellWidth();
            } else if (actor.isFacingDir(1)) {
                firstCol = (actor.getPosX() + actor.anchorX - actor.frameWidth) / GameController.camera.getAreaCellWidth();
                lastCol = (actor.getPosX() + actor.anchorX) / GameController.camera.getAreaCellWidth();
            } else {
                firstCol = lastCol = actor.getPosX() / GameController.camera.getAreaCellWidth();
            }
            // Ceiling rows span from the actor's top, posY minus frameHeight, to that top after
            // velY.
            int startRow = (actor.getPosY() - actor.frameHeight) / GameController.camera.getAreaCellHeight();
            int endRow = (actor.getPosY() - actor.frameHeight + actor.getVelY()) / GameController.camera.getAreaCellHeight();
            for (int row = startRow; row >= endRow; row--) {
                for (int col = firstCol; col <= lastCol; col++) {
                    // There is no break here, so every matching cell overwrites posY and the last
                    // hit in scan order, the highest row, decides. Example with row height 16,
                    // frameHeight 24 and a ceiling in row 2: posY becomes 48 plus 24, which is 72,
                    // with no extra unit.
                    if (GameController.tileAtCell(row, col) == 99) {
                        actor.setPosY((row + 1) * GameController.camera.getAreaCellHeight() + actor.frameHeight);
                        actor.setVelY(0);
                        actor.enterState(3);
                    }
                }
            }
        } else {
            // Moving down: land on floor and slope tiles
            int col = actor.getPosX() / GameController.camera.getAreaCellWidth();
            int startRow = actor.getPosY() / GameController.camera.getAreaCellHeight();
            // The landing range runs from the row holding posY to the row holding posY plus velY,
            // in one column under posX.
            int endRow = (actor.getPosY() + actor.getVelY()) / GameController.camera.getAreaCellHeight();
            for (int row = startRow; row <= endRow; row++) {
                int tile = GameController.tileAtCell(row, col);
                if (GameController.isBlocking(tile)) {
                    // Slope geometry for each code is identical to moveWithCollision; only the
                    // stop action differs.
                    if (GameController.isSlopeTile(tile)) {
                        switch (tile) {
                            case 4:
                            case 5: {
                                int offset = actor.getPosX() - actor.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - offset) {
                                    actor.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - offset - actor.getPosY());
                                    if (actor.getPosX() % GameController.camera.getAreaCellWidth() == 0) {
                                        actor.setVelY(actor.getVelY() - 1);
                                    }
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            case 6:
                            case 7: {
                                int offset = actor.getPosX() - actor.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                if (actor.getPosY() + actor.getVelY() >= row * GameController.camera.getAreaCellHeight() + offset) {
                                    actor.setVelY(row * GameController.camera.getAreaCellHeight() + offset - actor.getPosY());
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            case 8: {
                                int tileLeft = actor.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                int surface = GameController.camera.getGroundInset();
                                if (actor.getPosX() - tileLeft > surface) {
                                    int offset = actor.getPosX() - tileLeft;
                                    if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - offset) {
                                        actor.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - offset - actor.getPosY());
                                        if (actor.getPosX() % GameController.camera.getAreaCellWidth() == 0) {
                                            actor.setVelY(actor.getVelY() - 1);
                                        }
                                        GameController.haltActor(actor);
                                    }
                                    break;
                                }
                                // The strict < here, unlike moveWithCollision, means an actor
                                // whose posY already equals the flat surface is not caught by this
                                // row.
                                if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() && actor.getPosY() < (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                                    actor.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() - actor.getPosY());
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            case 9: {
                                int tileLeft = actor.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                int rest = GameController.camera.getAreaCellWidth() - GameController.camera.getGroundInset();
                                if (actor.getPosX() - tileLeft < GameController.camera.getAreaCellWidth() - rest) {
                                    int offset = actor.getPosX() - tileLeft;
                                    if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - offset) {
                                        actor.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - offset - actor.getPosY());
                                        if (actor.getPosX() % GameController.camera.getAreaCellWidth() == 0) {
                                            actor.setVelY(actor.getVelY() - 1);
                                        }
                                        GameController.haltActor(actor);
                                    }
                                    break;
                                }
                                if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() && actor.getPosY() < (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                                    actor.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() - actor.getPosY());
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            case 10: {
                                int tileLeft = actor.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                int rest = GameController.camera.getAreaCellWidth() - GameController.camera.getGroundInset();
                                if (actor.getPosX() - tileLeft > rest) {
                                    int offset = actor.getPosX() - tileLeft;
                                    if (actor.getPosY() + actor.getVelY() >= row * GameController.camera.getAreaCellHeight() + offset) {
                                        actor.setVelY(row * GameController.camera.getAreaCellHeight() + offset - actor.getPosY());
                                        GameController.haltActor(actor);
                                    }
                                    break;
                                }
                                if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() && actor.getPosY() < (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                                    actor.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() - actor.getPosY());
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            case 11: {
                                int tileLeft = actor.getPosX() / GameController.camera.getAreaCellWidth() * GameController.camera.getAreaCellWidth();
                                int surface = GameController.camera.getGroundInset();
                                if (actor.getPosX() - tileLeft < GameController.camera.getAreaCellWidth() - surface) {
                                    int offset = actor.getPosX() - tileLeft;
                                    if (actor.getPosY() + actor.getVelY() >= row * GameController.camera.getAreaCellHeight() + offset) {
                                        actor.setVelY(row * GameController.camera.getAreaCellHeight() + offset - actor.getPosY());
                                        GameController.haltActor(actor);
                                    }
                                    break;
                                }
                                if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() && actor.getPosY() < (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                                    actor.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() - actor.getPosY());
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() && actor.getPosY() < (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                        actor.setVelY((row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset() - actor.getPosY());
                        GameController.haltActor(actor);
                    }
                }
            }
        }

        // onFloor is true after any vertical contact because haltActor set it, so the horizontal
        // pass runs only when no contact occurred and the flag was false on entry; rebuildBoxes is called
        // only on this early exit.
        if (actor.isOnFloor()) {
            actor.rebuildBoxes();
            return;
        }

        // Horizontal movement against slope tiles at the next position
        int nextX = actor.getPosX() + actor.getVelX();
        int nextY = actor.getPosY() + actor.getVelY();
        int tileCol = nextX / GameController.camera.getAreaCellWidth();
        int tileRow = nextY / GameController.camera.getAreaCellHeight();
        int tileLeft = tileCol * GameController.camera.getAreaCellWidth();
        int tileTop = tileRow * GameController.camera.getAreaCellHeight();
        // Horizontal corrections match moveWithCollision case by case, with the same corner rules,
        // but each contact halts the actor and returns at once.
        switch (GameController.tileAtCell(tileRow, tileCol)) {
            case 4:
            case 5:
            case 8: {
                int tileBottom = tileTop + GameController.camera.getAreaCellHeight();
                if (Math.abs(nextX - tileLeft) > Math.abs(nextY - tileBottom)) {
                    actor.setPosX(nextX - (Math.abs(nextX - tileLeft) - Math.abs(nextY - tileBottom)));
                    GameController.haltActor(actor);
                    return;
                }
                break;
            }
            case 6:
            case 7:
            case 11: {
                int tileRight = tileLeft + GameController.camera.getAreaCellWidth();
                int tileBottom = tileTop + GameController.camera.getAreaCellHeight();
                if (Math.abs(nextX - tileRight) > Math.abs(nextY - tileBottom)) {
                    actor.setPosX(nextX + (Math.abs(nextX - tileRight) - Math.abs(nextY - tileBottom)));
                    GameController.haltActor(actor);
                    return;
                }
                break;
            }
            case 9: {
                int tileBottom = tileTop + GameController.camera.getAreaCellHeight();
                if (Math.abs(nextY - tileBottom) < GameController.camera.getGroundInset() && Math.abs(nextX - tileLeft) > Math.abs(nextY - tileBottom)) {
                    actor.setPosX(nextX - (Math.abs(nextX - tileLeft) - Math.abs(nextY - tileBottom)));
                    GameController.haltActor(actor);
                    return;
                }
                break;
            }
            case 10: {
                int tileRight = tileLeft + GameController.camera.getAreaCellWidth();
                int tileBottom = tileTop + GameController.camera.getAreaCellHeight();
                if (Math.abs(nextY - tileBottom) < GameController.camera.getGroundInset() && Math.abs(nextX - tileRight) > Math.abs(nextY - tileBottom)) {
                    actor.setPosX(nextX + (Math.abs(nextX - tileRight) - Math.abs(nextY - tileBottom)));
                    GameController.haltActor(actor);
                    return;
                }
                break;
            }
            case 12:
                // Code 12 places the actor one unit right of the tile's left edge and one unit
                // above its top; code 13 places it exactly at the top-right corner.
                actor.setPosX(tileCol * GameController.camera.getAreaCellWidth() + 1);
                actor.setPosY(tileRow * GameController.camera.getAreaCellHeight() - 1);
                actor.setVelY(0);
                GameController.haltActor(actor);
                return;
            case 13:
                actor.setPosX((tileCol + 1) * GameController.camera.getAreaCellWidth());
                actor.setPosY(tileRow * GameController.camera.getAreaCellHeight());
                actor.setVelY(0);
                GameController.haltActor(actor);
                break;
            default:
                break;
        }
    }

    /**
     * Clamps the static player horizontally, then pushes it out of blocking tiles on the side
     * chosen by getMoveDirection. Four clamps run in order, each on posX plus or minus half of
     * frameWidth: scroll minimum, scroll maximum, 0 and layer width. Where these ranges disagree,
     * the later layer bounds win. Example with frameWidth 20 and Viewport.getScrollMinX() 100: posX 105
     * becomes 110.
     */
    private static void clampPlayerX(boolean flag) {
        // Keep the player inside the scroll bounds and the layer
        if (GameController.player.getPosX() - (GameController.player.frameWidth >> 1) < Viewport.getScrollMinX()) {
            GameController.player.setPosX(Viewport.getScrollMinX() + (GameController.player.frameWidth >> 1));
        }
        if (GameController.player.getPosX() + (GameController.player.frameWidth >> 1) > Viewport.getScrollMaxX()) {
            GameController.player.setPosX(Viewport.getScrollMaxX() - (GameController.player.frameWidth >> 1));
        }
        if (GameController.player.getPosX() - (GameController.player.frameWidth >> 1) < 0) {
            GameController.player.setPosX(GameController.player.frameWidth >> 1);
        }
        if (GameController.player.getPosX() + (GameController.player.frameWidth >> 1) > GameController.camera.getMapPixelWidth()) {
            GameController.player.setPosX(GameController.camera.getMapPixelWidth() - (GameController.player.frameWidth >> 1));
        }
        // Rows from the feet at posY up to the top at posY minus frameHeight are scanned from
        // bottom to top.
        int bottomRow = GameController.player.getPosY() / GameController.camera.getAreaCellHeight();
        int topRow = (GameController.player.getPosY() - GameController.player.frameHeight) / GameController.camera.getAreaCellHeight();
        // Push the player out of walls (99) and raised tiles (2) in the moving direction
        switch (GameController.player.getMoveDirection()) {
            // Direction 1 tests one column, chosen from posX, anchorX and frameWidth by facing
            // 1, and pushes the player to one unit past that column's right edge. The snap
            // offset is chosen by facing 2 instead.
            case 1: {
                int col;
                if (GameController.player.isFacingDir(1)) {
                    col = (GameController.player.getPosX() - GameController.player.anchorX) / GameController.camera.getAreaCellWidth();
                } else {
                    col = (GameController.player.getPosX() + GameController.player.anchorX - GameController.player.frameWidth) / GameController.camera.getAreaCellWidth();
                }
                for (int row = bottomRow; row >= topRow; row--) {
                    // A code 99 cell ends the method right after the push.
                    if (GameController.tileAtCell(row, col) == 99) {
                        if (GameController.player.isFacingDir(2)) {
                            GameController.player.setPosX((col + 1) * GameController.camera.getAreaCellWidth() + GameController.player.anchorX + 1);
                            return;
                        }
                        GameController.player.setPosX((col + 1) * GameController.camera.getAreaCellWidth() + GameController.player.frameWidth - GameController.player.anchorX + 1);
                        return;
                    }
                    // Code 2 blocks only when the feet are lower than groundInset above that row's
                    // bottom, and the loop continues upward after the push. Example with row
                    // height 16, groundInset 4 and row 3: it blocks when posY exceeds 60.
                    if (GameController.tileAtCell(row, col) == 2 && GameController.player.getPosY() > (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                        if (GameController.player.isFacingDir(2)) {
                            GameController.player.setPosX((col + 1) * GameController.camera.getAreaCellWidth() + GameController.player.anchorX + 1);
                        } else {
                            GameController.player.setPosX((col + 1) * GameController.camera.getAreaCellWidth() + GameController.player.frameWidth - GameController.player.anchorX + 1);
                        }
                    }
                }
                break;
            }
            // Direction 2 mirrors direction 1, placing the player one unit left of the blocking
            // column's left edge. Example with column width 16, col 5, anchorX 6 and not facing 2:
            // posX becomes 80 minus 6 minus 1, which is 73.
            case 2: {
                int col;
                if (GameController.player.isFacingDir(1)) {
                    col = (GameController.player.getPosX() - GameController.player.anchorX + GameController.player.frameWidth) / GameController.camera.getAreaCellWidth();
                } else {
                    col = (GameController.player.getPosX() + GameController.player.anchorX) / GameController.camera.getAreaCellWidth();
                }
                for (int row = bottomRow; row >= topRow; row--) {
                    if (GameController.tileAtCell(row, col) == 99) {
                        if (GameController.player.isFacingDir(2)) {
                            GameController.player.setPosX(col * GameController.camera.getAreaCellWidth() - GameController.player.frameWidth + GameController.player.anchorX - 1);
                            return;
                        }
                        GameController.player.setPosX(col * GameController.camera.getAreaCellWidth() - GameController.player.anchorX - 1);
                        return;
                    }
                    if (GameController.tileAtCell(row, col) == 2 && GameController.player.getPosY() > (row + 1) * GameController.camera.getAreaCellHeight() - GameController.camera.getGroundInset()) {
                        if (GameController.player.isFacingDir(2)) {
                            GameController.player.setPosX(col * GameController.camera.getAreaCellWidth() - GameController.player.frameWidth + GameController.player.anchorX - 1);
                        } else {
                            GameController.player.setPosX(col * GameController.camera.getAreaCellWidth() - GameController.player.anchorX - 1);
                        }
                    }
                }
                return;
            }
            // Other directions get only the bound clamps above.
            default:
                break;
        }
    }

    /**
     * Recenters the view on the focused sprite's current position, so originX, originY and the
     * rectangles follow it.
     */
    private void refocus() {
        if (GameController.focusSprite != null) {
            GameController.updateView(GameController.focusSprite.getPosX(), GameController.focusSprite.getPosY());
        }
    }

    /**
     * Keeps exactly one level of history: the previous mode moves to prevCameraMode and is lost on
     * the next push.
     */
    private static void pushMode(int mode) {
        GameController.prevCameraMode = GameController.cameraMode;
        GameController.cameraMode = mode;
    }

    /**
     * Sets the sprite that refocus follows. A non-null target pushes mode 3 when alternate is true
     * and mode 1 otherwise; a null target clears the focus and leaves the modes untouched.
     */
    private void setFocus(Sprite2 target, boolean alternate) {
        GameController.focusSprite = target;
        if (target != null) {
            GameController.pushMode(alternate ? 3 : 1);
        }
    }

    /**
     * Places a 240 by 320 window, with half-sizes 120 and 160, around the given center and derives
     * every view rectangle from it. viewRect, outerRect and paddedRect must already be allocated
     * with four slots, or this throws a NullPointerException or an index exception.
     */
    private static void updateView(int centerX, int centerY) {
        // The center is first clamped so the window stays inside the layer. Example with layer
        // width 1000: centerX 50 becomes 120, giving originX 0, and 990 becomes 880, giving a
        // right edge of 1000.
        if (centerY < 160) {
            centerY = 160;
        } else if (centerY > GameController.camera.getMapPixelHeight() - 160) {
            centerY = GameController.camera.getMapPixelHeight() - 160;
        }
        if (centerX < 120) {
            centerX = 120;
        } else if (centerX > GameController.camera.getMapPixelWidth() - 120) {
            centerX = GameController.camera.getMapPixelWidth() - 120;
        }
        // A layer no wider than 120 is centered outright; the height test uses the same 120
        // threshold, not 160.
        if (GameController.camera.getMapPixelWidth() <= 120) {
            centerX = GameController.camera.getMapPixelWidth() >> 1;
        }
        if (GameController.camera.getMapPixelHeight() <= 120) {
            centerY = GameController.camera.getMapPixelHeight() >> 1;
        }
        // originX and originY always equal viewRect[0] and viewRect[1].
        GameController.originX = centerX - 120;
        GameController.originY = centerY - 160;
        GameController.viewRect[0] = centerX - 120;
        GameController.viewRect[1] = centerY - 160;
        GameController.viewRect[2] = centerX + 120;
        GameController.viewRect[3] = centerY + 160;
        // outerRect extends a full window size past the center on each side, doubling the visible
        // width and height.
        GameController.outerRect[0] = centerX - 240;
        GameController.outerRect[1] = centerY - 320;
        GameController.outerRect[2] = centerX + 240;
        GameController.outerRect[3] = centerY + 320;
        // paddedRect is computed from viewRect, so it must come after those four writes. It adds
        // twice the column width horizontally and twice the row height vertically. Example with 16
        // by 16 tiles and viewRect[0] 100: paddedRect[0] is 68.
        GameController.paddedRect[0] = GameController.viewRect[0] - (GameController.camera.getAreaCellWidth() << 1);
        GameController.paddedRect[1] = GameController.viewRect[1] - (GameController.camera.getAreaCellHeight() << 1);
        GameController.paddedRect[2] = GameController.viewRect[2] + (GameController.camera.getAreaCellWidth() << 1);
        GameController.paddedRect[3] = GameController.viewRect[3] + (GameController.camera.getAreaCellHeight() << 1);
    }

    private static int baseRate = 0;
    private static int baseRate2 = 0;
    /**
     * Distance of one walker step in camera mode 2, also used as the arrival tolerance; with a
     * value of 0 the walker never moves and never arrives.
     */
    private static int moveStep;
    private static int targetX;
    private static int targetY;
    /**
     * Current walker position in camera mode 2, moved toward targetX/targetY each frame and handed
     * to updateView.
     */
    private static int walkX;
    private static int walkY;
    /**
     * Selects the updateCamera branch: 1 follows an actor, 2 walks toward a target, 3 only clamps;
     * any other value leaves the camera alone.
     */
    private static int cameraMode;
    /**
     * Camera mode that pushMode replaced; the mode 2 walker goes back to it on arrival.
     */
    private static int prevCameraMode;
    private int animFrame;

    /**
     * Case 1 returns straight after update, so only modes 2 and 3 reach the scrollBy at the end,
     * which places the view at the scroll position minus the viewport offset.
     */
    private void updateCamera(Sprite2 actor) {
        switch (cameraMode) {
            case 1:
                refocus();
                camera.update(actor.getPosX(), actor.getPosY(), true, true, actor.isFacingDir(2));
                return;
            case 2:
                {
                    // Walk toward the target with five greedy steps, picking the
                    // neighbouring position with the smallest distance each time.
                    int[] distances = new int[8];
                    // Five steps run per call, so the walker can cover up to five times moveStep
                    // on each axis per frame.
                    for (int step = 4; step > -1; step--) {
                        // Each entry is the Manhattan distance to the target after one candidate
                        // move: entries 0-3 move along one axis, entries 4-7 diagonally.
                        distances[0] = Math.abs(targetX - (walkX - moveStep)) + Math.abs(targetY - walkY);
                        distances[1] = Math.abs(targetX - (walkX + moveStep)) + Math.abs(targetY - walkY);
                        distances[2] = Math.abs(targetX - walkX) + Math.abs(targetY - (walkY - moveStep));
                        distances[3] = Math.abs(targetX - walkX) + Math.abs(targetY - (walkY + moveStep));
                        distances[4] = Math.abs(targetX - (walkX - moveStep)) + Math.abs(targetY - (walkY - moveStep));
                        distances[5] = Math.abs(targetX - (walkX - moveStep)) + Math.abs(targetY - (walkY + moveStep));
                        distances[6] = Math.abs(targetX - (walkX + moveStep)) + Math.abs(targetY - (walkY + moveStep));
                        distances[7] = Math.abs(targetX - (walkX + moveStep)) + Math.abs(targetY - (walkY - moveStep));
                        // Scanning downward with a strict comparison keeps index 0 if it ties for
                        // the minimum, and otherwise picks the highest index among equal minima.
                        // Example: walker (0,0), target (10,10), step 2 gives distances
                        // 22,18,22,18,24,20,16,20, so index 6 wins and both coordinates grow by 2.
                        int best = 0;
                        for (int idx = distances.length - 1; idx >= 0; idx--) {
                            if (distances[idx] < distances[best]) {
                                best = idx;
                            }
                        }
                        // There is no option to stay put, so a walker already on the target still
                        // moves one step, to the left, because index 0 ties for the minimum there.
                        switch (best) {
                            case 0:
                                walkX -= moveStep;
                                break;
                            case 1:
                                walkX += moveStep;
                                break;
                            case 2:
                                walkY -= moveStep;
                                break;
                            case 3:
                                walkY += moveStep;
                                break;
                            case 4:
                                walkX -= moveStep;
                                walkY -= moveStep;
                                break;
                            case 5:
                                walkX -= moveStep;
                                walkY += moveStep;
                                break;
                            case 6:
                                walkX += moveStep;
                                walkY += moveStep;
                                break;
                            case 7:
                                walkX += moveStep;
                                walkY -= moveStep;
                                break;
                            default:
                                break;
                        }
                    }
                    updateView(walkX, walkY);
                    camera.scrollBy(originX - Viewport.getScrollX(), originY - Viewport.getScrollY());
                    // Arrival means within one step on both axes; the camera mode pushed before
                    // the walk comes back, and the scene resumes with transition 0.
                    if (Math.abs(walkX - targetX) < moveStep && Math.abs(walkY - targetY) < moveStep) {
                        pushMode(prevCameraMode);
                        engine.resumeScene();
                        engine.setTransition(0);
                    }
                    break;
                }
            case 3:
                refocus();
                break;
            default:
                return;
        }
        camera.scrollBy(originX - Viewport.getScrollX(), originY - Viewport.getScrollY());
    }

    /**
     * Leaves the actor in state 0 and frozen before its own rebuildBoxes runs.
     */
    private static void resetActor(Sprite2 actor) {
        actor.enterState(0);
        actor.setBlocked(true);
        actor.rebuildBoxes();
    }

    /**
     * Ends a climb (clears the blocked flag that state 12 sets), then rebuilds the actor's boxes.
     */
    private static void releaseActor(Sprite2 actor) {
        actor.setBlocked(false);
        actor.rebuildBoxes();
    }

    // Tile kinds 1-11, 31 and 32 block movement.
    private static boolean isBlocking(int tile) {
        switch (tile) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 31:
            case 32:
                return true;
            default:
                return false;
        }
    }

    /**
     * Tiles 4-11 are slopes, a subset of the blocking kinds, so every slope tile also blocks.
     */
    private static boolean isSlopeTile(int tile) {
        switch (tile) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return true;
            default:
                return false;
        }
    }

    /**
     * Tiles 31 and 32 are both climbable and blocking; 33 is climbable but not blocking.
     */
    private static boolean isClimbTile(int tile) {
        switch (tile) {
            case 31:
            case 32:
            case 33:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the tile under the actor's position shifted by the given offset,
     * clamped to the map bounds.
     */
    public static int tileAt(Sprite2 actor, int dx, int dy) {
        // Integer division maps pixels to cells, e.g. x 100 with dx -4 and tile width 16 gives
        // column 6; out-of-range results are clamped to the edge cell.
        int col = (actor.getPosX() + dx) / camera.getAreaCellWidth();
        int row = (actor.getPosY() + dy) / camera.getAreaCellHeight();
        if (col < 0) {
            col = 0;
        }
        if (col >= camera.getAreaColumnCount()) {
            col = camera.getAreaColumnCount() - 1;
        }
        if (row < 0) {
            row = 0;
        }
        if (row >= camera.getAreaRowCount()) {
            row = camera.getAreaRowCount() - 1;
        }
        // getAreaAt takes the row first, then the column.
        return camera.getAreaAt(row, col);
    }

    /**
     * Unlike tileAt, no clamping is done here, so the caller must pass a cell inside the map.
     */
    private static int tileAtCell(int row, int col) {
        return camera.getAreaAt(row, col);
    }

    public final void tickIdle() {
        idleFrames++;
    }

    /**
     * Normally shifts every entry one place toward the front, dropping the oldest, and stores the
     * new value last. After more than five idle ticks the whole history is first overwritten with
     * one fill value, so stale entries are not kept.
     */
    public final void recordHistory(int newKey) {
        if (idleFrames > 5) {
            for (int i = 0; i < keyHistory.length; i++) {
                keyHistory[i] = 268435455;
            }
        } else {
            for (int i = 0; i < keyHistory.length - 1; i++) {
                keyHistory[i] = keyHistory[i + 1];
            }
        }
        keyHistory[keyHistory.length - 1] = newKey;
        // Restarts the idle count so the next call shifts instead of wiping.
        idleFrames = 0;
    }

    /**
     * Runs step eventStep of scripted event eventId, such as a boss trigger.
     *
     * @return {@code true} if the step was consumed
     */
    public static boolean runStoryEvent(int eventId, int eventStep) {
        // Returns true when the step was handled; the label lets the nested switches use break
        // outer to leave everything and return false.
        outer: switch (eventId) {
            case 14:
                switch (eventStep) {
                    case 2:
                        engine.switchScene(17, true);
                        return true;
                    case 3:
                        engine.switchScene(18, true);
                        return true;
                    case 4:
                        clearDialog();
                        return true;
                    default:
                        break;
                }
                break;
            case 15:
                switch (eventStep) {
                    case 2:
                        engine.switchScene(9, true);
                        return true;
                    case 3:
                        engine.switchScene(10, true);
                        return true;
                    case 4:
                        clearDialog();
                        return true;
                    default:
                        break;
                }
                break;
            case 16:
                // Event 16 handles steps only while level is 9.
                switch (currentLevel) {
                    case 9:
                        switch (eventStep) {
                            case 2:
                                engine.switchScene(24, true);
                                return true;
                            case 3:
                                engine.switchScene(25, true);
                                return true;
                            case 4:
                                clearDialog();
                                return true;
                            default:
                                break outer;
                        }
                    default:
                        break;
                }
                break;
            case 17:
                switch (eventStep) {
                    case 0:
                        // For event 17 the same step leads to a different follow-up scene
                        // depending on level; an unlisted level falls out and returns false.
                        switch (currentLevel) {
                            case 2:
                                engine.switchScene(6, true);
                                return true;
                            case 5:
                                engine.switchScene(13, true);
                                return true;
                            case 10:
                                engine.switchScene(28, true);
                                return true;
                            default:
                                break outer;
                        }
                    case 1:
                        switch (currentLevel) {
                            case 2:
                                engine.switchScene(7, true);
                                bossFight = false;
                                return true;
                            case 5:
                                engine.switchScene(14, true);
                                return true;
                            case 10:
                                engine.switchScene(29, true);
                                return true;
                            default:
                                break outer;
                        }
                    case 3:
                        switch (currentLevel) {
                            case 5:
                                engine.switchScene(15, true);
                                bossFight = false;
                                return true;
                            case 10:
                                // Same closing steps as step 4 in level 5: reset the scroll range
                                // to the whole layer, clear the boss flag, play music 4, set the
                                // cutscene mode, end the cutscene and start the banner.
                                Viewport.setScrollRange(0, camera.getMapPixelWidth());
                                bossFight = false;
                                GameLogic.playSound(4);
                                setCutsceneMode(true);
                                endCutscene();
                                startBannerAnim();
                                return true;
                            default:
                                break outer;
                        }
                    case 4:
                        switch (currentLevel) {
                            case 5:
                                Viewport.setScrollRange(0, camera.getMapPixelWidth());
                                bossFight = false;
                                GameLogic.playSound(4);
                                startBannerAnim();
                                setCutsceneMode(true);
                                endCutscene();
                                return true;
                            default:
                                break outer;
                        }
                    default:
                        break;
                }
                break;
            case 18:
                switch (currentLevel) {
                    case 8:
                        switch (eventStep) {
                            case 1:
                                {
                                    // Step 1 of event 18 in level 8 clears the boss flag and
                                    // enables every state-1 map object whose code belongs to
                                    // this event.
                                    bossFight = false;
                                    setCutsceneMode(true);
                                    // target is always 18 here, so codes -18000 through -18999
                                    // match; e.g. -18005 gives 18005 / 1000 = 18.
                                    int target = eventId;
                                    if (mapObjects != null) {
                                        for (int idx = 0; idx < mapObjects.length; idx++) {
                                            int code;
                                            // Codes of -1000 and below encode the event id in their thousands.
                                            if (mapObjects[idx] != null && mapObjects[idx].isState(1)
                                                    && (code = mapObjects[idx].variant) <= -1000
                                                    && Math.abs(code) / 1000 == target) {
                                                // Runs once per matching sprite, so each match
                                                // builds a fresh banner animation.
                                                startBannerAnim();
                                                mapObjects[idx].setEnabled(true);
                                            }
                                        }
                                    }
                                    GameLogic.playSound(4);
                                    return true;
                                }
                            case 2:
                                engine.switchScene(21, true);
                                return true;
                            case 3:
                                engine.switchScene(22, true);
                                return true;
                            default:
                                break outer;
                        }
                    case 12:
                        switch (eventStep) {
                            case 2:
                                engine.switchScene(32, true);
                                return true;
                            case 3:
                                engine.switchScene(33, true);
                                return true;
                            case 4:
                                bossFight = false;
                                // Adds a type 21 monster at 1880, 320 (as prepareStage does in
                                // level 14), starts the banner and plays music 4.
                                queueEvent(21, 1880, 320);
                                startBannerAnim();
                                setCutsceneMode(true);
                                GameLogic.playSound(4);
                                return true;
                            default:
                                break outer;
                        }
                    default:
                        break;
                }
                break;
            case 19:
                switch (currentLevel) {
                    case 12:
                        switch (eventStep) {
                            case 2:
                                engine.switchScene(35, true);
                                return true;
                            case 3:
                                engine.switchScene(36, true);
                                return true;
                            case 4:
                                bossFight = false;
                                gameOver = true;
                                instance.queueState(8);
                                return true;
                            default:
                                // In level 12 every other step of event 19 is still consumed and
                                // returns true.
                                return true;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public final void refresh() {}

    /**
     * Starts the screen shake: pattern 1 (vertical), amplitude 4, run by the shake step in drawWorld.
     */
    public static void startShake(int value) {
        shakePattern = 1;
        shakeAmplitude = 4;
        shakeTimer = 1;
    }

    /**
     * Replaces bannerAnim with a new Animation on each call, so an earlier banner animation is
     * dropped.
     */
    private static void startBannerAnim() {
        bannerTimer = 3 * 12;
        bannerAnim = new Animation(true);
        bannerAnim.setSpriteId(60);
        bannerAnim.addFrames(69, 5);
    }

    /**
     * Requests engine state 6 and zeroes both base rates, then enters at the table 12 record named
     * by the first levelTable row, with that row's offset added.
     */
    public final void startLevel() {
        GameLogic.requestState(6);
        playMode = 1;
        baseRate2 = 0;
        baseRate = 0;

        enterWithPosition(DataTables.getStageArea(levelTable[0][0]), DataTables.getStageFirstMap(levelTable[0][0]) + levelTable[0][1],
                -1);
    }

    public static Player2 getPlayer() {
        return player;
    }

    /**
     * Read the stored timestamp for the given slot.
     *
     * @param bank which save slot to read
     * @return int[7] containing year, month, day, hour, minute, second, dayOfWeek
     */
    public static int[] loadCalendar(int bank) {
        // Reads the seven values that saveGame stores from Calendar, under the same keys and with
        // the slot as the index. Month is already 1-12, hour is 0-23 and day of week follows
        // Calendar.
        int[] timestamp = new int[7];
        timestamp[0] = MainCanvas.readValue(0x1c34, bank);
        timestamp[1] = MainCanvas.readValue(0x1d34, bank);
        timestamp[2] = MainCanvas.readValue(0x1e34, bank);
        timestamp[3] = MainCanvas.readValue(0x1f34, bank);
        timestamp[4] = MainCanvas.readValue(0x2034, bank);
        timestamp[5] = MainCanvas.readValue(0x2134, bank);
        timestamp[6] = MainCanvas.readValue(0x2234, bank);
        return timestamp;
    }

    /**
     * Read the level stored in the given save slot.
     *
     * @param bank which save slot to read
     * @return the saved level
     */
    public static int readSavedLevel(int bank) {
        // Uses the same key under which saveGame stores currentLevel, so a slot's level can be read without
        // loading the slot.
        return MainCanvas.readValue(0x1A34, bank);
    }

    /**
     * Read the three slot markers from the save store.
     */
    public final void loadSlots() {
        // The markers live under key 113 at indexes 0-2, where saveGame writes them.
        for (int i = 0; i < 3; i++) {
            saveSlots[i] = (byte) MainCanvas.readValue(113, i);
        }
    }

    /**
     * Write the given value under the slot marker key at index 3.
     */
    public static void storeSlots(int slot) {
        // Index 3 sits beside the three per-slot markers and is not read back by loadSlots.
        MainCanvas.writeValue(slot, 113, 3);
    }

    /**
     * Check whether a particular entry in the unlock table is unlocked.
     * Slot numbers outside of the range 1-20, or a missing table, count as
     * unlocked.
     *
     * @param slot the index of the unlock entry
     * @return {@code true} if the entry is unlocked
     */
    private boolean isUnlocked(int slot) {
        if (unlockTable == null) {
            return true;
        }
        if (slot >= 1 && slot <= 20) {
            return unlockTable[slot] > 0;
        }
        return true;
    }

    /**
     * Set a numbered entry in the unlock table. Calls are ignored while the
     * table is missing or the slot lies outside 1-20.
     *
     * @param slot index of the entry to update
     * @param value positive to unlock, otherwise locked
     */
    private void setUnlocked(int slot, int value) {
        if (unlockTable == null) {
            return;
        }
        if (slot >= 1 && slot <= 20) {
            unlockTable[slot] = (byte) value;
        }
    }

    /**
     * Returns the live array, so changes made by the caller affect this controller.
     */
    public final byte[] getSlots() {
        return this.saveSlots;
    }
    public final boolean isSlotsEmpty() {
        // Only a positive marker counts as used; zero or negative markers leave a slot empty.
        for (int i = 0; i < 3; i++) {
            if (saveSlots[i] > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reset transient state in preparation for a fresh game.
     */
    public final void resetGame() {
        // Key state is cleared and data reloaded before the fields below are reset.
        GameLogic.resetKeyState();
        GameLogic.loadSetting();

        pendingAction = -1;
        paused = false;
        bannerTimer = 0;
        currentLevel = 0;
        unlockTable = null;
        // A fresh zeroed table means every entry starts locked, since only values above zero
        // unlock.
        unlockTable = new byte[20];
        player = null;
        // Replaces the player object; code that kept the old reference keeps the old player.
        player = new Player2();
        bossTarget = null;
    }

    /**
     * Write the in-memory game state and the current date and time into the
     * given save slot, then persist the store.
     *
     * @param slot save-slot index
     */
    public final void saveGame(int slot) {
        int i;
        // A slot whose marker is still 0 is marked used before the marker is written; for slot 3
        // and above no marker is written.
        if (slot < 3 && saveSlots[slot] == 0) {
            saveSlots[slot] = 1;
        }
        // Indexes are (entry << 2) + slot, so the slots interleave: single values sit at index
        // slot, and entry i of a table sits at i*4+slot, e.g. collected flag 5 of slot 2 at index
        // 22.
        for (i = 0; i < 1 && slot <= 2; i++) {
            MainCanvas.writeValue(saveSlots[slot], 113, (i << 2) + slot);
        }

        // status flag
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(paused ? 1 : 0, 0x4b1, (i << 2) + slot);
        }

        // play time in frames
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(frameCounter, 0xef4, (i << 2) + slot);
        }

        // player position
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(player.getPosX(), 0xff4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(player.getPosY(), 0x10f4, (i << 2) + slot);
        }

        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(checkpointPosX, 0x11f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(checkpointPosY, 0x12f4, (i << 2) + slot);
        }

        // player stats
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(player.getLivesLeft(), 0x13f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(player.level, 0x14f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(player.getHealthMax(), 0x15f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(player.getHealth(), 0x16f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(player.score, 0x17f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(player.coins, 0x18f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(player.active ? 1 : 0, 0x19f1, (i << 2) + slot);
        }

        // level / scene
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(currentLevel, 0x1a34, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(sceneIndex, 0x1b34, (i << 2) + slot);
        }

        // unlock table (20 entries)
        for (i = 0; i < 20; i++) {
            // Entry 0 is always stored as -1 because the condition needs an index of 1 or more; a
            // missing table stores -1 for every entry.
            MainCanvas.writeValue(unlockTable == null ? -1
                    : i >= 1 && i <= 20 ? unlockTable[i] : -1, 0x2331, i * 4 + slot);
        }

        // collected flags (40 entries)
        for (i = 0; i < 40; i++) {
            MainCanvas.writeValue(collectedFlags[i], 0x04f1, (i << 2) + slot);
        }

        // timestamp data
        int[] timestamp = new int[7];
        Calendar cal = Calendar.getInstance();
        // Calendar fields 1, 2, 5, 11, 12, 13 and 7 are year, month, day of month, hour of day,
        // minute, second and day of week; month is zero-based in Calendar, hence the +1.
        timestamp[0] = cal.get(1);
        timestamp[1] = cal.get(2) + 1;
        timestamp[2] = cal.get(5);
        timestamp[3] = cal.get(11);
        timestamp[4] = cal.get(12);
        timestamp[5] = cal.get(13);
        timestamp[6] = cal.get(7);

        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(timestamp[0], 0x1c34, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(timestamp[1], 0x1d34, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(timestamp[2], 0x1e34, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(timestamp[3], 0x1f34, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(timestamp[4], 0x2034, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(timestamp[5], 0x2134, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            MainCanvas.writeValue(timestamp[6], 0x2234, (i << 2) + slot);
        }

        // The values above are written to the store first; these two calls then persist them.
        GameLogic.saveSetting();
        MainCanvas.saveRecord();
    }

    /**
     * Load the game state written by {@link #saveGame(int)} from the given
     * save slot.
     *
     * @param slot save-slot index
     */
    public final void loadGame(int slot) {
        // Reads use the same keys and index scheme as saveGame; player must already exist, as
        // resetGame provides.
        GameLogic.loadSetting();

        int i;
        i = 0;
        if (i < 1) {
            int value = MainCanvas.readValue(0x04b1, (i << 2) + slot);
            // Only a stored value of exactly 1 restores the paused state.
            paused = value == 1;
        }

        i = 0;
        if (i < 1) {
            frameCounter = MainCanvas.readValue(0xef4, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            player.setPosX(MainCanvas.readValue(0xff4, (i << 2) + slot));
        }

        i = 0;
        if (i < 1) {
            player.setPosY(MainCanvas.readValue(0x10f4, (i << 2) + slot));
        }

        i = 0;
        if (i < 1) {
            checkpointPosX = MainCanvas.readValue(0x11f4, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            checkpointPosY = MainCanvas.readValue(0x12f4, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            player.setLivesLeft(MainCanvas.readValue(0x13f4, (i << 2) + slot));
        }

        i = 0;
        if (i < 1) {
            player.level = MainCanvas.readValue(0x14f4, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            player.setHealthMax(MainCanvas.readValue(0x15f4, (i << 2) + slot));
        }

        i = 0;
        if (i < 1) {
            player.setHealth(MainCanvas.readValue(0x16f4, (i << 2) + slot));
        }

        i = 0;
        if (i < 1) {
            player.score = MainCanvas.readValue(0x17f4, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            player.coins = MainCanvas.readValue(0x18f4, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            boolean relive = GameLogic.reliveEnabled;
            // With reliveEnabled set, the flag is forced true and the stored value is not read.
            player.setFlag(relive ? true : MainCanvas.readValue(0x19f1, (i << 2) + slot) == 1);
        }

        i = 0;
        if (i < 1) {
            currentLevel = MainCanvas.readValue(0x1a34, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            sceneIndex = MainCanvas.readValue(0x1b34, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            currentLevel = MainCanvas.readValue(0x1a34, (i << 2) + slot);
        }

        for (i = 0; i < 20; i++) {
            // setUnlocked drops entry 0 and drops every entry while the table is null, so the -1
            // stored for entry 0 never reaches it.
            setUnlocked(i, MainCanvas.readValue(0x2331, i * 4 + slot));
        }

        for (i = 0; i < 40; i++) {
            collectedFlags[i] = MainCanvas.readValue(0x04f1, (i << 2) + slot);
        }
    }

    /**
     * Returns {@code true} when {@link #isModeOne()} holds and the hint timer
     * is still running.
     */
    public static boolean hintBlocksInput() {
        if (isModeOne() && hintTimer > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds one ItemSprite for each tile data row of type 13 or 18, filling the array in order;
     * itemSpriteTotal must be at least the number of such rows. With itemSpriteTotal at zero or below, the previous
     * itemSprites array is kept.
     */
    private static void spawnItemSprites() {
        if (itemSpriteTotal <= 0) {
            return;
        }
        itemSprites = new ItemSprite[itemSpriteTotal];
        int[][] data = camera.getMapObjects();
        int index = 0;
        for (int row = 0; row < camera.getMapObjectCount(); row++) {
            switch (data[row][2]) {
                case 13:
                case 18:
                    int kind = 0;
                    int param = 0;
                    switch (data[row][2]) {
                        case 13:
                            // Type 13 packs kind in the thousands and its parameter below them,
                            // e.g. 2005 becomes kind 2 with range 5; type 18 is always kind 1
                            // with range 0.
                            kind = data[row][3] / 1000;
                            param = data[row][3] % 1000;
                            break;
                        case 18:
                            kind = 1;
                            param = 0;
                            break;
                    }
                    itemSprites[index] = new ItemSprite();
                    itemSprites[index].loadConfig(kind);
                    // Column 4 holds the facing (facingDir) and is stored plus one; columns 0
                    // and 1 are the base position.
                    itemSprites[index].setFacingDir(data[row][4] + 1);

                    switch (kind) {
                        case 1:
                            itemSprites[index].setPatrolRangeX(param);
                            break;
                        case 2:
                            itemSprites[index].setPatrolRangeY(param);
                            break;
                    }
                    // The offsets are read after kind and range are set, so they reflect the
                    // configured sprite.
                    itemSprites[index].setPosition(
                            data[row][0] + itemSprites[index].getSpawnOffsetX(),
                            data[row][1] + itemSprites[index].getSpawnOffsetY());

                    itemSprites[index].enterState(2);
                    index++;
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Register a Fighter in the global object list. The list is created on
     * first use; {@link #dropFighter(Fighter)} removes an entry again.
     *
     * @param obj the Fighter instance to register
     */

    public static void addFighter(Fighter obj) {
        if (fighterList == null) {
            fighterList = new ObjectList();
        }
        fighterList.add(obj);
    }

    /**
     * Remove a Fighter from the list maintained by {@link #addFighter}.
     * If the list has not been created this method is a no-op.
     */
    public static void dropFighter(Fighter obj) {
        if (fighterList == null) {
            return;
        }
        fighterList.remove(obj);
    }

    /**
     * found becomes true for any enabled item not in state 4, even one not touched, so the result
     * says whether collectable items remain. While the player is in state 18, it returns true
     * without collecting anything.
     */
    private static boolean collectPickups(Monster[] items) {
        if (items == null) {
            return false;
        }
        if (player.isState(18)) {
            return true;
        }
        boolean found = false;
        for (int index = 0; index < items.length; index++) {
            if (items[index] != null && !items[index].isState(4) && items[index].getEnabled()) {
                found = true;
                if (player.overlapsBox(items[index])) {
                    switch (items[index].getType()) {
                        case 1:
                            instance.requestAction(10);
                            player.changeHealth(1);
                            GameLogic.playSoundEffect(6);
                            // Types 1-4 record their collectIndex in collectedFlags when it is not
                            // negative, so saveGame remembers them; types 5-8 never set a flag.
                            if (items[index].collectIndex >= 0) {
                                collectedFlags[items[index].collectIndex] = 1;
                            }

                            break;
                        case 2:
                            instance.requestAction(11);
                            // The maximum (healthMax) grows by one and health is refilled to the new
                            // maximum.
                            player.setHealthMax(player.getHealthMax() + 1);
                            player.setHealth(player.getHealthMax());
                            GameLogic.playSoundEffect(5);
                            if (items[index].collectIndex >= 0) {
                                collectedFlags[items[index].collectIndex] = 1;
                            }

                            break;
                        case 3:
                            instance.requestAction(12);
                            player.addLivesLeft(1);
                            MenuScreen.resetPowerBlink();
                            GameLogic.playSoundEffect(5);
                            if (items[index].collectIndex >= 0) {
                                collectedFlags[items[index].collectIndex] = 1;
                            }

                            break;
                        case 4:
                            instance.requestAction(1);
                            player.addCoins(1);
                            MenuScreen.resetBallBlink();
                            GameLogic.playSoundEffect(4);
                            if (items[index].collectIndex >= 0) {
                                collectedFlags[items[index].collectIndex] = 1;
                            }

                            break;
                        case 5:
                            instance.requestAction(4);
                            player.addCoins(1);
                            MenuScreen.resetSlingshotBlink();
                            player.setActive(true);
                            GameLogic.playSoundEffect(7);
                            break;
                        case 6:
                            instance.requestAction(13);
                            player.addScore(5);
                            GameLogic.playSoundEffect(4);
                            break;
                        case 7:
                            instance.requestAction(13);
                            player.addScore(10);
                            GameLogic.playSoundEffect(4);
                            break;
                        case 8:
                            instance.requestAction(13);
                            player.addScore(50);
                            GameLogic.playSoundEffect(4);
                            break;
                        default:
                            break;
                    }
                    // Every colliding item is removed, including one of an unlisted type that gave
                    // no reward.
                    items[index].setEnabled(false);
                }
            }
        }

        return found;
    }

    /**
     * Does nothing when the player is in state 18 or the list is null. Otherwise, for each enemy
     * that is unlocked or idle at index 0, it runs the event triggers, then contact damage in both
     * directions, then the player's attack, and finally updateShots (its shots move).
     */
    public final void checkEnemyCollisions(ObjectList enemies, boolean flag) {
        if (player.isState(18)) {
            return;
        }
        if (enemies == null) {
            return;
        }
        // The bound is read from enemies.size on every pass, so a removal inside the loop shortens
        // the walk.
        int i = 0;
        while (true) {
            if (i >= enemies.size) {
                return;
            }
            Fighter enemy;
            // Null entries, and enemies that are neither unlocked nor idle, are skipped
            // completely, including their updateShots call.
            if ((enemy = (Fighter) enemies.get(i)) != null && (enemy.hasNoSpawnId(0) || enemy.isNotHeld(0))) {
                // collectPickups collects the pickups in the enemy's debris pieces that the player touches.
                // A state-4 enemy with a finished animation is taken out of the list once its
                // debris pieces hold no collectable pickup. The local reference
                // is still used for the rest of this pass.
                if (enemy.getDebrisPieces() != null && !collectPickups(enemy.getDebrisPieces()) && enemy.isState(4)
                        && enemy.getAnimation().isFinished()) {
                    enemies.remove(i);
                }
                // Triggers, body contact and the player's attack apply only to enemies outside
                // state 4. The enemy-hits-player check further down still runs for state-4
                // enemies.
                if (!enemy.isState(4)) {
                    // The x difference may be negative, so an enemy behind the player also
                    // qualifies. Example: enemy at 1300 and player at 1250 give 50 ≤ 110, and 1250
                    // ≥ 1220, so event 2 fires; an enemy at 1200 gives -50 and fires it too.
                    if (currentLevel == 0 && enemy.getPosX() - player.getPosX() <= 110 && player.getPosX() >= 1220) {
                        instance.requestAction(2);
                    }
                    // Level 1 uses the same 110-pixel reach but also needs an enemy of type 6 and
                    // a player who is grounded or on a platform.
                    if (currentLevel == 1 && enemy.isType(6) && enemy.getPosX() - player.getPosX() <= 110
                            && (player.isOnFloor() || player.attached) && !player.isState(18)) {
                        instance.requestAction(14);
                    }
                    // Body collision is tested first, and the hit-box overlap is only a fallback
                    // when there is no body collision, so one enemy can deal contact damage
                    // through only one of these two branches per pass.
                    if (player.overlapsBox(enemy)) {
                        if (player.getVelY() > 0 && player.getPosY() < enemy.getPosY()
                                && (player.isState(3) || player.isState(4))) {
                            // Landed on the enemy from above: bounce off it
                            player.setPosY(enemy.getPosY() - enemy.boxHeight - 4);
                            // Smaller y is higher, so a stomp needs downward velocity and a player
                            // y above the enemy's. The y assignment above puts the player 4 pixels
                            // clear of the enemy box: enemy y 200 with boxHeight 30 gives player y
                            // 166.
                            player.setVelY(-24);
                            player.enterState(7);
                            // State 6 excludes this enemy from both contact-damage branches on
                            // later passes while it stays in that state.
                            enemy.enterState(6);
                        } else if (player.getHurtTicks() <= 0 && !enemy.isState(6)) {
                            // Damage is taken only when hurt time has run down to zero or below.
                            // The player faces 2 when it is left of the enemy and 1 otherwise.
                            player.setFacingDir(player.getPosX() < enemy.getPosX() ? 2 : 1);
                            player.changeHealth(-enemy.getAttackDamage());
                        }
                    } else if (player.overlapsHitBox(enemy) && !enemy.isState(6) && player.getHurtTicks() <= 0) {
                        // Same damage and facing rule as the body-collision branch, applied when
                        // only the hit boxes overlap.
                        player.setFacingDir(player.getPosX() < enemy.getPosX() ? 2 : 1);
                        player.changeHealth(-enemy.getAttackDamage());
                    }
                    // Runs whatever happened in the contact branches, so a single pass can both
                    // hurt the player and hurt the enemy. The enemy is turned to face 2 when the
                    // player is to its right.
                    if (player.shotsHit(enemy)) {
                        enemy.setFacingDir(player.getPosX() > enemy.getPosX() ? 2 : 1);
                        // The damage is negated, the same sign convention as changeHealth.
                        enemy.adjustHealth(-player.getAttackDamage());
                    }
                }
                // The enemy's own attack is checked even for state-4 enemies and is gated only by
                // the player's hurt time, so it can stack with contact damage from the same enemy
                // in one pass when hurt time is still zero.
                if (enemy.shotsHit(player) && player.getHurtTicks() <= 0) {
                    player.setFacingDir(player.getPosX() < enemy.getPosX() ? 2 : 1);
                    player.changeHealth(-enemy.getAttackDamage());
                }
                // Its shots move once per processed enemy, after all contact checks, so they see
                // this pass's state changes.
                enemy.updateShots();
            }
            i++;
        }
    }

    /**
     * Any sprite in state 1 or 2 ends in state 2. It then gets velocity along its direction: 1
     * gives negative x, 2 positive x, 3 negative y and 4 positive y. Sprites in other states are
     * left as they are.
     */
    private static void autoMove(Sprite2 sprite) {
        int verticalSpeed = sprite.getBaseSpeedY();
        int direction = sprite.getFacingDir();
        if (sprite.isState(1)) {
            switch (direction) {
                case 1:
                case 2:
                    sprite.enterState(2);
                    break;
                default:
                    break;
            }
        }
        // State 1 becomes state 2 for every direction, including 3 and 4, which the switch above
        // leaves alone.
        switch (sprite.getState()) {
            case 1:
                sprite.enterState(2);
                break;
            case 2:
                break;
            default:
                return;
        }
        // Only one axis is written for any direction, so the other axis keeps whatever velocity it
        // already had.
        int speed = sprite.getBaseSpeedX();
        switch (sprite.getFacingDir()) {
            case 1:
                sprite.setVelX(-speed);
                return;
            case 2:
                sprite.setVelX(speed);
                return;
            case 3:
                sprite.setVelY(-verticalSpeed);
                return;
            case 4:
                sprite.setVelY(verticalSpeed);
                break;
            default:
                break;
        }
    }

    /**
     * Direction values follow autoMove's axes (1 and 2 are horizontal, 3 and 4 vertical). The
     * result depends first on whether the player is on a platform, then on the state, then on the
     * tile under the player. Climbing and slope cases set velocities and return without rebuildBoxes.
     * Every other case ends in the shared velocity switch and a single rebuildBoxes.
     */
    public final void handleMove(int direction) {
        int speed = 0;
        // Outside states 3 and 4, a press that differs from the current facing only turns the
        // player, and movement starts on a later call. In those two states the player turns and
        // moves in the same call.
        if (!player.isFacingDir(direction) && !player.isState(3) && !player.isState(4)) {
            player.setFacingDir(direction);
            return;
        }
        // From state 1, horizontal input starts state 2. Vertical input enters state 12 only on a
        // climbable tile, and not on tile 32 for direction 3 or tile 31 for direction 4.
        if (player.isState(1)) {
            switch (direction) {
                case 1:
                case 2:
                    player.enterState(2);
                    break;
                case 3:
                    if (!isClimbTile(tileAt(player, 0, 0))) {
                        return;
                    }
                    if (tileAt(player, 0, 0) == 32) {
                        return;
                    }
                    player.enterState(12);
                    break;
                case 4:
                    if (!isClimbTile(tileAt(player, 0, 0))) {
                        return;
                    }
                    if (tileAt(player, 0, 0) == 31) {
                        return;
                    }
                    player.enterState(12);
                    break;
                default:
                    break;
            }
        }
        // State 100 keeps its old facing here so the reversal checks further down can compare the
        // input with it.
        if (!player.isState(100)) {
            player.setFacingDir(direction);
        }
        // Breaking out of this labeled block skips the fallback tile switch and goes straight to
        // the shared velocity switch. States 8 and 9 leave only their inner switch, so they go
        // through that tile switch.
        resolved: {
            // On a platform the speed is always 7, whatever the state or tile.
            if (player.attached) {
                speed = 7;
            } else {
                switch (player.getState()) {
                    case 2:
                    case 6:
                        switch (tileAt(player, 0, 0)) {
                            case -1:
                                {
                                    // On tile -1 the player is pushed 7 pixels and rebuildBoxes runs
                                    // at once. The player then enters state 3 with zero vertical
                                    // velocity, and the shared move at the end runs rebuildBoxes a
                                    // second time in this call.
                                    player.setPosX(player.getPosX() + (direction == 2 ? 7 : -7));
                                    player.rebuildBoxes();
                                    player.enterState(3);
                                    player.setVelY(0);
                                    speed = 7;
                                    break;
                                }
                            case 1:
                            case 2:
                                speed = 7;
                                // Probes 7 pixels ahead on a flat tile. If that spot is tile -1,
                                // the player drops into state 3, shifts 3 pixels in the direction
                                // and 1 pixel down, and moves at 5 instead of 7. With direction 1
                                // the probe is at -7 and the shift is -3.
                                if (tileAt(player, direction == 2 ? 7 : -7, 0) == -1) {
                                    player.enterState(3);
                                    player.setVelY(0);
                                    player.setPosX(player.getPosX() + (direction == 2 ? 3 : -3));
                                    player.setPosY(player.getPosY() + 1);
                                    speed = 5;
                                }
                                break;
                            case 4:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                // Integer arithmetic, so a setting of 700 gives slope speed 7, and
                                // any setting below 100 gives 0.
                                moveOnSlope(player, 10 * MainCanvas.getLevelLimit(45) / 1000);
                                return;
                            case 31:
                            case 32:
                                speed = 7;
                                break;
                            default:
                                break;
                        }
                        break resolved;
                    // States 3, 4 and 7 move at 7 whatever the tile.
                    case 3:
                    case 4:
                    case 7:
                        speed = 7;
                        break resolved;
                    // State 8 moves to state 9, and both take their speed from the fallback tile
                    // switch below.
                    case 8:
                        player.enterState(9);
                        break;
                    case 9:
                        break;
                    // State 10 moves at 3 whatever the tile.
                    case 10:
                        speed = 3;
                        break resolved;
                    case 12:
                        {
                            // Climbing: pick the climb step from the ladder tile and facing
                            int climbStep = -1;
                            // Table: tile 31 gives step 1 when facing 3, else 4; tile 32 gives 2
                            // when facing 4, else 3; tile 33 gives 1 when facing 3, else 2. Any
                            // other tile leaves -1, and the method returns with no velocity
                            // change.
                            switch (tileAt(player, 0, 0)) {
                                case 31:
                                    if (player.isFacingDir(3)) {
                                        climbStep = 1;
                                        break;
                                    }
                                    climbStep = 4;
                                    break;
                                case 32:
                                    if (!player.isFacingDir(4)) {
                                        climbStep = 3;
                                        break;
                                    }
                                    climbStep = 2;
                                    break;
                                case 33:
                                    if (player.isFacingDir(3)) {
                                        climbStep = 1;
                                        break;
                                    }
                                    climbStep = 2;
                                    break;
                                default:
                                    break;
                            }
                            // The climb ends on the line (row + 1) * tileHeight - getGroundInset(), the
                            // same resting line that slope 6 settles on.
                            int row = player.getPosY() / camera.getAreaCellHeight();
                            switch (climbStep) {
                                case 1:
                                    player.setVelY(-5);
                                    return;
                                case 2:
                                    player.setVelY(5);
                                    return;
                                case 3:
                                    if (player.getPosY() - 5 <= (row + 1) * camera.getAreaCellHeight() - camera.getGroundInset()) {
                                        player.setVelY((row + 1) * camera.getAreaCellHeight() - camera.getGroundInset() - player.getPosY());
                                        releaseActor(player);
                                        return;
                                    }
                                    player.setVelY(-5);
                                    return;
                                case 4:
                                    // Mirror of step 3 going down. With the same tiles, posY 169
                                    // plus 5 is 174 ≥ 172, so velY is 3 and the climb ends.
                                    if (player.getPosY() + 5 >= (row + 1) * camera.getAreaCellHeight() - camera.getGroundInset()) {
                                        player.setVelY((row + 1) * camera.getAreaCellHeight() - camera.getGroundInset() - player.getPosY());
                                        releaseActor(player);
                                        return;
                                    }
                                    player.setVelY(5);
                                    break;
                                default:
                                    break;
                            }
                            // Climbing only sets velY and returns before the shared velocity
                            // switch and rebuildBoxes.
                            return;
                        }
                    // State 99 speeds up by 1 per call on flat tiles. Example: velX -4 gives speed
                    // 5. Once |velX| reaches 10, speed resets to 7 and the state returns to 2.
                    case 99:
                        switch (tileAt(player, 0, 0)) {
                            case 1:
                            case 2:
                                if (Math.abs(player.getVelX()) < 10) {
                                    speed = Math.abs(player.getVelX()) + 1;
                                } else {
                                    speed = 7;
                                    player.enterState(2);
                                }
                                // The probe uses the new speed. If the spot ahead is tile -1, the
                                // player enters state 3 with zero vertical velocity but still
                                // takes this call's horizontal move.
                                if (tileAt(player, direction == 2 ? speed : -speed, 0) == -1) {
                                    player.enterState(3);
                                    player.setVelY(0);
                                }
                                break;
                            case 4:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                {
                                    // The magnitude is the larger of |velX| and |velY| (equal
                                    // components give the same value). It grows by 1 below 7,
                                    // otherwise it is capped at 7 and the state returns to 2.
                                    // Example: velX 3, velY -3 gives 4.
                                    int slopeSpeed;
                                    if (Math.abs(player.getVelX()) == Math.abs(player.getVelY())) {
                                        if (Math.abs(player.getVelX()) < 7) {
                                            slopeSpeed = Math.abs(player.getVelX()) + 1;
                                        } else {
                                            slopeSpeed = 7;
                                            player.enterState(2);
                                        }
                                    } else if (Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) < 7) {
                                        slopeSpeed = Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) + 1;
                                    } else {
                                        slopeSpeed = 7;
                                        player.enterState(2);
                                    }
                                    moveOnSlope(player, slopeSpeed);
                                    return;
                                }
                            default:
                                break;
                        }
                        break resolved;
                    case 100:
                        // State 100 slows the player. With no input (0), speed falls by 1 per call
                        // until velX reaches 0, then the state becomes 1. Input matching the
                        // facing switches to state 99. Opposite input brakes by 2 per call.
                        switch (tileAt(player, 0, 0)) {
                            case 1:
                            case 2:
                                if (direction == 0) {
                                    if (Math.abs(player.getVelX()) > 0) {
                                        speed = Math.abs(player.getVelX()) - 1;
                                    } else {
                                        player.enterState(1);
                                    }
                                } else if (player.isFacingDir(direction)) {
                                    player.enterState(99);
                                } else if (Math.abs(player.getVelX()) > 0 && (speed = Math.abs(player.getVelX()) - 2) <= 0) {
                                    player.setFacingDir(direction);
                                    player.enterState(99);
                                }
                                // The probe uses the input direction, not the facing kept by the
                                // state-100 exception above.
                                if (tileAt(player, direction == 2 ? speed : -speed, 0) == -1) {
                                    player.enterState(3);
                                    player.setVelY(0);
                                }
                                break;
                            case 4:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                // Same coast, brake and turn rules as on flat tiles, measured by
                                // the larger velocity component. The result goes to moveOnSlope
                                // instead of the shared switch.
                                if (direction == 0) {
                                    if (Math.abs(player.getVelX()) == Math.abs(player.getVelY())) {
                                        if (Math.abs(player.getVelX()) > 0) {
                                            speed = Math.abs(player.getVelX()) - 1;
                                        } else {
                                            player.enterState(1);
                                        }
                                    } else if (Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) > 0) {
                                        speed = Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) - 1;
                                    } else {
                                        player.enterState(1);
                                    }
                                } else if (player.isFacingDir(direction)) {
                                    player.enterState(99);
                                } else if (Math.abs(player.getVelX()) == Math.abs(player.getVelY())) {
                                    if (Math.abs(player.getVelX()) > 0 && (speed = Math.abs(player.getVelX()) - 2) <= 0) {
                                        player.setFacingDir(direction);
                                        player.enterState(99);
                                    }
                                } else if (Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) > 0
                                        && (speed = Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) - 2) <= 0) {
                                    player.setFacingDir(direction);
                                    player.enterState(99);
                                }
                                moveOnSlope(player, speed);
                                return;
                            default:
                                break;
                        }
                        break resolved;
                    case 101:
                        // State 101 keeps its current |velX| on flat tiles and hands off to state
                        // 100. On slopes it speeds up like state 99, but the cap sets 5 instead of
                        // 7.
                        switch (tileAt(player, 0, 0)) {
                            case 1:
                            case 2:
                                speed = Math.abs(player.getVelX());
                                player.enterState(100);
                                break;
                            case 4:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                {
                                    int slopeSpeed;
                                    if (Math.abs(player.getVelX()) == Math.abs(player.getVelY())) {
                                        if (Math.abs(player.getVelX()) < 7) {
                                            slopeSpeed = Math.abs(player.getVelX()) + 1;
                                        } else {
                                            slopeSpeed = 5;
                                            player.enterState(2);
                                        }
                                    } else if (Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) < 7) {
                                        slopeSpeed = Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) + 1;
                                    } else {
                                        slopeSpeed = 5;
                                        player.enterState(2);
                                    }
                                    moveOnSlope(player, slopeSpeed);
                                    return;
                                }
                            default:
                                break;
                        }
                        break resolved;
                    // Any other state gives no movement in this call.
                    default:
                        return;
                }
                // Fallback for states 8 and 9: flat and ladder tiles give 7, slopes get
                // moveOnSlope at 7, and any other tile leaves speed 0.
                switch (tileAt(player, 0, 0)) {
                    case 1:
                    case 2:
                        speed = 7;
                        break;
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        moveOnSlope(player, 7);
                        return;
                    case 31:
                    case 32:
                        speed = 7;
                        break;
                    default:
                        break;
                }
            }
        }
        // Vertical directions only zero velY, so up and down input never moves the player through
        // this path.
        switch (player.getFacingDir()) {
            case 1:
                player.setVelX(-speed);
                break;
            case 2:
                player.setVelX(speed);
                break;
            case 3:
                player.setVelY(0);
                break;
            case 4:
                player.setVelY(0);
                break;
            default:
                break;
        }
        player.rebuildBoxes();
    }

    /**
     * Turns the tile under the sprite and its facing (1 or other) into one of six slope cases. It
     * then sets both velocities so the next position sits on that tile's diagonal, or on a resting
     * line for cases 5 and 6. A non-slope tile leaves slope at -1 and sets nothing.
     */
    private static void moveOnSlope(Sprite2 sprite, int speed) {
        int slope = -1;
        switch (tileAt(sprite, 0, 0)) {
            case 4:
                if (sprite.isFacingDir(1)) {
                    slope = 2;
                    break;
                }
                slope = 1;
                break;
            case 6:
                if (sprite.isFacingDir(1)) {
                    slope = 4;
                    break;
                }
                slope = 3;
                break;
            case 8:
                if (!sprite.isFacingDir(1)) {
                    slope = 1;
                    break;
                }
                slope = 6;
                break;
            case 9:
                if (sprite.isFacingDir(1)) {
                    slope = 2;
                    break;
                }
                slope = 5;
                break;
            case 10:
                if (sprite.isFacingDir(1)) {
                    slope = 5;
                    break;
                }
                slope = 3;
                break;
            case 11:
                if (sprite.isFacingDir(1)) {
                    slope = 4;
                    break;
                }
                slope = 6;
                break;
            default:
                break;
        }
        // Integer division gives the cell, and left and top are that cell's corner. Example: tile
        // width 16 and posX 37 give column 2 and left 32.
        int column = sprite.getPosX() / camera.getAreaCellWidth();
        int row = sprite.getPosY() / camera.getAreaCellHeight();
        int left = column * camera.getAreaCellWidth();
        int top = row * camera.getAreaCellHeight();
        switch (slope) {
            case 1:
                {
                    // Moves +x, -y along the line where the distance from left (dx) equals the
                    // distance from bottom (dy). When dx > dy, x is cut by the excess to rejoin
                    // the line. Example: dx 5, dy 3 gives velX = speed - 2.
                    int bottom = top + camera.getAreaCellHeight();
                    if (Math.abs(sprite.getPosX() - left) == Math.abs(sprite.getPosY() - bottom)) {
                        sprite.setVelX(speed);
                        sprite.setVelY(-speed);
                    } else if (Math.abs(sprite.getPosX() - left) > Math.abs(sprite.getPosY() - bottom)) {
                        sprite.setVelX(speed - (Math.abs(sprite.getPosX() - left) - Math.abs(sprite.getPosY() - bottom)));
                        sprite.setVelY(-speed);
                    } else {
                        sprite.setVelX(speed);
                        // When dy > dx, y holds still until the step reaches the line. After that,
                        // velY = dy - dx - speed lands the point on it. Example: dx 2, dy 6, speed
                        // 7 gives new dx 9 and velY -3, so the new dy is also 9.
                        if (Math.abs(sprite.getPosX() - left) + speed < Math.abs(sprite.getPosY() - bottom)) {
                            sprite.setVelY(0);
                        } else {
                            sprite.setVelY(Math.abs(sprite.getPosY() - bottom) - Math.abs(sprite.getPosX() - left) - speed);
                        }
                    }
                    // When the next position would fall exactly on both a column and a row
                    // boundary, it is pushed one more pixel along the same diagonal.
                    if ((sprite.getPosX() + sprite.getVelX()) % camera.getAreaCellWidth() == 0
                            && (sprite.getPosY() + sprite.getVelY()) % camera.getAreaCellHeight() == 0) {
                        sprite.setVelX(sprite.getVelX() + 1);
                        sprite.setVelY(sprite.getVelY() - 1);
                        return;
                    }
                    break;
                }
            case 2:
                {
                    // Mirror of case 1: moves -x, +y along the diagonal measured from the cell's
                    // top-right corner, with the same corner push in the opposite direction.
                    int right = left + camera.getAreaCellWidth();
                    if (Math.abs(sprite.getPosX() - right) == Math.abs(sprite.getPosY() - top)) {
                        sprite.setVelX(-speed);
                        sprite.setVelY(speed);
                    } else if (Math.abs(sprite.getPosX() - right) > Math.abs(sprite.getPosY() - top)) {
                        sprite.setVelX(Math.abs(sprite.getPosX() - right) - Math.abs(sprite.getPosY() - top) - speed);
                        sprite.setVelY(speed);
                    } else {
                        sprite.setVelX(-speed);
                        if (Math.abs(sprite.getPosX() - right) + speed < Math.abs(sprite.getPosY() - top)) {
                            sprite.setVelY(0);
                        } else {
                            sprite.setVelY(speed - (Math.abs(sprite.getPosY() - top) - Math.abs(sprite.getPosX() - right)));
                        }
                    }
                    if ((sprite.getPosX() + sprite.getVelX()) % camera.getAreaCellWidth() == 0
                            && (sprite.getPosY() + sprite.getVelY()) % camera.getAreaCellHeight() == 0) {
                        sprite.setVelX(sprite.getVelX() - 1);
                        sprite.setVelY(sprite.getVelY() + 1);
                        return;
                    }
                    break;
                }
            case 3:
                // Moves +x, +y along the diagonal from the top-left corner. dx and dy are
                // distances from left and top, and the catch-up rules match case 1.
                if (Math.abs(sprite.getPosX() - left) == Math.abs(sprite.getPosY() - top)) {
                    sprite.setVelX(speed);
                    sprite.setVelY(speed);
                    return;
                }
                if (Math.abs(sprite.getPosX() - left) > Math.abs(sprite.getPosY() - top)) {
                    sprite.setVelX(speed - (Math.abs(sprite.getPosX() - left) - Math.abs(sprite.getPosY() - top)));
                    sprite.setVelY(speed);
                    return;
                }
                sprite.setVelX(speed);
                if (Math.abs(sprite.getPosX() - left) + speed < Math.abs(sprite.getPosY() - top)) {
                    sprite.setVelY(0);
                    return;
                }
                sprite.setVelY(speed - (Math.abs(sprite.getPosY() - top) - Math.abs(sprite.getPosX() - left)));
                return;
            case 4:
                {
                    // Moves -x, -y along the diagonal from the bottom-right corner, with no corner
                    // push.
                    int right = left + camera.getAreaCellWidth();
                    int bottom = top + camera.getAreaCellHeight();
                    if (Math.abs(sprite.getPosX() - right) == Math.abs(sprite.getPosY() - bottom)) {
                        sprite.setVelX(-speed);
                        sprite.setVelY(-speed);
                        return;
                    }
                    if (Math.abs(sprite.getPosX() - right) > Math.abs(sprite.getPosY() - bottom)) {
                        sprite.setVelX(Math.abs(sprite.getPosX() - right) - Math.abs(sprite.getPosY() - bottom) - speed);
                        sprite.setVelY(-speed);
                        return;
                    }
                    sprite.setVelX(-speed);
                    if (Math.abs(sprite.getPosX() - right) + speed < Math.abs(sprite.getPosY() - bottom)) {
                        sprite.setVelY(0);
                        return;
                    }
                    sprite.setVelY(Math.abs(sprite.getPosY() - bottom) - Math.abs(sprite.getPosX() - right) - speed);
                    return;
                }
            case 5:
                {
                    // Horizontal speed follows the facing. The sprite rises by speed until it
                    // would pass getGroundInset() above the cell bottom, and then velY lands exactly
                    // there. Example: bottom 176, offset 4, posY 175, speed 7 gives velY -3 and y
                    // 172.
                    int bottom = top + camera.getAreaCellHeight();
                    sprite.setVelX(sprite.isFacingDir(1) ? -speed : speed);
                    if (Math.abs(sprite.getPosY() - bottom) + speed < camera.getGroundInset()) {
                        sprite.setVelY(-speed);
                        return;
                    }
                    sprite.setVelY(Math.abs(sprite.getPosY() - bottom) - camera.getGroundInset());
                    return;
                }
            case 6:
                // Descends by speed until it reaches top + tileHeight - getGroundInset(), then lands
                // exactly on that line. Example: top 160, tileHeight 16, offset 4, posY 168, speed
                // 7 gives dy 8; 15 ≥ 12, so velY is 4 and y is 172.
                sprite.setVelX(sprite.isFacingDir(1) ? -speed : speed);
                if (Math.abs(sprite.getPosY() - top) + speed < camera.getAreaCellHeight() - camera.getGroundInset()) {
                    sprite.setVelY(speed);
                    return;
                }
                sprite.setVelY(camera.getAreaCellHeight() - camera.getGroundInset() - Math.abs(sprite.getPosY() - top));
                break;
            default:
                break;
        }
    }

    /**
     * Clears the pause, calls refresh, puts the player back at safeX and safeY, and realigns the
     * camera. The view focus is on the player in camera mode 3 while the camera step and view
     * update run, and goes back to following the player (mode 1) only after the scroll is set.
     */
    public final void respawn() {
        GameLogic.setPaused(false);
        refresh();
        player.setOnFloor(true);
        player.setPosition(safeX, safeY);
        player.setOnFloor(true);
        setFocus(player, true);
        updateCamera(player);
        updateView(player.getPosX(), player.getPosY());
        // The scroll is computed after updateView, so the offset uses the scroll values that
        // update produced.
        camera.scrollBy(originX - Viewport.getScrollX(), originY - Viewport.getScrollY());
        setFocus(player, false);
    }

    /**
     * Enemies still walking in (movingToTarget) are moved toward originX. All other enemies are driven by their
     * state, and their debris pieces are animated and pulled down by gravity. Unlike
     * checkEnemyCollisions, this walks every non-null enemy, whatever its unlocked or idle status.
     */
    public final void updateEnemies(ObjectList enemies, boolean flag) {
        if (enemies == null) {
            return;
        }
        int i = 0;
        while (true) {
            if (i >= enemies.size) {
                return;
            }
            Fighter enemy;
            if ((enemy = (Fighter) enemies.get(i)) != null) {
                if (enemy.movingToTarget) {
                    // Walk towards the target position, then stop there
                    autoMove(enemy);
                    // Within 10 pixels the enemy snaps to the target and switches to state 1, and
                    // the engine resumes the scene with transition 0. Example: originX 300 and posX
                    // 291 give a gap of 9, so the enemy snaps.
                    if (Math.abs(enemy.getPosX() - enemy.originX) < 10) {
                        enemy.setPosX(enemy.originX);
                        enemy.movingToTarget = false;
                        enemy.enterState(1);
                        engine.resumeScene();
                        engine.setTransition(0);
                    }
                    // update runs in both branches, so a walking-in enemy that snaps here is still
                    // updated in the same call.
                    enemy.update();
                } else {
                    switch (enemy.getState()) {
                        // An enemy in state 1 or 2 chases the player only outside level 0, and only
                        // while it is unlocked or idle at index 0.
                        case 1:
                            if (!enemy.hasNoSpawnId(0) && !enemy.isNotHeld(0)) {
                                break;
                            }
                            switch (currentLevel) {
                                case 0:
                                    break;
                                default:
                                    enemy.checkProximity(player);
                                    break;
                            }
                            break;
                        case 2:
                            // State 2 sets walking velocity from speed and direction before the
                            // unlock check, so a locked enemy still moves but does not chase.
                            switch (enemy.getFacingDir()) {
                                case 1:
                                    enemy.setVelX(-enemy.getBaseSpeedX());
                                    break;
                                case 2:
                                    enemy.setVelX(enemy.getBaseSpeedX());
                                    break;
                                default:
                                    break;
                            }
                            if (!enemy.hasNoSpawnId(0) && !enemy.isNotHeld(0)) {
                                break;
                            }
                            switch (currentLevel) {
                                case 0:
                                    break;
                                default:
                                    enemy.checkProximity(player);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    enemy.update();
                    if (enemy.getDebrisPieces() != null) {
                        // Each part is animated every call. A part in the air also gains 4 of
                        // downward velocity per call (0, then 4, then 8), and map collision runs
                        // before its update so the collision sees the new velocity.
                        for (int j = 0; j < enemy.getDebrisPieces().length; j++) {
                            if (enemy.getDebrisPieces()[j] != null) {
                                enemy.getDebrisPieces()[j].advanceLifetime();
                                // Parts in the air fall
                                if (!enemy.getDebrisPieces()[j].isOnFloor()) {
                                    enemy.getDebrisPieces()[j].setVelY(enemy.getDebrisPieces()[j].getVelY() + 4);
                                    moveWithCollision(enemy.getDebrisPieces()[j]);
                                    enemy.getDebrisPieces()[j].update();
                                }
                            }
                        }
                    }
                }
            }
            i++;
        }
    }

	private int waitStep;
	private int extraCount;
	private boolean autoPlay;
	
	// Picks an enemy's next action from its kind, its state, its distance to the player and a random roll.
	public static void decideUnitAction(Enemy e) {
		// Every kind has a state 1 branch and a state 2 branch. In state 2 the enemy keeps moving
		// along its facing, and a new action is rolled only when movingToTarget is false, slot 0 is
		// unlocked or idle, no timer runs and the player lies in the overlapsRect area. The first
		// matching test wins, so the order of the tests sets the odds.
		switch (e.getKind()) {
		case 1: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer()) {
					// Kinds 1 and 2 stop horizontal motion in state 1 whenever no timer runs, even
					// if no action is rolled; kinds 3 to 6 leave velocity alone.
					e.setVelX(0);
					if ((e.hasNoSpawnId(0) || e.isNotHeld(0))
							&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
									Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
									e.clipHeight)) {
						// rand % 10 is the last decimal digit, so a test such as "< 6" covers six
						// of the ten digits; e.g. 537 gives 7.
						int rand = MainCanvas.randomRange(0, 999);
						// For kind 1 this check comes before the distance tests, so digits 0 and 1
						// pick state 14 at any range; e.g. 401 gives 1 and state 14 even when the
						// player is near.
						if (rand % 10 < 2) {
							e.enterState(14);
							break;
						}
						// Horizontal distance only; e.g. player x 150 and enemy x 100 give 50,
						// within 80, so digit 3 picks state 11.
						if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
							e.enterState(11);
							break;
						}
						// A far player with digit 0 to 3 gets state 12. A near player with digit 6
						// to 9, or a far one with 4 to 9, gets no action on this call.
						if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
							e.enterState(12);
							break;
						}
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getFacingDir()) {
				case 1: {
					// facingDir picks the way here: 1 moves by minus getBaseSpeedX, 2 by plus,
					// and any other value leaves velX as it was.
					e.setVelX(-e.getBaseSpeedX());
					break;
				}
				case 2: {
					e.setVelX(e.getBaseSpeedX());
					break;
				}
				}
				if (!e.movingToTarget && (e.hasNoSpawnId(0) || e.isNotHeld(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
								e.clipHeight)) {
					int rand = MainCanvas.randomRange(0, 999);
					// As in state 1, digits 0 and 1 pick state 14 before the distance tests.
					if (rand % 10 < 2) {
						e.enterState(14);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.enterState(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
						e.enterState(12);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		case 2: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer()) {
					e.setVelX(0);
					if ((e.hasNoSpawnId(0) || e.isNotHeld(0))
							&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
									Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
									e.clipHeight)) {
						int rand = MainCanvas.randomRange(0, 999);
						// Kind 2 tests "> 6" first, so a far player gets state 13 on digits 7 to
						// 9, state 12 on 0 to 3 and nothing on 4 to 6.
						if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 > 6) {
							e.enterState(13);
							break;
						}
						if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
							e.enterState(11);
							break;
						}
						if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
							e.enterState(12);
							break;
						}
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getFacingDir()) {
				case 1: {
					e.setVelX(-e.getBaseSpeedX());
					break;
				}
				case 2: {
					e.setVelX(e.getBaseSpeedX());
					break;
				}
				}
				if (!e.movingToTarget && (e.hasNoSpawnId(0) || e.isNotHeld(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
								e.clipHeight)) {
					int rand = MainCanvas.randomRange(0, 999);
					// While moving, kind 2 widens the near chance to digits 0 to 7.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 8) {
						e.enterState(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
						e.enterState(12);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		case 3: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer() && (e.hasNoSpawnId(0) || e.isNotHeld(0))
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
								e.clipHeight)) {
					int rand = MainCanvas.randomRange(0, 999);
					// For kind 3 a far player always gets an action: digits 7 to 9 give state 13
					// and 0 to 6 give state 12.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 > 6) {
						e.enterState(13);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.enterState(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 7) {
						e.enterState(12);
						break;
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getFacingDir()) {
				case 1: {
					e.setVelX(-e.getBaseSpeedX());
					break;
				}
				case 2: {
					e.setVelX(e.getBaseSpeedX());
					break;
				}
				}
				if (!e.movingToTarget && (e.hasNoSpawnId(0) || e.isNotHeld(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
								e.clipHeight)) {
					int rand = MainCanvas.randomRange(0, 999);
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 > 6) {
						e.enterState(13);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.enterState(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 7) {
						e.enterState(12);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		case 4: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer() && (e.hasNoSpawnId(0) || e.isNotHeld(0))
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
								e.clipHeight)) {
					int rand = MainCanvas.randomRange(0, 999);
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						// The frame is 11 plus a second roll from randomRange(0, 2), independent
						// of rand.
						e.enterState(11 + MainCanvas.randomRange(0, 2));
						break;
					}
					// A far player gets state 14 on digits 0 to 5.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 6) {
						e.enterState(14);
						break;
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getFacingDir()) {
				case 1: {
					e.setVelX(-e.getBaseSpeedX());
					break;
				}
				case 2: {
					e.setVelX(e.getBaseSpeedX());
					break;
				}
				}
				if (!e.movingToTarget && (e.hasNoSpawnId(0) || e.isNotHeld(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
								e.clipHeight)) {
					int rand = MainCanvas.randomRange(0, 999);
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.enterState(11 + MainCanvas.randomRange(0, 2));
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 6) {
						e.enterState(14);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		case 5: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer() && (e.hasNoSpawnId(0) || e.isNotHeld(0))
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
								e.clipHeight)) {
					int rand = MainCanvas.randomRange(0, 999);
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.enterState(11);
						break;
					}
					// Kind 5 answers a far player with state 14 on digits 0 to 3.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
						e.enterState(14);
						break;
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getFacingDir()) {
				case 1: {
					e.setVelX(-e.getBaseSpeedX());
					break;
				}
				case 2: {
					e.setVelX(e.getBaseSpeedX());
					break;
				}
				}
				if (!e.movingToTarget && (e.hasNoSpawnId(0) || e.isNotHeld(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
								e.clipHeight)) {
					int rand = MainCanvas.randomRange(0, 999);
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.enterState(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
						e.enterState(14);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		case 6: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer() && (e.hasNoSpawnId(0) || e.isNotHeld(0))
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
								e.clipHeight)) {
					int rand = MainCanvas.randomRange(0, 999);
					// Health is an integer percentage of getHealthMax(); e.g. health 7 and healthMax 20 give
					// 35, under 40. getHealthMax() must be non-zero, since integer division by zero
					// throws ArithmeticException.
					if (e.getHealth() * 100 / e.getHealthMax() < 40
							&& Math.abs(GameController.player.getPosX() - e.getPosX()) > 120 && rand % 10 > 6) {
						e.enterState(13);
						break;
					}
					// Kind 6 uses 120 instead of 80. Without low health, a far player gets nothing
					// on digits 6 to 9.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 120 && rand % 10 < 7) {
						e.enterState(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 120 && rand % 10 < 6) {
						e.enterState(12);
						break;
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getFacingDir()) {
				case 1: {
					e.setVelX(-e.getBaseSpeedX());
					break;
				}
				case 2: {
					e.setVelX(e.getBaseSpeedX());
					break;
				}
				}
				if (!e.movingToTarget && (e.hasNoSpawnId(0) || e.isNotHeld(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getScrollMinX(), e.clipY, Viewport.getScrollMaxX() - Viewport.getScrollMinX(),
								e.clipHeight)) {
					int rand = MainCanvas.randomRange(0, 999);
					if (e.getHealth() * 100 / e.getHealthMax() < 40
							&& Math.abs(GameController.player.getPosX() - e.getPosX()) > 120 && rand % 10 > 6) {
						e.enterState(13);
						break;
					}
					// While moving, near odds drop to digits 0 to 5 and far odds rise to 0 to 6. A
					// low-health far roll of 7 to 9 is still taken by the state 13 test first.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 120 && rand % 10 < 6) {
						e.enterState(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 120 && rand % 10 < 7) {
						e.enterState(12);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		}
	}
	
	// A value of -1 centres the view on the current origin.
	public final void setViewBounds(final int goalX, final int goalY, final int walkStep) {
		// The walk starts at the view centre, not at the arguments; e.g. originX 40 and originY
		// 10 give walkX 160 and walkY 170, and goalX = -1 then gives targetX 160.
		GameController.walkY = GameController.originY + 160;
		GameController.walkX = GameController.originX + 120;
		GameController.targetX = goalX;
		GameController.targetY = goalY;
		if (GameController.targetX == -1) {
			GameController.targetX = GameController.originX + 120;
		}
		if (GameController.targetY == -1) {
			GameController.targetY = GameController.originY + 160;
		}
		GameController.moveStep = walkStep;
		// Called last so the mode change happens with all the new bounds already stored.
		pushMode(2);
	}
	
	/**
	 * Faces the target: a target to the right picks facingDir 2, to the left 1, and an equal x
	 * keeps the current facing. isFacingDir skips setting a facing that is already in place,
	 * then walking starts with state 2.
	 */
	public static void walkHeroTo(final int x, final int y) {
		GameController.heroTargetX = x;
		GameController.player.walkTo(x, y);
		if (GameController.player.getPosX() < x) {
			if (!GameController.player.isFacingDir(2)) {
				GameController.player.setFacingDir(2);
			}
		} else if (GameController.player.getPosX() > x && !GameController.player.isFacingDir(1)) {
			GameController.player.setFacingDir(1);
		}
		GameController.player.enterState(2);
	}
	
	/**
	 * Same facing rules as walkHeroTo, but it also sets attackWalk and starts state 62.
	 */
	public static void walkHeroToAttack(final int x, final int y) {
		GameController.heroTargetX = x;
		GameController.player.walkTo(x, y);
		GameController.attackWalk = true;
		if (GameController.player.getPosX() < x) {
			if (!GameController.player.isFacingDir(2)) {
				GameController.player.setFacingDir(2);
			}
		} else if (GameController.player.getPosX() > x && !GameController.player.isFacingDir(1)) {
			GameController.player.setFacingDir(1);
		}
		GameController.player.enterState(62);
	}
	
	public final void startWalk(final int firstLine, final int lineCount, final int boxStyle) {
		this.lineStart = firstLine - 1;
		this.lineEnd = this.lineStart + lineCount - 1;
		this.dialogBoxStyle = boxStyle;
		this.loadDialog(this.dialogScript.getLine(this.lineStart));
		GameController.engine.pauseScene();
		GameController.engine.setTransition(1);
	}
	
	/**
	 * Holds one action at a time. A new value is dropped while a positive one is pending, or when
	 * isUnlocked(value) is true.
	 */
	public final void requestAction(final int value) {
		if (this.pendingAction > 0) {
			return;
		}
		if (this.isUnlocked(value)) {
			return;
		}
		this.pendingAction = value;
	}
	
	public static void clearState() {
		startBannerAnim();
	}
	
	public static void setHeroAction(final int value) {
		GameController.player.enterState(value);
	}
	
	public static void setHeroState(final int value) {
		GameController.player.setFacingDir(value);
	}
	
	public static void setHeroFlag(final int value) {
		GameController.player.setPosX(value);
	}
	
	/**
	 * Uses the same 1-based range as startWalk, but sets autoPlay and fixes dialogBoxStyle at 1. It
	 * neither pauses the scene nor changes the transition.
	 */
	public final void startRangedMove(final int firstLine, final int lineCount, final int boxStyle) {
		this.lineStart = firstLine - 1;
		this.lineEnd = this.lineStart + lineCount - 1;
		this.autoPlay = true;
		this.dialogBoxStyle = 1;
		this.loadDialog(this.dialogScript.getLine(this.lineStart));
	}
	
	public static void endCutscene() {
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
		// Only when effect 8 is active is the scene also reset, with false.
		if (GameLogic.hasEffect(8)) {
			GameLogic.resetScene(false);
		}
	}
	
	public final void loadDialog(final int pageNumber) {
		// A fresh TextBox per call drops the previous text. closeStream sits outside the try, so
		// it runs even when load throws.
		this.dialogTextBox = new TextBox();
		final BinFile file = DataTables.getTextPack(3);
		try {
			this.dialogTextBox.load(file.openStream(pageNumber - 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		file.closeStream();
		this.dialogTextBox.layout(200, 220, "\n", "$", false, true);
		// offset 0 starts the new text on its first page.
		this.dialogTextBox.offset = 0;
		this.dialogTextBox.pageLines = 6;
		GameController.engine.pauseScene();
		GameController.engine.setTransition(2);
	}
	
	/**
	 * Undoes loadDialog's pause and transition 2; dialogTextBox itself is left in place.
	 */
	public static void clearDialog() {
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	public static void setHudMode(final int value) {
		GameController.engine.setTransition(value);
	}
	
	// A non-positive length resets the range to the whole layer.
	public static void setCameraRange(final int rangeStart, final int rangeLength) {
		// e.g. rangeStart = 100, rangeLength = 50 sets bounds 100 to 150. Any rangeLength of 0 or less ignores rangeStart and uses the
		// full layer width.
		if (rangeLength <= 0) {
			Viewport.setScrollRange(0, GameController.camera.getMapPixelWidth());
		} else {
			Viewport.setScrollRange(rangeStart, rangeStart + rangeLength);
		}
	}
	
	/**
	 * Both paths resume and reset the transition. Only Enemy actors get begin(); other actor types
	 * just resume.
	 */
	public static void finishEntity(final int actorSlot) {
		if (GameController.actors[actorSlot] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		if (GameController.actors[actorSlot] instanceof Enemy) {
			((Enemy) GameController.actors[actorSlot]).begin();
		}
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	public static void setCutsceneMode(final boolean value) {
		GameController.paused = value;
		// Turning the mode on clears bossFight and bossTarget; turning it off leaves both as
		// they were.
		if (GameController.paused) {
			GameController.bossFight = false;
			GameController.bossTarget = null;
		}
	}
	
	public static void queueEvent(final int kind, final int x, final int y) {
		// Each call adds a new Monster, loaded from config kind, placed, started in state 1 and
		// enabled. Nothing checks for an existing one at the same spot.
		final Monster monster = new Monster();
		monster.loadConfig(kind);
		monster.setPosition(x, y);
		monster.enterState(1);
		monster.setEnabled(true);
		GameController.monsterList.add(monster);
	}
	
	public static void setEntityLayer(final int index, final int value) {
		// An empty slot returns without touching the scene, unlike the setters below.
		if (GameController.actors[index] == null) {
			return;
		}
		// A value of 0 on an Enemy also starts a 24-step timer before scriptHold is stored.
		if (value == 0 && GameController.actors[index] instanceof Enemy) {
			GameController.actors[index].setTimer(24);
		}
		GameController.actors[index].scriptHold = value;
	}
	
	/**
	 * These setters resume and reset the transition whether or not the slot is filled, so the
	 * script continues either way.
	 */
	public static void setEntityValue(final int index, final int value) {
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		GameController.actors[index].setPosX(value);
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	public static void setEntityRate(final int index, final int value) {
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		GameController.actors[index].setPosY(value);
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	public static void setEntityFlag(final int index, final boolean value) {
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		GameController.actors[index].setEnabled(value);
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	public static void setEntityDirection(final int index, final int value) {
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		// Only 1 and 2 are accepted as facings; other values are ignored, but the scene still
		// resumes.
		switch (value) {
		case 1:
		case 2: {
			GameController.actors[index].setFacingDir(value);
			break;
		}
		}
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	// Walks one actor to a point beside another, on the side that the target faces.
	public static void followEntity(final int from, final int to, final int layer, final int speed) {
		// Pausing comes before the checks, so each of the three early exits must resume: missing
		// mover, missing target, or mover outside its clip rect.
		GameController.engine.pauseScene();
		if (GameController.actors[from] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		if (GameController.actors[to] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		if (!GameController.actors[from].isInClipRect()) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		// followGap is the horizontal offset from the target, speed is kept in originY and the target
		// index in leaderSlot.
		GameController.actors[from].followGap = layer;
		GameController.actors[from].originY = speed;
		GameController.actors[from].leaderSlot = to;
		GameController.actors[from].followsLeader = true;
		// For target facing 1 the goal is to.x minus layer; e.g. to.x 200, layer 30, from.x 150
		// gives 180 < 200, so facing 2. For facing 2 the goal is to.x plus layer; from.x 250
		// against 230 gives facing 1. At the goal the facing is kept.
		switch (GameController.actors[to].getFacingDir()) {
		case 1: {
			if (GameController.actors[from].getPosX() + layer < GameController.actors[to].getPosX()) {
				GameController.actors[from].setFacingDir(2);
				break;
			}
			if (GameController.actors[from].getPosX() + layer > GameController.actors[to].getPosX()) {
				GameController.actors[from].setFacingDir(1);
				break;
			}
			break;
		}
		case 2: {
			if (GameController.actors[from].getPosX() > GameController.actors[to].getPosX() + layer) {
				GameController.actors[from].setFacingDir(1);
				break;
			}
			if (GameController.actors[from].getPosX() < GameController.actors[to].getPosX() + layer) {
				GameController.actors[from].setFacingDir(2);
				break;
			}
			break;
		}
		}
		// Starts state 2 and sets velocity along the new facing from getBaseSpeedX; this success
		// path leaves the scene paused.
		GameController.actors[from].enterState(2);
		switch (GameController.actors[from].getFacingDir()) {
		case 1: {
			GameController.actors[from].setVelX(-GameController.actors[from].getBaseSpeedX());
			break;
		}
		case 2: {
			GameController.actors[from].setVelX(GameController.actors[from].getBaseSpeedX());
			break;
		}
		}
	}
	
	public static void moveEntityTo(final int index, final int x, final int y) {
		GameController.engine.pauseScene();
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		if (!GameController.actors[index].isInClipRect()) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		// Like followEntity without an offset: it faces x, keeps the facing when already level
		// with it, and leaves the scene paused on success.
		GameController.actors[index].walkTo(x, y);
		if (GameController.actors[index].getPosX() < x) {
			GameController.actors[index].setFacingDir(2);
		} else if (GameController.actors[index].getPosX() > x) {
			GameController.actors[index].setFacingDir(1);
		}
		GameController.actors[index].enterState(2);
		switch (GameController.actors[index].getFacingDir()) {
		case 1: {
			GameController.actors[index].setVelX(-GameController.actors[index].getBaseSpeedX());
			break;
		}
		case 2: {
			GameController.actors[index].setVelX(GameController.actors[index].getBaseSpeedX());
			break;
		}
		}
	}
	
	// Only actors 17 and 18 can be sent on this move.
	public static void setEntityAttack(final int index, final int target, final int speed) {
		GameController.engine.pauseScene();
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		if (!GameController.actors[index].isInClipRect()) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		// The x goal goes into retreatTargetX and the speed into retreatStep. Velocity uses speed
		// directly instead of getBaseSpeedX, and any other index resumes the scene.
		switch (index) {
		case 17:
		case 18: {
			GameController.actors[index].retreatTargetX = target;
			GameController.actors[index].retreatStep = speed;
			GameController.actors[index].inRetreat = true;
			if (GameController.actors[index].getPosX() < target) {
				GameController.actors[index].setFacingDir(2);
			} else if (GameController.actors[index].getPosX() > target) {
				GameController.actors[index].setFacingDir(1);
			}
			GameController.actors[index].enterState(14);
			switch (GameController.actors[index].getFacingDir()) {
			case 1: {
				GameController.actors[index].setVelX(-speed);
				break;
			}
			case 2: {
				GameController.actors[index].setVelX(speed);
				break;
			}
			}
			break;
		}
		default: {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			break;
		}
		}
	}
	
	public static void endGame() {
		GameController.gameOver = true;
		// gameOver is set before state 8 (the result) is queued.
		GameController.instance.queueState(8);
	}
	
	public final void advanceFrame() {
		++GameController.sceneIndex;
		// e.g. with sceneCounts[mode] = 3, two calls enter offset+1 and offset+2, and the third
		// resets sceneIndex to 0 and calls queueState(8).
		if (GameController.sceneIndex >= GameController.sceneCounts[GameController.currentLevel]) {
			GameController.sceneIndex = 0;
			this.queueState(8);
		} else {
			this.enterWithPosition(DataTables.getStageArea(GameController.currentLevel),
					DataTables.getStageFirstMap(GameController.currentLevel) + GameController.sceneIndex, 1);
		}
	}
	
	public final void setFrame(final int targetLevel, final int targetScene) {
		// Jumps straight to scene targetScene of level targetLevel without checking it against sceneCounts, and passes
		// -1 where advanceFrame passes 1.
		GameController.currentLevel = targetLevel;
		GameController.sceneIndex = targetScene;
		this.enterWithPosition(DataTables.getStageArea(GameController.currentLevel),
				DataTables.getStageFirstMap(GameController.currentLevel) + GameController.sceneIndex, -1);
	}
	
	public final void resetTimer(final int a, final int b, final int c) {
		// Waiting starts only for a positive b; a is 1-based, and paused2 is cleared on every
		// call.
		this.isWaiting = (b > 0);
		this.paused2 = false;
		this.waitStep = a - 1;
	}
	
	public final void setOffset(final int a, final int b) {
		this.offsetX2 = a;
		this.boxWidth = b;
	}
	
	public final void setPivotX(final int height) {
		this.boxHeight = height;
	}
	
	public final void setPivot(final int perTick, final int tickTotal) {
		this.offsetDelta = perTick;
		this.offsetTicks = tickTotal;
	}
	
	public final void loadScript(final int scriptNumber) {
		// cooldown goes back to -1 on every load. closeStream runs whether or not load throws.
		this.cooldown = -1;
		final BinFile file = DataTables.getTextPack(1);
		try {
			this.dialogScript.load(file.openStream(scriptNumber - 1));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (file != null) {
				file.closeStream();
			}
		}
	}
	
	public final void loadMessage(final int messageNumber, final int timeoutFrames) {
		final BinFile file = DataTables.getTextPack(2);
		try {
			// timeoutFrames is passed to DialogScreen.start unchanged; the stream index is messageNumber minus 1.
			DialogScreen.start(file.openStream(messageNumber - 1), timeoutFrames);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (file != null) {
				file.closeStream();
			}
		}
	}
	
	public final void setHeroVisible(final boolean value) {
		// Uses the current level as the actor index, so through setEntityFlag this also resumes the
		// scene and sets transition 0.
		this.setEntityFlag(GameController.currentLevel, value);
	}
	
	public final void scrollView(final int x, final int y) {
		updateView(x, y);
		// Runs after updateView, so it reads originX and originY as updateView leaves them; e.g.
		// originX 300 and scroll x 120 give 180.
		GameController.camera.scrollBy(GameController.originX - Viewport.getScrollX(), GameController.originY - Viewport.getScrollY());
	}
	
	public final void resetView() {
		pushMode(0);
	}
	
	public final void autoSave() {
		// The two save calls come first, then a fixed message is shown with -1.
		MainCanvas.writeValue(0, 113, 3);
		this.saveGame(0);
		DialogScreen.startWithText("\u5df2\u81ea\u52a8\u5b58\u6863\uff01", -1);
	}

    /**
     * Called once per tick. Each worldState branch is self-contained, and the play branch reads
     * player, viewport and the level arrays as set up for the loaded level.
     */
    public final void update() {
        switch (worldState) {
            case 1:

                // Freezes the whole play tick while a dialog is opening, open or closing, a sound
                // popup is showing, or hintBlocksInput reports true, so no timers, spawns or movement
                // advance meanwhile.
                if ((DialogScreen.isVisible() || DialogScreen.isClosing() || DialogScreen.isOpening()) || MenuScreen.popupShowing || hintBlocksInput()) {
                    return;
                }
                if (!GameLogic.sceneLoaded) {
                    frameCounter++;
                }
                /* in these levels fighters keep coming in from alternating sides */
                switch (currentLevel) {
                    case 10:
                    case 11:
                    case 12:
                        // Fighters spawn only while no scene is loaded and no boss fight runs. The
                        // timer counts down once per tick; at zero it resets to 120 to 240 ticks
                        // and one fighter is made.
                        if ((!GameLogic.sceneLoaded) && !bossFight) {
                            if (this.fighterSpawnTimer > 0) {
                                this.fighterSpawnTimer--;
                                break;
                            }
                            this.fighterSpawnTimer = MainCanvas.randomRange(120, 240);
                            Fighter fighter = new Fighter();
                            // Each fighter is type 10 and ignores tiles. It is placed
                            // on the viewport floor and started in state 2 before it is registered
                            // through addFighter.
                            fighter.loadConfig(10);
                            fighter.setFacingDir(this.spawnSide % 2 == 0 ? 2 : 1);
                            fighter.setVelX(this.spawnSide % 2 == 0 ? fighter.getBaseSpeedX() : -fighter.getBaseSpeedX());
                            fighter.markIgnoresTiles(true);
                            // A fighter facing 1 starts one body width past the right edge of the
                            // view, otherwise one width before the left edge, 106 below the view's
                            // Y. With origin 0, view X 0, view width 240 and fighter width 20,
                            // that is X 260 or X -20.
                            fighter.setPosition(fighter.isFacingDir(1) ? ((Viewport.getScrollX() - Viewport.getViewX()) + Viewport.getViewWidth()) + fighter.frameWidth : (Viewport.getScrollX() - Viewport.getViewX()) - fighter.frameWidth, Viewport.getViewY() + 106);
                            this.spawnSide++;
                            fighter.setPatrolRangeX(camera.getMapPixelWidth());
                            fighter.enterState(2);
                            fighter.setEnabled(true);
                            addFighter(fighter);
                        }
                        break;
                }

                if (mapObjects != null) {
                    for (int i = 0; i < mapObjects.length; i++) {
                        if (mapObjects[i] != null) {
                            // Kinds 21 and 22 record a checkpoint when the player stands inside
                            // them on ground whose tile is one of the listed kinds. The zone's X
                            // is used together with the player's own Y.
                            switch (mapObjects[i].projectileType) {
                                case 21:
                                case 22:
                                    if (mapObjects[i].overlapsBox(player) && player.isOnFloor()) {
                                        switch (tileAt(player, 0, 0)) {
                                            case 1:
                                            case 4:
                                            case 6:
                                            case 8:
                                            case 9:
                                            case 10:
                                            case 11:
                                            case 31:
                                            case 32:
                                                checkpointPosX = mapObjects[i].getPosX();
                                                checkpointPosY = player.getPosY();

                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                            }
                            // Every non-null zone is updated each tick, whatever its kind and
                            // whether or not it recorded a checkpoint.
                            mapObjects[i].update();
                        }
                    }
                }
                // Objects move before enemies and the player are resolved, so the collision checks
                // below see their positions for this tick.
                instance.updateEnemies(fighterList, false);

                if (enemySprites != null) {
                    for (int i = 0; i < enemySprites.size; i++) {
                        if (enemySprites.get(i) != null) {
                            Enemy enemy = (Enemy) enemySprites.get(i);
                            // A retreating enemy faces its target x (retreatTargetX), is held in state 14 and moves
                            // by retreatStep per tick. It snaps once closer than one step: with
                            // a target of 100, speed 8 and X 94, the gap of 6 ends the retreat at
                            // 100.
                            if (enemy.inRetreat) {
                                int targetX = enemy.retreatTargetX;
                                int speed = enemy.retreatStep;
                                if (enemy.getPosX() < targetX) {
                                    enemy.setFacingDir(2);
                                } else if (enemy.getPosX() > targetX) {
                                    enemy.setFacingDir(1);
                                }
                                if (!enemy.isState(14)) {
                                    enemy.enterState(14);
                                }
                                switch (enemy.getFacingDir()) {
                                    case 1:
                                        enemy.setVelX(-speed);
                                        break;
                                    case 2:
                                        enemy.setVelX(speed);
                                        break;
                                }
                                enemy.loopRunFrames();
                                if (Math.abs(enemy.getPosX() - enemy.retreatTargetX) < enemy.retreatStep) {
                                    enemy.setPosX(enemy.retreatTargetX);
                                    enemy.inRetreat = false;
                                    enemy.enterState(1);
                                    // Arrival returns the enemy to state 1 and resets the screen's
                                    // keys with resumeScene and setTransition(0); the walk branch below
                                    // ends the same way.
                                    engine.resumeScene();
                                    engine.setTransition(0);
                                }
                                enemy.update();
                            } else if (enemy.movingToTarget) {
                                autoMove(enemy);
                                if (Math.abs(enemy.getPosX() - enemy.originX) < 10) {
                                    enemy.setPosX(enemy.originX);
                                    enemy.movingToTarget = false;
                                    enemy.enterState(1);
                                    engine.resumeScene();
                                    engine.setTransition(0);
                                }
                                enemy.update();
                            } else {
                                // Only enemies that are neither retreating nor walking get gravity
                                // through moveWithCollision and have their parts and shots stepped.
                                moveWithCollision(enemy);
                                enemy.update();
                                if (enemy.getDebrisPieces() != null) {
                                    for (int j = 0; j < enemy.getDebrisPieces().length; j++) {
                                        if (enemy.getDebrisPieces()[j] != null) {
                                            enemy.getDebrisPieces()[j].advanceLifetime();
                                            // Parts off the ground gain 4 of downward speed per
                                            // tick before falling; grounded parts are only
                                            // stepped.
                                            if (!enemy.getDebrisPieces()[j].isOnFloor()) {
                                                enemy.getDebrisPieces()[j].setVelY(enemy.getDebrisPieces()[j].getVelY() + 4);
                                                moveWithCollision(enemy.getDebrisPieces()[j]);
                                                enemy.getDebrisPieces()[j].update();
                                            }
                                        }
                                    }
                                }
                                if (enemy.getShotItems() != null) {
                                    for (int j = 0; j < enemy.getShotItems().length; j++) {
                                        if (enemy.getShotItems()[j] == null) {
                                            continue;
                                        }
                                        MapSprite shot = enemy.getShotItems()[j];
                                        /* falling shots go once they drop below the map, the others while still in view once they are no longer alive */
                                        if (shot.kind == 45
                                                ? shot.getPosY() - shot.launchSpeedY > camera.getMapPixelHeight()
                                                : shot.kind != 44 && !Sprite2.isNearScreen(shot)
                                                && (shot.isFacingDir(1)
                                                ? shot.getPosX() - shot.launchSpeedX < Viewport.getViewX() + Viewport.getViewWidth()
                                                : shot.getPosX() + shot.launchSpeedX > Viewport.getViewX())) {
                                            enemy.removeShotAt(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Pickups are collected only while the player is not in state 18, the state the
                // player is put in with zero health after dropping below the map.
                if (!player.isState(18) && monsterList != null) {
                    for (int i = 0; i < monsterList.size; i++) {
                        if (monsterList.get(i) != null) {
                            Monster monster = (Monster) monsterList.get(i);
                            // A pickup counts only when it is active, not in state 4, and
                            // overlapping the player. Afterward it is set inactive whatever its
                            // type, so each one is taken once.
                            if (!monster.isState(4) && monster.getEnabled() && player.overlapsBox(monster)) {

                                switch (monster.getType()) {
                                    case 1:
                                        instance.requestAction(10);
                                        player.changeHealth(1);
                                        GameLogic.playSoundEffect(6);
                                        // Types 1 to 4 record their slot in collectedFlags when
                                        // the slot is zero or more; a negative slot skips the
                                        // record.
                                        if (monster.collectIndex >= 0) {
                                            collectedFlags[monster.collectIndex] = 1;
                                        }

                                        break;
                                    case 2:
                                        instance.requestAction(11);
                                        // The maximum health grows by one, and health is then
                                        // refilled to the new maximum.
                                        player.setHealthMax(player.getHealthMax() + 1);
                                        player.setHealth(player.getHealthMax());
                                        GameLogic.playSoundEffect(5);
                                        if (monster.collectIndex >= 0) {
                                            collectedFlags[monster.collectIndex] = 1;
                                        }

                                        break;
                                    case 3:
                                        instance.requestAction(12);
                                        player.addLivesLeft(1);
                                        MenuScreen.resetPowerBlink();
                                        GameLogic.playSoundEffect(5);
                                        if (monster.collectIndex >= 0) {
                                            collectedFlags[monster.collectIndex] = 1;
                                        }

                                        break;
                                    case 4:
                                        instance.requestAction(1);
                                        player.addCoins(1);
                                        MenuScreen.resetBallBlink();
                                        GameLogic.playSoundEffect(4);
                                        if (monster.collectIndex >= 0) {
                                            collectedFlags[monster.collectIndex] = 1;
                                        }

                                        break;
                                    case 5:
                                        // Type 5 is not recorded in collectedFlags and also powers
                                        // the player; types 6 to 8 add 5, 10 and 50 to the score.
                                        instance.requestAction(4);
                                        player.addCoins(1);
                                        MenuScreen.resetSlingshotBlink();
                                        player.setActive(true);
                                        GameLogic.playSoundEffect(7);

                                        break;
                                    case 6:
                                        instance.requestAction(13);
                                        player.addScore(5);
                                        GameLogic.playSoundEffect(4);

                                        break;
                                    case 7:
                                        instance.requestAction(13);
                                        player.addScore(10);
                                        GameLogic.playSoundEffect(4);

                                        break;
                                    case 8:
                                        instance.requestAction(13);
                                        player.addScore(50);
                                        GameLogic.playSoundEffect(4);

                                        break;
                                }
                                monster.setEnabled(false);
                            }
                        }
                    }
                }
                // Object collisions are checked after pickups and before enemy contact.
                instance.checkEnemyCollisions(fighterList, false);

                // Enemy contact is skipped entirely while the player is in state 18.
                if (enemySprites != null && !player.isState(18)) {
                    for (int i = 0; i < enemySprites.size; i++) {
                        if (enemySprites.get(i) == null) {
                            continue;
                        }
                        Enemy enemy = (Enemy) enemySprites.get(i);
                        // Only enemies inside the view on at least one axis are checked, and their
                        // parts are updated here as well as being stepped above.
                        if (enemy.hasNoSpawnId(0) || enemy.isNotHeld(0)) {
                            if (enemy.getDebrisPieces() != null) {
                                collectPickups(enemy.getDebrisPieces());
                            }
                            if (!enemy.isState(4)) {
                                if (player.overlapsBox(enemy)) {
                                    /* landing on an enemy from above bounces the player off it */
                                    if (player.getVelY() > 0
                                            && player.getPosY() < enemy.getPosY()
                                            && (player.isState(3) || player.isState(4))
                                            && (!enemy.isType(6) || !enemy.isState(13))) {
                                        // The player is placed 4 above the enemy's top (enemy Y
                                        // minus its height), bounced up at speed -24 into state 7,
                                        // and the enemy is put in state 6, so this contact costs
                                        // no health.
                                        player.setPosY(enemy.getPosY()
                                                - enemy.boxHeight - 4);
                                        player.setVelY(-24);
                                        player.enterState(7);
                                        enemy.enterState(6);
                                    } else {
                                        // While the player blinks or the enemy is in state 6,
                                        // continue skips this enemy entirely, including the
                                        // player's own hit on it below.
                                        if (player.getHurtTicks() > 0 || enemy.isState(6)) {
                                            continue;
                                        }
                                        // The player is turned toward the enemy (direction 2 when
                                        // to its left) before losing the enemy's damage in health.
                                        player.setFacingDir(player.getPosX() < enemy.getPosX() ? 2 : 1);
                                        player.changeHealth(-enemy.getAttackDamage());
                                    }
                                } else if (player.overlapsHitBox(enemy)) {
                                    if (player.getHurtTicks() > 0 || enemy.isState(6)) {
                                        continue;
                                    }
                                    player.setFacingDir(player.getPosX() < enemy.getPosX() ? 2 : 1);
                                    player.changeHealth(-enemy.getAttackDamage());

                                } else if (enemy.shotsHit(player)) {
                                    // An enemy's own attack hurts even while it is in state 6, but
                                    // not while the player blinks.
                                    if (player.getHurtTicks() > 0) {
                                        continue;
                                    }
                                    player.changeHealth(-enemy.getAttackDamage());
                                }
                                // The player's attack lands on any checked enemy not in state 4,
                                // even right after a bounce. The enemy turns to face the player
                                // and loses the player's damage.
                                if (player.shotsHit(enemy)) {
                                    enemy.setFacingDir(player.getPosX() > enemy.getPosX() ? 2 : 1);
                                    enemy.adjustHealth(-player.getAttackDamage());
                                }
                            }
                        }
                    }
                }

                // Hazard contact is skipped in state 18. A blinking player ends the whole scan
                // through the label, so later hazards are not checked this tick.
                if (!player.isState(18) && instance.hazards != null) {
                    hazardLoop:
                    for (int i = 0; i < instance.hazards.length; i++) {
                        if (instance.hazards[i] != null && !instance.hazards[i].isState(4) && instance.hazards[i].getEnabled()) {
                            switch (instance.hazards[i].getType()) {
                                case 1:
                                case 2:
                                case 3:
                                    if (instance.hazards[i].overlapsBox(player)) {
                                        if (player.getHurtTicks() > 0) {
                                            break hazardLoop;
                                        }
                                        player.changeHealth(-instance.hazards[i].getAttackDamage());
                                    }
                                    break;
                                case 4:
                                case 5:
                                    if (instance.hazards[i].overlapsBox(player)) {
                                        if (player.getHurtTicks() > 0) {
                                            break hazardLoop;
                                        }
                                        // Types 4 and 5 set skipKnockback before applying damage.
                                        player.skipKnockback = true;
                                        player.changeHealth(-instance.hazards[i].getAttackDamage());
                                    }
                                    break;
                            }
                            // Every active hazard not in state 4 is also checked for its own hit,
                            // whatever its type; a blinking player ends the scan here too.
                            if (instance.hazards[i].shotsHit(player)) {
                                if (player.getHurtTicks() > 0) {
                                    break;
                                }
                                player.changeHealth(-instance.hazards[i].getAttackDamage());
                            }
                        }
                    }
                }

                // Types 1 to 3 in state 1 compare the absolute X of player and hazard: within 90
                // queues tip 5, and within 80 switches the hazard to state 2. A gap of 85 shows
                // the tip without triggering it.
                if (instance.hazards != null) {
                    for (int i = 0; i < instance.hazards.length; i++) {
                        if (instance.hazards[i] == null) {
                            continue;
                        }
                        switch (instance.hazards[i].getType()) {
                            case 1:
                            case 2:
                            case 3:
                                switch (instance.hazards[i].getState()) {
                                    case 1:
                                        if (instance.hazards[i].getEnabled()
                                                && (Math.abs(Math.abs(player.getPosX()) - Math
                                                .abs(instance.hazards[i].getPosX())) <= 90)) {
                                            instance.requestAction(5);
                                        }
                                        if (instance.hazards[i].getEnabled()
                                                && (Math.abs(Math.abs(player.getPosX()) - Math
                                                .abs(instance.hazards[i].getPosX())) <= 80)) {
                                            instance.hazards[i].enterState(2);
                                        }
                                        break;
                                }

                                break;
                        }

                        // All non-null hazards are updated, including inactive ones and those in
                        // state 4.
                        instance.hazards[i].update();
                    }
                }

                if (itemSprites != null) {
                    for (int i = 0; i < itemSprites.length; i++) {
                        if (itemSprites[i] != null) {
                            itemSprites[i].update();
                        }
                    }
                }
                if (monsterList != null) {
                    for (int i = 0; i < monsterList.size; i++) {
                        if (monsterList.get(i) != null) {
                            Sprite2 pickup = monsterList.get(i);
                            // Pickups with flag 5 are deactivated while the player is shielded;
                            // every pickup is still updated.
                            if (pickup.isType(5) && player.active) {
                                pickup.setEnabled(false);
                            }
                            pickup.update();
                        }
                    }
                }

                // Falling out is tested as the player's Y less anchorY passing the layer height,
                // and only outside state 18, so it fires once per death.
                if ((player.getPosY() - player.anchorY) > camera.getMapPixelHeight()
                        && !player.isState(18)) {
                    // With lives left, the player gets zero health and state 18 and a respawn is
                    // scheduled; the state 18 handling below takes the life when its animation
                    // ends.
                    if (player.getLivesLeft() > 0) {
                        GameLogic.playSoundEffect(9);
                        player.setHealth(0);
                        player.enterState(18);
                        startShake(0);
                        GameLogic.setPaused(false);

                    } else {
                        // With no lives left, endless mode switches screen through screenState 4
                        // and next screen 115, while other modes call setState(9); the state 18
                        // handling below does the same.
                        player.setHealth(0);
                        if (GameLogic.endlessMode) {
                            engine.screenState = 4;
                            GameLogic.setNextScreen(115);
                            engine.changeScreen();

                        } else {
                            instance.queueState(9);
                        }
                    }
                } else {
                    player.rebuildBoxes();
                    if (player.isOnFloor()) {
                        // The same tile kinds that allow checkpoints make the current spot the
                        // safe point.
                        switch (tileAt(player, 0, 0)) {
                            case 1:
                            case 4:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 31:
                            case 32:
                                instance.safeX = player.getPosX();
                                instance.safeY = player.getPosY();

                                break;
                        }
                    }
                    // Scripted walk: the labelled block lets states other than 1, 2 and 62 skip
                    // setting speed, while the arrival check after the block still runs.
                    if (player.movingToTarget) {
                        autoWalk: {
                            if (attackWalk) {
                                int direction = player.getFacingDir();
                                // With attackWalk set, a player in state 1 facing 1 or 2 is put in
                                // state 62, and the speed is then 6 in the facing direction.
                                if (player.isState(1)) {
                                    switch (direction) {
                                        case 1:
                                        case 2:
                                            player.enterState(62);

                                            break;
                                    }
                                }
                                switch (player.getState()) {
                                    case 1:
                                        player.enterState(62);
                                        break;
                                    case 2:
                                    case 62:
                                        break;
                                    default:
                                        break autoWalk;
                                }

                                switch (player.getFacingDir()) {
                                    case 1:
                                        player.setVelX(-6);

                                        break;

                                    case 2:
                                        player.setVelX(6);

                                        break;
                                }
                            } else {
                                instance.handleMove(player.getFacingDir());
                            }
                        }
                        // Arrival within 10 pixels snaps the player to heroTargetX, clears both
                        // attackWalk and placed, returns to state 1 and resets the keys.
                        if (Math.abs(player.getPosX() - heroTargetX) < 10) {
                            player.setPosX(heroTargetX);
                            attackWalk = false;
                            player.movingToTarget = false;
                            player.enterState(1);
                            engine.resumeScene();
                            engine.setTransition(0);
                        }
                    }
                    // Per-state handling. The airborne states share a pattern: the first airborne
                    // tick only sets falling, later ticks add gravity, and moveWithCollision then moves
                    // the player.
                    switch (player.getState()) {
                        case 1:
                            // State 1: while a scene is loaded, the animation is held on frame 0.
                            if (GameLogic.sceneLoaded) {
                                player.getAnimation().setFrame(0);
                            }
                            break;
                        case 3:
                            if (player.isOnFloor()) {
                                player.enterState(1);
                                break;
                            }
                            if (player.fallStarted) {
                                player.setVelY(player.getVelY() + 4);
                            } else {
                                player.fallStarted = true;
                            }
                            moveWithCollision(player);
                            break;
                        case 4:
                            if (player.isOnFloor()) {
                                player.enterState(1);
                                break;
                            }
                            // State 4 allows one extra jump once the player descends faster than
                            // 4: at speed 8 the speed becomes -16, frame 2 shows and doubleJumpReady
                            // is cleared.
                            if (player.doubleJumpReady && (player.getVelY() > 4)) {
                                player.setVelY(-16);
                                player.doubleJumpReady = false;
                                player.getAnimation().setFrame(2);
                            } else if (player.fallStarted) {
                                player.setVelY(player.getVelY() + 4);
                            } else {
                                player.fallStarted = true;
                            }
                            moveWithCollision(player);
                            break;
                        case 6:
                            instance.handleMove(player.getFacingDir());
                            break;
                        case 7:
                            if (player.isOnFloor()) {
                                player.enterState(1);
                            } else {
                                if (player.fallStarted) {
                                    player.setVelY(player.getVelY() + 4);
                                    // State 7 adds gravity 4 and caps speed at 20 either way: 18
                                    // plus 4 gives 22, which is held at 20.
                                    if (Math.abs(player.getVelY()) >= 20) {
                                        player.setVelY(player.getVelY() > 0 ? 20
                                                : -20);
                                    }
                                } else {
                                    player.fallStarted = true;
                                }
                                moveWithCollision(player);
                            }
                            break;
                        // State 10 falls with gravity 1 instead of 4, returning to state 1 on
                        // landing.
                        case 10:
                            if (player.isOnFloor()) {
                                player.enterState(1);
                            } else {
                                if (player.fallStarted) {
                                    player.setVelY(player.getVelY() + 1);
                                } else {
                                    player.fallStarted = true;
                                }
                                moveWithCollision(player);
                            }
                            break;
                        // State 11 waits for its animation, then flips direction and jumps in the
                        // new direction, 10 across and 16 up, in state 3. Facing 1 before gives
                        // direction 2 and speed 10.
                        case 11:
                            if (player.getAnimation().isFinished()) {
                                player.enterState(3);
                                player.setFacingDir(player.isFacingDir(1) ? 2 : 1);
                                player.setVelX(player.isFacingDir(1) ? -10 : 10);
                                player.setVelY(-16);
                            }
                            break;
                        // State 12 returns to state 1 once getBlocked reports false.
                        case 12:
                            if (!player.getBlocked()) {
                                player.enterState(1);
                            }
                            break;
                        // State 17 holds still on the ground until its animation ends. In the air
                        // it falls with gravity 2 and becomes state 3 once the animation ends.
                        case 17:
                            if (player.isOnFloor()) {
                                player.setVelX(0);
                                player.setVelY(0);
                                if (player.getAnimation().isFinished()) {
                                    player.enterState(1);
                                }
                            } else {
                                if (player.getAnimation().isFinished()) {
                                    player.enterState(3);
                                }
                                player.setVelY(player.getVelY() + 2);
                                moveWithCollision(player);
                            }
                            break;
                        // State 18 stops the player on landing or keeps them falling with gravity
                        // 2; the respawn or game-over step runs only once the animation has
                        // finished.
                        case 18: {
                            boolean dyingDone = false;
                            if (player.isOnFloor()) {
                                player.setVelX(0);
                                player.setVelY(0);
                                if (player.getAnimation().isFinished()) {
                                    dyingDone = true;
                                }
                            } else {
                                if (player.getAnimation().isFinished()) {
                                    dyingDone = true;
                                }
                                player.setVelY(player.getVelY() + 2);
                                moveWithCollision(player);
                            }
                            if (dyingDone) {
                                // A respawn takes a life and unpowers the player. It gives 36
                                // blink ticks, during which the contact damage above is skipped,
                                // and refills health.
                                if (player.getLivesLeft() > 0) {
                                    player.addLivesLeft(-1);
                                    player.setActive(false);
                                    player.setHurtTicks(36);
                                    player.setHealth(player.getHealthMax());
                                    GameLogic.resetTiming();
                                    if (player == null) {
                                        player = new Player2();
                                    }
                                    if (GameController.isModeOne()) {
                                        // Mode one respawns at levelTable row 0. The Y is moved
                                        // to the next multiple of viewport.getTilePixelHeight(), minus
                                        // getGroundInset(): with 16 and Y 37, 37/16 is 2, so 3 times
                                        // 16 gives 48 before the subtraction.
                                        player.setPosition(levelTable[0][3],
                                                (levelTable[0][4]
                                                        / camera.getTilePixelHeight() + 1)
                                                        * camera.getTilePixelHeight()
                                                        - camera.getGroundInset());
                                    } else {
                                        // Outside mode one, the checkpoint is used, or else
                                        // findMarkerPosition(1) shifted by 8 and aligned the same
                                        // way; during a boss fight the position is left unchanged.
                                        if (!bossFight) {
                                            if (checkpointPosX >= 0) {
                                                player.setPosition(checkpointPosX,
                                                        checkpointPosY);
                                            } else {
                                                int[] xy = findMarkerPosition(1);
                                                player.setPosition(xy[0] + 8,
                                                        ((xy[1] + 8) / camera
                                                                .getTilePixelHeight() + 1)
                                                                * camera.getTilePixelHeight()
                                                                - camera.getGroundInset());
                                            }
                                        }
                                    }
                                    player.setFacingDir(2);
                                    player.enterState(1);
                                    player.setOnFloor(true);
                                    // The camera step runs between setFocus(player, true) and
                                    // setFocus(player, false), and updateView and scrollBy use the
                                    // respawn position, so the view follows the respawned player.
                                    instance.setFocus(player, true);
                                    instance.updateCamera(player);
                                    updateView(player.getPosX(),
                                            player.getPosY());
                                    camera.scrollBy(originX
                                                    - Viewport.getScrollX(),
                                            originY - Viewport.getScrollY());
                                    instance.setFocus(player, false);
                                    // Every object loses its owner before spawnItemSprites runs.
                                    if (fighterList != null) {
                                        for (int i = 0; i < fighterList.size; i++) {
                                            if ((fighterList != null) && (fighterList.get(i) != null)) {
                                                fighterList.get(i).clearShotList(null);
                                            }
                                        }
                                    }
                                    spawnItemSprites();
                                    // The game is unpaused again only when effect 8 is active.
                                    if (GameLogic.hasEffect(8)) {
                                        GameLogic.setPaused(false);
                                    }
                                } else {
                                    // No lives remain: the same exit as the fall-out case, chosen
                                    // by endless mode.
                                    player.setHealth(0);
                                    if (GameLogic.endlessMode) {
                                        engine.screenState = 4;
                                        GameLogic.setNextScreen(115);
                                        engine.changeScreen();
                                    } else {
                                        instance.queueState(9);
                                    }
                                }
                            }
                            break;
                        }
                        // Action states 31 to 33 and 50 return to state 1 once their animation
                        // finishes.
                        case 31:
                        case 32:
                        case 33:
                        case 50:
                            if (player.getAnimation().isFinished()) {
                                player.enterState(1);
                            }
                            break;
                        // States 34 to 36 and 51 keep vertical speed 0 on the ground until done.
                        // In the air they fall with gravity 4 and, when done, hand over to state 3
                        // on frame 1 with falling set.
                        case 34:
                        case 35:
                        case 36:
                        case 51:
                            if (player.isOnFloor()) {
                                if (player.getAnimation().isFinished()) {
                                    player.enterState(1);
                                } else {
                                    player.setVelY(0);
                                }
                            } else {
                                if (player.getAnimation().isFinished()) {
                                    player.enterState(3);
                                    player.getAnimation().setFrame(1);
                                    player.fallStarted = true;
                                }
                                player.setVelY(player.getVelY() + 4);

                                moveWithCollision(player);
                            }
                            break;
                    }
                    // player.update runs after the state handling has set speeds, and the bounds
                    // are refreshed for the shot and zone checks below.
                    player.update();
                    player.rebuildBoxes();

                    // The scan stops at the first empty slot; shots that are no longer near the
                    // screen are removed with removeShotAt.
                    if (player.getShotItems() != null) {
                        for (int i = 0; (i < player.getShotItems().length)
                                && (player.getShotItems()[i] != null); i++) {
                            if (!Sprite2.isNearScreen(player.getShotItems()[i])) {
                                player.removeShotAt(i);
                            }
                        }
                    }
                }

                // Backgrounds are updated after the player, so they see the position from this
                // tick.
                if (instance.itemSpawners != null) {
                    for (int i = 0; i < instance.itemSpawners.length; i++) {
                        if (instance.itemSpawners[i] != null) {
                            instance.itemSpawners[i].update();
                        }
                    }
                }

                if (actors != null) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i] == null) {
                            continue;
                        }
                        // Only roles 1 to 3 are updated and moved; other roles are skipped.
                        switch (actors[i].mapSpawnId) {
                            case 1:
                            case 2:
                            case 3:
                                actors[i].update();
                                /* a following sprite walks until it stands at its offset beside its leader */
                                if (actors[i].followsLeader) {
                                    autoMove(actors[i]);
                                    // loopCount must name a non-null actors entry, since the
                                    // leader's direction and X are read directly. The follower's
                                    // target X is the leader's X minus layer when the
                                    // leader faces 1, and plus it when the leader faces 2.
                                    int leader = actors[i].leaderSlot;
                                    int offset = actors[i].followGap;
                                    switch (actors[leader].getFacingDir()) {
                                        case 1:
                                            // With the leader at 200 facing 1 and offset 30, the
                                            // target is 170. A follower at 165 gives a gap of 5,
                                            // so it stops in state 1 facing opposite the leader
                                            // and stops following.
                                            if (Math.abs(actors[i].getPosX() + offset - actors[leader].getPosX()) < 10) {
                                                actors[i].setFacingDir(Sprite2.mirrorTransform(actors[leader].getFacingDir()));
                                                engine.resumeScene();
                                                engine.setTransition(0);
                                                actors[i].enterState(1);
                                                actors[i].followsLeader = false;
                                                continue;
                                            }
                                            // Unlike the facing 2 branch, this branch sets only
                                            // the direction and never the speed.
                                            if (actors[i].getPosX() + offset < actors[leader].getPosX()) {
                                                actors[i].setFacingDir(2);
                                                continue;
                                            }
                                            if (actors[i].getPosX() + offset > actors[leader].getPosX()) {
                                                actors[i].setFacingDir(1);
                                                continue;
                                            }
                                            if (actors[i].getPosX() + offset == actors[leader].getPosX()) {
                                                actors[i].setFacingDir(Sprite2.mirrorTransform(actors[leader].getFacingDir()));
                                                engine.resumeScene();
                                                engine.setTransition(0);
                                                actors[i].enterState(1);
                                                actors[i].followsLeader = false;
                                            }
                                            continue;
                                        case 2:
                                            if (Math.abs(actors[i].getPosX() - (actors[leader].getPosX() + offset)) < 10) {
                                                actors[i].setFacingDir(Sprite2.mirrorTransform(actors[leader].getFacingDir()));
                                                engine.resumeScene();
                                                engine.setTransition(0);
                                                actors[i].enterState(1);
                                                actors[i].followsLeader = false;
                                                continue;
                                            }
                                            if (actors[i].getPosX() > actors[leader].getPosX() + offset) {
                                                actors[i].setFacingDir(1);
                                            } else if (actors[i].getPosX() < actors[leader].getPosX() + offset) {
                                                actors[i].setFacingDir(2);
                                            } else if (actors[i].getPosX() == actors[leader].getPosX() + offset) {
                                                actors[i].setFacingDir(Sprite2.mirrorTransform(actors[leader].getFacingDir()));
                                                engine.resumeScene();
                                                engine.setTransition(0);
                                                actors[i].enterState(1);
                                                actors[i].followsLeader = false;
                                                continue;
                                            }
                                            // Facing 2: a follower in state 2 has its speed set to
                                            // originY in its own direction.
                                            if (actors[i].isState(2)) {
                                                switch (actors[i].getFacingDir()) {
                                                    case 1:
                                                        actors[i].setVelX(-actors[i].originY);
                                                        break;
                                                    case 2:
                                                        actors[i].setVelX(actors[i].originY);
                                                        break;
                                                }
                                            }
                                            continue;
                                        // A leader facing neither 1 nor 2 leaves the follower as
                                        // it is. Every follower path continues, so the walking
                                        // check below runs only for sprites that are not
                                        // following.
                                        default:
                                            continue;
                                    }
                                }
                                // A plain walk works like the enemy walk: autoMove, then a
                                // snap within 10 pixels of originX and a key reset.
                                if (actors[i].movingToTarget) {
                                    autoMove(actors[i]);
                                    if (Math.abs(actors[i].getPosX() - actors[i].originX) < 10) {
                                        actors[i].setPosX(actors[i].originX);
                                        actors[i].movingToTarget = false;
                                        actors[i].enterState(1);
                                        engine.resumeScene();
                                        engine.setTransition(0);
                                    }
                                }
                                break;
                        }
                    }
                }

                // Exits are handled last, after the player has moved. Only active zones touching a
                // player outside state 18 count.
                if (mapObjects != null) {
                    for (int i = 0; i < mapObjects.length; i++) {
                        if ((mapObjects[i] != null)
                                && mapObjects[i].getEnabled()
                                && player.overlapsBox(mapObjects[i])
                                && !player.isState(18)) {
                            // Flag 1 zones act on target: zero or more goes to the next scene of
                            // the level, small negatives act only when no scene is loaded, and
                            // values from -1000 down switch scene.
                            if (mapObjects[i].isType(1)) {
                                int target = mapObjects[i].variant;
                                if (target >= 0) {
                                    /* go to the next scene, or finish the level after its last one */
                                    System.out.println("level=" + currentLevel + ", scene=" + sceneIndex + "/" + sceneCounts[currentLevel]);
                                    // With sceneCounts[mode] of 3, sceneIndex 2 becomes 3 and
                                    // finishes the level through setState(8). sceneIndex 1 becomes
                                    // 2 and loads scene getStageFirstMap(currentLevel) + 2 of the level's area with
                                    // argument 1.
                                    if (++sceneIndex >= sceneCounts[currentLevel]) {
                                        sceneIndex = 0;
                                        instance.queueState(8);
                                        // Both breaks end the zone scan, so at most one exit acts
                                        // per tick.
                                        break;
                                    }
                                    instance.enterWithPosition(DataTables.getStageArea(currentLevel), DataTables.getStageFirstMap(currentLevel) + sceneIndex, 1);
                                    break;
                                }
                                // For -51 and -11 to -15, a loaded scene skips to the next zone;
                                // otherwise the switch exits and, since these lie above -1000, the
                                // zone scan ends. For -41, no loaded scene also deactivates the
                                // zone.
                                switch (target) {
                                    case -51:
                                        if (!GameLogic.sceneLoaded) {
                                            break;
                                        }
                                        continue;
                                    case -41:
                                        if (!GameLogic.sceneLoaded) {
                                            mapObjects[i].setEnabled(false);
                                            break;
                                        }
                                        continue;
                                    case -15:
                                        if (GameLogic.sceneLoaded) {
                                            continue;
                                        }
                                        break;
                                    case -14:
                                        if (GameLogic.sceneLoaded) {
                                            continue;
                                        }
                                        break;
                                    case -13:
                                        if (GameLogic.sceneLoaded) {
                                            continue;
                                        }
                                        break;
                                    case -12:
                                        if (GameLogic.sceneLoaded) {
                                            continue;
                                        }
                                        break;
                                    case -11:
                                        if (GameLogic.sceneLoaded) {
                                            continue;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Any other target between -999 and -1 ends the scan.
                                if (target > -1000) {
                                    break;
                                }
                                /* targets from -1000 down carry a scene number; 999 advances instead */
                                if (!GameLogic.sceneLoaded) {
                                    if (mapObjects[i].getEnabled()) {
                                        // -1005 % 1000 is -5, so the scene is 5; -1999 gives 999,
                                        // which calls advanceFrame instead of switchScene.
                                        int sceneId = Math.abs(target % 1000);
                                        if (sceneId == 999) {
                                            instance.advanceFrame();
                                            break;
                                        }
                                        engine.switchScene(sceneId, true);
                                    }
                                    break;
                                }
                            } else if (mapObjects[i].isType(11) && player.getHurtTicks() <= 0 && !player.isState(18)) {
                                player.changeHealth(-1);
                            }
                        }
                    }
                }
                // Closing steps: effects, the player clamp, then bounds and the camera step, so the
                // next tick starts from the resolved position.
                player.updateShots();
                clampPlayerX(false);
                player.rebuildBoxes();
                this.updateCamera(player);
                // Speed is zeroed whenever the player ends a tick on the ground, so ground
                // movement must be set again each tick by the state handling or the scripted walk.
                if (player.isOnFloor()) {
                    player.setVelX(0);
                    player.setVelY(0);
                }
                return;

            case 2:
                return;

            case 3:
                // Each transition counts loadTick up by 5 to 100, unpausing at exactly 100,
                // then by 1, and ends once it passes 110. Starting at 0, that is 20 steps of 5
                // plus 11 single steps.
                switch (this.transitionKind) {
                    case 1:
                        // Parts load at each multiple of 10, so tick 30 loads part 3; the viewport
                        // advances from tick 60, when tick/10 first exceeds 5.
                        if (this.loadTick % 10 == 0) {
                            this.prepareStage(this.loadTick / 10);
                        }
                        if (this.loadTick >= 100) {
                            this.loadTick++;
                        } else {
                            this.loadTick += 5;
                        }
                        if (this.loadTick / 10 > 5 && camera != null) {
                            camera.drawMap();
                        }
                        if (this.loadTick == 100) {
                            GameLogic.setPaused(false);
                        }
                        // Transition 1 ends by clearing keys and unpausing, and changes no state
                        // itself.
                        if (this.loadTick > 110) {
                            engine.resumeScene();
                            GameLogic.setPaused(false);
                            return;
                        }
                        break;
                    case 2:
                        if (this.loadTick % 10 == 0) {
                            this.prepareStage(this.loadTick / 10);
                        }
                        if (this.loadTick >= 100) {
                            this.loadTick++;
                        } else {
                            this.loadTick += 5;
                        }
                        if (this.loadTick / 10 > 5 && camera != null) {
                            camera.drawMap();
                        }
                        if (this.loadTick == 100) {
                            GameLogic.setPaused(false);
                        }
                        if (this.loadTick > 110) {
                            // Transition 2 ends by writing the pending save if there is one,
                            // entering state 1 and starting the level, with hintTimer set to 36
                            // in mode one.
                            if (savePending) {
                                MainCanvas.writeValue(0, 113, 3);
                                this.saveGame(0);
                                savePending = false;
                            }
                            this.queueState(1);
                            startBannerAnim();
                            if (isModeOne()) {
                                hintTimer = 36;
                            }
                            engine.resumeScene();
                            GameLogic.setPaused(false);
                            return;
                        }
                        break;
                    // Transition 3 loads nothing and only waits out the count.
                    case 3:
                        if (this.loadTick >= 100) {
                            this.loadTick++;
                        } else {
                            this.loadTick += 5;
                        }
                        if (this.loadTick == 100) {
                            GameLogic.setPaused(false);
                        }
                        if (this.loadTick > 110) {
                            GameLogic.setPaused(false);
                            engine.resumeScene();
                            return;
                        }
                        break;
                    case 4:
                        if (this.loadTick % 10 == 0) {
                            this.prepareStage(this.loadTick / 10);
                        }
                        if (this.loadTick >= 100) {
                            this.loadTick++;
                        } else {
                            this.loadTick += 5;
                        }
                        if (this.loadTick / 10 > 5 && camera != null) {
                            camera.drawMap();
                        }
                        if (this.loadTick == 100) {
                            GameLogic.setPaused(false);
                        }
                        if (this.loadTick > 110) {
                            // Transition 4 restores the level from MainCanvas.readValue(113, 3),
                            // the same arguments transition 2 saves under, before entering state 1
                            // and starting the level.
                            this.loadGame(MainCanvas.readValue(113, 3));
                            this.queueState(1);
                            startBannerAnim();
                            engine.resumeScene();
                            GameLogic.setPaused(false);
                            return;
                        }
                        break;
                    case 5:
                        // Transition 5 loads only parts 0 to 3 and never advances the viewport. At
                        // the end it enters state 0, starts the level and changes to screen 2.
                        if (this.loadTick / 10 < 4 && this.loadTick % 10 == 0) {
                            this.prepareStage(this.loadTick / 10);
                        }
                        if (this.loadTick >= 100) {
                            this.loadTick++;
                        } else {
                            this.loadTick += 5;
                        }
                        if (this.loadTick == 100) {
                            GameLogic.setPaused(false);
                        }
                        if (this.loadTick > 110) {
                            this.queueState(0);
                            startBannerAnim();
                            GameLogic.setNextScreen(2);
                            engine.changeScreen();
                            GameLogic.setPaused(false);
                        }
                        break;
                    default:
                        break;
                }
                return;

            case 5:
                // Once offsetTicks reaches zero, offsetX stops moving until the timer is set again.
                if (this.offsetTicks > 0) {
                    this.offsetX += this.offsetDelta;
                    this.offsetTicks--;
                }
                break;

            case 7:
            case 8:
                return;
            default:
                break;
        }
    }
}
