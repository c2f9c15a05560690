/*
 * A typed actor run as a per-tick state machine. update carries out the current state: 1 stands, 2
 * walks or patrols and reacts to tiles, 3 waits for its animation, 4 scatters debris and
 * deactivates, 5 attacks by type, and 6 falls while a timer runs down. It then applies the patrol
 * turn-around, moves by speed and rebuilds the body and attack boxes. setState runs a state's
 * entry effects and attaches a progress bar from table 7. setType reads stats and pieces from
 * table 8. checkProximity and adjustEnergy lead into states 5, 3 and 4 from outside.
 */
package unnamed;

public class Actor
extends Actor2 {
    /**
     * Set by setType. It selects the row in tables 7 and 8, the attack pattern in state 5 and the
     * shot sprite in fireShot.
     */
    protected int type;
    /**
     * Horizontal reach, from column 3 of the type row. checkProximity attacks within it, and
     * setState turns the actor toward the target only beyond it.
     */
    private int attackRange;
    /**
     * Column 4 of the type row, passed to setDamage each time state 5 is entered.
     */
    private int attackPower;
    /**
     * Set to 60 on entering state 6 and decremented on each update there. The actor returns to
     * state 2 once it drops below 0, that is after 61 updates.
     */
    private int timer;
    /**
     * Columns 13 and 14: where debris pieces start relative to the body. The x offset is mirrored
     * by facing and the y offset is subtracted.
     */
    private int offsetX;
    private int offsetY;
    private int stateTicks;
    /**
     * Both flags only ever go from false to true. Either one stops state 2 from reacting to tiles,
     * and finished also removes the actor when it leaves the view or passes its patrol range.
     */
    private boolean ignoresTiles = false;
    private boolean finished;

    public final void markFinished(boolean bl) {
        this.finished = true;
    }

    public final void markIgnoresTiles(boolean bl) {
        this.ignoresTiles = true;
    }

    /**
     * Draws at world position minus the offset (scrollDx, scrollDy), with a transform chosen by facing.
     * Off-screen actors only advance their animation so it stays in step. Pieces, effects and
     * attachment are drawn even when the actor is inactive, so pieces scattered in state 4 stay
     * visible.
     */
    public void drawScrolled(int scrollDx, int scrollDy) {
        int n3;
        if (this.isActive()) {
            // The transform is 0 when facing 2 and 2 otherwise, passed as draw's last argument.
            // The variable is reused below as the piece index.
            n3 = this.direction == 2 ? 0 : 2;
            if (this.getAnimation() != null) {
                if (Actor2.isVisible(this)) {
                    this.getAnimation().draw(this.getX() - scrollDx, this.getY() - scrollDy, -1, 100, n3);
                } else {
                    this.getAnimation().advance();
                }
            }
        }
        if (this.pieces != null) {
            for (n3 = 0; n3 < this.pieces.length; ++n3) {
                this.pieces[n3].drawScrolled(scrollDx, scrollDy);
            }
        }
        if (this.effects != null) {
            this.effects.paint(scrollDx, scrollDy);
        }
        if (this.attachment != null) {
            this.attachment.paint(scrollDx, scrollDy);
        }
    }

    public final void triggerEffect() {
        if (this.effects != null) {
            this.effects.trigger();
        }
    }

    /**
     * Does nothing while inactive. Each call ends by moving by speedX and speedY, then clearing
     * speedY, so a vertical speed set in one tick is not carried into the next tick's move.
     */
    public void update() {
        int n;
        Actor actor;
        Actor actor2;
        if (!this.isActive()) {
            return;
        }
        if (this.hurtTimer > 0) {
            --this.hurtTimer;
        }
        // setState zeroes stateTicks, so it counts the ticks spent in the current state. Types 5
        // and 6 read it in state 5.
        ++this.stateTicks;
        switch (this.state) {
            case 1: {
                // Standing still, although updateWalk still runs.
                this.speedX = 0;
                this.updateWalk();
                break;
            }
            case 2: {
                if (!this.freeMoving) {
                    this.updateWalk();
                    // A patrolling actor whose range is 0 drops back to standing at once.
                    if (this.patrolRange == 0) {
                        this.setState(1);
                        break;
                    }
                }
                // Only type 8 hops. Landing ends the hop
                // as standing, or as walking for tile-ignoring or finished actors. In the air, the
                // first frame only sets falling, and later frames add 4 to speedY before gravity.
                if (this.isType(8)) {
                    if (this.isOnGround()) {
                        if (this.ignoresTiles || this.finished) {
                            this.setState(2);
                        } else {
                            this.setState(1);
                        }
                    } else {
                        actor2 = this;
                        if (this.falling) {
                            this.setSpeedY(this.getSpeedY() + 4);
                        } else {
                            actor = this;
                            this.falling = true;
                        }
                        World.applyGravity((Actor2)this);
                    }
                }
                // Tile-ignoring and finished actors keep walking.
                if (this.ignoresTiles || this.finished) break;
                // The tile at the actor's own position decides turning. Tiles 1 and 2 turn it only
                // when the tile lookAhead ahead on the faced side is -1. Tiles 31, 32 and 99
                // always turn it. Tiles 4, 6 and 8 to 11 turn it and return, which skips the
                // finished check, the patrol step, the move and the box rebuild for this tick.
                switch (World.getTileAt(this, 0, 0)) {
                    case 1: 
                    case 2: {
                        if (World.getTileAt(this, this.direction == 2 ? this.lookAhead : -this.lookAhead, 0) != -1) break;
                        this.setDirection(this.direction == 2 ? 1 : 2);
                        this.setSpeedX(-this.getSpeedX());
                        break;
                    }
                    case 31: 
                    case 32: {
                        this.setDirection(this.direction == 2 ? 1 : 2);
                        this.setSpeedX(-this.getSpeedX());
                        break;
                    }
                    case 4: 
                    case 6: 
                    case 8: 
                    case 9: 
                    case 10: 
                    case 11: {
                        this.setDirection(this.direction == 2 ? 1 : 2);
                        this.setSpeedX(-this.getSpeedX());
                        return;
                    }
                    case 99: {
                        this.setDirection(this.direction == 2 ? 1 : 2);
                        this.setSpeedX(-this.getSpeedX());
                        break;
                    }
                }
                break;
            }
            case 3: {
                // hurtTimer was set to 36 on entry. The actor stays still until the animation
                // ends, then walks again.
                this.speedX = 0;
                if (!this.getAnimation().isFinished()) break;
                this.setState(2);
                break;
            }
            case 4: {
                this.speedX = 0;
                // When the animation ends, every non-null piece is launched from the body and the
                // actor is deactivated. drawScrolled keeps drawing the pieces afterwards.
                if (this.getAnimation().isFinished()) {
                    actor2 = this;
                    if (actor2.pieces != null) {
                        // scatter the debris pieces from the body position
                        for (int i = 0; i < actor2.pieces.length; ++i) {
                            if (actor2.pieces[i] == null) continue;
                            Tile tile = actor2.pieces[i];
                            actor = actor2;
                            int n2 = actor2.getX();
                            // Pieces start on the faced side. With posX 100 and offsetX 10, facing
                            // 2 gives x 110 and facing 1 gives x 90, with y at posY - offsetY.
                            n = actor2.isFacing(2) ? actor2.offsetX : -actor2.offsetX;
                            int n3 = actor2.getY();
                            Actor actor3 = actor2;
                            tile.setPosition(n2 + n, n3 - actor2.offsetY);
                            if (actor2.pieces.length > 1) {
                                if (i % 2 > 0) {
                                    actor2.pieces[i].setSpeedX(1);
                                } else {
                                    actor2.pieces[i].setSpeedX(-1);
                                }
                            }
                            actor2.pieces[i].setState(1);
                            actor2.pieces[i].setSpeedY(-20);
                            // One random value r sets both speeds. For a non-negative r, speedX =
                            // -4 + r % 8 lies in -4..3 and speedY = -(15 + r % 10) lies in
                            // -15..-24. For r = 537, speedX = -4 + 1 = -3 and speedY = -(15 + 7) =
                            // -22.
                            n3 = GameCanvas.randomInt(0, 999);
                            actor2.pieces[i].setSpeedX(-4 + n3 % 8);
                            actor2.pieces[i].setSpeedY(-(15 + n3 % 10));
                            actor2.pieces[i].setGrounded(false);
                            actor2.pieces[i].setActive(true);
                        }
                    }
                    this.setActive(false);
                    break;
                }
                actor2 = this;
                break;
            }
            case 5: {
                // Per-type attack. Types 9 and 10 fire on frame 1, type 3 on frame 2, and types 5
                // and 6 on frame 3. These types and type 1 keep still, and type 4 moves 5 per tick
                // toward its facing.
                switch (this.type) {
                    case 9: 
                    case 10: {
                        if (this.animation.getFrame() == 1) {
                            this.fireShot();
                        }
                        this.speedX = 0;
                        break;
                    }
                    case 1: {
                        this.speedX = 0;
                        break;
                    }
                    case 3: {
                        if (this.animation.getFrame() == 2) {
                            this.fireShot();
                        }
                        this.speedX = 0;
                        break;
                    }
                    case 4: {
                        this.setSpeedX(this.isFacing(1) ? -5 : 5);
                        break;
                    }
                    case 5: 
                    case 6: {
                        // For the first 12 frames the animation is sent back to frame 1 before
                        // frame 3, so these types only fire once stateTicks reaches 12.
                        if (this.stateTicks < 12) {
                            if (this.getAnimation().getFrame() < 3) break;
                            this.getAnimation().setFrame(1);
                            break;
                        }
                        if (this.animation.getFrame() == 3) {
                            this.fireShot();
                        }
                        this.speedX = 0;
                        break;
                    }
                }
                // In the cases above only type 4 sets a non-zero speedX. When the tile speedX
                // ahead is -1, the attack gives way to state 2. Type 10 is exempt from this check.
                if (this.speedX != 0 && !this.isType(10)) {
                    switch (World.getTileAt(this, this.speedX, 0)) {
                        case -1: {
                            this.setState(2);
                            break;
                        }
                    }
                }
                // Otherwise the attack ends when its animation finishes, returning to walking.
                if (this.getAnimation() == null || !this.getAnimation().isFinished()) break;
                this.setState(2);
                break;
            }
            case 6: {
                // This is the same falling step as the type 8 hop. On the ground, speedY is
                // cleared instead.
                if (!this.isOnGround()) {
                    actor2 = this;
                    if (this.falling) {
                        this.setSpeedY(this.getSpeedY() + 4);
                    } else {
                        actor = this;
                        this.falling = true;
                    }
                    World.applyGravity((Actor2)this);
                } else {
                    this.setSpeedY(0);
                }
                --this.timer;
                if (this.timer < 0) {
                    this.setState(2);
                }
                this.speedX = 0;
                break;
            }
        }
        // A finished actor is removed once its position lies outside the rectangle from 0,0 to the
        // view's width and height. The return also skips the move.
        if (this.finished && !Actor2.isInside(this.posX, this.posY, 0, 0, World.view.getWidth(), World.view.getHeight())) {
            World.actors.remove(this);
            return;
        }
        actor2 = this;
        actor = this;
        if (!actor.freeMoving) {
            // -1 marks an unset patrol range, which becomes 176 on first use.
            if (actor2.patrolRange == -1) {
                actor2.patrolRange = 176;
            }
            if (actor2.patrolRange == 0 && actor2.isCurrentState(2)) {
                actor2.setState(1);
            } else {
                // turn around once the walked distance exceeds the patrol range
                actor2.patrolDistance += Math.abs(actor2.speedX);
                switch (actor2.direction) {
                    case 1: {
                        if (actor2.patrolDistance <= actor2.patrolRange) break;
                        if (actor2.finished) {
                            World.actors.remove(actor2);
                            break;
                        }
                        // The overshoot is taken back out of speedX so this tick ends at the range
                        // limit. Moving left with speedX -4 and range 176, a distance of 178 gives
                        // speedX -4 + 178 - 176 = -2.
                        actor2.setSpeedX(actor2.speedX + actor2.patrolDistance - actor2.patrolRange);
                        actor2.setDirection(2);
                        actor2.patrolDistance = 0;
                        break;
                    }
                    case 2: {
                        if (actor2.patrolDistance <= actor2.patrolRange) break;
                        if (actor2.finished) {
                            World.actors.remove(actor2);
                            break;
                        }
                        // This mirrors the left case. With speedX 4 and distance 178 on range 176,
                        // speedX becomes 4 - 2 = 2, and the direction flips to 1.
                        actor2.setSpeedX(actor2.speedX - (actor2.patrolDistance - actor2.patrolRange));
                        actor2.setDirection(1);
                        actor2.patrolDistance = 0;
                    }
                }
            }
        }
        this.posX += this.speedX;
        this.posY += this.speedY;
        this.setSpeedY(0);
        this.rebuildBoxes();
    }

    /**
     * Starts an attack when the target is on the faced side and at most attackRange away
     * horizontally. Equal x counts for both sides. Each call in range re-enters state 5, which
     * zeroes stateTicks.
     */
    public final void checkProximity(Actor2 actor2) {
        if (this.isDisabled()) {
            return;
        }
        switch (this.direction) {
            case 1: {
                if (this.posX < actor2.getX()) break;
                int n = this.posX - actor2.getX();
                if (n > this.attackRange) break;
                this.setState(5);
                break;
            }
            case 2: {
                if (this.posX > actor2.getX()) break;
                int n = actor2.getX() - this.posX;
                if (n > this.attackRange) break;
                this.setState(5);
                break;
            }
        }
    }

    /**
     * Applies the entry effects for n, then zeroes stateTicks, records n and picks the progress
     * bar for the pair (type, n).
     */
    public void setState(int n) {
        // Any call made while in state 5 clears the attacking flag first, and entering state 5
        // sets it again below.
        if (this.isCurrentState(5)) {
            this.setAttacking(false);
        }
        // Type 8 cannot start an attack in the air. The early return leaves state, stateTicks and
        // the progress bar unchanged, and only the attacking flag may have been cleared above.
        if (this.isType(8) && n == 5 && !this.isOnGround()) {
            return;
        }
        Actor actor = this;
        switch (n) {
            case 1: {
                // The actor turns toward the target only when the player is more than attackRange
                // away horizontally. Type 10 never turns here.
                if (!this.isType(10) && Math.abs(this.posX - World.player.getX()) > actor.attackRange) {
                    actor.setDirection(World.getTarget().getX() >= this.getX() ? 2 : 1);
                }
                actor.setSpeedX(0);
                break;
            }
            case 2: {
                Actor actor2 = this;
                actor = this;
                // freeMoving actors and type 10 take speedX from getMoveDirection: 1 gives -speed
                // and 2 gives +speed. Any other value leaves speedX as it was.
                if (actor.freeMoving || this.isType(10)) {
                    switch (actor2.getMoveDirection()) {
                        case 1: {
                            actor2.setSpeedX(-actor2.getSpeed());
                            break;
                        }
                        case 2: {
                            actor2.setSpeedX(actor2.getSpeed());
                            break;
                        }
                    }
                } else {
                    if (!this.isType(10) && Math.abs(this.posX - World.player.getX()) > actor.attackRange) {
                        actor.setDirection(World.getTarget().getX() >= this.getX() ? 2 : 1);
                    }
                    // A range of 0 redirects to state 1. The return skips the rest because the
                    // nested call has already set state, stateTicks and the progress bar.
                    if (actor2.patrolRange == 0) {
                        this.setState(1);
                        return;
                    }
                }
                if (!actor2.isType(8)) break;
                // Type 8 hops on entering state 2. falling is reset so that update's first
                // airborne tick only sets falling.
                actor2.setSpeedY(-32);
                actor2.setGrounded(false);
                actor2.falling = false;
                break;
            }
            case 3: {
                // update decrements hurtTimer once per tick from 36 while the actor is active.
                actor.hurtTimer = 36;
                actor.setSpeedX(0);
                break;
            }
            case 5: {
                actor.setSpeedX(0);
                // Beyond attackRange the actor only turns. Type 4 lunges at speed 5 only when it
                // is already within range.
                if (!this.isType(10) && Math.abs(this.posX - World.player.getX()) > actor.attackRange) {
                    actor.setDirection(World.getTarget().getX() >= this.getX() ? 2 : 1);
                } else if (this.isType(4)) {
                    actor.setSpeedX(actor.isFacing(1) ? -5 : 5);
                }
                actor.setDamage(actor.attackPower);
                actor.setAttacking(true);
                break;
            }
            case 6: {
                // Zeroing the attack box and calling rebuildBoxes removes the hit area at once.
                actor.attackOffsetX = 0;
                actor.attackOffsetY = 0;
                actor.attackWidth = 0;
                actor.attackHeight = 0;
                actor.rebuildBoxes();
                actor.setSpeedX(0);
                actor.timer = 60;
            }
        }
        this.stateTicks = 0;
        this.state = n;
        // From here on, n holds the type and n3 holds the new state.
        int n2 = this.type;
        int n3 = n;
        n = n2;
        int n4 = 0;
        // table 7 rows: type, state, then the progress bar settings
        if (ActorData.stateTable == null) {
            ActorData.stateTable = DataUtil.loadTable(7);
            // When table 7 fails to load, stateEffects stays null and no bar is attached.
            // stateTable also stays null, so the load is tried again on the next call.
            if (ActorData.stateTable == null) {
                ActorData.stateEffects = null;
            } else {
                ActorData.stateEffects = new int[ActorData.stateTable.size][];
                for (n4 = 0; n4 < ActorData.stateEffects.length; ++n4) {
                    // The row is split on "|" only to count its fields. The values are read by
                    // index with getInt. The parsed table is cached in ActorData and shared by all
                    // actors.
                    String[] arrstring = StringTable.split(ActorData.stateTable.getRow(n4), "|");
                    ActorData.stateEffects[n4] = new int[arrstring.length];
                    for (int i = 0; i < ActorData.stateEffects[n4].length; ++i) {
                        ActorData.stateEffects[n4][i] = DataUtil.getInt(ActorData.stateTable.getRow(n4), i);
                    }
                }
            }
        }
        ProgressBar progressBar = null;
        if (ActorData.stateEffects != null) {
            n4 = 0;
            while (n4 < ActorData.stateEffects.length) {
                // The first row matching (type, new state) is used. Column 4 > 0 goes to the
                // constructor, columns 2 and 3 set the range, column 5 the step and column 6 the
                // delay. With no match the bar is set to null, which clears any earlier bar.
                if (ActorData.stateEffects[n4][0] == n && ActorData.stateEffects[n4][1] == n3) {
                    progressBar = new ProgressBar(ActorData.stateEffects[n4][4] > 0);
                    progressBar.setRange(ActorData.stateEffects[n4][2], ActorData.stateEffects[n4][3]);
                    progressBar.setStep(ActorData.stateEffects[n4][5]);
                    progressBar.setDelay(ActorData.stateEffects[n4][6]);
                    break;
                }
                ++n4;
            }
        }
        this.setProgressBar(progressBar);
    }

    /**
     * After the base shot, this adds the type's sprite. Kinds 23, 25, 26, 29 and 30 go to types 3,
     * 5, 6, 9 and 10, and other types add nothing.
     */
    public void fireShot() {
        super.fireShot();
        EffectSprite effectSprite = null;
        switch (this.type) {
            case 3: {
                effectSprite = SpriteFactory.createSprite(23, this);
                // Types 3 and 10 also start with the vertical speed from their sprite row.
                effectSprite.setSpeedY(effectSprite.initialSpeedY);
                break;
            }
            case 5: {
                effectSprite = SpriteFactory.createSprite(25, this);
                break;
            }
            case 6: {
                effectSprite = SpriteFactory.createSprite(26, this);
                break;
            }
            case 9: {
                effectSprite = SpriteFactory.createSprite(29, this);
                break;
            }
            case 10: {
                effectSprite = SpriteFactory.createSprite(30, this);
                effectSprite.setSpeedY(effectSprite.initialSpeedY);
            }
        }
        if (effectSprite != null) {
            effectSprite.setState(2);
            effectSprite.setDirection(this.direction);
            effectSprite.moveTo(this.posX, this.posY);
            // The shot starts at the actor's position in state 2 and moves at moveSpeed toward the
            // facing. For example, moveSpeed 6 while facing 1 gives speedX -6.
            int shotSpeedX = effectSprite.isFacing(2) ? effectSprite.moveSpeed : -effectSprite.moveSpeed;
            effectSprite.setSpeedX(shotSpeedX);
            // Held in effects, which drawScrolled paints and triggerEffect triggers.
            this.effects.add(effectSprite);
        }
    }

    /**
     * The body and attack boxes are both anchored at posX and posY and mirrored by direction. For
     * direction 1 the body starts at posX + bodyOffsetX - bodyWidth, and for any other direction
     * at posX - bodyOffsetX. Outside state 5 the attack size is zeroed. In state 5 only types 7
     * and 8 set it here.
     */
    public void rebuildBoxes() {
        Actor actor;
        switch (this.direction) {
            case 1: {
                this.setBounds(this.posX + this.bodyOffsetX - this.bodyWidth, this.posY - this.bodyOffsetY, this.bodyWidth, this.bodyHeight);
                if (this.state == 5) {
                    switch (this.type) {
                        case 7: {
                            // Type 7's reach grows over ticks up to 1, up to 3, and 4, and it is
                            // cleared from tick 5 on.
                            if (this.getAnimation().getTick() <= 1) {
                                actor = this;
                                this.attackOffsetX = 43;
                                actor.attackOffsetY = 42;
                                actor.attackWidth = 31;
                                actor.attackHeight = 13;
                                break;
                            }
                            if (this.getAnimation().getTick() <= 3) {
                                actor = this;
                                this.attackOffsetX = 33;
                                actor.attackOffsetY = 43;
                                actor.attackWidth = 50;
                                actor.attackHeight = 26;
                                break;
                            }
                            if (this.getAnimation().getTick() <= 4) {
                                actor = this;
                                this.attackOffsetX = 33;
                                actor.attackOffsetY = 34;
                                actor.attackWidth = 72;
                                actor.attackHeight = 33;
                                break;
                            }
                            actor = this;
                            this.attackOffsetX = 0;
                            actor.attackOffsetY = 0;
                            actor.attackWidth = 0;
                            actor.attackHeight = 0;
                            break;
                        }
                        case 8: {
                            // Type 8 hits only from tick 3 on.
                            if (this.getAnimation().getTick() >= 3) {
                                actor = this;
                                this.attackOffsetX = 4;
                                actor.attackOffsetY = 20;
                                actor.attackWidth = 37;
                                actor.attackHeight = 14;
                                break;
                            }
                            actor = this;
                            this.attackOffsetX = 0;
                            actor.attackOffsetY = 0;
                            actor.attackWidth = 0;
                            actor.attackHeight = 0;
                        }
                    }
                } else {
                    actor = this;
                    this.attackOffsetX = 0;
                    actor.attackOffsetY = 0;
                    actor.attackWidth = 0;
                    actor.attackHeight = 0;
                }
                // Facing 1 puts the attack box left of posX. With posX 100, offset 33 and width 50
                // it spans x 17 to 67, while the other facing gives x 133 to 183.
                this.setAttackBounds(this.posX - this.attackOffsetX - this.attackWidth, this.posY - this.attackOffsetY, this.attackWidth, this.attackHeight);
                break;
            }
            default: {
                this.setBounds(this.posX - this.bodyOffsetX, this.posY - this.bodyOffsetY, this.bodyWidth, this.bodyHeight);
                if (this.state == 5) {
                    switch (this.type) {
                        case 7: {
                            if (this.getAnimation().getTick() <= 1) {
                                actor = this;
                                this.attackOffsetX = 43;
                                actor.attackOffsetY = 42;
                                actor.attackWidth = 31;
                                actor.attackHeight = 13;
                                break;
                            }
                            if (this.getAnimation().getTick() <= 3) {
                                actor = this;
                                this.attackOffsetX = 33;
                                actor.attackOffsetY = 43;
                                actor.attackWidth = 50;
                                actor.attackHeight = 26;
                                break;
                            }
                            if (this.getAnimation().getTick() <= 4) {
                                actor = this;
                                this.attackOffsetX = 33;
                                actor.attackOffsetY = 34;
                                actor.attackWidth = 72;
                                actor.attackHeight = 33;
                                break;
                            }
                            actor = this;
                            this.attackOffsetX = 0;
                            actor.attackOffsetY = 0;
                            actor.attackWidth = 0;
                            actor.attackHeight = 0;
                            break;
                        }
                        case 8: {
                            if (this.getAnimation().getTick() >= 3) {
                                actor = this;
                                this.attackOffsetX = 4;
                                actor.attackOffsetY = 20;
                                actor.attackWidth = 37;
                                actor.attackHeight = 14;
                                break;
                            }
                            actor = this;
                            this.attackOffsetX = 0;
                            actor.attackOffsetY = 0;
                            actor.attackWidth = 0;
                            actor.attackHeight = 0;
                        }
                    }
                } else {
                    actor = this;
                    this.attackOffsetX = 0;
                    actor.attackOffsetY = 0;
                    actor.attackWidth = 0;
                    actor.attackHeight = 0;
                }
                this.setAttackBounds(this.posX + this.attackOffsetX, this.posY - this.attackOffsetY, this.attackWidth, this.attackHeight);
            }
        }
    }

    /**
     * energyDelta is added to health. A zero or negative energyDelta leads to state 3 while health
     * stays above 0, and to state 4 at 0 or below. A positive energyDelta changes no state.
     */
    public final void adjustEnergy(int energyDelta) {
        this.health += energyDelta;
        if (energyDelta <= 0) {
            if (this.health <= 0) {
                this.setState(4);
                return;
            }
            this.setState(3);
        }
    }

    public final boolean isType(int wantedType) {
        if (this.type == wantedType) {
            return true;
        }
        return false;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * Table 8 is loaded once into ActorData. A type with no row only changes type, and keeps the
     * earlier stats and pieces. A matching row resets health to the new maximum.
     */
    public void setType(int n) {
        String[] arrstring;
        Tile[] arrtile;
        int n2;
        this.type = n;
        Actor actor = this;
        if (ActorData.typeTable == null) {
            ActorData.typeTable = DataUtil.loadTable(8);
        }
        StringTable stringTable = ActorData.typeTable;
        arrstring = DataUtil.findRows(stringTable, new int[]{0}, new String[]{String.valueOf(actor.type)});
        if (arrstring != null && arrstring.length >= 1) {
            String string = arrstring[0];
            actor.setMaxHealth(DataUtil.getInt(string, 1));
            actor.setHealth(actor.getMaxHealth());
            actor.setSpeed(DataUtil.getInt(string, 2));
            actor.attackRange = DataUtil.getInt(string, 3);
            actor.attackPower = DataUtil.getInt(string, 4);
            actor.setAirborne(DataUtil.getFlag(string, 5));
            actor.setPushable(DataUtil.getFlag(string, 6));
            actor.setCollisionBox(DataUtil.getInt(string, 9), DataUtil.getInt(string, 10), DataUtil.getInt(string, 7), DataUtil.getInt(string, 8));
            actor.setPoints(DataUtil.getInt(string, 15));
            // column 11 lists piece kinds, column 12 how many of each
            int n3 = 0;
            n = 0;
            // Only indexes present in both lists count. Kinds [3, 5] with counts [2, 1] build
            // three pieces: two of kind 3, then one of kind 5. A row with no kinds gives an empty
            // array rather than null.
            while (n < DataUtil.parseInts(DataUtil.getField(string, 11)).length && n < DataUtil.parseInts(DataUtil.getField(string, 12)).length) {
                n3 += DataUtil.parseInts(DataUtil.getField(string, 12))[n];
                ++n;
            }
            arrtile = new Tile[n3];
            int n4 = 0;
            n = 0;
            while (n < DataUtil.parseInts(DataUtil.getField(string, 11)).length && n < DataUtil.parseInts(DataUtil.getField(string, 12)).length) {
                for (n2 = 0; n2 < DataUtil.parseInts(DataUtil.getField(string, 12))[n]; ++n2) {
                    arrtile[n4] = new Tile(DataUtil.parseInts(DataUtil.getField(string, 11))[n]);
                    ++n4;
                }
                ++n;
            }
            actor.setPieces(arrtile);
            actor.offsetX = DataUtil.getInt(string, 13);
            actor.offsetY = DataUtil.getInt(string, 14);
        }
    }

    public final void setAttackRange(int newRange) {
        this.attackRange = newRange;
    }

    public final int getAttackPower() {
        return this.attackPower;
    }

    public final void setAttackPower(int newPower) {
        this.attackPower = newPower;
    }

    public final void handleEvent(Event event, int n) {
    }
}
