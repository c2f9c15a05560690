/*
 * Runs one boss-style enemy: each update moves it through an encounter stage machine and then a
 * per-kind action machine, and finally applies its velocity and updates its shots. The encounter
 * side waits for the player to reach the enemy's region and fires numbered story events through
 * GameController. It can also wait on a companion GameScene before marking itself as
 * GameController.bossTarget, and it disables the enemy after its death animation. The action side
 * covers idling, walking, bullet attacks, a summoned minion, a bouncing jump and a back-and-forth
 * charge. Each state change goes through enterState, which reloads the animation from TableLoader.
 * setKind loads the enemy's stats, clip rectangle and debris from a table row. buildCompanionScene
 * must run before begin, or before stage state 1 is reached, because neither one checks the scene
 * for null.
 */
package unnamed;

/**
 * kind picks the behaviour branch in update and enterState. stageState follows the encounter,
 * while the inherited state field holds the current action; the two change on their own schedules.
 */
public final class Enemy extends Sprite2 {
    /**
     * Set by setKind and matched against column 0 of the stats table; update and enterState have
     * branches for kinds 1 to 6 only.
     */
    private int kind;
    /**
     * Values set in the shown code: 0 before the encounter, 1 while the companion scene runs, 2
     * once it has cleared, 3 when story event 2 starts the fight at once, 4 after the death-frame
     * event 3, and 5 when the enemy is finished.
     */
    private int stageState;
    /**
     * Created by buildCompanionScene. update and drawScrolled skip it when it is null, but begin
     * and stage state 1 call it directly.
     */
    private GameScene companionScene;

    /**
     * Entering stage state 1 plays sound 4; the scene is then enabled and started. From the next
     * update on, stage state 1 polls it until allCleared.
     */
    public final void begin() {
        this.enterStageState(1);
        this.companionScene.setEnabled(true);
        this.companionScene.start();
    }

    public final void buildCompanionScene() {
        // Empties the shared static item list before a new scene is created, so the new scene does
        // not start with the old scene's items.
        if (GameScene.items != null) {
            GameScene.items.clearAll();
        }
        if (this.companionScene != null) {
            this.companionScene = null;
        }

        this.companionScene = new GameScene();
        // Example: currentLevel 8 gives variant 2 and currentLevel 11 gives variant 4, while
        // currentLevel 3 keeps 0.
        int variant = 0;
        // Levels without a case here use variant 0.
        switch (GameController.currentLevel) {
            case 2:
                variant = 5;
                break;
            case 5:
                variant = 1;
                break;
            case 8:
                variant = 2;
                break;
            case 10:
                variant = 3;
                break;
            case 11:
                variant = 4;
        }

        this.companionScene.loadLevel(variant);
        // The scene sits 86 pixels above the enemy's position and stays disabled until begin
        // enables it.
        this.companionScene.setPosition(this.posX, this.posY - 86);
        this.companionScene.setEnabled(false);
    }

    public final void drawScrolled(int offsetX, int offsetY) {
        // Facing 2 is the direction that update pairs with positive x speed; that direction draws
        // with alignment 0 and any other facing draws with alignment 2.
        int alignment = this.facingDir == 2 ? 0 : 2;
        if (this.getEnabled() && this.getAnimation() != null) {
            // Off the padded screen region the frame is not drawn, but advance still moves the
            // animation on, so the isFinished and tick checks in update keep progressing while the
            // enemy is off screen.
            if (overlapsRegion(this, -120, -160, 480, 640)) {
                this.getAnimation().drawAligned(this.getPosX() - offsetX, this.getPosY() - offsetY, -1, 100, alignment);
            } else {
                this.getAnimation().advance();
            }
        }

        // The companion scene, debris and shots are drawn even when the enemy itself is disabled,
        // so they stay visible after it dies.
        if (this.companionScene != null) {
            this.companionScene.drawScrolled(offsetX, offsetY);
        }

        int index;
        if (this.debrisPieces != null) {
            // Debris is drawn after the body, so it lands on top of it. This loop calls each slot
            // directly, so it relies on setKind filling every slot.
            for (index = 0; index < this.debrisPieces.length; ++index) {
                this.debrisPieces[index].drawScrolled(offsetX, offsetY);
            }
        }

        if (this.shotList != null) {
            this.shotList.drawAll(offsetX, offsetY);
        }

    }

    /**
     * Reset to 0 by enterStageState and raised by one on each enabled update.
     */
    private int stageTicks;
    /**
     * True during the return leg of a patrol or jump. savedDistance keeps the outward distance so
     * the return leg can stop after covering about the same ground.
     */
    private boolean turning;
    private int savedDistance;
    /**
     * Used only by the kind 6 jump: 0 while rising, where the upward speed is damped each tick,
     * and 1 while falling, where the ground is probed.
     */
    private int jumpMode;
    /**
     * Fall acceleration added while the jump probe finds empty tiles; with 3, the fall speed grows
     * by 3 for each empty run met.
     */
    private int fallAccel = 3;
    /**
     * Entering stage state 1 or 3 plays sound 4, and every entry restarts stageTicks.
     */
    private void enterStageState(int newState) {
        this.stageState = newState;
        this.stageTicks = 0;
        switch (this.stageState) {
            case 0:
            default:
                break;
            case 1:
                GameLogic.playSound(4);
                break;
            case 3:
                GameLogic.playSound(4);
        }

    }

