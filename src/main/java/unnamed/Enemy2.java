package unnamed;

/**
 * Enemy whose behaviour splits by spriteType: 1 to 3 fall and bounce, 4 and 5 grow and shrink, 6
 * and 7 spawn projectile volleys.
 */
public final class Enemy2 extends Fighter
{
	/**
	 * Indexed [spriteType-1][state-1][animation frame]; only types 4 and 5 have data, so other
	 * types must never read it.
	 */
	private static int[][][] offsetTable;
	private static int speed;
	private static int increment;

	static {
		//Enemy frame size offsets
		offsetTable = new int[][][]{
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

		speed = 4;
		increment = 4;
	}
	
	public Enemy2()
	{
		super();
	}
	
	public final void loadConfig(int type)
	{
		this.spriteType = type;
		
		int health, index, range, radius, weight, strength;
		int left, top, width, height;
		int timer = 0;

		if (TileData.tilesBack == null)
			TileData.tilesBack = DataTables.database.loadRecord(20);
		String[] rowsSprite;
		// Only the first row whose column 0 matches the type is applied; with no match the enemy
		// keeps its previous settings.
		if (( rowsSprite = DataTables.filterRows(TileData.tilesBack, new int[]{0}, new String[]{String.valueOf(getType())}) ) != null)
		{
			if (rowsSprite.length >= 1)
			{
				//Type, Health, Index, Range, Radius, Weight, Strength, FW, FH, LeftOffset, TopOffset, Timer	
				health = DataTables.parseIntField(rowsSprite[0], 1);
				index = DataTables.parseIntField(rowsSprite[0], 2);
				range = DataTables.parseIntField(rowsSprite[0], 3);
				radius = DataTables.parseIntField(rowsSprite[0], 4);
				weight = DataTables.parseShortField(rowsSprite[0], 5);
				strength = DataTables.parseShortField(rowsSprite[0], 6);
				width = DataTables.parseIntField(rowsSprite[0], 7);
				height = DataTables.parseIntField(rowsSprite[0], 8);
				left = DataTables.parseIntField(rowsSprite[0], 9);
				top = DataTables.parseIntField(rowsSprite[0], 10);
				timer = DataTables.parseIntField(rowsSprite[0], 11);
				
				setHealth(health);
				// Column 2 feeds setKeyState, column 4 the hit radius, and column 11 setPhase.
				setKeyState(index);
				setRange(range);
				setHitRadius(radius);
				setWeight(weight);
				setStrength(strength);
				setFrameBounds(left, top, width, height);
				setPhase(timer);
			}
		}	
	}
	
	public final void onFrame(int state)
	{
		// Leaving state 5 always clears the landed flag before the new state is entered.
		if (isState(5) == true)
			setLanded(false);
		
		//Change state
		this.state = state;
		
		switch (spriteType)
		{
		case 4:
		case 5:
			switch (this.state)
			{
			case 1:
				frameWidth = 0; frameHeight = 0;
				break;
			case 2:
				// The hit radius doubles as the timer length, so changing the radius column also
				// changes the timing.
				setTimer( getHitRadius() );
				setLanded(true);
				break;
			}
			break;
		case 6:
		case 7:
			switch (this.state)
			{
			case 5:
				setTimer( getHitRadius() );
				setLanded(true);
				break;
			}
			break;
		case 1:
		case 2:
		case 3:
			switch (this.state)
			{
			case 1:
				velX = 0; velY = 0;
				break;
			case 5:
				GameController.startShake(1);
				break;
			}
			break;
		default:
			switch (this.state)
			{
			case 2:
				setTimer( getHitRadius() );
				setLanded(true);
				break;
			}
			break;
		}
		
		int type = spriteType, value = state;
		
		//Load Animation Data
		if (TileData.tilesFront == null)
		{
			if( (TileData.tilesFront = DataTables.database.loadRecord(19)) == null)
			{
				TileData.mapGrid = null;
			}
			else
			{
				// Same row layout as the projectile grid: type, state, first, last, loop flag,
				// delay, sprite id. It is loaded once and shared by all instances.
				TileData.mapGrid = new int[TileData.tilesFront.count][];
				for (int i = 0; i < TileData.mapGrid.length; i++)
				{
					String[] tokens = TextBox.split(TileData.tilesFront.getLine(i), "|");
					TileData.mapGrid[i] = new int[tokens.length];
					for (int h = 0; h < TileData.mapGrid[i].length; h++)
					{
						TileData.mapGrid[i][h] = DataTables.parseIntField(TileData.tilesFront.getLine(i), h);
					}
				}
			}
		}
		
		int delay = 0;
		int frameBase = 0, frameLimit = 0;
		boolean loop = false;
		int spriteId = 0;
		Animation sprite = null;
		
		if (TileData.mapGrid != null)
		{
			for (int s = 0; s < TileData.mapGrid.length; s++)
			{
				//Iterate Animation Data
				if (TileData.mapGrid[s][0] == type && TileData.mapGrid[s][1] == value)
				{
					loop = (TileData.mapGrid[s][4] > 0);
					frameBase = TileData.mapGrid[s][2];
					frameLimit = TileData.mapGrid[s][3];
					delay = TileData.mapGrid[s][5];
					spriteId = TileData.mapGrid[s][6];
					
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
	
	public final void initCollisionList()
	{
		int tempX = 0, tempY = 0;
		int tempW = 0, tempH = 0;
		int tempLeft = 0, tempTop = 0;
		int tempAnchorX = 0, tempAnchorY = 0;
		int type = spriteType;
		
		MapSprite entry = null;
		
			// Each volley adds three projectiles to collisionList at this enemy's position; the
			// list is never cleared here, so every call appends more.
			switch (type)
			{
			case 6:
				if (collisionList == null)
					collisionList = new SpriteList();
				
				//Add Projectiles
				entry = EffectFactory.forceEffect(61, this);
				entry.onFrame(2);
				entry.setAnimSpeed(animSpeed);
				
				// For animSpeed 1 and 2 width, height and the anchors are swapped to match a
				// rotated sprite; for 4 the offsets are negated and anchorY is measured from the
				// bottom.
				switch (animSpeed)
				{
				case 0:
				case 3:
					tempX = 0;
					tempY = -(12);
					// Offsets and bounds are read from entry after onFrame(2), so they reflect
					// that frame's data.
					tempLeft = entry.offsetX;
					tempTop = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				case 1:
					tempX = -(12);
					tempY = 0;
					tempLeft = entry.offsetY;
					tempTop = -entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 2:
					tempX = (12);
					tempY = 0;
					tempLeft = -entry.offsetY;
					tempTop = entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 4:
					tempX = 0;
					tempY = (12);
					tempLeft = -entry.offsetX;
					tempTop = -entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.frameHeight - entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				}
				entry.offsetX = tempLeft;
				entry.offsetY = tempTop;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.setScreenPos(posX, posY);
				entry.setVelX(tempX);
				entry.setVelY(tempY);
				collisionList.add(entry);
				
				entry = EffectFactory.forceEffect(62, this);
				entry.onFrame(2);
				entry.setAnimSpeed(animSpeed);
				
				switch (animSpeed)
				{
				case 0:
				case 3:
					tempX = (12);
					tempY = -(12);
					tempLeft = entry.offsetX;
					tempTop = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				case 1:
					tempX = -(12);
					tempY = -(12);
					tempLeft = entry.offsetY;
					tempTop = -entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 2:
					tempX = (12);
					tempY = (12);
					tempLeft = -entry.offsetY;
					tempTop = entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 4:
					tempX = -(12);
					tempY = (12);
					tempLeft = -entry.offsetX;
					tempTop = -entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.frameHeight - entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				}
				entry.offsetX = tempLeft;
				entry.offsetY = tempTop;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.setScreenPos(posX, posY);
				entry.setVelX(tempX);
				entry.setVelY(tempY);
				collisionList.add(entry);
				
				entry = EffectFactory.forceEffect(63, this);
				entry.onFrame(2);
				entry.setAnimSpeed(animSpeed);
				
				switch (animSpeed)
				{
				case 0:
				case 3:
					tempX = -(12);
					tempY = -(12);
					tempLeft = entry.offsetX;
					tempTop = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				case 1:
					tempX = -(12);
					tempY = (12);
					tempLeft = entry.offsetY;
					tempTop = -entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 2:
					tempX = (12);
					tempY = -(12);
					tempLeft = -entry.offsetY;
					tempTop = entry.offsetX;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 4:
					tempX = (12);
					tempY = (12);
					tempLeft = -entry.offsetX;
					tempTop = -entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.frameHeight - entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				}
				entry.offsetX = tempLeft;
				entry.offsetY = tempTop;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.setScreenPos(posX, posY);
				entry.setVelX(tempX);
				entry.setVelY(tempY);
				collisionList.add(entry);

				break;
			case 7:
				if (collisionList == null)
					collisionList = new SpriteList();
				
				//Add Projectiles
				entry = EffectFactory.forceEffect(64, this);
				entry.onFrame(2);
				entry.setAnimSpeed(animSpeed);
				
				// For speeds 3 and 4 only the velocity changes; the bounds carry over from the
				// previous assignment, which is all zeros for the first entry.
				switch (animSpeed)
				{
				case 0:
				case 2:
					tempX = (12);
					tempY = 0;
					tempLeft = -entry.offsetX;
					tempTop = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				case 1:
					tempX = -(12);
					tempY = 0;
					tempLeft = entry.offsetX;
					tempTop = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				case 3:
					tempX = -(12);
					tempY = 0;
					break;
				case 4:
					tempX = 0;
					tempY = (12);
					break;
				}
				entry.offsetX = tempLeft;
				entry.offsetY = tempTop;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.setScreenPos(posX, posY);
				entry.setVelX(tempX);
				entry.setVelY(tempY);
				collisionList.add(entry);
				
				entry = EffectFactory.forceEffect(65, this);
				entry.onFrame(2);
				entry.setAnimSpeed(animSpeed);
				
				// The second and third entries of type 7 set nothing for speeds 3 and 4, so they
				// reuse the previous entry's velocity and bounds.
				switch (animSpeed)
				{
				case 0:
				case 2:
					tempX = (12);
					tempY = (12);
					tempLeft = -entry.offsetX;
					tempTop = entry.offsetY;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 1:
					tempX = -(12);
					tempY = (12);
					tempLeft = entry.offsetX;
					tempTop = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				}
				entry.offsetX = tempLeft;
				entry.offsetY = tempTop;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.setScreenPos(posX, posY);
				entry.setVelX(tempX);
				entry.setVelY(tempY);
				collisionList.add(entry);
				
				entry = EffectFactory.forceEffect(66, this);
				entry.onFrame(2);
				entry.setAnimSpeed(animSpeed);
				
				switch (animSpeed)
				{
				case 0:
				case 2:
					tempX = (12);
					tempY = -(12);
					tempLeft = -entry.offsetX;
					tempTop = entry.offsetY;
					tempAnchorX = entry.anchorY;
					tempAnchorY = entry.anchorX;
					tempW = entry.frameHeight;
					tempH = entry.frameWidth;
					break;
				case 1:
					tempX = -(12);
					tempY = -(12);
					tempLeft = entry.offsetX;
					tempTop = entry.offsetY;
					tempAnchorX = entry.anchorX;
					tempAnchorY = entry.anchorY;
					tempW = entry.frameWidth;
					tempH = entry.frameHeight;
					break;
				}
				entry.offsetX = tempLeft;
				entry.offsetY = tempTop;
				entry.setFrameBounds(tempW, tempH, tempAnchorX, tempAnchorY);
				entry.setScreenPos(posX, posY);
				entry.setVelX(tempX);
				entry.setVelY(tempY);
				collisionList.add(entry);
				break;
			}
	}
	
	public final void onPositionChanged(int oldX, int oldY)
	{
		if (getEnabled() == false)
			return;
		
		int res = 0;
		
		switch (spriteType)
		{
		case 6:
			// The transform is derived from animSpeed; its second argument differs by type, 3 for
			// type 6 and 2 for type 7.
			res = transformOf(animSpeed, 3);
			break;
		case 7:
			res = transformOf(animSpeed, 2);
			break;
		}
		
		//Draw entity if nearscreen
		if (getAnimation() != null)
		{
			// Off-screen animations still advance, so timing stays in step with what is drawn.
			if (isNearScreen(this) == true)
				getAnimation().drawAligned( getPosX()-oldX, getPosY()-oldY, -1, 100, res );
			else
				getAnimation().advance();
		}
		
		//Draw Child Frames
		if (collisionList != null) collisionList.drawAll(oldX, oldY);
		
		//Update Sprites
		if (collisionList != null) collisionList.updateAll();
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

	public final void reset()
	{
		//Collision Criteria
		setBox(posX-anchorX, posY-anchorY, frameWidth, frameHeight);
		// setHitBox takes posX plus tileX but posY minus tileY.
		setHitBox(posX+tileX, posY-tileY, spawnX, spawnY);
	}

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
				// Checks every step from 0 to velY, so a fast fall cannot pass through a thin
				// tile; with a negative velY the loop does not run.
				case 2:
					// Scan the tiles below for the whole fall distance of this frame
					int fallSteps = velY;
					int tileStart = -99;
					for (int i = 0; i <= fallSteps; i++)
					{
						// The switch runs only when the sampled tile changes, so a long run of the
						// same tile is handled once.
						if (tileStart != GameController.tileAt(this, 0, i))
						{
							tileStart = GameController.tileAt(this, 0, i);
						switch (tileStart)
						{
						case -1:
							setPosY(posY+i);
							// Over empty tile -1 gravity is added again at each change point, not
							// once per frame.
							velY = getVelY() + increment;
							break;
						case 1: case 2:
							setPosY(posY+i);
							velX = (MainCanvas.randomRange(0, 1) == 0) ? speed : -speed;
							velY = -getVelY();
							onFrame(5);
							// Any solid tile bounces: vertical speed reverses, the enemy enters
							// state 5 and the scan ends.
							break stateSwitch;
						case 4: case 8: case 9:
							setPosY(posY+i);
							velX = -speed; //Slide left
							velY = -getVelY();
							onFrame(5);
							break stateSwitch;
						case 6: case 10: case 11:
							setPosY(posY+i);
							velX = speed; //Slide right
							velY = -getVelY();
							onFrame(5);
							break stateSwitch;
						case 99:
							setPosY(posY+i);
							velX = (MainCanvas.randomRange(0, 1) == 0) ? speed : -speed;
                            velY = -getVelY();
                            onFrame(5);
                            break stateSwitch;
						case 31:
							setPosY(posY+i);
							velX = -speed; //Slide left
							velY = -getVelY();
							onFrame(5);
							break stateSwitch;
						case 32:
							setPosY(posY+i);
							velX = speed; //Slide right
							velY = -getVelY();
							onFrame(5);
							break stateSwitch;
						}
					}
					}
					break;
				case 5:
					// Halves the speed each frame using integer division, for example 12, 6, 3, 1,
					// 0; state 6 follows once it reaches zero.
					velY = getVelY() * 50 / 100; //Decrease fall velocity
					if (getVelY() == 0)
					{
						onFrame(6);
					}
					break;
				case 6:
					velY = getVelY() + increment;
					// Once its position (a 1x1 rect) is off screen, the enemy is disabled.
					if (Sprite2.overlapsScreen(posX, posY, 1, 1) == false)
					{
						setEnabled(false);
					}
					break;
				}
				posX += velX;
				posY += velY;
				break;
			case 4: case 5:
				// Compares absolute x values, so the 80-unit trigger works on magnitudes rather
				// than signed distance.
				if (getEnabled() == true && Math.abs(Math.abs(GameController.getPlayer().getPosX()) - Math.abs(getPosX())) <= 80)
				{
					GameController.instance.requestAction(6);
				}
				
				reset();
				
				switch (state)
				{
				case 1:
					updateTimer();
					if (hasTimer() == false)
					{
						onFrame(2);
					}
					break;
				case 2:
					anchorX = 4;
					// The table row is picked from the current animation frame; frames beyond the
					// row length would overflow, e.g. state 2 of type 4 has three entries, frames
					// 0 to 2.
					anchorY = offsetTable[spriteType-1][state-1][ getAnimation().getFrame() ];
					
					frameWidth = 8;
					frameHeight = offsetTable[spriteType-1][state-1][ getAnimation().getFrame() ];
					
					if ( getAnimation().isFinished() == true )
					{
						onFrame(3);
					}
					break;
				case 3:
					anchorX = 4;
					anchorY = offsetTable[spriteType-1][state-1][ getAnimation().getFrame() ];
					
					frameWidth = 8;
					frameHeight = offsetTable[spriteType-1][state-1][ getAnimation().getFrame() ];
					
					if ( getAnimation().isFinished() == true )
					{
						onFrame(1);
					}
					break;
				case 5:
					//Recycle when finished
					if ( getAnimation().isFinished() == true )
					{
						onFrame(1);
					}
					break;
				}
				
				reset(); //Adjust sprite access box
				
				return;
			case 6: case 7:
                switch (state)
                {
                case 1:
                	updateTimer();
					// Fires only when the timer has run out and the enemy is inside the view
					// padded by 32 horizontally and 64 vertically on each side.
					if (hasTimer() == false && Sprite2.overlapsRect(posX, posY, Viewport.getScrollX()-32, Viewport.getScrollY()-64, Viewport.getViewWidth()+64, Viewport.getViewHeight()+128) == true)
					{
						onFrame(5);
					}
                    break;
                case 5:
                	if (Sprite2.overlapsRect(posX, posY, Viewport.getScrollX()-32, Viewport.getScrollY()-64, Viewport.getViewWidth()+64, Viewport.getViewHeight()+128) == false)
					{
						onFrame(1);
					}
                	else
                	{
	                	// Projectiles are spawned on animation tick 4, so the volley lines up with
	                	// that point of the attack animation.
	                	if (getAnimation().getTick() == 4)
							initCollisionList();
						
						if ( getAnimation().isFinished() == true )
						{
							onFrame(1);
						}
                	}
                	break;
                }
                reset(); //Adjust sprite access box
                return;
			default:
				switch (state)
				{
				case 1:
					updateTimer();
					if (hasTimer() == false)
					{
						onFrame(2);
					}
					break;
				case 2:
					if ( getAnimation().isFinished() == true )
					{
						onFrame(3);
					}
					break;
				case 3:
					if ( getAnimation().isFinished() == true )
					{
						onFrame(1);
					}
					break;
				case 5:
					if ( getAnimation().isFinished() == true )
					{
						onFrame(1);
					}
					break;
				}
				break;
			}
		
		reset(); //Adjust sprite access box
		
		return;
	}
	
}
