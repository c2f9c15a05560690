/*
 * Reads a numbered map record into parallel per-cell arrays and a tile grid, and loads any child
 * layers that cells point at into the shared owner.layers. drawPlacedCells walks the cells back to
 * front, recursing into child layers, forwarding scroll deltas to linked enemies, or drawing
 * images that fall inside the Viewport. drawTile draws one grid slot. countMapObjects and
 * getMapObjects flatten typed cells across the layer tree. readTileInfo must run before drawing or
 * querying, and loadMapAreaInfo fills the separate area grid. The static helpers rewrite the PLTE
 * chunk of PNG bytes, recompute its CRC and build an Image from the result.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-map layer parsed from a "map_data" record: a list of placed cells, a tile grid, and an
 * optional area-attribute grid from "map_attr". Child layers are shared through
 * owner.layers, indexed by the low 10 bits of a cell's image word.
 */
public class TileLayer {
    protected int placedCellCount;
    int mapWidth;
    int mapHeight;
    /**
     * Read as an int with the top byte masked off, so only the low 24 bits remain.
     */
    protected int backgroundColor;
    private int[] placedCellX;
    private int[] placedCellY;
    private int[] placedCellPack;
    /**
     * Unsigned 16-bit words: the low 10 bits are a child layer slot or an image index, bits 12-14
     * are a transform, and bit 15 marks a child-layer reference.
     */
    protected int[] placedCellImage;
    private TileMap owner;
    /**
     * Indices of the cells whose type is not -1, in stream order.
     */
    private int[] typedCells;
    private int typedCellCount;
    /**
     * -1 means untyped. 27 and 28 link the cell to enemies, and 99 marks the focus cell, whose
     * child layer is not drawn.
     */
    private int[] placedCellType;
    /**
     * -1 for untyped cells; otherwise the int that follows the type byte in the stream.
     */
    private int[] placedCellParam;
    private int[] placedCellLife;
    private int[] areaInfoList;
    /**
     * rowCount and tilePerRow are the tile grid sizes, each rounded up so a partial tile at the
     * edge still gets a slot.
     */
    protected int rowCount;
    protected int tilePerRow;
    private int gridLen;
    /**
     * -1 marks an empty slot; other values are the low 12 bits of the stored word.
     */
    private int[] slotImages;
    private int[] slotTransforms;
    private int[] slotResources;
    private int areaRows;
    private int areaColumns;
    private int areaCellCount;
    protected int tile_w;
    protected int tile_h;
    /**
     * Holds MainCanvas.graphics while drawTile temporarily redirects it.
     */
    private javax.microedition.lcdui.Graphics savedGraphics;

    protected TileLayer(int id, TileMap parent) {
        typedCellCount = 0;
        owner = parent;
    }

    /**
     * Zeroes the counts so the draw and count loops do nothing, and drops the owner, so nested
     * lookups are no longer possible on this layer.
     */
    protected final void clearResource() {
        placedCellCount = 0;
        mapWidth = 0;
        mapHeight = 0;
        backgroundColor = 0;
        placedCellImage = null;
        placedCellPack = null;
        placedCellX = null;
        placedCellY = null;
        owner = null;
        placedCellType = null;
        areaInfoList = null;
        typedCellCount = 0;
        typedCells = null;
        placedCellLife = null;
        tilePerRow = 0;
        rowCount = 0;
        gridLen = 0;
    }

