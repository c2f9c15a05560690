/*
 * Caches up to 50 TileFrames groups loaded on demand by id from one binary resource, and draws or
 * measures the one last selected. selectGroup makes a group current, from the cache, an empty
 * slot, or by evicting slots in turn once all are full, and the draw and size getters act on that
 * current group, so selectGroup must come first. Static helpers test points against rectangles and
 * draw numbers digit by digit from a strip image of digits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SimpleGroups {

    /**
     * groups is the cache, groupCount its capacity, and nextSlot the next slot to evict once the
     * cache is full.
     */
    private TileFrames[] groups;
    private TileFrames current;
    private int groupCount;
    private int nextSlot;
    private BinFile binData;

    /**
     * The resource is read into binData and its stream closed at once; groups later load from
     * binData.data. Failures are swallowed. imageHandle is not read.
     */
    public SimpleGroups(String resourceName, int imageHandle) {
        this.groupCount = 0;
        this.nextSlot = 0;
        try {
            this.binData = new BinFile(resourceName);
            this.binData.closeStream();
        } catch (Exception ex) {
            new StringBuffer().append("error when new SimpleGroups's binData!").append(ex.getMessage()).toString();
        }
        this.groupCount = 50;
        this.groups = new TileFrames[this.groupCount];
        this.current = null;
    }

    /**
     * Must be the last call on this object, since groups becomes null.
     */
    public final void release() {
        for (int i = 0; i < this.groups.length; i++) {
            if (this.groups[i] != null) {
                this.groups[i].reset();
                this.groups[i] = null;
            }
        }
        if (this.current != null) {
            this.current.reset();
            this.current = null;
        }
        this.groups = null;
    }

    /**
     * The flip argument is not used. Drawing always uses the current group with no flip; the
     * transform is passed on to its frames.
     */
    public final void drawCurrent(int x0, int y0, int frameTransform, boolean flip, int layer, int index) {
        if (this.current == null) {
            return;
        }
        this.current.drawFrames(x0, y0, frameTransform, false, layer, index);
    }

    /**
     * Gives -1 with no group selected; the size getters give 0 instead.
     */
    public final int getCurrentX() {
        if (this.current != null) {
            return this.current.originX;
        }
        return -1;
    }

    public final int getCurrentY() {
        if (this.current != null) {
            return this.current.originY;
        }
        return -1;
    }

    public final int getCurrentWidth() {
        if (this.current != null) {
            return this.current.width;
        }
        return 0;
    }

    public final int getCurrentHeight() {
        if (this.current != null) {
            return this.current.height;
        }
        return 0;
    }

    public final TileFrames selectGroup(int groupId) {
        // Checking the current group first lets repeated selection of one id skip the search.
        if (this.current != null && this.current.groupKey == groupId) {
            return this.current;
        }
        int i;
        for (i = 0; i < this.groupCount; i++) {
            if (this.groups[i] != null && this.groups[i].groupKey == groupId) {
                this.current = this.groups[i];
                return this.current;
            }
        }
        for (i = 0; i < this.groupCount; i++) {
            if (this.groups[i] == null) {
                this.groups[i] = new TileFrames(groupId);
                this.groups[i].load(this.binData.data, this.binData.getOffset(groupId));
                this.current = this.groups[i];
                return this.current;
            }
        }
        // Cache is full: evict slots round-robin.
        this.current = null;
        this.current = new TileFrames(groupId);
        this.current.load(this.binData.data, this.binData.getOffset(groupId));
        // The evicted group is reset before its slot takes the new one; nextSlot cycles 0 to 49
        // whatever the use of each group.
        this.groups[this.nextSlot].reset();
        this.groups[this.nextSlot] = null;
        this.groups[this.nextSlot] = this.current;
        this.nextSlot++;
        this.nextSlot %= this.groupCount;
        return this.current;
    }

    public SimpleGroups() {}

    /**
     * Edges are inclusive, and bounds given in reverse order are accepted: x 5 with left 10 and
     * right 0 passes.
     */
    public static boolean inRect(int x, int y, int left, int top, int right, int bottom) {
        if (left > right) {
            if (x > left || x < right) {
                return false;
            }
        } else if (x < left || x > right) {
            return false;
        }
        if (top > bottom) {
            if (y > top || y < bottom) {
                return false;
            }
        } else if (y < top || y > bottom) {
            return false;
        }
        return true;
    }

    /**
     * Draws right to left: digit d is cut from source x d × cell width, where cell width is image
     * width / digitCount, and x moves left one cell per digit. Example: width 100, digitCount 10,
     * value 42 draws 2 at x, then 4 at x - 10. Zero draws one 0 cell; negative values draw
     * nothing. The source row is always 0; rows and type are not read.
     */
    public static void drawNumber(Image image, int value, int digitCount, int rows, int x, int y, int type) {
        int j = 0;
        if (value == 0) {
            drawAnchored(MainCanvas.graphics, image, x, y, 0, j, image.getWidth() / digitCount, image.getHeight(), 20);
            return;
        }
        while (value > 0) {
            drawAnchored(MainCanvas.graphics, image, x, y, value % 10 * image.getWidth() / digitCount, j, image.getWidth() / digitCount, image.getHeight(), 20);
            value /= 10;
            x -= image.getWidth() / digitCount;
        }
    }

    public static void drawNumberCentered(Image image, int value, int digitCount, int rows, int x, int y, int type) {
        int digitsNum = countDigits(value);
        int j = 0;
        if (value == 0) {
            drawAnchored(MainCanvas.graphics, image, x, y, 0, j, image.getWidth() / digitCount, image.getHeight(), 20);
            return;
        }
        // countDigits(42) is 1, so drawing starts one cell right of x and the leading digit lands
        // at x; the number runs rightwards from x.
        x += digitsNum * image.getWidth() / digitCount;
        while (value > 0) {
            drawAnchored(MainCanvas.graphics, image, x, y, value % 10 * image.getWidth() / digitCount, j, image.getWidth() / digitCount, image.getHeight(), 20);
            value /= 10;
            x -= image.getWidth() / digitCount;
        }
    }

    /**
     * Turns the anchor into a top-left corner, clips to one cell and shifts the image by srcX and
     * srcY so only that cell shows. The clip is then reset to 240×320, not restored.
     */
    public static void drawAnchored(Graphics g, Image image, int drawX, int drawY, int srcX, int srcY, int width, int height, int anchor) {
        int left = drawX;
        int top = drawY;
        if ((anchor & 8) == 8) {
            left -= width;
        }
        if ((anchor & 32) == 32) {
            top -= height;
        }
        if ((anchor & 1) == 1) {
            left -= width >> 1;
        }
        if ((anchor & 2) == 2) {
            top -= height >> 1;
        }
        g.setClip(left, top, width, height);
        g.drawImage(image, left - srcX, top - srcY, 20);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Returns the digit count minus one: 0 to 9 give 0, and 42 goes to 4, then 0, returning 1.
     */
    public static int countDigits(int value) {
        int length = 0;
        do {
            value /= 10;
            if (value == 0) {
                return length;
            }
            length++;
        } while (true);
    }
}
