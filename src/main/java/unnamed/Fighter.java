package unnamed;

/**
 * Walking enemy (the arena fighters, the map's fighters and the boss minion). Per-frame behaviour
 * is a switch on state: 1 stands, 2 walks or patrols, 3 and 4 wait for their animation (4 then
 * scatters the debris pieces and disables the fighter), 5 attacks, and 6 waits out a timer.
 * Stats come from table 8 through loadConfig, animations from table 7 through enterState. The
 * patrol range is patrolRangeX, the walked distance travelX, the speed and look-ahead baseSpeedX,
 * the hurt countdown hurtTicks, and the hit damage attackDamage.
 */
public class Fighter extends Sprite2 {
	protected int spriteType;
	private int attackRange;
	private int attackPower;
	private int timer;
	private int pieceOffsetX;
	private int pieceOffsetY;
	private int stateTicks;
	private boolean ignoresTiles = false;
	private boolean falling;

	public Fighter() {
	}

	/**
	 * The argument is ignored: the fighter ignores tiles and keeps walking from now on.
	 */
	public final void markIgnoresTiles(boolean flag) {
		this.ignoresTiles = true;
	}

	/**
	 * Draws at world position minus the offset, mirrored by facing. Off-screen fighters only
	 * advance their animation so it stays in step. Pieces, shots and the attached effect are drawn
	 * even when the fighter is disabled, so pieces scattered in state 4 stay visible.
	 */
	public void drawScrolled(int offsetX, int offsetY) {
		if (this.getEnabled()) {
			int transform = this.facingDir == 2 ? 0 : 2;
			if (this.getAnimation() != null) {
				if (Sprite2.isNearScreen(this)) {
					this.getAnimation().drawAligned(this.getPosX() - offsetX, this.getPosY() - offsetY, -1, 100, transform);
				} else {
					this.getAnimation().advance();
				}
			}
		}
		if (this.debrisPieces != null) {
			for (int i = 0; i < this.debrisPieces.length; ++i) {
				this.debrisPieces[i].drawScrolled(offsetX, offsetY);
			}
		}
		if (this.shotList != null) {
			this.shotList.drawAll(offsetX, offsetY);
		}
		if (this.effect != null) {
			this.effect.drawScrolled(offsetX, offsetY);
		}
	}

	/**
	 * Moves the fighter's shots one tick.
	 */
	public final void updateShots() {
		if (this.shotList != null) {
			this.shotList.update();
		}
	}

