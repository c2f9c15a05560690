/*
 * Resolves movement and combat for the player and enemies on a tile grid. Each call reads the tile
 * type under a sprite and that sprite's state, then sets its velocities. handleMove turns a
 * direction into player velocity and rebuilds its box; it passes diagonal tiles to moveOnSlope.
 * updateEnemies steers enemies and drops their loose parts under gravity, and checkEnemyCollisions
 * trades damage between the player and each enemy. All of this shares the static player, camera
 * and mode fields, so those must be set before any method runs.
 */
package unnamed;

public final class GameController {
    /**
     * Does nothing when the player is in state 18 or the list is null. Otherwise, for each enemy
     * that is unlocked or idle at index 0, it runs the event triggers, then contact damage in both
     * directions, then the player's attack, and finally updateAttached (its shots move).
     */
    public final void checkEnemyCollisions(ObjectList enemies, boolean flag) {
        if (player.isState(18)) {
            return;
        }
        if (enemies == null) {
            return;
        }
        // The bound is read from enemies.size on every pass, so a removal inside the loop shortens
        // the walk.
        int i = 0;
        while (true) {
            if (i >= enemies.size) {
                return;
            }
            Fighter enemy;
            // Null entries, and enemies that are neither unlocked nor idle, are skipped
            // completely, including their updateAttached call.
            if ((enemy = (Fighter) enemies.get(i)) != null && (enemy.isUnlocked(0) || enemy.isIdle(0))) {
                // applyItems collects the pickups in the enemy's frame list that the player touches.
                // A state-4 enemy with a finished animation is taken out of the list once its
                // frame list holds no collectable pickup. The local reference
                // is still used for the rest of this pass.
                if (enemy.getFrameList() != null && !applyItems(enemy.getFrameList()) && enemy.isState(4)
                        && enemy.getAnimation().isFinished()) {
                    enemies.remove(i);
                }
                // Triggers, body contact and the player's attack apply only to enemies outside
                // state 4. The enemy-hits-player check further down still runs for state-4
                // enemies.
                if (!enemy.isState(4)) {
                    // The x difference may be negative, so an enemy behind the player also
                    // qualifies. Example: enemy at 1300 and player at 1250 give 50 ≤ 110, and 1250
                    // ≥ 1220, so event 2 fires; an enemy at 1200 gives -50 and fires it too.
                    if (mode == 0 && enemy.getPosX() - player.getPosX() <= 110 && player.getPosX() >= 1220) {
                        instance.requestAction(2);
                    }
                    // Mode 1 uses the same 110-pixel reach but also needs an enemy of type 6 and
                    // a player who is grounded or on a platform.
                    if (mode == 1 && enemy.acceptsInput(6) && enemy.getPosX() - player.getPosX() <= 110
                            && (player.getAlive() || player.attached) && !player.isState(18)) {
                        instance.requestAction(14);
                    }
                    // Body collision is tested first, and the hit-box overlap is only a fallback
                    // when there is no body collision, so one enemy can deal contact damage
                    // through only one of these two branches per pass.
                    if (player.overlapsBox(enemy)) {
                        if (player.getVelY() > 0 && player.getPosY() < enemy.getPosY()
                                && (player.isState(3) || player.isState(4))) {
                            // Landed on the enemy from above: bounce off it
                            player.setPosY(enemy.getPosY() - enemy.boxHeight - 4);
                            // Smaller y is higher, so a stomp needs downward velocity and a player
                            // y above the enemy's. The y assignment above puts the player 4 pixels
                            // clear of the enemy box: enemy y 200 with boxHeight 30 gives player y
                            // 166.
                            player.setVelY(-24);
                            player.onFrame(7);
                            // State 6 excludes this enemy from both contact-damage branches on
                            // later passes while it stays in that state.
                            enemy.onFrame(6);
                        } else if (player.getGravity() <= 0 && !enemy.isState(6)) {
                            // Damage is taken only when hurt time has run down to zero or below.
                            // The player faces 2 when it is left of the enemy and 1 otherwise.
                            player.setAnimSpeed(player.getPosX() < enemy.getPosX() ? 2 : 1);
                            player.changeHealth(-enemy.getPhase());
                        }
                    } else if (player.overlapsHitBox(enemy) && !enemy.isState(6) && player.getGravity() <= 0) {
                        // Same damage and facing rule as the body-collision branch, applied when
                        // only the hit boxes overlap.
                        player.setAnimSpeed(player.getPosX() < enemy.getPosX() ? 2 : 1);
                        player.changeHealth(-enemy.getPhase());
                    }
                    // Runs whatever happened in the contact branches, so a single pass can both
                    // hurt the player and hurt the enemy. The enemy is turned to face 2 when the
                    // player is to its right.
                    if (player.collidesWith(enemy)) {
                        enemy.setAnimSpeed(player.getPosX() > enemy.getPosX() ? 2 : 1);
                        // The damage is negated, the same sign convention as changeHealth.
                        enemy.adjustHealth(-player.getPhase());
                    }
                }
                // The enemy's own attack is checked even for state-4 enemies and is gated only by
                // the player's hurt time, so it can stack with contact damage from the same enemy
                // in one pass when hurt time is still zero.
                if (enemy.collidesWith(player) && player.getGravity() <= 0) {
                    player.setAnimSpeed(player.getPosX() < enemy.getPosX() ? 2 : 1);
                    player.changeHealth(-enemy.getPhase());
                }
                // Its shots move once per processed enemy, after all contact checks, so they see
                // this pass's state changes.
                enemy.updateAttached();
            }
            i++;
        }
    }

