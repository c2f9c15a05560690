package unnamed;

/**
 * Moves an actor back and forth, taking its speeds, attack values and box offsets from table 22 by
 * type and subtype, and its per-state animation from table 21. Both tables are loaded once into
 * ResourceCache and shared by every instance. update moves the actor each frame and reverses the
 * velocity on each axis once the travelled distance passes the range. Types 5 and 6 have a timed
 * sequence: in state 3 they drift for a while and then switch to state 4 with empty boxes.
 */
public class MovingSprite extends Actor {

	private int frameCount2 = 0;

	public void setType(int value) {
		this.type = value;
		if (ResourceCache.typeTable == null) {
			ResourceCache.typeTable = LevelTable.loadTable(22);
		}
		// Takes the first row whose columns 0 and 1 match the type and subtype; with no match,
		// every stat keeps its previous value.
		String[] recs = LevelTable.select(ResourceCache.typeTable, new int[]{0, 1},
				new String[]{String.valueOf(getType()), String.valueOf(getSubType())});
		if (recs != null && recs.length >= 1) {
			String row = recs[0];
			setSpeedX(LevelTable.getInt(row, 2));
			setSpeedY(LevelTable.getInt(row, 3));
			setVelocityX(getSpeedX());
			setVelocityY(getSpeedY());
			setAttackRange(LevelTable.getInt(row, 4));
			setAttackPower(LevelTable.getInt(row, 5));
			setMoveMode(LevelTable.getColumn(row, 6));
			setAttackMode(LevelTable.getColumn(row, 7));
			setBoxOffsets(LevelTable.getInt(row, 10), LevelTable.getInt(row, 11), LevelTable.getInt(row, 8), LevelTable.getInt(row, 9));
		}
	}

	public void setState(int value) {
		// Flag 5 deactivates the actor on any state change, before the new state is applied.
		if (hasFlag(5)) {
			setActive(false);
		}

		this.state = value;

		switch (this.state) {
			case 3:
				this.frameCount2 = 0;

				switch (getType()) {
					case 5:
					case 6: {
						// With rangeX 0, the reversal test in update fires on any nonzero
						// distanceX, so velocityX flips sign on each such frame.
						this.velocityX = 2;
						this.rangeX = 0;
						break;
					}
					default:
						break;
				}

				break;
			case 4:
				switch (getType()) {
					case 5:
					case 6:
						setBoxOffsets(0, 0, 0, 0);
						setBodyBox(0, 0, 0, 0);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		// lazily build the state table: one int row per text row
		if (ResourceCache.stateTable == null) {
			ResourceCache.stateTable = LevelTable.loadTable(21);
			if (ResourceCache.stateTable == null) {
				ResourceCache.stateRows = null;
			} else {
				ResourceCache.stateRows = new int[ResourceCache.stateTable.rowCount][];

				for (int i = 0; i < ResourceCache.stateRows.length; ++i) {
					// The number of "|"-separated fields fixes each row's length, and every field
					// is then read as an int.
					int[] values = new int[StringTable.split(ResourceCache.stateTable.getRow(i), "|").length];
					ResourceCache.stateRows[i] = values;

					for (int j = 0; j < ResourceCache.stateRows[i].length; ++j) {
						ResourceCache.stateRows[i][j] = LevelTable.getInt(ResourceCache.stateTable.getRow(i), j);
					}
				}
			}
		}

		// Row layout is type, state, position x, position y, a flag (positive means true), frame
		// delay and frame count, so a row needs at least 7 values; the match ignores subtype, and
		// with no match the actor gets a null tile.
		Tile2 tile = null;
		if (ResourceCache.stateRows != null) {
			for (int rec = 0; rec < ResourceCache.stateRows.length; ++rec) {
				if (ResourceCache.stateRows[rec][0] == this.type && ResourceCache.stateRows[rec][1] == value) {
					tile = new Tile2(ResourceCache.stateRows[rec][4] > 0);
					tile.setPosition(ResourceCache.stateRows[rec][2], ResourceCache.stateRows[rec][3]);
					tile.setFrameDelay(ResourceCache.stateRows[rec][5]);
					tile.setFrameCount(ResourceCache.stateRows[rec][6]);
					break;
				}
			}
		}

		setTile(tile);
	}

	public void fireShot() {
	}

	public void setVelocityX(int value) {
		this.velocityX = value;
	}

	public void rebuildBoxes() {
		// The body box is placed up-left of the position by its offsets, while the attack box is
		// moved right by attackOffsetX and up by attackOffsetY.
		setBodyBox(this.posX - bodyOffsetX, this.posY - bodyOffsetY, this.bodyWidth, this.bodyHeight);
		setAttackBox(this.posX + attackOffsetX, this.posY - attackOffsetY, this.attackWidth, this.attackHeight);
	}

	public void drawScrolled(int scrollDx, int scrollDy) {
		if (getAnimation() != null) {
			// Off-screen actors have their animation stopped instead of played, and the partner is
			// drawn either way with the same scroll.
			if (ActorUtil.isOnScreen(this)) {
				getAnimation().play(this.getX() - scrollDx, this.getY() - scrollDy, -1, 100, 0);
			} else {
				getAnimation().stop();
			}
		}

		if (partner != null) {
			partner.drawScrolled(scrollDx, scrollDy);
		}
	}

	public void update() {
		switch (this.state) {
			case 3:
				switch (this.getType()) {
					case 5:
					case 6:
						++this.frameCount2;
						// Counting starts at 0 on entering state 3, so the switch to state 4
						// happens on the 31st update.
						if (this.frameCount2 > 30) {
							this.velocityX = 0;
							this.distanceX = 0;
							setBoxOffsets(0, 0, 0, 0);
							setBodyBox(0, 0, 0, 0);
							this.setState(4);
						}
					default:
						break;
				}
				break;
			case 4:
				switch (this.getType()) {
					case 5:
					case 6:
						if (this.getAnimation().isFinished()) {
							this.setOnFloor(false);
						}
					default:
				}
			default:
				break;
		}

		// Movement runs after the state handling on every update, including the frame where the
		// state changes.
		this.distanceX += this.velocityX;
		this.distanceY += this.velocityY;
		if (Math.abs(this.distanceX) > this.rangeX) {
			this.setVelocityX(-this.velocityX);
		}

		if (Math.abs(this.distanceY) > this.rangeY) {
			this.setVelocityY(-this.velocityY);
		}

		this.posX += this.velocityX;
		this.posY += this.velocityY;
		this.rebuildBoxes();
	}

	static {
		(new int[1])[0] = -693;
	}
}