    protected final void drawPlacedCells(int offsetX, int offsetY) {
        Projectile listedEnemy;
        int idx;

        // Goes from the last cell to the first, so cells earlier in the record are drawn later and
        // end up on top.
        for (idx = placedCellCount - 1; idx >= 0; idx--) {
            // For a child reference this is the slot in owner.layers; otherwise it is the image
            // index inside the cell's pack.
            int layerID = placedCellImage[idx] & 1023;

            if ((placedCellImage[idx] >> 15 & 1) > 0) {
                if (placedCellType[idx] != 99) {
                    // The child layer is drawn at this cell's position added to the current
                    // offset, so nested offsets add up down the tree.
                    owner.layers[layerID].drawPlacedCells(offsetX
                            + placedCellX[idx], offsetY
                            + placedCellY[idx]);
                }
            } else
                switch (placedCellType[idx]) {
                    case 27:
                    case 28:
                        if (GameController.enemies != null) {
                            int enemyIdx = 0;

                            while (enemyIdx < GameController.enemies.length) {
                                // subType holds the index of the cell that an enemy belongs to.
                                // Only enemies whose subType equals this cell's index are told
                                // about the scroll delta.
                                if ((listedEnemy = GameController.enemies[enemyIdx]) != null
                                        && listedEnemy.subType == idx) {
                                    GameController.enemies[enemyIdx].drawScrolled(
                                            Viewport.getScrollX()
                                                    - Viewport.getViewX(),
                                            Viewport.getScrollY()
                                                    - Viewport.getViewY());
                                }

                                enemyIdx++;
                            }
                        }

                        break;

                    default:

                        // 根据ID从资源管理器中获取图片资源
                        BinFile resource;
                        int screenX;
                        int screenY;
                        int drawnWidth;
                        int drawnHeight;
                        int transform;

                        // placedCellPack selects the pack; a missing pack or image means the cell
                        // is skipped for this frame.
                        resource = ResourceCache.getResource(placedCellPack[idx]);

                        if (resource != null) {
                            resource.getCachedImage(layerID);

                            // 显示图片不为空，那么我们做接下来的工作
                            if (resource.image != null) {
                                // 根据地图绘制的偏移计算出地图图属定位点
                                screenX = offsetX + placedCellX[idx];
                                screenY = offsetY + placedCellY[idx];

                                // 含90度旋转的变换需要对换图片宽高
                                if ((transform = placedCellImage[idx] >> 12 & 7) != 0
                                        && transform != 2 && transform != 3
                                        && transform != 1) {
                                    drawnWidth = resource.image.getHeight();
                                    drawnHeight = resource.image.getWidth();
                                } else {
                                    drawnWidth = resource.image.getWidth();
                                    drawnHeight = resource.image.getHeight();
                                }

                                // The image is drawn only when the viewport has a positive size
                                // and the rectangle overlaps it. Edges that merely touch count as
                                // outside; for example, screenX + drawnWidth == viewX is skipped.
                                if (
                                        // 结合视图的坐标，判断该图块是否在视图内
                                        // 从而避免不必要的画，提高绘制效率
                                        (Viewport.getViewWidth() > 0
                                                && Viewport.getViewHeight() > 0
                                                && drawnWidth > 0 && drawnHeight > 0 ? Viewport.getViewX() < screenX
                                                + drawnWidth
                                                && screenX < Viewport.getViewX()
                                                + Viewport.getViewWidth()
                                                && Viewport.getViewY() < screenY
                                                + drawnHeight
                                                && screenY < Viewport.getViewY()
                                                + Viewport.getViewHeight()
                                                : false)) {
                                    MainCanvas.drawImage(resource.image,
                                            screenX, screenY, transform);
                                }
                            }
                        }
                        break;
                }
        }
    }

    /**
     * Draws only the child layer referenced by the given cell, so that cell must have bit 15 set
     * and a loaded slot in owner.layers; the type 99 skip used in drawPlacedCells does not apply
     * here.
     */
    protected final void drawCellLayer(int index, int offsetX, int offsetY) {
        int layerID = placedCellImage[index] & 1023;
        owner.layers[layerID].drawPlacedCells(
                offsetX + placedCellX[index], offsetY
                        + placedCellY[index]);
    }

