/*
 * Runs one enemy whose behaviour branches on spriteType. Types 1 to 3 fall, bounce off the tile
 * they land on, slow down and then drop until off screen. Types 4 and 5 wait on a timer, then play
 * a rise and a fall animation whose collision height follows the current frame. Types 6 and 7 fire
 * volleys of three projectiles into shotList while near the view. loadConfig reads stats from
 * record 20, enterState applies per-state side effects and builds the animation from record 19,
 * update runs the state machine each frame, and drawScrolled draws the enemy and then draws and
 * updates its shots; both records are cached in static Enemy2Holder fields shared by every
 * instance.
 */
package unnamed;

public final class Enemy2 extends Fighter
{
	/**
	 * Indexed as [spriteType-1][state-1][animation frame]; only types 4 and 5 have rows. For
	 * example, type 4 in state 2 on frame 1 gives 51, used by update as both anchorY and
	 * frameHeight.
	 */
	private static int[][][] frameHeightTable;
	/**
	 * Horizontal speed, in either direction, given to types 1 to 3 when they bounce off a tile.
	 */
	private static int bounceSpeedX;
	/**
	 * Added to velY each frame while types 1 to 3 are falling, in state 2 over empty tiles and in
	 * state 6.
	 */
	private static int fallAccel;

	static {
		//Frame heights per type, state and animation frame
		frameHeightTable = new int[][][]{
				new int[][]{new int[] {}},		//Sprite Type 1
				new int[][]{new int[] {}},		//Sprite Type 2
				new int[][]{new int[] {}},		//Sprite Type 3
				new int[][]{
						new int[] {0},
						new int[] {36,51,75},
						new int[] {51,36},
					},		//Sprite Type 4
				new int[][]{
						new int[] {0},
						new int[] {27,44,61},
						new int[] {27,44},
					},		//Sprite Type 5
			};

		bounceSpeedX = 4;
		fallAccel = 4;
	}
	
	public Enemy2()
	{
		super();
	}
	
	/**
	 * Uses only the first row of record 20 whose column 0 equals getType(); with no match, only
	 * spriteType changes.
	 */
	public final void loadConfig(int type)
	{
		this.spriteType = type;
		
		int health, rowSpeedX, range, radius, spawnOffsetX, spawnOffsetY;
		int rowFrameWidth, rowFrameHeight, rowAnchorX, rowAnchorY;
		int rowDamage = 0;

		// The stats record is loaded on first use and shared; if loadRecord returns null, the load
		// is tried again on the next call.
		if (Enemy2Holder.statsTable == null)
			Enemy2Holder.statsTable = DataTables.database.loadRecord(20);
		String[] rowsSprite;
		if (( rowsSprite = DataTables.filterRows(Enemy2Holder.statsTable, new int[]{0}, new String[]{String.valueOf(getType())}) ) != null)
		{
			if (rowsSprite.length >= 1)
			{
				//Type, Health, SpeedX, Range, Radius, SpawnOffsetX, SpawnOffsetY, AnchorX, AnchorY, Width, Height, Damage	
				health = DataTables.parseIntField(rowsSprite[0], 1);
				rowSpeedX = DataTables.parseIntField(rowsSprite[0], 2);
				range = DataTables.parseIntField(rowsSprite[0], 3);
				radius = DataTables.parseIntField(rowsSprite[0], 4);
				// Columns 5 and 6 are parsed with parseShortField, unlike the other columns.
				spawnOffsetX = DataTables.parseShortField(rowsSprite[0], 5);
				spawnOffsetY = DataTables.parseShortField(rowsSprite[0], 6);
				rowAnchorX = DataTables.parseIntField(rowsSprite[0], 7);
				rowAnchorY = DataTables.parseIntField(rowsSprite[0], 8);
				rowFrameWidth = DataTables.parseIntField(rowsSprite[0], 9);
				rowFrameHeight = DataTables.parseIntField(rowsSprite[0], 10);
				rowDamage = DataTables.parseIntField(rowsSprite[0], 11);
				
				setHealth(health);
				// Column 2 is the base speed, column 4 the attack power, and column 11 the attack damage.
				setBaseSpeedX(rowSpeedX);
				setAttackRange(range);
				setAttackPower(radius);
				setSpawnOffsetX(spawnOffsetX);
				setSpawnOffsetY(spawnOffsetY);
				// The row stores the anchors (columns 7 and 8) before the sizes (9 and 10), but
				// setFrameBounds takes width, height, anchorX, anchorY.
				setFrameBounds(rowFrameWidth, rowFrameHeight, rowAnchorX, rowAnchorY);
				setAttackDamage(rowDamage);
			}
		}	
	}
	
