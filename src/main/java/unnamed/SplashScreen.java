/*
 * Runs a startup sequence on a full-screen 240x320 canvas: a logo shown for two seconds, then a
 * prompt asking whether to enable sound, then a scripted logo animation in three slots with music,
 * after which the MIDlet's startGame is called. The constructor loads the images and sound and
 * starts a background thread, whose run method steps through these phases in order. The key and
 * pointer handlers change the shared flags askingSound, animating and paused, and both run and
 * paint read those flags. paint picks what to draw from the same flags in a fixed priority order.
 * When run ends, normally or through an exception, it releases the resources and hands control to
 * the game.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

public final class SplashScreen extends Canvas implements Runnable {
    private STA midlet;
    /**
     * True from construction until the player answers the sound prompt by key or tap. run polls it
     * every 200 ms and only moves on to the animation once it clears.
     */
    private boolean askingSound;
    /**
     * Static and set true in the static initializer, so it is already true before the prompt is
     * answered. run sets it false after the last script row, which ends the animation loop.
     */
    public static boolean animating;
    private boolean showingLogo;
    private Image logoImage;
    private Image soundAskImage;
    /**
     * Fixed at 240 by the constructor and not changed by sizeChanged, so the centring offsets in
     * pointerPressed work out to 0.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Compared against in keyPressed: leftKey accepts sound or resumes from pause, and rightKey
     * declines sound.
     */
    private int leftKey;
    private int rightKey;
    private volatile Thread animThread;
    private long lastFrameTime;
    private static int frameDelay;
    private Image logo51Image;
    private Image logo52Image;
    private SoundPlayer sound;
    private Image backgroundImage;
    private Image[] logoFrames;
    /**
     * Row of animScript currently shown. run advances it after each row's delay, and paint reads
     * it.
     */
    private int frameIndex;
    /**
     * Centre x of the left, middle and right slots. Images are drawn with a centre anchor at these
     * points.
     */
    private int[] frameX;
    private int[] frameOffsets;
    /**
     * Compared with a slot's second value when its image code is 5: 18 draws logo51, 15 draws
     * logoFrames[5], -2 draws logo52, and 0 matches no branch, so the slot stays empty for that
     * row.
     */
    private int[] valueCodes;
    /**
     * paint reads indices 0 to 5 and run reads index 6, so the eighth value in a few rows is never
     * read. Example: row {4, 16, 2, 2, 3, 2, 70} draws logoFrames[4] at x 173, logoFrames[2] at x
     * 121 and logoFrames[3] at x 69, then waits 70 ms.
     */
    private int[][] animScript;
    /**
     * Set by hideNotify. While true, paint shows the pause screen, input only checks for resume,
     * and run does not advance frames.
     */
    private boolean paused;

    public SplashScreen(STA midlet) {
        this.askingSound = true;
        this.showingLogo = true;
        this.leftKey = -6;
        this.rightKey = -7;
        this.lastFrameTime = 0L;
        this.logo51Image = null;
        this.logo52Image = null;
        this.backgroundImage = null;
        this.frameIndex = 0;
        this.frameX = new int[] { 69, 121, 173 };
        this.frameOffsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
        final int[] unusedOffsets = { 16, 12, 2, -8, -12 };
        this.valueCodes = new int[] { 18, 15, -2, 0 };
        // Each row: three (image, offset) pairs for the left, middle and right logo slots, then the delay in ms
        this.animScript = new int[][] { 
            { 2, this.frameOffsets[6], 0, this.frameOffsets[6], 1, this.frameOffsets[6], 500 }, 
            { 2, this.frameOffsets[2], 0, this.frameOffsets[2], 1, this.frameOffsets[2], 70 }, 
            { 2, this.frameOffsets[1], 0, this.frameOffsets[1], 1, this.frameOffsets[1], 70 }, 
            { 2, this.frameOffsets[0], 0, this.frameOffsets[0], 1, this.frameOffsets[0], 70, 2 }, 
            { -1, this.valueCodes[0], -1, this.valueCodes[0], -1, this.valueCodes[0], 70 }, 
            { -1, this.valueCodes[0], 5, this.valueCodes[0], -1, this.valueCodes[0], 70 }, 
            { -1, this.valueCodes[0], 5, this.valueCodes[1], -1, this.valueCodes[0], 70 }, 
            { -1, this.valueCodes[0], 5, this.valueCodes[2], -1, this.valueCodes[0], 70 }, 
            { -1, this.valueCodes[0], 5, this.valueCodes[3], -1, this.valueCodes[0], 70 }, 
            { -1, this.valueCodes[0], 5, this.valueCodes[0], -1, this.valueCodes[0], 70 }, 
            { -1, this.valueCodes[0], 5, this.valueCodes[1], 5, this.valueCodes[0], 70, 1 }, 
            { -1, this.valueCodes[0], 5, this.valueCodes[2], 5, this.valueCodes[1], 70 }, 
            { 5, this.valueCodes[0], 5, this.valueCodes[3], 5, this.valueCodes[2], 70 }, 
            { 5, this.valueCodes[1], 5, this.valueCodes[0], 5, this.valueCodes[3], 70 }, 
            { 5, this.valueCodes[2], 5, this.valueCodes[1], 5, this.valueCodes[0], 70 }, 
            { 5, this.valueCodes[3], 5, this.valueCodes[2], 5, this.valueCodes[1], 70 }, 
            { 5, this.valueCodes[0], 5, this.valueCodes[3], 5, this.valueCodes[2], 70 }, 
            { 5, this.valueCodes[1], 5, this.valueCodes[0], 5, this.valueCodes[3], 70 }, 
            { 5, this.valueCodes[2], 2, this.frameOffsets[0], 5, this.valueCodes[0], 70 }, 
            { 5, this.valueCodes[3], 2, this.frameOffsets[1], 5, this.valueCodes[1], 70 }, 
            { 5, this.valueCodes[0], 2, this.frameOffsets[2], 5, this.valueCodes[2], 70 }, 
            { 5, this.valueCodes[1], 2, this.frameOffsets[3], 5, this.valueCodes[3], 70 }, 
            { 5, this.valueCodes[2], 2, this.frameOffsets[4], 5, this.valueCodes[0], 70 }, 
            { 5, this.valueCodes[3], 2, this.frameOffsets[5], 5, this.valueCodes[1], 70 }, 
            { 3, this.frameOffsets[0], 2, this.frameOffsets[6], 5, this.valueCodes[2], 70 }, 
            { 3, this.frameOffsets[1], 2, this.frameOffsets[6], 5, this.valueCodes[3], 70 }, 
            { 3, this.frameOffsets[2], 2, this.frameOffsets[6], 5, this.valueCodes[0], 70 }, 
            { 3, this.frameOffsets[3], 2, this.frameOffsets[6], 5, this.valueCodes[1], 70 }, 
            { 3, this.frameOffsets[4], 2, this.frameOffsets[6], 5, this.valueCodes[2], 70 }, 
            { 3, this.frameOffsets[5], 2, this.frameOffsets[6], 5, this.valueCodes[3], 70 }, 
            { 4, this.frameOffsets[0], 2, this.frameOffsets[6], 3, this.frameOffsets[6], 70 }, 
            { 4, this.frameOffsets[1], 2, this.frameOffsets[6], 3, this.frameOffsets[6], 70 }, 
            { 4, this.frameOffsets[2], 2, this.frameOffsets[6], 3, this.frameOffsets[6], 70 }, 
            { 4, this.frameOffsets[6], 2, this.frameOffsets[6], 3, this.frameOffsets[6], 1000 } 
                };
        this.paused = false;
        this.setFullScreenMode(true);
        this.midlet = midlet;
        MainCanvas.loadRecord();
        this.loadImages();
        // A failure to create the player is only logged, and sound stays null when run later
        // passes it to MainCanvas.playMusic.
        try {
            this.sound = new SoundPlayer("gj");
        }
        catch (Exception ex) {
            System.out.println("load sndgj error.");
        }
        // Set before the thread starts; the drawing coordinates and tap boxes all assume exactly
        // this size.
        screenWidth = 240;
        screenHeight = 320;
        (this.animThread = new Thread(this)).start();
    }
    
    /**
     * Empty, so the stored 240x320 size is kept whatever size the display reports.
     */
    protected final void sizeChanged(final int width, final int height) {
    }
    
    /**
     * While paused, only leftKey resumes and every other key is ignored. Otherwise keys matter
     * only while askingSound is true, which already holds during the two-second logo, so a key
     * pressed then answers the prompt.
     */
    public final void keyPressed(final int keyCode) {
        if (this.paused) {
            if (keyCode == this.leftKey) {
                this.paused = false;
            }
            return;
        }
        if (this.askingSound) {
            if (keyCode == this.leftKey) {
                int setting;
                // A stored setting of 0 is replaced by 66. For example, setting 0 plays at volume
                // 66, while setting 40 plays at 40.
                if ((setting = GameLogic.getSetting()) == 0) {
                    setting = 66;
                }
                SoundManager.setVolume(setting, setting);
                // Only accepting saves the setting; declining sets the volume to zero without
                // saving.
                GameLogic.saveSetting();
                MainCanvas.saveRecord();
                SplashScreen.animating = true;
                this.askingSound = false;
            }
            else if (keyCode == this.rightKey) {
                MainCanvas.soundLevel = 0;
                SoundManager.setVolume(0, 0);
                SplashScreen.animating = true;
                this.askingSound = false;
            }
        }
    }
    
    public final void keyReleased(final int keyCode) {
    }
    
    /**
     * Touch version of keyPressed, with tap boxes on the bottom strip from y 285 to 320, shifted
     * by the centring offset, which is 0 at the fixed size.
     */
    public final void pointerPressed(final int x, final int y) {
        final int offsetX = (SplashScreen.screenWidth - 240) / 2;
        final int offsetY = (SplashScreen.screenHeight - 320) / 2;
        if (this.paused) {
            // The resume box spans x 0 to 80, wider than the 35-pixel accept box, under the
            // left-aligned label that the pause screen draws at the bottom left.
            if (x >= offsetX + 0 && x <= offsetX + 80 && y >= offsetY + 285 && y <= offsetY + 320) {
                this.paused = false;
            }
            return;
        }
        if (this.askingSound) {
            if (x >= offsetX + 0 && x <= offsetX + 35 && y >= offsetY + 285 && y <= offsetY + 320) {
                int setting;
                if ((setting = GameLogic.getSetting()) == 0) {
                    setting = 66;
                }
                SoundManager.setVolume(setting, setting);
                GameLogic.saveSetting();
                MainCanvas.saveRecord();
                SplashScreen.animating = true;
                this.askingSound = false;
            }
            // This is not an else-if, but the boxes at x 0 to 35 and x 205 to 240 do not overlap,
            // so one tap can match at most one.
            if (x >= offsetX + 205 && x <= offsetX + 240 && y >= offsetY + 285 && y <= offsetY + 320) {
                MainCanvas.soundLevel = 0;
                SoundManager.setVolume(0, 0);
                SplashScreen.animating = true;
                this.askingSound = false;
            }
        }
    }
    
    public final void pointerReleased(final int x, final int y) {
    }
    
    /**
     * Checks the state in priority order: pause screen, logo, sound prompt, animation, and
     * otherwise plain black. The first state that matches returns.
     */
    public final void paint(final Graphics graphics) {
        if (this.paused) {
            graphics.setFont(MainCanvas.font);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            // Anchor 17 is HCENTER|TOP, centred on x 120. Anchor 36 on the next line is
            // LEFT|BOTTOM, which puts that label in the bottom-left corner above the resume tap
            // box.
            graphics.drawString("\u6e38\u620f\u6682\u505c\u4e2d...", 120, 150, 17);
            graphics.drawString("\u7ee7\u7eed\u6e38\u620f", 1, 319, 36);
            return;
        }
        graphics.setClip(0, 0, 240, 320);
        if (this.showingLogo) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(this.logoImage, 120, 0, 17);
            return;
        }
        if (this.askingSound) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(this.logoImage, 120, 0, 17);
            // Anchor 33 is HCENTER|BOTTOM, so the prompt image sits on the bottom edge, where the
            // two tap boxes are.
            graphics.drawImage(this.soundAskImage, 120, 320, 33);
            return;
        }
        if (SplashScreen.animating) {
            graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
            graphics.setColor(0);
            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
            graphics.drawImage(this.backgroundImage, 0, 0, 0);
            // Slot i reads its image code at index 2i and its value at 2i+1. Code -1 leaves the
            // slot empty.
            for (int i = 0; i < 3; ++i) {
                if (this.animScript[this.frameIndex][i << 1] != -1) {
                    int drawX = this.frameX[i];
                    // Codes 3 and 4 override the slot's position: 3 always draws at x 69 and 4 at
                    // x 173, wherever they appear in the row.
                    if (this.animScript[this.frameIndex][i << 1] == 3) {
                        drawX = this.frameX[0];
                    }
                    else if (this.animScript[this.frameIndex][i << 1] == 4) {
                        drawX = this.frameX[2];
                    }
                    // For code 5 the second value picks the image. logo51 and logo52 are moved one
                    // pixel left in the middle and right slots, and logo52 is also drawn one pixel
                    // lower.
                    if (this.animScript[this.frameIndex][i << 1] == 5) {
                        final int[] xShift = { 0, -1, -1 };
                        if (this.animScript[this.frameIndex][1 + (i << 1)] == this.valueCodes[0]) {
                            graphics.drawImage(this.logo51Image, drawX + xShift[i], 154, 3);
                        }
                        else if (this.animScript[this.frameIndex][1 + (i << 1)] == this.valueCodes[1]) {
                            graphics.drawImage(this.logoFrames[this.animScript[this.frameIndex][i << 1]], drawX, 154, 3);
                        }
                        else if (this.animScript[this.frameIndex][1 + (i << 1)] == this.valueCodes[2]) {
                            graphics.drawImage(this.logo52Image, drawX + xShift[i], 155, 3);
                        }
                    }
                    else {
                        // Codes 0 to 4 index logoFrames directly, and the second value of the pair
                        // is not used for them.
                        graphics.drawImage(this.logoFrames[this.animScript[this.frameIndex][i << 1]], drawX, 154, 3);
                    }
                }
            }
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
    }
    
    /**
     * Synchronized clearing of the thread reference, called from run's finally block.
     */
    private synchronized void stopThread() {
        if (this.animThread != null) {
            this.animThread = null;
        }
    }
    
    /**
     * Phases run in order: the logo for 2000 ms, the prompt polled every 200 ms, then one script
     * row per loop pass. Any exception skips the remaining phases, but the finally block still
     * releases resources and starts the game.
     */
    public final void run() {
        try {
            if (this.showingLogo) {
                this.repaint();
                this.serviceRepaints();
                Thread.sleep(2000L);
                this.showingLogo = false;
            }
            while (this.askingSound) {
                this.repaint();
                this.serviceRepaints();
                Thread.sleep(200L);
            }
            while (SplashScreen.animating) {
                if (!this.paused) {
                    // Music starts only on the first row, since frameIndex only increases.
                    if (this.frameIndex == 0) {
                        MainCanvas.playMusic(this.sound, false);
                    }
                    this.repaint();
                    this.serviceRepaints();
                    // Waits the row's own delay, for example 500 ms for the first row and 1000 ms
                    // for the last.
                    Thread.sleep(this.animScript[this.frameIndex][6]);
                    ++this.frameIndex;
                    // Pads each frame to at least frameDelay ms after the previous frame ended.
                    // This is skipped on the first frame, while lastFrameTime is still 0.
                    if (this.lastFrameTime != 0L) {
                        final long elapsed;
                        if ((elapsed = System.currentTimeMillis() - this.lastFrameTime) < SplashScreen.frameDelay) {
                            Thread.sleep(SplashScreen.frameDelay - elapsed);
                        }
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                    // After the 34th and last row, clearing animating ends the loop.
                    if (this.frameIndex >= this.animScript.length) {
                        SplashScreen.animating = false;
                    }
                }
            }
        }
        catch (Exception ex) {}
        finally {
            // Clears the thread reference, drops the images, stops the music, and only then hands
            // control to the MIDlet.
            this.stopThread();
            this.releaseImages();
            this.midlet.startGame();
        }
    }
    
    /**
     * Loads everything in a single try, so the first resource that fails stops the rest and leaves
     * the later fields null. logoFrames holds logo0 to logo5, indexed by image codes 0 to 5.
     */
    private void loadImages() {
        try {
            this.logoImage = Image.createImage("/logo2/gameLogo.png");
            this.soundAskImage = Image.createImage("/logo2/soundAsk.png");
            this.backgroundImage = Image.createImage("/logo2/bg.png");
            this.logoFrames = new Image[6];
            for (int i = 0; i < 6; ++i) {
                this.logoFrames[i] = Image.createImage("/logo2/logo" + i + ".png");
            }
            this.logo51Image = Image.createImage("/logo2/logo51.png");
            this.logo52Image = Image.createImage("/logo2/logo52.png");
        }
        catch (Exception ex) {
            System.out.println("load g+ image error.");
        }
    }
    
    private void releaseImages() {
        this.logoImage = null;
        this.soundAskImage = null;
        this.backgroundImage = null;
        for (int i = 0; i < this.logoFrames.length; ++i) {
            this.logoFrames[i] = null;
        }
        this.logoFrames = null;
        this.logo51Image = null;
        this.logo52Image = null;
        // Stops the music that run started on the first row.
        MainCanvas.stopMusic();
        this.sound = null;
        this.frameX = null;
        this.frameOffsets = null;
        this.animScript = null;
    }
    
    /**
     * Called when the canvas is hidden. Nothing here clears paused again, so play stays paused
     * until leftKey is pressed or the bottom-left box is tapped.
     */
    public final void hideNotify() {
        this.paused = true;
    }
    
    static {
        // frameDelay of 70 ms is the minimum frame time that run pads to, and matches the delay of
        // most rows.
        SplashScreen.animating = true;
        SplashScreen.frameDelay = 70;
    }
}
