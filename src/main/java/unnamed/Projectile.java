package unnamed;

public final class Projectile extends Sprite2
{
	public int state6;
	public int variant;
	public int subType;

	public Projectile()
	{
		super();
	}
	
	//Sprite Processes
	public final void update()
	{
		switch (state6)
		{
			case 21:
			case 22:
				// Beyond 120 units horizontally from the player the effect is cleared, though
				// the sprite itself keeps moving.
				if (Math.abs(posX - GameController.getPlayer().getPosX()) > 120)
				{
					effect = null;
				}
				if (overlapsBox(GameController.getPlayer()))
				{
					GameController.instance.requestAction(3);
				}
				break;
			// Fires only when all four conditions hold at once: within 40 units horizontally, level 0,
			// player past x 910, and player on the ground.
			case 26:
				if ((Math.abs(posX - GameController.getPlayer().getPosX()) <= 40) &&
						(GameController.currentLevel == 0) && (GameController.getPlayer().getPosX() > 910) && GameController.getPlayer().getAlive())
					GameController.instance.requestAction(15);
				break;
		}
		
		//Movement
		posX += velX;
		posY += velY;
		
		// Velocity is applied before the box is rebuilt, so collision uses this frame's position.
		setBox(posX-anchorX, posY-anchorY, frameWidth, frameHeight);
	}
	
	public final void reset()
	{
		
	}
	
	/**
	 * The state-specific box is set before the database row is read, so a matching row can still
	 * override frame bounds afterwards.
	 */
	public final void loadConfig(int state)
	{
        this.state6 = state;

        switch (this.state6) {
		case 1:
			setBox(posX-anchorX, posY-anchorY, frameWidth, frameHeight);
			
			break;
		case 2:
			frameWidth = 36;
			frameHeight = 36;
			anchorX = 0;
			anchorY = 0;
			setBox(posX-anchorX, posY-anchorY, frameWidth, frameHeight);
			
			break;
		case 11:
			if (variant == 1)
			{
				frameWidth = 30; frameHeight = 46;
			}
			anchorX = 0; anchorY = 0;
			setBox(posX-anchorX, posY-anchorY, frameWidth, frameHeight);
			
			break;
		}
        
        int weight = 0;
        int width = 0, height = 0;
        int xOffset = 0, yOffset = 0;
        int strength = 0;
        
        //Retrieve info from Sprite Database
		if (MapData.spritesBack == null)
			MapData.spritesBack = DataTables.database.loadRecord(6);
		String[] rowsSprite;
		// Only the first row whose column 0 equals state6 is used; with no match, weight, strength
		// and bounds stay as they were.
		if (( rowsSprite = DataTables.filterRows(MapData.spritesBack, new int[]{0}, new String[]{String.valueOf(state6)}) ) != null)
		{
			if (rowsSprite.length >= 1)
			{
				weight = DataTables.parseShortField(rowsSprite[0], 1);
				strength = DataTables.parseShortField(rowsSprite[0], 2);
				width = DataTables.parseIntField(rowsSprite[0], 3);
				height = DataTables.parseIntField(rowsSprite[0], 4);
				xOffset = DataTables.parseIntField(rowsSprite[0], 5);
				yOffset = DataTables.parseIntField(rowsSprite[0], 6);
				setWeight(weight);
				setStrength(strength);
				setFrameBounds(xOffset, yOffset, width, height);
			}
		}
	}
	
	public final boolean acceptsInput(int activity)
	{
		if (state6 == activity)
			return true;
		return false;
	}
	
	/**
	 * Builds the animation for the pair (state6, frame); when no grid row matches, the animation
	 * is set to null.
	 */
	public final void onFrame(int frame)
	{
		this.state = frame;
		
		int type = state6, value = state;
		
		//Load Animation Data
		if (MapData.spritesFront == null)
		{
			if( (MapData.spritesFront = DataTables.database.loadRecord(5)) == null)
			{
				MapData.spriteGrid = null;
			}
			else
			{
				// The grid is built once and shared by every Projectile; each row holds type,
				// state, first frame, last frame, loop flag, delay and sprite id.
				MapData.spriteGrid = new int[MapData.spritesFront.count][];
				for (int i = 0; i < MapData.spriteGrid.length; i++)
				{
					String[] tokens = TextBox.split(MapData.spritesFront.getLine(i), "|");
					MapData.spriteGrid[i] = new int[tokens.length];
					for (int h = 0; h < MapData.spriteGrid[i].length; h++)
					{
						// Fields are parsed from the raw row by index, so the token count only
						// sizes the array.
						MapData.spriteGrid[i][h] = DataTables.parseIntField(MapData.spritesFront.getLine(i), h);
					}
				}
			}
		}
		
		int delay = 0;
		int frameBase = 0, frameLimit = 0;
		boolean loop = false;
		int spriteId = 0;
		Animation sprite = null;
		
		if (MapData.spriteGrid != null)
		{
			for (int s = 0; s < MapData.spriteGrid.length; s++)
			{
				//Iterate Animation Data
				if (MapData.spriteGrid[s][0] == type && MapData.spriteGrid[s][1] == value)
				{
					loop = (MapData.spriteGrid[s][4] > 0);
					frameBase = MapData.spriteGrid[s][2];
					frameLimit = MapData.spriteGrid[s][3];
					delay = MapData.spriteGrid[s][5];
					spriteId = MapData.spriteGrid[s][6];
					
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
	
	public final void onPositionChanged(int oldX, int oldY)
	{
		if (getEnabled() == false)
			return;

		//Draw entity
		switch (state6)
		{
		case 25:
		case 27:
			
			if (getAnimation() != null) getAnimation().drawAligned( getPosX()-oldX, getPosY()-oldY, -1, 100, 0 );
			break;
		case 26:
			if (getAnimation() != null)
				getAnimation().drawAligned( getPosX()-oldX, getPosY()-oldY, -1, 100, 0 );
			break;
		default:
			int res = 0;
			// Only animSpeed 2 selects draw transform 2; every other speed draws untransformed.
			if (animSpeed == 2)res = 2;
			
			if (getAnimation() != null) getAnimation().drawAligned( getPosX()-oldX, getPosY()-oldY, -1, 100, res );
			break;
		}
	}
	
}
