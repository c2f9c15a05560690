/*
 * A sprite that moves by its velocity on each update and recomputes its body and hit boxes,
 * mirrored according to facing. setState also attaches a platform taken from data table 15: on
 * first use the table is parsed into LevelTable.rows. The first row whose column 0 equals variant
 * and whose column 1 equals the new state supplies the position, a solid flag (column 4 above 0),
 * width and height. With no matching row the platform is cleared. When the sprite is off screen it
 * is not drawn, but its animation still advances.
 */
package unnamed;

public final class ShapeSprite extends Actor2 {

	public int variant;

	public final void draw(int cameraX, int cameraY) {
		// Facing 2 passes flip flag 2 to the animation draw call.
		int flipFx = this.facing == 2 ? 2 : 0;
		if (this.isActive() && this.getAnimation() != null) {
			if (isOnScreen(this)) {
				this.getAnimation().draw(this.getX() - cameraX, this.getY() - cameraY, -1, 100, flipFx);
			} else {
				this.getAnimation().advance();
			}
		}
		if (this.attachment != null) {
			this.attachment.draw(cameraX, cameraY);
		}
	}

	public final void update() {
		this.posX += this.velocityX;
		this.posY += this.velocityY;
		this.layoutParts();
	}

	public final void layoutParts() {
		switch (this.facing) {
			case 1:
				// Facing 2 mirrors the boxes around posX. Example: posX 100, boxOffsetX 10 and
				// boxWidth 30 give a body from 90 to 120 for facing 1 and from 80 to 110 for
				// facing 2. Any other facing leaves the boxes unchanged.
				this.setBodyBox(this.posX - this.boxOffsetX, this.posY - this.boxOffsetY, this.boxWidth, this.boxHeight);
				this.setHitBox(this.posX + this.hitOffsetX, this.posY - this.hitOffsetY, this.hitWidth, this.hitHeight);
				break;
			case 2:
				this.setBodyBox(this.posX + this.boxOffsetX - this.boxWidth, this.posY - this.boxOffsetY, this.boxWidth, this.boxHeight);
				this.setHitBox(this.posX - this.hitOffsetX - this.hitWidth, this.posY - this.hitOffsetY, this.hitWidth, this.hitHeight);
		}
	}

	public final void setState(int mode) {
		this.state = mode;
		switch (mode) {
			case 1:
				this.setAction(0);
				break;
		}
		// the table is loaded once and every row is parsed into ints
		if (LevelTable.table == null) {
			// A failed load leaves the table null, so the load is tried again on the next
			// setState.
			if ((LevelTable.table = DataReader.loadTable(15)) == null) {
				LevelTable.rows = null;
			} else {
				int index = 0;
				LevelTable.rows = new int[LevelTable.table.rowCount][];
				for (;
						index < LevelTable.rows.length;
						index++) {
					String line = LevelTable.table.getRow(index);
					String[] parts = StringTable.split(line, "|");
					// The split is used only to size each row; the values themselves are read with
					// DataReader.getInt, column by column.
					LevelTable.rows[index] = new int[parts.length];
					for (int sub = 0; sub < LevelTable.rows[index].length;
							sub++) {
						LevelTable.rows[index][sub] = DataReader.getInt(LevelTable.table.getRow(index), sub);
					}
				}
			}
		}
		if (LevelTable.rows != null) {
			for (int i = 0; i < LevelTable.rows.length;
					i++) {
				if (LevelTable.rows[i][0] == this.variant
						&& LevelTable.rows[i][1] == mode) {

					Tile2 platform = new Tile2(LevelTable.rows[i][4] > 0);
					platform.setPosition(LevelTable.rows[i][2],
							LevelTable.rows[i][3]);
					platform.setWidth(LevelTable.rows[i][5]);
					platform.setHeight(LevelTable.rows[i][6]);
					this.setPlatform(platform);
					return;
				}
			}
		}
		this.setPlatform(null);
	}

	public final void onEvent(Event event, int value) {
	}
}
