/*
 * Runs small map sprites through a state machine keyed by kind and state. enterState picks the
 * animation for the (kind, state) pair from a row table that is parsed once from DataTables table
 * 2 and cached in EffectFactory. update moves the sprite each tick by kind and state, handing many
 * cases to GameController.moveActor or probing terrain below with GameController.tileAt. Finished
 * sprites take themselves out of the owner's shotList and disable, and kind 44 spawns four kind-45
 * sprites into that list. rebuildBoxes re-derives the collision box from the position after
 * movement, and drawScrolled draws the animation shifted by a scroll offset.
 */
package unnamed;

final public class MapSprite extends Sprite2
{
  /**
   * Chooses the branch in update, drawScrolled and placeWithOffset, and is the value matched
   * against column 0 of the animation table.
   */
  public int kind;
  /**
   * Read from each kind-45 sprite that kind 44 spawns: launchSpeedX is the horizontal magnitude,
   * and launchSpeedY becomes the starting vertical speed.
   */
  int launchSpeedX;
  int launchSpeedY;
  /**
   * Applied by placeWithOffset; offsetX is mirrored by facing for most kinds.
   */
  int offsetX;
  int offsetY;
  /**
   * Holds the shotList that finished sprites remove themselves from; when it is null, finished
   * sprites only disable.
   */
  private Sprite2 owner;
  /**
   * stepY is the per-tick gravity for kinds 42, 51-53 and 71-73, and kind 42 flips its sign; stepX
   * is the horizontal speed kinds 71-73 take when they bounce. setStep replaces both.
   */
  private int stepX = 4;
  private int stepY = 4;

  public MapSprite(Sprite2 owner)
  {
    this.owner = owner;
  }

  public final void enterState(int newState)
  {
    // Assigned before the lookup, because the table scan below compares against this.state.
    this.state = newState;
    Animation newAnim = null;
    int curStateTable[][];

    // The state table is parsed once and cached in EffectFactory.animationRows. Later calls only scan
    // it, so changes to the data table take effect only after animationTable is cleared.
    if (EffectFactory.animationTable == null)
    {
      EffectFactory.animationTable = DataTables.getTable(2);
      if (EffectFactory.statsTable == null)
      {
        // When statsTable is null, animationRows stays null and animationTable stays non-null, so the
        // table is never parsed on a later call and every sprite gets a null animation.
        curStateTable = EffectFactory.animationRows = null;
      }
      else
      { // 将状态数据读入animationRows二维数组
        curStateTable = EffectFactory.animationRows = new int[EffectFactory.animationTable.count][];
        for (int i = 0; i < curStateTable.length; i++)
        {
          // The count of '|' fields only sizes the row; each value is then parsed by index from
          // the raw line.
          String[] rowFields = TextBox.split(EffectFactory.animationTable.getLine(i), "|");
          curStateTable[i] = new int[rowFields.length];
          for (int j = 0; j < curStateTable[i].length; j++)
          {
            curStateTable[i][j] = DataTables.parseIntField(EffectFactory.animationTable.getLine(i), j);
          }
        }
      }
    }

    // Row layout: column 0 kind, 1 state, 2 and 3 the addFrames arguments, 4 a flag (positive
    // means true), 5 the delay and 6 the sprite id. The first matching row wins.
    if (EffectFactory.animationRows != null)
    {
      for (int i = 0; i < EffectFactory.animationRows.length; i++)
      {
        if ((EffectFactory.animationRows[i][0] == kind) && (EffectFactory.animationRows[i][1] == state))
        {
          newAnim = new Animation((EffectFactory.animationRows[i][4]>0));
          newAnim.addFrames(EffectFactory.animationRows[i][2], EffectFactory.animationRows[i][3]);
          newAnim.setDelay(EffectFactory.animationRows[i][5]);
          newAnim.setSpriteId(EffectFactory.animationRows[i][6]);
          break;
        }
      }
    }

    // Also runs when no row matched, which clears the animation to null.
    setAnimation(newAnim);
  }

