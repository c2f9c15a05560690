package unnamed;

public final class Enemy extends Sprite2 {
    private int kind;
    private int state5;
    private GameScene animation2;

    /**
     * State 1 plays the sound and waits for the companion scene, which is activated here.
     */
    public final void begin() {
        this.rotateTransform(1);
        this.animation2.setEnabled(true);
        this.animation2.start();
    }

    /**
     * Any earlier companion scene is dropped, and a fresh one is built for the current game mode,
     * placed 86 pixels above the enemy and left inactive until begin.
     */
    public final void reset2() {
        if (GameScene.items != null) {
            GameScene.items.clearAll();
        }
        if (this.animation2 != null) {
            this.animation2 = null;
        }

        this.animation2 = new GameScene();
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

        this.animation2.loadLevel(variant);
        this.animation2.setPosition(this.posX, this.posY - 86);
        this.animation2.setEnabled(false);
    }

    public final void onPositionChanged(int offsetX, int offsetY) {
        // Facing value 2 draws with alignment 0 and any other value draws with alignment 2.
        int alignment = this.animSpeed == 2 ? 0 : 2;
        if (this.getEnabled() && this.getAnimation() != null) {
            // Off-screen sprites still advance their animation so the timing stays in step; they
            // are just not drawn.
            if (overlapsRegion(this, -120, -160, 480, 640)) {
                this.getAnimation().drawAligned(this.getPosX() - offsetX, this.getPosY() - offsetY, -1, 100, alignment);
            } else {
                this.getAnimation().advance();
            }
        }

        if (this.animation2 != null) {
            this.animation2.onPositionChanged(offsetX, offsetY);
        }

        int index;
        if (this.frameList != null) {
            for (index = 0; index < this.frameList.length; ++index) {
                this.frameList[index].onPositionChanged(offsetX, offsetY);
            }
        }

        if (this.collisionList != null) {
            this.collisionList.drawAll(offsetX, offsetY);
        }

    }