	/**
	 * One frame runs the state logic, then the patrol turning, then moves and rebuilds the boxes.
	 * Disabled fighters do nothing.
	 */
	public void update() {
		if (!this.getEnabled()) {
			return;
		}
		// Set to 36 on entering state 3 and counted down here.
		if (this.hurtTicks > 0) {
			--this.hurtTicks;
		}
		// enterState zeroes stateTicks, so it counts the ticks spent in the current state.
		++this.stateTicks;
		switch (this.state) {
			case 1:
				this.velX = 0;
				this.updateTimer();
				break;
			case 2:
				// Fighters that are not walking in stand instead of walking when their patrol
				// range is 0.
				if (!this.movingToTarget) {
					this.updateTimer();
					if (this.patrolRangeX == 0) {
						this.enterState(1);
						break;
					}
				}
				// Only type 8 hops. Landing ends the hop as standing, or as walking for
				// fighters that ignore tiles. In the air, the first frame only sets falling, and later
				// frames add 4 to velY before the map collision.
				if (this.isType(8)) {
					if (this.isOnFloor()) {
						if (this.ignoresTiles) {
							this.enterState(2);
						} else {
							this.enterState(1);
						}
					} else {
						if (this.falling) {
							this.setVelY(this.getVelY() + 4);
						} else {
							this.falling = true;
						}
						GameController.moveWithCollision(this);
					}
				}
				// Fighters that ignore tiles keep walking.
				if (this.ignoresTiles) {
					break;
				}
				// The tile under the fighter decides whether it turns around.
				switch (GameController.tileAt(this, 0, 0)) {
					case 1:
					case 2:
						// Here the fighter turns only when the tile baseSpeedX ahead in its facing
						// direction is -1.
						if (GameController.tileAt(this, this.facingDir == 2 ? this.baseSpeedX : -this.baseSpeedX, 0) != -1) {
							break;
						}
						this.setFacingDir(this.facingDir == 2 ? 1 : 2);
						this.setVelX(-this.getVelX());
						break;
					case 31:
					case 32:
						this.setFacingDir(this.facingDir == 2 ? 1 : 2);
						this.setVelX(-this.getVelX());
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11:
						// These tiles turn the fighter and end the frame at once, with no patrol
						// step, movement or box update.
						this.setFacingDir(this.facingDir == 2 ? 1 : 2);
						this.setVelX(-this.getVelX());
						return;
					case 99:
						this.setFacingDir(this.facingDir == 2 ? 1 : 2);
						this.setVelX(-this.getVelX());
						break;
				}
				break;
			case 3:
				// The fighter stays put until the animation ends, then walks.
				this.velX = 0;
				if (this.getAnimation().isFinished()) {
					this.enterState(2);
				}
				break;
			case 4:
				this.velX = 0;
				// When the animation ends, every piece is launched from the body and the fighter
				// is disabled. drawScrolled keeps drawing the pieces afterwards.
				if (this.getAnimation().isFinished()) {
					if (this.debrisPieces != null) {
						for (int i = 0; i < this.debrisPieces.length; ++i) {
							if (this.debrisPieces[i] == null) {
								continue;
							}
							// The piece offset is mirrored by facing and subtracted from y.
							this.debrisPieces[i].setPosition(this.posX + (this.isFacingDir(2) ? this.pieceOffsetX : -this.pieceOffsetX), this.posY - this.pieceOffsetY);
							if (this.debrisPieces.length > 1) {
								this.debrisPieces[i].setVelX(i % 2 > 0 ? 1 : -1);
							}
							this.debrisPieces[i].enterState(1);
							this.debrisPieces[i].setVelY(-20);
							// velX lies in -4..3 and velY in -24..-15.
							int seed = MainCanvas.randomRange(0, 999);
							this.debrisPieces[i].setVelX(-4 + seed % 8);
							this.debrisPieces[i].setVelY(-(15 + seed % 10));
							this.debrisPieces[i].setOnFloor(false);
							this.debrisPieces[i].setEnabled(true);
						}
					}
					this.setEnabled(false);
				}
				break;
			case 5:
				switch (this.spriteType) {
					case 9:
					case 10:
						// A shot is fired on every update that finds the animation on frame 1.
						if (this.getAnimation().getFrame() == 1) {
							this.fireShot();
						}
						this.velX = 0;
						break;
					case 1:
						this.velX = 0;
						break;
					case 3:
						if (this.getAnimation().getFrame() == 2) {
							this.fireShot();
						}
						this.velX = 0;
						break;
					case 4:
						// Type 4 charges at 5 per frame in its facing direction for the whole attack.
						this.setVelX(this.isFacingDir(1) ? -5 : 5);
						break;
					case 5:
					case 6:
						// For the first 12 frames the animation is sent back to frame 1 before
						// frame 3, so these types only fire once stateTicks reaches 12.
						if (this.stateTicks < 12) {
							if (this.getAnimation().getFrame() >= 3) {
								this.getAnimation().setFrame(1);
							}
							break;
						}
						if (this.getAnimation().getFrame() == 3) {
							this.fireShot();
						}
						this.velX = 0;
						break;
				}
				// A moving attacker other than type 10 walks again when the tile at its next step
				// is -1.
				if (this.velX != 0 && !this.isType(10) && GameController.tileAt(this, this.velX, 0) == -1) {
					this.enterState(2);
				}
				// Every attack ends in walking once its animation finishes.
				if (this.getAnimation() != null && this.getAnimation().isFinished()) {
					this.enterState(2);
				}
				break;
			case 6:
				// The fighter falls while waiting. enterState(6) sets timer to 60, and the state ends
				// when timer drops below 0, which is after 61 updates.
				if (!this.isOnFloor()) {
					if (this.falling) {
						this.setVelY(this.getVelY() + 4);
					} else {
						this.falling = true;
					}
					GameController.moveWithCollision(this);
				} else {
					this.setVelY(0);
				}
				--this.timer;
				if (this.timer < 0) {
					this.enterState(2);
				}
				this.velX = 0;
				break;
		}
		if (!this.movingToTarget) {
			// -1 marks an unset range, which becomes 176.
			if (this.patrolRangeX == -1) {
				this.patrolRangeX = 176;
			}
			if (this.patrolRangeX == 0 && this.isState(2)) {
				this.enterState(1);
			} else {
				// Turn around once the walked distance exceeds the patrol range. The step is cut
				// by the overshoot so the turn lands exactly on the range.
				this.travelX += Math.abs(this.velX);
				switch (this.facingDir) {
					case 1:
						if (this.travelX > this.patrolRangeX) {
							this.setVelX(this.velX + this.travelX - this.patrolRangeX);
							this.setFacingDir(2);
							this.travelX = 0;
						}
						break;
					case 2:
						if (this.travelX > this.patrolRangeX) {
							this.setVelX(this.velX - (this.travelX - this.patrolRangeX));
							this.setFacingDir(1);
							this.travelX = 0;
						}
						break;
				}
			}
		}
		// velY lasts one frame: it is cleared after moving, so vertical motion must be set again
		// on each update.
		this.posX += this.velX;
		this.posY += this.velY;
		this.setVelY(0);
		this.rebuildBoxes();
	}

