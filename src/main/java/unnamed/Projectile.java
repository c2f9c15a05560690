package unnamed;

public final class Projectile extends Sprite2
{
	public int projectileType;
	public int variant;
	public int subType;

	public Projectile()
	{
		super();
	}
	
	//Sprite Processes
	public final void update()
	{
		switch (projectileType)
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
						(GameController.currentLevel == 0) && (GameController.getPlayer().getPosX() > 910) && GameController.getPlayer().isOnFloor())
					GameController.instance.requestAction(15);
				break;
		}
		
		//Movement
		posX += velX;
		posY += velY;
		
		// Velocity is applied before the box is rebuilt, so collision uses this frame's position.
		setBox(posX-anchorX, posY-anchorY, frameWidth, frameHeight);
	}
	
	public final void rebuildBoxes()
	{
		
	}
	
	/**
	 * The state-specific box is set before the database row is read, so a matching row can still
	 * override frame bounds afterwards.
	 */
	public final void loadConfig(int newType)
	{
        this.projectileType = newType;

        switch (this.projectileType) {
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
        
        int spawnOffsetX = 0;
        int boundsAnchorX = 0, boundsAnchorY = 0;
        int boundsW = 0, boundsH = 0;
        int spawnOffsetY = 0;
        
        //Retrieve info from Sprite Database
		if (ProjectileHolder.statsTable == null)
			ProjectileHolder.statsTable = DataTables.database.loadRecord(6);
		String[] rowsSprite;
		// Only the first row whose column 0 equals projectileType is used; with no match, the spawn offsets
		// and bounds stay as they were.
		if (( rowsSprite = DataTables.filterRows(ProjectileHolder.statsTable, new int[]{0}, new String[]{String.valueOf(projectileType)}) ) != null)
		{
			if (rowsSprite.length >= 1)
			{
				spawnOffsetX = DataTables.parseShortField(rowsSprite[0], 1);
				spawnOffsetY = DataTables.parseShortField(rowsSprite[0], 2);
				boundsAnchorX = DataTables.parseIntField(rowsSprite[0], 3);
				boundsAnchorY = DataTables.parseIntField(rowsSprite[0], 4);
				boundsW = DataTables.parseIntField(rowsSprite[0], 5);
				boundsH = DataTables.parseIntField(rowsSprite[0], 6);
				setSpawnOffsetX(spawnOffsetX);
				setSpawnOffsetY(spawnOffsetY);
				setFrameBounds(boundsW, boundsH, boundsAnchorX, boundsAnchorY);
			}
		}
	}
	
	public final boolean isType(int activity)
	{
		if (projectileType == activity)
			return true;
		return false;
	}
	
	/**
	 * Builds the animation for the pair (projectileType, newState); when no grid row matches, the animation
	 * is set to null.
	 */
	public final void enterState(int newState)
	{
		this.state = newState;
		
		//Load Animation Data
		if (ProjectileHolder.animationTable == null)
		{
			if( (ProjectileHolder.animationTable = DataTables.database.loadRecord(5)) == null)
			{
				ProjectileHolder.animationRows = null;
			}
			else
			{
				// The grid is built once and shared by every Projectile; each row holds type,
				// state, first frame, frame count, loop flag, delay and sprite id.
				ProjectileHolder.animationRows = new int[ProjectileHolder.animationTable.count][];
				for (int i = 0; i < ProjectileHolder.animationRows.length; i++)
				{
					String[] tokens = TextBox.split(ProjectileHolder.animationTable.getLine(i), "|");
					ProjectileHolder.animationRows[i] = new int[tokens.length];
					for (int h = 0; h < ProjectileHolder.animationRows[i].length; h++)
					{
						// Fields are parsed from the raw row by index, so the token count only
						// sizes the array.
						ProjectileHolder.animationRows[i][h] = DataTables.parseIntField(ProjectileHolder.animationTable.getLine(i), h);
					}
				}
			}
		}
		
		Animation sprite = null;
		
		if (ProjectileHolder.animationRows != null)
		{
			for (int s = 0; s < ProjectileHolder.animationRows.length; s++)
			{
				//Iterate Animation Data
				if (ProjectileHolder.animationRows[s][0] == projectileType && ProjectileHolder.animationRows[s][1] == state)
				{
					sprite = new Animation(ProjectileHolder.animationRows[s][4] > 0);
					sprite.addFrames(ProjectileHolder.animationRows[s][2], ProjectileHolder.animationRows[s][3]);
					sprite.setDelay(ProjectileHolder.animationRows[s][5]);
					sprite.setSpriteId(ProjectileHolder.animationRows[s][6]);
					break;
				}
			}
		}
		
		setAnimation(sprite);
	}
	
	public final void drawScrolled(int scrollDx, int scrollDy)
	{
		if (getEnabled() == false)
			return;

		//Draw entity
		switch (projectileType)
		{
		case 25:
		case 27:
			
			if (getAnimation() != null) getAnimation().drawAligned( getPosX()-scrollDx, getPosY()-scrollDy, -1, 100, 0 );
			break;
		case 26:
			if (getAnimation() != null)
				getAnimation().drawAligned( getPosX()-scrollDx, getPosY()-scrollDy, -1, 100, 0 );
			break;
		default:
			int flipMode = 0;
			// Only facingDir 2 selects draw transform 2; every other facing draws untransformed.
			if (facingDir == 2)flipMode = 2;
			
			if (getAnimation() != null) getAnimation().drawAligned( getPosX()-scrollDx, getPosY()-scrollDy, -1, 100, flipMode );
			break;
		}
	}
	
}