    private int tickCount;
    private boolean turning;
    private int savedDistance;
    private int mode;
    private int stepSize = 3;
    /**
     * Entering stage state 1 or 3 plays sound 4, and every entry restarts tickCount.
     */
    private void rotateTransform(int newState) {
        this.state5 = newState;
        this.tickCount = 0;
        switch (this.state5) {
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

    private boolean isState2(int value) {
        return this.state5 == value;
    }

    static {
        int[] values = new int[]{200, 100, 300, 100, 100, 500};
    }

    public final void update() {
        if (!this.getEnabled()) {
            return;
        }
        if (this.projectile != null && !this.projectile.getEnabled()) {
            GameController.dropFighter(this.projectile);
            this.projectile = null;
        }
        ++this.tick;
        ++this.tickCount;
        if (this.animation2 != null) {
            this.animation2.update();
        }

        switch (this.state5) {
            case 0:
                switch (this.kind) {
                    default:
                        break;
                    case 3:
                        // Kind 3 triggers over a range that starts 200 pixels earlier and reaches
                        // 800 pixels past the clip rectangle. It also triggers while a scene is
                        // loaded, unlike the check below.
                        if (GameController.getPlayer().getAlive() && this.getEnabled() && SimpleGroups.inRect(GameController.getPlayer().getPosX(), GameController.getPlayer().getPosY(), this.clipX + GameController.getPlayer().frameWidth - 200, 0, this.clipX + this.clipWidth + 800, GameController.camera.getLayerHeight()) && GameController.runStoryEvent(this.lockCount, 2)) {
                            this.rotateTransform(3);
                            GameController.bossTarget = this;
                            GameController.bossFight = true;
                        }
                }

                if (GameController.getPlayer().getAlive() && !GameLogic.sceneLoaded && this.getEnabled() && SimpleGroups.inRect(GameController.getPlayer().getPosX(), GameController.getPlayer().getPosY(), this.clipX + GameController.getPlayer().frameWidth, 0, this.clipX + this.clipWidth, GameController.camera.getLayerHeight())) {
                    switch (this.kind) {
                        case 1:
                        case 2:
                        case 6:
                            if (GameController.runStoryEvent(this.lockCount, 2)) {
                                this.rotateTransform(3);
                                GameController.bossFight = true;
                                GameController.bossTarget = this;
                            }
                            break;
                        case 3:
                        default:
                            break;
                        case 5:
                            if (GameController.runStoryEvent(this.lockCount, 2)) {
                                this.rotateTransform(3);
                                GameController.bossFight = true;
                                GameController.bossTarget = this;
                            } else if (GameController.runStoryEvent(this.lockCount, 0)) {
                                this.rotateTransform(1);
                                GameController.bossFight = true;
                            }
                            break;
                        case 4:
                            if (GameController.runStoryEvent(this.lockCount, 0)) {
                                this.rotateTransform(1);
                                GameController.bossFight = true;
                            }
                    }
                }
                break;
            case 1:
                // State 1 waits for the companion scene to clear before it becomes the boss target
                // and moves to state 2.
                if (this.animation2.allCleared()) {
                    GameController.bossTarget = this;
                    switch (this.kind) {
                        case 1:
                        case 2:
                        case 3:
                        default:
                            break;
                        case 4:
                            GameController.runStoryEvent(this.lockCount, 1);
                            break;
                        case 5:
                            // Kind 5 passes the fixed event id 18 rather than its own lockCount.
                            GameController.runStoryEvent(18, 1);
                    }

                    this.rotateTransform(2);
                }
        }

        switch (this.state) {
            case 4:
                this.setVelX(0);
                if (this.getAnimation().isFinished()) {
                    // Debris is thrown only on the first tick after the death animation finishes.
                    // Each piece gets a random x speed from -15 to 4 and an upward y speed from
                    // -15 to -24.
                    if (this.tick == 1) {
                        int x = this.posX;
                        int y = this.posY;
                        if (this.frameList != null) {
                            for (int index = 0; index < this.frameList.length; ++index) {
                                if (this.frameList[index] != null) {
                                    this.frameList[index].setPosition(x, y);
                                    int seed = MainCanvas.randomBelow1000(999);
                                    this.frameList[index].setVelX(-15 + seed % 20);
                                    this.frameList[index].setVelY(-(15 + seed % 10));
                                    this.frameList[index].setAlive(false);
                                    this.frameList[index].setEnabled(true);
                                    this.frameList[index].onFrame(1);
                                }
                            }
                        }

                        if (GameController.currentLevel == 12 && this.acceptsInput(5)) {
                            this.rotateTransform(5);
                            GameController.runStoryEvent(this.lockCount, 4);
                            this.setEnabled(false);
                        }
                    }

                    // The death hold lasts 72 ticks before the enemy is disabled; the state-5
                    // check stops the story event call from repeating.
                    if (this.tick > 72 && !this.isState2(5)) {
                        switch (this.kind) {
                            case 1:
                            case 2:
                                this.rotateTransform(5);
                                GameController.runStoryEvent(this.lockCount, 4);
                                this.setEnabled(false);
                                break;
                            case 3:
                                this.rotateTransform(5);
                                this.setEnabled(false);
                                GameController.runStoryEvent(this.lockCount, 4);
                                break;
                            case 4:
                                this.rotateTransform(5);
                                GameController.runStoryEvent(this.lockCount, 4);
                                this.setEnabled(false);
                                break;
                            case 5:
                                this.rotateTransform(5);
                                GameController.runStoryEvent(this.lockCount, 4);
                                this.setEnabled(false);
                                break;
                            case 6:
                                this.rotateTransform(5);
                                GameController.runStoryEvent(this.lockCount, 4);
                                this.setEnabled(false);
                        }
                    }
                } else {
                    // tick stays at 0 until the death animation finishes, so the 72-tick count
                    // starts from the end of the animation.
                    this.tick = 0;
                    // The state-4 check is made three frames before the death animation ends, so
                    // it fires only once.
                    if (this.getAnimation().getFrame() == this.getAnimation().getTotalFrames() - 3 && !this.isState2(4)) {
                        switch (this.kind) {
                            case 1:
                            case 2:
                                this.rotateTransform(4);
                                GameController.runStoryEvent(this.lockCount, 3);
                                break;
                            case 3:
                                this.rotateTransform(4);
                                GameController.runStoryEvent(this.lockCount, 3);
                                break;
                            case 4:
                                this.rotateTransform(4);
                                GameController.runStoryEvent(this.lockCount, 3);
                                break;
                            case 5:
                                this.rotateTransform(4);
                                GameController.runStoryEvent(this.lockCount, 3);
                                break;
                            case 6:
                                this.rotateTransform(4);
                                GameController.runStoryEvent(this.lockCount, 3);
                        }
                    }

                    // While a scene is loaded, the death animation is jumped to its last frame.
                    if (GameLogic.sceneLoaded) {
                        this.tick = 0;
                        this.getAnimation().setFrame(this.getAnimation().getTotalFrames() - 1);
                    }
                }
                break;
            default:
                break;
        }

        switch (this.state) {
            case 3:
                if (this.getAnimation().isFinished()) {
                    this.onFrame(1);
                    GameController.moveWithCollision(this);
                }
                break;
            case 6:
                this.setVelX(0);
                --this.delay;
                if (this.delay < 0) {
                    this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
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
                                    this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 12:
                                this.setVelX(0);
                                // Kind 1 holds a wind-up for 12 ticks, then fires on animation
                                // tick 3.
                                if (this.tick < 12) {
                                    if (this.getAnimation().getTick() > 2) {
                                        this.getAnimation().setFrame(1);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 3) {
                                        this.spawnBullet(41);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 14:
                                if (!this.looping) {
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
                                    this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 12:
                                this.setVelX(0);
                                if (this.tick < 12) {
                                    if (this.getAnimation().getTick() > 1) {
                                        this.getAnimation().setFrame(1);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 4) {
                                        this.spawnBullet(42);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 13:
                                // Only one minion exists at a time. A new one is spawned only
                                // after the previous one has been disabled and removed at the top
                                // of update.
                                if (this.projectile != null) {
                                    this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                } else {
                                    this.setVelX(0);
                                    this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    Fighter minion;
                                    (minion = new Fighter()).loadConfig(40);
                                    minion.setPosition(this.posX, this.posY);
                                    minion.setAnimSpeed(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
                                    minion.setKeyState(10);
                                    // The minion's hit count is 240 plus its own frame width.
                                    minion.setHitCount(240 + minion.frameWidth);
                                    minion.onFrame(2);
                                    this.projectile = minion;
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
                                    this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 12:
                                this.setVelX(0);
                                if (this.tick < 12) {
                                    if (this.getAnimation().getTick() > 0) {
                                        this.getAnimation().setFrame(0);
                                    }
                                } else {
                                    // Kind 3 fires twice in one attack, on animation ticks 3 and
                                    // 6.
                                    if (this.getAnimation().getTick() == 3) {
                                        this.spawnBullet(43);
                                    } else if (this.getAnimation().getTick() == 6) {
                                        this.spawnBullet(43);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 13:
                                this.setVelX(0);
                                if (this.tick < 24) {
                                    if (this.getAnimation().getTick() >= 1) {
                                        this.getAnimation().setFrame(1);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 3) {
                                        this.spawnBullet(44);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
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
                                if (this.tick < 12) {
                                    if (this.getAnimation().getTick() > 0) {
                                        this.getAnimation().setFrame(0);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 2) {
                                        this.spawnBullet(46);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 12:
                                this.setVelX(0);
                                if (this.tick < 12) {
                                    if (this.getAnimation().getTick() > 0) {
                                        this.getAnimation().setFrame(0);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 2) {
                                        this.spawnBullet(47);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 13:
                                this.setVelX(0);
                                if (this.tick < 12) {
                                    if (this.getAnimation().getTick() > 0) {
                                        this.getAnimation().setFrame(0);
                                    }
                                } else {
                                    if (this.getAnimation().getTick() == 2) {
                                        this.spawnBullet(48);
                                    }

                                    if (this.getAnimation().isFinished()) {
                                        this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                    }
                                }
                                break;
                            case 14:
                                if (!this.looping) {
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
                                // Kind 5 dashes at 8 pixels per tick once the animation has
                                // started.
                                if (this.getAnimation().getTick() > 0) {
                                    this.setVelX(this.matchesAnimSpeed(1) ? -8 : 8);
                                }

                                if (this.getAnimation().isFinished()) {
                                    this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 14:
                                if (!this.looping) {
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
                                    this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 12:
                                this.setVelX(0);
                                // Kind 6 fires three bullets in one attack, on animation ticks 3,
                                // 8 and 14.
                                if (this.getAnimation().getTick() == 3) {
                                    this.spawnBullet(51);
                                } else if (this.getAnimation().getTick() == 8) {
                                    this.spawnBullet(52);
                                } else if (this.getAnimation().getTick() == 14) {
                                    this.spawnBullet(53);
                                }

                                if (this.getAnimation().isFinished()) {
                                    this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                                }
                                break;
                            case 13:
                                if (this.tick < 12) {
                                    this.setVelX(0);
                                    if (this.getAnimation().getTick() >= 1) {
                                        this.getAnimation().setFrame(1);
                                    }
                                    break;
                                }

                                // The jump starts exactly on tick 12, after the 12-tick wind-up
                                // above has held the frame.
                                if (this.tick == 12) {
                                    this.setVelY(-24);
                                    this.setVelX(this.matchesAnimSpeed(1) ? -8 : 8);
                                }

                                if (this.tick >= 12) {
                                    jump:
                                    switch (this.mode) {
                                        case 0:
                                            this.getAnimation().setFrame(2);
                                            // While rising, vertical speed is scaled to 80% each
                                            // tick, for example -24 becomes -19, then -15. Integer
                                            // division truncates toward zero, so it reaches 0 and
                                            // the fall mode then starts.
                                            this.setVelY(this.getVelY() * 80 / 100);
                                            if (this.getVelY() == 0) {
                                                this.setMode(1);
                                            }
                                            break;
                                        case 1:
                                            this.getAnimation().setFrame(5);
                                            // Probe each pixel of this fall step and bounce off the first solid tile
                                            int fallDistance = this.velY;
                                            int lastTile = -99;
                                            // The loop probes each pixel from the current position
                                            // down to velY, and acts only when the tile type
                                            // changes, so runs of the same tile are handled once.
                                            // With a negative velY the loop body never runs.
                                            for (int offset = 0; offset <= fallDistance; ++offset) {
                                                if (lastTile != GameController.tileAt(this, 0, offset)) {
                                                    switch (lastTile = GameController.tileAt(this, 0, offset)) {
                                                        case -1:
                                                            // An empty tile (-1) adds stepSize to the fall speed
                                                            // once for each empty run met during this probe.
                                                            this.setVelY(this.getVelY() + this.stepSize);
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
                                                            // setMode(0) starts the rise and the turn check.
                                                            this.setPosY(this.posY + offset);
                                                            this.setVelY(-this.getVelY());
                                                            this.setMode(0);
                                                            break jump;
                                                        // Tile 99 reverses the speed like solid ground but
                                                        // leaves the position where it is.
                                                        case 99:
                                                            this.setVelY(-this.getVelY());
                                                            this.setMode(0);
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

                                    // Horizontal distance is summed here so setMode(0) can decide
                                    // when to turn back.
                                    this.cooldown += Math.abs(this.velX);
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

        // Velocity is applied only after all state handling, so any speed set above takes effect
        // in this same tick. The boxes are then rebuilt from the new position.
        this.posX += this.velX;
        this.posY += this.velY;
        this.reset();
        if (this.collisionList != null) {
            this.collisionList.update();
        }

    }

    private void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
                GameController.startShake(1);
                // The jumper turns around once it has covered more than 240 plus its box width, or
                // once it has left its clip rectangle. It then records the distance so the return
                // trip can be measured against it.
                if (!this.turning && (this.cooldown > 240 + this.boxWidth || !overlapsRect(this.getPosX(), this.getPosY(), this.clipX, this.clipY, this.clipWidth, this.clipHeight))) {
                    this.turning = true;
                    this.savedDistance = this.cooldown;
                    this.cooldown = 0;
                    this.setAnimSpeed(this.matchesAnimSpeed(1) ? 2 : 1);
                    this.setVelX(-this.getVelX());
                } else if ((!this.turning || this.cooldown + Math.abs(this.velX) < this.savedDistance) && overlapsRect(this.getPosX(), this.getPosY(), this.clipX, this.clipY, this.clipWidth, this.clipHeight)) {
                    break;
                } else {
                    // The return trip is done, so all motion is cleared and the sprite faces the
                    // other way. The next state is 1 or 2, chosen with a 40/60 split.
                    this.turning = false;
                    this.cooldown = 0;
                    this.savedDistance = 0;
                    this.setAnimSpeed(this.matchesAnimSpeed(1) ? 2 : 1);
                    this.setVelX(0);
                    this.setVelY(0);
                    this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
                }
                break;
            default:
        }
    }

    public final void release() {
        if (this.getAnimation().getTick() == 6) {
            this.getAnimation().setFrame(5);
        }

    }

    private void patrol() {
        if (this.tick < 12) {
            // During the 12-tick wind-up the frame is held at 1 once it passes a kind-dependent
            // limit: 0 for kind 5, 1 for kind 4, 2 otherwise.
            if (this.getAnimation().getFrame() > (this.acceptsInput(5) ? 0 : (this.acceptsInput(4) ? 1 : 2))) {
                this.getAnimation().setFrame(1);
            }
        } else {
            if (this.tick == 12) {
                this.setVelX(this.matchesAnimSpeed(1) ? -15 : 15);
            }

            if (this.getAnimation().getTick() == 6) {
                this.getAnimation().setFrame(5);
            }

            this.cooldown += Math.abs(this.velX);
            // Patrol turns after 240 plus twice the box width, then walks back the same recorded
            // distance before stopping. Example: boxWidth 30 turns after more than 300.
            if (!this.turning && this.cooldown > 240 + (this.boxWidth << 1)) {
                this.turning = true;
                this.savedDistance = this.cooldown;
                this.cooldown = 0;
                this.setAnimSpeed(this.matchesAnimSpeed(1) ? 2 : 1);
                this.setVelX(-this.getVelX());
            } else {
                // On the way back the sprite keeps going until the next step would reach
                // savedDistance.
                if (!this.turning || this.cooldown + Math.abs(this.velX) < this.savedDistance) {
                    return;
                }

                this.turning = false;
                this.cooldown = 0;
                this.savedDistance = 0;
                this.setAnimSpeed(this.matchesAnimSpeed(1) ? 2 : 1);
                this.setVelX(0);
                this.onFrame(MainCanvas.randomRange(0, 100) < 40 ? 1 : 2);
            }
        }

    }

    private void walk() {
        if (!this.placed) {
            this.updateTimer();
            ++this.airTicks;
            // Outside its clip rectangle, the walker is pointed back toward the side it left.
            if (!this.isInClipRect()) {
                int side;
                switch (side = this.mirrorTransform(this.getClipSide())) {
                    case 1:
                        this.setVelX(-Math.abs(this.getVelX()));
                        this.setAnimSpeed(side);
                        return;
                    case 2:
                        this.setVelX(Math.abs(this.getVelX()));
                        this.setAnimSpeed(side);
                    default:
                        return;
                }
            } else {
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
                        // On tile 1 or 2, the walker turns only if the tile one keyState ahead in
                        // its facing direction is empty, which keeps it from walking off the edge.
                        if (GameController.tileAt(this, this.animSpeed == 2 ? this.keyState : -this.keyState, 0) == -1) {
                            this.setAnimSpeed(this.animSpeed == 2 ? 1 : 2);
                            this.setVelX(-this.getVelX());
                            return;
                        }

                        return;
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        this.setAnimSpeed(this.animSpeed == 2 ? 1 : 2);
                        this.setVelX(-this.getVelX());
                        return;
                    case 31:
                    case 32:
                        this.setAnimSpeed(this.animSpeed == 2 ? 1 : 2);
                        this.setVelX(-this.getVelX());
                        break;
                    case 99:
                        this.setAnimSpeed(this.animSpeed == 2 ? 1 : 2);
                        this.setVelX(-this.getVelX());
                }

            }
        }
    }

    private int cooldown2;
    private int delay;
    private int tick;
    private Fighter projectile;
    /**
     * Every state change resets tick, the turn tracking and the jump mode before the
     * state-specific setup, and then reloads the table data for the new state.
     */
    public final void onFrame(int newState) {
        this.tick = 0;
        this.state = newState;
        this.turning = false;
        this.cooldown = 0;
        this.savedDistance = 0;
        this.mode = 0;
        switch (this.state) {
            case 1:
                this.setVelY(0);
                this.setVelX(0);
                this.setLanded(false);
                break;
            case 2:
                if (!this.placed && this.isInClipRect()) {
                    this.setAnimSpeed(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
                }
                break;
            case 4:
                // Dying kind 2 disables its minion so that update will remove it.
                if (this.kind == 2 && this.projectile != null) {
                    this.projectile.setEnabled(false);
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
                // State 6 clears the hit box before the box rebuild and then waits 60 ticks before
                // leaving the state.
                this.hitX = this.hitY = this.hitWidth = this.hitHeight = 0;
                this.reset();
                this.delay = 60;
                this.setVelY(0);
                this.setVelX(0);
                this.setLanded(false);
                break;
            case 11:
                this.setAnimSpeed(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
                if (this.acceptsInput(3)) {
                    this.cooldown2 = 0;
                }

                this.setLanded(true);
                break;
            case 12:
                this.setAnimSpeed(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
                this.setLanded(true);
                break;
            case 13:
                boolean canAttack = true;
                this.setAnimSpeed(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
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
                    if (this.acceptsInput(3)) {
                        this.resetCooldown(0);
                        this.setLanded(true);
                    } else if (this.acceptsInput(4)) {
                        this.resetCooldown(0);
                        this.setLanded(true);
                    } else {
                        if (this.acceptsInput(1)) {
                            this.cooldown2 = 0;
                        }

                        this.setLanded(true);
                    }
                } else {
                    // Kinds that cannot attack fall through straight to state 1 by recursion.
                    this.onFrame(1);
                }
                break;
            case 14:
                if (!this.looping) {
                    if (this.isInClipRect()) {
                        this.setAnimSpeed(GameController.getPlayer().getPosX() < this.getPosX() ? 1 : 2);
                    }

                    this.setVelX(0);
                    this.setLanded(true);
                }
        }

        TableLoader.loadTable(this);
    }

    private void spawnBullet(int effectId) {
        super.initCollisionList();
        MapSprite bullet;
        (bullet = EffectFactory.createEffect(effectId, this)).onFrame(2);
        bullet.setAnimSpeed(this.animSpeed);
        bullet.setScreenPos(this.posX, this.posY);
        int speedX;
        if (bullet.matchesAnimSpeed(2)) {
            speedX = bullet.halfWidth;
        } else {
            speedX = -bullet.halfWidth;
        }

        bullet.setVelX(speedX);
        switch (effectId) {
            case 44:
                bullet.setVelY(bullet.halfHeight);
                break;
            case 51:
            case 52:
            case 53:
                bullet.setVelY(-15);
                int speed = bullet.halfWidth;
                int distanceX = Math.abs(bullet.getPosX() - GameController.getPlayer().getPosX());
                int distanceY = Math.abs(bullet.getPosY() - this.posY);
                // distanceX is the horizontal gap between the bullet and the player, taken as at
                // least 1 so a player standing at the bullet's x does not divide by zero. Example:
                // distanceY 30, speed 12, distanceX 90 gives stepY 30 * 12 / 90 = 4, and the step
                // set on the next line is then 4 - 2 = 2.
                int stepY = distanceY * speed / Math.max(1, distanceX);
                // Steps above 2 are reduced by 2; steps of 0, 1 or 2 pass through unchanged.
                bullet.setStep(0, stepY > 2 ? stepY - 2 : stepY);
                break;
            default:
                break;
        }

        this.collisionList.add(bullet);
    }

    /**
     * Facing 1 mirrors the boxes around the position, and any other facing uses the anchor as is.
     */
    public final void reset() {
        switch (this.animSpeed) {
            case 1:
                this.setBox(this.posX + this.anchorX - this.frameWidth, this.posY - this.anchorY, this.frameWidth, this.frameHeight);
                this.setHitBox(this.posX - this.tileX - this.spawnX, this.posY - this.tileY, this.spawnX, this.spawnY);
                break;
            case 2:
            default:
                this.setBox(this.posX - this.anchorX, this.posY - this.anchorY, this.frameWidth, this.frameHeight);
                this.setHitBox(this.posX + this.tileX, this.posY - this.tileY, this.spawnX, this.spawnY);
        }

    }

    public final void adjustHealth(int amount) {
        this.health += amount;
        // Only damage, meaning zero or a negative amount, can change the state; healing only adds
        // to health.
        if (amount <= 0) {
            if (this.health <= 0) {
                this.onFrame(4);
            } else {
                // States 3 and 11 to 14 are not cut short by a hit that does not kill.
                switch (this.state) {
                    case 3:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        return;
                    default:
                        this.onFrame(3);
                }
            }
        }

    }

    public final boolean acceptsInput(int value) {
        return this.kind == value;
    }

    public final int getKind() {
        return this.kind;
    }

    public final void setKind(int kind) {
        this.kind = kind;
        // The table record is loaded only once and then kept in a shared static field for later
        // calls.
        if (TableLoader.bundleA == null) {
            TableLoader.bundleA = DataTables.database.loadRecord(1);
        }

        TextBox table = TableLoader.bundleA;
        String[] rows;
        // Only the first row whose column 0 equals the kind is used. When no row matches, the kind
        // is stored but no stats, clip rectangle or frame list are set.
        if ((rows = DataTables.filterRows(table, new int[]{0}, new String[]{String.valueOf(this.kind)})) != null && rows.length >= 1) {
            String row = rows[0];
            // Ammo is set to the same value as the health just loaded from field 1.
            this.setHealth(DataTables.parseIntField(row, 1));
            this.setAmmo(this.getHealth());
            this.setWeight(DataTables.parseShortField(row, 3));
            this.setStrength(DataTables.parseShortField(row, 4));
            this.setFrameBounds(DataTables.parseIntField(row, 7), DataTables.parseIntField(row, 8), DataTables.parseIntField(row, 5), DataTables.parseIntField(row, 6));
            this.setPhase(DataTables.parseIntField(row, 2));
            this.setKeyState(DataTables.parseIntField(row, 13));
            int boundsWidth = DataTables.parseIntField(row, 14);
            int boundsHeight = DataTables.parseIntField(row, 15);
            int offsetX = DataTables.parseIntField(row, 16);
            int offsetY = DataTables.parseIntField(row, 17);
            this.originX = offsetX;
            this.priority = offsetY;
            // The clip rectangle is centred on the current position, then shifted by the offsets
            // from fields 16 and 17. The position must therefore be set before setKind is called.
            // Example: posX 100, width 200, offsetX 10 gives left edge 100 - 100 + 10 = 10.
            this.setClipRect(this.getPosX() - boundsWidth / 2 + offsetX, this.getPosY() - boundsHeight / 2 + offsetY, boundsWidth, boundsHeight);
            int frameCount = 0;

            // Both lists in row fields 9 and 10 are walked only up to the shorter length, so
            // unmatched extra entries are ignored. Each count in field 10 adds that many slots;
            // for example counts {2, 3} give frameCount 5.
            for(int index = 0; index < DataTables.parseIntArray(DataTables.getStringField(row, 9)).length && index < DataTables.parseIntArray(DataTables.getStringField(row, 10)).length; ++index) {
                frameCount += DataTables.parseIntArray(DataTables.getStringField(row, 10))[index];
            }

            // When no entries match, or every count is zero, this is an empty array rather than
            // null.
            Monster[] monsters = new Monster[frameCount];
            int slot = 0;

            // This loop must keep the same bounds as the counting loop above, or slot could run
            // past the array sized by frameCount.
            for(int index = 0; index < DataTables.parseIntArray(DataTables.getStringField(row, 9)).length && index < DataTables.parseIntArray(DataTables.getStringField(row, 10)).length; ++index) {
                for(int copy = 0; copy < DataTables.parseIntArray(DataTables.getStringField(row, 10))[index]; ++copy) {
                    // Every copy for one index is built from the same id taken from field 9 at
                    // that index.
                    monsters[slot] = new Monster(DataTables.parseIntArray(DataTables.getStringField(row, 9))[index]);
                    ++slot;
                }
            }

            this.setFrameList(monsters);
            DataTables.parseIntField(row, 11);
            DataTables.parseIntField(row, 12);
        }
    }
}
