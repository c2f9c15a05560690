/*
 * Runs the in-game screen. It draws the scrolling world with an optional screen shake, the HUD,
 * and a target's name and health bar, and it steps dialog and choice text boxes in response to
 * keys. drawWorld shifts the graphics by the shake offset and lets the camera apply its offset. It
 * then hands every sprite collection the same scroll-minus-view offset, and undoes the shift
 * before drawing the HUD. Dialog lines come from dialogScript one at a time through loadDialog,
 * which rebuilds choiceMenu; drawDialog and updateChoice advance lineStart on confirm and set
 * popup state 2 once lineEnd is passed. The enter methods reset position and per-level
 * timers, then call startState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameController {

    private int lineStart, lineEnd; // dialog line range
    private static String[] itemNames = {"", "", "", "", "", ""}; // target names by kind 1 to 6 (their text is not in the tree)

    /**
     * Draws one frame of the world, then the HUD. Every world sprite gets the same offset,
     * Viewport scroll minus view, so they move together with the camera.
     */
    private void drawWorld(Graphics g) {
        GameScreen3.fillBackground(0xFFFFFF);

        // screen shake: alternate the offsets for 8 frames
        if (GameController.shakeTimer != 0) {
            // lastMode picks the pattern. 0 swings horizontally and 1 swings vertically, flipping
            // each frame. 2 cycles through four steps, and the other axis is not zeroed, so both
            // offsets can be nonzero at once: timer 1 gives dx -s, 2 gives dy -s, 3 gives dy +s, 4
            // gives dx +s.
            switch (GameController.lastMode) {
                default: break;
                case 0:
                    if (GameController.shakeTimer % 2 == 0) {
                        GameController.shakeDx = GameController.defaultSpeed;
                    }
                    if (GameController.shakeTimer % 2 == 1) {
                        GameController.shakeDx = -GameController.defaultSpeed;
                    }
                    GameController.shakeDy = 0;
                    break;
                case 1:
                    if (GameController.shakeTimer % 2 == 0) {
                        GameController.shakeDy = -GameController.defaultSpeed;
                    }
                    if (GameController.shakeTimer % 2 == 1) {
                        GameController.shakeDy = GameController.defaultSpeed;
                    }
                    GameController.shakeDx = 0;
                    break;
                case 2:
                    if (GameController.shakeTimer % 4 == 0) {
                        GameController.shakeDx = GameController.defaultSpeed;
                    }
                    if (GameController.shakeTimer % 4 == 1) {
                        GameController.shakeDx = -GameController.defaultSpeed;
                    }
                    if (GameController.shakeTimer % 4 == 2) {
                        GameController.shakeDy = -GameController.defaultSpeed;
                    }
                    if (GameController.shakeTimer % 4 == 3) {
                        GameController.shakeDy = GameController.defaultSpeed;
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
            GameController.camera.applyOffset();
        }

        if (GameController.effectSprites != null) {
            for (int i = 0; i < GameController.effectSprites.length; i++) {
                if (GameController.effectSprites[i] != null) {
                    // Effects in state 25 or 26 are drawn only while no scene is loaded; all
                    // others are always drawn.
                    switch (GameController.effectSprites[i].state6) {
                        default:
                            GameController.effectSprites[i].onPositionChanged(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                            break;
                        case 25: case 26:
                            if (!GameScreen.sceneLoaded) {
                                GameController.effectSprites[i].onPositionChanged(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                            }
                            break;
                    }
                }
            }
        }
        if (GameController.itemSprites != null) {
            for (int i = 0; i < GameController.itemSprites.length; i++) {
                if (GameController.itemSprites[i] != null) {
                    GameController.itemSprites[i].onPositionChanged(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (this.hazards != null) {
            for (int i = 0; i < this.hazards.length; i++) {
                if (this.hazards[i] != null) {
                    this.hazards[i].onPositionChanged(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (GameController.bullets != null) {
            for (int i = 0; i < GameController.bullets.size; i++) {
                if (GameController.bullets.get(i) != null) {
                    GameController.bullets.get(i).onPositionChanged(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (GameController.actors != null) {
            for (int i = 0; i < GameController.actors.length; i++) {
                if (GameController.actors[i] != null) {
                    // Only actors whose lockCount is 1, 2 or 3 are drawn; any other count hides
                    // them.
                    switch (GameController.actors[i].lockCount) {
                        case 1: case 2: case 3:
                            GameController.actors[i].onPositionChanged(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                            break;
                    }
                }
            }
        }
        if (GameController.coinList != null) {
            for (int i = 0; i < GameController.coinList.size; i++) {
                if (GameController.coinList != null) {
                    GameController.coinList.get(i).onPositionChanged(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (this.bonuses != null) {
            for (int i = 0; i < this.bonuses.length; i++) {
                if (this.bonuses[i] != null) {
                    this.bonuses[i].onPositionChanged(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (GameController.enemyList != null) {
            for (int i = 0; i < GameController.enemyList.size; i++) {
                if (GameController.enemyList.get(i) != null) {
                    GameController.enemyList.get(i).onPositionChanged(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        // Drawn after the enemies, so the player paints over them. player is used without a null
        // check, so it must be set before drawWorld runs.
        GameController.player.onPositionChanged(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
        int offX = Viewport.getScrollX() - Viewport.getViewX();
        int offY = Viewport.getScrollY() - Viewport.getViewY();
        // Attachments are drawn last with the same offset, so they sit over the player.
        if (GameController.player.inventory != null) {
            for (int i = 0; i < GameController.player.inventory.size; i++) {
                Sprite2 attached;
                if ((attached = GameController.player.inventory.get(i)) != null) {
                    attached.onPositionChanged(offX, offY);
                }
            }
        }
        if (GameController.camera != null) {
            GameController.camera.drawCursor();
        }

        g.translate(-GameController.shakeDx, -GameController.shakeDy);

        // The HUD and target bar are skipped while a scene is loaded and are drawn outside the
        // shake, so they never move with it.
        if (!GameScreen.sceneLoaded) {
            GameController.engine.popup.drawHud(g, 5, 2,
                    GameController.player.getHealth(), GameController.player.getAmmo(),
                    GameController.player.getDistance(),
                    GameController.frameCounter / 12 / 60, GameController.frameCounter / 12 % 60,
                    GameController.player.score, GameController.player.coins);
            // While the timer is idle the bar is drawn every frame; a target dropping to zero
            // health arms 12 frames of blinking.
            if (GameController.cutsceneSkip && GameController.activeStage != null) {
                if (flashTimer > 0) {
                    flashTimer--;
                    // The bar shows on two frames out of every four: timer 11 and 10 show it, 9
                    // and 8 hide it.
                    if (flashTimer % 4 > 1) {
                        // itemNames is indexed by kind minus one, so target kinds start at 1.
                        // Anchor 33 is HCENTER|BOTTOM.
                        GameScreen.drawOutlinedText(g, GameController.itemNames[GameController.activeStage.getKind() - 1], 120, 306, 33, 0xFFFF00, 0x000000);
                        GameScreen2.drawProgressBar(g, 46, 307, GameController.activeStage.getHealth(), GameController.activeStage.getAmmo());
                    }
                    if (flashTimer <= 0) {
                        GameController.activeStage = null;
                    }
                } else {
                    GameScreen.drawOutlinedText(g, GameController.itemNames[GameController.activeStage.getKind() - 1], 120, 306, 33, 0xFFFF00, 0x000000);
                    GameScreen2.drawProgressBar(g, 46, 307, GameController.activeStage.getHealth(), GameController.activeStage.getAmmo());
                    if (GameController.activeStage.getHealth() <= 0) {
                        flashTimer = 12;
                    }
                }
            }
        }
        GameController.camera.drawBorders();
    }

    /**
     * Steps the bottom dialog popup. Its box height is targetHeight plus two cornerHeights, and it
     * is placed so it ends at y 320.
     */
    public final void drawDialog(Graphics g) {
        switch (this.moveSpeed) {
            case 0:
                return;
            case 1:
                g.setClip(0, 0, 240, 320);
                switch (GameController.engine.popup.drawAnimatedBox(g, 0, 320 - (GameScreen2.targetHeight + (GameScreen2.cornerHeight << 1)), true)) {
                    default:
                        this.choiceMenu.draw(20, 320 - (GameScreen2.targetHeight + (GameScreen2.cornerHeight << 1)) + (GameScreen2.targetHeight + (GameScreen2.cornerHeight << 1) - (TextBox.getLineHeight(false, 1) << 1) - 4) / 2, 20, false, 1, true, true, false, 1);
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
                if (!DialogScreen.isBusy() && !DialogScreen.isClosing() && !DialogScreen.isOpening()
                        && !GameScreen2.popupShowing) {
                    switch (GameScreen3.previousKey) {
                        // Key -7 ends the whole dialog at once by setting popup state 2.
                        case -7:
                            GameController.engine.popup.setState(2);
                            break;
                        case -5:
                        case 53:
                            // Once the current line is finished, confirm loads the next script
                            // line, or ends the dialog when lineStart passes lineEnd.
                            // Otherwise it calls setOpen(false, 1) on the current box.
                            if (this.choiceMenu.isFinished()) {
                                this.lineStart++;
                                if (this.lineStart <= this.lineEnd) {
                                    this.loadDialog(this.dialogScript.getLine(this.lineStart));
                                } else {
                                    GameController.engine.popup.setState(2);
                                }
                            } else {
                                this.choiceMenu.setOpen(false, 1);
                            }
                            // Overwriting the key stops the same press from being handled again
                            // next frame.
                            GameScreen3.previousKey = 0xFFFFFFF;
                            break;
                    }
                    break;
                }
        }
    }

    public final void drawChoiceMenu(Graphics g) {
        GameScreen.fillRoundedBox(GameScreen3.graphics, 12, (320 - (this.choiceMenu.pageLines + 1) * TextBox.getLineHeight(false, 1)) / 2 - 8, 216, this.choiceMenu.pageLines * TextBox.getLineHeight(false, 1) + 16, 16, 16, 0xf8ffaa);
        this.choiceMenu.draw(this.choiceMenu.count <= 1 ? 120 : 20, (320 - (this.choiceMenu.pageLines + 1) * TextBox.getLineHeight(false, 1)) / 2, this.choiceMenu.count <= 1 ? 17 : 20, false, 1, true, false, true, 1);
        // While effect 16 or 8 is active, no icon, key handling or notice is processed.
        if (GameScreen.hasEffect(16)) {
            return;
        }
        if (GameScreen.hasEffect(8)) {
            return;
        }
        GameScreen2.drawBlinkIcon(g, 120, 319);
        GameScreen3.setSlot(-5, 60, 272, 120, 48);
        switch (GameScreen3.previousKey) {
            case -5:
            case 53:
                // On confirm, finished text resumes the scene and sets pageLines back to 2 for the
                // next use. Unfinished text calls setOpen(true, 1) instead.
                if (this.choiceMenu.isFinished()) {
                    GameController.engine.resumeScene();
                    GameController.engine.setTransition(0);
                    this.choiceMenu.pageLines = 2;
                    break;
                }
                this.choiceMenu.setOpen(true, 1);
                break;
            case -7:
                // Key -7 leaves only while the text is still unfinished.
                if (!this.choiceMenu.isFinished()) {
                    GameController.engine.resumeScene();
                    GameController.engine.setTransition(0);
                    break;
                }
                break;
        }
        if (!this.choiceMenu.isFinished()) {
            // The notice, in white, is shown only until the text finishes.
            GameScreen.drawLeftNotice(null, "\u8df3\u8fc7", 0, 16777215);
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
        switch (GameController.engine.popup.drawAnimatedBox(g, 0, 320 - (GameScreen2.targetHeight + (GameScreen2.cornerHeight << 1)), true)) {
            case 0:
                return;
            case 2:
                return;
            case 3:
                this.isWaiting = false;
                return;
        }
        this.choiceMenu.draw(20, 263, 20, false, 1, true, true, false, 1);
        // Confirm on a finished line either loads the next line or, past lineEnd, falls
        // through to the end block. Key -7 also falls through.
        switch (GameScreen3.previousKey) {
            case -7:
                break;
            case -5:
            case 53:
                if (this.choiceMenu.isFinished()) {
                    this.lineStart++;
                    if (this.lineStart <= this.lineEnd) {
                        this.loadDialog(this.dialogScript.getLine(this.lineStart));
                        return;
                    }
                    break;
                }
                this.choiceMenu.setOpen(false, 1);
                return;
            default:
                return;
        }
        this.resultCode = GameController.player.score;
        // The end block sets popup state 2 and calls GameScreen.resetScene(true).
        GameController.engine.popup.setState(2);
        GameScreen.resetScene(true);
    }

    /**
     * Enters the map at the DataTables start point for the current mode, with y lowered by frameStep, and
     * always starts state 4.
     */
    public final void enterMapCell(byte kindIndex) {
        int x = DataTables.getRecordFirstValue(GameController.mode);
        int y = DataTables.getRecordSecondValue(GameController.mode) + GameController.frameStep;
        byte kind = 4;
        this.pendingAction = -1;
        this.mapWidth = x;
        this.mapHeight = y;
        this.focusIndex = -1;
        GameController.lastSelX = -1;
        GameController.lastLevel = -1;
        GameController.flashTimer2 = 0;
        this.screenHeight = GameScreen3.randomRange(240, 480);
        // Elapsed time is kept when frameStep is nonzero and restarts only on a fresh entry.
        if (GameController.frameStep == 0) {
            GameController.frameCounter = 0;
        }
        if (GameController.frameStep == 0 && GameController.player != null &&
            kind != 4) {
            GameController.player.setHealth(GameController.player.getAmmo());
        }
        this.startState(kind);
    }

    /**
     * Stores targetMap and spawnX in mapWidth and mapHeight and focusIdx in focusIndex, then
     * always starts state 2.
     */
    public final void enterWithPosition(int targetMap, int spawnX, int focusIdx) {
        this.pendingAction = -1;
        this.mapWidth = targetMap;
        this.mapHeight = spawnX;
        this.focusIndex = focusIdx;
        GameController.lastSelX = -1;
        GameController.lastLevel = -1;
        GameController.flashTimer2 = 0;
        this.screenHeight = GameScreen3.randomRange(240, 480);
        if (GameController.frameStep == 0) {
            GameController.frameCounter = 0;
        }
        // On a fresh entry, unless phase is 4, health is set to the value getAmmo returns.
        if (GameController.frameStep == 0 && GameController.player != null &&
            this.phase != 4) {
            GameController.player.setHealth(GameController.player.getAmmo());
        }
        this.startState((byte) 2);
    }

    /**
     * Returns the position of the last effect sprite that accepts input 0 and has the given
     * variant. It returns {0, 0} when there are no effects or no match. It returns null as soon as
     * a null slot is met, even if a match was already found.
     */
    private static int[] findUnitPosition(int mode1) {
        int[] unitPosition = new int[2];
        if (GameController.effectSprites == null) {
            return unitPosition;
        }
        for (int i = 0; i < GameController.effectSprites.length; ++i) {
            if (GameController.effectSprites[i] == null) {
                return null;
            }
            if (GameController.effectSprites[i].acceptsInput(0) &&
                GameController.effectSprites[i].variant == mode1) {
                unitPosition[0] = GameController.effectSprites[i].getPosX();
                unitPosition[1] = GameController.effectSprites[i].getPosY();
            }
        }
        return unitPosition;
    }

    /**
     * While the player is inactive, enables every enemy that accepts input 5; with no enemy list
     * it does nothing.
     */
    public static void refreshUnitState() {
        if (GameController.enemyList == null) {
            return;
        }
        for (int i = 0; i < GameController.enemyList.size; ++i) {
            if (GameController.enemyList.get(i) != null &&
                GameController.enemyList.get(i).acceptsInput(5) && !GameController.player.active) {
                GameController.enemyList.get(i).setEnabled(true);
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
        this.choiceMenu = new TextBox();
        this.choiceMenu.pageLines = 2;
        this.choiceMenu.offset = 0;
        this.choiceMenu.setText(markup);
        // The layout area depends on moveSpeed; any value other than 0 or 1 leaves the text
        // without a layout. "\n" and "$" are passed to layout as separators.
        switch (this.moveSpeed) {
            case 1:
                this.choiceMenu.layout(200, 60, "\n", "$", false, true);
                break;
            case 0:
                this.choiceMenu.layout(94, 45, "\n", "$", false, true);
                break;
        }
        // The popup is reset after every new line is loaded.
        GameController.engine.popup.openPanel();
    }
}
