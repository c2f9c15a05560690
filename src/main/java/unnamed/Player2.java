/*
 * Holds the player's health, lives, score, level, coins and attack mode, and drives the player
 * sprite from state to state. enterState sets velocities, timers and flags for the new state, then
 * looks up its animation in data table 17. update moves the sprite and carries it on a platform it
 * rides. It also applies per-state animation rules and spawns attack effects through spawnEffect
 * into shotList. tryAttack and tryThrow only change attackState, and canAct uses that value to
 * decide whether a new attack or throw is allowed.
 */
package unnamed;

public final class Player2 extends Sprite2 {
   private int animOwner = 1;
   /**
    * One-shot flag: the next enterState(17) clears it and keeps the current horizontal velocity
    * instead of applying knockback.
    */
   public boolean skipKnockback;
   /**
    * Set to true only by enterState(4) when the jump starts while not moving upward.
    */
   public boolean doubleJumpReady;
   public boolean jumping;
   public boolean attached;
   /**
    * Set together with attached through attach; while both are set, update adds this platform's
    * velocity to the player's position.
    */
   private ItemSprite ridingPlatform;
   /**
    * Set to 12 when an attack state is entered and lowered by one on each update; canAct refuses
    * attack modes 33 and 36 while it is above zero.
    */
   private int attackLockTicks = 0;
   public int score;
   public int level = 1;
   public int coins;
   public boolean active;
   /**
    * Starts at 50, the throw mode, so at first canAct only checks for live shots.
    */
   public int attackState = 50;
   public ObjectList inventory;

   /**
    * Maps a first attack state to its follow-up, either 31, 32, 33 or 50, and returns -1 for any
    * other state.
    */
   public static int followUpState(int state) {
      switch(state) {
      case 31:
         return 34;
      case 32:
         return 35;
      case 33:
         return 36;
      case 50:
         return 51;
      default:
         return -1;
      }
   }

   /**
    * While relive is on, active is forced to true whatever is passed. Only here does a
    * deactivation also call refreshUnitState.
    */
   public final void setActive(boolean value) {
      if(GameLogic.reliveEnabled) {
         this.active = true;
      } else {
         this.active = value;
         if(!value) {
            GameController.refreshUnitState();
         }
      }
   }

   public final void setFlag(boolean value) {
      if(GameLogic.reliveEnabled) {
         this.active = true;
      } else {
         this.active = value;
      }
   }

