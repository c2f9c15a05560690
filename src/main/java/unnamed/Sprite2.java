/*
 * Base class for a moving game object. It holds position, velocity, facing, state, health, lives
 * and a timer, along with several rectangles: frame bounds with an anchor, a box, a hit box and a
 * clip rect. Subclasses supply drawing, the per-tick update, state changes and box rebuilding, and
 * they fill the fields that the final setters and overlap tests here read. Static helpers compose
 * transform codes and test a sprite's frame against the view that Viewport scrolls. Shots live in
 * an optional SpriteList that fireShot creates and shotsHit checks against another sprite.
 */
package unnamed;

public abstract class Sprite2 {

	protected int posX;
	protected int posY;
	protected int velX;
	protected int velY;
	/**
	 * Starts at 2. overlapsRegion treats only 1 as unmirrored and mirrors the frame for every
	 * other value.
	 */
	protected int facingDir = 2;
	/**
	 * Written only by setVelX, so a subclass that assigns velX directly leaves it stale.
	 */
	private int moveDirection;
	protected int state;
	protected Animation animation;
	public int frameWidth;
	public int frameHeight;
	public int anchorX;
	public int anchorY;
	public int attackBoxWidth;
	public int attackBoxHeight;
	public int attackBoxX;
	public int attackBoxY;
	private int boxX;
	public int boxY;
	public int boxWidth;
	public int boxHeight;
	public int hitX;
	public int hitY;
	public int hitWidth;
	public int hitHeight;
	protected int spawnOffsetX;
	protected int spawnOffsetY;
	protected int patrolRangeX;
	protected int patrolRangeY;
	protected int travelX;
	protected int travelY;
	protected int baseSpeedX;
	private int baseSpeedY;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public int depth;
	public int clipOffsetY;
	/**
	 * shotsHit reads this flag on both the target and each shot. A disabled target is never hit,
	 * and a disabled shot is dropped.
	 */
	private boolean enabled = true;
	private boolean onFloor = true;
	private boolean paused = false;
	protected int hurtTicks;
	private boolean blocked;
	private boolean inAttack;
	private int timer;
	protected int ticksSinceAttack;
	protected int health;
	protected int healthMax;
	private int livesLeft;
	private int livesLost;
	private int attackDamage;
	/**
	 * Null until fireShot runs. clearShotList sets it back to null.
	 */
	protected SpriteList shotList;
	protected ActorSprite effect;
	public boolean fallStarted;
	protected Monster[] debrisPieces;
	public int scriptHold = 0;
	public int mapSpawnId;
	public int originX;
	public int originY;
	public boolean movingToTarget;
	public int retreatTargetX;
	public int retreatStep;
	public boolean inRetreat;
	public int leaderSlot;
	public boolean followsLeader;
	public int followGap;

	/**
	 * The flag argument is ignored; the result depends only on mapSpawnId being zero.
	 */
	public final boolean hasNoSpawnId(int flag) {
		return (this.mapSpawnId == 0) ? true : false;
	}

	/**
	 * The flag argument is ignored; the result depends only on scriptHold being zero.
	 */
	public final boolean isNotHeld(int flag) {
		return (this.scriptHold == 0) ? true : false;
	}

	public abstract void drawScrolled(int offsetX, int offsetY);

	public abstract void update();

	public final void walkTo(int x, int y) {
		this.originX = x;
		this.originY = y;
		this.movingToTarget = true;
	}

	public final int getAttackDamage() {
		return this.attackDamage;
	}

	public final void setAttackDamage(int hitDamage) {
		this.attackDamage = hitDamage;
	}