	/**
	 * Starts an attack when the target is on the faced side and at most attackRange away horizontally.
	 * Equal x counts for both sides. Each call in range re-enters state 5.
	 */
	public final void checkProximity(Sprite2 target) {
		if (this.getBlocked()) {
			return;
		}
		switch (this.facingDir) {
			case 1:
				if (this.posX >= target.getPosX() && this.posX - target.getPosX() <= this.attackRange) {
					this.enterState(5);
				}
				break;
			case 2:
				if (this.posX <= target.getPosX() && target.getPosX() - this.posX <= this.attackRange) {
					this.enterState(5);
				}
				break;
		}
	}

	/**
	 * Applies the entry effects for the new state, then zeroes stateTicks, records the state and
	 * picks the animation for the pair (type, state) from table 7.
	 */
	public void enterState(int newState) {
		// The attack flag is cleared whenever the current state is 5, even when re-entering 5,
		// where it is set again below.
		if (this.isState(5)) {
			this.setInAttack(false);
		}
		// A type 8 fighter in the air cannot start an attack, and this call changes nothing.
		if (this.isType(8) && newState == 5 && !this.isOnFloor()) {
			return;
		}
		switch (newState) {
			case 1:
				// The fighter turns toward the player only when the player is more than attackRange
				// away horizontally. Type 10 never turns here.
				if (!this.isType(10) && Math.abs(this.posX - GameController.player.getPosX()) > this.attackRange) {
					this.setFacingDir(GameController.getPlayer().getPosX() >= this.getPosX() ? 2 : 1);
				}
				this.setVelX(0);
				break;
			case 2:
				if (this.movingToTarget || this.isType(10)) {
					// Walking-in fighters and type 10 keep their moving direction; a standing one
					// keeps velX as it is.
					switch (this.getMoveDirection()) {
						case 1:
							this.setVelX(-this.getBaseSpeedX());
							break;
						case 2:
							this.setVelX(this.getBaseSpeedX());
							break;
					}
				} else {
					if (Math.abs(this.posX - GameController.player.getPosX()) > this.attackRange) {
						this.setFacingDir(GameController.getPlayer().getPosX() >= this.getPosX() ? 2 : 1);
					}
					// The nested call completes the switch to state 1, so returning here keeps
					// state 2 from being recorded.
					if (this.patrolRangeX == 0) {
						this.enterState(1);
						return;
					}
				}
				// Entering walk makes type 8 hop with velY -32 and leave the ground. Clearing
				// falling means the first airborne update adds no extra speed.
				if (this.isType(8)) {
					this.setVelY(-32);
					this.setOnFloor(false);
					this.falling = false;
				}
				break;
			case 3:
				// Hurt time, counted down once per update.
				this.setHurtTicks(36);
				this.setVelX(0);
				break;
			case 5:
				this.setVelX(0);
				if (!this.isType(10) && Math.abs(this.posX - GameController.player.getPosX()) > this.attackRange) {
					this.setFacingDir(GameController.getPlayer().getPosX() >= this.getPosX() ? 2 : 1);
				} else if (this.isType(4)) {
					this.setVelX(this.isFacingDir(1) ? -5 : 5);
				}
				this.setAttackDamage(this.attackPower);
				this.setInAttack(true);
				break;
			case 6:
				// Zeroing the attack box and rebuilding the boxes removes the hit area at once.
				this.attackBoxX = 0;
				this.attackBoxY = 0;
				this.attackBoxWidth = 0;
				this.attackBoxHeight = 0;
				this.rebuildBoxes();
				this.setVelX(0);
				this.timer = 60;
				break;
		}
		this.stateTicks = 0;
		this.state = newState;
		// Table 7 is parsed once into FighterHolder.animationRows; its rows are type, state, first frame,
		// frame count, loops when above 0, delay and sprite id.
		if (FighterHolder.animationTable == null) {
			if ((FighterHolder.animationTable = DataTables.getTable(7)) == null) {
				FighterHolder.animationRows = null;
			} else {
				FighterHolder.animationRows = new int[FighterHolder.animationTable.count][];
				for (int i = 0; i < FighterHolder.animationRows.length; i++) {
					String[] fields = TextBox.split(FighterHolder.animationTable.getLine(i), "|");
					FighterHolder.animationRows[i] = new int[fields.length];
					for (int j = 0; j < FighterHolder.animationRows[i].length; j++) {
						FighterHolder.animationRows[i][j] = DataTables.parseIntField(FighterHolder.animationTable.getLine(i), j);
					}
				}
			}
		}
		Animation animation = null;
		if (FighterHolder.animationRows != null) {
			for (int i = 0; i < FighterHolder.animationRows.length; i++) {
				// The first row matching the type and new state wins. With no match the
				// animation is set to null.
				if (FighterHolder.animationRows[i][0] == this.spriteType && FighterHolder.animationRows[i][1] == newState) {
					animation = new Animation(FighterHolder.animationRows[i][4] > 0);
					animation.addFrames(FighterHolder.animationRows[i][2], FighterHolder.animationRows[i][3]);
					animation.setDelay(FighterHolder.animationRows[i][5]);
					animation.setSpriteId(FighterHolder.animationRows[i][6]);
					break;
				}
			}
		}
		this.setAnimation(animation);
	}

