/*
 * Runs the start-up screens frame by frame. enterLoading prepares state 5, paint is called once
 * per frame and advances the phase, stage and progress counters, and release frees the picture or
 * pack of the state being left. In state 5 the loading bar, through updateProgress, starts a
 * LoadTask thread on every other progress step and waits on odd steps until loadDone is set.
 * runLoadTask forwards the stored loadIndex to engine.runLoadStep. beginLoading switches to state
 * 5 and re-arms loadState. engine, loader, progress, loadIndex, loadDone and loadState are static
 * and shared between these paths and the load thread.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the start-up screens by GameLogic.currentState: 1 is a tiled wipe, 4 is the sound
 * prompt, and 5 is an animated logo followed by a loading bar.
 */
public final class LoadScreen {
    /**
     * Static and set by every constructor, so runLoadTask uses the engine of the most recently
     * built LoadScreen; one must exist before any load step runs.
     */
    private static GameLogic engine;
    /**
     * Set by enterLoading and read by paint in state 5; release clears its cache and drops it when
     * the previous state was 5.
     */
    private static BinFile loader = null;
    private Image soundPic;
    /**
     * Frame counter within the current stage; negative values give blank frames before the logo
     * animation starts.
     */
    private int phase = 0;
    /**
     * In state 1, the number of wipe frames drawn so far; in state 5, 0 means the logo animation
     * and 1 means the loading bar.
     */
    private int stage = 0;
    /**
     * beginLoading sets -1 and updateProgress sets -100 once loading completes; runLoadTask does
     * nothing while it is below -1.
     */
    public static int loadState = 0;
    /**
     * Each entry packs a logo cell position: x offset in the low 16 bits, y offset in the high 16
     * bits; frameMasksB holds the alternative positions.
     */
    private int[] frameMasksA = {5898289, 2293861, 1835040, 4259920};
    private int[] frameMasksB = {5374004, 2424927, 2293796, 4259913};
    /**
     * One mask per three logo frames: bits 0-3 choose which of four cells are drawn, bits 4-7 the
     * image index, bits 8-11 pick frameMasksA or frameMasksB, and bits 12-19 hold a 2-bit palette
     * selector per cell.
     */
    private int[] cellMasks = {360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575};
    private int[] frameOffsets = {3801145, 3932220, 5111869, 2752585, 2490440};
    /**
     * Holds four 4-bit palette indices, chosen by the 2-bit selectors in cellMasks.
     */
    private int paletteBits = 12816;
    private static int loadIndex = 0;
    /**
     * Cleared by startLoadThread and set by stopLoadThread; on odd progress values updateProgress
     * stalls while it is false.
     */
    private static boolean loadDone = true;
    private static LoadTask loadTask;
    /**
     * Starts at -1 in enterLoading and grows by 5 every other frame, so it runs 4, 9, 14 and so
     * on; values of 120 or more end loading.
     */
    private static int progress = 0;

    public LoadScreen(GameLogic gameLogic) {
        engine = gameLogic;
    }

    public final void enterLoading() {
        switch (GameLogic.currentState) {
            case 5:
                phase = 0;
                stage = 0;
                try {
                    (loader = new BinFile("load", 8, 5)).closeStream();
                } catch (java.lang.Exception e) {
                }
                // paint increments a negative phase once per frame with a blank screen, so -2
                // gives two blank frames before logo frame 0.
                phase = -2;
                progress = -1;
                return;
        }
    }

