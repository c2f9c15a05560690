/*
 * Runs the game's full-screen canvas: a thread repaints about every 70 ms, and each paint either
 * shows the pause screen, advances loading through LoadScreen, or hands the frame to GameLogic to
 * render. Key and touch events write shared static state: raw key codes plus bit masks for keys
 * pressed this frame and keys held, with touches turned into key codes through a table of
 * rectangles. The drawing helpers use the Graphics that paint stores and clears, so they belong
 * inside paint. Static helpers also cover music, random numbers, a level table read from a stream
 * and a 643-byte save buffer kept in a record store.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import st.STA;

public final class MainCanvas extends Canvas implements Runnable {
    /**
     * Font.getFont(0, 0, 0) is the system face, plain style, medium size; fontHeight is read once
     * when the class loads.
     */
    public static Font font = Font.getFont(0, 0, 0);
    public static int fontHeight = font.getHeight();
    
    /**
     * previousKey is the key latched by paint for the frame being rendered; pendingKey stays set
     * from a press until a release or a paint that sees a release.
     */
    public static int previousKey;
    public static int pendingKey;
    
    /**
     * Last key released, or the key of a released touch; paint resets it after the frame that saw
     * it.
     */
    public static int releasedKey;
    
    /**
     * Counts painted frames since the last key or touch press.
     */
    public static int idleFrames;
    private static int currentKey;
    
    /**
     * Key of the slot hit when the touch began, so pointerReleased can report that key wherever
     * the pointer lifts.
     */
    private static int pointerKey;
    
    private static GameLogic logic;
    
    // Touch regions mapped to key codes; 268435455 marks a free slot or "no key".
    private static int[] slotIds;
    /**
     * Rectangles parallel to slotIds, 45 entries each; stored as short, so values above 32767
     * wrap.
     */
    private static short[] slotX;
    private static short[] slotY;
    private static short[] slotW;
    private static short[] slotH;
    
    /**
     * Bits of keys newly pressed, copied from pressedBits once per frame in paint; bit positions
     * come from GameLogic.keyToIndex.
     */
    public static int pressedKeys;
    
    public static int heldKeys;
    
    /**
     * Press and release events gather here between frames; paint consumes them.
     */
    private static int pressedBits;
    private static int releasedBits;
    
    /**
     * Once set, run leaves its loop and the application is told to exit.
     */
    private static boolean quitRequested;
    
    private static boolean hidden;
    
    private static boolean shown;

    public static Graphics graphics;
    /**
     * One Sprite reused for every transformed draw; it is reset to the 10×10 placeholder image
     * after each use.
     */
    private static Sprite sprite;
    private static Image spriteImage;
    private static SoundPlayer music;
    public static int soundLevel = 100;
    
    private static Random random;
    
    /**
     * levelTable holds 91 values; levelLimits holds 90 read values and an Integer.MAX_VALUE entry
     * at the end.
     */
    private static int[] levelTable;
    private static int[] levelLimits;
    private static byte[] saveData;

    /**
     * GameLogic is created before any input can arrive, since keyPressed calls logic.recordKey.
     * Every key is set to the no-key marker and all 45 touch slots are freed.
     */
    public MainCanvas() {
        logic = new GameLogic(this);
        currentKey = 268435455;
        pendingKey = 268435455;
        idleFrames = 0; releasedKey = 268435455; previousKey = 268435455;
        pressedKeys = 0;
        heldKeys = 0;
        pressedBits = 0;
        releasedBits = 0;
        quitRequested = false;
        setFullScreenMode(true);
        slotIds = new int[45];
        slotX = new short[45];
        slotY = new short[45];
        slotW = new short[45];
        slotH = new short[45];
        resetSlots();
        random = new Random(System.currentTimeMillis());
        setShown(true);
        getWidth();
        getHeight();
    }

    /**
     * Clears slot 0 as well, plus the key state and the held and pressed masks; pressedBits and
     * releasedBits are kept.
     */
    public static void resetSlots() {
        for (int id = 0; id < 45; id++) 
            slotIds[id] = 268435455;
        
        pendingKey = 268435455;
        previousKey = 268435455;
        pointerKey = 268435455;
        heldKeys = 0;
        pressedKeys = 0;
    }

    /**
     * Drops the key of this frame and any key still pending, leaving the touch slots registered.
     */
    public static void clearKey() {
        currentKey = 268435455;
        pendingKey = 268435455;
        previousKey = 268435455;
    }

    /**
     * Frees the first slot holding id; an id with no slot is ignored.
     */
    public static void releaseSlot(int id) {
        for (int i = 0; i < 45; i++) {
            if (slotIds[i] == id) {
                slotIds[i] = 268435455;
                return;
            }
        }
    }

    /**
     * Returns a slot holding id 53 with position 0,0 and the given size. A slot that already holds
     * 53 is reused before a free one is claimed. Search starts at index 1, so slot 0 is never
     * returned; -2 means all 44 slots are in use. flags, key and value are not read.
     */
    public static int allocateSlot(int flags, int key, int value, int width, int height) {
        int i;
        for (i = 1; i < 45; i++) {
            if (slotIds[i] == 53) {
                slotX[i] = 0;
                slotY[i] = 0;
                slotW[i] = (short)width;
                slotH[i] = (short)height;
                return i;
            }
        }

        for (i = 1; i < 45; i++) {
            if (slotIds[i] == 268435455) {
                slotIds[i] = 53;
                slotX[i] = 0;
                slotY[i] = 0;
                slotW[i] = (short)width;
                slotH[i] = (short)height;
                return i;
            }
        }

        return -2;
    }

    /**
     * Places or moves the touch rectangle for key id. A slot already holding id is updated in
     * place instead of a second one being claimed; otherwise the first free slot from index 1 is
     * taken. Returns the slot index, or -2 when none is free.
     */
    public static int setSlot(int id, int x, int y, int width, int height) {
        int i;
        for (i = 1; i < 45; i++) {
            if (slotIds[i] == id) {
                slotX[i] = (short)x;
                slotY[i] = (short)y;
                slotW[i] = (short)width;
                slotH[i] = (short)height;
                return i;
            }
        }

        for (i = 1; i < 45; i++) {
            if (slotIds[i] == 268435455) {
                slotIds[i] = id;
                slotX[i] = (short)x;
                slotY[i] = (short)y;
                slotW[i] = (short)width;
                slotH[i] = (short)height;
                return i;
            }
        }

        return -2;
    }

    public static void requestQuit() {
        quitRequested = true;
    }

    /**
     * repaint followed by serviceRepaints runs paint on this thread before the wait. The thread
     * then sleeps in 10 ms steps until 70 ms after the frame began, about 14 frames a second; a
     * paint longer than 70 ms starts the next frame at once. Any exception escaping the loop ends
     * it the same way as requestQuit.
     */
    public final synchronized void run() {
        try {
            while(!quitRequested) {
                long deadline = System.currentTimeMillis() + 70L;
                repaint();
                serviceRepaints();
                while (deadline > System.currentTimeMillis()) 
                    try {
                        Thread.sleep(10L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }
        } catch (Exception ex){}
        
        STA.instance.notifyDestroyed();
    }

    public final void showNotify() {}

    /**
     * Also clears hidden, so a pending pause screen is dismissed.
     */
    public static void setShown(boolean shown) {
        MainCanvas.shown = shown;
        hidden = false;
    }

    /**
     * Only the first hide in a row pauses audio. hidden stays set until paint sees key -6 or
     * setShown runs.
     */
    public final void hideNotify() {
        if (hidden) 
            return;
         hidden = true;
         if (logic != null)
                GameLogic.pauseAudio();        
    }

    /**
     * Unlike a touch, a key press is also passed to logic.recordKey. Keys that keyToIndex maps to
     * a bit (index 0 or more) are marked as pressed for the next frame and as held.
     */
    public final void keyPressed(int physicalKey) {
        currentKey = physicalKey;
        pendingKey = physicalKey;
        idleFrames  =0;
        logic.recordKey(physicalKey);
        int keyIndex;
        if ((keyIndex = GameLogic.keyToIndex(physicalKey)) > -1) {
            pressedBits |= 1 << keyIndex;
            heldKeys |= 1 << keyIndex;
        }
    }

    /**
     * If a key is pressed and released before the next paint, pressedBits still holds its bit, so
     * paint still reports the press for one frame even though pressedKeys and heldKeys are cleared
     * here.
     */
    public final void keyReleased(int physicalKey) {
        releasedKey = physicalKey;
        int keyIndex;
        if ((keyIndex = GameLogic.keyToIndex(physicalKey)) > -1)
            releasedBits |= 1 << keyIndex;
        previousKey = 268435455;
       pendingKey = 268435455;
        if ((keyIndex = GameLogic.keyToIndex(physicalKey)) > -1) {
            pressedKeys &= ~(1 << keyIndex);
            heldKeys &= ~(1 << keyIndex);
        }
    }

    /**
     * Slots are tested in index order and the first rectangle containing the point wins, edges
     * included: a slot at x 10 with width 20 matches touchX 10 through 30. With no hit, currentKey
     * and pointerKey stay at the no-key marker. A hit is then treated like a key press.
     */
    protected final void pointerPressed(int touchX, int touchY) {
        idleFrames = 0;
         currentKey = 268435455;
         pendingKey = 268435455;
        pointerKey = 268435455;
		int i;
        
        for (i = 0; i < 45; i++) {
            if (slotIds[i] == 268435455) 
				continue;

            if (touchX < slotX[i])
				continue;
			if(touchY < slotY[i])
				continue;
			if(touchX > slotX[i] + slotW[i])
				continue;
			if(touchY > slotY[i] + slotH[i])
				continue;
            currentKey = slotIds[i];
            pendingKey = slotIds[i];
            break;
		}

        pointerKey = currentKey;
        int slotKeyIndex;
        if ((slotKeyIndex = GameLogic.keyToIndex(currentKey)) > -1) {
            pressedBits |= 1 << slotKeyIndex;
            heldKeys |= 1 << slotKeyIndex;
        }
    }

    /**
     * Dragging has no effect; the slot chosen at press time stands until release.
     */
    protected final void pointerDragged(int touchX, int touchY) {
    }

    /**
     * The held bit is not cleared here; paint drops it through releasedBits after rendering, so it
     * stays held for the rest of the current frame.
     */
    protected final void pointerReleased(int touchX, int touchY) {
        releasedKey = pointerKey;
        pointerKey = 268435455;
        int keyIndex;
        if ((keyIndex = GameLogic.keyToIndex(releasedKey)) > -1) 
            releasedBits |= 1 << keyIndex;
    }    

    /**
     * The clip is set to a fixed 240×320 area, whatever the canvas size.
     */
    public final void paint(Graphics g) {
        graphics = g;
        int i;
        if (sprite == null) {
            spriteImage = Image.createImage(10, 10);
            sprite = new Sprite(spriteImage);
        }        

        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        // While paused, only the pause screen is drawn. Key -6 resumes play and the music, with no
        // key held over. All other input is thrown away.
        if (hidden && shown) {
            resetSlots();
            LoadScreen.paintPaused();
            if (currentKey == -6) {
                hidden = false;
                if (logic != null)
                    GameLogic.resumeFromPause();
                resetSlots();
            }
            currentKey = 268435455;
           releasedKey = 268435455;
           pendingKey = 268435455;
            return;
        }
        // A loadState below 0 runs the game frame; otherwise this frame goes to
        // LoadScreen.beginLoading.
        if (LoadScreen.loadState < 0) {            
            logic.applyPendingState();
            // The key pressed since the last frame moves to previousKey, and the gathered press
            // bits move to pressedKeys before bits 0 to 19 are cleared, so each press is reported
            // in exactly one frame.
            previousKey = currentKey;
            currentKey = 268435455;
            pressedKeys = pressedBits;

            for (i = 0; i < 20; i++) 
                pressedBits &=  ~(1 << i);
            
            logic.render(graphics);
            idleFrames++;
            // Cleared after render so render still saw the release.
            if (releasedKey != 268435455) {
                releasedKey = 268435455;
                pendingKey = 268435455;
            }
            // Clears held bits for releases after render; for touch releases this is the only
            // place the held bit is dropped.
            for (i = 0; i < 20; i++) {
                if ((releasedBits >> i & 1) > 0) {
                    releasedBits &=  ~(1 << i);
                    heldKeys &=  ~(1 << i);
                }
            }
        } else {
            previousKey = currentKey;
            currentKey = 268435455;
            try {
                LoadScreen.beginLoading();
            } catch (Exception ex) {
                // Loading errors are swallowed, so the frame still finishes.
                new StringBuffer().append("Loading Err @ ").append(LoadScreen.loadState).toString();
            }
            if (releasedKey != 268435455) {
                releasedKey = 268435455;
                pendingKey = 268435455;
            }
        }

        // graphics is valid only during paint.
        graphics = null;
    }

     /**
      * Fills a fixed 240×320 area, not the actual canvas size.
      */
     public static void fillBackground(int color) {
         graphics.setColor(color);
         graphics.fillRect(0,0,240,320);
     }

     /**
      * Draws the image shifted left by sourceX, clipped to areaWidth by areaHeight. This shows
      * one horizontal strip of a strip sheet. The previous clip is restored afterwards.
      */
     public static void drawClipped(Image image, int x, int y, int sourceX, int sourceY, int areaWidth, int areaHeight) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int  clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(x, y, areaWidth, areaHeight);
        // Anchor 20 is TOP|LEFT. For a strip 16 wide at sourceX 32 the image is drawn at x - 32,
        // so its columns 32 to 47 fall inside the clip.
        graphics.drawImage(image, x - sourceX, y, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }       

    /**
     * Transform 0 draws directly with the anchor. Other Sprite transform codes go through the
     * shared sprite, which has no anchor, so HCENTER (1) and RIGHT (8) shift x and VCENTER (2) and
     * BOTTOM (32) shift y by hand; mixed bits such as LEFT|HCENTER leave x unshifted.
     */
    public static void drawImageAt(Image image, int x, int y, int anchor, int transform) {
        if (transform == 0) {
            graphics.drawImage(image, x, y, anchor);
            return;
        } else if (transform == 1) {
            int width = image.getWidth();
            int height = image.getHeight();
            int drawX = x;
            int drawY = y;
             sprite.setImage(image, width, height);            
             switch(anchor & 13) {
             case 1:
                 drawX = x - (width >> 1);
                 break;
             
             case 8:
                 drawX = x - width;
                 break;
              default:
                 break;
             }
            switch(anchor & 50) {
            case 2:
                drawY = y - (height >> 1);
                break;
            case 32:
                drawY = y - height;
                break;
            default:
                break;
            }
             // Transform 1 is TRANS_MIRROR_ROT180, a vertical flip. After the full paint, a second
             // paint clipped to the one-row band at drawY with the sprite raised by one pixel
             // shows the flipped image's second row in its first row.
             sprite.setTransform(1);
            sprite.setPosition(drawX, drawY);            
            sprite.paint(graphics);
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setClip(drawX, drawY, width, 1);
             sprite.setPosition(drawX, drawY - 1);
            sprite.paint(graphics);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            sprite.setImage(spriteImage, 10, 10);
             sprite.setTransform(0);
            return;
        }
        // Codes 4 to 7 rotate by 90 or 270 degrees and swap width and height, so offsets use the
        // swapped sizes. Example: a 40×20 image, transform 5 (ROT90), anchor HCENTER gives drawX =
        // x - 10.
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        int drawX = x;
        int drawY = y;
        switch(anchor & 13) {
        case 1:
            drawX = x - (transform >= 4 ? imgHeight >> 1 : imgWidth >> 1);
            break;
        case 8:
            drawX = x - (transform >= 4 ? imgHeight : imgWidth);
            break;
         default:
            break;
        }
        switch(anchor & 50) {
        case 2:
            drawY = y - (transform >= 4 ? imgWidth >> 1 : imgHeight >> 1);
            break;
        case 32:
            drawY = y - (transform >= 4 ? imgWidth : imgHeight);
            break;
        default:
            break;
        }
        sprite.setImage(image, imgWidth, imgHeight);            
        sprite.setTransform(transform);
         sprite.setPosition(drawX, drawY);            
        sprite.paint(graphics);
        // Restoring the placeholder and transform 0 lets the next call start from an unflipped
        // sprite.
        sprite.setImage(spriteImage, 10, 10);
         sprite.setTransform(0);

    }
    
    /**
     * Draws with anchor 20, TOP|LEFT.
     */
    public static void drawImage(Image image, int x, int y, int transform) {
        drawImageAt(image,x, y, 20, transform);
    }

    /**
     * With soundLevel 0 nothing is stopped or started. Otherwise the playing track is stopped even
     * when track is null; failures are ignored and music is set only after playback starts. loop
     * is not read.
     */
    public static void playMusic(SoundPlayer track, boolean loop) {
        if (soundLevel == 0) return;
         stopMusic();
        if (track == null) return;

        try {
             track.createPlayer();
             SoundPlayer.startPlayback();
            music = track;
        } catch (Exception ex){}
    }

    /**
     * Stops, deallocates and closes the shared player in that order, ignoring errors; nothing is
     * done unless music is set.
     */
    public static void stopMusic() {
        if (music != null) {
            try {
                if (SoundPlayer.player != null) {
                    SoundPlayer.player.stop();
                    SoundPlayer.player.deallocate();
                    SoundPlayer.player.close();
                    SoundPlayer.player = null;
                }
            } catch (Exception ex) {}
            music = null;
        }
    }

    /**
     * Returns min to max inclusive: min 3 and max 5 give a non-negative value mod 3, plus 3, so 3
     * to 5.
     */
    public static int randomRange(int min, int max) {
        return (Math.abs(random.nextInt()) % ((max + 1) - min)) + min;
    }

    /**
     * The argument does not affect the result.
     */
    public static int randomBelow1000(int ignoredMax) {
        // The remainder by 1000 gives values from 0 to 999.
        return Math.abs(random.nextInt()) % 1000;
    }

    /**
     * Reads big-endian unsigned 16-bit values: 91 for levelTable, then 90 for levelLimits. Any
     * failure, end of stream included, is rethrown unchecked with its original type.
     */
    public static void loadTables(DataInputStream stream) {
        try {
            levelTable = new int[91];
            levelLimits = new int[91];
            for (int i = 0; i < 91; i++) {
                levelTable[i] = stream.readUnsignedShort();
            }
            for (int i = 0; i < 90; i++) {
                levelLimits[i] = stream.readUnsignedShort();
            }
            levelLimits[90] = Integer.MAX_VALUE;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the levelTable entry, not levelLimits; levelIdx must be 0 to 90.
     */
    public static int getLevelLimit(int levelIdx) {
        return levelTable[levelIdx];
    }

    /**
     * Steps through 0 to optionCount-1. When wrapAround is true it wraps to 0, otherwise
     * it stops at the last index.
     */
    public static int wrapNext(int optionIndex, int optionCount, boolean wrapAround) {
        optionIndex++;
        if (optionIndex >= optionCount) 
            optionIndex = wrapAround ? 0 : optionCount - 1;        
        return optionIndex;
    }

    /**
     * Example: index 0 of 4 gives 3 when wrapping, else 0.
     */
    public static int wrapPrev(int optionIndex, int optionCount, boolean wrapAround) {
        optionIndex--;
        if (optionIndex < 0) optionIndex = wrapAround ? optionCount - 1 : 0;
        return optionIndex;
    }

    /**
     * Overwrites record 1 with the whole save buffer, so loadRecord must have run first to create
     * the record and fill saveData. Errors are ignored.
     */
    public static void saveRecord() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("mrbean_Normal_V0.5", true);
            if (recordStore == null) return;
            recordStore.setRecord(1, saveData, 0, saveData.length);
            if(recordStore != null) 
                recordStore.closeRecordStore();
        } catch (Exception ex) {}
    }
    
    /**
     * An empty store gets a first record of 643 zero bytes, which in a new store takes id 1,
     * matching what saveRecord writes. Otherwise record 1 becomes the buffer.
     */
    public static void loadRecord() {
        try {
            RecordStore records = RecordStore.openRecordStore("mrbean_Normal_V0.5", true);
            if (records == null) return;
            if (records.getNumRecords() == 0) {
                saveData = null;
                saveData = new byte[643];                
                records.addRecord(saveData, 0, 643);
            } else {
                saveData = null;
                saveData = records.getRecord(1);
            }
            if (records != null)
                records.closeRecordStore();
        } catch (Exception ex) {}
    }

    /**
     * Uses the packed index of readValue: the byte offset is index >> 4 and the size bits are
     * ignored. Offsets past 642 read as 0.
     */
    public static byte getByte(int index) {
        int newIndex;
        if((newIndex = index >> 4) < 643) 
            return  saveData[newIndex];
        return (byte) 0;
    }

    // index packs the byte offset in its upper bits and the value size in its low 4 bits.
    public static int readValue(int index, int offset) {
        int valueBits = 0;
        int size = index & 15;
        // offset picks an entry in an array of equal-sized values. Example: index 0x53 (byte 5,
        // size 3) with offset 2 starts at byte 11.
        int offsetIndex = (index >> 4) + offset * size;
        if (offsetIndex >= 643) 
            return 0;
        int currentIndex = offsetIndex;
        int counter = 0;
        // Bytes are assembled little-endian; reading stops at the buffer end, leaving higher bytes
        // 0.
        while (currentIndex < 643 && counter < size) {
            valueBits |= (255 & saveData[currentIndex]) << (counter << 3);
            currentIndex += 1;
            counter++;
        }
        // Sizes 1 and 2 are sign-extended, so bytes FF FF with size 2 give -1; size 3 stays an
        // unsigned 24-bit value and size 0 gives 0.
        if (size <= 1) 
            return  (byte)valueBits;
        if (size <= 2) 
            return  (short)valueBits;
        return valueBits;
    }
    
     /**
      * Same packed index as getByte; writes past the buffer are dropped.
      */
     public static void setByte(byte aByte, int index) {
        int newindex;
        if ((newindex = index >> 4) < 643) 
            saveData[newindex] = aByte;
    }

    /**
     * Mirror of readValue: writes the low size bytes of valueBits, little-endian. Bytes that fall
     * past the buffer are dropped.
     */
    public static void writeValue(int valueBits, int index, int offset) {
        int size = index & 15;
        int offsetIndex = (index >> 4) + offset * size;
        if (offsetIndex >= 643) {
            return;
        }
        int currentIndex = offsetIndex;
        int counter = 0;

        while (currentIndex < 643 && counter < size) {
            // Example: 300 with size 2 stores 0x2C, then 0x01.
            saveData[currentIndex] = (byte) (255 & valueBits);
            valueBits >>= 8;
            currentIndex += 1;
            counter += 1;
        }

    }
    
    /**
     * The cast to T is unchecked and erased, so any Throwable, checked ones included, is thrown
     * without being declared. It never returns; the return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
    }
}
