/*
 * Holds one frame built from up to 255 placed tiles, decoded from a byte buffer by load and drawn
 * by drawFrames. Each tile has an id word, whose low 12 bits go to getImage and whose bits 12-14
 * are the tile's own transform, plus an image-source byte and a position. Source 99 marks presets
 * that fill a rect or the background with a fixed colour. Other sources are fetched from
 * ResourceCache and drawn through drawTile, which merges the tile's transform with the sprite's.
 * reset drops the decoded arrays.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TileFrames {
	private int count;

	protected int originX;

	protected int originY;

	protected int width;

	protected int height;

	private int tiles_id[];

	private int tiles_posx[];

	private int tiles_posy[];

	private int tiles_img[];

	protected int groupKey = 0;

	private BinFile pack = null;

	protected TileFrames(int groupKey) {
		this.groupKey = groupKey;
	}

	protected final void reset() {
		this.count = 0;
		originX = 0;
		originY = 0;
		this.tiles_id = null;
		this.tiles_posx = null;
		this.tiles_posy = null;
		pack = null;
		this.tiles_img = null;
	}

	protected final void drawFrames(final int px, final int py,
			final int spriteTrans, final boolean ani, final int paletteIndex,
			final int unuse) {
		int mapTilesID;
		// Tiles are drawn from last to first.
		for (int x = count - 1; x >= 0; x--) {
			mapTilesID = tiles_id[x] & 0xfff;
			if (tiles_img[x] == 99) // preset
			{
				switch (mapTilesID) {
				case 0:
					MainCanvas.graphics.setColor(0);
					MainCanvas.graphics.fillRect(tiles_posx[x] + px,
							tiles_posy[x] + py, 100, 100);
					break;
				case 1:
					MainCanvas.fillBackground(0);
					break;
				case 2:
					MainCanvas.graphics.setColor(16711680);
					MainCanvas.graphics.fillRect(tiles_posx[x] + px,
							tiles_posy[x] + py, 100, 100);
					break;
				case 3:
					MainCanvas.fillBackground(16711680);
					break;
				case 4:
					MainCanvas.graphics.setColor(16777215);
					MainCanvas.graphics.fillRect(tiles_posx[x] + px,
							tiles_posy[x] + py, 100, 100);
					break;
				case 5:
					MainCanvas.fillBackground(16777215);
					break;
				}
			} else {
				// pack keeps only the BinFile fetched last.
				pack = ResourceCache.getResource(tiles_img[x]);
				pack.getImage(mapTilesID, (byte) paletteIndex);
				if (pack.image != null) {
					drawTile(pack.image, tiles_posx[x], tiles_posy[x],
							px, py, originX, originY, tiles_id[x] >> 12 & 7,
							spriteTrans);
				}
			}
		}
	}

	/**
	 * Big-endian layout: a count byte, then 16-bit originX, originY, width and height, then 7
	 * bytes per tile (2-byte id, 1-byte source, 2-byte x, 2-byte y), which totals 9 + 7*count
	 * bytes. Every 16-bit field is sign-extended by readShort.
	 */
	protected final void load(byte buf[], int offset) {
		try {
			count = buf[offset++] & 0xff;
			originX = readSignedShort(buf, offset);
			offset += 2;

			originY = readSignedShort(buf, offset);
			offset += 2;

			width = readShort(buf, offset);
			offset += 2;

			height = readShort(buf, offset);
			offset += 2;

			tiles_id = new int[count];
			tiles_posx = new int[count];
			tiles_posy = new int[count];
			tiles_img = new int[count];

			for (int x = 0; x < count; x++) {
				tiles_id[x] = readSignedShort(buf, offset);
				offset += 2;

				tiles_img[x] = buf[offset++] & 0xff;

				tiles_posx[x] = readShort(buf, offset);
				offset += 2;

				tiles_posy[x] = readShort(buf, offset);
				offset += 2;
			}
		} catch (Exception e) {
			// An exception during decoding is swallowed, so the fields keep whatever was read
			// before it.
			e.getMessage();

		}
	}

	/**
	 * Draws one tile of a frame whose box is frameW x frameH with its top-left at px, py. The
	 * sprite transform mirrors or turns the tile's place inside the box and is combined with the
	 * tile's own transform. Transforms are Sprite TRANS_* values: bit 1 mirrors x, bit 0 mirrors
	 * y, and bit 2 then swaps x and y.
	 */
	private static void drawTile(final Image image, int tileX, int tileY, final int px,
			final int py, final int frameW, final int frameH, final int tileTrans,
			final int spriteTrans) {
		final int w = (tileTrans & 4) != 0 ? image.getHeight() : image.getWidth();
		final int h = (tileTrans & 4) != 0 ? image.getWidth() : image.getHeight();
		if ((spriteTrans & 2) != 0) {
			// Example: frameW 40, with a tile at x 5 and width 10, places the mirrored tile at x
			// 25.
			tileX = frameW - tileX - w;
		}
		if ((spriteTrans & 1) != 0) {
			tileY = frameH - tileY - h;
		}
		int mirrors = spriteTrans & 3;
		if ((spriteTrans & 4) != 0) {
			final int t = tileX;
			tileX = tileY;
			tileY = t;
		}
		// After a tile's own swap, the sprite's x and y mirrors act on the other axis.
		if ((tileTrans & 4) != 0) {
			// Swaps the two mirror bits: 1 becomes 2, 2 becomes 1 and 3 stays 3.
			mirrors = (mirrors >> 1) | ((mirrors & 1) << 1);
		}
		MainCanvas.drawImage(image, px + tileX, py + tileY, tileTrans ^ mirrors ^ (spriteTrans & 4));
	}

	private static short readShort(final byte buf[], final int offset) {

		// The high byte carries the sign and the low byte is masked. Example: bytes 0xFF 0xFE give
		// -2.
		return (short) (buf[offset] << 8 | buf[offset + 1] & 0xff);
	}

	private static int readSignedShort(final byte buf[], final int offset) {
		return readShort(buf, offset);
	}
}
