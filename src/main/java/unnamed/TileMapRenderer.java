package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapRenderer {

	Image tileImage;
	Graphics graphics;
	int bufferWidth;
	int bufferHeight;
	int bufferX;
	int bufferY;
	int wrapX;
	int wrapY;
	int rows;
	int cols;
	int bufferRow;
	int bufferCol;
	int tileWidth;
	int tileHeight;
	int fillColor;
	int viewLeft;
	int viewTop;
	int visibleWidth;
	int visibleHeight;
	int mapRows;
	int mapCols;
	TileMap painter;

	public TileMapRenderer(TileMap ownerMap) {
		painter = ownerMap;
	}

	/**
	 * rowSpan is the count along i and colSpan the count along j. Out-of-range indices are skipped
	 * individually.
	 */
	void drawTiles(int fromRow, int fromCol, int rowSpan, int colSpan) {
		for (int i = fromRow; i < fromRow + rowSpan; i++) {
			if (i < 0 || i > mapRows) {
				continue;
			}

			for (int j = fromCol; j < fromCol + colSpan; j++) {
				if (j < 0 || j > mapCols) {
					continue;
				}

				int col = j;
				int row = i;
				int pixelX = col * tileWidth;
				int pixelY = row * tileHeight;
				// Screen positions wrap by cols and rows, so map cells reuse the same on-screen
				// slot modulo the view size.
				int drawX = (col % cols) * tileWidth;
				int drawY = (row % rows) * tileHeight;
				graphics.setClip(drawX, drawY, tileWidth, tileHeight);
				graphics.setColor(fillColor);
				graphics.fillRect(drawX, drawY, tileWidth, tileHeight);
				// These divisions give back row and col exactly, because the pixel values were
				// computed from them.
				int tileRow = pixelY / tileHeight;
				int tileCol = pixelX / tileWidth;
				int tileIndex = -1;

				// Cells outside the map have no tile to paint.
				if (tileRow < 0 || tileRow >= mapRows || tileCol < 0 || tileCol >= mapCols) {
					continue;
				}

				// The row stride is mapCols. With mapCols 20, row 2 and col 3 give index 43.
				tileIndex = (pixelY / tileHeight) * mapCols + (pixelX / tileWidth);

				if (tileIndex >= mapCols * mapRows || tileIndex < 0) {
					continue;
				}

				painter.paintGridCell(graphics, drawX, drawY, tileIndex);
				graphics.setClip(0, 0, bufferWidth, bufferHeight);
			}
		}
		// A skipped last cell leaves the clip set to that cell, so the full clip is restored here.
		graphics.setClip(0, 0, bufferWidth, bufferHeight);
	}

	public TileMapRenderer() {
	}
}
