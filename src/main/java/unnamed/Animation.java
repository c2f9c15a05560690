/*
 * Steps through a list of frame numbers and draws the current frame through a sprite looked up by
 * spriteId. Each frame is held for frameDelay + 1 unblocked calls to advance, and at the end of
 * the list the animation either wraps or finishes. drawAligned calls advance itself, so one draw
 * per tick both moves the animation on and draws it. Sprites come from static caches built from
 * table 18 and shared by every instance. releaseSprites frees them, and the next draw rebuilds
 * them.
 */
package unnamed;

// Lightweight tick-based animation helper used by sprites.
public final class Animation {
  private boolean finished;
  private boolean looping;
  /**
   * Starts with room for 10 frames; addFrames grows it by 5 whenever a new frame would not fit.
   */
  private int[] frameList = new int[10];
  private int currentFrame;
  private int totalFrames;
  private int frameIndex;
  private int frameDelay;
  /**
   * Counts calls spent on the current frame; the frame moves on once this reaches frameDelay.
   */
  private int delayCounter;
  /**
   * Counts unblocked advances; setFrame sets it to frame * (frameDelay + 1) so it matches the
   * advances needed to reach that frame.
   */
  private int tick;
  /**
   * Counts delayed frame steps since the last wrap; both the wrap in advance and setFrame clear
   * it.
   */
  private int loopCount;
  private int spriteId;

  public Animation() {
    finished = false;
  }

  public Animation(boolean looping) {
    finished = false;
    this.looping = looping;
  }

  // Append the specified number of frames starting at the provided offset.
  public final void addFrames(int start, int count) {
    // For example addFrames(20, 3) appends 20, 21 and 22 after any frames already present, so
    // repeated calls add up in order.
    for (int i = 0; i < count; i++) {
      int curFrame = start + i;
      totalFrames++;
      // totalFrames grows one at a time, so growing by 5 always leaves room for the new slot, and
      // the old frames keep their indices.
      if (this.totalFrames > this.frameList.length) {
        int[] temp = this.frameList;

        this.frameList = new int[this.frameList.length + 5];

        for (int y = 0; y < temp.length; y++) {
          this.frameList[y] = temp[y];
        }
      }
      this.frameList[this.totalFrames - 1] = curFrame;
    }

  } // end of addFrames method

  public final boolean advance() {
    if (finished) {
      return false;
    }
    // current frame from the frame list
    currentFrame = frameList[frameIndex];
    // The frame shown is read before frameIndex moves, so the first call after construction or
    // setFrame shows that frame. While a dialog is visible, opening or closing, a menu popup shows
    // or a hint blocks input, nothing advances and tick stays put, but true is still returned so
    // the frame is drawn.
    if (!DialogScreen.isVisible() && !DialogScreen.isClosing() && !DialogScreen.isOpening() && !MenuScreen.popupShowing && !GameController.hintBlocksInput()) {

      // In final state 7 the animation freezes on its current frame without counting the tick.
      if (GameController.isFinalState(7)) {
        return true;
      }

      if (frameDelay > 0) {
        // With delay 2 the counter goes 0, 1, 2 and the frame steps on the third call, so each
        // frame holds for frameDelay + 1 calls.
        if (delayCounter >= frameDelay) {
          loopCount++;
          frameIndex++;
          delayCounter = 0;
        } else {
          delayCounter++;
        }
      } else {
        frameIndex++;
      }

      // A non-looping animation sets finished here but still returns true on this call, so its
      // last frame is drawn once more; the next advance returns false.
      if (frameIndex >= totalFrames) {
        frameIndex = 0;
        loopCount = 0;
        if (!looping) {
          finished = true;
        }
      }
      tick++;
    }
    return true;

  } // end of method

  public final void drawAt(int x, int y) {
    drawAligned(x, y, -1, 100, 0);
  } // end of method

