/*
 * Holds the game's shared controller state as statics used across the engine: the camera, player,
 * projectile and item arrays, and save data. It moves the camera in three modes. One of them is a
 * greedy eight-direction walk toward a target, which ends by restoring the previous camera mode
 * and resuming the scene. It classifies map tiles and looks them up with clamping, and routes
 * dialog choices, by dialog id and the current mode, into follow-up scenes, scroll range resets,
 * spawns or state changes.
 * Save slots go through GameScreen3 keyed values, one key per field with the slot folded into the
 * index, and items built from tile data are collected on player contact, updating the player and
 * the collected flags that saveGame persists.
 */
package unnamed;

import java.util.Calendar;

public final class GameController {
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
    private static int cameraShiftY;
    private static ItemSprite[] itemSprites;
    private int animFrame;

    /**
     * Case 1 returns straight after update, so only modes 2 and 3 reach the setScroll at the end,
     * which places the view at the scroll position minus the viewport offset.
     */
    private void updateCamera(Sprite2 actor) {
        switch (cameraMode) {
            case 1:
                refocus();
                camera.update(actor.getPosX(), actor.getPosY(), true, true, actor.matchesAnimSpeed(2));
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
                    int sx = originX;
                    int sy = originY;
                    camera.setScroll(sx - Viewport.getScrollX(), sy - Viewport.getScrollY());
                    // Arrival means within one step on both axes; the camera mode pushed before
                    // the walk comes back, and the scene resumes with transition 0.
                    if (Math.abs(walkX - targetX) < moveStep && Math.abs(walkY - targetY) < moveStep) {
                        pushMode(cameraShiftY);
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
        camera.setScroll(originX - Viewport.getScrollX(), originY - Viewport.getScrollY());
    }

    /**
     * Leaves the actor in state 0 and frozen before its own reset runs.
     */
    private static void resetActor(Sprite2 actor) {
        actor.onFrame(0);
        actor.setBlocked(true);
        actor.reset();
    }

    /**
     * Ends a climb (clears the blocked flag that state 12 sets), then resets the actor.
     */
    private static void releaseActor(Sprite2 actor) {
        actor.setBlocked(false);
        actor.reset();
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
     * Tiles 4-11 are hazards, a subset of the blocking kinds, so every hazard tile also blocks.
     */
    private static boolean isHazard(int tile) {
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
     * Tiles 31 and 32 are both special and blocking; 33 is special but not blocking.
     */
    private static boolean isSpecial(int tile) {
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
        int col = (actor.getPosX() + dx) / camera.getTileCount();
        int row = (actor.getPosY() + dy) / camera.getTileRows();
        if (col < 0) {
            col = 0;
        }
        if (col >= camera.getTileHeight()) {
            col = camera.getTileHeight() - 1;
        }
        if (row < 0) {
            row = 0;
        }
        if (row >= camera.getTileWidth()) {
            row = camera.getTileWidth() - 1;
        }
        // getTileAt takes the row first, then the column.
        return camera.getTileAt(row, col);
    }

    /**
     * Unlike tileAt, no clamping is done here, so the caller must pass a cell inside the map.
     */
    private static int tileAtCell(int row, int col) {
        return camera.getTileAt(row, col);
    }

    public final void tickIdle() {
        idleFrames++;
    }

    /**
     * Normally shifts every entry one place toward the front, dropping the oldest, and stores the
     * new value last. After more than five idle ticks the whole history is first overwritten with
     * one fill value, so stale entries are not kept.
     */
    public final void recordHistory(int was) {
        if (idleFrames > 5) {
            for (int i = 0; i < inventory.length; i++) {
                inventory[i] = 268435455;
            }
        } else {
            for (int i = 0; i < inventory.length - 1; i++) {
                inventory[i] = inventory[i + 1];
            }
        }
        inventory[inventory.length - 1] = was;
        // Restarts the idle count so the next call shifts instead of wiping.
        idleFrames = 0;
    }

    /**
     * Handles the option chosen in a dialog.
     *
     * @return {@code true} if the choice was consumed
     */
    public static boolean handleDialogChoice(int dialog, int choice) {
        // Returns true when the choice was handled; the label lets the nested switches use break
        // outer to leave everything and return false.
        outer: switch (dialog) {
            case 14:
                switch (choice) {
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
                switch (choice) {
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
                // Dialog 16 handles choices only while mode is 9.
                switch (mode) {
                    case 9:
                        switch (choice) {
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
                switch (choice) {
                    case 0:
                        // For dialog 17 the same choice leads to a different follow-up dialog
                        // depending on mode; an unlisted mode falls out and returns false.
                        switch (mode) {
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
                        switch (mode) {
                            case 2:
                                engine.switchScene(7, true);
                                cutsceneSkip = false;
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
                        switch (mode) {
                            case 5:
                                engine.switchScene(15, true);
                                cutsceneSkip = false;
                                return true;
                            case 10:
                                // Same closing steps as choice 4 in mode 5: reset the scroll range
                                // to the whole layer, clear the boss flag, play music 4, set the
                                // cutscene mode, end the cutscene and start the banner.
                                Viewport.setBounds(0, camera.getLayerWidth());
                                cutsceneSkip = false;
                                GameScreen.playSound(4);
                                setCutsceneMode(true);
                                endCutscene();
                                startMusic();
                                return true;
                            default:
                                break outer;
                        }
                    case 4:
                        switch (mode) {
                            case 5:
                                Viewport.setBounds(0, camera.getLayerWidth());
                                cutsceneSkip = false;
                                GameScreen.playSound(4);
                                startMusic();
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
                switch (mode) {
                    case 8:
                        switch (choice) {
                            case 1:
                                {
                                    // Choice 1 of dialog 18 in mode 8 clears the boss flag and
                                    // enables every state-1 effect sprite whose code belongs to
                                    // this dialog.
                                    cutsceneSkip = false;
                                    setCutsceneMode(true);
                                    // target is always 18 here, so codes -18000 through -18999
                                    // match; e.g. -18005 gives 18005 / 1000 = 18.
                                    int target = dialog;
                                    if (effectSprites != null) {
                                        for (int idx = 0; idx < effectSprites.length; idx++) {
                                            int code;
                                            // Codes of -1000 and below encode the dialog id in their thousands.
                                            if (effectSprites[idx] != null && effectSprites[idx].isState(1)
                                                    && (code = effectSprites[idx].variant) <= -1000
                                                    && Math.abs(code) / 1000 == target) {
                                                // Runs once per matching sprite, so each match
                                                // builds a fresh banner animation.
                                                startMusic();
                                                effectSprites[idx].setEnabled(true);
                                            }
                                        }
                                    }
                                    GameScreen.playSound(4);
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
                        switch (choice) {
                            case 2:
                                engine.switchScene(32, true);
                                return true;
                            case 3:
                                engine.switchScene(33, true);
                                return true;
                            case 4:
                                cutsceneSkip = false;
                                // Adds a type 21 monster at 1880, 320 (as prepareStage does in
                                // mode 14), starts the banner and plays music 4.
                                queueEvent(21, 1880, 320);
                                startMusic();
                                setCutsceneMode(true);
                                GameScreen.playSound(4);
                                return true;
                            default:
                                break outer;
                        }
                    default:
                        break;
                }
                break;
            case 19:
                switch (mode) {
                    case 12:
                        switch (choice) {
                            case 2:
                                engine.switchScene(35, true);
                                return true;
                            case 3:
                                engine.switchScene(36, true);
                                return true;
                            case 4:
                                cutsceneSkip = false;
                                gameOver = true;
                                instance.queueState(8);
                                return true;
                            default:
                                // In mode 12 every other choice of dialog 19 is still consumed and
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
    public static void resetCombo(int value) {
        lastMode = 1;
        defaultSpeed = 4;
        shakeTimer = 1;
    }

    /**
     * Replaces musicTrack with a new Animation on each call, so an earlier track object is
     * dropped.
     */
    private static void startMusic() {
        flashTimer2 = 3 * 12;
        musicTrack = new Animation(true);
        musicTrack.setSpriteId(60);
        musicTrack.addFrames(69, 5);
    }

    /**
     * Requests engine state 6 and zeroes both base rates, then enters at the table 12 record named
     * by the first levelTable row, with that row's offset added.
     */
    public final void startLevel() {
        GameScreen.requestState(6);
        difficulty = 1;
        baseRate2 = 0;
        baseRate = 0;

        enterWithPosition(DataTables.getRecordFirstValue(levelTable[0][0]), DataTables.getRecordSecondValue(levelTable[0][0]) + levelTable[0][1],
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
        timestamp[0] = GameScreen3.readValue(0x1c34, bank);
        timestamp[1] = GameScreen3.readValue(0x1d34, bank);
        timestamp[2] = GameScreen3.readValue(0x1e34, bank);
        timestamp[3] = GameScreen3.readValue(0x1f34, bank);
        timestamp[4] = GameScreen3.readValue(0x2034, bank);
        timestamp[5] = GameScreen3.readValue(0x2134, bank);
        timestamp[6] = GameScreen3.readValue(0x2234, bank);
        return timestamp;
    }

    /**
     * Read the mode value stored in the given save slot.
     *
     * @param bank which save slot to read
     * @return the saved mode
     */
    public static int loadCounter(int bank) {
        // Uses the same key under which saveGame stores mode, so a slot's mode can be read without
        // loading the slot.
        return GameScreen3.readValue(0x1A34, bank);
    }

    /**
     * Read the three slot markers from the save store.
     */
    public final void loadSlots() {
        // The markers live under key 113 at indexes 0-2, where saveGame writes them.
        for (int i = 0; i < 3; i++) {
            saveSlots[i] = (byte) GameScreen3.readValue(113, i);
        }
    }

    /**
     * Write the given value under the slot marker key at index 3.
     */
    public static void storeSlots(int slot) {
        // Index 3 sits beside the three per-slot markers and is not read back by loadSlots.
        GameScreen3.writeValue(slot, 113, 3);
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
        if (pixelBuffer == null) {
            return true;
        }
        if (slot >= 1 && slot <= 20) {
            return pixelBuffer[slot] > 0;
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
        if (pixelBuffer == null) {
            return;
        }
        if (slot >= 1 && slot <= 20) {
            pixelBuffer[slot] = (byte) value;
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
        GameScreen.resetKeyState();
        GameScreen.loadSetting();

        pendingAction = -1;
        paused = false;
        flashTimer2 = 0;
        mode = 0;
        pixelBuffer = null;
        // A fresh zeroed table means every entry starts locked, since only values above zero
        // unlock.
        pixelBuffer = new byte[20];
        player = null;
        // Replaces the player object; code that kept the old reference keeps the old player.
        player = new Player2();
        activeStage = null;
    }

    /**
     * Write the in-memory game state and the current date and time into the
     * given save slot, then persist the store.
     *
     * @param slot save-slot index
     */
    public final void saveGame(int slot) {
        int bank;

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
            GameScreen3.writeValue(saveSlots[slot], 113, (i << 2) + slot);
        }

        // status flag
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(paused ? 1 : 0, 0x4b1, (i << 2) + slot);
        }

        // frame index
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(frameCounter, 0xef4, (i << 2) + slot);
        }

        // player position
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(player.getPosX(), 0xff4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(player.getPosY(), 0x10f4, (i << 2) + slot);
        }

        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(lastSelX, 0x11f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(lastLevel, 0x12f4, (i << 2) + slot);
        }

        // player stats
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(player.getDistance(), 0x13f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(player.level, 0x14f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(player.getAmmo(), 0x15f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(player.getHealth(), 0x16f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(player.score, 0x17f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(player.coins, 0x18f4, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(player.active ? 1 : 0, 0x19f1, (i << 2) + slot);
        }

        // mode / frameStep
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(mode, 0x1a34, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(frameStep, 0x1b34, (i << 2) + slot);
        }

        // unlock table (20 entries)
        for (i = 0; i < 20; i++) {
            bank = i;
            // Entry 0 is always stored as -1 because the condition needs an index of 1 or more; a
            // missing table stores -1 for every entry.
            GameScreen3.writeValue(pixelBuffer == null ? -1
                    : bank >= 1 && bank <= 20 ? pixelBuffer[bank] : -1, 0x2331, i * 4 + slot);
        }

        // collected flags (40 entries)
        for (i = 0; i < 40; i++) {
            GameScreen3.writeValue(collectedFlags[i], 0x04f1, (i << 2) + slot);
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
            GameScreen3.writeValue(timestamp[0], 0x1c34, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(timestamp[1], 0x1d34, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(timestamp[2], 0x1e34, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(timestamp[3], 0x1f34, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(timestamp[4], 0x2034, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(timestamp[5], 0x2134, (i << 2) + slot);
        }
        for (i = 0; i < 1; i++) {
            GameScreen3.writeValue(timestamp[6], 0x2234, (i << 2) + slot);
        }

        // The values above are written to the store first; these two calls then persist them.
        GameScreen.saveSetting();
        GameScreen3.saveRecord();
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
        GameScreen.loadSetting();

        int i;
        i = 0;
        if (i < 1) {
            int value = GameScreen3.readValue(0x04b1, (i << 2) + slot);
            // Only a stored value of exactly 1 restores the paused state.
            paused = value == 1;
        }

        i = 0;
        if (i < 1) {
            frameCounter = GameScreen3.readValue(0xef4, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            int value = GameScreen3.readValue(0xff4, (i << 2) + slot);
            player.setPosX(value);
        }

        i = 0;
        if (i < 1) {
            int value = GameScreen3.readValue(0x10f4, (i << 2) + slot);
            player.setPosY(value);
        }

        i = 0;
        if (i < 1) {
            lastSelX = GameScreen3.readValue(0x11f4, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            lastLevel = GameScreen3.readValue(0x12f4, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            int value = GameScreen3.readValue(0x13f4, (i << 2) + slot);
            player.setDistance(value);
        }

        i = 0;
        if (i < 1) {
            int value = GameScreen3.readValue(0x14f4, (i << 2) + slot);
            player.level = value;
        }

        i = 0;
        if (i < 1) {
            int value = GameScreen3.readValue(0x15f4, (i << 2) + slot);
            player.setAmmo(value);
        }

        i = 0;
        if (i < 1) {
            int value = GameScreen3.readValue(0x16f4, (i << 2) + slot);
            player.setHealth(value);
        }

        i = 0;
        if (i < 1) {
            int value = GameScreen3.readValue(0x17f4, (i << 2) + slot);
            player.score = value;
        }

        i = 0;
        if (i < 1) {
            int value = GameScreen3.readValue(0x18f4, (i << 2) + slot);
            player.coins = value;
        }

        i = 0;
        if (i < 1) {
            boolean relive = GameScreen.reliveEnabled;
            // With reliveEnabled set, the flag is forced true and the stored value is not read.
            player.setFlag(relive ? true : GameScreen3.readValue(0x19f1, (i << 2) + slot) == 1);
        }

        i = 0;
        if (i < 1) {
            mode = GameScreen3.readValue(0x1a34, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            frameStep = GameScreen3.readValue(0x1b34, (i << 2) + slot);
        }

        i = 0;
        if (i < 1) {
            mode = GameScreen3.readValue(0x1a34, (i << 2) + slot);
        }

        for (i = 0; i < 20; i++) {
            // setUnlocked drops entry 0 and drops every entry while the table is null, so the -1
            // stored for entry 0 never reaches it.
            setUnlocked(i, GameScreen3.readValue(0x2331, i * 4 + slot));
        }

        for (i = 0; i < 40; i++) {
            collectedFlags[i] = GameScreen3.readValue(0x04f1, (i << 2) + slot);
        }
    }

    /**
     * Returns {@code true} when {@link #isModeOne()} holds and the hint timer
     * is still running.
     */
    public static boolean canContinue() {
        if (isModeOne() && hintTimer > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds one ItemSprite for each tile data row of type 13 or 18, filling the array in order;
     * countE must be at least the number of such rows. With countE at zero or below, the previous
     * itemSprites array is kept.
     */
    private static void spawnActors() {
        if (countE <= 0) {
            return;
        }
        itemSprites = new ItemSprite[countE];
        int[][] data = camera.getTileData();
        int index = 0;
        for (int row = 0; row < camera.getLayerCount(); row++) {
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
                    // Column 4 holds the variant (animSpeed) and is stored plus one; columns 0
                    // and 1 are the base position.
                    itemSprites[index].setAnimSpeed(data[row][4] + 1);

                    switch (kind) {
                        case 1:
                            itemSprites[index].setHitCount(param);
                            break;
                        case 2:
                            itemSprites[index].setLives(param);
                            break;
                    }
                    // The offsets are read after kind and range are set, so they reflect the
                    // configured sprite.
                    itemSprites[index].setPosition(
                            data[row][0] + itemSprites[index].getWeight(),
                            data[row][1] + itemSprites[index].getStrength());

                    itemSprites[index].onFrame(2);
                    index++;
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Register a Fighter in the global object list. The list is created on
     * first use; {@link #removeListener(Fighter)} removes an entry again.
     *
     * @param obj the Fighter instance to register
     */

    public static void addListener(Fighter obj) {
        if (coinList == null) {
            coinList = new ObjectList();
        }
        coinList.add(obj);
    }

    /**
     * Remove a Fighter from the list maintained by {@link #addListener}.
     * If the list has not been created this method is a no-op.
     */
    public static void removeListener(Fighter obj) {
        if (coinList == null) {
            return;
        }
        coinList.remove(obj);
    }

    /**
     * found becomes true for any enabled item not in state 4, even one not touched, so the result
     * says whether collectable items remain. While the player is in state 18, it returns true
     * without collecting anything.
     */
    private static boolean applyItems(Monster[] items) {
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
                            GameScreen.setCooldown(6);
                            // Types 1-4 record their state7 index in collectedFlags when it is not
                            // negative, so saveGame remembers them; types 5-8 never set a flag.
                            if (items[index].state7 >= 0) {
                                collectedFlags[items[index].state7] = 1;
                            }

                            break;
                        case 2:
                            instance.requestAction(11);
                            // The maximum (ammo) grows by one and health is refilled to the new
                            // maximum.
                            player.setAmmo(player.getAmmo() + 1);
                            player.setHealth(player.getAmmo());
                            GameScreen.setCooldown(5);
                            if (items[index].state7 >= 0) {
                                collectedFlags[items[index].state7] = 1;
                            }

                            break;
                        case 3:
                            instance.requestAction(12);
                            player.addDistance(1);
                            GameScreen2.resetBlinkC();
                            GameScreen.setCooldown(5);
                            if (items[index].state7 >= 0) {
                                collectedFlags[items[index].state7] = 1;
                            }

                            break;
                        case 4:
                            instance.requestAction(1);
                            player.addCoins(1);
                            GameScreen2.resetBlinkB();
                            GameScreen.setCooldown(4);
                            if (items[index].state7 >= 0) {
                                collectedFlags[items[index].state7] = 1;
                            }

                            break;
                        case 5:
                            instance.requestAction(4);
                            player.addCoins(1);
                            GameScreen2.resetBlinkA();
                            player.setActive(true);
                            GameScreen.setCooldown(7);
                            break;
                        case 6:
                            instance.requestAction(13);
                            player.addScore(5);
                            GameScreen.setCooldown(4);
                            break;
                        case 7:
                            instance.requestAction(13);
                            player.addScore(10);
                            GameScreen.setCooldown(4);
                            break;
                        case 8:
                            instance.requestAction(13);
                            player.addScore(50);
                            GameScreen.setCooldown(4);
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
}