    /**
     * Any sprite in state 1 or 2 ends in state 2. It then gets velocity along its direction: 1
     * gives negative x, 2 positive x, 3 negative y and 4 positive y. Sprites in other states are
     * left as they are.
     */
    private static void autoMove(Sprite2 sprite) {
        int verticalSpeed = sprite.getGroup();
        int direction = sprite.getAnimSpeed();
        if (sprite.isState(1)) {
            switch (direction) {
                case 1:
                case 2:
                    sprite.onFrame(2);
                    break;
                default:
                    break;
            }
        }
        // State 1 becomes state 2 for every direction, including 3 and 4, which the switch above
        // leaves alone.
        switch (sprite.getState()) {
            case 1:
                sprite.onFrame(2);
                break;
            case 2:
                break;
            default:
                return;
        }
        // Only one axis is written for any direction, so the other axis keeps whatever velocity it
        // already had.
        int speed = sprite.getKeyState();
        switch (sprite.getAnimSpeed()) {
            case 1:
                sprite.setVelX(-speed);
                return;
            case 2:
                sprite.setVelX(speed);
                return;
            case 3:
                sprite.setVelY(-verticalSpeed);
                return;
            case 4:
                sprite.setVelY(verticalSpeed);
                break;
            default:
                break;
        }
    }

