/*
 * Keeps up to 60 tile layers, with the root layer supplying map size, grid, areas and objects. It
 * also owns a TileMapRenderer that caches a tile grid two tiles larger than the screen in an
 * offscreen image. initView must run first to load the root layer and size that buffer. scrollX,
 * scrollY and recenter then keep the buffer aligned with the viewport, and paint blits it before
 * drawing placed cells. The buffer works as a ring: wrapX and wrapY give where the logical
 * top-left sits inside the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap
{

  // scroll buffer
  public TileMapRenderer scrollBuffer;

  protected TileLayer[] layers;

  int recordBase;
  int rootLayer; // 地图索引

  public int rootCellCount = 0;

  protected int objectRowsMade;

  protected Viewport ownerView;

    /**
     * A fixed 240 by 320 view, read by initView through the renderer's painter.
     */
    public int[] getScreenBounds()
    {
        return new int[] {0, 0, 240, 320};
    }

  /**
   * initView reads indexes 1-4 as tile width, tile height, row count and tiles per row.
   */
  public int[] getGridInfo()
  {
    return new int[]
        {
        layers[rootLayer].backgroundColor, layers[rootLayer].tile_w,
        layers[rootLayer].tile_h, layers[rootLayer].rowCount,
        layers[rootLayer].tilePerRow};
  }

    public int getViewScrollX()
    {
        return Viewport.getScrollX();
    }

    public int getViewScrollY()
    {
        return Viewport.getScrollY();
    }

  public void paintGridCell(Graphics target, int px, int py, int gridIndex)
  {
     int tileID;
     for( int i = rootCellCount - 1; i >= 0; i--)
     {
          tileID = layers[rootLayer].placedCellImage[i];
               // Only ids with bit 15 set are drawn. This holds only if placedCellImage stores that
               // bit as a positive int value.
               if( tileID >> 15 == 1) // valid
          {
              // Example: tilePerRow 10 and gridIndex 23 give row 2, col 3. For an in-range index,
              // indexAt turns the pixel position back into 23.
              int cellRow = gridIndex / layers[rootLayer].tilePerRow;
              int cellCol = gridIndex % layers[rootLayer].tilePerRow;

              tileID &= 1023; // 原始 tileID, 1023= 0000 0011 1111 1111
              layers[tileID].drawTile( target, px, py,  indexAt((cellCol * layers[rootLayer].tile_w), (cellRow * layers[rootLayer].tile_h)));
          }
     }
  }

  public TileMap(int recordBase, int rootLayer, int param, Viewport viewport)
  {
    this.recordBase = recordBase;
    this.rootLayer = rootLayer;
    layers = new TileLayer[60];
    this.ownerView = viewport;
  }

  public int getMapPixelWidth()
  {
    return layers[rootLayer].mapWidth;
  }

  public int getMapPixelHeight()
  {
    return layers[rootLayer].mapHeight;
  }

  public void release()
  {
    // After this, layers is null, so the map must not be painted or queried again.
    for (int x = 0; x < layers.length; x++)
    {
      if (layers[x] != null)
      {
        layers[x].clearResource();
        layers[x] = null;
      }
    }
    layers = null;
    if (scrollBuffer != null)
    {
      scrollBuffer.tileImage = null;
      scrollBuffer.graphics = null;
      scrollBuffer.painter = null;
    }
  }

  public void initView()
  {
    if (layers[rootLayer] == null)
    {
      layers[rootLayer] =
          new TileLayer(rootLayer, this);
    }
        // 载入该level的数据
    layers[rootLayer].readTileInfo(recordBase, rootLayer); // 加载地图数据与地图层属性
    layers[rootLayer].loadMapAreaInfo(recordBase + rootLayer); // 加载地图块属性

    rootCellCount = layers[rootLayer].placedCellCount;

    scrollBuffer = new TileMapRenderer(this);
    // Example: 16-pixel tiles give 320/16+2 = 22 rows and 240/16+2 = 17 columns, a 272 x 352
    // buffer. That makes bufferX -16 and bufferY -16.
    int viewRows = 320 / layers[rootLayer].tile_h + 2;  //rows
    int viewCols = 240 / layers[rootLayer].tile_w + 2; //cols

    TileMapRenderer view = scrollBuffer;

          int bounds[] = view.painter.getScreenBounds();
          view.viewLeft = bounds[0];
          view.viewTop = bounds[1];
          view.visibleWidth = bounds[2];
          view.visibleHeight = bounds[3];

          int gridInfo[] = view.painter.getGridInfo();

          view.fillColor = 10086399;
          view.tileWidth = gridInfo[1];
          view.tileHeight = gridInfo[2];
          view.mapRows = gridInfo[3];
          view.mapCols = gridInfo[4];
          view.rows = viewRows;
          view.cols = viewCols;
          view.bufferWidth = view.cols * view.tileWidth;
          view.bufferHeight = view.rows * view.tileHeight;

          // The buffer starts centered over the screen. The overflow is split evenly, making bufferX
          // and bufferY negative or zero.
          view.bufferX = -1 * ( (view.bufferWidth - view.visibleWidth) / 2);
          view.bufferY = -1 * ( (view.bufferHeight - view.visibleHeight) / 2);

          view.wrapX = 0;
          view.wrapY = 0;

          view.bufferRow = 0;
          view.bufferCol = 0;

          // Only fillColor is drawn here; tiles appear once drawTiles runs, and recenter draws the
          // whole grid.
          view.tileImage = Image.createImage(view.bufferWidth, view.bufferHeight);
          view.graphics = view.tileImage.getGraphics();
          view.graphics.setColor(view.fillColor);
          view.graphics.fillRect(0, 0, view.bufferWidth, view.bufferHeight);
  }


  public void paint(final int mapLeft, final int mapTop)
  {
  	MainCanvas.graphics.setColor( 10086399);
  	MainCanvas.graphics.fillRect(0, 0, 240, 320);

    try
    {
      final TileMapRenderer view = scrollBuffer;
      final Graphics g = MainCanvas.graphics;
      // The clip is reset to the full screen before blitting; anchor 20 is top-left.
      g.setClip(0, 0, 240, 320);
      g.setColor(view.fillColor);
      g.fillRect(0, 0, 240, 320);

      // 注意新的地图块的x,y坐标是负数
      g.drawImage( view.tileImage, view.bufferX - view.wrapX,
          view.bufferY - view.wrapY, 20);

      // The image is drawn with its right, lower and diagonal neighbour copies as well, so the
      // wrapped seam is covered at any wrapX and wrapY.
      g.drawImage( view.tileImage, view.bufferX + view.bufferWidth - view.wrapX,
          view.bufferY - view.wrapY, 20);
      g.drawImage( view.tileImage, view.bufferX - view.wrapX,
          view.bufferY + view.bufferHeight - view.wrapY, 20);
      g.drawImage( view.tileImage, view.bufferX + view.bufferWidth - view.wrapX,
          view.bufferY + view.bufferHeight  - view.wrapY, 20);
      }
      catch (Exception e)
      {  e.printStackTrace();
      }

    // Placed cells are drawn over the buffer, using the map coordinates passed in.
    layers[rootLayer].drawPlacedCells(mapLeft, mapTop);

  }

  protected void drawCellLayer(int placedCell, int mapLeft, int mapTop)
  {
    if(layers[rootLayer] == null)
        return;

    layers[rootLayer].drawCellLayer(placedCell, mapLeft, mapTop);
  }

  protected int[][] getMapObjects()
  {
    // The counter is reset before the root layer builds the object rows.
    objectRowsMade = 0;

    return layers[rootLayer].getMapObjects();
  }

  protected int getMapObjectCount()
  {
    return layers[rootLayer].countMapObjects();
  }

  protected int getAreaAt(int areaRow, int areaCol)
  {
    return layers[rootLayer].getAreaInfo(areaRow, areaCol);
  }

  protected int getAreaRowCount()
  {
    return layers[rootLayer].getAreaRowCount();
  }

  protected int getAreaColumnCount()
  {
    return layers[rootLayer].getAreaColumnCount();
  }

  protected int getAreaCellWidth()
  {
    return layers[rootLayer].getAreaCellWidth();
  }

    protected int getAreaCellHeight()
    {
        return layers[rootLayer].getAreaCellHeight();
    }

    protected int getTilePixelHeight()
    {
        return layers[rootLayer].getCellHeight();
    }

    public int indexAt(int x, int y)
    {
        // Example: 16-pixel tiles and 15 tiles per row put (40, 35) at row 2, col 2, giving index
        // 32.
        int row = y / layers[rootLayer].tile_h;
        int col = x / layers[rootLayer].tile_w;

        if (row < 0 || row >= layers[rootLayer].rowCount ||
            col < 0 || col >= layers[rootLayer].tilePerRow)
        return -1;

        return (row * layers[rootLayer].tilePerRow) + col;
    }


  public void scrollX(int shiftX)
  {
    // bufferX moves opposite to the scroll. Each loop pass draws one newly exposed column and
    // moves the buffer's grid origin by one tile.
    scrollBuffer.bufferX -= shiftX;
    TileMapRenderer view = scrollBuffer;

    // 扩展单元
    while ( (view.bufferX + view.bufferWidth) < (view.viewLeft + view.visibleWidth))
    {
      view.drawTiles(view.bufferRow, view.bufferCol +  view.cols,
                     view.rows, 1);
      view.bufferX += view.tileWidth;

      ++view.bufferCol;

        // 构造新的偏移, bufferX 在scrollx调整时发生了负增长(扩展), 在front列向偏移
        view.wrapX += view.tileWidth;
        // Example: width 272 and tile 16 turn wrapX 256 into 0.
        view.wrapX %= view.bufferWidth;
    }
    while (view.bufferX > view.viewLeft)
    {
      view.drawTiles(view.bufferRow, view.bufferCol - 1, view.rows, 1);
      view.bufferX -= view.tileWidth;
      --view.bufferCol;

      // 构造新的偏移, bufferX 在scrollx调整时发生了正增长(回缩), 在front删除x列
      view.wrapX -= view.tileWidth;
        // bufferWidth is added before the modulo so the offset never goes negative.
        view.wrapX += view.bufferWidth;
        // Example: wrapX 0 becomes (0 - 16 + 272) % 272 = 256.
        view.wrapX %= view.bufferWidth;
    }
  }

  public void scrollY(int shiftY)
  {
    // Same ring logic as scrollX, applied to rows and wrapY.
    scrollBuffer.bufferY -= shiftY;
    TileMapRenderer view = scrollBuffer;

    // 扩展单元
    while ( (view.bufferY + view.bufferHeight) < (view.viewTop + view.visibleHeight))
    {

      view.drawTiles(view.bufferRow + view.rows, view.bufferCol, 1,
                     view.cols);
      view.bufferY += view.tileHeight;

      view.bufferRow++;

        // 构造新的偏移
        view.wrapY += view.tileHeight;
        view.wrapY %= view.bufferHeight;
    }
    while (view.bufferY > view.viewTop)
    {
      view.drawTiles(view.bufferRow - 1, view.bufferCol, 1, view.cols);
      view.bufferY -= view.tileHeight;
      --view.bufferRow;
      // 构造新的偏移

        view.wrapY -= view.tileHeight;
        view.wrapY += view.bufferHeight;
        view.wrapY %= view.bufferHeight;
    }
  }

  /**
   * Rebuilds the buffer from the current scroll. Example: scroll x 100, tile 16 and width 272 give
   * bufferCol 6, bufferX 96-100 = -4 and wrapX 96. The buffer is then cleared and every cell is
   * redrawn.
   */
  public void recenter()
  {
    TileMapRenderer view = scrollBuffer;

    // 重新设定坐标
    view.bufferCol = (view.painter.getViewScrollX() + view.viewLeft) / view.tileWidth;
    view.bufferRow = (view.painter.getViewScrollY() + view.viewTop) / view.tileHeight;

    view.bufferX = (view.bufferCol * view.tileWidth) -
        view.painter.getViewScrollX();
    view.bufferY = (view.bufferRow * view.tileHeight) -
        view.painter.getViewScrollY();

    view.wrapX = view.bufferCol * view.tileWidth;
    view.wrapY = view.bufferRow * view.tileHeight;

    view.wrapX %= view.bufferWidth;
    view.wrapY %= view.bufferHeight;

    view.graphics.setColor(view.fillColor);
    view.graphics.fillRect(0, 0, view.bufferWidth, view.bufferHeight);

    view.drawTiles(view.bufferRow, view.bufferCol, view.rows, view.cols);
  }
}