	/**
	 * Applies the side effects for the new state by type, then picks the first row of record 19
	 * matching (spriteType, state); with no matching row the animation is set to null.
	 */
	public final void enterState(int newState)
	{
		// Leaving state 5 always clears the attack flag before the new state is entered.
		if (isState(5) == true)
			setInAttack(false);
		
		//Change state
		this.state = newState;
		
		switch (spriteType)
		{
		case 4:
		case 5:
			switch (this.state)
			{
			case 1:
				// Zero size makes rebuildBoxes produce an empty body box while types 4 and 5 wait
				// in state 1.
				frameWidth = 0; frameHeight = 0;
				break;
			case 2:
				// The attack power doubles as the timer length, so changing its column also
				// changes the timing.
				setTimer( getAttackPower() );
				setInAttack(true);
				break;
			}
			break;
		// For types 6 and 7, state 5 is the firing state that update enters from state 1.
		case 6:
		case 7:
			switch (this.state)
			{
			case 5:
				setTimer( getAttackPower() );
				setInAttack(true);
				break;
			}
			break;
		case 1:
		case 2:
		case 3:
			switch (this.state)
			{
			// Types 1 to 3 stop moving in state 1, because update still adds velX and velY every
			// frame.
			case 1:
				velX = 0; velY = 0;
				break;
			case 5:
				// Entering state 5 is the bounce for types 1 to 3, so each bounce starts a screen
				// shake.
				GameController.startShake(1);
				break;
			}
			break;
		default:
			switch (this.state)
			{
			case 2:
				setTimer( getAttackPower() );
				setInAttack(true);
				break;
			}
			break;
		}
		
		int type = spriteType, value = state;
		
		//Load Animation Data
		if (Enemy2Holder.animationTable == null)
		{
			// Builds the integer grid once for all instances. Column 0 is the type, 1 the state, 2
			// the first frame, 3 the frame limit, 4 the loop flag (above 0 loops), 5 the delay and
			// 6 the sprite id. A null record leaves animationTable null, so loading is tried again
			// on the next call.
			if( (Enemy2Holder.animationTable = DataTables.database.loadRecord(19)) == null)
			{
				Enemy2Holder.animationRows = null;
			}
			else
			{
				Enemy2Holder.animationRows = new int[Enemy2Holder.animationTable.count][];
				for (int i = 0; i < Enemy2Holder.animationRows.length; i++)
				{
					// The tokens only size the row; each value is parsed again from the whole line
					// by column index.
					String[] tokens = TextBox.split(Enemy2Holder.animationTable.getLine(i), "|");
					Enemy2Holder.animationRows[i] = new int[tokens.length];
					for (int h = 0; h < Enemy2Holder.animationRows[i].length; h++)
					{
						Enemy2Holder.animationRows[i][h] = DataTables.parseIntField(Enemy2Holder.animationTable.getLine(i), h);
					}
				}
			}
		}
		
		int delay = 0;
		int frameBase = 0, frameLimit = 0;
		boolean loop = false;
		int spriteId = 0;
		Animation sprite = null;
		
		if (Enemy2Holder.animationRows != null)
		{
			// The first matching row wins, so a later duplicate (type, state) row is never used.
			for (int s = 0; s < Enemy2Holder.animationRows.length; s++)
			{
				//Iterate Animation Data
				if (Enemy2Holder.animationRows[s][0] == type && Enemy2Holder.animationRows[s][1] == value)
				{
					loop = (Enemy2Holder.animationRows[s][4] > 0);
					frameBase = Enemy2Holder.animationRows[s][2];
					frameLimit = Enemy2Holder.animationRows[s][3];
					delay = Enemy2Holder.animationRows[s][5];
					spriteId = Enemy2Holder.animationRows[s][6];
					
					sprite = new Animation(loop);
					sprite.addFrames(frameBase, frameLimit);
					sprite.setDelay(delay);
					sprite.setSpriteId(spriteId);
					break;
				}
			}
		}
		
		setAnimation(sprite);
	}
	