	/**
	 * Only target codes 2 and 3 have a mapping, and each maps source codes 0 to 4. Any other pair
	 * gives 0. For example, from 4 to 2 gives 5 and from 4 to 3 gives 3.
	 */
	public static int transformOf(int from, int to) {
		switch (to) {
			case 2:
				switch (from) {
					case 4:
						return 5;
					case 3:
						return 6;
					case 2:
						return 0;
					case 1:
						return 2;
					case 0:
						return 0;
				}
				break;
			case 3:
				switch (from) {
					case 4:
						return 3;
					case 3:
						return 0;
					case 2:
						return 5;
					case 1:
						return 6;
					case 0:
						return 0;
				}
				break;
		}
		return 0;
	}

	/**
	 * t1 decides what happens to t2: 6 or 7 rotate then mirror, 4 or 5 rotate, 0 keeps, and 1 to 3
	 * mirror. The exceptions are that t2 = 2 keeps on t1 = 1, and t2 = 3 keeps on t1 = 2. For
	 * example, t1 6 and t2 1 go through rotate (1 to 3) and then mirror (3 to 4), giving 4. A t1
	 * outside 0 to 7 gives 0.
	 */
	public static int combineTransform(int t1, int t2) {
		switch (t2) {
			case 2:
				switch (t1) {
					case 7:
					case 6:
						return mirrorTransform(rotateTransform(t2));
					case 5:
					case 4:
						return rotateTransform(t2);
					case 3:
					case 2:
						return mirrorTransform(t2);
					case 1:
					case 0:
						return t2;
				}
				break;
			case 3:
				switch (t1) {
					case 7:
					case 6:
						return mirrorTransform(rotateTransform(t2));
					case 5:
					case 4:
						return rotateTransform(t2);
					case 3:
					case 1:
						return mirrorTransform(t2);
					case 2:
					case 0:
						return t2;
				}
				break;
		}
		switch (t1) {
			case 7:
			case 6:
				return mirrorTransform(rotateTransform(t2));
			case 5:
			case 4:
				return rotateTransform(t2);
			case 3:
			case 2:
			case 1:
				return mirrorTransform(t2);
			case 0:
				return t2;
		}
		return 0;
	}

	/**
	 * Cycles 1 to 3, 3 to 2, 2 to 4 and 4 to 1. 0 and values above 4 are returned unchanged.
	 */
	private static int rotateTransform(int t) {
		switch (t) {
			case 0:
				return 0;
			case 1:
				return 3;
			case 2:
				return 4;
			case 3:
				return 2;
			case 4:
				return 1;
			default:
				return t;
		}
	}

	/**
	 * Swaps 1 with 2 and 3 with 4. Every other value passes through.
	 */
	public static int mirrorTransform(int t) {
		switch (t) {
			case 0:
				return 0;
			case 1:
				return 2;
			case 2:
				return 1;
			case 3:
				return 4;
			case 4:
				return 3;
			default:
				return t;
		}
	}

	public final void setLivesLeft(int lifeCount) {
		this.livesLeft = lifeCount;
	}

	public final int getLivesLeft() {
		return this.livesLeft;
	}

	/**
	 * Every negative delta adds one to livesLost, even when livesLeft stays positive.
	 */
	public final void addLivesLeft(int delta) {
		this.livesLeft += delta;
		if (delta < 0) {
			this.livesLost++;
		}

	}

	public final int getLivesLost() {
		return this.livesLost;
	}

	public final void setEnabled(boolean flag) {
		this.enabled = flag;
	}

	public final boolean getEnabled() {
		return this.enabled;
	}

	public final Animation getAnimation() {
		return this.animation;
	}

	public final void setAnimation(Animation a) {
		this.animation = a;
	}

	public abstract void rebuildBoxes();

	public final void setFrameBounds(int w, int h, int ax, int ay) {
		this.frameWidth = w;
		this.frameHeight = h;
		this.anchorX = ax;
		this.anchorY = ay;
	}

	public final void setBox(int x, int y, int w, int h) {
		this.boxX = x;
		this.boxY = y;
		this.boxWidth = w;
		this.boxHeight = h;
	}

	public final void setHitBox(int x, int y, int w, int h) {
		this.hitX = x;
		this.hitY = y;
		this.hitWidth = w;
		this.hitHeight = h;
	}

