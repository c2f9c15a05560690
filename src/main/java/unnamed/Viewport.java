/*
 * Keeps the on-screen view rectangle and the scroll offsets in static fields, so every Viewport
 * shares them, while each instance owns its own TileMap. loadLevel builds the map and resets the
 * scroll. update calls followTarget every frameSkip calls, and followTarget steps the view through
 * scrollHorizontal and scrollVertical. Those two methods clamp the offsets and pass the real
 * change to the map. The draw methods paint the map shifted by viewX - scrollX and viewY -
 * scrollY. loadLevel must run before the draw and scroll methods, since only update checks for a
 * missing map.
 */
package unnamed;

public final class Viewport {
   /**
    * Static, so constructing any Viewport resets the scroll shared by all of them.
    */
   private static int viewX;
   private static int viewY;
   private static int viewWidth;
   private static int viewHeight;
   private static int scrollX = 0;
   private static int scrollY = 0;
   private int groundInset;
   private TileMap mapLayer;
   private int focusIndex;
   private Object overlay;
   private static int scrollMinX;
   private static int scrollMaxX;
   /**
    * loadLevel looks up mapRecordBases[mapGroup - 1]; groups 1 to 4 pick 0, 24, 36 or 48, and group 0
    * or 5 and above would throw.
    */
   private static final int[] mapRecordBases = new int[]{0, 24, 36, 48};
   /**
    * frameCounter cycles from 0 to frameSkip - 1. With the default of 1, following happens on
    * every update.
    */
   private int frameSkip = 1;
   private int frameCounter = 0;
   /**
    * When false, update passes horizontal as false, so only vertical following stays on.
    */
   private boolean horizontalFollow = true;
   private static int reserved1 = 0;
   private static int reserved2 = 0;

   /**
    * The default rectangle of 0, 0, 240 by 320 makes drawBorders draw nothing.
    */
   public Viewport() {
      scrollX = 0;
      scrollY = 0;
      loadViewport(new int[]{0, 0, 240, 320});
      this.overlay = null;
   }

   public Viewport(int[] bounds) {
      scrollX = 0;
      scrollY = 0;
      loadViewport(bounds);
      this.overlay = null;
   }

   public final void loadLevel(int mapGroup, int mapId) {
      // The old map is released before its replacement is built.
      if(this.mapLayer != null) {
         this.mapLayer.release();
         this.mapLayer = null;
      }

      // -1 turns off drawFocusCell until setFocusIndex is given an index of zero or more.
      this.focusIndex = -1;
      // For example, mapGroup 2 reads record base 24.
      this.mapLayer = new TileMap(mapRecordBases[mapGroup - 1], mapId, 60, this);

      try {
         // A failure here is only printed, and loading carries on with the new map.
         this.mapLayer.initView();
      } catch (Exception e) {
         e.printStackTrace();
      }

      scrollX = 0;
      scrollY = 0;
      // The horizontal scroll range becomes 0 up to the map's pixel width.
      setScrollRange(0, this.mapLayer.getMapPixelWidth());
   }

   public final void drawMap() {
      // With viewX 0 and scrollX 100, the map is painted starting at x = -100.
      this.mapLayer.paint(viewX - scrollX, viewY - scrollY);
   }

   public final void drawFocusCell() {
      if(this.focusIndex >= 0) {
         this.mapLayer.drawCellLayer(this.focusIndex, viewX - scrollX, viewY - scrollY);
      }

   }

   public final void drawBorders() {
      boolean framed = viewX != 0 || viewY != 0 || viewWidth != 240 || viewHeight != 320;

      // black out the screen area outside a view smaller than 240x320
      if(framed) {
         MainCanvas.graphics.setColor(0);
         // Fills the black strips in order: top, bottom, left and right.
         MainCanvas.graphics.fillRect(0, 0, 240, viewY);
         MainCanvas.graphics.fillRect(0, viewY + viewHeight, 240, 320 - viewY - viewHeight);
         MainCanvas.graphics.fillRect(0, 0, viewX, 320);
         MainCanvas.graphics.fillRect(viewX + viewWidth, 0, 240 - viewX - viewWidth, 320);
      }

   }

   public final void setFocusIndex(int index) {
      this.focusIndex = index;
   }

   public final void update(int targetX, int targetY, boolean horizontal, boolean vertical, boolean facingRight) {
      if(this.mapLayer != null) {
         // With frameSkip 3, only calls with counter 0 follow, which is one call in three.
         if(this.frameCounter % this.frameSkip == 0) {
            if(this.horizontalFollow) {
               this.followTarget(targetX, targetY, horizontal, vertical, facingRight);
            } else {
               this.followTarget(targetX, targetY, false, vertical, facingRight);
            }
         }

         ++this.frameCounter;
         if(this.frameCounter >= this.frameSkip) {
            this.frameCounter = 0;
         }
      }
   }