    /**
     * Parses one map record, numbered recordBase + layerSlot. Record layout: a cell count (u8), width
     * and height (u16), a background colour (int, top byte dropped), then the cells, then the tile
     * grid. typedCellCount is never reset here, so it adds up across repeated calls on the same
     * instance.
     */
    protected final void readTileInfo(int recordBase, int layerSlot) {
        try {
            BinFile mapFile;
            mapFile = new BinFile("map_data",
                    0, 0);
            DataInputStream dinput_stream = mapFile.openStream(recordBase + layerSlot);
            // Cell count is one unsigned byte, so a record holds at most 255 cells.
            placedCellCount = dinput_stream.readUnsignedByte();
            mapWidth = dinput_stream.readUnsignedShort();
            mapHeight = dinput_stream.readUnsignedShort();
            backgroundColor = dinput_stream.readInt() & 16777215;
            placedCellImage = new int[placedCellCount];
            placedCellPack = new int[placedCellCount];
            placedCellType = new int[placedCellCount];
            placedCellLife = new int[placedCellCount];
            placedCellX = new int[placedCellCount];
            placedCellY = new int[placedCellCount];
            placedCellParam = new int[placedCellCount];
            for (int idx = 0; idx < placedCellCount; idx++) {
                placedCellImage[idx] = dinput_stream.readUnsignedShort();
                placedCellPack[idx] = dinput_stream.readUnsignedByte();
                // The type is a signed byte, so -1 (the untyped marker) is read as written.
                placedCellType[idx] = dinput_stream.readByte();
                placedCellParam[idx] = -1;
                if (placedCellType[idx] != -1) {
                    // A parameter int is present in the stream only for typed cells, so the stream
                    // offset depends on each type byte.
                    placedCellParam[idx] = dinput_stream.readInt();
                    typedCellCount++;
                }
                // Positions are signed shorts, so cells may sit left of or above the layer origin.
                placedCellX[idx] = dinput_stream.readShort();
                placedCellY[idx] = dinput_stream.readShort();
                placedCellLife[idx] = 0;
            }
            int gridEntryCount = dinput_stream.readUnsignedShort();
            new StringBuffer().append("当前子组合地图块的个数:").append(gridEntryCount).toString();
            tile_w = 0;
            tile_h = 0;
            tilePerRow = 0;
            rowCount = 0;
            int loadType = 0;
            // With no grid entries the record has no load type or tile-size bytes, and the tile
            // size falls back to 20 by 20.
            if (gridEntryCount > 0) {
                loadType = dinput_stream.readByte();
                tile_w = dinput_stream.readUnsignedByte();
                tile_h = dinput_stream.readUnsignedByte();
                new StringBuffer().append("load type:").append(loadType).append(" CellW:").append(tile_w).append(" CellH:").append(tile_h).toString();
            } else {
                tile_w = 20;
                tile_h = 20;
            }
            // Rounds up; for example mapWidth 250 with tile_w 20 gives 12 remainder 10, so 13
            // tiles per row.
            tilePerRow = (mapWidth / tile_w);
            if ((mapWidth % tile_w) != 0) {
                tilePerRow += 1;
            }
            rowCount = (mapHeight / tile_h);
            if ((mapHeight % tile_h) != 0) {
                rowCount += 1;
            }
            gridLen = (tilePerRow * rowCount);
            slotImages = new int[gridLen];
            slotResources = new int[gridLen];
            slotTransforms = new int[gridLen];
            for (int idx = 0; idx < gridLen; idx++) {
                slotImages[idx] = -1;
            }
            // Type 0 is sparse: each entry is a slot index, a word and a pack byte. Any other type
            // is dense, with one word per slot, where 65535 means empty and no pack byte follows.
            if (loadType == 0) {
                for (int idx = 0; idx < gridEntryCount; idx++) {
                    int cellIndex = dinput_stream.readUnsignedShort();
                    slotImages[cellIndex] = dinput_stream.readUnsignedShort();
                    // Bits 12-14 of the word become the transform and the low 12 bits the image
                    // index.
                    slotTransforms[cellIndex] = ((slotImages[cellIndex] >> 12) & 7);
                    slotImages[cellIndex] &= 4095;
                    slotResources[cellIndex] = dinput_stream.readUnsignedByte();
                }
            } else {
                for (int idx = 0; idx < gridLen; idx++) {
                    slotImages[idx] = dinput_stream.readUnsignedShort();
                    if (slotImages[idx] == 65535) {
                        slotImages[idx] = -1;
                    } else {
                        slotTransforms[idx] = ((slotImages[idx] >> 12) & 7);
                        slotImages[idx] &= 4095;
                        slotResources[idx] = dinput_stream.readUnsignedByte();
                    }
                }
            }
            dinput_stream.close();
            int idx = 0;
            // typedCells records which cell indices have a type other than -1, in stream order.
            // Its length relies on typedCellCount having started at 0.
            typedCells = new int[typedCellCount];
            for (int idx2 = 0; idx2 < placedCellCount; idx2++) {
                if (placedCellType[idx2] != -1) {
                    typedCells[idx] = idx2;
                    idx++;
                    // The focus index is set for each type 99 cell in order, so with more than
                    // one, the last one read wins.
                    if (placedCellType[idx2] == 99) {
                        // 类型99的格子交给帧循环处理
                        owner.ownerView.setFocusIndex(idx2);
                    }
                }
            }
            mapFile.closeStream();
        } catch (Exception e) {
            // 读取失败时打印异常
            e.printStackTrace();
            new StringBuffer().append(e.getMessage()).append(" index:").append(layerSlot).toString();
        }

        // Runs even after a read failure. Each child is stored in owner.layers before it is read,
        // so a slot referenced several times, or reached again through a cycle, is loaded only
        // once. Children read record recordBase + child slot.
        for (int idx = 0; idx < placedCellCount; idx++) {
            int cellIndex;
            // The words are unsigned 16-bit, so >> 15 is 0 or 1 and this matches the bit 15 test
            // used elsewhere.
            if ((cellIndex = placedCellImage[idx]) >> 15 == 1
                    && owner.layers[cellIndex & 1023] == null) {
                owner.layers[cellIndex & 1023] = new TileLayer(
                        cellIndex & 1023, owner);
                owner.layers[cellIndex & 1023].readTileInfo(recordBase,
                        cellIndex & 1023);
            }
        }
    }

