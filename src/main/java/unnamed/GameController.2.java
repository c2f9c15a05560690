/*
 * Runs the per-tick game logic for a side-scrolling level, dispatched on the static frameCount:
 * value 1 plays one tick of the level, 3 steps a timed loading transition, and 5 slides offsetX. A
 * play tick first updates trigger zones, moving objects and enemies. It then resolves the player
 * against pickups, enemies and hazards, and only then advances the player's state machine,
 * followers and other sprites. It finishes with exit zones, scrolling and ground snapping. Most
 * level data lives in static fields, and the instance-held arrays are reached through the static
 * instance, so update assumes a level is loaded and player and viewport are set.
 */
package unnamed;

public final class GameController {
    /**
     * Selects what update does each tick: 1 runs the play tick, 3 steps the transition chosen by
     * transitionType, 5 slides offsetX, while 2, 7 and 8 return at once.
     */
    public static int frameCount;
    private static int lastMode2 = -1;
    private static int lastMusicIndex = -1;
    public static GameScreen screen;
    /**
     * Used by update to reach instance members such as hazards, backgrounds, showEffect and
     * setState, even though update itself runs on an instance.
     */
    public static GameController instance;
    private static int messageTimer = 0;
    /**
     * Respawn data for mode one: row 0 column 3 gives the X, and column 4 gives a Y that is
     * aligned to a tile row before use.
     */
    private static int[][] spawnPoints;
    private static int continueCount;
    /**
     * Chooses which of the five transition sequences frameCount 3 runs; any other value makes that
     * branch do nothing.
     */
    private byte transitionType;
    private boolean paused;
    private boolean showMap;
    private int menuIndex;
    private int menuScroll;
    /**
     * Shifted by offsetStep on each frameCount 5 tick while ghostTimer is above zero; ghostTimer
     * counts those ticks down, so a step of 4 with a timer of 10 moves offsetX by 40 in total.
     */
    private int offsetX;
    private int offsetStep;
    private int ghostTimer;
    /**
     * Counts play ticks only while GameScreen.sceneLoaded is false, so ticks spent with a scene
     * loaded are not included.
     */
    private static int tickCount;
    private static int frameDelay;
    /**
     * Checked when transition 2 finishes: if set, a value is written with GameScreen3.saveValue,
     * the saved level is set to 0 and the flag is cleared, so the write happens once.
     */
    public static boolean pendingSave;
    private static int bonusScore;
    /**
     * Read on respawn right after updateView to set the viewport scroll, each offset by the
     * matching viewport origin.
     */
    private static int cameraX;
    private static int cameraY;
    /**
     * Indexed by a pickup's slot; set to 1 when a pickup of type 1 to 4 with a slot of zero or
     * more is collected. Types 5 to 8 never record here.
     */
    private static int[] collectedItems;
    public static boolean soundEnabled;
    /**
     * While set, no fighters spawn in modes 10 to 12, and a respawn outside mode one leaves the
     * player where they are instead of moving them.
     */
    public static boolean cutsceneActive;
    public static Enemy bossEnemy;
    /**
     * Supplies the floor, layer height, tile alignment values and scroll used by spawning,
     * fall-out detection and respawn.
     */
    public static Viewport viewport;
    public DataTables tables;
    /* which levelNumber is loaded */
    public static int mode;
    /* which scene is loaded */
    public static int frameStep;
    /**
     * Indexed by mode: the number of scenes in that level. When frameStep reaches it, the level
     * ends through setState(8) and frameStep goes back to 0.
     */
    private static int[] sceneCounts;
    /**
     * Dereferenced throughout the play tick without a null check, so it must be set before
     * frameCount 1 runs.
     */
    public static Player2 player;
    /**
     * Trigger areas: kinds 21 and 22 record checkpoints, flag 1 marks exits driven by target, and
     * flag 11 hurts the player. All non-null entries are updated each play tick.
     */
    private static Projectile[] zones;
    public static Projectile[] exitZones;
    /**
     * Moved and collision-checked through moveEntities and checkEntityCollisions; on respawn every
     * entry has its owner cleared before spawnActors runs.
     */
    public static ObjectList objects;
    /**
     * Entries are cast to Monster, and their type picks the reward when the player overlaps them;
     * entries with flag 5 are deactivated while the player is shielded.
     */
    private static ObjectList pickups;
    private static ItemSprite[] decorations;
    /**
     * Types 1 to 3 switch to state 2 when the player comes within 80 pixels horizontally and hurt
     * on contact; types 4 and 5 also set knockedBack on the player.
     */
    private Enemy2[] hazards;
    /**
     * Entries are cast to Enemy; each play tick moves them along a retreat, a walk or normal
     * falling, and later checks them against the player.
     */
    private static ObjectList enemies;
    private GameScene[] backgrounds;
    /**
     * Entries with role 1 to 3 are updated each play tick and can walk to a fixed targetX or
     * follow the entry given by their leaderIndex.
     */
    private static Sprite2[] npcs;
    private int fadeLevel;
    /**
     * Drives frameCount 3: steps of 5 up to 100, then steps of 1, with parts loaded at each
     * multiple of 10 and the sequence ending once it passes 110.
     */
    private int transitionTick;
    private TextBox textBox;
    private int textIndex;
    private int selectedItem = -1;
    /**
     * Its parity picks the side the next fighter enters from, so fighters alternate: even counts
     * walk right from the left edge, odd counts walk left from the right edge.
     */
    private int spawnCount = 0;
    /**
     * Ticks until the first fighter appears in modes 10 to 12, taken from
     * GameScreen3.randomRange(240, 480); later gaps use the range 120 to 240.
     */
    private int spawnTimer = GameScreen3.randomRange(240, 480);
    /**
     * Last position where the player stood on ground over one of the tile kinds that also allow
     * checkpoints; refreshed on every play tick in which that holds.
     */
    private int safeX;
    private int safeY;
    /**
     * Respawn point outside mode one. An X of zero or more is used as is, while a negative X makes
     * the respawn fall back to findUnitPosition(1).
     */
    private static int checkpointX;
    private static int checkpointY;
    /**
     * Target X for a scripted player walk; once within 10 pixels the player is snapped to it and
     * the walk ends.
     */
    private static int walkTargetX;
    /**
     * Chooses how the scripted walk moves the player. When set, a fixed speed of 6 is used in
     * states 1, 2 or 62; when clear, movePlayer is called in the facing direction. Cleared when
     * the walk ends.
     */
    private static boolean wallWalk;
    /**
     * Set to 36 when transition 2 finishes in mode one.
     */
    private static int introTimer;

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
                if ((DialogScreen.isBusy() || DialogScreen.isClosing() || DialogScreen.isOpening()) || SoundPlayer.popupShowing || canContinue()) {
                    return;
                }
                if (!GameScreen.sceneLoaded) {
                    tickCount++;
                }
                /* in these levels fighters keep coming in from alternating sides */
                switch (mode) {
                    case 10:
                    case 11:
                    case 12:
                        // Fighters spawn only while no scene is loaded and no cutscene runs. The
                        // timer counts down once per tick; at zero it resets to 120 to 240 ticks
                        // and one fighter is made.
                        if ((!GameScreen.sceneLoaded) && !cutsceneActive) {
                            if (this.spawnTimer > 0) {
                                this.spawnTimer--;
                                break;
                            }
                            this.spawnTimer = GameScreen3.randomRange(120, 240);
                            Fighter fighter = new Fighter();
                            // Each fighter gets 10 added hit points and is powered. It is placed
                            // on the viewport floor and started in state 2 before it is registered
                            // through addListener.
                            fighter.adjustHitPoints(10);
                            fighter.setDirection(this.spawnCount % 2 == 0 ? 2 : 1);
                            fighter.setSpeedX(this.spawnCount % 2 == 0 ? fighter.getWalkSpeed() : -fighter.getWalkSpeed());
                            fighter.setPowered(true);
                            // A fighter facing 1 starts one body width past the right edge of the
                            // view, otherwise one width before the left edge, 106 below the view's
                            // Y. With origin 0, view X 0, view width 240 and fighter width 20,
                            // that is X 260 or X -20.
                            fighter.setPosition(fighter.isFacing(1) ? ((Viewport.getOriginX() - Viewport.getViewX()) + Viewport.getViewWidth()) + fighter.width : (Viewport.getOriginX() - Viewport.getViewX()) - fighter.width, Viewport.getViewY() + 106);
                            this.spawnCount++;
                            fighter.setFloor(viewport.getFloorY());
                            fighter.setState(2);
                            fighter.setActive(true);
                            addListener(fighter);
                        }
                        break;
                }