  public final void drawScrolled(int dx, int dy)
  {
    // not called when enabled is false
    if (!getEnabled())
    {
      return;
    }

    // The mask passed to drawAligned defaults to 2 when facingDir is 1. Kinds 61-66 replace it
    // with transformOf.
    int drawTransform=0;
    if (facingDir == 1) drawTransform= 2;

    switch (kind)
    {
      case 61:
      case 62:
      case 63:
        drawTransform = transformOf(facingDir, 3);
        break;
      case 64:
      case 65:
      case 66:
        drawTransform = transformOf(facingDir, 2);
        break;
    }

    // A sprite with no animation draws nothing; the position is made screen-relative by
    // subtracting dx, dy.
    if(getAnimation()!=null)
      getAnimation().drawAligned(getPosX() - dx, getPosY() - dy, -1,100, drawTransform);
  }

  public final void setStep(int x, int y)
  {
    stepX = x;
    stepY = y;
  }

  /**
   * Per-tick movement, dispatched on kind and then on state. State 3 generally waits for the
   * animation to finish, then leaves the owner's shot list and disables itself.
   */
  public final void update()
  {
    if(!getEnabled())
      return;

    if (getAnimation() != null)
    {
      // Refreshes the box on a tick where the animation reports tick 0, before this tick's
      // movement.
      if (getAnimation().getTick() == 0)
      {
        rebuildBoxes();
      }
    }


    switch (kind)
    {
      case 3:
        // Example: velX -3 becomes -4 and 5 becomes 6. A velX of 0 takes the +1 branch and starts
        // moving toward positive x.
        setVelX( getVelX() < 0 ? getVelX()-1 : getVelX()+1);
        // The speed grows by 1 in magnitude every tick, away from zero. It is doubled while
        // GameLogic.reliveEnabled is set.
        posX += velX * (GameLogic.reliveEnabled ? 2 : 1);
        break;
      case 1:
        // There is no cap, so the speed grows by 4 every tick for as long as the sprite lives.
        setVelX( getVelX() + 4);
        posX += velX;
        break;
      case 4:
        switch (state)
        {
          case 1:
            break;
          case 3:
            if (getAnimation().isFinished())
            {
              if (owner != null)
              {
                if (owner.shotList != null)
                {
                  // remove from the shot list
                  owner.shotList.remove(this);
                }
              }
              setEnabled(false);
            }
            break;
          default:
            // The vertical direction reported is 1 at rest, 0 while rising and 2 while falling,
            // judged from velY before gravity is added.
            if (getVelY() == 0)
            {
              Direction.setVertical(1);
            }
            else if (getVelY() < 0)
            {
              Direction.setVertical(0);
            }
            else
            {
              Direction.setVertical(2);
            }
            // Gravity of 5 per tick, capped at 20. From velY -12 the sequence is -7, -2, 3, 8, 13,
            // 18, 20, 20.
            setVelY(getVelY() + 5);
            if (this.velY > 20) setVelY(20);
            posX += velX;
            posY += velY;
            GameController.moveActor(this);
            break;
        }
        break;
      case 23:
        switch (state)
        {
          case 1:
            break;
          case 3:
            if (getAnimation().isFinished())
            {
              if (owner != null)
              {
                if (owner.shotList != null)
                {
                  // remove from the shot list
                  owner.shotList.remove(this);
                }
              }
              setEnabled(false);
            }
            break;
          default:
          	setVelY(getVelY()+5);

          	if( this.velY > 20 ) 	setVelY(20);
            posX += velX;
            posY += velY;
            // fallSpan is the capped velY, so the probe covers 0 to velY pixels below the moved
            // position; if velY is still negative, the loop body never runs.
            int fallSpan = this.velY;
            int lastTerrain=-99;
            // Probes every pixel from 0 to the fall distance. tileAt is called again only
            // when the value might differ from the last one, and setting i past fallSpan ends the loop.
            for (int i = 0; i <= fallSpan; i++)
            {
              if(lastTerrain!=GameController.tileAt(this, 0, i))
                switch (lastTerrain=GameController.tileAt(this, 0, i))
                {
                  // An empty result ends the probe and leaves the sprite falling.
                  case -1:
                    i = this.velY + 1;
                    break;
                  case 6:
                  case 10:
                  case 11:
                  case 31:
                  case 1:
                  case 2:
                  case 4:
                  case 8:
                  case 9:
                  case 32:
                  case 99:
                    // Any of these results stops the sprite in place, marks it on the floor and
                    // switches it to state 3. In state 3 it waits for the animation to end before
                    // it leaves the list.
                    setVelX(0);
                    setVelY(0);
                    setOnFloor(true);
                    enterState(3);
                    i = fallSpan + 1;
                    break;
                }
            }
            break;

        }
        break;
      case 44:
        // Moves only vertically. The sprite ends once its bottom edge, one more step ahead, would
        // be above y 0.
        posY += velY;
        if (posY + velY + frameHeight < 0)
        {
          if (owner != null)
          {
            if (owner.shotList != null)
            {
              // remove from the shot list
              owner.shotList.remove(this);
              // The sprite is disabled only when the owner already has a shot list.
              setEnabled(false);
            }
          }
          if (owner != null)
          {
            if (owner.shotList == null)
            {
              owner.shotList = new SpriteList();
            }
            // For k = 0..3 the x offsets from the player are -112, -56, 0 and 56, and y rises 0,
            // 24, 48 and 72 pixels above this sprite. placeWithOffset then applies the new
            // sprite's own offsets.
            for (int k = 0; k < 4; k++)
            {
              MapSprite s;
              s = EffectFactory.createEffect(45, owner);
              s.enterState(2);
              s.setFacingDir(this.facingDir);

              s.placeWithOffset(GameController.getPlayer().getPosX() + ((k - 2) * 56), posY -  (k * 24));
              // Horizontal speed is launchSpeedX, with its sign taken from the facing (positive when
              // facingDir is 2).
              s.setVelX(s.isFacingDir(2) ? s.launchSpeedX : -s.launchSpeedX  );
              s.setVelY(s.launchSpeedY);
              owner.shotList.add(s);
            }

          }
        }
        break;

      case 42:
        switch (state)
        {
          case 3:
            if (getAnimation().isFinished())
            {
              if (owner != null)
              {
                if (owner.shotList != null)
                {
                  // remove from the shot list
                  owner.shotList.remove(this);
                }
              }
              setEnabled(false);
            }
            break;
          default:
            setVelY(getVelY() + stepY);  // gravity
            // velY swings back and forth: with stepY 4 from 0 it runs 4, 8, 12, then the sign
            // flips and it runs 8, 4, 0, -4, -8, -12 and flips again.
            if (Math.abs(velY) > 8)
            {
              stepY = -stepY;
              travelY = 0;
            }
            // enterState(5) fires only on the tick where travelX first enters the window [48, 48 +
            // |velX|).
            if (travelX < 48 + Math.abs(velX) && travelX >= 48)
            {
              enterState(5);
            }
            posX += velX;
            posY += velY;
            GameController.moveActor(this);
            break;
        }
        break;
      case 25:
      case 41:
      case 29:
      case 46:
      case 47:
      case 48:
      case 26:
      case 43:
        // These kinds only move horizontally; nothing in update ends them.
        posX += velX;
        break;
      case 45:
        switch (state)
        {
          case 3:
            if (getAnimation().isFinished())
            {
              if (owner != null)
              {
                if (owner.shotList != null)
                {
                  // remove from the shot list
                  owner.shotList.remove(this);
                }
              }
              setEnabled(false);
            }
            break;
          default:
            // The moved position is handed to GameController.moveActor on every tick until state
            // 3.
            posX += velX;
            posY += velY;
            GameController.moveActor(this);
            break;

        }
        break;

      case 30:
        switch (state)
        {

          case 3:
            if (getAnimation().isFinished())
            {
              if (owner != null)
              {
                if (owner.shotList != null)
                {
                  // remove from the shot list
                  owner.shotList.remove(this);
                }
              }
              setEnabled(false);
            }
            break;
          default:
            // Moves only vertically.
            posY += velY;
            GameController.moveActor(this);
            break;

        }
        break;


      case 51:
      case 52:
      case 53:
        switch (state)
        {
          case 1:
            break;
          case 3:
            if (getAnimation().isFinished())
            {
              if (owner != null)
              {
                if (owner.shotList != null)
                {
                  // remove from the shot list
                  owner.shotList.remove(this);
                }
              }
              setEnabled(false);
            }
            break;
          default:
            // Gravity here has no cap, unlike kinds 4 and 23.
            setVelY(getVelY() + stepY);  // gravity
            posX += velX;
            posY += velY;
            GameController.moveActor(this);
            break;
        }
        break;
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
        posX += velX;
        posY += velY;
        // The sprite is removed once overlapsRect finds no overlap with the view widened by 32
        // pixels on each side horizontally and 64 pixels on each side vertically.
        if (!overlapsRect(posX,posY,Viewport.getScrollX() - 32, Viewport.getScrollY() - 64, Viewport.getViewWidth() + 64,Viewport.getViewHeight() + 128))
        {
          if (owner != null)
          {
            if (owner.shotList != null)
            {
              // remove from the shot list
              owner.shotList.remove(this);
              setEnabled(false);
            }
          }
        }

        break;
      case 71:
      case 72:
      case 73:
        switch (state)
        {
          case 2:
            int fallSpan = this.velY;
            int lastTerrain=-99;
            for (int i = 0; i <= fallSpan; i++)
            {
              if(lastTerrain!=GameController.tileAt(this, 0, i))
                switch (lastTerrain=GameController.tileAt(this, 0, i))
                {
                  // Unlike the hits below, an empty result does not end the loop. The sprite is
                  // moved down by i, gains stepY, and once velY exceeds five steps it is disabled
                  // when it is off screen.
                  case -1:
                    setPosY(posY + i);
                    setVelY(getVelY() + stepY);
                    if (getVelY() > stepY * 5)
                    {
                      if (!overlapsScreen(posX, posY, 1, 1))
                      {
                        setEnabled(false);
                      }
                    }
                    break;
                  // A hit reverses velY and switches to state 5. Values 1, 2 and 99 pick a random
                  // side, 9, 4, 8 and 31 send the sprite left, and 10, 11, 6 and 32 send it right.
                  case 1:
                  case 2:
                    setVelX(MainCanvas.randomRange(0,1) == 0 ? stepX :  -stepX);
                    setPosY(posY + i);
                    setVelY( -getVelY());
                    enterState(5);
                    i = fallSpan + 1;
                    break;
                  case 9:
                  case 4:
                  case 8:
                  case 31:
                    setVelX(-stepX);
                    setPosY(posY + i);
                    setVelY( -getVelY());
                    enterState(5);
                    i = fallSpan + 1;
                    break;
                  case 10:
                  case 11:
                  case 6:
                  case 32:
                    setVelX(stepX);
                    setPosY(posY + i);
                    setVelY( -getVelY());
                    enterState(5);
                    i = fallSpan + 1;
                    break;
                  case 99:
                    setPosY(posY + i);
                    setVelX( MainCanvas.randomRange(0,1) == 0 ? stepX :  -stepX);
                    setVelY( -getVelY());
                    enterState(5);
                    i = fallSpan + 1;
                    break;
                }
            }
            break;
          case 5:
            // fly to sky
            setVelY( getVelY() * 50 / 100);
            if (getVelY() == 0)
            {
              enterState(6);
            }
            break;
          case 6:
            // fall down
            setVelY( getVelY() + stepY);
            if (!overlapsScreen(posX, posY, 1, 1))
            {
              setEnabled(false);
            }
            break;
        }
        // For these kinds, velocity is applied after the state logic in every state, on top of any
        // setPosY done by the probe.
        posX += velX;
        posY += velY;
        rebuildBoxes();
        break;
    }
    // These accumulators add |velX| and |velY| every tick. Kind 42 reads travelX and resets
    // travelY.
    travelX += Math.abs(velX);
    travelY += Math.abs(velY);
    // Runs at the end of every enabled tick, so the box matches the final position.
    rebuildBoxes();
  }