    public final void paint() {
        switch (GameLogic.currentState) {
            case 1:
                Graphics graphics;
                // Each of the 9 by 11 cells (30 by 32 pixels) holds a centred square whose size is
                // gridX + gridY + 33 - stage (height +2), capped at the cell size, so squares
                // shrink diagonally from the top-left corner.
                MainCanvas.fillBackground(16777215);
                MainCanvas.graphics.setColor(0);
                boolean flag = true;
                for (int gridX = 0; gridX < 9; gridX++)
                    for (int gridY = 0; gridY < 11; gridY++) {
                        int squareWidth = gridX + gridY + 30 - stage + 3;
                        int squareHeight = gridX + gridY + 32 - stage + 3;
                        // A cell with a negative size is skipped. Cell (8,10) has width 51 -
                        // stage, so it goes negative at stage 52; that frame draws nothing and
                        // leaves flag true.
                        if (squareWidth >= 0 && squareHeight >= 0) {
                            if (squareWidth > 30)
                                squareWidth = 30;
                            if (squareHeight > 32)
                                squareHeight = 32;
                            // (30 - squareWidth) >> 1 centres the square horizontally; for example
                            // width 20 gives an x inset of 5.
                            MainCanvas.graphics.fillRect(gridX * 30 + (30 - squareWidth >> 1), (gridY << 5) + (32 - squareHeight >> 1), squareWidth, squareHeight);
                            flag = false;
                        }
                    }

                stage++;
                // flag stays true only on a frame where no cell was drawn, which ends the wipe.
                if (flag) GameLogic.requestState(0);
                return;
            case 2:
            case 3:
            default:
                return;
            case 4:
                graphics = MainCanvas.graphics;
                MainCanvas.fillBackground(0);
                // The first three key codes accept sound and -7 declines it; any other key keeps
                // the prompt on screen.
                switch (MainCanvas.previousKey) {
                    case -6:
                    case -5:
                    case 53:
                        int i;
                        // A stored setting of 0 is treated as no saved volume and falls back to 66
                        // for both channels.
                        if ((i = GameLogic.getSetting()) == 0)
                            SoundManager.setVolume(66, 66);
                        else
                            SoundManager.setVolume(i, i);
                        GameLogic.saveSetting();
                        MainCanvas.saveRecord();
                        GameLogic.requestState(0);
                        break;

                    case -7:
                        MainCanvas.soundLevel = 0;
                        SoundManager.setVolume(0, 0);
                        GameLogic.saveSetting();
                        GameLogic.requestState(0);
                        break;

                    default:
                        break;
                }
                // Loaded lazily from image 7 of the "load" pack on the first frame and kept until
                // release runs with previous state 4; the pack cache is cleared right after
                // extraction.
                if (soundPic == null)
                    try {
                        BinFile loadPack;
                        (loadPack = new BinFile("load", 8, 0)).closeStream();
                        soundPic = loadPack.getCachedImage(7);
                        loadPack.clearCache();
                        System.gc();
                    } catch (Exception exception) {
                        new StringBuffer().append("err @ create sound pic : ").append(exception.getMessage()).toString();
                    }
                // In MIDP anchors, 1 | 0x20 is HCENTER | BOTTOM and 1 | 0x10 is HCENTER | TOP, so
                // the picture ends at y 160 and the text starts 5 pixels below it.
                graphics.drawImage(soundPic, 120, 160, 1 | 0x20);
                graphics.setColor(16777215);
                graphics.drawString("\u5F00\u542F\u58F0\u97F3\uFF1F", 120, 165, 1 | 0x10);
                GameLogic.drawLeftSoftKey("\u662F", 16777215);
                GameLogic.drawRightSoftKey("\u5426", 16777215);
                return;
            case 5:
                Graphics graphics1 = MainCanvas.graphics;
                MainCanvas.fillBackground(0);
                if (phase < 0) {
                    MainCanvas.fillBackground(0);
                    phase++;
                    return;
                }
                if (stage == 0) {
                    MainCanvas.fillBackground(0);
                    // Frames 0-21 index cellMasks by phase / 3, so each mask stays on screen for
                    // three frames; for example phase 7 uses cellMasks[2].
                    if (phase < 22) {
                        for (int j = 0; j < 4; j++)
                            if ((cellMasks[phase / 3] >> j & 1) != 0) {
                                int imageIndex = cellMasks[phase / 3] >> j + 4 & 1;
                                // The 2-bit selector for cell j sits at bit 12 + 2j; multiplying
                                // it by 4 gives the shift into paletteBits, and & 0xf takes that
                                // 4-bit palette index.
                                byte paletteIndex = (byte) (paletteBits >> ((cellMasks[phase / 3] >> 12 + (j << 1) & 3) << 2) & 0xf);
                                loader.getImage(imageIndex, paletteIndex);
                                int packedPosition = (cellMasks[phase / 3] >> j + 8 & 1) == 0 ? frameMasksA[j] : frameMasksB[j];
                                // Anchor 3 is HCENTER | VCENTER, so each cell image is centred on
                                // 58 + x, 82 + y.
                                graphics1.drawImage(loader.image, 58 + (packedPosition & 0xffff), 82 + (packedPosition >> 16) & 0xffff, 3);
                            }

                    } else {
                        loader.getCachedImage(2);
                        graphics1.drawImage(loader.image, 58 + (frameOffsets[0] & 0xffff), 82 + (frameOffsets[0] >> 16 & 0xffff), 3);
                        // At exactly phase 22 this fill runs after image 2 is drawn, so that frame
                        // shows only the fill.
                        if (phase <= 22)
                            MainCanvas.fillBackground(0xffffff);
                        if (phase > 22) {
                            // Alternates images 5 and 6 every three frames, and imageIndex - 2
                            // selects frameOffsets[3] or [4]; for example phase 24 gives 24 / 3 =
                            // 8, which is even, so image 5 is used.
                            int imageIndex = phase / 3 % 2 != 0 ? 6 : 5;
                            loader.getCachedImage(imageIndex);
                            graphics1.drawImage(loader.image, 58 + (frameOffsets[imageIndex - 2] & 0xffff), 82 + (frameOffsets[imageIndex - 2] >> 16 & 0xffff), 3);
                            loader.getCachedImage(3);
                            graphics1.drawImage(loader.image, 58 + (frameOffsets[1] & 0xffff), 82 + (frameOffsets[1] >> 16 & 0xffff), 3);
                            loader.getCachedImage(4);
                            graphics1.drawImage(loader.image, 58 + (frameOffsets[2] & 0xffff), 82 + (frameOffsets[2] >> 16 & 0xffff), 3);
                        }
                    }
                    phase++;
                    // Phase 36 is the last logo frame; the switch to the loading bar happens when
                    // phase reaches 37.
                    if (phase > 36) {
                        phase = 0;
                        stage = 1;
                    }
                } else {
                    MainCanvas.graphics.setColor(598825);
                    MainCanvas.graphics.fillRect(70, 216, 100, 4);
                    MainCanvas.graphics.setColor(281460);
                    MainCanvas.graphics.drawRect(69, 215, 102, 6);
                    MainCanvas.graphics.setColor(3066306);
                    int barLength;
                    // Progress is clamped to 1..100 for drawing, so the -1 start and the final 124
                    // both stay inside the 100-pixel track.
                    if ((barLength = progress) <= 0)
                        barLength = 1;
                    if (barLength > 100)
                        barLength = 100;
                    MainCanvas.graphics.fillRect(70, 216, barLength * 100 / 100, 5);
                    MainCanvas.graphics.setColor(1278093);
                    MainCanvas.graphics.fillRect(70, 219, barLength * 100 / 100, 2);
                    updateProgress();
                }
                break;
        }
    }