    /**
     * 读取当前地图的区域属性信息
     */
    protected final void loadMapAreaInfo(int offsetIndex) {
        try {
            BinFile resource;
            resource = new BinFile(
                    "map_attr", 0, 0);
            DataInputStream dinput_stream;
            // A first byte of 0 or less means the map has no area grid, and areaInfoList keeps its
            // previous value. Otherwise the grid has areaRows rows of areaColumns
            // columns, filled with -1 except for the entries listed.
            if ((dinput_stream = resource.openStream(offsetIndex)).readByte() > 0) {
                areaRows = dinput_stream.readUnsignedShort();
                areaColumns = dinput_stream.readUnsignedShort();
                areaCellCount = (areaRows * areaColumns);
                areaInfoList = new int[areaCellCount];
                for (int idx = 0; idx < areaInfoList.length; idx++) {
                    areaInfoList[idx] = -1;
                }
                int areaInfoCount = dinput_stream.readUnsignedShort();
                // Each entry is an unsigned 16-bit row-major index (row * areaColumns + column)
                // followed by a signed byte value.
                for (int idx = 0; idx < areaInfoCount; idx++) {
                    int cellIndex = dinput_stream.readUnsignedShort();
                    areaInfoList[cellIndex] = dinput_stream.readByte();
                }
            }
            dinput_stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            new StringBuffer().append(exception.getMessage()).append(" index:").append(offsetIndex).toString();
        }
    }