  /**
   * Example: posX 100, anchorX 10 and width 30 give a box x of 90 when facing 1 and 100+10-30 = 80
   * when facing 2, so the anchor is mirrored.
   */
  public final void rebuildBoxes()
  {
    switch (facingDir)
    {
      case 1:
        setBox(posX - anchorX, posY - anchorY, frameWidth, frameHeight);
        break;
      case 2:
        setBox(posX + anchorX - frameWidth, posY - anchorY, frameWidth, frameHeight);
        break;
      default:
        setBox(posX - anchorX, posY - anchorY, frameWidth, frameHeight);
        break;
    }
  }

  public final boolean isType(int wantedKind)
  {
    if (kind == wantedKind) return true;
    else return false;
  }

  public final void setFacingDir(int speed)
  {
    facingDir = speed;
  }

  /**
   * Example: x 100 with offsetX 10 gives 110 when facing 2 and 90 otherwise; y always loses
   * offsetY. Kinds 61-66 subtract both offsets without mirroring.
   */
  public final void placeWithOffset(int x, int y)
  {
    switch (kind)
    {
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
        setPosition(x - offsetX, y - offsetY);
        break;
      default:
        int extraOffsetX = isFacingDir(2) ? offsetX : -offsetX ;
        setPosition(x + extraOffsetX, y - offsetY);
    }
  }

}