	public final void setClipRect(int x, int y, int w, int h) {
		this.clipX = x;
		this.clipY = y;
		this.clipWidth = w;
		this.clipHeight = h;
	}

	/**
	 * The left and right tests run before top and bottom, so a position both left of and above the
	 * rect reports 1.
	 */
	public final int getClipSide() {
		if (this.isInClipRect()) {
			return 0;
		}
		if (this.posX <= this.clipX) {
			return 1;
		}
		if (this.posX >= this.clipX + this.clipWidth) {
			return 2;
		}
		if (this.posY <= this.clipY) {
			return 3;
		}
		if (this.posY >= this.clipY + this.clipHeight) {
			return 4;
		}
		return 0;
	}

	public final boolean isInClipRect() {
		// A rect with no width or height contains nothing, so getClipSide then reports a side
		// instead of 0.
		if (this.clipWidth <= 0 || this.clipHeight <= 0) {
			return false;
		}
		return SimpleGroups.inRect(this.posX, this.posY, this.clipX, this.clipY, this.clipX + this.clipWidth,
				this.clipY + this.clipHeight);
	}

	public static boolean overlapsRect(int x, int y, int rx, int ry, int rw, int rh) {
		if (rw <= 0 || rh <= 0) {
			return false;
		}
		return SimpleGroups.inRect(x, y, rx, ry, rx + rw, ry + rh);
	}

	public final boolean overlapsBox(Sprite2 other) {
		// A box with zero size never overlaps anything.
		if (this.boxWidth <= 0 || this.boxHeight <= 0 || other.boxWidth <= 0 || other.boxHeight <= 0) {
			return false;
		}
		// The comparisons are strict, so boxes that only share an edge do not overlap. For
		// example, x 0 width 10 against x 10 fails at 10 < 0 + 10.
		return this.boxX < other.boxX + other.boxWidth && other.boxX < this.boxX + this.boxWidth
				&& this.boxY < other.boxY + other.boxHeight && other.boxY < this.boxY + this.boxHeight;
	}

	public final boolean containsPoint(int x, int y) {
		if (this.boxWidth <= 0 || this.boxHeight <= 0) {
			return false;
		}
		// All four edges are exclusive, so a point lying exactly on the box border is outside.
		return x < this.boxX + this.boxWidth && x > this.boxX && y < this.boxY + this.boxHeight && y > this.boxY;
	}

	// Tests this sprite's box against the other sprite's hit box.
	public final boolean overlapsHitBox(Sprite2 other) {
		if (this.boxWidth <= 0 || this.boxHeight <= 0 || other.hitWidth <= 0 || other.hitHeight <= 0) {
			return false;
		}
		return this.boxX < other.hitX + other.hitWidth && other.hitX < this.boxX + this.boxWidth
				&& this.boxY < other.hitY + other.hitHeight && other.hitY < this.boxY + this.boxHeight;
	}

	public final boolean shotsHit(Sprite2 other) {
		SpriteList coll;
		if ((coll = shotList) == null) {
			return false;
		}
		if (other.enabled == false) {
			return false;
		}
		boolean result = false;
		// The scan covers at most the first 10 slots and stops at the first null slot. An entry in
		// state 3 or a disabled entry ends the scan with false, whatever earlier entries matched,
		// and a disabled entry is also removed.
		for (int i = 0; i < 10 && coll.items[i] != null; i++) {
			if (coll.items[i].isState(3)) {
				return false;
			}
			if (((Sprite2) coll.items[i]).enabled == false) {
				coll.removeAt(i);
				return false;
			}
			// Kinds 4, 23, 42 and 45 stay in the list and enter state 3. Every other
			// overlapping kind is removed. A removal at index i is followed by i++, so the entry
			// shifted into slot i is skipped only if removeAt shifts entries down.
			if (coll.items[i].overlapsBox(other)) {
				switch (((MapSprite) coll.items[i]).kind) {
					case 4:
					case 23:
					case 42:
					case 45:
						result = true;
						coll.items[i].enterState(3);
						break;
					default:
						result = true;
						coll.removeAt(i);
						break;
				}
			}
		}
		return result;
	}