   /**
    * Needs canAct and an active player. It switches to attack mode 33 but does not enter a state
    * itself.
    */
   public final boolean tryAttack() {
      if(!this.canAct()) {
         return false;
      } else if(this.active) {
         this.setAttackState(33);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Starts with 4 of 4 health and 3 lives, and sets the frame bounds for the starting state
    * before any animation exists.
    */
   public Player2() {
      this.setHealthMax(4);
      this.setHealth(4);
      this.setLivesLeft(3);
      this.updateFrameBounds();
      if(this.inventory == null) {
         this.inventory = new ObjectList();
      } else {
         this.inventory.clear();
      }

   }

   /**
    * Only modes 33 and 50 set the damage, to 1 (2 with relive) or 5. Any other mode keeps the
    * damage the player already had.
    */
   private void setAttackState(int state) {
      this.attackState = state;
      switch(this.attackState) {
      case 33:
         // The attack damage is doubled while relive is on.
         this.setAttackDamage(1 * (GameLogic.reliveEnabled?2:1));
         return;
      case 50:
         this.setAttackDamage(5);
         return;
      default:
      }
   }

   public final void addCoins(int amount) {
      this.coins += amount;
   }

   public final boolean hasCoins() {
      return this.coins > 0;
   }

   /**
    * A throw costs one coin and switches to mode 50. When canAct fails or coins is 0, nothing
    * changes and false is returned.
    */
   public final boolean tryThrow() {
      if(!this.canAct()) {
         return false;
      } else if(this.hasCoins()) {
         this.addCoins(-1);
         this.setAttackState(50);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Negative points only lower the score and never take a level away. Levels are checked only
    * after a gain.
    */
   public final void addScore(int points) {
      this.score += points;
      if(points > 0) {
         // A single gain bigger than one level's cost (300 times level) in game level 1 with the player
         // on the ground also triggers action 9.
         if(points > 300 * this.level && GameController.currentLevel == 1 && GameController.getPlayer().isOnFloor()) {
            GameController.instance.requestAction(9);
         }

         // every level costs 300 points times the current level
         int levelsGained;
         if(points > 0) {
            int gained = 0;

            // Example at level 1 with score 250 plus 400, which gives 650: 650 ≥ 300, so score
            // becomes 350 at level 2. Then 350 < 600, so the loop stops with one level gained.
            while(true) {
               int needed = 300 * this.level;
               if(this.score < needed) {
                  break;
               }

               ++gained;
               this.score -= needed;
               ++this.level;
            }

            levelsGained = gained;
         } else {
            levelsGained = 0;
         }

         if(levelsGained > 0) {
            GameLogic.playSoundEffect(5);
            // Each level gained adds one life.
            this.addLivesLeft(levelsGained);
         }
      }

   }

   public final void attach(boolean value, ItemSprite platform) {
      this.attached = value;
      this.ridingPlatform = platform;
   }

   /**
    * When facingDir is 1 the draw uses transform 2, otherwise 0.
    */
   public final void drawScrolled(int offsetX, int offsetY) {
      int transform = this.facingDir == 1?2:0;
      if(this.getAnimation() != null) {
         // while hurt the sprite blinks every other frame
         if(this.hurtTicks > 0 && !this.isState(18)) {
            // On even ticks the animation advances without being drawn, so it keeps its timing
            // while hidden. Dying in state 18 is drawn without blinking. Shots are drawn after the
            // player.
            if(this.hurtTicks % 2 == 0) {
               this.getAnimation().advance();
            } else {
               this.getAnimation().drawAligned(this.getPosX() - offsetX, this.getPosY() - offsetY, -1, 100, transform);
            }
         } else {
            this.getAnimation().drawAligned(this.getPosX() - offsetX, this.getPosY() - offsetY, -1, 100, transform);
         }
      }

      if(this.shotList != null) {
         this.shotList.drawAll(offsetX, offsetY);
      }

   }

   public final void update() {
      this.posX += this.velX;
      this.posY += this.velY;
      // In state 18 the player lets go of the platform. When the platform no longer contains the
      // player's point, the player drops into state 3 with velY 0 and is detached.
      if(this.attached && this.ridingPlatform != null) {
         if(this.isState(18)) {
            this.attach(false, null);
         } else if(this.ridingPlatform.containsPoint(this.getPosX(), this.getPosY())) {
            this.posX += this.ridingPlatform.getVelX();
            this.posY += this.ridingPlatform.getVelY();
         } else {
            if(this.getState() != 3) {
               this.enterState(3);
               this.setVelY(0);
            }

            this.attach(false, null);
         }
      }

      // The hurt countdown pauses during state 18.
      if(this.hurtTicks > 0 && !this.isState(18)) {
         --this.hurtTicks;
      }

      if(this.attackLockTicks > 0) {
         --this.attackLockTicks;
      }

      switch(this.state) {
      case 3:
         // Airborne after tick 3 holds frame 1. While velY is negative, this update's position
         // step is taken back and fallStarted is cleared.
         if(!this.isOnFloor() && this.animation.getTick() > 3) {
            this.animation.setFrame(1);
            if(this.velY != 0 && this.velY < 0) {
               this.posX -= this.velX;
               this.posY -= this.velY;
               this.fallStarted = false;
            }
         }
         break;
      case 4:
         if(!this.isOnFloor() && this.animation.getTick() > 3) {
            this.animation.setFrame(1);
            if(this.velY != 0 && this.velY < 0) {
               this.posX -= this.velX;
               this.posY -= this.velY;
               this.fallStarted = false;
            }
         }
         break;
      // On tick 0 the upward step is taken back as in states 3 and 4. After tick 4 the animation
      // is held on frame 4.
      case 7:
         if(this.animation.getTick() == 0) {
            if(this.velY != 0 && this.velY < 0) {
               this.posX -= this.velX;
               this.posY -= this.velY;
               this.fallStarted = false;
            }
            break;
         }

         if(this.animation.getTick() > 4) {
            this.animation.setFrame(4);
         }
         break;
      case 8:
         // Tick 6 sends the animation back to frame 1, and the state returns to 1 once the
         // animation finishes.
         if(this.animation.getTick() == 6) {
            this.animation.setFrame(1);
            break;
         }

         if(this.animation.isFinished()) {
            this.enterState(1);
         }
         break;
      case 18:
         this.animation.isFinished();
         break;
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
         // Melee states spawn effect 3 once, on tick 0.
         if(this.animation.getTick() == 0) {
            this.spawnEffect(3);
         }
         break;
      case 50:
      case 51:
         // Throw states spawn effect 4 on tick 1. In throw mode canAct is false while a shot is
         // alive, so only one throw effect exists at a time.
         if(this.animation.getTick() == 1 && this.canAct()) {
            this.spawnEffect(4);
         }
         break;
      default:
         break;
      }

      // The box is rebuilt after the state rules have changed the position. Then every non-null
      // inventory item is updated.
      this.rebuildBoxes();
      if(this.inventory != null) {
         for(int index = 0; index < this.inventory.size; ++index) {
            Sprite2 item;
            if((item = this.inventory.get(index)) != null) {
               item.update();
            }
         }
      }

   }

   /**
    * Shots move only when the caller calls this; update does not move them.
    */
   public final void updateShots() {
      if(this.shotList != null) {
         this.shotList.updateAll();
      }
   }

   /**
    * Each state sets its velocities, flags and timers before being stored. States 34, 35, 50 and
    * 51 return early when canAct fails, so state, bounds and animation stay as they were.
    */
   public final void enterState(int newState) {
      switch(newState) {
      case 1:
      case 19:
         this.setVelX(0);
         this.setVelY(0);
         this.jumping = false;
         break;
      case 3:
      case 10:
         this.setOnFloor(false);
         this.fallStarted = false;
         break;
      case 4:
         this.jumping = true;
         if(this.velY < 0) {
            this.fallStarted = false;
            break;
         }

         this.doubleJumpReady = true;
         break;
      case 12:
         this.setBlocked(true);
         break;
      case 17:
         // Hurt lasts 36 updates. Knockback is -6 when facing 2, otherwise 6, with an upward velY
         // of -4.
         this.hurtTicks = 36;
         this.setOnFloor(false);
         if(this.skipKnockback) {
            this.skipKnockback = false;
         } else {
            this.setVelX(this.isFacingDir(2)?-6:6);
         }

         this.setVelY(-4);
         break;
      case 18:
         // Dying clears held keys and always knocks the player back, with no skipKnockback check.
         GameLogic.resetKeyState();
         this.setOnFloor(false);
         this.setVelX(this.isFacingDir(2)?-6:6);
         this.setVelY(-4);
         break;
      case 31:
      case 32:
      case 33:
         this.attackLockTicks = 12;
         this.setVelX(0);
         this.setVelY(0);
         break;
      case 34:
      case 35:
      case 51:
         if(!this.canAct()) {
            return;
         }

         this.attackLockTicks = 12;
         break;
      case 36:
         this.attackLockTicks = 12;
         break;
      case 50:
         if(!this.canAct()) {
            return;
         }

         this.setVelX(0);
         this.setVelY(0);
         break;
      default:
         break;
      }

      // updateFrameBounds reads the state, so the new state is stored first.
      this.state = newState;
      this.updateFrameBounds();
      // animOwner is the owner key matched against column 0 of the animation table.
      int owner = this.animOwner;
      // table 17 is loaded once and lists the animation for each sprite and state
      if(PlayerHolder.animationTable == null) {
         if((PlayerHolder.animationTable = DataTables.getTable(17)) == null) {
            PlayerHolder.animationRows = null;
         } else {
            // Each line is split on "|" only to count its fields; the values come from
            // parseIntField column by column. If table 17 is missing, animationTable stays null
            // and the load is tried again on the next call.
            PlayerHolder.animationRows = new int[PlayerHolder.animationTable.count][];

            for(int row = 0; row < PlayerHolder.animationRows.length; ++row) {
               String[] fields = TextBox.split(PlayerHolder.animationTable.getLine(row), "|");
               PlayerHolder.animationRows[row] = new int[fields.length];

               for(int col = 0; col < PlayerHolder.animationRows[row].length; ++col) {
                  PlayerHolder.animationRows[row][col] = DataTables.parseIntField(PlayerHolder.animationTable.getLine(row), col);
               }
            }
         }
      }

      if(PlayerHolder.animationRows != null) {
         for(int row = 0; row < PlayerHolder.animationRows.length; ++row) {
            // The first row whose owner and state match is used. Columns 2 and 3 go to addFrames,
            // column 4 above 0 is passed to the Animation constructor, and columns 5 and 6 give
            // the delay and the sprite id.
            if(PlayerHolder.animationRows[row][0] == owner && PlayerHolder.animationRows[row][1] == newState) {
               Animation anim;
               (anim = new Animation(PlayerHolder.animationRows[row][4] > 0)).addFrames(PlayerHolder.animationRows[row][2], PlayerHolder.animationRows[row][3]);
               anim.setDelay(PlayerHolder.animationRows[row][5]);
               anim.setSpriteId(PlayerHolder.animationRows[row][6]);
               this.setAnimation(anim);
               // A player entering state 4 while moving upward starts that animation at frame 2.
               if(newState == 4 && this.velY < 0) {
                  anim.setFrame(2);
               }
               return;
            }
         }
      }

      // When no row matches, the animation becomes null, and drawScrolled then draws only the
      // shots.
      this.setAnimation(null);
   }

   /**
    * Rules by attackState: 33 and 36 are blocked while attackLockTicks > 0, 50 and 51 are blocked
    * while shotList holds any shot, and every other mode may act.
    */
   private boolean canAct() {
      switch(this.attackState) {
      case 33:
      case 36:
         if(this.attackLockTicks > 0) {
            return false;
         }
         break;
      case 50:
      case 51:
         if(this.shotList != null && this.shotList.size > 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * fireShot runs first. The effect takes the player's facing and position, gets a positive
    * launchSpeedX when facing 2 and a negative one otherwise, and is added to shotList.
    */
   private void spawnEffect(int effectType) {
      super.fireShot();
      MapSprite effect;
      (effect = EffectFactory.createEffect(effectType, this)).enterState(2);
      effect.setFacingDir(this.facingDir);
      effect.placeWithOffset(this.posX, this.posY);
      int speedX;
      if(effect.isFacingDir(2)) {
         speedX = effect.launchSpeedX;
      } else {
         speedX = -effect.launchSpeedX;
      }

      effect.setVelX(speedX);
      effect.setVelY(effect.launchSpeedY);
      this.shotList.add(effect);
   }

   /**
    * State 8 uses bounds (48, 18, 36, 18); every other state uses (24, 56, 12, 56).
    */
   private void updateFrameBounds() {
      switch(this.getState()) {
      case 8:
         this.setFrameBounds(48, 18, 36, 18);
         return;
      default:
         this.setFrameBounds(24, 56, 12, 56);
      }
   }

   /**
    * Facing 2 mirrors the box around posX. With posX 100, anchorX 30 and frameWidth 48, facing 1
    * gives a left edge of 70 and facing 2 gives 82. Any other facing leaves the box as it was.
    */
   public final void rebuildBoxes() {
      switch(this.facingDir) {
      case 1:
         this.setBox(this.posX - this.anchorX, this.posY - this.anchorY, this.frameWidth, this.frameHeight);
         return;
      case 2:
         this.setBox(this.posX + this.anchorX - this.frameWidth, this.posY - this.anchorY, this.frameWidth, this.frameHeight);
         return;
      default:
      }
   }

   public final void setHealthMax(int value) {
      // The current value is checked, not the new one; once healthMax is 10 or more, every later set
      // gives 10.
      if(this.getHealthMax() >= 10) {
         value = 10;
      }

      this.healthMax = value;
   }

   public final void changeHealth(int delta) {
      // A gain is capped at healthMax. A loss takes a life only through the state 18 handling
      // outside this method; livesLeft is not lowered here.
      this.health += delta;
      if(delta < 0) {
         // With no health and no lives left the player dies for good; with lives left, state
         // 18 runs after sound effect 9; otherwise only state 17, the hurt knockback, runs.
         if(this.getHealth() <= 0 && this.getLivesLeft() <= 0) {
            this.setHealth(0);
            this.setLivesLeft(0);
            this.setActive(false);
            this.enterState(18);
         } else if(this.getHealth() <= 0 && this.getLivesLeft() > 0) {
            GameLogic.playSoundEffect(9);
            this.enterState(18);
         } else {
            this.enterState(17);
         }
      } else if(this.health > this.healthMax) {
         this.health = this.healthMax;
      }

   }
}
