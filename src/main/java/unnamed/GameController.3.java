/*
 * Draws each game screen and sets up fresh game states, choosing what to paint from the static
 * frameCount. Painting the play screen does more than draw: it counts down the hint and flash
 * timers, turns a queued route into a shown dialog once the player and the interface are free, and
 * registers the touch areas around the player and the on-screen button. startState clears the
 * per-run fields first and only then calls queueState(3) and updateState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController {

    public static int frameCount;
    private static int lastMode2 = -1;
    private static int lastMusicIndex = -1;
    public static GameCore2 engine;
    public static GameController instance;
    private static int frameCounter = 0;
    private byte phase;
    private boolean busy;
    private boolean fadeOut;
    private int mapCursorX;
    private int mapCursorY;
    private int menuCursor;
    public static boolean paused;
    private static int[] collectedFlags;
    public static boolean soundOn;
    public static Stage stage;
    public Hud hud;
    public static int frameStep;
    public static Player2 player;
    public static Enemy[] enemies;
    private int timer;
    private int activeRoute;
    /**
     * Route waiting to open its dialog, with -1 meaning none; it is only acted on while positive,
     * and it is cleared once taken.
     */
    private int pendingRoute = -1;
    private static Engine musicTrack;
    private static int flashTimer2;
    /**
     * Counts down by one on each play-screen paint, and only while the mode-one check holds.
     */
    private static int hintTimer;

    public final void paintScreen(Graphics g) {
        switch (frameCount) {
            case 1:
                drawWorld(g);
                if (isModeOne()) {
                    GameCore2.drawText(g, "\u7b2c" + 1 + "\u6ce2", 10, 50, 20, 16711680, 0);
                    if (hintTimer > 0) {
                        hintTimer--;
                        // Under 10 a second image is drawn steadily; from 10 up the first image
                        // blinks, drawn on 3 of every 6 paints (hintTimer 14 gives 14 % 6 = 2,
                        // drawn; 15 gives 3, hidden).
                        if (hintTimer < 10) {
                            g.drawImage(ImageLoader.getImage(79, -10), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            Image img = ImageLoader.getImage(79, -8);
                            // blink while the timer is high
                            if (hintTimer % 6 < 3) {
                                g.drawImage(img, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                            }
                        }
                    }
                }
                if (pendingRoute > 0) {
                    int k = pendingRoute;
                    // A queued route waits while it is already unlocked, while any dialog, menu or
                    // popup is up, while images load, or while canContinue() holds; it is then
                    // retried on the next paint.
                    if (!(isUnlocked(k) || BattleManager.isShowingDialog() || BattleManager.isShowingMenu() || BattleManager.isShowingPopup() || ImageLoader.isLoading || canContinue())) {
                        // Nothing is taken unless the player is idle or ready, so pendingRoute
                        // keeps its value until then.
                        if (player.isIdle() || player.ready) {
                            activeRoute = k;
                            pendingRoute = -1;
                            if (player != null && !player.isInState(1)) {
                                if (player.isIdle()) {
                                    player.setState(1);
                                } else if (!player.isInState(3)) {
                                    player.setState(3);
                                    player.getSprite().setFrame(1);
                                    if (player.getDirection() < 0) {
                                        player.setDirection(0);
                                    }
                                }
                            }
                            // Routes 1 to 15 map to ItemTable.entries[k - 1], so k = 1 shows
                            // entries[0]; any other k is cleared from the queue with no dialog and
                            // no unlock.
                            switch (k) {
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
                                    BattleManager.show(ItemTable.entries[k - 1], -1);
                                    setUnlocked(activeRoute, 1);
                                    break;
                            }
                        }
                    }
                }
                if (flashTimer2 > 0) {
                    flashTimer2--;
                    musicTrack.update(176, 144);
                }
                if (!BattleManager.isShowingDialog() && !BattleManager.isShowingPopup() && !BattleManager.isShowingMenu() && !ImageLoader.isLoading) {
                    int sx = player.getPosX();
                    int sy = player.getPosY();
                    int cx = Camera.getScrollX();
                    int cy = Camera.getScrollY();
                    int vx = Camera.getViewX();
                    int vy = Camera.getViewY();
                    // The player box is found in screen space with an 8-pixel margin: sx = 100, cx
                    // - vx = 20 and boxWidth = 20 give bx = 100 - 20 - 10 - 8 = 62 and bw = 36,
                    // spanning 62 to 98.
                    int bx = sx - (cx - vx) - player.boxWidth / 2 - 8;
                    int by = sy - (cy - vy) - player.boxHeight - 8;
                    int bw = player.boxWidth + 16;
                    int bh = player.boxHeight + 16;
                    Image btnImg = ImageLoader.getImage(75, 5);
                    // The button is centred vertically on a 320-high screen, so a 50-pixel image
                    // gives btnY = 135.
                    int btnY = (320 - btnImg.getHeight()) / 2;
                    // The image holds two frames side by side; the left half is drawn unless key
                    // 48 is pressed.
                    if (SaveStore.pressedKey != 48) {
                        SpriteDrawer.drawRegion(btnImg, 208, btnY, 0, 0, btnImg.getWidth() / 2, btnImg.getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else {
                        SpriteDrawer.drawRegion(btnImg, 208, btnY, btnImg.getWidth() / 2, 0, btnImg.getWidth() / 2, btnImg.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    Image haloImg = ImageLoader.getImage(85, 8);
                    // The halo is centred in a 25-pixel square at the button, so a 15-wide halo
                    // lands at x = 213.
                    int hx = 208 + (25 - haloImg.getWidth()) / 2;
                    int hy = btnY + (25 - haloImg.getHeight()) / 2;
                    g.drawImage(haloImg, hx, hy, Graphics.TOP | Graphics.LEFT);
                    // touch areas: the button, the box around the player and the regions around it
                    SaveStore.addTouchArea(48, 208, btnY, 32, 32);
                    SaveStore.addTouchArea(-5, bx, by, bw, bh);
                    // The areas around the box reach the screen edges at 240 and 320, so the
                    // regions above, below, left and right each extend fully from the box to the
                    // edge, with 49 and 51 covering the top corners.
                    SaveStore.addTouchArea(-1, bx, 0, bw, by);
                    SaveStore.addTouchArea(-2, bx, by + bh, bw, 320 - (by + bh));
                    SaveStore.addTouchArea(-3, 0, by, bx, bh);
                    SaveStore.addTouchArea(-4, bx + bw, by, 240 - (bx + bw), bh);
                    SaveStore.addTouchArea(49, 0, 0, bx, by);
                    SaveStore.addTouchArea(51, bx + bw, 0, 240 - (bx + bw), by);
                }
                engine.screen.drawOverlay(g);
                return;
            case 2:
                return;
            case 3:
                // Progress is capped at 100, so a timer of 130 draws as 100.
                int progress = timer > 100 ? 100 : timer;
                engine.screen.drawProgress(g, progress);
                return;
            case 5:
                // Draws on SaveStore.graphics rather than the g passed in.
                SaveStore.graphics.drawImage(ImageLoader.getImage(81, 12), 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            case 7:
                drawWorld(g);
                engine.screen.drawPauseMenu(g);
                return;
            case 8:
                engine.screen.drawTitle(g);
                break;
            case 9:
                drawWorld(g);
                engine.screen.drawResult(g);
                return;
            case 99:
                drawWorld(g);
                engine.screen.drawHelp(g);
                return;
            case 100:
                engine.screen.drawAbout(g);
                return;
        }
    }

    public final void startState(byte state) {
        phase = state;
        // These resets run before updateState, so it sees timer at zero, no stage and no queued
        // route.
        pendingRoute = -1;
        timer = 0;
        stage = null;

        // Every state except 4 starts with a new 40-entry collectedFlags array; state 4 keeps the
        // existing one.
        switch (state) {
            case 4:
                break;
            default:
                collectedFlags = new int[40];
                break;
        }

        queueState(3);
        updateState();
        GameCore2.clearInput();
        if (GameCore2.isOptionSet(8)) {
            GameCore2.setEnabled(false);
        }
    }
}
