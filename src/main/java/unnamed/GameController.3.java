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

    private int activeRoute;

    public final void paintScreen(Graphics g) {
        switch (frameCount) {
            case 1:
                drawWorld(g);
                if (isModeOne()) {
                    GameScreen.drawOutlinedText(g, "\u7b2c" + 1 + "\u6ce2", 10, 50, 20, 16711680, 0);
                    if (hintTimer > 0) {
                        hintTimer--;
                        // Under 10 a second image is drawn steadily; from 10 up the first image
                        // blinks, drawn on 3 of every 6 paints (hintTimer 14 gives 14 % 6 = 2,
                        // drawn; 15 gives 3, hidden).
                        if (hintTimer < 10) {
                            g.drawImage(GameScreen2.getImage(79, -10), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            Image img = GameScreen2.getImage(79, -8);
                            // blink while the timer is high
                            if (hintTimer % 6 < 3) {
                                g.drawImage(img, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                            }
                        }
                    }
                }
                if (pendingAction > 0) {
                    int k = pendingAction;
                    // A queued route waits while it is already unlocked, while the dialog is busy,
                    // closing or opening, while a popup shows, or while canContinue() holds; it is
                    // then retried on the next paint.
                    if (!(isUnlocked(k) || DialogScreen.isBusy() || DialogScreen.isClosing() || DialogScreen.isOpening() || GameScreen2.popupShowing || canContinue())) {
                        // Nothing is taken unless the player is on the ground or on a platform, so
                        // pendingAction keeps its value until then.
                        if (player.getAlive() || player.attached) {
                            activeRoute = k;
                            pendingAction = -1;
                            if (player != null && !player.isState(1)) {
                                if (player.getAlive()) {
                                    player.onFrame(1);
                                } else if (!player.isState(3)) {
                                    player.onFrame(3);
                                    player.getAnimation().setFrame(1);
                                    if (player.getVelY() < 0) {
                                        player.setVelY(0);
                                    }
                                }
                            }
                            // Routes 1 to 15 show tip k through loadMessage (txt_tip entry k - 1), so
                            // k = 1 shows entry 0; any other k is cleared from the queue with no
                            // dialog and no unlock.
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
                                    loadMessage(k, -1);
                                    setUnlocked(activeRoute, 1);
                                    break;
                            }
                        }
                    }
                }
                if (flashTimer2 > 0) {
                    flashTimer2--;
                    musicTrack.drawAt(176, 144);
                }
                if (!DialogScreen.isBusy() && !DialogScreen.isOpening() && !DialogScreen.isClosing() && !GameScreen2.popupShowing) {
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
                    Image btnImg = GameScreen2.getImage(75, 5);
                    // The button is centred vertically on a 320-high screen, so a 50-pixel image
                    // gives btnY = 135.
                    int btnY = (320 - btnImg.getHeight()) / 2;
                    // The image holds two frames side by side; the left half is drawn unless key
                    // 48 is pressed.
                    if (GameScreen3.pendingKey != 48) {
                        SimpleGroups.drawAnchored(GameScreen3.graphics, btnImg, 208, btnY, 0, 0, btnImg.getWidth() / 2, btnImg.getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else {
                        SimpleGroups.drawAnchored(GameScreen3.graphics, btnImg, 208, btnY, btnImg.getWidth() / 2, 0, btnImg.getWidth() / 2, btnImg.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    Image haloImg = GameScreen2.getImage(85, 8);
                    // The halo is centred in a 25-pixel square at the button, so a 15-wide halo
                    // lands at x = 213.
                    int hx = 208 + (25 - haloImg.getWidth()) / 2;
                    int hy = btnY + (25 - haloImg.getHeight()) / 2;
                    g.drawImage(haloImg, hx, hy, Graphics.TOP | Graphics.LEFT);
                    // touch areas: the button, the box around the player and the regions around it
                    GameScreen3.setSlot(48, 208, btnY, 32, 32);
                    GameScreen3.setSlot(-5, bx, by, bw, bh);
                    // The areas around the box reach the screen edges at 240 and 320, so the
                    // regions above, below, left and right each extend fully from the box to the
                    // edge, with 49 and 51 covering the top corners.
                    GameScreen3.setSlot(-1, bx, 0, bw, by);
                    GameScreen3.setSlot(-2, bx, by + bh, bw, 320 - (by + bh));
                    GameScreen3.setSlot(-3, 0, by, bx, bh);
                    GameScreen3.setSlot(-4, bx + bw, by, 240 - (bx + bw), bh);
                    GameScreen3.setSlot(49, 0, 0, bx, by);
                    GameScreen3.setSlot(51, bx + bw, 0, 240 - (bx + bw), by);
                }
                engine.popup.drawWorldPlaceholder(g);
                return;
            case 2:
                return;
            case 3:
                // Progress is capped at 100, so a timer of 130 draws as 100.
                int progress = timer > 100 ? 100 : timer;
                engine.popup.drawLoading(g, progress);
                return;
            case 5:
                // Draws on GameScreen3.graphics rather than the g passed in.
                GameScreen3.graphics.drawImage(GameScreen2.getImage(81, 12), 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            case 7:
                drawWorld(g);
                engine.popup.drawMainPanel(g);
                return;
            case 8:
                engine.popup.drawSlotList(g);
                break;
            case 9:
                drawWorld(g);
                engine.popup.drawPopup(g);
                return;
            case 99:
                drawWorld(g);
                engine.popup.drawHelp(g);
                return;
            case 100:
                engine.popup.drawConfirm(g);
                return;
        }
    }

    public final void startState(byte state) {
        phase = state;
        // These resets run before updateState, so it sees timer at zero, no stage and no queued
        // route.
        pendingAction = -1;
        timer = 0;
        activeStage = null;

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
        GameScreen.resetKeyState();
        if (GameScreen.hasEffect(8)) {
            GameScreen.setPaused(false);
        }
    }
}