	/**
	 * Spawns a volley only for types 6 and 7; other types do nothing. Each shot is an effect
	 * entered into state 2, turned to this enemy's facingDir, given a velocity of 12 per axis,
	 * placed at posX, posY and appended to shotList.
	 */
	public final void fireShot()
	{
		int shotVelX = 0, shotVelY = 0;
		int tempW = 0, tempH = 0;
		int shotOffsetX = 0, shotOffsetY = 0;
		int tempAnchorX = 0, tempAnchorY = 0;
		int type = spriteType;
		
		MapSprite entry = null;
		
			// Each volley adds three projectiles to shotList at this enemy's position; the
			// list is never cleared here, so every call appends more.
			switch (type)
			{
			// Type 6 fans three shots: effect 61 goes straight and 62 and 63 go diagonally. For
			// example, facing 0 or 3 gives (0,-12), (12,-12) and (-12,-12), a fan upward; facing 4
			// gives (0,12), (-12,12) and (12,12).
			case 6:
				if (shotList == null)
					shotList = new SpriteList();
				
				//Add Projectiles
				entry = EffectFactory.forceEffect(61, this);
				entry.enterState(2);
				entry.setFacingDir(facingDir);
				
				// For facingDir 1 and 2 width, height and the anchors are swapped to match a
				// rotated sprite; for 4 the offsets are negated and anchorY is measured from the
				// bottom.
				switch (facingDir)
				{
				case 0:
				case 3:
					shotVelX = 0;
					shotVelY = -(12);
					// Offsets and bounds are read from entry after enterState(2), so they reflect
					// that frame's data.
					shotOffsetX = entry.offsetX;
					shotOffsetY = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				case 1:
					shotVelX = -(12);
					shotVelY = 0;
					shotOffsetX = entry.offsetY;
					shotOffsetY = -entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 2:
					shotVelX = (12);
					shotVelY = 0;
					shotOffsetX = -entry.offsetY;
					shotOffsetY = entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 4:
					shotVelX = 0;
					shotVelY = (12);
					shotOffsetX = -entry.offsetX;
					shotOffsetY = -entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.frameHeight - entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				}
				// The transformed offsets are stored on the entry before placeWithOffset is
				// called, so placement sees the rotated values.
				entry.offsetX = shotOffsetX;
				entry.offsetY = shotOffsetY;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.placeWithOffset(posX, posY);
				entry.setVelX(shotVelX);
				entry.setVelY(shotVelY);
				shotList.add(entry);
				
				entry = EffectFactory.forceEffect(62, this);
				entry.enterState(2);
				entry.setFacingDir(facingDir);
				
				switch (facingDir)
				{
				case 0:
				case 3:
					shotVelX = (12);
					shotVelY = -(12);
					shotOffsetX = entry.offsetX;
					shotOffsetY = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				case 1:
					shotVelX = -(12);
					shotVelY = -(12);
					shotOffsetX = entry.offsetY;
					shotOffsetY = -entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 2:
					shotVelX = (12);
					shotVelY = (12);
					shotOffsetX = -entry.offsetY;
					shotOffsetY = entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 4:
					shotVelX = -(12);
					shotVelY = (12);
					shotOffsetX = -entry.offsetX;
					shotOffsetY = -entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.frameHeight - entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				}
				entry.offsetX = shotOffsetX;
				entry.offsetY = shotOffsetY;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.placeWithOffset(posX, posY);
				entry.setVelX(shotVelX);
				entry.setVelY(shotVelY);
				shotList.add(entry);
				
				entry = EffectFactory.forceEffect(63, this);
				entry.enterState(2);
				entry.setFacingDir(facingDir);
				
				switch (facingDir)
				{
				case 0:
				case 3:
					shotVelX = -(12);
					shotVelY = -(12);
					shotOffsetX = entry.offsetX;
					shotOffsetY = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				case 1:
					shotVelX = -(12);
					shotVelY = (12);
					shotOffsetX = entry.offsetY;
					shotOffsetY = -entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 2:
					shotVelX = (12);
					shotVelY = -(12);
					shotOffsetX = -entry.offsetY;
					shotOffsetY = entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 4:
					shotVelX = (12);
					shotVelY = (12);
					shotOffsetX = -entry.offsetX;
					shotOffsetY = -entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.frameHeight - entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				}
				entry.offsetX = shotOffsetX;
				entry.offsetY = shotOffsetY;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.placeWithOffset(posX, posY);
				entry.setVelX(shotVelX);
				entry.setVelY(shotVelY);
				shotList.add(entry);

				break;
			// Type 7 uses effects 64 to 66. For facing 0 or 2 they move right at (12,0), (12,12)
			// and (12,-12); for facing 1 they move left at (-12,0), (-12,12) and (-12,-12).
			case 7:
				if (shotList == null)
					shotList = new SpriteList();
				
				//Add Projectiles
				entry = EffectFactory.forceEffect(64, this);
				entry.enterState(2);
				entry.setFacingDir(facingDir);
				
				switch (facingDir)
				{
				case 0:
				case 2:
					shotVelX = (12);
					shotVelY = 0;
					// Facing right mirrors the horizontal offset; facing 1 keeps the data as
					// loaded.
					shotOffsetX = -entry.offsetX;
					shotOffsetY = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				case 1:
					shotVelX = -(12);
					shotVelY = 0;
					shotOffsetX = entry.offsetX;
					shotOffsetY = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				case 3:
					shotVelX = -(12);
					shotVelY = 0;
					break;
				case 4:
					shotVelX = 0;
					shotVelY = (12);
					break;
				}
				entry.offsetX = shotOffsetX;
				entry.offsetY = shotOffsetY;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.placeWithOffset(posX, posY);
				entry.setVelX(shotVelX);
				entry.setVelY(shotVelY);
				shotList.add(entry);
				
				entry = EffectFactory.forceEffect(65, this);
				entry.enterState(2);
				entry.setFacingDir(facingDir);
				
				switch (facingDir)
				{
				case 0:
				case 2:
					shotVelX = (12);
					shotVelY = (12);
					shotOffsetX = -entry.offsetX;
					shotOffsetY = entry.offsetY;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 1:
					shotVelX = -(12);
					shotVelY = (12);
					shotOffsetX = entry.offsetX;
					shotOffsetY = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				}
				entry.offsetX = shotOffsetX;
				entry.offsetY = shotOffsetY;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.placeWithOffset(posX, posY);
				entry.setVelX(shotVelX);
				entry.setVelY(shotVelY);
				shotList.add(entry);
				
				entry = EffectFactory.forceEffect(66, this);
				entry.enterState(2);
				entry.setFacingDir(facingDir);
				
				switch (facingDir)
				{
				case 0:
				case 2:
					shotVelX = (12);
					shotVelY = -(12);
					shotOffsetX = -entry.offsetX;
					shotOffsetY = entry.offsetY;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 1:
					shotVelX = -(12);
					shotVelY = -(12);
					shotOffsetX = entry.offsetX;
					shotOffsetY = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				}
				entry.offsetX = shotOffsetX;
				entry.offsetY = shotOffsetY;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.placeWithOffset(posX, posY);
				entry.setVelX(shotVelX);
				entry.setVelY(shotVelY);
				shotList.add(entry);
				break;
			}
	}
	