   // moves the view towards keeping the target at the screen centre, at most 20 pixels per call and axis
   private void followTarget(int targetX, int targetY, boolean horizontal, boolean vertical, boolean facingRight) {
      // Leads the view 20 pixels in the facing direction.
      targetX = facingRight?targetX + 20:targetX - 20;

      // Example: target 300 facing right gives 320; with scrollX 100 the offset is 220. 220 - 120
      // = 100 > 20, so the step is capped at 20.
      int offsetX = targetX - scrollX;
      if(offsetX > 120) {
         if(offsetX - 120 > 20) {
            if(horizontal) {
               this.scrollHorizontal(20);
            }
         } else if(horizontal) {
            this.scrollHorizontal(offsetX - 120);
         }
      }

      if(offsetX < 120) {
         if(offsetX - 120 < -20) {
            if(horizontal) {
               this.scrollHorizontal(-20);
            }
         } else if(horizontal) {
            this.scrollHorizontal(offsetX - 120);
         }
      }

      // Works like the horizontal case, but around 160, half of 320.
      int offsetY = targetY - scrollY;
      if(offsetY > 160) {
         if(offsetY - 160 > 20) {
            if(vertical) {
               this.scrollVertical(20);
            }
         } else if(vertical) {
            this.scrollVertical(offsetY - 160);
         }
      }

      if(offsetY < 160) {
         if(offsetY - 160 < -20) {
            if(vertical) {
               this.scrollVertical(-20);
            }
         } else if(vertical) {
            this.scrollVertical(offsetY - 160);
         }
      }

   }

   public final void scrollBy(int deltaX, int deltaY) {
      this.scrollHorizontal(deltaX);
      this.scrollVertical(deltaY);
      // After a direct scroll, the map is told to recenter.
      this.mapLayer.recenter();
   }

   /**
    * left and right become the horizontal scroll range held in scrollMinX and scrollMaxX.
    */
   public static void setScrollRange(int left, int right) {
      if(scrollMinX < 0) {
         scrollMinX = 0;
      }

      scrollMinX = left;
      scrollMaxX = right;
   }

   public static int getScrollMinX() {
      return scrollMinX;
   }

   public static int getScrollMaxX() {
      return scrollMaxX;
   }

   private void scrollHorizontal(int delta) {
      // Clamps in order to scrollMinX - viewX, to 0, to the right edge of the range, and to the
      // map width. The centring shift then comes after all the clamps.
      int previous = scrollX;
      // First clamp: scrollX cannot go below scrollMinX - viewX, the left limit of the range.
      if((scrollX += delta) < scrollMinX - viewX) {
         scrollX = scrollMinX - viewX;
      }

      if(scrollX < 0) {
         scrollX = 0;
      }

      if(scrollX >= scrollMaxX - viewWidth - viewX) {
         scrollX = scrollMaxX - viewWidth - viewX;
      }

      // Final clamp keeps the view inside the map's pixel width.
      if(scrollX + viewWidth > this.mapLayer.getMapPixelWidth()) {
         scrollX = this.mapLayer.getMapPixelWidth() - viewWidth;
      }

      // a range narrower than the view gets centred in the view
      if(scrollMaxX - scrollMinX < viewWidth) {
         // For example a range 200 wide in a 240-wide view gives an extra shift of
         // (240 - 200) / 2 = 20.
         scrollX += (viewWidth - (scrollMaxX - scrollMinX)) / 2;
      }

      // The map gets the actual change, which may differ from the requested delta.
      this.mapLayer.scrollX(scrollX - previous);
   }

   private void scrollVertical(int delta) {
      int previous = scrollY;
      // The map-height clamp comes after the zero clamp, so it wins when both apply.
      if((scrollY += delta) < 0) {
         scrollY = 0;
      }

      if(scrollY + viewHeight > this.mapLayer.getMapPixelHeight()) {
         scrollY = this.mapLayer.getMapPixelHeight() - viewHeight;
      }

      this.mapLayer.scrollY(scrollY - previous);
   }

   public final int getAreaAt(int areaRow, int areaCol) {
      return this.mapLayer.getAreaAt(areaRow, areaCol);
   }

   public final int getAreaRowCount() {
      return this.mapLayer.getAreaRowCount();
   }

   public final int getAreaColumnCount() {
      return this.mapLayer.getAreaColumnCount();
   }

   public final int getAreaCellWidth() {
      return this.mapLayer.getAreaCellWidth();
   }

   public final int getAreaCellHeight() {
      return this.mapLayer.getAreaCellHeight();
   }

   public final int getTilePixelHeight() {
      return this.mapLayer.getTilePixelHeight();
   }

   /**
    * Expects at least four values, in the order x, y, width and height.
    */
   private static void loadViewport(int[] bounds) {
      viewX = bounds[0];
      viewY = bounds[1];
      viewWidth = bounds[2];
      viewHeight = bounds[3];
   }

   public final int getMapPixelWidth() {
      return this.mapLayer.getMapPixelWidth();
   }

   public final int getMapPixelHeight() {
      return this.mapLayer.getMapPixelHeight();
   }

   public final int[][] getMapObjects() {
      return this.mapLayer.getMapObjects();
   }

   public final int getMapObjectCount() {
      return this.mapLayer.getMapObjectCount();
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

   /**
    * Only stored and returned here.
    */
   public final int getGroundInset() {
      return this.groundInset;
   }

   public final void setGroundInset(int value) {
      this.groundInset = value;
   }
}