    /**
     * Flattens the typed cells of this layer and of every nested layer into 7-int rows: x, y,
     * type, param, image index, transform, cell index. Child positions are not offset by the
     * parent cell's position. Every row added also increments owner.objectRowsMade.
     */
    protected final int[][] getMapObjects() {
        // The array is sized by countMapObjects. That count must match the rows this method writes,
        // or the fill below overruns the array or leaves null entries.
        int[][] tileInfoList = new int[countMapObjects()][];
        // Works back to front, and for a child reference the child's rows come before the
        // referencing cell's own row.
        for (int cellCounter = 0, idx = placedCellCount - 1; idx >= 0; idx--) {
            if ((placedCellImage[idx] >> 15 & 1) > 0) {
                int[][] childInfoList = owner.layers[placedCellImage[idx] & 1023]
                        .getMapObjects();
                for (int i = 0; i < childInfoList.length; i++) {
                    tileInfoList[cellCounter] = childInfoList[i];
                    cellCounter++;
                }
            }
            if (placedCellType[idx] != -1) {
                tileInfoList[cellCounter] = new int[7];
                tileInfoList[cellCounter][0] = placedCellX[idx];
                tileInfoList[cellCounter][1] = placedCellY[idx];
                tileInfoList[cellCounter][2] = placedCellType[idx];
                tileInfoList[cellCounter][3] = placedCellParam[idx];
                tileInfoList[cellCounter][4] = (placedCellImage[idx] & 1023);
                tileInfoList[cellCounter][5] = (placedCellImage[idx] >> 12 & 7);
                tileInfoList[cellCounter][6] = idx;
                owner.objectRowsMade++;
                cellCounter++;
            }
        }

        return tileInfoList;
    }

    /**
     * Adds this layer's typedCellCount to the counts of all child layers, recursively; for example
     * 3 typed cells plus one child holding 2 gives 5.
     */
    protected final int countMapObjects() {
        int num = typedCellCount;
        for (int idx = 0; idx < placedCellCount; idx++) {
            if ((placedCellImage[idx] >> 15) == 1) {
                num += owner.layers[placedCellImage[idx] & 1023]
                        .countMapObjects();
            }
        }
        return num;
    }

    /**
     * 获取Layer中的区域值
     */
    protected final int getAreaInfo(int areaRow, int areaCol) {
        // Returns -1 when no grid was loaded or the cell is out of range; otherwise, for example,
        // with 10 columns, row 2 column 3 reads entry 23.
        if (areaInfoList != null && areaInfoList.length > 0) {
            if (areaRow < 0 || areaRow >= areaRows) {
                return -1;
            }
            if (areaCol < 0 || areaCol >= areaColumns) {
                return -1;
            }
            return areaInfoList[(areaRow * areaColumns + areaCol)];
        }
        return -1;
    }

    /**
     * Rows of the area grid.
     */
    protected final int getAreaRowCount() {
        return areaRows;
    }

    /**
     * Columns of the area grid.
     */
    protected final int getAreaColumnCount() {
        return areaColumns;
    }

    /**
     * 获取当前Layer中加载的层块宽
     */
    protected final int getAreaCellWidth() {
        // Integer division; for example mapWidth 400 over 20 area columns gives 20. Returns 0
        // before any area grid is loaded.
        if (areaColumns == 0)
            return 0;
        else
            return mapWidth / areaColumns;
    }

    /**
     * 获取当前Layer中加载的层块高
     */
    protected final int getAreaCellHeight() {
        if (areaRows == 0)
            return 0;
        else
            return mapHeight / areaRows;
    }

    /**
     * 获取当前Layer中加载的层块高
     */
    protected final int getCellHeight() {
        return tile_h;
    }

    /**
     * Draws grid slot slotIndex. Empty or out-of-range slots are skipped. MainCanvas.graphics is swapped
     * to g for the call and restored afterwards, so code drawing through MainCanvas goes to the caller's
     * target.
     */
    public final void drawTile(Graphics g, int x, int y, int slotIndex) {
        if (slotIndex < 0 || slotIndex >= gridLen)
            return;

        if (slotImages[slotIndex] < 0) {
            return;
        } else {
            savedGraphics = MainCanvas.graphics;
            MainCanvas.graphics = g;
            BinFile pack;
            (pack = ResourceCache.getResource(slotResources[slotIndex])).getCachedImage(slotImages[slotIndex]);
            // Transform 0 draws directly with TOP | LEFT; any other transform goes through
            // MainCanvas.drawImage.
            if (slotTransforms[slotIndex] == 0) {
                if (MainCanvas.graphics == null) {
                    System.out.println("g is null");
                }

                MainCanvas.graphics.drawImage(pack.image, x,
                        y, Graphics.TOP | Graphics.LEFT);

            } else
                MainCanvas.drawImage(pack.image, x, y,
                        slotTransforms[slotIndex]);
            MainCanvas.graphics = savedGraphics;
        }

    }