  public final void drawAligned(int x, int y, int width, int height, int anchor) {
    // A finished animation draws nothing.
    if (!advance()) {
      return;
    }
    int spriteKey = this.spriteId;
    // the sprite table is read only while the id list is not loaded
    if (spriteIds == null) {
      // spriteTable is kept by releaseSprites, so after a release only the arrays and their
      // contents are rebuilt from it.
      if (spriteTable == null) {
        spriteTable = DataTables.getTable(18);
      }
      if (spriteCache == null) {
        spriteCache = new SimpleGroups[spriteTable.count];
        spriteIds = new int[spriteCache.length];
        spriteNames = new String[spriteCache.length];
      }
      // fill ids and names from the table
      for (int i = 0; i < spriteTable.count; i++) {
        spriteIds[i] = DataTables.parseIntField(spriteTable.getLine(i), 0);
        spriteNames[i] = DataTables.getStringField(spriteTable.getLine(i), 1);
      }
    } // end of SpriteIds
    // find or load the sprite for spriteId
    SimpleGroups sprite = null;
    // Linear search by id where the first match wins; its sprite is loaded once and then reused by
    // every animation with the same id.
    for (int i = 0; i < spriteIds.length; i++) {
      if (spriteIds[i] == spriteKey) {
        if (spriteCache[i] == null) {
          spriteCache[i] = new SimpleGroups(spriteNames[i], 50);
        }

        sprite = spriteCache[i];
        break;
      }
    }
    this.sprite = sprite;
    // select the current frame
    this.sprite.selectGroup(currentFrame);
    // Aligning
    int deltaX;
    int deltaY;
    // Each anchor picks offsets from the current frame's size and position, and these are
    // subtracted from x and y. Anchors 4 to 7 use the same measures as 0 to 3 with the horizontal
    // and vertical ones swapped, and any other value acts like 0.
    switch (anchor) {
      case 0:
        deltaX = this.sprite.getCurrentWidth();
        deltaY = this.sprite.getCurrentHeight();
        break;
      case 1:
        deltaX = this.sprite.getCurrentWidth();
        deltaY = this.sprite.getCurrentY() - this.sprite.getCurrentHeight();
        break;
      case 2:
        deltaX = this.sprite.getCurrentX() - this.sprite.getCurrentWidth();
        deltaY = this.sprite.getCurrentHeight();
        break;
      case 3:
        deltaX = this.sprite.getCurrentX() - this.sprite.getCurrentWidth();
        deltaY = this.sprite.getCurrentY() - this.sprite.getCurrentHeight();
        break;
      case 4:
        deltaX = this.sprite.getCurrentHeight();
        deltaY = this.sprite.getCurrentWidth();
        break;
      case 5:
        deltaX = this.sprite.getCurrentY() - this.sprite.getCurrentHeight();
        deltaY = this.sprite.getCurrentWidth();
        break;
      case 6:
        deltaX = this.sprite.getCurrentHeight();
        deltaY = this.sprite.getCurrentX() - this.sprite.getCurrentWidth();
        break;
      case 7:
        deltaX = this.sprite.getCurrentY() - this.sprite.getCurrentHeight();
        deltaY = this.sprite.getCurrentX() - this.sprite.getCurrentWidth();
        break;
      default:
        deltaX = this.sprite.getCurrentWidth();
        deltaY = this.sprite.getCurrentHeight();
        break;
    }

    this.sprite.drawCurrent(x - deltaX, y - deltaY, anchor, false, -1, 100);
  }

  public final boolean isFinished() {
    return finished;
  }

  public final void setFrame(int frame) {
    // Setting a frame restarts a finished animation.
    finished = false;
    frameIndex = frame;
    loopCount = 0;
    delayCounter = 0;
    // For frame 3 with delay 2 this gives tick 9, the count advance reaches on arriving at frame 3
    // from the start.
    tick = (frame * (frameDelay + 1));
  }

  public final int getFrame() {
    return frameIndex;
  }

  public final int getTick() {
    return tick;
  }

  public final void setDelay(int delay) {
    frameDelay = delay;
  }

  public final int getTotalFrames() {
    return totalFrames;
  }

  public final void setSpriteId(int id) {
    spriteId = id;
  }

  // Store the sprites to re-use later
  private SimpleGroups sprite;
  private static TextBox spriteTable; // holds sprite related data
  private static SimpleGroups[] spriteCache;
  private static int[] spriteIds = null;
  private static String[] spriteNames = null;

  /**
   * Releases every loaded sprite and clears the id, name and cache arrays; the next drawAligned
   * rebuilds them from the kept table and reloads sprites as they are needed.
   */
  public static void releaseSprites() {
    if (spriteIds == null) {
      return;
    }

    for (int i = 0; i < spriteIds.length; i++) {
      if (spriteCache[i] != null) {
        spriteCache[i].release();
        spriteCache[i] = null;
      }

      if (spriteNames[i] != null) {
        spriteNames[i] = null;
      }
    }
    // Deletes all the cached data once the images have been released
    spriteCache = null;
    spriteIds = null;
    spriteNames = null;

  } // end of releaseSprites method
}
