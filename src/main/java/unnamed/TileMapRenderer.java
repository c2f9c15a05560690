package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapRenderer {

	Image tileImage;
	Graphics graphics;
	int screenWidth;
	int screenHeight;
	int mapX;
	int mapY;
	int offsetX;
	int offsetY;
	int rows;
	int cols;
	int cellCountX;
	int cellCountY;
	int tileWidth;
	int tileHeight;
	int fillColor;
	int startRow;
	int startCol;
	int endRow;
	int endCol;
	int maxCol;
	int maxRow;
	TileMap painter;

	public TileMapRenderer(TileMap pn) {
		painter = pn;
	}

	/**
	 * ly is the count along i and lx the count along j. Out-of-range indices are skipped
	 * individually.
	 */
	void drawTiles(int gx, int gy, int ly, int lx) {
		for (int i = gx; i < gx + ly; i++) {
			if (i < 0 || i > maxCol) {
				continue;
			}

			for (int j = gy; j < gy + lx; j++) {
				if (j < 0 || j > maxRow) {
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
				if (tileRow < 0 || tileRow >= maxCol || tileCol < 0 || tileCol >= maxRow) {
					continue;
				}

				// The row stride is maxRow. With maxRow 20, row 2 and col 3 give index 43.
				tileIndex = (pixelY / tileHeight) * maxRow + (pixelX / tileWidth);

				if (tileIndex >= maxRow * maxCol || tileIndex < 0) {
					continue;
				}

				painter.paintGridCell(graphics, drawX, drawY, tileIndex);
				graphics.setClip(0, 0, screenWidth, screenHeight);
			}
		}
		// A skipped last cell leaves the clip set to that cell, so the full clip is restored here.
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public TileMapRenderer() {
	}
}
