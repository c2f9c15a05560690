/*
 * Picks enemy actions and runs script commands for a side-view scene. The player, the indexed
 * actors array, the enemy list, the camera and the view bounds are kept in static fields that
 * every method reads. Commands that move an actor pause the scene through engine. They then either
 * start the actor moving and leave the scene paused, or bail out by resuming it and setting the
 * transition back to 0. Plain setters resume it at once. Text comes from numbered text layers
 * through BinFile streams, always opened at the given number minus 1.
 */
package unnamed;

public final class GameController {
	private int waitStep;
	private int offsetX2;
	/**
	 * lineStart and lineEnd are zero-based, inclusive line indexes into dialogScript, converted
	 * from 1-based script arguments.
	 */
	private int lineStart;
	private int lineEnd;
	private int extraCount;
	private boolean autoPlay;
	
	// Picks an enemy's next action from its kind, its state, its distance to the player and a random roll.
	public static void decideUnitAction(Enemy e) {
		// Every kind has a state 1 branch and a state 2 branch. In state 2 the enemy keeps moving
		// along its facing, and a new action is rolled only when placed is false, slot 0 is
		// unlocked or idle, no timer runs and the player lies in the overlapsRect area. The first
		// matching test wins, so the order of the tests sets the odds.
		switch (e.getKind()) {
		case 1: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer()) {
					// Kinds 1 and 2 stop horizontal motion in state 1 whenever no timer runs, even
					// if no action is rolled; kinds 3 to 6 leave velocity alone.
					e.setVelX(0);
					if ((e.isUnlocked(0) || e.isIdle(0))
							&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
									Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
									e.clipHeight)) {
						// rand % 10 is the last decimal digit, so a test such as "< 6" covers six
						// of the ten digits; e.g. 537 gives 7.
						int rand = GameScreen3.randomRange(0, 999);
						// For kind 1 this check comes before the distance tests, so digits 0 and 1
						// pick frame 14 at any range; e.g. 401 gives 1 and frame 14 even when the
						// player is near.
						if (rand % 10 < 2) {
							e.onFrame(14);
							break;
						}
						// Horizontal distance only; e.g. player x 150 and enemy x 100 give 50,
						// within 80, so digit 3 picks frame 11.
						if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
							e.onFrame(11);
							break;
						}
						// A far player with digit 0 to 3 gets frame 12. A near player with digit 6
						// to 9, or a far one with 4 to 9, gets no action on this call.
						if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
							e.onFrame(12);
							break;
						}
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getAnimSpeed()) {
				case 1: {
					// animSpeed works as the facing here: 1 moves by minus getKeyState, 2 by plus,
					// and any other value leaves velX as it was.
					e.setVelX(-e.getKeyState());
					break;
				}
				case 2: {
					e.setVelX(e.getKeyState());
					break;
				}
				}
				if (!e.placed && (e.isUnlocked(0) || e.isIdle(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
								e.clipHeight)) {
					int rand = GameScreen3.randomRange(0, 999);
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.onFrame(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
						e.onFrame(12);
						break;
					}
					if (rand % 10 < 2) {
						e.onFrame(14);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		case 2: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer()) {
					e.setVelX(0);
					if ((e.isUnlocked(0) || e.isIdle(0))
							&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
									Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
									e.clipHeight)) {
						int rand = GameScreen3.randomRange(0, 999);
						// Kind 2 tests "> 6" first, so a far player gets frame 13 on digits 7 to
						// 9, frame 12 on 0 to 3 and nothing on 4 to 6.
						if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 > 6) {
							e.onFrame(13);
							break;
						}
						if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
							e.onFrame(11);
							break;
						}
						if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
							e.onFrame(12);
							break;
						}
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getAnimSpeed()) {
				case 1: {
					e.setVelX(-e.getKeyState());
					break;
				}
				case 2: {
					e.setVelX(e.getKeyState());
					break;
				}
				}
				if (!e.placed && (e.isUnlocked(0) || e.isIdle(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
								e.clipHeight)) {
					int rand = GameScreen3.randomRange(0, 999);
					// While moving, kind 2 widens the near chance to digits 0 to 7.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 8) {
						e.onFrame(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
						e.onFrame(12);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		case 3: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer() && (e.isUnlocked(0) || e.isIdle(0))
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
								e.clipHeight)) {
					int rand = GameScreen3.randomRange(0, 999);
					// For kind 3 a far player always gets an action: digits 7 to 9 give frame 13
					// and 0 to 6 give frame 12.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 > 6) {
						e.onFrame(13);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.onFrame(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 7) {
						e.onFrame(12);
						break;
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getAnimSpeed()) {
				case 1: {
					e.setVelX(-e.getKeyState());
					break;
				}
				case 2: {
					e.setVelX(e.getKeyState());
					break;
				}
				}
				if (!e.placed && (e.isUnlocked(0) || e.isIdle(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
								e.clipHeight)) {
					int rand = GameScreen3.randomRange(0, 999);
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 > 6) {
						e.onFrame(13);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.onFrame(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 7) {
						e.onFrame(12);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		case 4: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer() && (e.isUnlocked(0) || e.isIdle(0))
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
								e.clipHeight)) {
					int rand = GameScreen3.randomRange(0, 999);
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						// The frame is 11 plus a second roll from randomRange(0, 2), independent
						// of rand.
						e.onFrame(11 + GameScreen3.randomRange(0, 2));
						break;
					}
					// A far player gets frame 14 on digits 0 to 5.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 6) {
						e.onFrame(14);
						break;
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getAnimSpeed()) {
				case 1: {
					e.setVelX(-e.getKeyState());
					break;
				}
				case 2: {
					e.setVelX(e.getKeyState());
					break;
				}
				}
				if (!e.placed && (e.isUnlocked(0) || e.isIdle(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
								e.clipHeight)) {
					int rand = GameScreen3.randomRange(0, 999);
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.onFrame(11 + GameScreen3.randomRange(0, 2));
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 6) {
						e.onFrame(14);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		case 5: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer() && (e.isUnlocked(0) || e.isIdle(0))
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
								e.clipHeight)) {
					int rand = GameScreen3.randomRange(0, 999);
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.onFrame(11);
						break;
					}
					// Kind 5 answers a far player with frame 14 on digits 0 to 3.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
						e.onFrame(14);
						break;
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getAnimSpeed()) {
				case 1: {
					e.setVelX(-e.getKeyState());
					break;
				}
				case 2: {
					e.setVelX(e.getKeyState());
					break;
				}
				}
				if (!e.placed && (e.isUnlocked(0) || e.isIdle(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
								e.clipHeight)) {
					int rand = GameScreen3.randomRange(0, 999);
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 80 && rand % 10 < 6) {
						e.onFrame(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 80 && rand % 10 < 4) {
						e.onFrame(14);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		case 6: {
			switch (e.getState()) {
			case 1: {
				if (!e.hasTimer() && (e.isUnlocked(0) || e.isIdle(0))
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
								e.clipHeight)) {
					int rand = GameScreen3.randomRange(0, 999);
					// Health is an integer percentage of getAmmo(); e.g. health 7 and ammo 20 give
					// 35, under 40. getAmmo() must be non-zero, since integer division by zero
					// throws ArithmeticException.
					if (e.getHealth() * 100 / e.getAmmo() < 40
							&& Math.abs(GameController.player.getPosX() - e.getPosX()) > 120 && rand % 10 > 6) {
						e.onFrame(13);
						break;
					}
					// Kind 6 uses 120 instead of 80. Without low health, a far player gets nothing
					// on digits 6 to 9.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 120 && rand % 10 < 7) {
						e.onFrame(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 120 && rand % 10 < 6) {
						e.onFrame(12);
						break;
					}
					break;
				}
				break;
			}
			case 2: {
				switch (e.getAnimSpeed()) {
				case 1: {
					e.setVelX(-e.getKeyState());
					break;
				}
				case 2: {
					e.setVelX(e.getKeyState());
					break;
				}
				}
				if (!e.placed && (e.isUnlocked(0) || e.isIdle(0)) && !e.hasTimer()
						&& Sprite2.overlapsRect(GameController.player.getPosX(), GameController.player.getPosY(),
								Viewport.getMapWidth(), e.clipY, Viewport.getMapHeight() - Viewport.getMapWidth(),
								e.clipHeight)) {
					int rand = GameScreen3.randomRange(0, 999);
					if (e.getHealth() * 100 / e.getAmmo() < 40
							&& Math.abs(GameController.player.getPosX() - e.getPosX()) > 120 && rand % 10 > 6) {
						e.onFrame(13);
						break;
					}
					// While moving, near odds drop to digits 0 to 5 and far odds rise to 0 to 6. A
					// low-health far roll of 7 to 9 is still taken by the frame 13 test first.
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) <= 120 && rand % 10 < 6) {
						e.onFrame(11);
						break;
					}
					if (Math.abs(GameController.player.getPosX() - e.getPosX()) > 120 && rand % 10 < 7) {
						e.onFrame(12);
						break;
					}
					break;
				}
				break;
			}
			}
			break;
		}
		}
	}
	
	// A value of -1 centres the view on the current origin.
	public final void setViewBounds(final int a, final int b, final int c) {
		// The walk starts at the view centre, not at the arguments; e.g. originX 40 and originY
		// 10 give walkX 160 and walkY 170, and a = -1 then gives targetX 160. c is the walk step.
		GameController.walkY = GameController.originY + 160;
		GameController.walkX = GameController.originX + 120;
		GameController.targetX = a;
		GameController.targetY = b;
		if (GameController.targetX == -1) {
			GameController.targetX = GameController.originX + 120;
		}
		if (GameController.targetY == -1) {
			GameController.targetY = GameController.originY + 160;
		}
		GameController.moveStep = c;
		// Called last so the mode change happens with all the new bounds already stored.
		pushMode(2);
	}
	
	/**
	 * Faces the target: a target to the right picks animSpeed 2, to the left 1, and an equal x
	 * keeps the current facing. matchesAnimSpeed skips setting a facing that is already in place,
	 * then walking starts with frame 2.
	 */
	public static void walkHeroTo(final int x, final int y) {
		GameController.heroTargetX = x;
		GameController.player.setOrigin(x, y);
		if (GameController.player.getPosX() < x) {
			if (!GameController.player.matchesAnimSpeed(2)) {
				GameController.player.setAnimSpeed(2);
			}
		} else if (GameController.player.getPosX() > x && !GameController.player.matchesAnimSpeed(1)) {
			GameController.player.setAnimSpeed(1);
		}
		GameController.player.onFrame(2);
	}
	
	/**
	 * Same facing rules as walkHeroTo, but it also sets attached and starts frame 62.
	 */
	public static void walkHeroToAttack(final int x, final int y) {
		GameController.heroTargetX = x;
		GameController.player.setOrigin(x, y);
		GameController.attached = true;
		if (GameController.player.getPosX() < x) {
			if (!GameController.player.matchesAnimSpeed(2)) {
				GameController.player.setAnimSpeed(2);
			}
		} else if (GameController.player.getPosX() > x && !GameController.player.matchesAnimSpeed(1)) {
			GameController.player.setAnimSpeed(1);
		}
		GameController.player.onFrame(62);
	}
	
	public final void startWalk(final int a, final int b, final int c) {
		final int lineStart = a - 1;
		this.lineStart = lineStart;
		this.lineEnd = lineStart + b - 1;
		this.moveSpeed = c;
		this.loadDialog(this.dialogScript.getLine(this.lineStart));
		GameController.engine.pauseScene();
		GameController.engine.setTransition(1);
	}
	
	/**
	 * Holds one action at a time. A new value is dropped while a positive one is pending, or when
	 * isUnlocked(value) is true.
	 */
	public final void requestAction(final int value) {
		if (this.pendingAction > 0) {
			return;
		}
		if (this.isUnlocked(value)) {
			return;
		}
		this.pendingAction = value;
	}
	
	public static void clearState() {
		startMusic();
	}
	
	public static void setHeroAction(final int value) {
		GameController.player.onFrame(value);
	}
	
	public static void setHeroState(final int value) {
		GameController.player.setAnimSpeed(value);
	}
	
	public static void setHeroFlag(final int value) {
		GameController.player.setPosX(value);
	}
	
	/**
	 * Uses the same 1-based range as startWalk, but sets autoPlay and fixes moveSpeed at 1. It
	 * neither pauses the scene nor changes the transition.
	 */
	public final void startRangedMove(final int a, final int b, final int c) {
		this.lineStart = a - 1;
		this.lineEnd = this.lineStart + b - 1;
		this.autoPlay = true;
		this.moveSpeed = 1;
		this.loadDialog(this.dialogScript.getLine(this.lineStart));
	}
	
	public static void endCutscene() {
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
		// Only when effect 8 is active is the scene also reset, with false.
		if (GameScreen.hasEffect(8)) {
			GameScreen.resetScene(false);
		}
	}
	
	public final void loadDialog(final int value) {
		// A fresh TextBox per call drops the previous menu. closeStream sits outside the try, so
		// it runs even when load throws.
		this.choiceMenu = new TextBox();
		final BinFile file = DataTables.getTextLayer(3);
		try {
			this.choiceMenu.load(file.openStream(0 + value - 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		file.closeStream();
		this.choiceMenu.layout(200, 220, "\n", "$", false, true);
		// offset 0 starts the new menu on its first page.
		this.choiceMenu.offset = 0;
		this.choiceMenu.pageLines = 6;
		GameController.engine.pauseScene();
		GameController.engine.setTransition(2);
	}
	
	/**
	 * Undoes loadDialog's pause and transition 2; choiceMenu itself is left in place.
	 */
	public static void clearDialog() {
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	public static void setHudMode(final int value) {
		GameController.engine.setTransition(value);
	}
	
	// A non-positive length resets the range to the whole layer.
	public static void setCameraRange(final int a, final int b) {
		// e.g. a = 100, b = 50 sets bounds 100 to 150. Any b of 0 or less ignores a and uses the
		// full layer width.
		if (b <= 0) {
			Viewport.setBounds(0, GameController.camera.getLayerWidth());
		} else {
			Viewport.setBounds(a, a + b);
		}
	}
	
	/**
	 * Both paths resume and reset the transition. Only Enemy actors get begin(); other actor types
	 * just resume.
	 */
	public static void finishEntity(final int value) {
		if (GameController.actors[value] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		if (GameController.actors[value] instanceof Enemy) {
			((Enemy) GameController.actors[value]).begin();
		}
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	public static void setCutsceneMode(final boolean value) {
		GameController.paused = value;
		// Turning the mode on clears cutsceneSkip and activeStage; turning it off leaves both as
		// they were.
		if (GameController.paused) {
			GameController.cutsceneSkip = false;
			GameController.activeStage = null;
		}
	}
	
	public static void queueEvent(final int kind, final int x, final int y) {
		// Each call adds a new Monster, loaded from config kind, placed, started on frame 1 and
		// enabled. Nothing checks for an existing one at the same spot.
		final Monster e = new Monster();
		e.loadConfig(kind);
		e.setPosition(x, y);
		e.onFrame(1);
		e.setEnabled(true);
		GameController.enemyList.add(e);
	}
	
	public static void setEntityLayer(final int index, final int value) {
		// An empty slot returns without touching the scene, unlike the setters below.
		if (GameController.actors[index] == null) {
			return;
		}
		// A value of 0 on an Enemy also starts a 24-step timer before busyCount is stored.
		if (value == 0 && GameController.actors[index] instanceof Enemy) {
			GameController.actors[index].setTimer(24);
		}
		GameController.actors[index].busyCount = value;
	}
	
	/**
	 * These setters resume and reset the transition whether or not the slot is filled, so the
	 * script continues either way.
	 */
	public static void setEntityValue(final int index, final int value) {
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		GameController.actors[index].setPosX(value);
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	public static void setEntityRate(final int index, final int value) {
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		GameController.actors[index].setPosY(value);
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	public static void setEntityFlag(final int index, final boolean value) {
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		GameController.actors[index].setEnabled(value);
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	public static void setEntityDirection(final int index, final int value) {
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		// Only 1 and 2 are accepted as facings; other values are ignored, but the scene still
		// resumes.
		switch (value) {
		case 1:
		case 2: {
			GameController.actors[index].setAnimSpeed(value);
			break;
		}
		}
		GameController.engine.resumeScene();
		GameController.engine.setTransition(0);
	}
	
	// Walks one actor to a point beside another, on the side that the target faces.
	public static void followEntity(final int from, final int to, final int layer, final int speed) {
		// Pausing comes before the checks, so each of the three early exits must resume: missing
		// mover, missing target, or mover outside its clip rect.
		GameController.engine.pauseScene();
		if (GameController.actors[from] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		if (GameController.actors[to] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		if (!GameController.actors[from].isInClipRect()) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		// layer is the horizontal offset from the target, speed is kept in originY and the target
		// index in loopCount.
		GameController.actors[from].layer = layer;
		GameController.actors[from].originY = speed;
		GameController.actors[from].loopCount = to;
		GameController.actors[from].visible = true;
		// For target facing 1 the goal is to.x minus layer; e.g. to.x 200, layer 30, from.x 150
		// gives 180 < 200, so facing 2. For facing 2 the goal is to.x plus layer; from.x 250
		// against 230 gives facing 1. At the goal the facing is kept.
		switch (GameController.actors[to].getAnimSpeed()) {
		case 1: {
			if (GameController.actors[from].getPosX() + layer < GameController.actors[to].getPosX()) {
				GameController.actors[from].setAnimSpeed(2);
				break;
			}
			if (GameController.actors[from].getPosX() + layer > GameController.actors[to].getPosX()) {
				GameController.actors[from].setAnimSpeed(1);
				break;
			}
			break;
		}
		case 2: {
			if (GameController.actors[from].getPosX() > GameController.actors[to].getPosX() + layer) {
				GameController.actors[from].setAnimSpeed(1);
				break;
			}
			if (GameController.actors[from].getPosX() < GameController.actors[to].getPosX() + layer) {
				GameController.actors[from].setAnimSpeed(2);
				break;
			}
			break;
		}
		}
		// Starts frame 2 and sets velocity along the new facing from getKeyState; this success
		// path leaves the scene paused.
		GameController.actors[from].onFrame(2);
		switch (GameController.actors[from].getAnimSpeed()) {
		case 1: {
			GameController.actors[from].setVelX(-GameController.actors[from].getKeyState());
			break;
		}
		case 2: {
			GameController.actors[from].setVelX(GameController.actors[from].getKeyState());
			break;
		}
		}
	}
	
	public static void moveEntityTo(final int index, final int x, final int y) {
		GameController.engine.pauseScene();
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		if (!GameController.actors[index].isInClipRect()) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		// Like followEntity without an offset: it faces x, keeps the facing when already level
		// with it, and leaves the scene paused on success.
		GameController.actors[index].setOrigin(x, y);
		if (GameController.actors[index].getPosX() < x) {
			GameController.actors[index].setAnimSpeed(2);
		} else if (GameController.actors[index].getPosX() > x) {
			GameController.actors[index].setAnimSpeed(1);
		}
		GameController.actors[index].onFrame(2);
		switch (GameController.actors[index].getAnimSpeed()) {
		case 1: {
			GameController.actors[index].setVelX(-GameController.actors[index].getKeyState());
			break;
		}
		case 2: {
			GameController.actors[index].setVelX(GameController.actors[index].getKeyState());
			break;
		}
		}
	}
	
	// Only actors 17 and 18 can be sent on this move.
	public static void setEntityAttack(final int index, final int target, final int speed) {
		GameController.engine.pauseScene();
		if (GameController.actors[index] == null) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		if (!GameController.actors[index].isInClipRect()) {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			return;
		}
		// The x goal goes into animFrame and the speed into animTimer. Velocity uses speed
		// directly instead of getKeyState, and any other index resumes the scene.
		switch (index) {
		case 17:
		case 18: {
			GameController.actors[index].animFrame = target;
			GameController.actors[index].animTimer = speed;
			GameController.actors[index].looping = true;
			if (GameController.actors[index].getPosX() < target) {
				GameController.actors[index].setAnimSpeed(2);
			} else if (GameController.actors[index].getPosX() > target) {
				GameController.actors[index].setAnimSpeed(1);
			}
			GameController.actors[index].onFrame(14);
			switch (GameController.actors[index].getAnimSpeed()) {
			case 1: {
				GameController.actors[index].setVelX(-speed);
				break;
			}
			case 2: {
				GameController.actors[index].setVelX(speed);
				break;
			}
			}
			break;
		}
		default: {
			GameController.engine.resumeScene();
			GameController.engine.setTransition(0);
			break;
		}
		}
	}
	
	public static void endGame() {
		GameController.gameOver = true;
		// gameOver is set before state 8 (the result) is queued.
		GameController.instance.queueState(8);
	}
	
	public final void advanceFrame() {
		++GameController.frameStep;
		// e.g. with sceneCounts[mode] = 3, two calls enter offset+1 and offset+2, and the third
		// resets frameStep to 0 and calls queueState(8).
		if (GameController.frameStep >= GameController.sceneCounts[GameController.mode]) {
			GameController.frameStep = 0;
			this.queueState(8);
		} else {
			this.enterWithPosition(DataTables.getRecordFirstValue(GameController.mode),
					DataTables.getRecordSecondValue(GameController.mode) + GameController.frameStep, 1);
		}
	}
	
	public final void setFrame(final int a, final int b) {
		// Jumps straight to step b of mode a without checking b against sceneCounts[a], and passes
		// -1 where advanceFrame passes 1.
		GameController.mode = a;
		GameController.frameStep = b;
		this.enterWithPosition(DataTables.getRecordFirstValue(GameController.mode),
				DataTables.getRecordSecondValue(GameController.mode) + GameController.frameStep, -1);
	}
	
	public final void resetTimer(final int a, final int b, final int c) {
		// Waiting starts only for a positive b; a is 1-based, and paused2 is cleared on every
		// call.
		this.isWaiting = (b > 0);
		this.paused2 = false;
		this.waitStep = a - 1;
	}
	
	public final void setOffset(final int a, final int b) {
		this.offsetX2 = a;
		this.boxWidth = b;
	}
	
	public final void setPivotX(final int height) {
		this.boxHeight = height;
	}
	
	public final void setPivot(final int a, final int b) {
		this.hoverIndex = a;
		this.ghostTimer = b;
	}
	
	public final void loadScript(final int value) {
		// cooldown goes back to -1 on every load. closeStream runs only after load returns without
		// throwing.
		this.cooldown = -1;
		final BinFile file = DataTables.getTextLayer(1);
		try {
			this.dialogScript.load(file.openStream(value + 0 - 1));
			file.closeStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void loadMessage(final int a, final int b) {
		final BinFile file = DataTables.getTextLayer(2);
		try {
			// b is passed to DialogScreen.start unchanged; the stream index is a minus 1.
			DialogScreen.start(file.openStream(a + 0 - 1), b);
			file.closeStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void setHeroVisible(final boolean value) {
		// Uses the current mode as the actor index, so through setEntityFlag this also resumes the
		// scene and sets transition 0.
		this.setEntityFlag(GameController.mode, value);
	}
	
	public final void scrollView(final int x, final int y) {
		updateView(x, y);
		// Runs after updateView, so it reads originX and originY as updateView leaves them; e.g.
		// originX 300 and scroll x 120 give 180.
		GameController.camera.setScroll(GameController.originX - Viewport.getScrollX(), GameController.originY - Viewport.getScrollY());
	}
	
	public final void resetView() {
		pushMode(0);
	}
	
	public final void autoSave() {
		// The two save calls come first, then a fixed message is shown with -1.
		GameScreen3.writeValue(0, 113, 3);
		this.saveGame(0);
		DialogScreen.startWithText("\u5df2\u81ea\u52a8\u5b58\u6863\uff01", -1);
	}
}