	/**
	 * Fires the shot for the type: kind = type + 20 for types 3, 5, 6, 9 and 10. Other types only
	 * create the list. Types 3 and 10 also start the shot with its y speed.
	 */
	public void fireShot() {
		super.fireShot();
		MapSprite shot = null;
		switch (this.spriteType) {
			case 3:
				shot = EffectFactory.createEffect(23, this);
				shot.setVelY(shot.launchSpeedY);
				break;
			case 5:
				shot = EffectFactory.createEffect(25, this);
				break;
			case 6:
				shot = EffectFactory.createEffect(26, this);
				break;
			case 9:
				shot = EffectFactory.createEffect(29, this);
				break;
			case 10:
				shot = EffectFactory.createEffect(30, this);
				shot.setVelY(shot.launchSpeedY);
				break;
		}
		// createEffect returns null when table 3 has no row for the kind, and then nothing is
		// added.
		if (shot != null) {
			shot.enterState(2);
			shot.setFacingDir(this.facingDir);
			// The shot starts at the fighter position and moves launchSpeedX per frame toward the
			// fighter's facing.
			shot.placeWithOffset(this.posX, this.posY);
			shot.setVelX(shot.isFacingDir(2) ? shot.launchSpeedX : -shot.launchSpeedX);
			this.shotList.add(shot);
		}
	}

	/**
	 * Rebuilds the body box and the attack (hit) box from the position. Facing 1 mirrors both
	 * boxes to extend left of posX.
	 */
	public void rebuildBoxes() {
		this.setAttackBox();
		switch (this.facingDir) {
			case 1:
				this.setBox(this.posX + this.anchorX - this.frameWidth, this.posY - this.anchorY, this.frameWidth, this.frameHeight);
				this.setHitBox(this.posX - this.attackBoxX - this.attackBoxWidth, this.posY - this.attackBoxY, this.attackBoxWidth, this.attackBoxHeight);
				break;
			default:
				this.setBox(this.posX - this.anchorX, this.posY - this.anchorY, this.frameWidth, this.frameHeight);
				this.setHitBox(this.posX + this.attackBoxX, this.posY - this.attackBoxY, this.attackBoxWidth, this.attackBoxHeight);
				break;
		}
	}