	/**
	 * Off screen the animation is only advanced, so its timing and isFinished checks in update
	 * keep running. Shots are drawn before updateAll, so each shot appears at its position from
	 * before this frame's move.
	 */
	public final void drawScrolled(int scrollDx, int scrollDy)
	{
		if (getEnabled() == false)
			return;
		
		int flipMode = 0;
		
		switch (spriteType)
		{
		// Types other than 6 and 7 keep flipMode 0.
		case 6:
			// The transform is derived from facingDir; its second argument differs by type, 3 for
			// type 6 and 2 for type 7.
			flipMode = transformOf(facingDir, 3);
			break;
		case 7:
			flipMode = transformOf(facingDir, 2);
			break;
		}
		
		//Draw entity if nearscreen
		if (getAnimation() != null)
		{
			if (isNearScreen(this) == true)
				getAnimation().drawAligned( getPosX()-scrollDx, getPosY()-scrollDy, -1, 100, flipMode );
			else
				getAnimation().advance();
		}
		
		//Draw Child Frames
		if (shotList != null) shotList.drawAll(scrollDx, scrollDy);
		
		//Update Sprites
		if (shotList != null) shotList.updateAll();
	}

	public final void setVelX(int velocity)
	{
		velX = velocity;
		return;
	}
	
	public final void setVelY(int velocity)
	{
		velY = velocity;
		return;
	}

