/*
 * Configures a monster from the first row of table 11 whose column 0 equals its type, and picks an
 * animation for each state from table 10. Each update moves the monster by its velocity with a
 * small vertical bob. Both tables are loaded once into static fields on MonsterHolder and shared
 * by every monster. update disables a monster once it leaves the map, and types 6 to 8 also expire
 * after 96 lifetime ticks counted by advanceLifetime. Type 21 sets engine flag 34 when it comes
 * near the player.
 */
package unnamed;

public final class Monster extends ItemSprite {
  private int lifeTicks = 0;
  public int collectIndex = -1;
  private int frameCount;

  /**
   * Each monster starts its bob at a value from MainCanvas.randomRange(0, 2), so monsters made
   * together need not bob in step.
   */
  private int bounceOffset = MainCanvas.randomRange(0, 2);
  private int bounceDir = 1;

  public Monster() {
    lifeTicks = 0;
    collectIndex = -1;
  }

  public Monster(int type) {
    lifeTicks = 0;
    collectIndex = -1;
    loadConfig(type);
    // A monster built with a type starts disabled.
    setEnabled(false);
  }

  public final void loadConfig(int type) {
    spriteType = type;
    if (MonsterHolder.statsTable == null) {
      MonsterHolder.statsTable = DataTables.getTable(11);
    }

    String[] rows = DataTables.filterRows(MonsterHolder.statsTable, new int[] { 0 },
        new String[] { String.valueOf(this.getType()) });
    // With no matching row only spriteType changes, and every other stat keeps its previous value.
    if (rows == null || rows.length < 1) {
      return;
    }
    String record = rows[0];

    setFacingDir(DataTables.parseIntField(record, 1));
    setBaseSpeedX(DataTables.parseIntField(record, 2));
    setBaseSpeedY(DataTables.parseIntField(record, 3));
    // Velocity is copied from the two base speeds, so these must follow the two setters above.
    velX = this.getBaseSpeedX();
    setVelY(this.getBaseSpeedY());
    setAttackRange(DataTables.parseIntField(record, 4));
    setAttackPower(DataTables.parseIntField(record, 5));
    setSpawnOffsetX(DataTables.parseShortField(record, 6));
    setSpawnOffsetY(DataTables.parseShortField(record, 7));
    this.setFrameBounds(DataTables.parseIntField(record, 10), DataTables.parseIntField(record, 11),
        DataTables.parseIntField(record, 8), DataTables.parseIntField(record, 9));
    this.setPatrolRangeX(DataTables.parseIntField(record, 12));
    this.setPatrolRangeY(DataTables.parseIntField(record, 13));
  }

  public final void enterState(int newState) {
    state = newState;
    // Table 10 is parsed once into a shared int table
    if (MonsterHolder.animationTable == null) {
      // If table 10 is missing, animationTable stays null, so the load is retried on every call and no
      // animation is set.
      if ((MonsterHolder.animationTable = DataTables.getTable(10)) == null) {
        MonsterHolder.animationRows = null;
      } else {
        MonsterHolder.animationRows = new int[MonsterHolder.animationTable.count][];
        for (int i = 0; i < MonsterHolder.animationRows.length; i++) {
          String[] item = TextBox.split(MonsterHolder.animationTable.getLine(i), "|");
          MonsterHolder.animationRows[i] = new int[item.length];
          for (int j = 0; j < MonsterHolder.animationRows[i].length; j++) {
            MonsterHolder.animationRows[i][j] = DataTables.parseIntField(MonsterHolder.animationTable.getLine(i), j);
          }
        }
      }
    }

    Animation animation = null;
    if (MonsterHolder.animationRows != null) {
      for (int i = 0; i < MonsterHolder.animationRows.length; i++) {
        // Columns: 0 type, 1 state, 2 first frame, 3 frame count, 4 loops when above 0, 5 delay, 6
        // sprite id. The first matching row wins; with no match the animation becomes null.
        if (MonsterHolder.animationRows[i][0] == this.spriteType && MonsterHolder.animationRows[i][1] == newState) {
          // A row 3|1|20|4|1|2|7 gives type 3 in state 1 a looping animation of frames 20 to 23,
          // each held for 3 advances and drawn with sprite 7.
          animation = new Animation(MonsterHolder.animationRows[i][4] > 0);
          animation.addFrames(MonsterHolder.animationRows[i][2], MonsterHolder.animationRows[i][3]);
          animation.setDelay(MonsterHolder.animationRows[i][5]);
          animation.setSpriteId(MonsterHolder.animationRows[i][6]);
          break;
        }
      }
    }

    this.setAnimation(animation);
  }