    /**
     * Direction values follow autoMove's axes (1 and 2 are horizontal, 3 and 4 vertical). The
     * result depends first on whether the player is on a platform, then on the state, then on the
     * tile under the player. Climbing and slope cases set velocities and return without reset.
     * Every other case ends in the shared velocity switch and a single reset (box rebuild).
     */
    public final void handleMove(int direction) {
        int speed = 0;
        // Outside states 3 and 4, a press that differs from the current facing only turns the
        // player, and movement starts on a later call. In those two states the player turns and
        // moves in the same call.
        if (!player.matchesAnimSpeed(direction) && !player.isState(3) && !player.isState(4)) {
            player.setAnimSpeed(direction);
            return;
        }
        // From state 1, horizontal input starts state 2. Vertical input enters state 12 only on a
        // climbable tile, and not on tile 32 for direction 3 or tile 31 for direction 4.
        if (player.isState(1)) {
            switch (direction) {
                case 1:
                case 2:
                    player.onFrame(2);
                    break;
                case 3:
                    if (!isSpecial(tileAt(player, 0, 0))) {
                        return;
                    }
                    if (tileAt(player, 0, 0) == 32) {
                        return;
                    }
                    player.onFrame(12);
                    break;
                case 4:
                    if (!isSpecial(tileAt(player, 0, 0))) {
                        return;
                    }
                    if (tileAt(player, 0, 0) == 31) {
                        return;
                    }
                    player.onFrame(12);
                    break;
                default:
                    break;
            }
        }
        // State 100 keeps its old facing here so the reversal checks further down can compare the
        // input with it.
        if (!player.isState(100)) {
            player.setAnimSpeed(direction);
        }
        // Breaking out of this labeled block skips the fallback tile switch and goes straight to
        // the shared velocity switch. States 8 and 9 leave only their inner switch, so they go
        // through that tile switch.
        resolved: {
            // On a platform the speed is always 7, whatever the state or tile.
            if (player.attached) {
                speed = 7;
            } else {
                switch (player.getState()) {
                    case 2:
                    case 6:
                        switch (tileAt(player, 0, 0)) {
                            case -1:
                                {
                                    // On tile -1 the player is pushed 7 pixels and reset runs
                                    // at once. The player then enters state 3 with zero vertical
                                    // velocity, and the shared move at the end runs reset a
                                    // second time in this call.
                                    player.setPosX(player.getPosX() + (direction == 2 ? 7 : -7));
                                    player.reset();
                                    player.onFrame(3);
                                    player.setVelY(0);
                                    speed = 7;
                                    break;
                                }
                            case 1:
                            case 2:
                                speed = 7;
                                // Probes 7 pixels ahead on a flat tile. If that spot is tile -1,
                                // the player drops into state 3, shifts 3 pixels in the direction
                                // and 1 pixel down, and moves at 5 instead of 7. With direction 1
                                // the probe is at -7 and the shift is -3.
                                if (tileAt(player, direction == 2 ? 7 : -7, 0) == -1) {
                                    player.onFrame(3);
                                    player.setVelY(0);
                                    player.setPosX(player.getPosX() + (direction == 2 ? 3 : -3));
                                    player.setPosY(player.getPosY() + 1);
                                    speed = 5;
                                }
                                break;
                            case 4:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                // Integer arithmetic, so a setting of 700 gives slope speed 7, and
                                // any setting below 100 gives 0.
                                moveOnSlope(player, 10 * GameScreen3.getLevelLimit(45) / 1000);
                                return;
                            case 31:
                            case 32:
                                speed = 7;
                                break;
                            default:
                                break;
                        }
                        break resolved;
                    // States 3, 4 and 7 move at 7 whatever the tile.
                    case 3:
                    case 4:
                    case 7:
                        speed = 7;
                        break resolved;
                    // State 8 moves to state 9, and both take their speed from the fallback tile
                    // switch below.
                    case 8:
                        player.onFrame(9);
                        break;
                    case 9:
                        break;
                    // State 10 moves at 3 whatever the tile.
                    case 10:
                        speed = 3;
                        break resolved;
                    case 12:
                        {
                            // Climbing: pick the climb step from the ladder tile and facing
                            int climbStep = -1;
                            // Table: tile 31 gives step 1 when facing 3, else 4; tile 32 gives 2
                            // when facing 4, else 3; tile 33 gives 1 when facing 3, else 2. Any
                            // other tile leaves -1, and the method returns with no velocity
                            // change.
                            switch (tileAt(player, 0, 0)) {
                                case 31:
                                    if (player.matchesAnimSpeed(3)) {
                                        climbStep = 1;
                                        break;
                                    }
                                    climbStep = 4;
                                    break;
                                case 32:
                                    if (!player.matchesAnimSpeed(4)) {
                                        climbStep = 3;
                                        break;
                                    }
                                    climbStep = 2;
                                    break;
                                case 33:
                                    if (player.matchesAnimSpeed(3)) {
                                        climbStep = 1;
                                        break;
                                    }
                                    climbStep = 2;
                                    break;
                                default:
                                    break;
                            }
                            // The climb ends on the line (row + 1) * tileHeight - floorOffset, the
                            // same resting line that slope 6 settles on.
                            int row = player.getPosY() / camera.getTileRows();
                            switch (climbStep) {
                                case 1:
                                    player.setVelY(-5);
                                    return;
                                case 2:
                                    player.setVelY(5);
                                    return;
                                case 3:
                                    if (player.getPosY() - 5 <= (row + 1) * camera.getTileRows() - camera.getUserData()) {
                                        player.setVelY((row + 1) * camera.getTileRows() - camera.getUserData() - player.getPosY());
                                        releaseActor(player);
                                        return;
                                    }
                                    player.setVelY(-5);
                                    return;
                                case 4:
                                    // Mirror of step 3 going down. With the same tiles, posY 169
                                    // plus 5 is 174 ≥ 172, so velY is 3 and the climb ends.
                                    if (player.getPosY() + 5 >= (row + 1) * camera.getTileRows() - camera.getUserData()) {
                                        player.setVelY((row + 1) * camera.getTileRows() - camera.getUserData() - player.getPosY());
                                        releaseActor(player);
                                        return;
                                    }
                                    player.setVelY(5);
                                    break;
                                default:
                                    break;
                            }
                            // Climbing only sets velY and returns before the shared velocity
                            // switch and reset.
                            return;
                        }
                    // State 99 speeds up by 1 per call on flat tiles. Example: velX -4 gives speed
                    // 5. Once |velX| reaches 10, speed resets to 7 and the state returns to 2.
                    case 99:
                        switch (tileAt(player, 0, 0)) {
                            case 1:
                            case 2:
                                if (Math.abs(player.getVelX()) < 10) {
                                    speed = Math.abs(player.getVelX()) + 1;
                                } else {
                                    speed = 7;
                                    player.onFrame(2);
                                }
                                // The probe uses the new speed. If the spot ahead is tile -1, the
                                // player enters state 3 with zero vertical velocity but still
                                // takes this call's horizontal move.
                                if (tileAt(player, direction == 2 ? speed : -speed, 0) == -1) {
                                    player.onFrame(3);
                                    player.setVelY(0);
                                }
                                break;
                            case 4:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                {
                                    // The magnitude is the larger of |velX| and |velY| (equal
                                    // components give the same value). It grows by 1 below 7,
                                    // otherwise it is capped at 7 and the state returns to 2.
                                    // Example: velX 3, velY -3 gives 4.
                                    int slopeSpeed;
                                    if (Math.abs(player.getVelX()) == Math.abs(player.getVelY())) {
                                        if (Math.abs(player.getVelX()) < 7) {
                                            slopeSpeed = Math.abs(player.getVelX()) + 1;
                                        } else {
                                            slopeSpeed = 7;
                                            player.onFrame(2);
                                        }
                                    } else if (Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) < 7) {
                                        slopeSpeed = Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) + 1;
                                    } else {
                                        slopeSpeed = 7;
                                        player.onFrame(2);
                                    }
                                    moveOnSlope(player, slopeSpeed);
                                    return;
                                }
                            default:
                                break;
                        }
                        break resolved;
                    case 100:
                        // State 100 slows the player. With no input (0), speed falls by 1 per call
                        // until velX reaches 0, then the state becomes 1. Input matching the
                        // facing switches to state 99. Opposite input brakes by 2 per call.
                        switch (tileAt(player, 0, 0)) {
                            case 1:
                            case 2:
                                if (direction == 0) {
                                    if (Math.abs(player.getVelX()) > 0) {
                                        speed = Math.abs(player.getVelX()) - 1;
                                    } else {
                                        player.onFrame(1);
                                    }
                                } else if (player.matchesAnimSpeed(direction)) {
                                    player.onFrame(99);
                                } else if (Math.abs(player.getVelX()) > 0 && (speed = Math.abs(player.getVelX()) - 2) <= 0) {
                                    player.setAnimSpeed(direction);
                                    player.onFrame(99);
                                }
                                // The probe uses the input direction, not the facing kept by the
                                // state-100 exception above.
                                if (tileAt(player, direction == 2 ? speed : -speed, 0) == -1) {
                                    player.onFrame(3);
                                    player.setVelY(0);
                                }
                                break;
                            case 4:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                // Same coast, brake and turn rules as on flat tiles, measured by
                                // the larger velocity component. The result goes to moveOnSlope
                                // instead of the shared switch.
                                if (direction == 0) {
                                    if (Math.abs(player.getVelX()) == Math.abs(player.getVelY())) {
                                        if (Math.abs(player.getVelX()) > 0) {
                                            speed = Math.abs(player.getVelX()) - 1;
                                        } else {
                                            player.onFrame(1);
                                        }
                                    } else if (Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) > 0) {
                                        speed = Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) - 1;
                                    } else {
                                        player.onFrame(1);
                                    }
                                } else if (player.matchesAnimSpeed(direction)) {
                                    player.onFrame(99);
                                } else if (Math.abs(player.getVelX()) == Math.abs(player.getVelY())) {
                                    if (Math.abs(player.getVelX()) > 0 && (speed = Math.abs(player.getVelX()) - 2) <= 0) {
                                        player.setAnimSpeed(direction);
                                        player.onFrame(99);
                                    }
                                } else if (Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) > 0
                                        && (speed = Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) - 2) <= 0) {
                                    player.setAnimSpeed(direction);
                                    player.onFrame(99);
                                }
                                moveOnSlope(player, speed);
                                return;
                            default:
                                break;
                        }
                        break resolved;
                    case 101:
                        // State 101 keeps its current |velX| on flat tiles and hands off to state
                        // 100. On slopes it speeds up like state 99, but the cap sets 5 instead of
                        // 7.
                        switch (tileAt(player, 0, 0)) {
                            case 1:
                            case 2:
                                speed = Math.abs(player.getVelX());
                                player.onFrame(100);
                                break;
                            case 4:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                {
                                    int slopeSpeed;
                                    if (Math.abs(player.getVelX()) == Math.abs(player.getVelY())) {
                                        if (Math.abs(player.getVelX()) < 7) {
                                            slopeSpeed = Math.abs(player.getVelX()) + 1;
                                        } else {
                                            slopeSpeed = 5;
                                            player.onFrame(2);
                                        }
                                    } else if (Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) < 7) {
                                        slopeSpeed = Math.max(Math.abs(player.getVelX()), Math.abs(player.getVelY())) + 1;
                                    } else {
                                        slopeSpeed = 5;
                                        player.onFrame(2);
                                    }
                                    moveOnSlope(player, slopeSpeed);
                                    return;
                                }
                            default:
                                break;
                        }
                        break resolved;
                    // Any other state gives no movement in this call.
                    default:
                        return;
                }
                // Fallback for states 8 and 9: flat and ladder tiles give 7, slopes get
                // moveOnSlope at 7, and any other tile leaves speed 0.
                switch (tileAt(player, 0, 0)) {
                    case 1:
                    case 2:
                        speed = 7;
                        break;
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        moveOnSlope(player, 7);
                        return;
                    case 31:
                    case 32:
                        speed = 7;
                        break;
                    default:
                        break;
                }
            }
        }
        // Vertical directions only zero velY, so up and down input never moves the player through
        // this path.
        switch (player.getAnimSpeed()) {
            case 1:
                player.setVelX(-speed);
                break;
            case 2:
                player.setVelX(speed);
                break;
            case 3:
                player.setVelY(0);
                break;
            case 4:
                player.setVelY(0);
                break;
            default:
                break;
        }
        player.reset();
    }

    /**
     * Turns the tile under the sprite and its facing (1 or other) into one of six slope cases. It
     * then sets both velocities so the next position sits on that tile's diagonal, or on a resting
     * line for cases 5 and 6. A non-slope tile leaves slope at -1 and sets nothing.
     */
    private static void moveOnSlope(Sprite2 sprite, int speed) {
        int slope = -1;
        switch (tileAt(sprite, 0, 0)) {
            case 4:
                if (sprite.matchesAnimSpeed(1)) {
                    slope = 2;
                    break;
                }
                slope = 1;
                break;
            case 6:
                if (sprite.matchesAnimSpeed(1)) {
                    slope = 4;
                    break;
                }
                slope = 3;
                break;
            case 8:
                if (!sprite.matchesAnimSpeed(1)) {
                    slope = 1;
                    break;
                }
                slope = 6;
                break;
            case 9:
                if (sprite.matchesAnimSpeed(1)) {
                    slope = 2;
                    break;
                }
                slope = 5;
                break;
            case 10:
                if (sprite.matchesAnimSpeed(1)) {
                    slope = 5;
                    break;
                }
                slope = 3;
                break;
            case 11:
                if (sprite.matchesAnimSpeed(1)) {
                    slope = 4;
                    break;
                }
                slope = 6;
                break;
            default:
                break;
        }
        // Integer division gives the cell, and left and top are that cell's corner. Example: tile
        // width 16 and posX 37 give column 2 and left 32.
        int column = sprite.getPosX() / camera.getTileCount();
        int row = sprite.getPosY() / camera.getTileRows();
        int left = column * camera.getTileCount();
        int top = row * camera.getTileRows();
        switch (slope) {
            case 1:
                {
                    // Moves +x, -y along the line where the distance from left (dx) equals the
                    // distance from bottom (dy). When dx > dy, x is cut by the excess to rejoin
                    // the line. Example: dx 5, dy 3 gives velX = speed - 2.
                    int bottom = top + camera.getTileRows();
                    if (Math.abs(sprite.getPosX() - left) == Math.abs(sprite.getPosY() - bottom)) {
                        sprite.setVelX(speed);
                        sprite.setVelY(-speed);
                    } else if (Math.abs(sprite.getPosX() - left) > Math.abs(sprite.getPosY() - bottom)) {
                        sprite.setVelX(speed - (Math.abs(sprite.getPosX() - left) - Math.abs(sprite.getPosY() - bottom)));
                        sprite.setVelY(-speed);
                    } else {
                        sprite.setVelX(speed);
                        // When dy > dx, y holds still until the step reaches the line. After that,
                        // velY = dy - dx - speed lands the point on it. Example: dx 2, dy 6, speed
                        // 7 gives new dx 9 and velY -3, so the new dy is also 9.
                        if (Math.abs(sprite.getPosX() - left) + speed < Math.abs(sprite.getPosY() - bottom)) {
                            sprite.setVelY(0);
                        } else {
                            sprite.setVelY(Math.abs(sprite.getPosY() - bottom) - Math.abs(sprite.getPosX() - left) - speed);
                        }
                    }
                    // When the next position would fall exactly on both a column and a row
                    // boundary, it is pushed one more pixel along the same diagonal.
                    if ((sprite.getPosX() + sprite.getVelX()) % camera.getTileCount() == 0
                            && (sprite.getPosY() + sprite.getVelY()) % camera.getTileRows() == 0) {
                        sprite.setVelX(sprite.getVelX() + 1);
                        sprite.setVelY(sprite.getVelY() - 1);
                        return;
                    }
                    break;
                }
            case 2:
                {
                    // Mirror of case 1: moves -x, +y along the diagonal measured from the cell's
                    // top-right corner, with the same corner push in the opposite direction.
                    int right = left + camera.getTileCount();
                    if (Math.abs(sprite.getPosX() - right) == Math.abs(sprite.getPosY() - top)) {
                        sprite.setVelX(-speed);
                        sprite.setVelY(speed);
                    } else if (Math.abs(sprite.getPosX() - right) > Math.abs(sprite.getPosY() - top)) {
                        sprite.setVelX(Math.abs(sprite.getPosX() - right) - Math.abs(sprite.getPosY() - top) - speed);
                        sprite.setVelY(speed);
                    } else {
                        sprite.setVelX(-speed);
                        if (Math.abs(sprite.getPosX() - right) + speed < Math.abs(sprite.getPosY() - top)) {
                            sprite.setVelY(0);
                        } else {
                            sprite.setVelY(speed - (Math.abs(sprite.getPosY() - top) - Math.abs(sprite.getPosX() - right)));
                        }
                    }
                    if ((sprite.getPosX() + sprite.getVelX()) % camera.getTileCount() == 0
                            && (sprite.getPosY() + sprite.getVelY()) % camera.getTileRows() == 0) {
                        sprite.setVelX(sprite.getVelX() - 1);
                        sprite.setVelY(sprite.getVelY() + 1);
                        return;
                    }
                    break;
                }
            case 3:
                // Moves +x, +y along the diagonal from the top-left corner. dx and dy are
                // distances from left and top, and the catch-up rules match case 1.
                if (Math.abs(sprite.getPosX() - left) == Math.abs(sprite.getPosY() - top)) {
                    sprite.setVelX(speed);
                    sprite.setVelY(speed);
                    return;
                }
                if (Math.abs(sprite.getPosX() - left) > Math.abs(sprite.getPosY() - top)) {
                    sprite.setVelX(speed - (Math.abs(sprite.getPosX() - left) - Math.abs(sprite.getPosY() - top)));
                    sprite.setVelY(speed);
                    return;
                }
                sprite.setVelX(speed);
                if (Math.abs(sprite.getPosX() - left) + speed < Math.abs(sprite.getPosY() - top)) {
                    sprite.setVelY(0);
                    return;
                }
                sprite.setVelY(speed - (Math.abs(sprite.getPosY() - top) - Math.abs(sprite.getPosX() - left)));
                return;
            case 4:
                {
                    // Moves -x, -y along the diagonal from the bottom-right corner, with no corner
                    // push.
                    int right = left + camera.getTileCount();
                    int bottom = top + camera.getTileRows();
                    if (Math.abs(sprite.getPosX() - right) == Math.abs(sprite.getPosY() - bottom)) {
                        sprite.setVelX(-speed);
                        sprite.setVelY(-speed);
                        return;
                    }
                    if (Math.abs(sprite.getPosX() - right) > Math.abs(sprite.getPosY() - bottom)) {
                        sprite.setVelX(Math.abs(sprite.getPosX() - right) - Math.abs(sprite.getPosY() - bottom) - speed);
                        sprite.setVelY(-speed);
                        return;
                    }
                    sprite.setVelX(-speed);
                    if (Math.abs(sprite.getPosX() - right) + speed < Math.abs(sprite.getPosY() - bottom)) {
                        sprite.setVelY(0);
                        return;
                    }
                    sprite.setVelY(Math.abs(sprite.getPosY() - bottom) - Math.abs(sprite.getPosX() - right) - speed);
                    return;
                }
            case 5:
                {
                    // Horizontal speed follows the facing. The sprite rises by speed until it
                    // would pass floorOffset above the cell bottom, and then velY lands exactly
                    // there. Example: bottom 176, offset 4, posY 175, speed 7 gives velY -3 and y
                    // 172.
                    int bottom = top + camera.getTileRows();
                    sprite.setVelX(sprite.matchesAnimSpeed(1) ? -speed : speed);
                    if (Math.abs(sprite.getPosY() - bottom) + speed < camera.getUserData()) {
                        sprite.setVelY(-speed);
                        return;
                    }
                    sprite.setVelY(Math.abs(sprite.getPosY() - bottom) - camera.getUserData());
                    return;
                }
            case 6:
                // Descends by speed until it reaches top + tileHeight - floorOffset, then lands
                // exactly on that line. Example: top 160, tileHeight 16, offset 4, posY 168, speed
                // 7 gives dy 8; 15 ≥ 12, so velY is 4 and y is 172.
                sprite.setVelX(sprite.matchesAnimSpeed(1) ? -speed : speed);
                if (Math.abs(sprite.getPosY() - top) + speed < camera.getTileRows() - camera.getUserData()) {
                    sprite.setVelY(speed);
                    return;
                }
                sprite.setVelY(camera.getTileRows() - camera.getUserData() - Math.abs(sprite.getPosY() - top));
                break;
            default:
                break;
        }
    }

    /**
     * Clears the pause, calls refresh, puts the player back at safeX and safeY, and realigns the
     * camera. The view focus is on the player in camera mode 3 while the camera step and view
     * update run, and goes back to following the player (mode 1) only after the scroll is set.
     */
    public final void respawn() {
        GameScreen.setPaused(false);
        refresh();
        player.setAlive(true);
        player.setPosition(safeX, safeY);
        player.setAlive(true);
        setFocus(player, true);
        updateCamera(player);
        updateView(player.getPosX(), player.getPosY());
        // The scroll is computed after updateView, so the offset uses the scroll values that
        // update produced.
        camera.setScroll(originX - Viewport.getScrollX(), originY - Viewport.getScrollY());
        setFocus(player, false);
    }

    /**
     * Enemies still walking in (placed) are moved toward originX. All other enemies are driven by their
     * state, and their frame-list parts are animated and pulled down by gravity. Unlike
     * checkEnemyCollisions, this walks every non-null enemy, whatever its unlocked or idle status.
     */
    public final void updateEnemies(ObjectList enemies, boolean flag) {
        if (enemies == null) {
            return;
        }
        int i = 0;
        while (true) {
            if (i >= enemies.size) {
                return;
            }
            Fighter enemy;
            if ((enemy = (Fighter) enemies.get(i)) != null) {
                if (enemy.placed) {
                    // Walk towards the target position, then stop there
                    autoMove(enemy);
                    // Within 10 pixels the enemy snaps to the target and switches to state 1, and
                    // the engine resumes the scene with transition 0. Example: originX 300 and posX
                    // 291 give a gap of 9, so the enemy snaps.
                    if (Math.abs(enemy.getPosX() - enemy.originX) < 10) {
                        enemy.setPosX(enemy.originX);
                        enemy.placed = false;
                        enemy.onFrame(1);
                        engine.resumeScene();
                        engine.setTransition(0);
                    }
                    // update runs in both branches, so a walking-in enemy that snaps here is still
                    // updated in the same call.
                    enemy.update();
                } else {
                    switch (enemy.getState()) {
                        // An enemy in state 1 or 2 chases the player only outside mode 0, and only
                        // while it is unlocked or idle at index 0.
                        case 1:
                            if (!enemy.isUnlocked(0) && !enemy.isIdle(0)) {
                                break;
                            }
                            switch (mode) {
                                case 0:
                                    break;
                                default:
                                    enemy.checkProximity(player);
                                    break;
                            }
                            break;
                        case 2:
                            // State 2 sets walking velocity from speed and direction before the
                            // unlock check, so a locked enemy still moves but does not chase.
                            switch (enemy.getAnimSpeed()) {
                                case 1:
                                    enemy.setVelX(-enemy.getKeyState());
                                    break;
                                case 2:
                                    enemy.setVelX(enemy.getKeyState());
                                    break;
                                default:
                                    break;
                            }
                            if (!enemy.isUnlocked(0) && !enemy.isIdle(0)) {
                                break;
                            }
                            switch (mode) {
                                case 0:
                                    break;
                                default:
                                    enemy.checkProximity(player);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    enemy.update();
                    if (enemy.getFrameList() != null) {
                        // Each part is animated every call. A part in the air also gains 4 of
                        // downward velocity per call (0, then 4, then 8), and map collision runs
                        // before its update so the collision sees the new velocity.
                        for (int j = 0; j < enemy.getFrameList().length; j++) {
                            if (enemy.getFrameList()[j] != null) {
                                enemy.getFrameList()[j].updateTimer2();
                                // Parts in the air fall
                                if (!enemy.getFrameList()[j].getAlive()) {
                                    enemy.getFrameList()[j].setVelY(enemy.getFrameList()[j].getVelY() + 4);
                                    moveWithCollision((Sprite2) enemy.getFrameList()[j]);
                                    enemy.getFrameList()[j].update();
                                }
                            }
                        }
                    }
                }
            }
            i++;
        }
    }
}
