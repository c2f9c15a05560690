/*
 * Runs the per-tick game logic for a side-scrolling level, dispatched on the static frameCount:
 * value 1 plays one tick of the level, 3 steps a timed loading transition, and 5 slides offsetX. A
 * play tick first updates trigger zones, moving objects and enemies. It then resolves the player
 * against pickups, enemies and hazards, and only then advances the player's state machine,
 * followers and other sprites. It finishes with exit zones, the player clamp and the camera. Most
 * level data lives in static fields, and the instance-held arrays are reached through the static
 * instance, so update assumes a level is loaded and player and viewport are set.
 */
package unnamed;

public final class GameController {
    /**
     * Called once per tick. Each frameCount branch is self-contained, and the play branch reads
     * player, viewport and the level arrays as set up for the loaded level.
     */
    public final void update() {
        switch (frameCount) {
            case 1:

                // Freezes the whole play tick while a dialog is opening, open or closing, a sound
                // popup is showing, or canContinue reports true, so no timers, spawns or movement
                // advance meanwhile.
                if ((DialogScreen.isBusy() || DialogScreen.isClosing() || DialogScreen.isOpening()) || GameScreen2.popupShowing || canContinue()) {
                    return;
                }
                if (!GameScreen.sceneLoaded) {
                    frameCounter++;
                }
                /* in these levels fighters keep coming in from alternating sides */
                switch (mode) {
                    case 10:
                    case 11:
                    case 12:
                        // Fighters spawn only while no scene is loaded and no cutscene runs. The
                        // timer counts down once per tick; at zero it resets to 120 to 240 ticks
                        // and one fighter is made.
                        if ((!GameScreen.sceneLoaded) && !cutsceneSkip) {
                            if (this.screenHeight > 0) {
                                this.screenHeight--;
                                break;
                            }
                            this.screenHeight = GameScreen3.randomRange(120, 240);
                            Fighter fighter = new Fighter();
                            // Each fighter gets 10 added hit points and is powered. It is placed
                            // on the viewport floor and started in state 2 before it is registered
                            // through addListener.
                            fighter.loadConfig(10);
                            fighter.setAnimSpeed(this.spawnSide % 2 == 0 ? 2 : 1);
                            fighter.setVelX(this.spawnSide % 2 == 0 ? fighter.getKeyState() : -fighter.getKeyState());
                            fighter.stop(true);
                            // A fighter facing 1 starts one body width past the right edge of the
                            // view, otherwise one width before the left edge, 106 below the view's
                            // Y. With origin 0, view X 0, view width 240 and fighter width 20,
                            // that is X 260 or X -20.
                            fighter.setPosition(fighter.matchesAnimSpeed(1) ? ((Viewport.getScrollX() - Viewport.getViewX()) + Viewport.getViewWidth()) + fighter.frameWidth : (Viewport.getScrollX() - Viewport.getViewX()) - fighter.frameWidth, Viewport.getViewY() + 106);
                            this.spawnSide++;
                            fighter.setHitCount(camera.getLayerWidth());
                            fighter.onFrame(2);
                            fighter.setEnabled(true);
                            addListener(fighter);
                        }
                        break;
                }

                if (effectSprites != null) {
                    for (int i = 0; i < effectSprites.length; i++) {
                        if (effectSprites[i] != null) {
                            // Kinds 21 and 22 record a checkpoint when the player stands inside
                            // them on ground whose tile is one of the listed kinds. The zone's X
                            // is used together with the player's own Y.
                            switch (effectSprites[i].state6) {
                                case 21:
                                case 22:
                                    if (effectSprites[i].overlapsBox(player) && player.getAlive()) {
                                        switch (tileAt(player, 0, 0)) {
                                            case 1:
                                            case 4:
                                            case 6:
                                            case 8:
                                            case 9:
                                            case 10:
                                            case 11:
                                            case 31:
                                            case 32:
                                                lastSelX = effectSprites[i].getPosX();
                                                lastLevel = player.getPosY();

                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                            }
                            // Every non-null zone is updated each tick, whatever its kind and
                            // whether or not it recorded a checkpoint.
                            effectSprites[i].update();
                        }
                    }
                }
                // Objects move before enemies and the player are resolved, so the collision checks
                // below see their positions for this tick.
                instance.updateEnemies(coinList, false);

                if (bullets != null) {
                    for (int i = 0; i < bullets.size; i++) {
                        if (bullets.get(i) != null) {
                            Enemy enemy = (Enemy) bullets.get(i);
                            // A retreating enemy faces its retreatX, is held in state 14 and moves
                            // by retreatSpeed per tick. It snaps once closer than one step: with
                            // retreatX 100, speed 8 and X 94, the gap of 6 ends the retreat at
                            // 100.
                            if (enemy.looping) {
                                int targetX = enemy.animFrame;
                                int speed = enemy.animTimer;
                                if (enemy.getPosX() < targetX) {
                                    enemy.setAnimSpeed(2);
                                } else if (enemy.getPosX() > targetX) {
                                    enemy.setAnimSpeed(1);
                                }
                                if (!enemy.isState(14)) {
                                    enemy.onFrame(14);
                                }
                                switch (enemy.getAnimSpeed()) {
                                    case 1:
                                        enemy.setVelX(-speed);
                                        break;
                                    case 2:
                                        enemy.setVelX(speed);
                                        break;
                                }
                                enemy.release();
                                if (Math.abs(enemy.getPosX() - enemy.animFrame) < enemy.animTimer) {
                                    enemy.setPosX(enemy.animFrame);
                                    enemy.looping = false;
                                    enemy.onFrame(1);
                                    // Arrival returns the enemy to state 1 and resets the screen's
                                    // keys with clearKeys and setKeys(0); the walk branch below
                                    // ends the same way.
                                    engine.resumeScene();
                                    engine.setTransition(0);
                                }
                                enemy.update();
                            } else if (enemy.placed) {
                                autoMove(enemy);
                                if (Math.abs(enemy.getPosX() - enemy.originX) < 10) {
                                    enemy.setPosX(enemy.originX);
                                    enemy.placed = false;
                                    enemy.onFrame(1);
                                    engine.resumeScene();
                                    engine.setTransition(0);
                                }
                                enemy.update();
                            } else {
                                // Only enemies that are neither retreating nor walking get gravity
                                // through applyFall and have their parts and shots stepped.
                                moveWithCollision(enemy);
                                enemy.update();
                                if (enemy.getFrameList() != null) {
                                    for (int j = 0; j < enemy.getFrameList().length; j++) {
                                        if (enemy.getFrameList()[j] != null) {
                                            enemy.getFrameList()[j].updateTimer2();
                                            // Parts off the ground gain 4 of downward speed per
                                            // tick before falling; grounded parts are only
                                            // stepped.
                                            if (!enemy.getFrameList()[j].getAlive()) {
                                                enemy.getFrameList()[j].setVelY(enemy.getFrameList()[j].getVelY() + 4);
                                                moveWithCollision((Sprite2) enemy.getFrameList()[j]);
                                                enemy.getFrameList()[j].update();
                                            }
                                        }
                                    }
                                }
                                if (enemy.getCollisionItems() != null) {
                                    for (int j = 0; j < enemy.getCollisionItems().length; j++) {
                                        if (enemy.getCollisionItems()[j] == null) {
                                            continue;
                                        }
                                        MapSprite shot = enemy.getCollisionItems()[j];
                                        /* falling shots go once they drop below the map, the others while still in view once they are no longer alive */
                                        if (shot.kind == 45
                                                ? shot.getPosY() - shot.halfHeight > camera.getLayerHeight()
                                                : shot.kind != 44 && !Sprite2.isNearScreen(shot)
                                                && (shot.matchesAnimSpeed(1)
                                                ? shot.getPosX() - shot.halfWidth < Viewport.getViewX() + Viewport.getViewWidth()
                                                : shot.getPosX() + shot.halfWidth > Viewport.getViewX())) {
                                            enemy.removeCollisionAt(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Pickups are collected only while the player is not in state 18, the state the
                // player is put in with zero health after dropping below the map.
                if (!player.isState(18) && enemyList != null) {
                    for (int i = 0; i < enemyList.size; i++) {
                        if (enemyList.get(i) != null) {
                            Monster monster = (Monster) enemyList.get(i);
                            // A pickup counts only when it is active, not in state 4, and
                            // overlapping the player. Afterward it is set inactive whatever its
                            // type, so each one is taken once.
                            if (!monster.isState(4) && monster.getEnabled() && player.overlapsBox(monster)) {

                                switch (monster.getType()) {
                                    case 1:
                                        instance.requestAction(10);
                                        player.changeHealth(1);
                                        GameScreen.setCooldown(6);
                                        // Types 1 to 4 record their slot in collectedItems when
                                        // the slot is zero or more; a negative slot skips the
                                        // record.
                                        if (monster.state7 >= 0) {
                                            collectedFlags[monster.state7] = 1;
                                        }

                                        break;
                                    case 2:
                                        instance.requestAction(11);
                                        // The maximum health grows by one, and health is then
                                        // refilled to the new maximum.
                                        player.setAmmo(player.getAmmo() + 1);
                                        player.setHealth(player.getAmmo());
                                        GameScreen.setCooldown(5);
                                        if (monster.state7 >= 0) {
                                            collectedFlags[monster.state7] = 1;
                                        }

                                        break;
                                    case 3:
                                        instance.requestAction(12);
                                        player.addDistance(1);
                                        GameScreen2.resetBlinkC();
                                        GameScreen.setCooldown(5);
                                        if (monster.state7 >= 0) {
                                            collectedFlags[monster.state7] = 1;
                                        }

                                        break;
                                    case 4:
                                        instance.requestAction(1);
                                        player.addCoins(1);
                                        GameScreen2.resetBlinkB();
                                        GameScreen.setCooldown(4);
                                        if (monster.state7 >= 0) {
                                            collectedFlags[monster.state7] = 1;
                                        }

                                        break;
                                    case 5:
                                        // Type 5 is not recorded in collectedItems and also powers
                                        // the player; types 6 to 8 add 5, 10 and 50 coins.
                                        instance.requestAction(4);
                                        player.addCoins(1);
                                        GameScreen2.resetBlinkA();
                                        player.setActive(true);
                                        GameScreen.setCooldown(7);

                                        break;
                                    case 6:
                                        instance.requestAction(13);
                                        player.addScore(5);
                                        GameScreen.setCooldown(4);

                                        break;
                                    case 7:
                                        instance.requestAction(13);
                                        player.addScore(10);
                                        GameScreen.setCooldown(4);

                                        break;
                                    case 8:
                                        instance.requestAction(13);
                                        player.addScore(50);
                                        GameScreen.setCooldown(4);

                                        break;
                                }
                                monster.setEnabled(false);
                            }
                        }
                    }
                }
                // Object collisions are checked after pickups and before enemy contact.
                instance.checkEnemyCollisions(coinList, false);

                // Enemy contact is skipped entirely while the player is in state 18.
                if (bullets != null && !player.isState(18)) {
                    for (int i = 0; i < bullets.size; i++) {
                        if (bullets.get(i) == null) {
                            continue;
                        }
                        Enemy enemy = (Enemy) bullets.get(i);
                        // Only enemies inside the view on at least one axis are checked, and their
                        // parts are updated here as well as being stepped above.
                        if (enemy.isUnlocked(0) || enemy.isIdle(0)) {
                            if (enemy.getFrameList() != null) {
                                applyItems(enemy.getFrameList());
                            }
                            if (!enemy.isState(4)) {
                                if (player.overlapsBox(enemy)) {
                                    /* landing on an enemy from above bounces the player off it */
                                    if (player.getVelY() > 0
                                            && player.getPosY() < enemy.getPosY()
                                            && (player.isState(3) || player.isState(4))
                                            && (!enemy.acceptsInput(6) || !enemy.isState(13))) {
                                        // The player is placed 4 above the enemy's top (enemy Y
                                        // minus its height), bounced up at speed -24 into state 7,
                                        // and the enemy is put in state 6, so this contact costs
                                        // no health.
                                        player.setPosY(enemy.getPosY()
                                                - enemy.boxHeight - 4);
                                        player.setVelY(-24);
                                        player.onFrame(7);
                                        enemy.onFrame(6);
                                    } else {
                                        // While the player blinks or the enemy is in state 6,
                                        // continue skips this enemy entirely, including the
                                        // player's own hit on it below.
                                        if (player.getGravity() > 0 || enemy.isState(6)) {
                                            continue;
                                        }
                                        // The player is turned toward the enemy (direction 2 when
                                        // to its left) before losing the enemy's damage in health.
                                        player.setAnimSpeed(player.getPosX() < enemy.getPosX() ? 2 : 1);
                                        player.changeHealth(-enemy.getPhase());
                                    }
                                } else if (player.overlapsHitBox(enemy)) {
                                    if (player.getGravity() > 0 || enemy.isState(6)) {
                                        continue;
                                    }
                                    player.setAnimSpeed(player.getPosX() < enemy.getPosX() ? 2 : 1);
                                    player.changeHealth(-enemy.getPhase());

                                } else if (enemy.collidesWith(player)) {
                                    // An enemy's own attack hurts even while it is in state 6, but
                                    // not while the player blinks.
                                    if (player.getGravity() > 0) {
                                        continue;
                                    }
                                    player.changeHealth(-enemy.getPhase());
                                }
                                // The player's attack lands on any checked enemy not in state 4,
                                // even right after a bounce. The enemy turns to face the player
                                // and loses the player's damage.
                                if (player.collidesWith(enemy)) {
                                    enemy.setAnimSpeed(player.getPosX() > enemy.getPosX() ? 2 : 1);
                                    enemy.adjustHealth(-player.getPhase());
                                }
                            }
                        }
                    }
                }

                // Hazard contact is skipped in state 18. A blinking player ends the whole scan
                // through the label, so later hazards are not checked this tick.
                if (!player.isState(18) && instance.hazards != null) {
                    hazardLoop:
                    for (int i = 0; i < instance.hazards.length; i++) {
                        if (instance.hazards[i] != null && !instance.hazards[i].isState(4) && instance.hazards[i].getEnabled()) {
                            switch (instance.hazards[i].getType()) {
                                case 1:
                                case 2:
                                case 3:
                                    if (instance.hazards[i].overlapsBox(player)) {
                                        if (player.getGravity() > 0) {
                                            break hazardLoop;
                                        }
                                        player.changeHealth(-instance.hazards[i].getPhase());
                                    }
                                    break;
                                case 4:
                                case 5:
                                    if (instance.hazards[i].overlapsBox(player)) {
                                        if (player.getGravity() > 0) {
                                            break hazardLoop;
                                        }
                                        // Types 4 and 5 flag knockedBack before applying damage.
                                        player.wasFlipped = true;
                                        player.changeHealth(-instance.hazards[i].getPhase());
                                    }
                                    break;
                            }
                            // Every active hazard not in state 4 is also checked for its own hit,
                            // whatever its type; a blinking player ends the scan here too.
                            if (instance.hazards[i].collidesWith(player)) {
                                if (player.getGravity() > 0) {
                                    break;
                                }
                                player.changeHealth(-instance.hazards[i].getPhase());
                            }
                        }
                    }
                }

                // Types 1 to 3 in state 1 compare the absolute X of player and hazard: within 90
                // shows effect 5, and within 80 switches the hazard to state 2. A gap of 85 shows
                // the effect without triggering it.
                if (instance.hazards != null) {
                    for (int i = 0; i < instance.hazards.length; i++) {
                        if (instance.hazards[i] == null) {
                            continue;
                        }
                        switch (instance.hazards[i].getType()) {
                            case 1:
                            case 2:
                            case 3:
                                switch (instance.hazards[i].getState()) {
                                    case 1:
                                        if (instance.hazards[i].getEnabled()
                                                && (Math.abs(Math.abs(player.getPosX()) - Math
                                                .abs(instance.hazards[i].getPosX())) <= 90)) {
                                            instance.requestAction(5);
                                        }
                                        if (instance.hazards[i].getEnabled()
                                                && (Math.abs(Math.abs(player.getPosX()) - Math
                                                .abs(instance.hazards[i].getPosX())) <= 80)) {
                                            instance.hazards[i].onFrame(2);
                                        }
                                        break;
                                }

                                break;
                        }

                        // All non-null hazards are updated, including inactive ones and those in
                        // state 4.
                        instance.hazards[i].update();
                    }
                }

                if (itemSprites != null) {
                    for (int i = 0; i < itemSprites.length; i++) {
                        if (itemSprites[i] != null) {
                            itemSprites[i].update();
                        }
                    }
                }
                if (enemyList != null) {
                    for (int i = 0; i < enemyList.size; i++) {
                        if (enemyList.get(i) != null) {
                            Sprite2 pickup = enemyList.get(i);
                            // Pickups with flag 5 are deactivated while the player is shielded;
                            // every pickup is still updated.
                            if (pickup.acceptsInput(5) && player.active) {
                                pickup.setEnabled(false);
                            }
                            pickup.update();
                        }
                    }
                }

                // Falling out is tested as the player's Y less topOffset passing the layer height,
                // and only outside state 18, so it fires once per death.
                if ((player.getPosY() - player.anchorY) > camera.getLayerHeight()
                        && !player.isState(18)) {
                    // With lives left, the player gets zero health and state 18 and a respawn is
                    // scheduled; the state 18 handling below takes the life when its animation
                    // ends.
                    if (player.getDistance() > 0) {
                        GameScreen.setCooldown(9);
                        player.setHealth(0);
                        player.onFrame(18);
                        resetCombo(0);
                        GameScreen.setPaused(false);

                    } else {
                        // With no lives left, endless mode switches screen through screenState 4
                        // and next screen 115, while other modes call setState(9); the state 18
                        // handling below does the same.
                        player.setHealth(0);
                        if (GameScreen.endlessMode) {
                            engine.screenState = 4;
                            GameScreen.setNextScreen(115);
                            engine.changeScreen();

                        } else {
                            instance.queueState(9);
                        }
                    }
                } else {
                    player.reset();
                    if (player.getAlive()) {
                        // The same tile kinds that allow checkpoints make the current spot the
                        // safe point.
                        switch (tileAt(player, 0, 0)) {
                            case 1:
                            case 4:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 31:
                            case 32:
                                instance.safeX = player.getPosX();
                                instance.safeY = player.getPosY();

                                break;
                        }
                    }
                    // Scripted walk: the labelled block lets states other than 1, 2 and 62 skip
                    // setting speed, while the arrival check after the block still runs.
                    if (player.placed) {
                        autoWalk: {
                            if (attached) {
                                int direction = player.getAnimSpeed();
                                // With wallWalk set, a player in state 1 facing 1 or 2 is put in
                                // state 62, and the speed is then 6 in the facing direction.
                                if (player.isState(1)) {
                                    switch (direction) {
                                        case 1:
                                        case 2:
                                            player.onFrame(62);

                                            break;
                                    }
                                }
                                switch (player.getState()) {
                                    case 1:
                                        player.onFrame(62);
                                        break;
                                    case 2:
                                    case 62:
                                        break;
                                    default:
                                        break autoWalk;
                                }

                                switch (player.getAnimSpeed()) {
                                    case 1:
                                        player.setVelX(-6);

                                        break;

                                    case 2:
                                        player.setVelX(6);

                                        break;
                                }
                            } else {
                                instance.handleMove(player.getAnimSpeed());
                            }
                        }
                        // Arrival within 10 pixels snaps the player to walkTargetX, clears both
                        // wallWalk and walking, returns to state 1 and resets the keys.
                        if (Math.abs(player.getPosX() - heroTargetX) < 10) {
                            player.setPosX(heroTargetX);
                            attached = false;
                            player.placed = false;
                            player.onFrame(1);
                            engine.resumeScene();
                            engine.setTransition(0);
                        }
                    }
                    // Per-state handling. The airborne states share a pattern: the first airborne
                    // tick only sets falling, later ticks add gravity, and applyFall then moves
                    // the player.
                    switch (player.getState()) {
                        case 1:
                            // State 1: while a scene is loaded, the animation is held on frame 0.
                            if (GameScreen.sceneLoaded) {
                                player.getAnimation().setFrame(0);
                            }
                            break;
                        case 3:
                            if (player.getAlive()) {
                                player.onFrame(1);
                                break;
                            }
                            if (player.solid) {
                                player.setVelY(player.getVelY() + 4);
                            } else {
                                player.solid = true;
                            }
                            moveWithCollision(player);
                            break;
                        case 4:
                            if (player.getAlive()) {
                                player.onFrame(1);
                                break;
                            }
                            // State 4 allows one extra jump once the player descends faster than
                            // 4: at speed 8 the speed becomes -16, frame 2 shows and canDoubleJump
                            // is cleared.
                            if (player.attackFlag && (player.getVelY() > 4)) {
                                player.setVelY(-16);
                                player.attackFlag = false;
                                player.getAnimation().setFrame(2);
                            } else if (player.solid) {
                                player.setVelY(player.getVelY() + 4);
                            } else {
                                player.solid = true;
                            }
                            moveWithCollision(player);
                            break;
                        case 6:
                            instance.handleMove(player.getAnimSpeed());
                            break;
                        case 7:
                            if (player.getAlive()) {
                                player.onFrame(1);
                            } else {
                                if (player.solid) {
                                    player.setVelY(player.getVelY() + 4);
                                    // State 7 adds gravity 4 and caps speed at 20 either way: 18
                                    // plus 4 gives 22, which is held at 20.
                                    if (Math.abs(player.getVelY()) >= 20) {
                                        player.setVelY(player.getVelY() > 0 ? 20
                                                : -20);
                                    }
                                } else {
                                    player.solid = true;
                                }
                                moveWithCollision(player);
                            }
                            break;
                        // State 10 falls with gravity 1 instead of 4, returning to state 1 on
                        // landing.
                        case 10:
                            if (player.getAlive()) {
                                player.onFrame(1);
                            } else {
                                if (player.solid) {
                                    player.setVelY(player.getVelY() + 1);
                                } else {
                                    player.solid = true;
                                }
                                moveWithCollision(player);
                            }
                            break;
                        // State 11 waits for its animation, then flips direction and jumps in the
                        // new direction, 10 across and 16 up, in state 3. Facing 1 before gives
                        // direction 2 and speed 10.
                        case 11:
                            if (player.getAnimation().isFinished()) {
                                player.onFrame(3);
                                player.setAnimSpeed(player.matchesAnimSpeed(1) ? 2 : 1);
                                player.setVelX(player.matchesAnimSpeed(1) ? -10 : 10);
                                player.setVelY(-16);
                            }
                            break;
                        // State 12 returns to state 1 once isAttacking reports false.
                        case 12:
                            if (!player.getBlocked()) {
                                player.onFrame(1);
                            }
                            break;
                        // State 17 holds still on the ground until its animation ends. In the air
                        // it falls with gravity 2 and becomes state 3 once the animation ends.
                        case 17:
                            if (player.getAlive()) {
                                player.setVelX(0);
                                player.setVelY(0);
                                if (player.getAnimation().isFinished()) {
                                    player.onFrame(1);
                                }
                            } else {
                                if (player.getAnimation().isFinished()) {
                                    player.onFrame(3);
                                }
                                player.setVelY(player.getVelY() + 2);
                                moveWithCollision(player);
                            }
                            break;
                        // State 18 stops the player on landing or keeps them falling with gravity
                        // 2; the respawn or game-over step runs only once the animation has
                        // finished.
                        case 18: {
                            boolean dyingDone = false;
                            if (player.getAlive()) {
                                player.setVelX(0);
                                player.setVelY(0);
                                if (player.getAnimation().isFinished()) {
                                    dyingDone = true;
                                }
                            } else {
                                if (player.getAnimation().isFinished()) {
                                    dyingDone = true;
                                }
                                player.setVelY(player.getVelY() + 2);
                                moveWithCollision(player);
                            }
                            if (dyingDone) {
                                // A respawn takes a life and unpowers the player. It gives 36
                                // blink ticks, during which the contact damage above is skipped,
                                // and refills health.
                                if (player.getDistance() > 0) {
                                    player.addDistance(-1);
                                    player.setActive(false);
                                    player.setGravity(36);
                                    player.setHealth(player.getAmmo());
                                    GameScreen.resetTiming();
                                    if (player == null) {
                                        player = new Player2();
                                    }
                                    if (GameController.isModeOne()) {
                                        // Mode one respawns at spawnPoints row 0. The Y is moved
                                        // to the next multiple of viewport.getTileColumns(), minus
                                        // getUserData(): with 16 and Y 37, 37/16 is 2, so 3 times
                                        // 16 gives 48 before the subtraction.
                                        player.setPosition(levelTable[0][3],
                                                (levelTable[0][4]
                                                        / camera.getTileColumns() + 1)
                                                        * camera.getTileColumns()
                                                        - camera.getUserData());
                                    } else {
                                        // Outside mode one, the checkpoint is used, or else
                                        // findUnitPosition(1) shifted by 8 and aligned the same
                                        // way; during a cutscene the position is left unchanged.
                                        if (!cutsceneSkip) {
                                            if (lastSelX >= 0) {
                                                player.setPosition(lastSelX,
                                                        lastLevel);
                                            } else {
                                                int[] xy = findUnitPosition(1);
                                                player.setPosition(xy[0] + 8,
                                                        ((xy[1] + 8) / camera
                                                                .getTileColumns() + 1)
                                                                * camera.getTileColumns()
                                                                - camera.getUserData());
                                            }
                                        }
                                    }
                                    player.setAnimSpeed(2);
                                    player.onFrame(1);
                                    player.setAlive(true);
                                    // The camera step runs between setFocus(player, true) and
                                    // setFocus(player, false), and updateView and setScroll use the
                                    // respawn position, so the view follows the respawned player.
                                    instance.setFocus(player, true);
                                    instance.updateCamera(player);
                                    updateView(player.getPosX(),
                                            player.getPosY());
                                    camera.setScroll(originX
                                                    - Viewport.getScrollX(),
                                            originY - Viewport.getScrollY());
                                    instance.setFocus(player, false);
                                    // Every object loses its owner before spawnActors runs.
                                    if (coinList != null) {
                                        for (int i = 0; i < coinList.size; i++) {
                                            if ((coinList != null) && (coinList.get(i) != null)) {
                                                coinList.get(i).clearCollisionList((SpriteList) null);
                                            }
                                        }
                                    }
                                    spawnActors();
                                    // The game is unpaused again only when effect 8 is active.
                                    if (GameScreen.hasEffect(8)) {
                                        GameScreen.setPaused(false);
                                    }
                                } else {
                                    // No lives remain: the same exit as the fall-out case, chosen
                                    // by endless mode.
                                    player.setHealth(0);
                                    if (GameScreen.endlessMode) {
                                        engine.screenState = 4;
                                        GameScreen.setNextScreen(115);
                                        engine.changeScreen();
                                    } else {
                                        instance.queueState(9);
                                    }
                                }
                            }
                            break;
                        }
                        // Action states 31 to 33 and 50 return to state 1 once their animation
                        // finishes.
                        case 31:
                        case 32:
                        case 33:
                        case 50:
                            if (player.getAnimation().isFinished()) {
                                player.onFrame(1);
                            }
                            break;
                        // States 34 to 36 and 51 keep vertical speed 0 on the ground until done.
                        // In the air they fall with gravity 4 and, when done, hand over to state 3
                        // on frame 1 with falling set.
                        case 34:
                        case 35:
                        case 36:
                        case 51:
                            if (player.getAlive()) {
                                if (player.getAnimation().isFinished()) {
                                    player.onFrame(1);
                                } else {
                                    player.setVelY(0);
                                }
                            } else {
                                if (player.getAnimation().isFinished()) {
                                    player.onFrame(3);
                                    player.getAnimation().setFrame(1);
                                    player.solid = true;
                                }
                                player.setVelY(player.getVelY() + 4);

                                moveWithCollision(player);
                            }
                            break;
                    }
                    // player.update runs after the state handling has set speeds, and the bounds
                    // are refreshed for the shot and zone checks below.
                    player.update();
                    player.reset();

                    // The scan stops at the first empty slot; shots that are no longer alive are
                    // removed with removeShot.
                    if (player.getCollisionItems() != null) {
                        for (int i = 0; (i < player.getCollisionItems().length)
                                && (player.getCollisionItems()[i] != null); i++) {
                            if (!Sprite2.isNearScreen(player.getCollisionItems()[i])) {
                                player.removeCollisionAt(i);
                            }
                        }
                    }
                }

                // Backgrounds are updated after the player, so they see the position from this
                // tick.
                if (instance.bonuses != null) {
                    for (int i = 0; i < instance.bonuses.length; i++) {
                        if (instance.bonuses[i] != null) {
                            instance.bonuses[i].update();
                        }
                    }
                }

                if (actors != null) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i] == null) {
                            continue;
                        }
                        // Only roles 1 to 3 are updated and moved; other roles are skipped.
                        switch (actors[i].lockCount) {
                            case 1:
                            case 2:
                            case 3:
                                actors[i].update();
                                /* a following sprite walks until it stands at its offset beside its leader */
                                if (actors[i].visible) {
                                    autoMove(actors[i]);
                                    // leaderIndex must name a non-null npc entry, since the
                                    // leader's direction and X are read directly. The follower's
                                    // target X is the leader's X minus followOffset when the
                                    // leader faces 1, and plus it when the leader faces 2.
                                    int leader = actors[i].loopCount;
                                    int offset = actors[i].layer;
                                    switch (actors[leader].getAnimSpeed()) {
                                        case 1:
                                            // With the leader at 200 facing 1 and offset 30, the
                                            // target is 170. A follower at 165 gives a gap of 5,
                                            // so it stops in state 1 facing opposite the leader
                                            // and stops following.
                                            if (Math.abs(actors[i].getPosX() + offset - actors[leader].getPosX()) < 10) {
                                                actors[i].setAnimSpeed(Sprite2.mirrorTransform(actors[leader].getAnimSpeed()));
                                                engine.resumeScene();
                                                engine.setTransition(0);
                                                actors[i].onFrame(1);
                                                actors[i].visible = false;
                                                continue;
                                            }
                                            // Unlike the facing 2 branch, this branch sets only
                                            // the direction and never the speed.
                                            if (actors[i].getPosX() + offset < actors[leader].getPosX()) {
                                                actors[i].setAnimSpeed(2);
                                                continue;
                                            }
                                            if (actors[i].getPosX() + offset > actors[leader].getPosX()) {
                                                actors[i].setAnimSpeed(1);
                                                continue;
                                            }
                                            if (actors[i].getPosX() + offset == actors[leader].getPosX()) {
                                                actors[i].setAnimSpeed(Sprite2.mirrorTransform(actors[leader].getAnimSpeed()));
                                                engine.resumeScene();
                                                engine.setTransition(0);
                                                actors[i].onFrame(1);
                                                actors[i].visible = false;
                                            }
                                            continue;
                                        case 2:
                                            if (Math.abs(actors[i].getPosX() - (actors[leader].getPosX() + offset)) < 10) {
                                                actors[i].setAnimSpeed(Sprite2.mirrorTransform(actors[leader].getAnimSpeed()));
                                                engine.resumeScene();
                                                engine.setTransition(0);
                                                actors[i].onFrame(1);
                                                actors[i].visible = false;
                                                continue;
                                            }
                                            if (actors[i].getPosX() > actors[leader].getPosX() + offset) {
                                                actors[i].setAnimSpeed(1);
                                            } else if (actors[i].getPosX() < actors[leader].getPosX() + offset) {
                                                actors[i].setAnimSpeed(2);
                                            } else if (actors[i].getPosX() == actors[leader].getPosX() + offset) {
                                                actors[i].setAnimSpeed(Sprite2.mirrorTransform(actors[leader].getAnimSpeed()));
                                                engine.resumeScene();
                                                engine.setTransition(0);
                                                actors[i].onFrame(1);
                                                actors[i].visible = false;
                                                continue;
                                            }
                                            // Facing 2: a follower in state 2 has its speed set to
                                            // walkSpeed in its own direction.
                                            if (actors[i].isState(2)) {
                                                switch (actors[i].getAnimSpeed()) {
                                                    case 1:
                                                        actors[i].setVelX(-actors[i].originY);
                                                        break;
                                                    case 2:
                                                        actors[i].setVelX(actors[i].originY);
                                                        break;
                                                }
                                            }
                                            continue;
                                        // A leader facing neither 1 nor 2 leaves the follower as
                                        // it is. Every follower path continues, so the walking
                                        // check below runs only for sprites that are not
                                        // following.
                                        default:
                                            continue;
                                    }
                                }
                                // A plain walk works like the enemy walk: walkToTarget, then a
                                // snap within 10 pixels of targetX and a key reset.
                                if (actors[i].placed) {
                                    autoMove(actors[i]);
                                    if (Math.abs(actors[i].getPosX() - actors[i].originX) < 10) {
                                        actors[i].setPosX(actors[i].originX);
                                        actors[i].placed = false;
                                        actors[i].onFrame(1);
                                        engine.resumeScene();
                                        engine.setTransition(0);
                                    }
                                }
                                break;
                        }
                    }
                }

                // Exits are handled last, after the player has moved. Only active zones touching a
                // player outside state 18 count.
                if (effectSprites != null) {
                    for (int i = 0; i < effectSprites.length; i++) {
                        if ((effectSprites[i] != null)
                                && effectSprites[i].getEnabled()
                                && player.overlapsBox(effectSprites[i])
                                && !player.isState(18)) {
                            // Flag 1 zones act on target: zero or more goes to the next scene of
                            // the level, small negatives act only when no scene is loaded, and
                            // values from -1000 down switch scene.
                            if (effectSprites[i].acceptsInput(1)) {
                                int target = effectSprites[i].variant;
                                if (target >= 0) {
                                    /* go to the next scene, or finish the level after its last one */
                                    System.out.println("level=" + mode + ", scene=" + frameStep + "/" + sceneCounts[mode]);
                                    // With sceneCounts[mode] of 3, frameStep 2 becomes 3 and
                                    // finishes the level through setState(8). frameStep 1 becomes
                                    // 2 and loads scene firstScene + 2 of the level's area with
                                    // argument 1.
                                    if (++frameStep >= sceneCounts[mode]) {
                                        frameStep = 0;
                                        instance.queueState(8);
                                        // Both breaks end the zone scan, so at most one exit acts
                                        // per tick.
                                        break;
                                    }
                                    instance.enterWithPosition(DataTables.getRecordFirstValue(mode), DataTables.getRecordSecondValue(mode) + frameStep, 1);
                                    break;
                                }
                                // For -51 and -11 to -15, a loaded scene skips to the next zone;
                                // otherwise the switch exits and, since these lie above -1000, the
                                // zone scan ends. For -41, no loaded scene also deactivates the
                                // zone.
                                switch (target) {
                                    case -51:
                                        if (!GameScreen.sceneLoaded) {
                                            break;
                                        }
                                        continue;
                                    case -41:
                                        if (!GameScreen.sceneLoaded) {
                                            effectSprites[i].setEnabled(false);
                                            break;
                                        }
                                        continue;
                                    case -15:
                                        if (GameScreen.sceneLoaded) {
                                            continue;
                                        }
                                        break;
                                    case -14:
                                        if (GameScreen.sceneLoaded) {
                                            continue;
                                        }
                                        break;
                                    case -13:
                                        if (GameScreen.sceneLoaded) {
                                            continue;
                                        }
                                        break;
                                    case -12:
                                        if (GameScreen.sceneLoaded) {
                                            continue;
                                        }
                                        break;
                                    case -11:
                                        if (GameScreen.sceneLoaded) {
                                            continue;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Any other target between -999 and -1 ends the scan.
                                if (target > -1000) {
                                    break;
                                }
                                /* targets from -1000 down carry a scene number; 999 advances instead */
                                if (!GameScreen.sceneLoaded) {
                                    if (effectSprites[i].getEnabled()) {
                                        // -1005 % 1000 is -5, so the scene is 5; -1999 gives 999,
                                        // which calls advanceFrame instead of switchScene.
                                        int sceneId = Math.abs(target % 1000);
                                        if (sceneId == 999) {
                                            instance.advanceFrame();
                                            break;
                                        }
                                        engine.switchScene(sceneId, true);
                                    }
                                    break;
                                }
                            } else if (effectSprites[i].acceptsInput(11) && player.getGravity() <= 0 && !player.isState(18)) {
                                player.changeHealth(-1);
                            }
                        }
                    }
                }
                // Closing steps: effects, the player clamp, then bounds and the camera step, so the
                // next tick starts from the resolved position.
                player.updateAttached();
                clampPlayerX(false);
                player.reset();
                this.updateCamera(player);
                // Speed is zeroed whenever the player ends a tick on the ground, so ground
                // movement must be set again each tick by the state handling or the scripted walk.
                if (player.getAlive()) {
                    player.setVelX(0);
                    player.setVelY(0);
                }
                return;

            case 2:
                return;

            case 3:
                // Each transition counts transitionTick up by 5 to 100, unpausing at exactly 100,
                // then by 1, and ends once it passes 110. Starting at 0, that is 20 steps of 5
                // plus 11 single steps.
                switch (this.phase) {
                    case 1:
                        // Parts load at each multiple of 10, so tick 30 loads part 3; the viewport
                        // advances from tick 60, when tick/10 first exceeds 5.
                        if (this.timer % 10 == 0) {
                            this.prepareStage(this.timer / 10);
                        }
                        if (this.timer >= 100) {
                            this.timer++;
                        } else {
                            this.timer += 5;
                        }
                        if (this.timer / 10 > 5 && camera != null) {
                            camera.advance();
                        }
                        if (this.timer == 100) {
                            GameScreen.setPaused(false);
                        }
                        // Transition 1 ends by clearing keys and unpausing, and changes no state
                        // itself.
                        if (this.timer > 110) {
                            engine.resumeScene();
                            GameScreen.setPaused(false);
                            return;
                        }
                        break;
                    case 2:
                        if (this.timer % 10 == 0) {
                            this.prepareStage(this.timer / 10);
                        }
                        if (this.timer >= 100) {
                            this.timer++;
                        } else {
                            this.timer += 5;
                        }
                        if (this.timer / 10 > 5 && camera != null) {
                            camera.advance();
                        }
                        if (this.timer == 100) {
                            GameScreen.setPaused(false);
                        }
                        if (this.timer > 110) {
                            // Transition 2 ends by writing the pending save if there is one,
                            // entering state 1 and starting the level, with introTimer set to 36
                            // in mode one.
                            if (soundOn) {
                                GameScreen3.writeValue(0, 113, 3);
                                this.saveGame(0);
                                soundOn = false;
                            }
                            this.queueState(1);
                            startMusic();
                            if (isModeOne()) {
                                hintTimer = 36;
                            }
                            engine.resumeScene();
                            GameScreen.setPaused(false);
                            return;
                        }
                        break;
                    // Transition 3 loads nothing and only waits out the count.
                    case 3:
                        if (this.timer >= 100) {
                            this.timer++;
                        } else {
                            this.timer += 5;
                        }
                        if (this.timer == 100) {
                            GameScreen.setPaused(false);
                        }
                        if (this.timer > 110) {
                            GameScreen.setPaused(false);
                            engine.resumeScene();
                            return;
                        }
                        break;
                    case 4:
                        if (this.timer % 10 == 0) {
                            this.prepareStage(this.timer / 10);
                        }
                        if (this.timer >= 100) {
                            this.timer++;
                        } else {
                            this.timer += 5;
                        }
                        if (this.timer / 10 > 5 && camera != null) {
                            camera.advance();
                        }
                        if (this.timer == 100) {
                            GameScreen.setPaused(false);
                        }
                        if (this.timer > 110) {
                            // Transition 4 restores the level from GameScreen3.loadValue(113, 3),
                            // the same arguments transition 2 saves under, before entering state 1
                            // and starting the level.
                            this.loadGame(GameScreen3.readValue(113, 3));
                            this.queueState(1);
                            startMusic();
                            engine.resumeScene();
                            GameScreen.setPaused(false);
                            return;
                        }
                        break;
                    case 5:
                        // Transition 5 loads only parts 0 to 3 and never advances the viewport. At
                        // the end it enters state 0, starts the level and changes to screen 2.
                        if (this.timer / 10 < 4 && this.timer % 10 == 0) {
                            this.prepareStage(this.timer / 10);
                        }
                        if (this.timer >= 100) {
                            this.timer++;
                        } else {
                            this.timer += 5;
                        }
                        if (this.timer == 100) {
                            GameScreen.setPaused(false);
                        }
                        if (this.timer > 110) {
                            this.queueState(0);
                            startMusic();
                            GameScreen.setNextScreen(2);
                            engine.changeScreen();
                            GameScreen.setPaused(false);
                        }
                        break;
                    default:
                        break;
                }
                return;

            case 5:
                // Once ghostTimer reaches zero, offsetX stops moving until the timer is set again.
                if (this.ghostTimer > 0) {
                    this.offsetX += this.hoverIndex;
                    this.ghostTimer--;
                }
                break;

            case 7:
            case 8:
                return;
            default:
                break;
        }
    }
}