                if (zones != null) {
                    for (int i = 0; i < zones.length; i++) {
                        if (zones[i] != null) {
                            // Kinds 21 and 22 record a checkpoint when the player stands inside
                            // them on ground whose tile is one of the listed kinds. The zone's X
                            // is used together with the player's own Y.
                            switch (zones[i].kind) {
                                case 21:
                                case 22:
                                    if (zones[i].intersects(player) && player.isOnGround()) {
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
                                                checkpointX = zones[i].getX();
                                                checkpointY = player.getY();

                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                            }
                            // Every non-null zone is updated each tick, whatever its kind and
                            // whether or not it recorded a checkpoint.
                            zones[i].update();
                        }
                    }
                }
                // Objects move before enemies and the player are resolved, so the collision checks
                // below see their positions for this tick.
                instance.moveEntities(objects, false);

                if (enemies != null) {
                    for (int i = 0; i < enemies.size; i++) {
                        if (enemies.get(i) != null) {
                            Enemy enemy = (Enemy) enemies.get(i);
                            // A retreating enemy faces its retreatX, is held in state 14 and moves
                            // by retreatSpeed per tick. It snaps once closer than one step: with
                            // retreatX 100, speed 8 and X 94, the gap of 6 ends the retreat at
                            // 100.
                            if (enemy.retreating) {
                                int targetX = enemy.retreatX;
                                int speed = enemy.retreatSpeed;
                                if (enemy.getX() < targetX) {
                                    enemy.setDirection(2);
                                } else if (enemy.getX() > targetX) {
                                    enemy.setDirection(1);
                                }
                                if (!enemy.isInState(14)) {
                                    enemy.setState(14);
                                }
                                switch (enemy.getDirection()) {
                                    case 1:
                                        enemy.setSpeedX(-speed);
                                        break;
                                    case 2:
                                        enemy.setSpeedX(speed);
                                        break;
                                }
                                enemy.move();
                                if (Math.abs(enemy.getX() - enemy.retreatX) < enemy.retreatSpeed) {
                                    enemy.setX(enemy.retreatX);
                                    enemy.retreating = false;
                                    enemy.setState(1);
                                    // Arrival returns the enemy to state 1 and resets the screen's
                                    // keys with clearKeys and setKeys(0); the walk branch below
                                    // ends the same way.
                                    screen.clearKeys();
                                    screen.setKeys(0);
                                }
                                enemy.update();
                            } else if (enemy.walking) {
                                walkToTarget(enemy);
                                if (Math.abs(enemy.getX() - enemy.targetX) < 10) {
                                    enemy.setX(enemy.targetX);
                                    enemy.walking = false;
                                    enemy.setState(1);
                                    screen.clearKeys();
                                    screen.setKeys(0);
                                }
                                enemy.update();
                            } else {
                                // Only enemies that are neither retreating nor walking get gravity
                                // through applyFall and have their parts and shots stepped.
                                applyFall(enemy);
                                enemy.update();
                                if (enemy.getParts() != null) {
                                    for (int j = 0; j < enemy.getParts().length; j++) {
                                        if (enemy.getParts()[j] != null) {
                                            enemy.getParts()[j].step();
                                            // Parts off the ground gain 4 of downward speed per
                                            // tick before falling; grounded parts are only
                                            // stepped.
                                            if (!enemy.getParts()[j].isOnGround()) {
                                                enemy.getParts()[j].setSpeedY(enemy.getParts()[j].getSpeedY() + 4);
                                                applyFall((Sprite2) enemy.getParts()[j]);
                                                enemy.getParts()[j].update();
                                            }
                                        }
                                    }
                                }
                                if (enemy.getShots() != null) {
                                    for (int j = 0; j < enemy.getShots().length; j++) {
                                        if (enemy.getShots()[j] == null) {
                                            continue;
                                        }
                                        MapSprite shot = enemy.getShots()[j];
                                        /* falling shots go once they drop below the map, the others while still in view once they are no longer alive */
                                        if (shot.kind == 45
                                                ? shot.getY() - shot.halfHeight > viewport.getLayerHeight()
                                                : shot.kind != 44 && !Sprite2.isAlive(shot)
                                                && (shot.isFacing(1)
                                                ? shot.getX() - shot.halfWidth < Viewport.getViewX() + Viewport.getViewWidth()
                                                : shot.getX() + shot.halfWidth > Viewport.getViewX())) {
                                            enemy.removeShot(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Pickups are collected only while the player is not in state 18, the state the
                // player is put in with zero health after dropping below the map.
                if (!player.isInState(18) && pickups != null) {
                    for (int i = 0; i < pickups.size; i++) {
                        if (pickups.get(i) != null) {
                            Monster monster = (Monster) pickups.get(i);
                            // A pickup counts only when it is active, not in state 4, and
                            // overlapping the player. Afterward it is set inactive whatever its
                            // type, so each one is taken once.
                            if (!monster.isInState(4) && monster.isActive() && player.intersects(monster)) {

                                switch (monster.getType()) {
                                    case 1:
                                        instance.showEffect(10);
                                        player.adjustHealth(1);
                                        GameScreen.playEffect(6);
                                        // Types 1 to 4 record their slot in collectedItems when
                                        // the slot is zero or more; a negative slot skips the
                                        // record.
                                        if (monster.slot >= 0) {
                                            collectedItems[monster.slot] = 1;
                                        }

                                        break;
                                    case 2:
                                        instance.showEffect(11);
                                        // The maximum health grows by one, and health is then
                                        // refilled to the new maximum.
                                        player.setMaxHealth(player.getMaxHealth() + 1);
                                        player.setHealth(player.getMaxHealth());
                                        GameScreen.playEffect(5);
                                        if (monster.slot >= 0) {
                                            collectedItems[monster.slot] = 1;
                                        }

                                        break;
                                    case 3:
                                        instance.showEffect(12);
                                        player.addLives(1);
                                        SoundPlayer.playLifeSound();
                                        GameScreen.playEffect(5);
                                        if (monster.slot >= 0) {
                                            collectedItems[monster.slot] = 1;
                                        }

                                        break;
                                    case 4:
                                        instance.showEffect(1);
                                        player.addAmmo(1);
                                        SoundPlayer.playAmmoSound();
                                        GameScreen.playEffect(4);
                                        if (monster.slot >= 0) {
                                            collectedItems[monster.slot] = 1;
                                        }

                                        break;
                                    case 5:
                                        // Type 5 is not recorded in collectedItems and also powers
                                        // the player; types 6 to 8 add 5, 10 and 50 coins.
                                        instance.showEffect(4);
                                        player.addAmmo(1);
                                        SoundPlayer.playPowerSound();
                                        player.setPowered(true);
                                        GameScreen.playEffect(7);

                                        break;
                                    case 6:
                                        instance.showEffect(13);
                                        player.addCoins(5);
                                        GameScreen.playEffect(4);

                                        break;
                                    case 7:
                                        instance.showEffect(13);
                                        player.addCoins(10);
                                        GameScreen.playEffect(4);

                                        break;
                                    case 8:
                                        instance.showEffect(13);
                                        player.addCoins(50);
                                        GameScreen.playEffect(4);

                                        break;
                                }
                                monster.setActive(false);
                            }
                        }
                    }
                }
                // Object collisions are checked after pickups and before enemy contact.
                instance.checkEntityCollisions(objects, false);

                // Enemy contact is skipped entirely while the player is in state 18.
                if (enemies != null && !player.isInState(18)) {
                    for (int i = 0; i < enemies.size; i++) {
                        if (enemies.get(i) == null) {
                            continue;
                        }
                        Enemy enemy = (Enemy) enemies.get(i);
                        // Only enemies inside the view on at least one axis are checked, and their
                        // parts are updated here as well as being stepped above.
                        if (enemy.inViewX(0) || enemy.inViewY(0)) {
                            if (enemy.getParts() != null) {
                                updateParts(enemy.getParts());
                            }
                            if (!enemy.isInState(4)) {
                                if (player.intersects(enemy)) {
                                    /* landing on an enemy from above bounces the player off it */
                                    if (player.getSpeedY() > 0
                                            && player.getY() < enemy.getY()
                                            && (player.isInState(3) || player.isInState(4))
                                            && (!enemy.hasFlag(6) || !enemy.isInState(13))) {
                                        // The player is placed 4 above the enemy's top (enemy Y
                                        // minus its height), bounced up at speed -24 into state 7,
                                        // and the enemy is put in state 6, so this contact costs
                                        // no health.
                                        player.setY(enemy.getY()
                                                - enemy.height - 4);
                                        player.setSpeedY(-24);
                                        player.setState(7);
                                        enemy.setState(6);
                                    } else {
                                        // While the player blinks or the enemy is in state 6,
                                        // continue skips this enemy entirely, including the
                                        // player's own hit on it below.
                                        if (player.getBlinkTime() > 0 || enemy.isInState(6)) {
                                            continue;
                                        }
                                        // The player is turned toward the enemy (direction 2 when
                                        // to its left) before losing the enemy's damage in health.
                                        player.setDirection(player.getX() < enemy.getX() ? 2 : 1);
                                        player.adjustHealth(-enemy.getDamage());
                                    }
                                } else if (player.touches(enemy)) {
                                    if (player.getBlinkTime() > 0 || enemy.isInState(6)) {
                                        continue;
                                    }
                                    player.setDirection(player.getX() < enemy.getX() ? 2 : 1);
                                    player.adjustHealth(-enemy.getDamage());

                                } else if (enemy.hits(player)) {
                                    // An enemy's own attack hurts even while it is in state 6, but
                                    // not while the player blinks.
                                    if (player.getBlinkTime() > 0) {
                                        continue;
                                    }
                                    player.adjustHealth(-enemy.getDamage());
                                }
                                // The player's attack lands on any checked enemy not in state 4,
                                // even right after a bounce. The enemy turns to face the player
                                // and loses the player's damage.
                                if (player.hits(enemy)) {
                                    enemy.setDirection(player.getX() > enemy.getX() ? 2 : 1);
                                    enemy.adjustHitPoints(-player.getDamage());
                                }
                            }
                        }
                    }
                }

                // Hazard contact is skipped in state 18. A blinking player ends the whole scan
                // through the label, so later hazards are not checked this tick.
                if (!player.isInState(18) && instance.hazards != null) {
                    hazardLoop:
                    for (int i = 0; i < instance.hazards.length; i++) {
                        if (instance.hazards[i] != null && !instance.hazards[i].isInState(4) && instance.hazards[i].isActive()) {
                            switch (instance.hazards[i].getType()) {
                                case 1:
                                case 2:
                                case 3:
                                    if (instance.hazards[i].intersects(player)) {
                                        if (player.getBlinkTime() > 0) {
                                            break hazardLoop;
                                        }
                                        player.adjustHealth(-instance.hazards[i].getDamage());
                                    }
                                    break;
                                case 4:
                                case 5:
                                    if (instance.hazards[i].intersects(player)) {
                                        if (player.getBlinkTime() > 0) {
                                            break hazardLoop;
                                        }
                                        // Types 4 and 5 flag knockedBack before applying damage.
                                        player.knockedBack = true;
                                        player.adjustHealth(-instance.hazards[i].getDamage());
                                    }
                                    break;
                            }
                            // Every active hazard not in state 4 is also checked for its own hit,
                            // whatever its type; a blinking player ends the scan here too.
                            if (instance.hazards[i].hits(player)) {
                                if (player.getBlinkTime() > 0) {
                                    break;
                                }
                                player.adjustHealth(-instance.hazards[i].getDamage());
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
                                        if (instance.hazards[i].isActive()
                                                && (Math.abs(Math.abs(player.getX()) - Math
                                                .abs(instance.hazards[i].getX())) <= 90)) {
                                            instance.showEffect(5);
                                        }
                                        if (instance.hazards[i].isActive()
                                                && (Math.abs(Math.abs(player.getX()) - Math
                                                .abs(instance.hazards[i].getX())) <= 80)) {
                                            instance.hazards[i].setState(2);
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

                if (decorations != null) {
                    for (int i = 0; i < decorations.length; i++) {
                        if (decorations[i] != null) {
                            decorations[i].update();
                        }
                    }
                }
                if (pickups != null) {
                    for (int i = 0; i < pickups.size; i++) {
                        if (pickups.get(i) != null) {
                            Sprite2 pickup = pickups.get(i);
                            // Pickups with flag 5 are deactivated while the player is shielded;
                            // every pickup is still updated.
                            if (pickup.hasFlag(5) && player.shielded) {
                                pickup.setActive(false);
                            }
                            pickup.update();
                        }
                    }
                }

                // Falling out is tested as the player's Y less topOffset passing the layer height,
                // and only outside state 18, so it fires once per death.
                if ((player.getY() - player.topOffset) > viewport.getLayerHeight()
                        && !player.isInState(18)) {
                    // With lives left, the player gets zero health and state 18 and a respawn is
                    // scheduled; the state 18 handling below takes the life when its animation
                    // ends.
                    if (player.getLives() > 0) {
                        GameScreen.playEffect(9);
                        player.setHealth(0);
                        player.setState(18);
                        scheduleRespawn(0);
                        GameScreen.setPaused(false);

                    } else {
                        // With no lives left, endless mode switches screen through screenState 4
                        // and next screen 115, while other modes call setState(9); the state 18
                        // handling below does the same.
                        player.setHealth(0);
                        if (GameScreen.endlessMode) {
                            screen.screenState = 4;
                            GameScreen.setNextScreen(115);
                            screen.changeScreen();

                        } else {
                            instance.setState(9);
                        }
                    }
                } else {
                    player.updateBounds();
                    if (player.isOnGround()) {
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
                                instance.safeX = player.getX();
                                instance.safeY = player.getY();

                                break;
                        }
                    }
                    // Scripted walk: the labelled block lets states other than 1, 2 and 62 skip
                    // setting speed, while the arrival check after the block still runs.
                    if (player.walking) {
                        autoWalk: {
                            if (wallWalk) {
                                int direction = player.getDirection();
                                // With wallWalk set, a player in state 1 facing 1 or 2 is put in
                                // state 62, and the speed is then 6 in the facing direction.
                                if (player.isInState(1)) {
                                    switch (direction) {
                                        case 1:
                                        case 2:
                                            player.setState(62);

                                            break;
                                    }
                                }
                                switch (player.getState()) {
                                    case 1:
                                        player.setState(62);
                                        break;
                                    case 2:
                                    case 62:
                                        break;
                                    default:
                                        break autoWalk;
                                }

                                switch (player.getDirection()) {
                                    case 1:
                                        player.setSpeedX(-6);

                                        break;

                                    case 2:
                                        player.setSpeedX(6);

                                        break;
                                }
                            } else {
                                instance.movePlayer(player.getDirection());
                            }
                        }
                        // Arrival within 10 pixels snaps the player to walkTargetX, clears both
                        // wallWalk and walking, returns to state 1 and resets the keys.
                        if (Math.abs(player.getX() - walkTargetX) < 10) {
                            player.setX(walkTargetX);
                            wallWalk = false;
                            player.walking = false;
                            player.setState(1);
                            screen.clearKeys();
                            screen.setKeys(0);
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
                            if (player.isOnGround()) {
                                player.setState(1);
                                break;
                            }
                            if (player.falling) {
                                player.setSpeedY(player.getSpeedY() + 4);
                            } else {
                                player.falling = true;
                            }
                            applyFall(player);
                            break;
                        case 4:
                            if (player.isOnGround()) {
                                player.setState(1);
                                break;
                            }
                            // State 4 allows one extra jump once the player descends faster than
                            // 4: at speed 8 the speed becomes -16, frame 2 shows and canDoubleJump
                            // is cleared.
                            if (player.canDoubleJump && (player.getSpeedY() > 4)) {
                                player.setSpeedY(-16);
                                player.canDoubleJump = false;
                                player.getAnimation().setFrame(2);
                            } else if (player.falling) {
                                player.setSpeedY(player.getSpeedY() + 4);
                            } else {
                                player.falling = true;
                            }
                            applyFall(player);
                            break;
                        case 6:
                            instance.movePlayer(player.getDirection());
                            break;
                        case 7:
                            if (player.isOnGround()) {
                                player.setState(1);
                            } else {
                                if (player.falling) {
                                    player.setSpeedY(player.getSpeedY() + 4);
                                    // State 7 adds gravity 4 and caps speed at 20 either way: 18
                                    // plus 4 gives 22, which is held at 20.
                                    if (Math.abs(player.getSpeedY()) >= 20) {
                                        player.setSpeedY(player.getSpeedY() > 0 ? 20
                                                : -20);
                                    }
                                } else {
                                    player.falling = true;
                                }
                                applyFall(player);
                            }
                            break;
                        // State 10 falls with gravity 1 instead of 4, returning to state 1 on
                        // landing.
                        case 10:
                            if (player.isOnGround()) {
                                player.setState(1);
                            } else {
                                if (player.falling) {
                                    player.setSpeedY(player.getSpeedY() + 1);
                                } else {
                                    player.falling = true;
                                }
                                applyFall(player);
                            }
                            break;
                        // State 11 waits for its animation, then flips direction and jumps in the
                        // new direction, 10 across and 16 up, in state 3. Facing 1 before gives
                        // direction 2 and speed 10.
                        case 11:
                            if (player.getAnimation().isFinished()) {
                                player.setState(3);
                                player.setDirection(player.isFacing(1) ? 2 : 1);
                                player.setSpeedX(player.isFacing(1) ? -10 : 10);
                                player.setSpeedY(-16);
                            }
                            break;
                        // State 12 returns to state 1 once isAttacking reports false.
                        case 12:
                            if (!player.isAttacking()) {
                                player.setState(1);
                            }
                            break;
                        // State 17 holds still on the ground until its animation ends. In the air
                        // it falls with gravity 2 and becomes state 3 once the animation ends.
                        case 17:
                            if (player.isOnGround()) {
                                player.setSpeedX(0);
                                player.setSpeedY(0);
                                if (player.getAnimation().isFinished()) {
                                    player.setState(1);
                                }
                            } else {
                                if (player.getAnimation().isFinished()) {
                                    player.setState(3);
                                }
                                player.setSpeedY(player.getSpeedY() + 2);
                                applyFall(player);
                            }
                            break;
                        // State 18 stops the player on landing or keeps them falling with gravity
                        // 2; the respawn or game-over step runs only once the animation has
                        // finished.
                        case 18: {
                            boolean dyingDone = false;
                            if (player.isOnGround()) {
                                player.setSpeedX(0);
                                player.setSpeedY(0);
                                if (player.getAnimation().isFinished()) {
                                    dyingDone = true;
                                }
                            } else {
                                if (player.getAnimation().isFinished()) {
                                    dyingDone = true;
                                }
                                player.setSpeedY(player.getSpeedY() + 2);
                                applyFall(player);
                            }
                            if (dyingDone) {
                                // A respawn takes a life and unpowers the player. It gives 36
                                // blink ticks, during which the contact damage above is skipped,
                                // and refills health.
                                if (player.getLives() > 0) {
                                    player.addLives(-1);
                                    player.setPowered(false);
                                    player.setBlinkTime(36);
                                    player.setHealth(player.getMaxHealth());
                                    GameScreen.resetTiming();
                                    if (player == null) {
                                        player = new Player2();
                                    }
                                    if (GameController.isModeOne()) {
                                        // Mode one respawns at spawnPoints row 0. The Y is moved
                                        // to the next multiple of viewport.getTileColumns(), minus
                                        // getUserData(): with 16 and Y 37, 37/16 is 2, so 3 times
                                        // 16 gives 48 before the subtraction.
                                        player.setPosition(spawnPoints[0][3],
                                                (spawnPoints[0][4]
                                                        / viewport.getTileColumns() + 1)
                                                        * viewport.getTileColumns()
                                                        - viewport.getUserData());
                                    } else {
                                        // Outside mode one, the checkpoint is used, or else
                                        // findUnitPosition(1) shifted by 8 and aligned the same
                                        // way; during a cutscene the position is left unchanged.
                                        if (!cutsceneActive) {
                                            if (checkpointX >= 0) {
                                                player.setPosition(checkpointX,
                                                        checkpointY);
                                            } else {
                                                int[] xy = findUnitPosition(1);
                                                player.setPosition(xy[0] + 8,
                                                        ((xy[1] + 8) / viewport
                                                                .getTileColumns() + 1)
                                                                * viewport.getTileColumns()
                                                                - viewport.getUserData());
                                            }
                                        }
                                    }
                                    player.setDirection(2);
                                    player.setState(1);
                                    player.setAlive(true);
                                    // The ground snap happens between updateCollision(player,
                                    // true) and updateCollision(player, false), and updateView and
                                    // setScroll use the snapped position, so the view follows the
                                    // respawned player.
                                    instance.updateCollision(player, true);
                                    instance.snapToGround(player);
                                    updateView(player.getX(),
                                            player.getY());
                                    viewport.setScroll(cameraX
                                                    - Viewport.getOriginX(),
                                            cameraY - Viewport.getOriginY());
                                    instance.updateCollision(player, false);
                                    // Every object loses its owner before spawnActors runs.
                                    if (objects != null) {
                                        for (int i = 0; i < objects.size; i++) {
                                            if ((objects != null) && (objects.get(i) != null)) {
                                                objects.get(i).setOwner((SpriteList) null);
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
                                        screen.screenState = 4;
                                        GameScreen.setNextScreen(115);
                                        screen.changeScreen();
                                    } else {
                                        instance.setState(9);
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
                                player.setState(1);
                            }
                            break;
                        // States 34 to 36 and 51 keep vertical speed 0 on the ground until done.
                        // In the air they fall with gravity 4 and, when done, hand over to state 3
                        // on frame 1 with falling set.
                        case 34:
                        case 35:
                        case 36:
                        case 51:
                            if (player.isOnGround()) {
                                if (player.getAnimation().isFinished()) {
                                    player.setState(1);
                                } else {
                                    player.setSpeedY(0);
                                }
                            } else {
                                if (player.getAnimation().isFinished()) {
                                    player.setState(3);
                                    player.getAnimation().setFrame(1);
                                    player.falling = true;
                                }
                                player.setSpeedY(player.getSpeedY() + 4);

                                applyFall(player);
                            }
                            break;
                    }
                    // player.update runs after the state handling has set speeds, and the bounds
                    // are refreshed for the shot and zone checks below.
                    player.update();
                    player.updateBounds();

                    // The scan stops at the first empty slot; shots that are no longer alive are
                    // removed with removeShot.
                    if (player.getShots() != null) {
                        for (int i = 0; (i < player.getShots().length)
                                && (player.getShots()[i] != null); i++) {
                            if (!Sprite2.isAlive(player.getShots()[i])) {
                                player.removeShot(i);
                            }
                        }
                    }
                }

                // Backgrounds are updated after the player, so they see the position from this
                // tick.
                if (instance.backgrounds != null) {
                    for (int i = 0; i < instance.backgrounds.length; i++) {
                        if (instance.backgrounds[i] != null) {
                            instance.backgrounds[i].update();
                        }
                    }
                }

                if (npcs != null) {
                    for (int i = 0; i < npcs.length; i++) {
                        if (npcs[i] == null) {
                            continue;
                        }
                        // Only roles 1 to 3 are updated and moved; other roles are skipped.
                        switch (npcs[i].role) {
                            case 1:
                            case 2:
                            case 3:
                                npcs[i].update();
                                /* a following sprite walks until it stands at its offset beside its leader */
                                if (npcs[i].following) {
                                    walkToTarget(npcs[i]);
                                    // leaderIndex must name a non-null npc entry, since the
                                    // leader's direction and X are read directly. The follower's
                                    // target X is the leader's X minus followOffset when the
                                    // leader faces 1, and plus it when the leader faces 2.
                                    int leader = npcs[i].leaderIndex;
                                    int offset = npcs[i].followOffset;
                                    switch (npcs[leader].getDirection()) {
                                        case 1:
                                            // With the leader at 200 facing 1 and offset 30, the
                                            // target is 170. A follower at 165 gives a gap of 5,
                                            // so it stops in state 1 facing opposite the leader
                                            // and stops following.
                                            if (Math.abs(npcs[i].getX() + offset - npcs[leader].getX()) < 10) {
                                                npcs[i].setDirection(Sprite2.opposite(npcs[leader].getDirection()));
                                                screen.clearKeys();
                                                screen.setKeys(0);
                                                npcs[i].setState(1);
                                                npcs[i].following = false;
                                                continue;
                                            }
                                            // Unlike the facing 2 branch, this branch sets only
                                            // the direction and never the speed.
                                            if (npcs[i].getX() + offset < npcs[leader].getX()) {
                                                npcs[i].setDirection(2);
                                                continue;
                                            }
                                            if (npcs[i].getX() + offset > npcs[leader].getX()) {
                                                npcs[i].setDirection(1);
                                                continue;
                                            }
                                            if (npcs[i].getX() + offset == npcs[leader].getX()) {
                                                npcs[i].setDirection(Sprite2.opposite(npcs[leader].getDirection()));
                                                screen.clearKeys();
                                                screen.setKeys(0);
                                                npcs[i].setState(1);
                                                npcs[i].following = false;
                                            }
                                            continue;
                                        case 2:
                                            if (Math.abs(npcs[i].getX() - (npcs[leader].getX() + offset)) < 10) {
                                                npcs[i].setDirection(Sprite2.opposite(npcs[leader].getDirection()));
                                                screen.clearKeys();
                                                screen.setKeys(0);
                                                npcs[i].setState(1);
                                                npcs[i].following = false;
                                                continue;
                                            }
                                            if (npcs[i].getX() > npcs[leader].getX() + offset) {
                                                npcs[i].setDirection(1);
                                            } else if (npcs[i].getX() < npcs[leader].getX() + offset) {
                                                npcs[i].setDirection(2);
                                            } else if (npcs[i].getX() == npcs[leader].getX() + offset) {
                                                npcs[i].setDirection(Sprite2.opposite(npcs[leader].getDirection()));
                                                screen.clearKeys();
                                                screen.setKeys(0);
                                                npcs[i].setState(1);
                                                npcs[i].following = false;
                                                continue;
                                            }
                                            // Facing 2: a follower in state 2 has its speed set to
                                            // walkSpeed in its own direction.
                                            if (npcs[i].isInState(2)) {
                                                switch (npcs[i].getDirection()) {
                                                    case 1:
                                                        npcs[i].setSpeedX(-npcs[i].walkSpeed);
                                                        break;
                                                    case 2:
                                                        npcs[i].setSpeedX(npcs[i].walkSpeed);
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
                                if (npcs[i].walking) {
                                    walkToTarget(npcs[i]);
                                    if (Math.abs(npcs[i].getX() - npcs[i].targetX) < 10) {
                                        npcs[i].setX(npcs[i].targetX);
                                        npcs[i].walking = false;
                                        npcs[i].setState(1);
                                        screen.clearKeys();
                                        screen.setKeys(0);
                                    }
                                }
                                break;
                        }
                    }
                }

                // Exits are handled last, after the player has moved. Only active zones touching a
                // player outside state 18 count.
                if (zones != null) {
                    for (int i = 0; i < zones.length; i++) {
                        if ((zones[i] != null)
                                && zones[i].isActive()
                                && player.intersects(zones[i])
                                && !player.isInState(18)) {
                            // Flag 1 zones act on target: zero or more goes to the next scene of
                            // the level, small negatives act only when no scene is loaded, and
                            // values from -1000 down switch scene.
                            if (zones[i].hasFlag(1)) {
                                int target = zones[i].target;
                                if (target >= 0) {
                                    /* go to the next scene, or finish the level after its last one */
                                    System.out.println("level=" + mode + ", scene=" + frameStep + "/" + sceneCounts[mode]);
                                    // With sceneCounts[mode] of 3, frameStep 2 becomes 3 and
                                    // finishes the level through setState(8). frameStep 1 becomes
                                    // 2 and loads scene firstScene + 2 of the level's area with
                                    // argument 1.
                                    if (++frameStep >= sceneCounts[mode]) {
                                        frameStep = 0;
                                        instance.setState(8);
                                        // Both breaks end the zone scan, so at most one exit acts
                                        // per tick.
                                        break;
                                    }
                                    instance.loadScene(DataTables.getArea(mode), DataTables.getFirstScene(mode) + frameStep, 1);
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
                                            zones[i].setActive(false);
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
                                    if (zones[i].isActive()) {
                                        // -1005 % 1000 is -5, so the scene is 5; -1999 gives 999,
                                        // which calls advanceFrame instead of switchScene.
                                        int sceneId = Math.abs(target % 1000);
                                        if (sceneId == 999) {
                                            instance.advanceFrame();
                                            break;
                                        }
                                        screen.switchScene(sceneId, true);
                                    }
                                    break;
                                }
                            } else if (zones[i].hasFlag(11) && player.getBlinkTime() <= 0 && !player.isInState(18)) {
                                player.adjustHealth(-1);
                            }
                        }
                    }
                }
                // Closing steps: effects, scrolling, then bounds and the ground snap, so the next
                // tick starts from the resolved position.
                player.updateEffects();
                scrollView(false);
                player.updateBounds();
                this.snapToGround(player);
                // Speed is zeroed whenever the player ends a tick on the ground, so ground
                // movement must be set again each tick by the state handling or the scripted walk.
                if (player.isOnGround()) {
                    player.setSpeedX(0);
                    player.setSpeedY(0);
                }
                return;

            case 2:
                return;

            case 3:
                // Each transition counts transitionTick up by 5 to 100, unpausing at exactly 100,
                // then by 1, and ends once it passes 110. Starting at 0, that is 20 steps of 5
                // plus 11 single steps.
                switch (this.transitionType) {
                    case 1:
                        // Parts load at each multiple of 10, so tick 30 loads part 3; the viewport
                        // advances from tick 60, when tick/10 first exceeds 5.
                        if (this.transitionTick % 10 == 0) {
                            this.loadPart(this.transitionTick / 10);
                        }
                        if (this.transitionTick >= 100) {
                            this.transitionTick++;
                        } else {
                            this.transitionTick += 5;
                        }
                        if (this.transitionTick / 10 > 5 && viewport != null) {
                            viewport.advance();
                        }
                        if (this.transitionTick == 100) {
                            GameScreen.setPaused(false);
                        }
                        // Transition 1 ends by clearing keys and unpausing, and changes no state
                        // itself.
                        if (this.transitionTick > 110) {
                            screen.clearKeys();
                            GameScreen.setPaused(false);
                            return;
                        }
                        break;
                    case 2:
                        if (this.transitionTick % 10 == 0) {
                            this.loadPart(this.transitionTick / 10);
                        }
                        if (this.transitionTick >= 100) {
                            this.transitionTick++;
                        } else {
                            this.transitionTick += 5;
                        }
                        if (this.transitionTick / 10 > 5 && viewport != null) {
                            viewport.advance();
                        }
                        if (this.transitionTick == 100) {
                            GameScreen.setPaused(false);
                        }
                        if (this.transitionTick > 110) {
                            // Transition 2 ends by writing the pending save if there is one,
                            // entering state 1 and starting the level, with introTimer set to 36
                            // in mode one.
                            if (pendingSave) {
                                GameScreen3.saveValue(0, 113, 3);
                                this.setSavedLevel(0);
                                pendingSave = false;
                            }
                            this.setState(1);
                            this.startLevel();
                            if (isModeOne()) {
                                introTimer = 36;
                            }
                            screen.clearKeys();
                            GameScreen.setPaused(false);
                            return;
                        }
                        break;
                    // Transition 3 loads nothing and only waits out the count.
                    case 3:
                        if (this.transitionTick >= 100) {
                            this.transitionTick++;
                        } else {
                            this.transitionTick += 5;
                        }
                        if (this.transitionTick == 100) {
                            GameScreen.setPaused(false);
                        }
                        if (this.transitionTick > 110) {
                            GameScreen.setPaused(false);
                            screen.clearKeys();
                            return;
                        }
                        break;
                    case 4:
                        if (this.transitionTick % 10 == 0) {
                            this.loadPart(this.transitionTick / 10);
                        }
                        if (this.transitionTick >= 100) {
                            this.transitionTick++;
                        } else {
                            this.transitionTick += 5;
                        }
                        if (this.transitionTick / 10 > 5 && viewport != null) {
                            viewport.advance();
                        }
                        if (this.transitionTick == 100) {
                            GameScreen.setPaused(false);
                        }
                        if (this.transitionTick > 110) {
                            // Transition 4 restores the level from GameScreen3.loadValue(113, 3),
                            // the same arguments transition 2 saves under, before entering state 1
                            // and starting the level.
                            this.restoreLevel(GameScreen3.loadValue(113, 3));
                            this.setState(1);
                            this.startLevel();
                            screen.clearKeys();
                            GameScreen.setPaused(false);
                            return;
                        }
                        break;
                    case 5:
                        // Transition 5 loads only parts 0 to 3 and never advances the viewport. At
                        // the end it enters state 0, starts the level and changes to screen 2.
                        if (this.transitionTick / 10 < 4 && this.transitionTick % 10 == 0) {
                            this.loadPart(this.transitionTick / 10);
                        }
                        if (this.transitionTick >= 100) {
                            this.transitionTick++;
                        } else {
                            this.transitionTick += 5;
                        }
                        if (this.transitionTick == 100) {
                            GameScreen.setPaused(false);
                        }
                        if (this.transitionTick > 110) {
                            this.setState(0);
                            this.startLevel();
                            GameScreen.setNextScreen(2);
                            screen.changeScreen();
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
                    this.offsetX += this.offsetStep;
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
