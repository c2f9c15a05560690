package unnamed;

public final class Player2 extends Sprite2 {
   private int frameDelay = 1;
   public boolean wasFlipped;
   public boolean attackFlag;
   public boolean jumpFlag;
   public boolean attached;
   private ItemSprite collider;
   private int invulnerableTicks = 0;
   public int score;
   public int level = 1;
   public int coins;
   public boolean active;
   public int state3 = 50;
   public ObjectList inventory;

   /**
    * Maps a base state to its follow-up state; unknown states give -1.
    */
   public static int rotateTransform(int state) {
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

   public final void setActive(boolean value) {
      // While relive is on, the player can never be made inactive.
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

   public final boolean tryAttack() {
      if(!this.canAct()) {
         return false;
      } else if(this.active) {
         this.setState(33);
         return true;
      } else {
         return false;
      }
   }

   public Player2() {
      this.setAmmo(4);
      this.setHealth(4);
      this.setDistance(3);
      this.updateHitbox();
      if(this.inventory == null) {
         this.inventory = new ObjectList();
      } else {
         this.inventory.clear();
      }

   }

   private void setState(int state) {
      this.state3 = state;
      switch(this.state3) {
      case 33:
         // The attack phase is doubled while relive is on.
         this.setPhase(1 * (GameLogic.reliveEnabled?2:1));
         return;
      case 50:
         this.setPhase(5);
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

   public final boolean tryThrow() {
      if(!this.canAct()) {
         return false;
      } else if(this.hasCoins()) {
         this.addCoins(-1);
         this.setState(50);
         return true;
      } else {
         return false;
      }
   }

   public final void addScore(int points) {
      this.score += points;
      if(points > 0) {
         // A single gain bigger than one level's cost (300 times level) in game level 1 with the player
         // on the ground also triggers action 9.
         if(points > 300 * this.level && GameController.currentLevel == 1 && GameController.getPlayer().getAlive()) {
            GameController.instance.requestAction(9);
         }

         // every level costs 300 points times the current level
         int levelsGained;
         if(points > 0) {
            int gained = 0;

            // Spends score level by level: at level 1 with 700 points, 300 then 600 is needed, so
            // one level is gained and 400 remains.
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
            (new int[1])[0] = 3;
            (new int[1])[0] = 3;
            GameLogic.playSoundEffect(5);
            // Each level gained adds one to distance.
            this.addDistance(levelsGained);
         }
      }

   }

   public final void attach(boolean value, ItemSprite platform) {
      this.attached = value;
      this.collider = platform;
   }

   public final void onPositionChanged(int offsetX, int offsetY) {
      int transform = this.animSpeed == 1?2:0;
      if(this.getAnimation() != null) {
         // while hurt the sprite blinks every other frame
         if(this.gravity > 0 && !this.isState(18)) {
            // Even counts advance the animation without drawing, which makes the blink.
            if(this.gravity % 2 == 0) {
               this.getAnimation().advance();
            } else {
               this.getAnimation().drawAligned(this.getPosX() - offsetX, this.getPosY() - offsetY, -1, 100, transform);
            }
         } else {
            this.getAnimation().drawAligned(this.getPosX() - offsetX, this.getPosY() - offsetY, -1, 100, transform);
         }
      }

      if(this.collisionList != null) {
         this.collisionList.drawAll(offsetX, offsetY);
      }

   }

   public final void update() {
      this.posX += this.velX;
      this.posY += this.velY;
      // While on a platform the player moves with it; leaving its area drops the player into state
      // 3 with vertical speed cleared.
      if(this.attached && this.collider != null) {
         if(this.isState(18)) {
            this.attach(false, null);
         } else if(this.collider.containsPoint(this.getPosX(), this.getPosY())) {
            this.posX += this.collider.getVelX();
            this.posY += this.collider.getVelY();
         } else {
            if(this.getState() != 3) {
               this.onFrame(3);
               this.setVelY(0);
            }

            this.attach(false, null);
         }
      }

      if(this.gravity > 0 && !this.isState(18)) {
         --this.gravity;
      }

      if(this.invulnerableTicks > 0) {
         --this.invulnerableTicks;
      }

      switch(this.state) {
      case 3:
         // In states 3 and 4, a dead player past tick 3 holds frame 1, and upward movement this
         // frame is undone.
         if(!this.getAlive() && this.animation.getTick() > 3) {
            this.animation.setFrame(1);
            if(this.velY != 0 && this.velY < 0) {
               this.posX -= this.velX;
               this.posY -= this.velY;
               this.solid = false;
            }
         }
         break;
      case 4:
         if(!this.getAlive() && this.animation.getTick() > 3) {
            this.animation.setFrame(1);
            if(this.velY != 0 && this.velY < 0) {
               this.posX -= this.velX;
               this.posY -= this.velY;
               this.solid = false;
            }
         }
         break;
      case 7:
         if(this.animation.getTick() == 0) {
            if(this.velY != 0 && this.velY < 0) {
               this.posX -= this.velX;
               this.posY -= this.velY;
               this.solid = false;
            }
            break;
         }

         if(this.animation.getTick() > 4) {
            this.animation.setFrame(4);
         }
         break;
      case 8:
         if(this.animation.getTick() == 6) {
            this.animation.setFrame(1);
            break;
         }

         if(this.animation.isFinished()) {
            this.onFrame(1);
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
         if(this.animation.getTick() == 0) {
            this.spawnEffect(3);
         }
         break;
      case 50:
      case 51:
         if(this.animation.getTick() == 1 && this.canAct()) {
            this.spawnEffect(4);
         }
         break;
      default:
         break;
      }

      // The box is rebuilt after all moves so hit tests use this frame's position.
      this.reset();
      if(this.inventory != null) {
         for(int index = 0; index < this.inventory.size; ++index) {
            Sprite2 item;
            if((item = this.inventory.get(index)) != null) {
               item.update();
            }
         }
      }

   }

   public final void updateAttached() {
      if(this.collisionList != null) {
         this.collisionList.updateAll();
      }
   }

   public final void onFrame(int newState) {
      switch(newState) {
      case 1:
      case 19:
         this.setVelX(0);
         this.setVelY(0);
         this.jumpFlag = false;
         break;
      case 3:
      case 10:
         this.setAlive(false);
         this.solid = false;
         break;
      case 4:
         this.jumpFlag = true;
         if(this.velY < 0) {
            this.solid = false;
            break;
         }

         this.attackFlag = true;
         break;
      case 12:
         this.setBlocked(true);
         break;
      case 17:
         this.gravity = 36;
         this.setAlive(false);
         if(this.wasFlipped) {
            this.wasFlipped = false;
         } else {
            this.setVelX(this.matchesAnimSpeed(2)?-6:6);
         }

         this.setVelY(-4);
         break;
      case 18:
         GameLogic.resetKeyState();
         this.setAlive(false);
         this.setVelX(this.matchesAnimSpeed(2)?-6:6);
         this.setVelY(-4);
         break;
      case 31:
      case 32:
      case 33:
         // Attack states give 12 ticks during which canAct refuses a new attack.
         this.invulnerableTicks = 12;
         this.setVelX(0);
         this.setVelY(0);
         break;
      case 34:
      case 35:
      case 51:
         // These states do nothing, not even a state change, when the player cannot act.
         if(!this.canAct()) {
            return;
         }

         this.invulnerableTicks = 12;
         break;
      case 36:
         this.invulnerableTicks = 12;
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

      this.state = newState;
      this.updateHitbox();
      // frameDelay is the owner key matched against column 0 of the animation table.
      int owner = this.frameDelay;
      // table 17 is loaded once and lists the animation for each sprite and state
      if(SharedState.holder == null) {
         if((SharedState.holder = DataTables.getTable(17)) == null) {
            SharedState.cellTable = null;
         } else {
            SharedState.cellTable = new int[SharedState.holder.count][];

            for(int row = 0; row < SharedState.cellTable.length; ++row) {
               String[] fields = TextBox.split(SharedState.holder.getLine(row), "|");
               SharedState.cellTable[row] = new int[fields.length];

               for(int col = 0; col < SharedState.cellTable[row].length; ++col) {
                  SharedState.cellTable[row][col] = DataTables.parseIntField(SharedState.holder.getLine(row), col);
               }
            }
         }
      }

      if(SharedState.cellTable != null) {
         for(int row = 0; row < SharedState.cellTable.length; ++row) {
            if(SharedState.cellTable[row][0] == owner && SharedState.cellTable[row][1] == newState) {
               Animation anim;
               (anim = new Animation(SharedState.cellTable[row][4] > 0)).addFrames(SharedState.cellTable[row][2], SharedState.cellTable[row][3]);
               anim.setDelay(SharedState.cellTable[row][5]);
               anim.setSpriteId(SharedState.cellTable[row][6]);
               this.setAnimation(anim);
               // A player entering state 4 while moving upward starts that animation at frame 2.
               if(newState == 4 && this.velY < 0) {
                  anim.setFrame(2);
               }
               return;
            }
         }
      }

      // With no matching row the sprite has no animation, and drawing is skipped.
      this.setAnimation(null);
   }

   private boolean canAct() {
      switch(this.state3) {
      case 33:
      case 36:
         if(this.invulnerableTicks > 0) {
            return false;
         }
         break;
      case 50:
      case 51:
         // A throw waits until earlier thrown effects are gone.
         if(this.collisionList != null && this.collisionList.size > 0) {
            return false;
         }
      }

      return true;
   }

   private void spawnEffect(int effectType) {
      super.initCollisionList();
      MapSprite effect;
      (effect = EffectFactory.createEffect(effectType, this)).onFrame(2);
      effect.setAnimSpeed(this.animSpeed);
      effect.setScreenPos(this.posX, this.posY);
      int speedX;
      // The effect moves by half its width per frame in the facing direction.
      if(effect.matchesAnimSpeed(2)) {
         speedX = effect.halfWidth;
      } else {
         speedX = -effect.halfWidth;
      }

      effect.setVelX(speedX);
      effect.setVelY(effect.halfHeight);
      this.collisionList.add(effect);
   }

   private void updateHitbox() {
      switch(this.getState()) {
      case 8:
         this.setFrameBounds(48, 18, 36, 18);
         return;
      default:
         this.setFrameBounds(24, 56, 12, 56);
      }
   }

   public final void reset() {
      switch(this.animSpeed) {
      // Facing 2 mirrors the box around the anchor so it matches the flipped frame.
      case 1:
         this.setBox(this.posX - this.anchorX, this.posY - this.anchorY, this.frameWidth, this.frameHeight);
         return;
      case 2:
         this.setBox(this.posX + this.anchorX - this.frameWidth, this.posY - this.anchorY, this.frameWidth, this.frameHeight);
         return;
      default:
      }
   }

   public final void setAmmo(int value) {
      // The current value is checked, not the new one; once ammo is 10 or more, every later set
      // gives 10.
      if(this.getAmmo() >= 10) {
         value = 10;
      }

      this.ammo = value;
   }

   public final void changeHealth(int delta) {
      this.health += delta;
      if(delta < 0) {
         // With no health and no distance left the player dies for good; with distance left, state
         // 18 runs with a cooldown of 9; otherwise only state 17, the hurt knockback, runs.
         if(this.getHealth() <= 0 && this.getDistance() <= 0) {
            this.setHealth(0);
            this.setDistance(0);
            this.setActive(false);
            this.onFrame(18);
         } else if(this.getHealth() <= 0 && this.getDistance() > 0) {
            GameLogic.playSoundEffect(9);
            this.onFrame(18);
         } else {
            this.onFrame(17);
         }
      } else if(this.health > this.ammo) {
         this.health = this.ammo;
      }

   }
}