	/**
	 * Sets the attack box offset and size. Type 7's hit area grows up to tick 4 and is gone after
	 * it; type 8 hits from tick 3 on. Other types in state 5 keep whatever attack box they already
	 * had; outside state 5 it is empty.
	 */
	private void setAttackBox() {
		if (this.state != 5) {
			this.setAttack(0, 0, 0, 0);
			return;
		}
		switch (this.spriteType) {
			case 7:
				if (this.getAnimation().getTick() <= 1) {
					this.setAttack(43, 42, 31, 13);
				} else if (this.getAnimation().getTick() <= 3) {
					this.setAttack(33, 43, 50, 26);
				} else if (this.getAnimation().getTick() <= 4) {
					this.setAttack(33, 34, 72, 33);
				} else {
					this.setAttack(0, 0, 0, 0);
				}
				break;
			case 8:
				if (this.getAnimation().getTick() >= 3) {
					this.setAttack(4, 20, 37, 14);
				} else {
					this.setAttack(0, 0, 0, 0);
				}
				break;
		}
	}

	private void setAttack(int x, int y, int w, int h) {
		this.attackBoxX = x;
		this.attackBoxY = y;
		this.attackBoxWidth = w;
		this.attackBoxHeight = h;
	}

	/**
	 * amount is added to health. A zero or negative amount leads to state 3 while health stays
	 * above 0, and to state 4 at 0 or below. A positive amount changes no state.
	 */
	public final void adjustHealth(int amount) {
		this.health += amount;
		if (amount <= 0) {
			if (this.health <= 0) {
				this.enterState(4);
				return;
			}
			this.enterState(3);
		}
	}

	/**
	 * Compares against the type, not the state.
	 */
	public final boolean isType(int type) {
		return this.spriteType == type;
	}

	public final int getType() {
		return this.spriteType;
	}

	/**
	 * Loads the stats for the type from table 8, cached in FighterHolder, by matching column 0. With
	 * no matching row only the type changes and the old stats remain. Health starts at the new
	 * maximum (healthMax).
	 */
	public void loadConfig(int type) {
		this.spriteType = type;
		if (FighterHolder.statsTable == null) {
			FighterHolder.statsTable = DataTables.getTable(8);
		}
		String[] rows = DataTables.filterRows(FighterHolder.statsTable, new int[] { 0 }, new String[] { String.valueOf(this.spriteType) });
		if (rows == null || rows.length < 1) {
			return;
		}
		String row = rows[0];
		this.setHealthMax(DataTables.parseIntField(row, 1));
		this.setHealth(this.getHealthMax());
		this.setBaseSpeedX(DataTables.parseIntField(row, 2));
		this.attackRange = DataTables.parseIntField(row, 3);
		this.attackPower = DataTables.parseIntField(row, 4);
		this.setSpawnOffsetX(DataTables.parseShortField(row, 5));
		this.setSpawnOffsetY(DataTables.parseShortField(row, 6));
		// The bounds take columns 9, 10, 7 and 8, in that order.
		this.setFrameBounds(DataTables.parseIntField(row, 9), DataTables.parseIntField(row, 10),
				DataTables.parseIntField(row, 7), DataTables.parseIntField(row, 8));
		// Column 11 lists piece kinds and column 12 how many of each. Kinds and counts pair by
		// index, and extra entries in the longer list are ignored. Kinds {3,5} with counts {2,1}
		// give pieces 3, 3, 5.
		int[] kinds = DataTables.parseIntArray(DataTables.getStringField(row, 11));
		int[] counts = DataTables.parseIntArray(DataTables.getStringField(row, 12));
		int total = 0;
		for (int i = 0; i < kinds.length && i < counts.length; i++) {
			total += counts[i];
		}
		Monster[] pieces = new Monster[total];
		int slot = 0;
		for (int i = 0; i < kinds.length && i < counts.length; i++) {
			for (int j = 0; j < counts[i]; j++) {
				pieces[slot++] = new Monster(kinds[i]);
			}
		}
		this.setDebrisPieces(pieces);
		// State 4 uses these to place the pieces relative to the body.
		this.pieceOffsetX = DataTables.parseIntField(row, 13);
		this.pieceOffsetY = DataTables.parseIntField(row, 14);
	}

	public final void setAttackRange(int newRange) {
		this.attackRange = newRange;
	}

	public final int getAttackPower() {
		return this.attackPower;
	}

	public final void setAttackPower(int newPower) {
		this.attackPower = newPower;
	}
}
