/*
 * A bounded arena. loadLevel reads a row of table 9 for the stage: item ids, a queue count per id
 * and the strip width. start() limits camera scrolling to the strip centred on posX and enters
 * phase 1. Each frame, update() moves the shared static `items` list, drops items outside the
 * strip and spawns queued Fighters. When nothing is queued or enabled, it records the stage time,
 * restores full-map scrolling and moves to phase 3.
 */
package unnamed;

public final class GameScene extends Sprite2 {
	/** 场景编号 */
	private int stage;
	/** 范围宽度 */
	public int width;
	/** 生成物品ID列表 */
	int[] itemIds;
	/** 生成队列数量 */
	int[] itemCounts;
	/** 调度状态 */
	private int phase;
	/** 状态计时 */
	private int ticks;
	/** 生成间隔计时 */
	private int spawnTimer;
	/** 实体对象列表 */
	public static ObjectList items;
	/** 游戏运行计时 */
	private int elapsed;
	/** 当前生成索引 */
	private int spawnIndex;
	/** 已生成数量 */
	private int spawnedCount;

	/** 进入调度 */
	public final void start() {
		elapsed = 0;
		setEnabled(true);
		// With posX 400 and width 240, scrolling is limited to 280..520.
		Viewport.setScrollRange((posX - width / 2), (posX + width / 2));
		setState(1);
	}

	/** 切换调度状态 */
	private void setState(int idx) {
		phase = idx;
		ticks = 0;
		switch (phase) {
		default:
			break;
		case 1: // '\001'
			spawnedCount = 0;
			spawnIndex = 0;
			break;
		}
	}
 
	/** 判断通关条件 */
	public final boolean allCleared() {
		boolean noneQueued = true;
		for (int i = 0; i < itemIds.length; i++) {
			if (0 < itemCounts[i])
				noneQueued = false;
		}

		boolean noneActive = true;
		// A null list counts as no active items.
		for (int i = 0; items != null && i < items.size; i++) {
			Sprite2 sprite = items.get(i);
			if (sprite != null && sprite.getEnabled()) {
				noneActive = false;
				break;
			}
		}

		return noneQueued && noneActive;
	}

	/** 帧更新 */
	public final void update() {
		GameController.instance.updateEnemies(items, false);
		GameController.instance.checkEnemyCollisions(items, false);
 
		if (items != null) {
			for (int i = 0; i < items.size; i++) {
				if (items.get(i) == null)
					continue;
				Sprite2 sprite;
				// Any item overlapping the screen as a 20x20 box requests action 8.
				if (Sprite2.overlapsScreen((sprite = items.get(i)).getPosX(), sprite.getPosY(), 20, 20))
					GameController.instance.requestAction(8);

				// The kept strip extends one frame width plus 2 pixels past each edge, over the
				// full map height.
				if (!Sprite2.overlapsRect(sprite.getPosX(), sprite.getPosY(),
					(posX - width / 2) - sprite.frameWidth - 2, 0,
					width + sprite.frameWidth * 2 + 4,
					GameController.camera.getMapPixelHeight()
					)) {
					items.remove(i);
				}
			}

		}
		if (!getEnabled())
			return;
		elapsed++;
		ticks++;
		switch (phase) {
		default:
			break;

		case 0: // '\0'
			break;

		case 1: // '\001'
			spawnTimer++;
			label0:
			do {
				// The first spawn waits for more than 60 phase ticks. After each spawn the timer
				// resets to 0, so spawns are at least 49 frames apart.
				if (ticks <= 60 || spawnTimer <= 48)
					break;
				spawnTimer = 0;
				if (itemIds == null)
					break;
				// Scans from spawnIndex for an id with a count left, spawns one and stops. If the
				// index wraps to 0 without a hit, nothing spawns this frame. With counts {0,2} and
				// index 0, id 1 spawns, leaving {0,1} and index 0.
				do {
					if (itemCounts[spawnIndex] > 0) {
						spawnedCount++;
						itemCounts[spawnIndex]--;
						Fighter itemSprite = new Fighter();
						itemSprite.loadConfig(itemIds[spawnIndex]);
						// Even indexes face 2 and enter at the left edge, odd ones face 1 and
						// enter at the right, each half a frame outside.
						itemSprite.setFacingDir(spawnIndex % 2 == 0 ? 2 : 1);
						itemSprite.markIgnoresTiles(true);
						switch (itemSprite.getType()) {
						case 10:
							itemSprite.setPosition(
								(spawnIndex % 2 == 0) ? ((posX - width / 2) -
								itemSprite.frameWidth / 2) : (posX + width / 2 + itemSprite.frameWidth / 2),
								(posY + 86) - 160);
							break;

						default:
							itemSprite.
							setPosition(
								(spawnIndex % 2 == 0) ? ((posX - width / 2) -
								itemSprite.frameWidth / 2) : (posX + width / 2 + itemSprite.frameWidth / 2),
								posY + 86);
							break;
						}
						itemSprite.setPatrolRangeX(width + itemSprite.frameWidth * 4);
						itemSprite.enterState(2);
						itemSprite.setEnabled(true);
						if (items == null)
							items = new ObjectList();
						items.add(itemSprite);
						spawnIndex++;
						if (spawnIndex >= itemIds.length)
							spawnIndex = 0; 
						break label0;
					}
					spawnIndex++;
					if (spawnIndex < itemIds.length)
						continue;
					spawnIndex = 0; 
					break;
				} while (true);
			} while (true);
			// Checked on every phase-1 frame, not just after spawns.
			if (allCleared()) {
				GameController.setStageTime(elapsed);
				Viewport.setScrollRange(0, GameController.camera.getMapPixelWidth());
				setState(3);
			}
			break;
		}
	}

	/** 按编号加载场景配置 */
	public final void loadLevel(int idx) {
		stage = idx;
		if (ArenaHolder.arenaTable == null)
			ArenaHolder.arenaTable = DataTables.getTable(9);
		// Only the first row whose column 0 equals the stage is used; with no match, the fields
		// keep their previous values.
		String[] matches = DataTables.filterRows(ArenaHolder.arenaTable, new int[] { 0 },
			new String[] { String.valueOf(stage) });
		if (matches != null && matches.length >= 1) {
			String row = matches[0];
			itemIds = DataTables.parseIntArray(DataTables.getStringField(row, 1));
			itemCounts = DataTables.parseIntArray(DataTables.getStringField(row, 2));
			DataTables.parseIntField(row, 3);
			width = DataTables.parseIntField(row, 4);
			DataTables.parseIntField(row, 5);
		}
	}

	public final void rebuildBoxes() {
	}

	/** 回调接口 */
	public final void enterState(int newState) {
	}

	/** 绘制实体对象 */
	public final void drawScrolled(int i, int j) {
		if (items != null) {
			for (int idx = 0; idx < items.size; idx++) {
				// The passed offsets are not used; each item is drawn with the viewport scroll
				// minus the view origin.
				if (items != null)
					items.get(idx).drawScrolled(
						Viewport.getScrollX() - Viewport.getViewX(),
						Viewport.getScrollY() - Viewport.getViewY());
			}

		}
	}

	/** 是否为指定场景编号 */
	public final boolean isType(int i) {
		return stage == i;
	}

	public GameScene() {
		// Phase 0 does nothing until start() is called.
		phase = 0;
	}
}