	/**
	 * Here it only makes sure the shot list exists; sprites that shoot add their shot.
	 */
	public void fireShot() {
		if (shotList == null) {
			shotList = new SpriteList();
		}
	}

	public final void removeShotAt(int index) {
		if (shotList == null) {
			return;
		}
		shotList.removeAt(index);
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	public final int getSpawnOffsetX() {
		return this.spawnOffsetX;
	}

	public final void setSpawnOffsetX(int newOffsetX) {
		this.spawnOffsetX = newOffsetX;
	}

	public final int getSpawnOffsetY() {
		return this.spawnOffsetY;
	}

	public final void setSpawnOffsetY(int newOffsetY) {
		this.spawnOffsetY = newOffsetY;
	}

	public final int getPosX() {
		return this.posX;
	}

	public final void setPosX(int x) {
		this.posX = x;
	}

	public final int getPosY() {
		return this.posY;
	}

	public final void setPosY(int y) {
		this.posY = y;
	}

	public final int getVelX() {
		return this.velX;
	}

	/**
	 * moveDirection follows the sign of velX: 2 for positive, 1 for negative, 0 for zero.
	 */
	public void setVelX(int vx) {
		this.velX = vx;

		if (this.velX > 0) {
			this.moveDirection = 2;
		} else if (this.velX < 0) {
			this.moveDirection = 1;
		} else {
			this.moveDirection = 0;
		}

	}

	public final int getVelY() {
		return this.velY;
	}

	/**
	 * Unlike setVelX, this leaves moveDirection unchanged.
	 */
	public void setVelY(int vy) {
		this.velY = vy;
	}

	public final int getFacingDir() {
		return this.facingDir;
	}

	public void setFacingDir(int dir) {
		this.facingDir = dir;
	}

	public final int getMoveDirection() {
		return this.moveDirection;
	}

	public final boolean isFacingDir(int dir) {
		return (this.facingDir == dir) ? true : false;
	}

	public abstract void enterState(int newState);

	public final int getState() {
		return this.state;
	}

	public final boolean isState(int s) {
		return (this.state == s) ? true : false;
	}

	public final boolean isOnFloor() {
		return this.onFloor;
	}

	public final void setOnFloor(boolean flag) {
		this.onFloor = flag;
	}

	/**
	 * Starting an attack resets ticksSinceAttack.
	 */
	public final void setInAttack(boolean flag) {
		this.inAttack = flag;
		if (this.inAttack) {
			this.ticksSinceAttack = 0;
		}
	}

	/**
	 * The argument is ignored, and the list is simply dropped.
	 */
	public final void clearShotList(SpriteList list) {
		this.shotList = null;
	}

	/**
	 * Returns the list's own array rather than a copy, or null when no shot list exists.
	 */
	public final MapSprite[] getShotItems() {
		if (this.shotList == null) {
			return null;
		}
		return this.shotList.items;
	}

	public final boolean getBlocked() {
		return this.blocked;
	}

	public final void setBlocked(boolean b) {
		this.blocked = b;
	}

	public final void setTimer(int t) {
		this.timer = t;
	}

	/**
	 * Runs when mapSpawnId or scriptHold is zero. ticksSinceAttack advances even without a timer,
	 * and the timer stops decreasing at 0 because hasTimer requires a positive value.
	 */
	protected final void updateTimer() {
		if (this.hasNoSpawnId(0) || this.isNotHeld(0)) {
			this.ticksSinceAttack++;
			if (this.hasTimer() == false) {
				return;
			}
			this.timer--;
		}
	}

	public final boolean hasTimer() {
		return (this.timer > 0) ? true : false;
	}

	public final int getHurtTicks() {
		return this.hurtTicks;
	}

	public final void setHurtTicks(int ignoredValue) {
		// The argument is ignored; hurtTicks is always set to 36.
		this.hurtTicks = 6 * 6;
	}

	public final int getHealth() {
		return this.health;
	}

	public final void setHealth(int h) {
		this.health = h;
	}

	public final int getHealthMax() {
		return this.healthMax;
	}

	public void setHealthMax(int newMax) {
		this.healthMax = newMax;
	}

	public final Monster[] getDebrisPieces() {
		return this.debrisPieces;
	}

	public final void setDebrisPieces(Monster[] list) {
		this.debrisPieces = list;
	}

	/**
	 * The argument is ignored, and travelX always becomes 0.
	 */
	public final void resetTravelX(int flag) {
		this.travelX = 0;
	}

	public final int getPatrolRangeX() {
		return this.patrolRangeX;
	}

	public final void setPatrolRangeX(int newRangeX) {
		this.patrolRangeX = newRangeX;
	}

	public final void setPatrolRangeY(int newRangeY) {
		this.patrolRangeY = newRangeY;
	}

	public final int getBaseSpeedY() {
		return this.baseSpeedY;
	}

	public final void setBaseSpeedY(int newSpeedY) {
		this.baseSpeedY = newSpeedY;
	}

	public final int getBaseSpeedX() {
		return this.baseSpeedX;
	}

	public final void setBaseSpeedX(int newSpeedX) {
		this.baseSpeedX = newSpeedX;
	}

	/**
	 * Works in map coordinates against the scrolled view, with strict edges. An empty view or an
	 * empty rect gives false. For example, with scroll x 100 and view width 240, a rect at x 340
	 * does not overlap because 340 < 340 fails.
	 */
	public static boolean overlapsScreen(int x, int y, int w, int h) {
		if (Viewport.getViewWidth() <= 0 || Viewport.getViewHeight() <= 0 || w <= 0 || h <= 0) {
			return false;
		}
		return Viewport.getScrollX() < x + w && x < Viewport.getScrollX() + Viewport.getViewWidth()
				&& Viewport.getScrollY() < y + h && y < Viewport.getScrollY() + Viewport.getViewHeight();
	}

	/**
	 * overlapsRegion has already subtracted the scroll, so this fixed 240 by 320 region is the
	 * screen itself in screen coordinates.
	 */
	public static boolean isOnScreen(Sprite2 s) {
		return overlapsRegion(s, 0, 0, 240, 320);
	}

	public static boolean isNearScreen(Sprite2 s) {
		// Grows the screen region by two map cells on each side. For example, a cell width of 10
		// gives x from -20 and width 240 + 40.
		return overlapsRegion(s, -(GameController.camera.getAreaCellWidth() << 1), -(GameController.camera.getAreaCellHeight() << 1), 240 + (GameController.camera.getAreaCellWidth() << 2), 320 + (GameController.camera.getAreaCellHeight() << 2));
	}

	/**
	 * Converts the frame's top-left to screen coordinates by subtracting the scroll, then tests
	 * strict overlap with the region.
	 */
	public static boolean overlapsRegion(Sprite2 s, int rx, int ry, int rw, int rh) {
		// With facingDir 1 the frame lies right of the anchor. Otherwise it is mirrored, so the
		// left edge is posX + anchorX - frameWidth.
		int sx = s.isFacingDir(1) ? (s.posX - s.anchorX) : (s.posX + s.anchorX - s.frameWidth);
		int sy = s.posY - s.anchorY;
		sx -= Viewport.getScrollX();
		sy -= Viewport.getScrollY();
		return sx < rx + rw && rx < sx + s.frameWidth && sy < ry + rh && ry < sy + s.frameHeight;
	}

	/**
	 * Returns false for every flag here; subclasses can override it.
	 */
	public boolean isType(int flag) {
		return false;
	}
}
