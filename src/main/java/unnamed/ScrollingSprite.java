/*
 * A sprite that moves at a constant velocity, with collision boxes mirrored by facing. Its
 * animation comes from table 15, parsed once into NpcHolder rows and matched on itemKind and
 * state. State 1 stops horizontal motion.
 */
package unnamed;

public final class ScrollingSprite extends Sprite2 {
	/** The item kind, the key of its stats (table 16) and animations (table 15). */
	public int itemKind;
	/** Points the item gives (table 16, column 15). */
	private int bonus;

	public final void setBonus(int points) {
		bonus = points;
	}

	/** 更新碰撞盒 */
	public final void rebuildBoxes() {
		// With posX 100, anchorX 10 and frameWidth 40, facing 1 puts the box at x 90 and facing 2
		// at x 70. Facing 2 also puts the hit box to the left, and any other facing leaves both
		// boxes unchanged.
		switch (facingDir) {
		default:
			break;
		case 1:
			setBox(posX - anchorX, posY - anchorY, frameWidth, frameHeight);
			setHitBox(posX + attackBoxX, posY - attackBoxY, attackBoxWidth, attackBoxHeight);
			break;
		case 2:
			setBox(posX + anchorX - frameWidth, posY - anchorY, frameWidth, frameHeight);
			setHitBox(posX - attackBoxX - attackBoxWidth, posY - attackBoxY, attackBoxWidth, attackBoxHeight);
			break;
		}
	}

	/** 移动并更新碰撞盒 */
	public final void update() {
		posX += velX;
		posY += velY;
		rebuildBoxes();
	}

	/** 切换行为状态 */
	public final void enterState(int newState) {
		state = newState;
		switch (newState) {
		case 1: // '\001'
			setVelX(0);
			break;
		}
		// Same one-time parsing as the item table: each field becomes an int, and a missing table
		// is retried on the next call.
		if (NpcHolder.animationTable == null)
			if ((NpcHolder.animationTable = DataTables.getTable(15)) == null)
				NpcHolder.animationRows = null;
			else {
				NpcHolder.animationRows = new int[NpcHolder.animationTable.count][];
				for (int i = 0; i < NpcHolder.animationRows.length; i++) {
					String[] fields = TextBox.split(NpcHolder.animationTable.getLine(i), "|");
					NpcHolder.animationRows[i] = new int[fields.length];
					for (int j = 0; j < NpcHolder.animationRows[i].length; j++)
						NpcHolder.animationRows[i][j] = DataTables.parseIntField(
							NpcHolder.animationTable.getLine(i), j);

				}

			}

		Animation anim = null;
		if (NpcHolder.animationRows != null) {
			for (int i = 0; i < NpcHolder.animationRows.length; i++) {
				if (NpcHolder.animationRows[i][0] != itemKind || NpcHolder.animationRows[i][1] != newState)
					continue;
				anim = new Animation(NpcHolder.animationRows[i][4] > 0);
				anim.addFrames(NpcHolder.animationRows[i][2], NpcHolder.animationRows[i][3]);
				anim.setDelay(NpcHolder.animationRows[i][5]);
				anim.setSpriteId(NpcHolder.animationRows[i][6]);
				break;
			}

		}
		setAnimation(anim);
	}

	/** 绘制（带滚动偏移） */
	public final void drawScrolled(int scrollDx, int scrollDy) {
		int flipMode = 0;
		// Facing 2 sets flip bit 2 for drawAligned; disabled sprites neither draw nor advance.
		if (facingDir == 2)
			flipMode |= 2;
		if (getEnabled() && getAnimation() != null)
			if (Sprite2.isNearScreen(this))
				getAnimation().drawAligned(getPosX() - scrollDx, getPosY() - scrollDy, -1, 100, flipMode);
			else
				getAnimation().advance();
	}
}
