/*
 * Keeps one tile map and a camera over it, and draws the map and a chosen object shifted by the
 * scroll inside a viewport with black borders around it. The viewport, the scroll position and the
 * horizontal scroll limits are static, so every instance and every caller of the static getters
 * and toScreenX/toScreenY shares one camera. loadLevel must run before drawing, updating or any
 * tile-map getter, because each of these dereferences tileMap. Each frame, updateCamera nudges the
 * scroll toward a focus point, and scrollHorizontal/scrollVertical clamp the result to the map and
 * range.
 */
package unnamed;

/**
 * 相机视窗——绘制地图
 * camera来控制
 */
public final class CameraView {
    private TileMap tileMap;
    private int focusIndex;
    private TileListener listener;
    /**
     * Viewport rectangle in screen pixels, set only through setViewport from a four-entry array of
     * x, y, width, height.
     */
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int scrollX = 0;          // 地图滚动左边距
    private static int scrollY = 0;          //  地图滚动上边距
    private int layer;
    /**
     * Horizontal limits in map pixels used by scrollHorizontal; loadLevel sets them to 0 and the
     * map's pixel width.
     */
    private static int scrollMinX;
    private static int scrollMaxX;
    /**
     * Indexed by mapGroup - 1, so mapGroup must be 1 to 4.
     */
    private static final int[] mapRecordBases = new int[]{0, 24, 36, 48};// 根据关卡序号返回图层的偏移量
    /**
     * updateCamera follows the target only on calls where frameCounter is a multiple of this; the
     * constructors set it to 1, so every call follows.
     */
    private int frameInterval;
    private int frameCounter;
    private boolean horizontalFollow;
    private static int unusedA = 0;
    private static int unusedB = 0;

    /**
     * Both constructors reset the shared scroll to 0 and overwrite the shared viewport; the
     * no-argument form uses the full 176x220 screen.
     */
    public CameraView() {
        this.frameInterval = 1;
        this.frameCounter = 0;
        this.horizontalFollow = true;
        scrollX = 0;
        scrollY = 0;
        setViewport(new int[]{0, 0, 176, 220});
        this.listener = null;
    }

    public CameraView(int[] arr) {
        this.frameInterval = 1;
        this.frameCounter = 0;
        this.horizontalFollow = true;
        scrollX = 0;
        scrollY = 0;
        setViewport(arr);
        this.listener = null;
    }