    /**
     * Leaves owner null, so methods that reach owner.layers or owner.ownerView need the other
     * constructor.
     */
    public TileLayer() {
    }

    /**
     * 把调色板图像变为灰色图像,结果写回data
     * 调色板的R,G,B三个分量被设为相等
     */
    public static Image createGrayImage(byte[] data) {
        Image img = null;
        int rgbPos = 0; // 调色板R分量的起始坐标
        int colorNum = 0; // 颜色总数
        int grey = 0;

        int paletteSpan[] = new int[]{0, 0, 0};
        // Changes the palette bytes of data in place; the rest of the PNG is left as it is.
        locatePalette(data, paletteSpan);
        rgbPos = paletteSpan[0];
        colorNum = paletteSpan[2];

        // 三个分量取平均值作为灰度
        for (int i = 0; i < colorNum; i++, rgbPos += 3) {
            // Integer average of the three components; for example (30, 60, 90) becomes 60 in each
            // component.
            grey = ((((int) data[rgbPos] & 0xff)
                    + ((int) data[rgbPos + 1] & 0xff)
                    + ((int) data[rgbPos + 2] & 0xff)) / 3);
            data[rgbPos] = (byte) grey;
            data[rgbPos + 1] = (byte) grey;
            data[rgbPos + 2] = (byte) grey;
        }
        fixChunkCrc(data, paletteSpan);
        try {
            // If the platform rejects the bytes, the exception is printed and null is returned.
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("getGrayImage  &&  " + e.toString());
        }
        return img;
    }