	/**
	 * The body box has its top-left corner at the position minus the anchor. For example, posX 100
	 * and anchorX 4 start it at x 96.
	 */
	public final void rebuildBoxes()
	{
		//Collision Criteria
		setBox(posX-anchorX, posY-anchorY, frameWidth, frameHeight);
		// setHitBox takes posX plus attackBoxX but posY minus attackBoxY.
		setHitBox(posX+attackBoxX, posY-attackBoxY, attackBoxWidth, attackBoxHeight);
	}

	/**
	 * Types 4 to 7 rebuild their boxes and return inside their own branch; types 1 to 3 and the
	 * default branch reach the final rebuildBoxes.
	 */
	public final void update()
	{
		if (getEnabled() == false)
			return;
		
			switch (spriteType)
			{
			case 1: case 2: case 3:
				stateSwitch:
				switch (state)
				{
				// Probes tiles from 0 to velY pixels below and handles a probe only when its tile
				// id differs from the previous one. A solid id moves the enemy down by that
				// distance, turns the fall into a rise, enters state 5 and leaves the state
				// switch. Ids 1, 2 and 99 bounce in a random direction, ids 4, 8, 9 and 31 to the
				// left, and ids 6, 10, 11 and 32 to the right.
				case 2:
					// Scan the tiles below for the whole fall distance of this frame
					int fallSteps = velY;
					// The value -99 forces the first probe to be handled. With velY 8, nine probes
					// run (i = 0 to 8); with a negative velY the loop does not run.
					int tileStart = -99;
					for (int i = 0; i <= fallSteps; i++)
					{
						if (tileStart != GameController.tileAt(this, 0, i))
						{
							tileStart = GameController.tileAt(this, 0, i);
						switch (tileStart)
						{
						case -1:
							setPosY(posY+i);
							velY = getVelY() + fallAccel;
							break;
						case 1: case 2:
							setPosY(posY+i);
							// A result of 0 picks +bounceSpeedX; any other result picks
							// -bounceSpeedX.
							velX = (MainCanvas.randomRange(0, 1) == 0) ? bounceSpeedX : -bounceSpeedX;
							velY = -getVelY();
							enterState(5);
							// The labelled break exits only the state switch, so the position
							// update below still adds the new velocities this frame.
							break stateSwitch;
						case 4: case 8: case 9:
							setPosY(posY+i);
							velX = -bounceSpeedX; //Slide left
							velY = -getVelY();
							enterState(5);
							break stateSwitch;
						case 6: case 10: case 11:
							setPosY(posY+i);
							velX = bounceSpeedX; //Slide right
							velY = -getVelY();
							enterState(5);
							break stateSwitch;
						case 99:
							setPosY(posY+i);
							velX = (MainCanvas.randomRange(0, 1) == 0) ? bounceSpeedX : -bounceSpeedX;
                            velY = -getVelY();
                            enterState(5);
                            break stateSwitch;
						case 31:
							setPosY(posY+i);
							velX = -bounceSpeedX; //Slide left
							velY = -getVelY();
							enterState(5);
							break stateSwitch;
						case 32:
							setPosY(posY+i);
							velX = bounceSpeedX; //Slide right
							velY = -getVelY();
							enterState(5);
							break stateSwitch;
						}
					}
					}
					break;
				case 5:
					// Integer division truncates toward zero. For example, -8 becomes -4, then -2,
					// then -1, then 0 (since -50/100 is 0), and only then does the enemy enter
					// state 6.
					velY = getVelY() * 50 / 100; //Decrease fall velocity
					if (getVelY() == 0)
					{
						enterState(6);
					}
					break;
				case 6:
					// Falls faster each frame until its position leaves the screen.
					velY = getVelY() + fallAccel;
					// Once its position (a 1x1 rect) is off screen, the enemy is disabled.
					if (Sprite2.overlapsScreen(posX, posY, 1, 1) == false)
					{
						setEnabled(false);
					}
					break;
				}
				// This runs in every state of types 1 to 3; in state 1 it adds nothing because
				// enterState zeroed both velocities.
				posX += velX;
				posY += velY;
				break;
			case 4: case 5:
				// Compares absolute x values. For example, a player at 300 and an enemy at 250
				// differ by 50, so action 6 is requested, and it is requested again each frame
				// while the gap stays at 80 or less.
				if (getEnabled() == true && Math.abs(Math.abs(GameController.getPlayer().getPosX()) - Math.abs(getPosX())) <= 80)
				{
					GameController.instance.requestAction(6);
				}
				
				// Boxes are rebuilt before and after the state step, so collisions this frame use
				// the previous frame's size and the next frame uses the new one.
				rebuildBoxes();
				
				switch (state)
				{
				case 1:
					updateTimer();
					if (hasTimer() == false)
					{
						enterState(2);
					}
					break;
				case 2:
					anchorX = 4;
					// Setting anchorY equal to the height makes the box grow upward from posY. For
					// example, type 5 on state 3 frame 0 gives 27, so the box spans posY-27 to
					// posY. The state 2 animation must have no more frames than its table row: 3
					// in state 2 and 2 in state 3.
					anchorY = frameHeightTable[spriteType-1][state-1][ getAnimation().getFrame() ];
					
					frameWidth = 8;
					frameHeight = frameHeightTable[spriteType-1][state-1][ getAnimation().getFrame() ];
					
					if ( getAnimation().isFinished() == true )
					{
						enterState(3);
					}
					break;
				case 3:
					anchorX = 4;
					anchorY = frameHeightTable[spriteType-1][state-1][ getAnimation().getFrame() ];
					
					frameWidth = 8;
					frameHeight = frameHeightTable[spriteType-1][state-1][ getAnimation().getFrame() ];
					
					if ( getAnimation().isFinished() == true )
					{
						enterState(1);
					}
					break;
				case 5:
					//Recycle when finished
					if ( getAnimation().isFinished() == true )
					{
						enterState(1);
					}
					break;
				}
				
				rebuildBoxes(); //Adjust sprite access box
				
				return;
			case 6: case 7:
                switch (state)
                {
                // Waits for the timer and for posX, posY to lie inside the view widened by 32 on
                // each side and 64 above and below. For example, a view width W becomes W+64.
                case 1:
                	updateTimer();
					if (hasTimer() == false && Sprite2.overlapsRect(posX, posY, Viewport.getScrollX()-32, Viewport.getScrollY()-64, Viewport.getViewWidth()+64, Viewport.getViewHeight()+128) == true)
					{
						enterState(5);
					}
                    break;
                case 5:
                	// Leaving the widened view cancels the volley and returns to state 1.
                	if (Sprite2.overlapsRect(posX, posY, Viewport.getScrollX()-32, Viewport.getScrollY()-64, Viewport.getViewWidth()+64, Viewport.getViewHeight()+128) == false)
					{
						enterState(1);
					}
                	else
                	{
	                	// A volley fires on the update in which getTick() returns 4.
	                	if (getAnimation().getTick() == 4)
							fireShot();
						
						if ( getAnimation().isFinished() == true )
						{
							enterState(1);
						}
                	}
                	break;
                }
                rebuildBoxes(); //Adjust sprite access box
                return;
			// Other types cycle on the timer from 1 to 2 to 3 and back to 1, with state 5 also
			// returning to 1 when its animation ends.
			default:
				switch (state)
				{
				case 1:
					updateTimer();
					if (hasTimer() == false)
					{
						enterState(2);
					}
					break;
				case 2:
					if ( getAnimation().isFinished() == true )
					{
						enterState(3);
					}
					break;
				case 3:
					if ( getAnimation().isFinished() == true )
					{
						enterState(1);
					}
					break;
				case 5:
					if ( getAnimation().isFinished() == true )
					{
						enterState(1);
					}
					break;
				}
				break;
			}
		
		// The final box rebuild is reached only by types 1 to 3 and the default branch.
		rebuildBoxes(); //Adjust sprite access box
		
		return;
	}
	
}