    public final void release() {
        // Switches on previousState, so it must run after the state has changed, to free the
        // resources of the screen that was left.
        switch (GameLogic.previousState) {
            case 4:
                soundPic = null;
                break;

            case 5:
                loader.clearCache();
                loader = null;
                System.gc();
                break;

            default:
                break;
        }
    }

    /**
     * Covers a fixed 240 by 320 area and centres the text at x 120.
     */
    public static void paintPaused() {
        MainCanvas.graphics.setColor(0);
        MainCanvas.graphics.fillRect(0, 0, 240, 320);
        MainCanvas.graphics.setColor(0xffffff);
        MainCanvas.graphics.drawString("\u6E38\u620F\u6682\u505C\u4E2D...", 120, 151, 1 | 0x10);
        GameLogic.drawLeftSoftKey("\u7EE7\u7EED\u6E38\u620F", 1048575);
    }

    /**
     * Starts a fresh LoadTask thread on every call and records which step it should load.
     */
    private static synchronized void startLoadThread(int index) {
        loadIndex = index;
        loadDone = false;
        loadTask = new LoadTask();
        (new Thread(loadTask)).start();
    }

    public static synchronized void stopLoadThread() {
        loadDone = true;
        loadIndex = -1;
        loadTask = null;
    }

    /**
     * Synchronized on the class, so load steps run one at a time and never overlap startLoadThread
     * or stopLoadThread. Exceptions from runLoadStep are caught and the step simply ends.
     */
    public static final synchronized void runLoadTask() {
        if (loadState < -1) return;
        {
            try {
                engine.runLoadStep(loadIndex);
                return;
            } catch (Exception exception) {
                new StringBuffer().append("loading err in loadByThread!!!").append(exception.getMessage()).toString();
                return;
            }
        }
    }

    /**
     * On even frames an even progress value starts a thread with that value as the step index,
     * while an odd value returns early, skipping the +5, until loadDone is set. From -1 the first
     * even frame adds 5 to give 4, which then starts step 4.
     */
    private static void updateProgress() {
        if (GameLogic.frameCounter % 2 == 0)
            try {
                if (progress % 2 == 0) {
                    startLoadThread(progress);
                } else if (!loadDone) return;
            } catch (Exception exception) {
                exception.getMessage();
            }
        // Progress ends at 124 (119 + 5), which passes this check, requests state 0 and sets
        // loadState to -100 so that later runLoadTask calls do nothing.
        if (progress >= 120) {
            GameLogic.requestState(0);
            loadState = -100;
        }
        if (GameLogic.frameCounter % 2 == 0) progress += 5;
    }

    public static void beginLoading() {
        try {
            MainCanvas.fillBackground(0);
            // loadState is reset to -1 here, so runLoadTask works again after an earlier load set
            // it to -100.
            GameLogic.requestState(5);
            loadState = -1;
            return;
        } catch (Exception exception) {
            new StringBuffer().append("Loading Err @ ").append(loadState).toString();
        }
    }

}