    /**
     * 把调色板图像的所有颜色变为指定颜色,结果写回data
     */
    public static Image createTintedImage(byte[] data, int color) {
        Image img = null;
        int rgbPos = 0;
        int colorNum = 0;
        int grey = 0;

        int paletteSpan[] = new int[]{0, 0, 0};
        locatePalette(data, paletteSpan);
        // Every palette entry takes the colour's low 24 bits; the top byte is ignored. Only PLTE
        // is rewritten, so any other chunk, such as transparency, is unchanged.
        grey = color;
        rgbPos = paletteSpan[0];
        colorNum = paletteSpan[2];
        for (int i = 0; i < colorNum; i++, rgbPos += 3) {
            data[rgbPos] = (byte) (grey >> 16);
            data[rgbPos + 1] = (byte) (grey >> 8);
            data[rgbPos + 2] = (byte) (grey);
        }
        fixChunkCrc(data, paletteSpan);
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("getGrayImage  &&  " + e.toString());
        }
        return img;
    }

    /**
     * 把调色板中的一种颜色替换为另一种颜色
     * oldcolor是要去掉的那个调色板颜色,
     * newcolor是替换后的颜色
     */
    public static Image createColorSwapImage(byte[] data, int oldcolor, int newcolor) {
        Image img = null;

        int paletteSpan[] = new int[]{0, 0, 0};
        locatePalette(data, paletteSpan);
        replaceColor(data, paletteSpan, oldcolor, newcolor);
        fixChunkCrc(data, paletteSpan);
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("getPalettedImage  &&  " + e.toString());
        }
        return img;
    }

    /**
     * 把调色板中的多种颜色分别用对应的替代色替换
     */
    public static Image createPalettedImage(byte[] data, int[] oldcolor, int[] newcolor) {
        Image img = null;
        int paletteSpan[] = new int[]{0, 0, 0};
        locatePalette(data, paletteSpan);

        // Pairs are applied in order, so a later pair can match a colour written by an earlier
        // one. newcolor must be at least as long as oldcolor.
        for (int i = 0; i < oldcolor.length; i++) {
            replaceColor(data, paletteSpan, oldcolor[i], newcolor[i]);
        }
        fixChunkCrc(data, paletteSpan);
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("getPalettedImage  &&  " + e.toString());
        }
        return img;
    }

    /**
     * 在PNG数据中定位调色板(PLTE)数据块
     */
    public static void locatePalette(byte[] data, int[] paletteSpan) {
        // Starts after the 8-byte PNG signature and skips whole chunks until a PLTE chunk is
        // found. If there is none, the indexing runs past the array and throws.
        int j = 0;
        int chunkLen;
        int i = 8; // 跳过8个字节的PNG标志字节

        // 找到调色板数据块的头部标志
        while (!(data[i + 4] == 'P' && data[i + 5] == 'L'
                && data[i + 6] == 'T' && data[i + 7] == 'E')) {

            // 跳过当前数据块：长度和类型(8字节)+数据+CRC(4字节)
            chunkLen = readBigEndianInt(data, i);
            i += (8 + chunkLen + 4);

        }
        // 调色板数据长度，格式为：R:G:B (3*种类)

        j = readBigEndianInt(data, i);

        // 获得颜色种类
        paletteSpan[2] = j / 3;
        // [0] 表示R分量的起始位置
        paletteSpan[0] = i + 8;
        // [1] 表示B最终分量的后面的一个坐标
        paletteSpan[1] = i + 8 + j;

    }

    /**
     * 将4个相邻的字节转成一个整型
     */
    public static int readBigEndianInt(byte b[], int offset) {
        // Big-endian; for example the bytes 00 00 01 2C give 300.
        return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16)
                | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
    }

    /**
     * 处理替换颜色的逻辑
     */
    public static void replaceColor(byte[] data, int[] paletteSpan, int oldcolor, int newcolor) {
        int i;
        int rgbPos = 0;
        int colorNum = 0;
        byte oldR, oldG, oldB;
        oldR = (byte) (oldcolor >> 16);
        oldG = (byte) (oldcolor >> 8);
        oldB = (byte) (oldcolor);
        rgbPos = paletteSpan[0];
        colorNum = paletteSpan[2];
        // Only the first entry that matches all three components is replaced, because the loop
        // breaks after one match.
        for (i = 0; i < colorNum; i++, rgbPos += 3) {
            if (oldR == data[rgbPos] && oldG == data[rgbPos + 1]
                    && oldB == data[rgbPos + 2]) {
                data[rgbPos] = (byte) (newcolor >> 16);
                data[rgbPos + 1] = (byte) (newcolor >> 8);
                data[rgbPos + 2] = (byte) (newcolor);
                break;
            }
        }
    }

    /***
     * 修正PNG图片调色板替换后的CRC校验代码问题
     */

    public static void fixChunkCrc(byte[] data,
                                   int[] paletteSpan) {
        int i;
        int crc;
        // Builds the standard reflected CRC-32 table used by PNG (polynomial 0xEDB88320) on every
        // call.
        int[] crcTable = new int[256];

        for (int n = 0; n < 256; n++) {
            crc = n;
            for (i = 0; i < 8; i++) {
                if ((crc & 1) == 1) {
                    crc = 0xedb88320 ^ (crc >>> 1);
                } else {
                    crc = crc >>> 1;
                }
            }
            crcTable[n] = crc;
        }
        int vPos = 0,
                vLen = 0;
        // The CRC covers the 4 chunk-type bytes followed by the palette data, so it starts 4 bytes
        // before the first colour.
        vPos = paletteSpan[0] - 4;

        // (调色板的字节长度) + PLTE共占用4字节
        vLen = paletteSpan[2] * 3 + 4;
        // 下列计算PLTE的CRC值：
        crc = 0xffffffff;

        for (i = vPos; i < vPos + vLen; i++) {
            // Masking after the XOR keeps the table index at 0..255 even though data[i] is a
            // signed byte.
            crc = crcTable[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
        }
        crc = ~crc;
        // 这里存入4个字节的CRC
        data[paletteSpan[1]] = (byte) (crc >>> 24);
        data[paletteSpan[1] + 1] = (byte) (crc >> 16);
        data[paletteSpan[1] + 2] = (byte) (crc >> 8);
        data[paletteSpan[1] + 3] = (byte) (crc);
    }

}