  public final void fireShot() {

  }

  public final void setVelX(int newVelX) {
    velX = newVelX;
  }

  public final void rebuildBoxes() {
    // The body box is placed by the anchor offset, while the hit box sits attackBoxX to the right
    // of and attackBoxY above the position; for posY 100 and attackBoxY 30 the hit box top is 70.
    this.setBox(posX - anchorX, posY - anchorY, frameWidth, frameHeight);
    this.setHitBox(posX + attackBoxX, posY - attackBoxY, attackBoxWidth, attackBoxHeight);
  }

  public final void drawScrolled(int offsetX, int offsetY) {
    if (!this.getEnabled()) {
      return;
    }
    if (this.getAnimation() == null) {
      return;
    }
    // drawAligned advances the animation itself, so both branches step it the same way and an
    // off-screen monster keeps its timing.
    if (Sprite2.isNearScreen(this)) {
      this.getAnimation().drawAligned(this.getPosX() - offsetX, this.getPosY() - offsetY, -1, 100, 0);
    } else {
      this.getAnimation().advance();
    }
  }

  public final void advanceLifetime() {
    if (!this.getEnabled()) {
      return;
    }
    // lifeTicks counts for every enabled type, but only types 6 to 8 read it.
    this.lifeTicks++;
    // Only types 6, 7 and 8 expire, once lifeTicks passes 96; every other type returns here.
    switch (this.spriteType) {
      default:
        return;
      case 6:
      case 7:
      case 8:
    }

    if (this.lifeTicks <= 96) {
      return;
    }
    this.setEnabled(false);
  }

  public final void update() {
    if (!this.getEnabled()) {
      return;
    }
    this.frameCount++;
    posX += velX;
    posY += velY;
    // Leaving the map rectangle, grown by the frame size, disables the monster.
    if (!SimpleGroups.inRect(posX, posY, -frameWidth, -frameHeight, GameController.camera.getMapPixelWidth() + frameWidth,
        GameController.camera.getMapPixelHeight() + frameHeight)) {
      this.setEnabled(false);
    }
    switch (this.spriteType) {
      default:
        // Every second update bounceOffset steps by bounceDir and is added to posY. Starting from
        // 0 with direction 1 that adds 1, 2 and 3, then the direction flips and the offset resets,
        // adding -1, -2 and -3, so each cycle nets zero.
        if (frameCount % 2 == 0) {
          bounceOffset += bounceDir;
          posY += bounceOffset;
          if (Math.abs(bounceOffset) > 2) {
            bounceDir = -bounceDir;
            bounceOffset = 0;
          }
        }

        this.setBox(posX - anchorX, posY - anchorY, frameWidth, frameHeight);
        break;
      case 6:
      case 7:
      case 8:
        // Types 6 to 8 have their box raised 10 pixels, and they are also disabled here once
        // lifeTicks passes 96, which only advanceLifetime increases.
        this.setBox(posX - anchorX, posY - anchorY - 10, frameWidth, frameHeight);
        if (lifeTicks > 96)
          this.setEnabled(false);
        break;
      case 21:
        // While within 100 pixels of the player horizontally and while GameLogic.sceneLoaded is
        // false, type 21 sets engine flag 34 on each update. It still gets its box, and returning
        // here ends the update just as a break would.
        if (Math.abs(posX - GameController.getPlayer().getPosX()) < 100 && !GameLogic.sceneLoaded) {
          GameController.engine.setFlag(34, true);
        }

        this.setBox(posX - anchorX, posY - anchorY, frameWidth, frameHeight);
        return;
    }

  }
}
