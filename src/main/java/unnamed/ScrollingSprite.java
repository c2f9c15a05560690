package unnamed;

public final class ScrollingSprite extends Sprite2 {
	/** 运行时动画/精灵ID */
	public int phase2;
	/** Points the item gives (table 16, column 15). */
	private int bonus;

	public final void setBonus(int points) {
		bonus = points;
	}

	/** 更新碰撞盒 */
	public final void reset() {
		switch (animSpeed) {
		default:
			break;
		case 1:
			setBox(posX - anchorX, posY - anchorY, frameWidth, frameHeight);
			setHitBox(posX + tileX, posY - tileY, spawnX, spawnY);
			break;
		case 2:
			setBox(posX + anchorX - frameWidth, posY - anchorY, frameWidth, frameHeight);
			setHitBox(posX - tileX - spawnX, posY - tileY, spawnX, spawnY);
			break;
		}
	}

	/** 移动并更新碰撞盒 */
	public final void update() {
		posX += velX;
		posY += velY;
		reset();
	}

	/** 切换行为状态 */
	public final void onFrame(int frame) {
		state = frame;
		switch (frame) {
		case 1: // '\001'
			setVelX(0);
			break;
		}
		int phase = phase2;
		int frame1 = frame;
		int phase1 = phase;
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
				if (NpcHolder.animationRows[i][0] != phase1 || NpcHolder.animationRows[i][1] != frame1)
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
	public final void onPositionChanged(int i, int j) {
		int i1 = 0;
		if (animSpeed == 2)
			i1 |= 2;
		if (getEnabled() && getAnimation() != null)
			if (Sprite2.isNearScreen(this))
				getAnimation().drawAligned(getPosX() - i, getPosY() - j, -1, 100, i1);
			else
				getAnimation().advance();
	}
}
