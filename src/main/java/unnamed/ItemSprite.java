/*
 * A Fighter whose speeds, attack values and frame bounds come from table 22, matched on type and
 * facing. Its animations come from table 21, parsed once into int rows cached in ItemHolder.
 * update() applies the state rules and moves by velocity, reversing at the patrol range. For types
 * 5 and 6, state 3 runs 30 frames, then clears the boxes and enters state 4; state 4 disables the
 * sprite once its animation finishes.
 */
package unnamed;

/** 物品精灵 */
public class ItemSprite extends Fighter {
	/** 空闲计时 */
	private int idleTicks;

	public ItemSprite() {
		idleTicks = 0;
	}

	/** 加载配置 */
	public void loadConfig(int id) {
		spriteType = id;
		if (ItemHolder.statsTable == null)
			ItemHolder.statsTable = DataTables.getTable(22);
		// Matches the current facing, so setting a facing later does not reload these values.
		String[] matches = DataTables.filterRows(ItemHolder.statsTable,
			new int[] { 0, 1 },
			new String[] { String.valueOf(getType()), String.valueOf(getFacingDir()) });
		if (matches != null && matches.length >= 1) {
			String row = matches[0];
			setBaseSpeedX(DataTables.parseIntField(row, 2));
			setBaseSpeedY(DataTables.parseIntField(row, 3));
			setVelX(getBaseSpeedX());
			setVelY(getBaseSpeedY());
			setAttackRange(DataTables.parseIntField(row, 4));
			setAttackPower(DataTables.parseIntField(row, 5));
			setSpawnOffsetX(DataTables.parseShortField(row, 6));
			setSpawnOffsetY(DataTables.parseShortField(row, 7));
			// Columns 10 and 11 go first, then 8 and 9.
			setFrameBounds(DataTables.parseIntField(row, 10), DataTables.parseIntField(row, 11),
				DataTables.parseIntField(row, 8), DataTables.parseIntField(row, 9));
		}
	}

	/** 切换状态并设置动画 */
	public void enterState(int newState) {
		// Leaving state 5 clears the attack flag before the state changes.
		if (isState(5))
			setInAttack(false);
		state = newState;
		switch (state) {
		default:
			break;

		case 4: // '\004'
			switch (getType()) {
			case 5:
			case 6:
				setFrameBounds(0, 0, 0, 0);
				setBox(0, 0, 0, 0);
				break;
			}
			break;

		case 3: // '\003'
			idleTicks = 0;
			switch (getType()) {
			case 5:
			case 6:
				velX = 2;
				patrolRangeX = 0;
				break;
			}
			break;
		}
		// If table 21 is missing, animationTable stays null, so each later call tries to load it
		// again.
		if (ItemHolder.animationTable == null)
			if ((ItemHolder.animationTable = DataTables.getTable(21)) == null)
				ItemHolder.animationRows = null;
			else {
				ItemHolder.animationRows = new int[ItemHolder.animationTable.count][];
				for (int i = 0; i < ItemHolder.animationRows.length; i++) {
					String[] fields = TextBox.split(ItemHolder.animationTable.getLine(i), "|");
					ItemHolder.animationRows[i] = new int[fields.length];
					for (int j = 0; j < ItemHolder.animationRows[i].length; j++)
						ItemHolder.animationRows[i][j] = DataTables.parseIntField(ItemHolder.animationTable.getLine(i), j);

				}

			}

		Animation animation = null;
		if (ItemHolder.animationRows != null) {
			for (int i = 0; i < ItemHolder.animationRows.length; i++) {
				// Row layout: [0] sprite type, [1] state, [2] and [3] the frame range, [4] > 0 as
				// the Animation flag, [5] delay, [6] sprite id. The first match wins; with no
				// match the animation becomes null.
				if (ItemHolder.animationRows[i][0] != spriteType || ItemHolder.animationRows[i][1] != newState)
					continue;
				animation = new Animation(ItemHolder.animationRows[i][4] > 0);
				animation.addFrames(ItemHolder.animationRows[i][2], ItemHolder.animationRows[i][3]);
				animation.setDelay(ItemHolder.animationRows[i][5]);
				animation.setSpriteId(ItemHolder.animationRows[i][6]);
				break;
			}

		}
		setAnimation(animation);
	}

	public void fireShot() {
	}

	/** 设置水平速度 */
	public void setVelX(int dx) {
		velX = dx;
	}

	/** 帧更新 */
	public void update() {
		switch (state) {
		default:
			break;

		case 3: // '\003'
			switch (getType()) {
			case 5:
			case 6:
				// Counts frames spent in state 3; the 31st frame triggers the change.
				if (++idleTicks > 30) {
					velX = 0;
					travelX = 0;
					setFrameBounds(0, 0, 0, 0);
					setBox(0, 0, 0, 0);
					enterState(4);
				}
				break;
			}
			break;

		case 4: // '\004'
			switch (getType()) {
			case 5:
			case 6:
				if (getAnimation().isFinished())
					setEnabled(false);
				break;
			}
			break;
		}
		travelX += velX;
		travelY += velY;
		// Travel accumulates per frame; with range 10 and speed 3, it reaches 12 on the fourth
		// frame and the speed flips.
		if (Math.abs(travelX) > patrolRangeX)
			setVelX(-velX);
		if (Math.abs(travelY) > patrolRangeY)
			setVelY(-velY);
		posX += velX;
		posY += velY;
		rebuildBoxes();
	}

	/** 位置滚动绘制 */
	public void drawScrolled(int scrollDx, int scrollDy) {
		if (getAnimation() != null)
			if (Sprite2.isNearScreen(this))
				getAnimation().drawAligned(getPosX() - scrollDx, getPosY() - scrollDy, -1, 100, 0);
			else
				getAnimation().advance();
	}

	/** 更新碰撞盒 */
	public void rebuildBoxes() {
		// Unlike ScrollingSprite, the boxes are not mirrored for facing.
		setBox(posX - anchorX, posY - anchorY, frameWidth, frameHeight);
		setHitBox(posX + attackBoxX, posY - attackBoxY, attackBoxWidth, attackBoxHeight);
	}
}