    private boolean isStageState(int value) {
        return this.stageState == value;
    }

    /**
     * Order per tick: drop a disabled minion, count ticks, update the companion scene, run the
     * stage machine, handle death in state 4, run the action machine, and only then apply
     * velocity. Velocity set this tick therefore moves the enemy in this same tick.
     */
    public final void update() {
        if (!this.getEnabled()) {
            return;
        }
        // A minion that has been disabled, for example by enterState(4) on kind 2, is removed from
        // the controller here. Clearing the slot lets state 13 summon another one.
        if (this.activeMinion != null && !this.activeMinion.getEnabled()) {
            GameController.dropFighter(this.activeMinion);
            this.activeMinion = null;
        }
        // stateTicks is raised before any state code runs, so the first update after enterState
        // sees 1. The death branch relies on this when it launches debris.
        ++this.stateTicks;
        ++this.stageTicks;
        if (this.companionScene != null) {
            this.companionScene.update();
        }

        switch (this.stageState) {
            // Stage 0 waits for the player to stand on the floor inside the enemy's region; each
            // story-event call sits last in its condition, so it only runs once every other check
            // has passed.
            case 0:
                switch (this.kind) {
                    default:
                        break;
                    case 3:
                        // Kind 3 uses a wider horizontal band, reaching 200 pixels further back
                        // and adding 800 to the far bound, over the full map height. Unlike the
                        // check below, it does not require that no scene is loaded.
                        if (GameController.getPlayer().isOnFloor() && this.getEnabled() && SimpleGroups.inRect(GameController.getPlayer().getPosX(), GameController.getPlayer().getPosY(), this.clipX + GameController.getPlayer().frameWidth - 200, 0, this.clipX + this.clipWidth + 800, GameController.camera.getMapPixelHeight()) && GameController.runStoryEvent(this.mapSpawnId, 2)) {
                            this.enterStageState(3);
                            GameController.bossTarget = this;
                            GameController.bossFight = true;
                        }
                }

                // The other kinds trigger only while no scene is loaded, inside the clip
                // rectangle's horizontal span. Kind 3 lands in the empty case below, so it can
                // only start through the branch above.
                if (GameController.getPlayer().isOnFloor() && !GameLogic.sceneLoaded && this.getEnabled() && SimpleGroups.inRect(GameController.getPlayer().getPosX(), GameController.getPlayer().getPosY(), this.clipX + GameController.getPlayer().frameWidth, 0, this.clipX + this.clipWidth, GameController.camera.getMapPixelHeight())) {
                    switch (this.kind) {
                        case 1:
                        case 2:
                        case 6:
                            // Story event 2 succeeding skips the companion scene: the enemy goes
                            // straight to stage 3 and becomes the boss target.
                            if (GameController.runStoryEvent(this.mapSpawnId, 2)) {
                                this.enterStageState(3);
                                GameController.bossFight = true;
                                GameController.bossTarget = this;
                            }
                            break;
                        case 3:
                        default:
                            break;
                        // Kind 5 tries event 2 first. Only if that fails does event 0 move it to
                        // stage 1; in that case bossFight is set, but bossTarget waits until the
                        // companion scene clears.
                        case 5:
                            if (GameController.runStoryEvent(this.mapSpawnId, 2)) {
                                this.enterStageState(3);
                                GameController.bossFight = true;
                                GameController.bossTarget = this;
                            } else if (GameController.runStoryEvent(this.mapSpawnId, 0)) {
                                this.enterStageState(1);
                                GameController.bossFight = true;
                            }
                            break;
                        case 4:
                            // Kind 4 can only enter through event 0, so it always passes through
                            // the companion-scene stage.
                            if (GameController.runStoryEvent(this.mapSpawnId, 0)) {
                                this.enterStageState(1);
                                GameController.bossFight = true;
                            }
                    }
                }
                break;
            case 1:
                // State 1 waits for the companion scene to clear before it becomes the boss target
                // and moves to state 2.
                if (this.companionScene.allCleared()) {
                    GameController.bossTarget = this;
                    switch (this.kind) {
                        case 1:
                        case 2:
                        case 3:
                        default:
                            break;
                        case 4:
                            // Kind 4 reports the scene clearing as event 1 on its own spawn id.
                            GameController.runStoryEvent(this.mapSpawnId, 1);
                            break;
                        case 5:
                            // Kind 5 passes the fixed event id 18 rather than its own mapSpawnId.
                            GameController.runStoryEvent(18, 1);
                    }

                    this.enterStageState(2);
                }
        }

        // Death (state 4) is handled here. The switch after this one has no kind branch for state
        // 4, so nothing else acts while the enemy is dying.
        switch (this.state) {
            case 4:
                this.setVelX(0);
                if (this.getAnimation().isFinished()) {
                    // The else branch below holds stateTicks at 0 until the animation finishes.
                    // The tick after that is the only one where it reads 1, so the debris launches
                    // exactly once.
                    if (this.stateTicks == 1) {
                        int x = this.posX;
                        int y = this.posY;
                        if (this.debrisPieces != null) {
                            for (int index = 0; index < this.debrisPieces.length; ++index) {
                                if (this.debrisPieces[index] != null) {
                                    this.debrisPieces[index].setPosition(x, y);
                                    // Example: seed 537 gives x speed -15 + 17 = 2 and y speed
                                    // -(15 + 7) = -22. For a non-negative seed, x lies between -15
                                    // and 4 and y between -15 and -24, so every piece is thrown
                                    // upward.
                                    int seed = MainCanvas.randomBelow1000(999);
                                    this.debrisPieces[index].setVelX(-15 + seed % 20);
                                    this.debrisPieces[index].setVelY(-(15 + seed % 10));
                                    this.debrisPieces[index].setOnFloor(false);
                                    this.debrisPieces[index].setEnabled(true);
                                    this.debrisPieces[index].enterState(1);
                                }
                            }
                        }

                        // On level 12 a kind 5 enemy finishes at once on the first finished tick,
                        // skipping the 72-tick hold below. Entering stage 5 also stops the hold
                        // branch from firing the event a second time.
                        if (GameController.currentLevel == 12 && this.isType(5)) {
                            this.enterStageState(5);
                            GameController.runStoryEvent(this.mapSpawnId, 4);
                            this.setEnabled(false);
                        }
                    }

                    // The death hold lasts 72 ticks before the enemy is disabled; the state-5
                    // check stops the story event call from repeating.
                    if (this.stateTicks > 72 && !this.isStageState(5)) {
                        // Every kind fires event 4 and is disabled. Kind 3 is disabled before the
                        // event call rather than after it. Kinds outside 1 to 6 never leave the
                        // death hold.
                        switch (this.kind) {
                            case 1:
                            case 2:
                                this.enterStageState(5);
                                GameController.runStoryEvent(this.mapSpawnId, 4);
                                this.setEnabled(false);
                                break;
                            case 3:
                                this.enterStageState(5);
                                this.setEnabled(false);
                                GameController.runStoryEvent(this.mapSpawnId, 4);
                                break;
                            case 4:
                                this.enterStageState(5);
                                GameController.runStoryEvent(this.mapSpawnId, 4);
                                this.setEnabled(false);
                                break;
                            case 5:
                                this.enterStageState(5);
                                GameController.runStoryEvent(this.mapSpawnId, 4);
                                this.setEnabled(false);
                                break;
                            case 6:
                                this.enterStageState(5);
                                GameController.runStoryEvent(this.mapSpawnId, 4);
                                this.setEnabled(false);
                        }
                    }
                } else {
                    // stateTicks stays at 0 until the death animation finishes, so the 72-tick count
                    // starts from the end of the animation.
                    this.stateTicks = 0;
                    // Event 3 fires when the animation reaches its third-from-last frame; with 10
                    // frames, that is frame 7. The stage-4 guard keeps it from firing again on
                    // later ticks that show the same frame.
                    if (this.getAnimation().getFrame() == this.getAnimation().getTotalFrames() - 3 && !this.isStageState(4)) {
                        switch (this.kind) {
                            case 1:
                            case 2:
                                this.enterStageState(4);
                                GameController.runStoryEvent(this.mapSpawnId, 3);
                                break;
                            case 3:
                                this.enterStageState(4);
                                GameController.runStoryEvent(this.mapSpawnId, 3);
                                break;
                            case 4:
                                this.enterStageState(4);
                                GameController.runStoryEvent(this.mapSpawnId, 3);
                                break;
                            case 5:
                                this.enterStageState(4);
                                GameController.runStoryEvent(this.mapSpawnId, 3);
                                break;
                            case 6:
                                this.enterStageState(4);
                                GameController.runStoryEvent(this.mapSpawnId, 3);
                        }
                    }

                    // While a scene is loaded the hold count stays at 0 and the animation is
                    // parked on its last frame.
                    if (GameLogic.sceneLoaded) {
                        this.stateTicks = 0;
                        this.getAnimation().setFrame(this.getAnimation().getTotalFrames() - 1);
                    }
                }
                break;
            default:
                break;
        }

        switch (this.state) {
            case 3:
                // After the hit reaction finishes the enemy goes back to idle. moveWithCollision
                // is then called with the idle state already in place.
                if (this.getAnimation().isFinished()) {
                    this.enterState(1);
                    GameController.moveWithCollision(this);
                }
                break;
            // enterState sets holdTicks to 60. It must drop below 0 before the enemy leaves, so
            // the hold lasts 61 updates.
            case 6:
                this.setVelX(0);
                --this.holdTicks;
                if (this.holdTicks < 0) {
                    // randomRange(0, 100) < 40 picks idle (1) for about 40 in 100 draws and walk
                    // (2) otherwise; every attack in this method ends with the same choice.
                    this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                }
                break;
            default:
                switch (this.kind) {
                    case 1:
                        switch (this.state) {
                            case 1:
                                this.updateTimer();
                                break;
                            case 2:
                                this.walk();
                                break;
                            case 11:
                                this.setVelX(0);
                                if (this.getAnimation().isFinished()) {
                                    this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 12:
                                this.setVelX(0);
                                // Windup: for the first 12 ticks any tick past 2 rewinds to frame
                                // 1, looping the opening frames. After that the animation runs on
                                // and fires effect 41 on animation tick 3.
                                if (this.stateTicks < 12) {
                                    if (this.getAnimation().getTick() > 2) {
                                        this.getAnimation().setFrame(1);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 3) {
                                        this.spawnBullet(41);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 14:
                                if (!this.inRetreat) {
                                    this.patrol();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.state) {
                            case 1:
                                this.updateTimer();
                                break;
                            case 2:
                                this.walk();
                                break;
                            case 11:
                                this.setVelX(0);
                                if (this.getAnimation().isFinished()) {
                                    this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 12:
                                this.setVelX(0);
                                if (this.stateTicks < 12) {
                                    // Kind 2 winds up the same way with an earlier rewind point,
                                    // then fires effect 42 on animation tick 4.
                                    if (this.getAnimation().getTick() > 1) {
                                        this.getAnimation().setFrame(1);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 4) {
                                        this.spawnBullet(42);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 13:
                                // Only one minion may exist at a time. While one is alive the
                                // summon is skipped and the enemy just picks its next state.
                                if (this.activeMinion != null) {
                                    this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                } else {
                                    this.setVelX(0);
                                    // The state change comes before the minion is built.
                                    // enterState(1) or enterState(2) does not touch activeMinion,
                                    // so the assignment below keeps the new minion.
                                    this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    Fighter minion;
                                    (minion = new Fighter()).loadConfig(40);
                                    // The minion starts at the enemy's position, faces the player
                                    // and begins walking (state 2) at x speed 10.
                                    minion.setPosition(this.posX, this.posY);
                                    minion.setFacingDir(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
                                    minion.setBaseSpeedX(10);
                                    // The minion patrols 240 plus its own frame width.
                                    minion.setPatrolRangeX(240 + minion.frameWidth);
                                    minion.enterState(2);
                                    this.activeMinion = minion;
                                    // Registering the minion with the controller makes it act on
                                    // its own. The check at the top of update unregisters it
                                    // through dropFighter once it is disabled.
                                    GameController.addFighter(minion);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (this.state) {
                            case 1:
                                this.updateTimer();
                                break;
                            case 2:
                                this.walk();
                                break;
                            case 11:
                                this.setVelX(0);
                                if (this.getAnimation().isFinished()) {
                                    this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 12:
                                this.setVelX(0);
                                if (this.stateTicks < 12) {
                                    // Kind 3 holds frame 0 during its windup, then fires effect 43
                                    // twice, on animation ticks 3 and 6.
                                    if (this.getAnimation().getTick() > 0) {
                                        this.getAnimation().setFrame(0);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 3) {
                                        this.spawnBullet(43);
                                    } else if (this.getAnimation().getTick() == 6) {
                                        this.spawnBullet(43);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 13:
                                this.setVelX(0);
                                // The state 13 windup lasts 24 ticks instead of 12 before effect
                                // 44 is fired.
                                if (this.stateTicks < 24) {
                                    if (this.getAnimation().getTick() >= 1) {
                                        this.getAnimation().setFrame(1);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 3) {
                                        this.spawnBullet(44);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (this.state) {
                            case 1:
                                this.updateTimer();
                                break;
                            case 2:
                                this.walk();
                                break;
                            case 11:
                                this.setVelX(0);
                                // Kind 4 has three attacks (states 11, 12 and 13) with the same
                                // 12-tick hold on frame 0, each firing one effect on animation
                                // tick 2: 46, 47 and 48.
                                if (this.stateTicks < 12) {
                                    if (this.getAnimation().getTick() > 0) {
                                        this.getAnimation().setFrame(0);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 2) {
                                        this.spawnBullet(46);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 12:
                                this.setVelX(0);
                                if (this.stateTicks < 12) {
                                    if (this.getAnimation().getTick() > 0) {
                                        this.getAnimation().setFrame(0);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 2) {
                                        this.spawnBullet(47);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 13:
                                this.setVelX(0);
                                if (this.stateTicks < 12) {
                                    if (this.getAnimation().getTick() > 0) {
                                        this.getAnimation().setFrame(0);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 2) {
                                        this.spawnBullet(48);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 14:
                                if (!this.inRetreat) {
                                    this.patrol();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (this.state) {
                            case 1:
                                this.updateTimer();
                                break;
                            case 2:
                                this.walk();
                                break;
                            case 11:
                                // Kind 5's state 11 lunges: after the first animation tick it
                                // moves 8 pixels per tick the way it faces.
                                if (this.getAnimation().getTick() > 0) {
                                    this.setVelX(this.isFacingDir(1) ? -8 : 8);
                                }

                                if (this.getAnimation().isFinished()) {
                                    this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 14:
                                if (!this.inRetreat) {
                                    this.patrol();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        switch (this.state) {
                            case 1:
                                this.updateTimer();
                                break;
                            case 2:
                                this.walk();
                                break;
                            case 11:
                                this.setVelX(0);
                                if (this.getAnimation().isFinished()) {
                                    this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 12:
                                this.setVelX(0);
                                // Kind 6 fires three aimed effects, 51, 52 and 53, on animation
                                // ticks 3, 8 and 14. spawnBullet gives these a vertical step
                                // toward the player.
                                if (this.getAnimation().getTick() == 3) {
                                    this.spawnBullet(51);
                                } else if (this.getAnimation().getTick() == 8) {
                                    this.spawnBullet(52);
                                } else if (this.getAnimation().getTick() == 14) {
                                    this.spawnBullet(53);
                                }

                                if (this.getAnimation().isFinished()) {
                                    this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 13:
                                // For 12 ticks the enemy crouches on frame 1. The break leaves the
                                // kind 6 switch early, so no jump code runs during the crouch.
                                if (this.stateTicks < 12) {
                                    this.setVelX(0);
                                    if (this.getAnimation().getTick() >= 1) {
                                        this.getAnimation().setFrame(1);
                                    }
                                    break;
                                }

                                if (this.stateTicks == 12) {
                                    // On tick 12 the jump launches with y speed -24 and x speed 8
                                    // the way the enemy faces. jumpMode is still 0 from
                                    // enterState, so the rising branch damps this speed in the
                                    // same tick.
                                    this.setVelY(-24);
                                    this.setVelX(this.isFacingDir(1) ? -8 : 8);
                                }

                                if (this.stateTicks >= 12) {
                                    jump:
                                    switch (this.jumpMode) {
                                        case 0:
                                            this.getAnimation().setFrame(2);
                                            // Integer division truncates toward zero, so the speed
                                            // always reaches 0: -24 becomes -19, then -15, -12,
                                            // -9, -7, -5, -4, -3, -2, -1 and finally 0, where
                                            // falling begins.
                                            this.setVelY(this.getVelY() * 80 / 100);
                                            if (this.getVelY() == 0) {
                                                this.setJumpMode(1);
                                            }
                                            break;
                                        case 1:
                                            this.getAnimation().setFrame(5);
                                            // Probe each pixel of this fall step and bounce off the first solid tile
                                            int fallDistance = this.velY;
                                            int lastTile = -99;
                                            for (int offset = 0; offset <= fallDistance; ++offset) {
                                                // The tile is only acted on when its id differs from
                                                // the last one seen, so a run of identical empty
                                                // tiles adds fallAccel once, not once per pixel.
                                                if (lastTile != GameController.tileAt(this, 0, offset)) {
                                                    switch (lastTile = GameController.tileAt(this, 0, offset)) {
                                                        case -1:
                                                            // An empty tile (-1) adds fallAccel to the fall speed
                                                            // once for each empty run met during this probe.
                                                            this.setVelY(this.getVelY() + this.fallAccel);
                                                            break;
                                                        case 1:
                                                        case 2:
                                                        case 4:
                                                        case 6:
                                                        case 8:
                                                        case 9:
                                                        case 10:
                                                        case 11:
                                                        case 31:
                                                        case 32:
                                                            // The sprite snaps to the pixel where the solid tile
                                                            // was found, its vertical speed is reversed, and
                                                            // setJumpMode(0) starts the rise and the turn check.
                                                            this.setPosY(this.posY + offset);
                                                            this.setVelY(-this.getVelY());
                                                            this.setJumpMode(0);
                                                            break jump;
                                                        // Tile 99 reverses the speed and restarts the rise,
                                                        // but without snapping the position.
                                                        case 99:
                                                            this.setVelY(-this.getVelY());
                                                            this.setJumpMode(0);
                                                            break jump;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    // Horizontal distance is summed here so setJumpMode(0) can decide
                                    // when to turn back.
                                    this.travelX += Math.abs(this.velX);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
        }

        // The position moves by the velocity left by all of the state code above. Boxes are
        // rebuilt afterwards, so collision and hit tests this frame see the new position.
        this.posX += this.velX;
        this.posY += this.velY;
        this.rebuildBoxes();
        if (this.shotList != null) {
            this.shotList.update();
        }

    }

    /**
     * Only mode 0 has setup; it runs on each landing of the kind 6 jump. Mode 1 just records the
     * falling phase.
     */
    private void setJumpMode(int mode) {
        this.jumpMode = mode;
        switch (mode) {
            case 0:
                // Every landing shakes the camera, before the turn decision.
                GameController.startShake(1);
                // The outward leg ends once travelX passes 240 plus the box width (280 for a box
                // width of 40) or the enemy leaves its clip rectangle. The distance is saved and
                // the enemy turns back with its x speed reversed.
                if (!this.turning && (this.travelX > 240 + this.boxWidth || !overlapsRect(this.getPosX(), this.getPosY(), this.clipX, this.clipY, this.clipWidth, this.clipHeight))) {
                    this.turning = true;
                    this.savedDistance = this.travelX;
                    this.travelX = 0;
                    this.setFacingDir(this.isFacingDir(1) ? 2 : 1);
                    this.setVelX(-this.getVelX());
                } else if ((!this.turning || this.travelX + Math.abs(this.velX) < this.savedDistance) && overlapsRect(this.getPosX(), this.getPosY(), this.clipX, this.clipY, this.clipWidth, this.clipHeight)) {
                    // This case continues bouncing: the outward leg is not over yet, or the return
                    // leg has not yet covered the saved distance, and the enemy is still inside
                    // its clip rectangle.
                    break;
                } else {
                    // The return leg is done, or the enemy left the clip rectangle while turning.
                    // The enemy flips its facing again, stops and picks idle or walk.
                    this.turning = false;
                    this.travelX = 0;
                    this.savedDistance = 0;
                    this.setFacingDir(this.isFacingDir(1) ? 2 : 1);
                    this.setVelX(0);
                    this.setVelY(0);
                    this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                }
                break;
            default:
        }
    }

    /**
     * Whenever the animation reaches tick 6 it jumps to frame 5, the same loop patrol uses for its
     * running frames.
     */
    public final void loopRunFrames() {
        if (this.getAnimation().getTick() == 6) {
            this.getAnimation().setFrame(5);
        }

    }

    /**
     * A charge in two legs. It winds up for 12 ticks, runs at 15 pixels per tick until it has gone
     * 240 plus twice the box width, then runs back about the same distance and picks idle or walk.
     */
    private void patrol() {
        if (this.stateTicks < 12) {
            // During the windup the highest frame allowed is 0 for kind 5, 1 for kind 4 and 2 for
            // other kinds; any later frame is rewound to frame 1.
            if (this.getAnimation().getFrame() > (this.isType(5) ? 0 : (this.isType(4) ? 1 : 2))) {
                this.getAnimation().setFrame(1);
            }
        } else {
            if (this.stateTicks == 12) {
                // The speed is set only on tick 12. enterState cleared it to 0, so the windup does
                // not move the enemy.
                this.setVelX(this.isFacingDir(1) ? -15 : 15);
            }

            if (this.getAnimation().getTick() == 6) {
                this.getAnimation().setFrame(5);
            }

            this.travelX += Math.abs(this.velX);
            // Example with box width 30: the limit is 240 + 60 = 300. travelX grows by 15 each
            // tick from tick 12, so it passes the limit at 315 after 21 ticks, and 315 is saved.
            if (!this.turning && this.travelX > 240 + (this.boxWidth << 1)) {
                this.turning = true;
                this.savedDistance = this.travelX;
                this.travelX = 0;
                this.setFacingDir(this.isFacingDir(1) ? 2 : 1);
                this.setVelX(-this.getVelX());
            } else {
                // On the way back the leg ends when one more step would reach the saved distance.
                // With 315 saved, the enemy stops when travelX reaches 300, after 20 return ticks.
                if (!this.turning || this.travelX + Math.abs(this.velX) < this.savedDistance) {
                    return;
                }

                this.turning = false;
                this.travelX = 0;
                this.savedDistance = 0;
                this.setFacingDir(this.isFacingDir(1) ? 2 : 1);
                this.setVelX(0);
                this.enterState(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
            }
        }

    }

    /**
     * Walking only steers; it never sets the speed itself, it only flips the sign of the current x
     * speed. It does nothing while movingToTarget is set.
     */
    private void walk() {
        if (!this.movingToTarget) {
            this.updateTimer();
            ++this.ticksSinceAttack;
            // Outside the clip rectangle, the side reported through mirrorTransform sets the
            // heading: side 1 forces negative x speed and side 2 positive, and the enemy faces
            // that way.
            if (!this.isInClipRect()) {
                int side;
                switch (side = this.mirrorTransform(this.getClipSide())) {
                    case 1:
                        this.setVelX(-Math.abs(this.getVelX()));
                        this.setFacingDir(side);
                        return;
                    // Case 2 falls through into default, which returns, so neither side runs the
                    // tile checks below.
                    case 2:
                        this.setVelX(Math.abs(this.getVelX()));
                        this.setFacingDir(side);
                    default:
                        return;
                }
            } else {
                // Inside the clip rectangle, the tile id under the enemy decides whether to turn.
                // Ids listed under default, and ids not listed at all, leave the walk unchanged.
                switch (GameController.tileAt(this, 0, 0)) {
                    case -1:
                    case 0:
                    case 3:
                    case 5:
                    case 7:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    default:
                        break;
                    case 1:
                    case 2:
                        // On tile 1 or 2, the walker turns only if the tile one baseSpeedX ahead in
                        // its facing direction is empty, which keeps it from walking off the edge.
                        if (GameController.tileAt(this, this.facingDir == 2 ? this.baseSpeedX : -this.baseSpeedX, 0) == -1) {
                            this.setFacingDir(this.facingDir == 2 ? 1 : 2);
                            this.setVelX(-this.getVelX());
                            return;
                        }

                        return;
                    // These tile ids turn the walker at once. 31, 32 and 99 below have the same
                    // effect; they use break instead of return, but nothing runs after the switch.
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        this.setFacingDir(this.facingDir == 2 ? 1 : 2);
                        this.setVelX(-this.getVelX());
                        return;
                    case 31:
                    case 32:
                        this.setFacingDir(this.facingDir == 2 ? 1 : 2);
                        this.setVelX(-this.getVelX());
                        break;
                    case 99:
                        this.setFacingDir(this.facingDir == 2 ? 1 : 2);
                        this.setVelX(-this.getVelX());
                }

            }
        }
    }

    private int cooldown2;
    /**
     * Countdown for state 6, set to 60 on entry and lowered by one each update.
     */
    private int holdTicks;
    private int stateTicks;
    /**
     * The minion summoned by kind 2 in state 13, or null. A kind 2 enemy disables it when entering
     * death, and update then drops it.
     */
    private Fighter activeMinion;
    /**
     * Every state change resets stateTicks, the turn tracking and the jump mode before the
     * state-specific setup, and then reloads the table data for the new state.
     */
    public final void enterState(int newState) {
        this.stateTicks = 0;
        this.state = newState;
        this.turning = false;
        this.travelX = 0;
        this.savedDistance = 0;
        this.jumpMode = 0;
        switch (this.state) {
            case 1:
                this.setVelY(0);
                this.setVelX(0);
                this.setInAttack(false);
                break;
            case 2:
                // The enemy faces the player only when it is not moving to a target and is inside
                // its clip rectangle. Outside the rectangle, walk steers it back instead.
                if (!this.movingToTarget && this.isInClipRect()) {
                    this.setFacingDir(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
                }
                break;
            case 4:
                // A dying kind 2 enemy disables its minion. The minion is dropped on the next
                // update, because the enemy itself stays enabled through its death hold.
                if (this.kind == 2 && this.activeMinion != null) {
                    this.activeMinion.setEnabled(false);
                }

                this.setVelX(0);
                break;
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            default:
                break;
            case 6:
                // The hit fields are zeroed and the boxes rebuilt, then the enemy holds still for
                // the 60-tick countdown with its attack flag cleared.
                this.hitX = this.hitY = this.hitWidth = this.hitHeight = 0;
                this.rebuildBoxes();
                this.holdTicks = 60;
                this.setVelY(0);
                this.setVelX(0);
                this.setInAttack(false);
                break;
            case 11:
                // Both attack states turn the enemy toward the player on entry and raise the
                // attack flag. The bullets themselves are fired later, from update.
                this.setFacingDir(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
                if (this.isType(3)) {
                    this.cooldown2 = 0;
                }

                this.setInAttack(true);
                break;
            case 12:
                this.setFacingDir(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
                this.setInAttack(true);
                break;
            case 13:
                // Kinds 1, 2 and 5 set canAttack to false and are sent to state 1 by a nested
                // enterState. That nested call also runs applyAnimation, and applyAnimation runs
                // again for state 1 when this call finishes. Kinds outside 1 to 6 keep the default
                // true.
                boolean canAttack = true;
                this.setFacingDir(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
                switch (this.kind) {
                    case 1:
                        canAttack = false;
                        break;
                    case 2:
                        canAttack = false;
                        break;
                    case 3:
                    case 4:
                    case 6:
                        canAttack = true;
                        break;
                    case 5:
                        canAttack = false;
                }

                if (canAttack) {
                    if (this.isType(3)) {
                        this.resetTravelX(0);
                        this.setInAttack(true);
                    } else if (this.isType(4)) {
                        this.resetTravelX(0);
                        this.setInAttack(true);
                    } else {
                        if (this.isType(1)) {
                            this.cooldown2 = 0;
                        }

                        this.setInAttack(true);
                    }
                } else {
                    this.enterState(1);
                }
                break;
            case 14:
                // During a retreat the patrol setup is skipped, and update also skips patrol, so
                // the enemy keeps whatever motion it had.
                if (!this.inRetreat) {
                    if (this.isInClipRect()) {
                        this.setFacingDir(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
                    }

                    this.setVelX(0);
                    this.setInAttack(true);
                }
        }

        // The animation is chosen last, after the state-specific setup, so the table sees the
        // final state. For redirected entries that final state is the one the nested call set.
        TableLoader.applyAnimation(this);
    }

    /**
     * Each shot is created from an effect id, faces the way the enemy does, starts at the enemy's
     * position with the effect's offset, and is added to shotList so update and drawScrolled move
     * and draw it.
     */
    private void spawnBullet(int effectId) {
        super.fireShot();
        MapSprite bullet;
        (bullet = EffectFactory.createEffect(effectId, this)).enterState(2);
        bullet.setFacingDir(this.facingDir);
        bullet.placeWithOffset(this.posX, this.posY);
        int speedX;
        // The speed sign follows the bullet's facing: facing 2 keeps launchSpeedX positive and any
        // other facing negates it.
        if (bullet.isFacingDir(2)) {
            speedX = bullet.launchSpeedX;
        } else {
            speedX = -bullet.launchSpeedX;
        }

        bullet.setVelX(speedX);
        switch (effectId) {
            // Effect 44 also takes its own vertical launch speed. Effects 51 to 53 start with y
            // speed -15 and are given a vertical step toward the player.
            case 44:
                bullet.setVelY(bullet.launchSpeedY);
                break;
            case 51:
            case 52:
            case 53:
                bullet.setVelY(-15);
                int speed = bullet.launchSpeedX;
                int distanceX = Math.abs(bullet.getPosX() - GameController.getPlayer().getPosX());
                // distanceY measures the bullet's vertical gap from the enemy's own y position,
                // which comes from the placement offset.
                int distanceY = Math.abs(bullet.getPosY() - this.posY);
                // distanceX is the horizontal gap between the bullet and the player, taken as at
                // least 1 so a player standing at the bullet's x does not divide by zero. Example:
                // distanceY 30, speed 12, distanceX 90 gives stepY 30 * 12 / 90 = 4, and the step
                // set on the next line is then 4 - 2 = 2.
                int stepY = distanceY * speed / Math.max(1, distanceX);
                // Steps above 2 are reduced by 2; a step of 2 or less is passed unchanged,
                // including 0 when the player is far away.
                bullet.setStep(0, stepY > 2 ? stepY - 2 : stepY);
                break;
            default:
                break;
        }

        this.shotList.add(bullet);
    }

    /**
     * Facing 1 mirrors both rectangles around posX. Example: posX 100, anchorX 20, frameWidth 60
     * puts the body box at x 60 when facing 1 and x 80 otherwise. attackBoxX 10 with
     * attackBoxWidth 30 puts the hit box at x 60 when facing 1 and x 110 otherwise.
     */
    public final void rebuildBoxes() {
        switch (this.facingDir) {
            case 1:
                this.setBox(this.posX + this.anchorX - this.frameWidth, this.posY - this.anchorY, this.frameWidth, this.frameHeight);
                this.setHitBox(this.posX - this.attackBoxX - this.attackBoxWidth, this.posY - this.attackBoxY, this.attackBoxWidth, this.attackBoxHeight);
                break;
            case 2:
            default:
                this.setBox(this.posX - this.anchorX, this.posY - this.anchorY, this.frameWidth, this.frameHeight);
                this.setHitBox(this.posX + this.attackBoxX, this.posY - this.attackBoxY, this.attackBoxWidth, this.attackBoxHeight);
        }

    }

    /**
     * Positive amounts only add health. Zero or negative amounts kill the enemy if health ends at
     * 0 or below; otherwise they start the hit reaction, state 3. Example: health 5 and amount -5
     * gives 0 and state 4.
     */
    public final void adjustHealth(int amount) {
        this.health += amount;
        if (amount <= 0) {
            if (this.health <= 0) {
                this.enterState(4);
            } else {
                // A hit does not interrupt the reaction already playing (state 3) or any attack
                // state (11 to 14). Those states keep running and only the health changes.
                switch (this.state) {
                    case 3:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        return;
                    default:
                        this.enterState(3);
                }
            }
        }

    }

    public final boolean isType(int value) {
        return this.kind == value;
    }

    public final int getKind() {
        return this.kind;
    }

    public final void setKind(int kind) {
        this.kind = kind;
        // The stats table is loaded from database record 1 on first use. It is kept in the static
        // TableLoader.statsTable, so later enemies reuse it.
        if (TableLoader.statsTable == null) {
            TableLoader.statsTable = DataTables.database.loadRecord(1);
        }

        TextBox table = TableLoader.statsTable;
        String[] rows;
        // Only the first row whose column 0 equals the kind is used. When no row matches, the kind
        // is stored but no stats, clip rectangle or debris pieces are set.
        if ((rows = DataTables.filterRows(table, new int[]{0}, new String[]{String.valueOf(this.kind)})) != null && rows.length >= 1) {
            String row = rows[0];
            // The maximum health is set to the same value as the health just loaded from field 1.
            this.setHealth(DataTables.parseIntField(row, 1));
            this.setHealthMax(this.getHealth());
            // Fields 3 and 4 are read as shorts for the spawn offset. Frame bounds take fields 7,
            // 8, 5 and 6 in that order, and field 2 gives the attack damage.
            this.setSpawnOffsetX(DataTables.parseShortField(row, 3));
            this.setSpawnOffsetY(DataTables.parseShortField(row, 4));
            this.setFrameBounds(DataTables.parseIntField(row, 7), DataTables.parseIntField(row, 8), DataTables.parseIntField(row, 5), DataTables.parseIntField(row, 6));
            this.setAttackDamage(DataTables.parseIntField(row, 2));
            this.setBaseSpeedX(DataTables.parseIntField(row, 13));
            int boundsWidth = DataTables.parseIntField(row, 14);
            int boundsHeight = DataTables.parseIntField(row, 15);
            int offsetX = DataTables.parseIntField(row, 16);
            int offsetY = DataTables.parseIntField(row, 17);
            this.originX = offsetX;
            this.clipOffsetY = offsetY;
            // The clip rectangle is centred on the current position plus the offset, so it follows
            // wherever the enemy stands when setKind runs. Example: position (400, 300), size 200
            // by 100 and offset (10, -20) give a rectangle at (310, 230).
            this.setClipRect(this.getPosX() - boundsWidth / 2 + offsetX, this.getPosY() - boundsHeight / 2 + offsetY, boundsWidth, boundsHeight);
            int debrisCount = 0;

            // Both lists in row fields 9 and 10 are walked only up to the shorter length, so
            // unmatched extra entries are ignored. Each count in field 10 adds that many slots;
            // for example counts {2, 3} give debrisCount 5.
            for(int index = 0; index < DataTables.parseIntArray(DataTables.getStringField(row, 9)).length && index < DataTables.parseIntArray(DataTables.getStringField(row, 10)).length; ++index) {
                debrisCount += DataTables.parseIntArray(DataTables.getStringField(row, 10))[index];
            }

            Monster[] monsters = new Monster[debrisCount];
            int slot = 0;

            // This loop must keep the same bounds as the counting loop above, or slot could run
            // past the array sized by debrisCount.
            for(int index = 0; index < DataTables.parseIntArray(DataTables.getStringField(row, 9)).length && index < DataTables.parseIntArray(DataTables.getStringField(row, 10)).length; ++index) {
                for(int copy = 0; copy < DataTables.parseIntArray(DataTables.getStringField(row, 10))[index]; ++copy) {
                    // Each slot takes the id from field 9 at the same index. Example: ids {7, 8}
                    // with counts {2, 3} fill the array as 7, 7, 8, 8, 8.
                    monsters[slot] = new Monster(DataTables.parseIntArray(DataTables.getStringField(row, 9))[index]);
                    ++slot;
                }
            }

            // Each slot of the array handed to setDebrisPieces holds a Monster. update launches
            // these pieces from the enemy's position when its death animation finishes.
            this.setDebrisPieces(monsters);
            DataTables.parseIntField(row, 11);
            DataTables.parseIntField(row, 12);
        }
    }
}