    /**
     * Replaces any current map, so its release runs before the new one is built; mapGroup picks
     * the base offset.
     */
    public final void loadLevel(int mapGroup, int index) {
        if (this.tileMap != null) {
            this.tileMap.release();
            this.tileMap = null;
        }

        // drawFocusCell draws nothing until setFocusIndex gives an index of 0 or more.
        this.focusIndex = -1;
        this.tileMap = new TileMap(mapRecordBases[mapGroup - 1], index, 60, this);

        // A load failure is only printed, and the code below still reads the map width from the
        // partly loaded map.
        try {
            this.tileMap.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        scrollX = 0;
        scrollY = 0;
        setScrollRange(0, this.tileMap.getMapPixelWidth());
    }

    public final void drawMap() {
        // Map origin on screen is the viewport corner minus the scroll, so scrolling right by 10
        // draws the map 10 pixels further left.
        this.tileMap.draw(viewX - scrollX, viewY - scrollY);
    }

    public final void drawFocusCell() {
        if (this.focusIndex < 0) {
        } else {
            this.tileMap.drawObject(this.focusIndex, viewX - scrollX, viewY - scrollY);
        }
    }

    /**
     * Paints black over the four bands outside the viewport, except when the viewport is the full
     * screen; for a viewport of {8,10,160,200}, the bands are the top 10 rows, the bottom 10 rows
     * from y 210, the left 8 columns and the right 8 columns from x 168.
     */
    public final void drawBorders() {
        boolean hasBorder = true;

        if (viewX == 0 && viewY == 0 && viewWidth == 176 && viewHeight == 220) {
            hasBorder = false;
        }

        if (hasBorder) {
            GameCanvas.g.setColor(0);
            GameCanvas.g.fillRect(0, 0, 176, viewY);
            GameCanvas.g.fillRect(0, viewY + viewHeight, 176, 220 - viewY - viewHeight);
            GameCanvas.g.fillRect(0, 0, viewX, 220);
            GameCanvas.g.fillRect(viewX + viewWidth, 0, 176 - viewX - viewWidth, 220);
        }
    }

    public final void setFocusIndex(int index) {
        this.focusIndex = index;
    }

    /**
     * Horizontal scrolling needs both allowHorizontal and horizontalFollow; vertical scrolling follows
     * allowVertical.
     */
    public final void updateCamera(int focusX, int focusY, boolean allowHorizontal, boolean allowVertical, boolean reverse) {
        if (tileMap == null) {
            return;
        }
        // With frameInterval 3, following happens on counts 0 and skips 1 and 2, and the counter
        // then wraps to 0.
        if ((this.frameCounter % this.frameInterval) == 0) {
            if (this.horizontalFollow) {
                this.followTarget(focusX, focusY, allowHorizontal, allowVertical, reverse);
            } else {
                this.followTarget(focusX, focusY, false, allowVertical, reverse);
            }
        }

        ++this.frameCounter;
        if (this.frameCounter >= this.frameInterval) {
            this.frameCounter = 0;
        }
    }

    /**
     * Shifts the focus 20 pixels sideways, left unless reverse, then compares its screen position
     * with the fixed screen centre (88, 110) and scrolls by the gap, capped at 20 per call; for a
     * focus at x 300 with scrollX 100 and no reverse, screenX is 180, the gap 92 exceeds 20, and
     * so the scroll moves 20.
     */
    private void followTarget(int focusX, int focusY, boolean allowHorizontal, boolean allowVertical, boolean reverse) {
        int offsetX = focusX;
        int offsetY = focusY;
        if (!reverse) {
            offsetX = focusX - 20;
        }

        if (reverse) {
            offsetX = focusX + 20;
        }

        int screenX;
        // An exact match with the centre falls through both tests and leaves the scroll unchanged.
        if ((screenX = toScreenX(offsetX)) > 88) {
            if (screenX - 88 > 20) {
                if (allowHorizontal) {
                    this.scrollHorizontal(20);
                }
            } else if (allowHorizontal) {
                this.scrollHorizontal(screenX - 88);
            }
        }

        if (screenX < 88) {
            if (screenX - 88 < -20) {
                if (allowHorizontal) {
                    this.scrollHorizontal(-20);
                }
            } else if (allowHorizontal) {
                this.scrollHorizontal(screenX - 88);
            }
        }

        int screenY;
        if ((screenY = toScreenY(offsetY)) > 110) {
            if (screenY - 110 > 20) {
                if (allowVertical) {
                    this.scrollVertical(20);
                }
            } else if (allowVertical) {
                this.scrollVertical(screenY - 110);
            }
        }

        if (screenY < 110) {
            if (screenY - 110 < -20) {
                if (allowVertical) {
                    this.scrollVertical(-20);
                }
            } else if (allowVertical) {
                this.scrollVertical(screenY - 110);
            }
        }

    }

    public final void scrollBy(int x, int y) {
        this.scrollHorizontal(x);
        this.scrollVertical(y);
    }

    public static void setScrollRange(int minX, int maxX) {
        if (scrollMinX < 0) {
            scrollMinX = 0;
        }

        scrollMinX = minX;
        scrollMaxX = maxX;
    }

    public static int getScrollMinX() {
        return scrollMinX;
    }

    public static int getScrollMaxX() {
        return scrollMaxX;
    }

    /**
     * Clamps run in order and later ones win, so the map-width clamp overrides the range limits;
     * with a range of 0 to 640, viewX 0 and a width of 176, the largest scroll is 464.
     */
    private void scrollHorizontal(int offset) {
        scrollX += offset;
        if (scrollX < scrollMinX - viewX) {
            scrollX = scrollMinX - viewX;
        }

        if (scrollX < 0) {
            scrollX = 0;
        }

        if (scrollX >= scrollMaxX - viewWidth - viewX) {
            scrollX = scrollMaxX - viewWidth - viewX;
        }

        if (scrollX + viewWidth > this.tileMap.getMapPixelWidth()) {
            scrollX = this.tileMap.getMapPixelWidth() - viewWidth;
        }

        // A range narrower than the view is centred in the view. Example: a range of 100 in a
        // 176-wide view adds (176-100)/2 = 38.
        if (scrollMaxX - scrollMinX < viewWidth) {
            scrollX += (viewWidth - (scrollMaxX - scrollMinX)) / 2;
        }

    }

    /**
     * Keeps scrollY between 0 and mapHeight - viewHeight; on a map shorter than the view, the
     * second clamp leaves it negative.
     */
    private void scrollVertical(int offset) {
        scrollY += offset;
        if (scrollY < 0) {
            scrollY = 0;
        }

        if (scrollY + viewHeight > this.tileMap.getMapPixelHeight()) {
            scrollY = this.tileMap.getMapPixelHeight() - viewHeight;
        }

    }

    public final int getAreaAt(int x, int y) {
        return this.tileMap.getAreaAt(x, y);
    }

    public final int getCols() {
        return this.tileMap.getCols();
    }

    public final int getRows() {
        return this.tileMap.getRows();
    }

    public final int getTileWidth() {
        return this.tileMap.getTileWidth();
    }

    public final int getTileHeight() {
        return this.tileMap.getTileHeight();
    }

    public final int getOffsetX() {
        return this.tileMap.getOffsetX();
    }

    /**
     * The array needs at least four entries; a shorter one throws before the later fields are set.
     */
    private static void setViewport(int[] arr) {
        viewX = arr[0];
        viewY = arr[1];
        viewWidth = arr[2];
        viewHeight = arr[3];
    }

    public final int getMapPixelWidth() {
        return this.tileMap.getMapPixelWidth();
    }


    public final int getMapPixelHeight() {
        return this.tileMap.getMapPixelHeight();
    }

    public final int[][] getMapObjects() {
        return this.tileMap.getMapObjects();
    }

    public final int getLayerCount() {
        return this.tileMap.getLayerCount();
    }

    public static int getScrollX() {
        return scrollX;
    }

    public static int getScrollY() {
        return scrollY;
    }

    public static int getViewX() {
        return viewX;
    }

    public static int getViewY() {
        return viewY;
    }

    public static int getViewHeight() {
        return viewHeight;
    }

    public static int getViewWidth() {
        return viewWidth;
    }

    public final int getLayer() {
        return layer;
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Subtracts only the scroll, not the viewport origin that drawMap adds, so the result is in
     * viewport-relative coordinates.
     */
    public static int toScreenX(int worldX) {
        return worldX - scrollX;
    }

    public static int toScreenY(int worldY) {
        return worldY - scrollY;
    }
}
