/*
 * Resolves tile collisions for moving sprites and keeps a 240 by 320 view window placed over the
 * level layer. moveWithCollision and moveActor each run two passes. The vertical pass stops upward
 * motion under code 99 ceilings or trims downward velocity onto flat and sloped floors. If the
 * sprite is not then marked alive, a horizontal pass slides the next position back onto a slope
 * diagonal. Both read tile codes through tileAtCell and tile geometry from the shared static
 * camera, which must be set before either runs. clampPlayerX bounds the static player by the
 * scroll limits and pushes it out of walls, and updateView, reached through refocus, derives the
 * view origin and three rectangles from one clamped center point.
 */
package unnamed;

/**
 * Most state is static and shared, so the collision helpers act on whatever camera, items and
 * player were last assigned rather than on a particular controller object; instance is the one
 * object they call back into.
 */
public final class GameController {
    /**
     * Platforms the player can land on; moveWithCollision scans them only when the array is
     * non-null, skipping null slots.
     */
    private static ItemSprite[] itemSprites;
    /**
     * Mode set by pushMode; the value it replaces is kept in cameraShiftY.
     */
    private static int cameraMode;
    private static int cameraShiftY;

    /**
     * Adjusts the sprite's velocity or position for one step so it does not pass through tiles,
     * and for a Player2 can attach it to an item platform; it does not apply the velocity itself.
     */
    public static void moveWithCollision(Sprite2 sprite) {
        if (sprite.getVelY() < 0) {
            // Moving up: stop below ceiling tiles (99)
            int firstCol;
            int lastCol;
            // The columns checked depend on the facing. Facing 2 (right) makes the frame span
            // rightward from posX minus anchorX by frameWidth; facing 1 makes it span leftward to
            // posX plus anchorX; otherwise only the column under posX is tested. Example with
            // column width 16, posX 40, anchorX 6, frameWidth 20 and facing 2: columns 2 through 3.
            if (sprite.matchesAnimSpeed(2)) {
                firstCol = (sprite.getPosX() - sprite.anchorX) / GameController.camera.getTileCount();
                lastCol = (sprite.getPosX() - sprite.anchorX + sprite.frameWidth) / GameController.camera.getTileCount();
            } else if (sprite.matchesAnimSpeed(1)) {
                firstCol = (sprite.getPosX() + sprite.anchorX - sprite.frameWidth) / GameController.camera.getTileCount();
                lastCol = (sprite.getPosX() + sprite.anchorX) / GameController.camera.getTileCount();
            } else {
                firstCol = lastCol = sprite.getPosX() / GameController.camera.getTileCount();
            }
            // Rows run from the sprite's top, posY minus anchorY, to where that top will be after
            // velY. Because velY is negative, endRow is at or above startRow and the loop counts
            // down.
            int startRow = (sprite.getPosY() - sprite.anchorY) / GameController.camera.getTileRows();
            int endRow = (sprite.getPosY() - sprite.anchorY + sprite.getVelY()) / GameController.camera.getTileRows();
            for (int row = startRow; row >= endRow; row--) {
                for (int col = firstCol; col <= lastCol; col++) {
                    // A hit puts the top edge one unit below the ceiling row's bottom edge, adding
                    // anchorY back to get posY. Example with row height 16, anchorY 10 and a
                    // ceiling in row 3: posY becomes 64 plus 10 plus 1, which is 75.
                    if (GameController.tileAtCell(row, col) == 99) {
                        sprite.setPosY((row + 1) * GameController.camera.getTileRows() + sprite.anchorY + 1);
                        sprite.setVelY(0);
                        sprite.reset();
                        // This break leaves only the column loop; the row loop keeps its
                        // precomputed bounds, so a ceiling in a higher row overwrites posY again.
                        break;
                    }
                }
            }
        } else {
            // Downward or zero motion tests a single column under posX, from the current row to
            // the row that posY plus velY falls into.
            int col = sprite.getPosX() / GameController.camera.getTileCount();
            int startRow = sprite.getPosY() / GameController.camera.getTileRows();
            int endRow = (sprite.getPosY() + sprite.getVelY()) / GameController.camera.getTileRows();
            // Item platforms are checked only for a Player2 whose alive flag is false.
            // containsPoint is tried at the current position and halfway along this step's fall,
            // so a platform crossed midway is also found.
            if (GameController.itemSprites != null && !sprite.getAlive() && sprite instanceof Player2) {
                for (int index = 0; index < GameController.itemSprites.length; index++) {
                    if (GameController.itemSprites[index] != null && (GameController.itemSprites[index].containsPoint(sprite.getPosX(), sprite.getPosY()) || GameController.itemSprites[index].containsPoint(sprite.getPosX(), sprite.getPosY() + sprite.getVelY() / 2))) {
                        // The item is reset on contact even when the player is in state 18; in
                        // that case no landing happens and the scan moves to the next item.
                        GameController.itemSprites[index].reset();
                        if (!((Player2) sprite).isState(18)) {
                            // Snaps posY to the middle of the item's box, shifted up by half of
                            // the item's own velY. Example: boxY 100, boxHeight 20 and item velY 4
                            // give 100 plus 8, so posY is 108.
                            sprite.setPosY(GameController.itemSprites[index].boxY + (GameController.itemSprites[index].boxHeight - GameController.itemSprites[index].getVelY()) / 2);
                            sprite.setVelY(0);
                            sprite.reset();
                            // Kinds 5 and 6 get onFrame(3) on the item before the attach and later
                            // trigger requestAction(7) on the shared instance; other kinds only
                            // attach.
                            switch (GameController.itemSprites[index].getType()) {
                                case 5:
                                case 6:
                                    GameController.itemSprites[index].onFrame(3);
                                    break;
                                default:
                                    break;
                            }
                            ((Player2) sprite).attach(true, GameController.itemSprites[index]);
                            sprite.onFrame(1);
                            switch (GameController.itemSprites[index].getType()) {
                                case 5:
                                case 6:
                                    GameController.instance.requestAction(7);
                                    break;
                                default:
                                    break;
                            }
                            sprite.reset();
                            // Returning here skips the tile landing loop, the horizontal slope
                            // pass and the trailing reset, so the first matching item wins.
                            return;
                        }
                    }
                }
            }

            // Moving down: land on floor and slope tiles
            for (int row = startRow; row <= endRow; row++) {
                // isBlocking gates every landing. isHazard separates the slope codes, handled
                // by the switch, from flat tiles, handled by the else branch.
                int tile = GameController.tileAtCell(row, col);
                if (GameController.isBlocking(tile)) {
                    if (GameController.isHazard(tile)) {
                        switch (tile) {
                            case 4:
                            case 5: {
                                // offset is posX's distance from the column's left edge, equal to
                                // posX modulo the column width for non-negative posX. Codes 4 and
                                // 5 rise toward the right, with the surface at the row bottom
                                // minus offset. Example with 16 by 16 tiles, row 2 and posX 37:
                                // offset 5 and surface 43, so a sprite at posY 40 with velY 6 gets
                                // velY 3.
                                int offset = sprite.getPosX() - sprite.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                // Slope branches do not check that posY starts above the surface,
                                // so a sprite already below the line in this row gets a negative
                                // velY that lifts it onto the line.
                                if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getTileRows() - offset) {
                                    sprite.setVelY((row + 1) * GameController.camera.getTileRows() - offset - sprite.getPosY());
                                    // On an exact column boundary offset is 0, so the surface
                                    // would be the row bottom itself, which is the next row's top;
                                    // the extra unit stops the sprite one above it.
                                    if (sprite.getPosX() % GameController.camera.getTileCount() == 0) {
                                        sprite.setVelY(sprite.getVelY() - 1);
                                    }
                                    GameController.setupPointer(sprite);
                                }
                                break;
                            }
                            case 6:
                            case 7: {
                                // Codes 6 and 7 fall toward the right, with the surface starting
                                // at the row top and moving down by offset. Example with 16 by 16
                                // tiles, row 2 and posX 37: the surface is 32 plus 5, which is 37.
                                int offset = sprite.getPosX() - sprite.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                if (sprite.getPosY() + sprite.getVelY() >= row * GameController.camera.getTileRows() + offset) {
                                    sprite.setVelY(row * GameController.camera.getTileRows() + offset - sprite.getPosY());
                                    GameController.setupPointer(sprite);
                                }
                                break;
                            }
                            case 8: {
                                // Code 8 is flat at the row bottom minus userData for offsets up
                                // to userData, then rises like codes 4 and 5; the two pieces meet
                                // where offset equals userData. Example with 16 by 16 tiles,
                                // userData 4, row 1 and posX 26: offset 10 is past 4, so the
                                // surface is 32 minus 10, which is 22.
                                int tileLeft = sprite.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                int surface = GameController.camera.getUserData();
                                if (sprite.getPosX() - tileLeft > surface) {
                                    int offset = sprite.getPosX() - tileLeft;
                                    if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getTileRows() - offset) {
                                        sprite.setVelY((row + 1) * GameController.camera.getTileRows() - offset - sprite.getPosY());
                                        if (sprite.getPosX() % GameController.camera.getTileCount() == 0) {
                                            sprite.setVelY(sprite.getVelY() - 1);
                                        }
                                        GameController.setupPointer(sprite);
                                    }
                                    break;
                                }
                                // Flat part of a mixed tile uses the same test as a plain floor,
                                // so a sprite that starts below this surface is not caught by this
                                // row.
                                if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()
                                        && sprite.getPosY() <= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                                    sprite.setVelY((row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() - sprite.getPosY());
                                    GameController.setupPointer(sprite);
                                }
                                break;
                            }
                            case 9: {
                                // Code 9 mirrors code 8. rest makes the bound, column width minus
                                // rest, equal userData, so offsets below userData take the rising
                                // slope and the rest of the tile is flat at the row bottom minus
                                // userData. Example with width 16, userData 4 and offset 2: the
                                // surface is the row bottom minus 2.
                                int tileLeft = sprite.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                int rest = GameController.camera.getTileCount() - GameController.camera.getUserData();
                                if (sprite.getPosX() - tileLeft < GameController.camera.getTileCount() - rest) {
                                    int offset = sprite.getPosX() - tileLeft;
                                    if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getTileRows() - offset) {
                                        sprite.setVelY((row + 1) * GameController.camera.getTileRows() - offset - sprite.getPosY());
                                        if (sprite.getPosX() % GameController.camera.getTileCount() == 0) {
                                            sprite.setVelY(sprite.getVelY() - 1);
                                        }
                                        GameController.setupPointer(sprite);
                                    }
                                    break;
                                }
                                if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()
                                        && sprite.getPosY() <= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                                    sprite.setVelY((row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() - sprite.getPosY());
                                    GameController.setupPointer(sprite);
                                }
                                break;
                            }
                            case 10: {
                                // In code 10, offsets beyond column width minus userData take the
                                // falling slope at row top plus offset, and the left part is flat
                                // at the row bottom minus userData. Example with 16 by 16 tiles
                                // and userData 4: the bound is 12, and at offset 13 the surface is
                                // row top plus 13.
                                int tileLeft = sprite.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                int rest = GameController.camera.getTileCount() - GameController.camera.getUserData();
                                if (sprite.getPosX() - tileLeft > rest) {
                                    int offset = sprite.getPosX() - tileLeft;
                                    if (sprite.getPosY() + sprite.getVelY() >= row * GameController.camera.getTileRows() + offset) {
                                        sprite.setVelY(row * GameController.camera.getTileRows() + offset - sprite.getPosY());
                                        GameController.setupPointer(sprite);
                                    }
                                    break;
                                }
                                if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()
                                        && sprite.getPosY() <= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                                    sprite.setVelY((row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() - sprite.getPosY());
                                    GameController.setupPointer(sprite);
                                }
                                break;
                            }
                            case 11: {
                                // In code 11, offsets below column width minus userData take the
                                // falling slope and the right part is flat. Example with width 16
                                // and userData 4: offsets 0 to 11 are slope.
                                int tileLeft = sprite.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                int surface = GameController.camera.getUserData();
                                if (sprite.getPosX() - tileLeft < GameController.camera.getTileCount() - surface) {
                                    int offset = sprite.getPosX() - tileLeft;
                                    if (sprite.getPosY() + sprite.getVelY() >= row * GameController.camera.getTileRows() + offset) {
                                        sprite.setVelY(row * GameController.camera.getTileRows() + offset - sprite.getPosY());
                                        GameController.setupPointer(sprite);
                                    }
                                    break;
                                }
                                if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()
                                        && sprite.getPosY() <= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                                    sprite.setVelY((row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() - sprite.getPosY());
                                    GameController.setupPointer(sprite);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (sprite.getPosY() + sprite.getVelY() >= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()
                            && sprite.getPosY() <= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                        sprite.setVelY((row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() - sprite.getPosY());
                        GameController.setupPointer(sprite);
                    }
                }
            }
        }

        // reset runs after the vertical pass whichever branch was taken; a true getAlive then
        // skips the horizontal pass.
        sprite.reset();
        if (sprite.getAlive()) {
            return;
        }

        // Horizontal movement against slope tiles at the next position
        int nextX = sprite.getPosX() + sprite.getVelX();
        // The tile is looked up at the point the sprite would reach after adding both velocities,
        // not at its current position.
        int nextY = sprite.getPosY() + sprite.getVelY();
        int tileCol = nextX / GameController.camera.getTileCount();
        int tileRow = nextY / GameController.camera.getTileRows();
        int tileLeft = tileCol * GameController.camera.getTileCount();
        int tileTop = tileRow * GameController.camera.getTileRows();
        switch (GameController.tileAtCell(tileRow, tileCol)) {
            case 4:
            case 5:
            // Codes 4, 5 and 8 treat the tile as a rise from its bottom-left corner. When the
            // horizontal distance from the left edge exceeds the vertical distance to the bottom,
            // the point lies under the diagonal, and posX is set so that the two distances match;
            // code 8's flat part is not considered here. Example with tileLeft 32, tileBottom 48
            // and next point (42, 45): 10 exceeds 3, so posX becomes 42 minus 7, which is 35.
            case 8: {
                int tileBottom = tileTop + GameController.camera.getTileRows();
                if (Math.abs(nextX - tileLeft) > Math.abs(nextY - tileBottom)) {
                    sprite.setPosX(nextX - (Math.abs(nextX - tileLeft) - Math.abs(nextY - tileBottom)));
                    GameController.setupPointer(sprite);
                }
                break;
            }
            case 6:
            case 7:
            case 11: {
                // Codes 6, 7 and 11 mirror this from the bottom-right corner, moving posX right
                // until its distance to the right edge equals the height above the bottom. Example
                // with tileRight 48, tileBottom 48 and next point (40, 45): 8 exceeds 3, so posX
                // becomes 40 plus 5, which is 45.
                int tileRight = tileLeft + GameController.camera.getTileCount();
                int tileBottom = tileTop + GameController.camera.getTileRows();
                if (Math.abs(nextX - tileRight) > Math.abs(nextY - tileBottom)) {
                    sprite.setPosX(nextX + (Math.abs(nextX - tileRight) - Math.abs(nextY - tileBottom)));
                    GameController.setupPointer(sprite);
                }
                break;
            }
            case 9: {
                int tileBottom = tileTop + GameController.camera.getTileRows();
                // Code 9 uses the left-corner rule only while the next point is less than userData
                // above the row bottom.
                if (Math.abs(nextY - tileBottom) < GameController.camera.getUserData() && Math.abs(nextX - tileLeft) > Math.abs(nextY - tileBottom)) {
                    sprite.setPosX(nextX - (Math.abs(nextX - tileLeft) - Math.abs(nextY - tileBottom)));
                    GameController.setupPointer(sprite);
                }
                break;
            }
            case 10: {
                int tileRight = tileLeft + GameController.camera.getTileCount();
                int tileBottom = tileTop + GameController.camera.getTileRows();
                // Code 10 uses the right-corner rule under the same height limit of userData above
                // the row bottom.
                if (Math.abs(nextY - tileBottom) < GameController.camera.getUserData() && Math.abs(nextX - tileRight) > Math.abs(nextY - tileBottom)) {
                    sprite.setPosX(nextX + (Math.abs(nextX - tileRight) - Math.abs(nextY - tileBottom)));
                    GameController.setupPointer(sprite);
                }
                break;
            }
            case 12:
                // Code 12 snaps the sprite one unit inside the tile's left edge and one unit above
                // its top edge and stops vertical motion; code 13 below puts it exactly on the
                // tile's top-right corner.
                sprite.setPosX(tileCol * GameController.camera.getTileCount() + 1);
                sprite.setPosY(tileRow * GameController.camera.getTileRows() - 1);
                sprite.setVelY(0);
                GameController.setupPointer(sprite);
                break;
            case 13:
                sprite.setPosX((tileCol + 1) * GameController.camera.getTileCount());
                sprite.setPosY(tileRow * GameController.camera.getTileRows());
                sprite.setVelY(0);
                GameController.setupPointer(sprite);
                break;
            default:
                break;
        }
        // Second reset after the horizontal pass, run whether or not anything moved.
        sprite.reset();
    }

    /**
     * Ends an actor's move after any contact: horizontal speed is cleared and the alive flag is
     * set, which moveActor then reads to skip its horizontal pass.
     */
    private static void haltActor(MapSprite actor) {
        actor.setVelX(0);
        actor.setAlive(true);
        actor.onFrame(3);
    }

    /**
     * Marks the sprite as standing on ground after a floor or slope contact: the alive flag is
     * the grounded flag, so moveWithCollision then skips its horizontal pass and falling states
     * end on the next tick.
     */
    private static void setupPointer(Sprite2 sprite) {
        sprite.setAlive(true);
    }

    /**
     * Applies the same tile rules as moveWithCollision to MapSprite actors, with these
     * differences: the ceiling test measures from posY minus frameHeight, there are no item
     * platforms, every contact calls haltActor, and flat surfaces use a strict test.
     */
    public static void moveActor(MapSprite actor) {
        if (actor.getVelY() < 0) {
            // Moving up: stop below ceiling tiles (99)
            int firstCol;
            int lastCol;
            // Column span per facing is computed exactly as in moveWithCollision.
            if (actor.matchesAnimSpeed(2)) {
                firstCol = (actor.getPosX() - actor.anchorX) / GameController.camera.getTileCount();
                lastCol = (actor.getPosX() - actor.anchorX + actor.frameWidth) / GameController.camera.getTileCount();
            } else if (actor.matchesAnimSpeed(1)) {
                firstCol = (actor.getPosX() + actor.anchorX - actor.frameWidth) / GameController.camera.getTileCount();
                lastCol = (actor.getPosX() + actor.anchorX) / GameController.camera.getTileCount();
            } else {
                firstCol = lastCol = actor.getPosX() / GameController.camera.getTileCount();
            }
            // Ceiling rows span from the actor's top, posY minus frameHeight, to that top after
            // velY.
            int startRow = (actor.getPosY() - actor.frameHeight) / GameController.camera.getTileRows();
            int endRow = (actor.getPosY() - actor.frameHeight + actor.getVelY()) / GameController.camera.getTileRows();
            for (int row = startRow; row >= endRow; row--) {
                for (int col = firstCol; col <= lastCol; col++) {
                    // There is no break here, so every matching cell overwrites posY and the last
                    // hit in scan order, the highest row, decides. Example with row height 16,
                    // frameHeight 24 and a ceiling in row 2: posY becomes 48 plus 24, which is 72,
                    // with no extra unit.
                    if (GameController.tileAtCell(row, col) == 99) {
                        actor.setPosY((row + 1) * GameController.camera.getTileRows() + actor.frameHeight);
                        actor.setVelY(0);
                        actor.onFrame(3);
                    }
                }
            }
        } else {
            // Moving down: land on floor and slope tiles
            int col = actor.getPosX() / GameController.camera.getTileCount();
            int startRow = actor.getPosY() / GameController.camera.getTileRows();
            // The landing range runs from the row holding posY to the row holding posY plus velY,
            // in one column under posX.
            int endRow = (actor.getPosY() + actor.getVelY()) / GameController.camera.getTileRows();
            for (int row = startRow; row <= endRow; row++) {
                int tile = GameController.tileAtCell(row, col);
                if (GameController.isBlocking(tile)) {
                    // Slope geometry for each code is identical to moveWithCollision; only the
                    // stop action differs.
                    if (GameController.isHazard(tile)) {
                        switch (tile) {
                            case 4:
                            case 5: {
                                int offset = actor.getPosX() - actor.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getTileRows() - offset) {
                                    actor.setVelY((row + 1) * GameController.camera.getTileRows() - offset - actor.getPosY());
                                    if (actor.getPosX() % GameController.camera.getTileCount() == 0) {
                                        actor.setVelY(actor.getVelY() - 1);
                                    }
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            case 6:
                            case 7: {
                                int offset = actor.getPosX() - actor.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                if (actor.getPosY() + actor.getVelY() >= row * GameController.camera.getTileRows() + offset) {
                                    actor.setVelY(row * GameController.camera.getTileRows() + offset - actor.getPosY());
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            case 8: {
                                int tileLeft = actor.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                int surface = GameController.camera.getUserData();
                                if (actor.getPosX() - tileLeft > surface) {
                                    int offset = actor.getPosX() - tileLeft;
                                    if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getTileRows() - offset) {
                                        actor.setVelY((row + 1) * GameController.camera.getTileRows() - offset - actor.getPosY());
                                        if (actor.getPosX() % GameController.camera.getTileCount() == 0) {
                                            actor.setVelY(actor.getVelY() - 1);
                                        }
                                        GameController.haltActor(actor);
                                    }
                                    break;
                                }
                                // The strict < here, unlike moveWithCollision, means an actor
                                // whose posY already equals the flat surface is not caught by this
                                // row.
                                if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() && actor.getPosY() < (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                                    actor.setVelY((row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() - actor.getPosY());
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            case 9: {
                                int tileLeft = actor.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                int rest = GameController.camera.getTileCount() - GameController.camera.getUserData();
                                if (actor.getPosX() - tileLeft < GameController.camera.getTileCount() - rest) {
                                    int offset = actor.getPosX() - tileLeft;
                                    if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getTileRows() - offset) {
                                        actor.setVelY((row + 1) * GameController.camera.getTileRows() - offset - actor.getPosY());
                                        if (actor.getPosX() % GameController.camera.getTileCount() == 0) {
                                            actor.setVelY(actor.getVelY() - 1);
                                        }
                                        GameController.haltActor(actor);
                                    }
                                    break;
                                }
                                if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() && actor.getPosY() < (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                                    actor.setVelY((row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() - actor.getPosY());
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            case 10: {
                                int tileLeft = actor.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                int rest = GameController.camera.getTileCount() - GameController.camera.getUserData();
                                if (actor.getPosX() - tileLeft > rest) {
                                    int offset = actor.getPosX() - tileLeft;
                                    if (actor.getPosY() + actor.getVelY() >= row * GameController.camera.getTileRows() + offset) {
                                        actor.setVelY(row * GameController.camera.getTileRows() + offset - actor.getPosY());
                                        GameController.haltActor(actor);
                                    }
                                    break;
                                }
                                if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() && actor.getPosY() < (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                                    actor.setVelY((row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() - actor.getPosY());
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            case 11: {
                                int tileLeft = actor.getPosX() / GameController.camera.getTileCount() * GameController.camera.getTileCount();
                                int surface = GameController.camera.getUserData();
                                if (actor.getPosX() - tileLeft < GameController.camera.getTileCount() - surface) {
                                    int offset = actor.getPosX() - tileLeft;
                                    if (actor.getPosY() + actor.getVelY() >= row * GameController.camera.getTileRows() + offset) {
                                        actor.setVelY(row * GameController.camera.getTileRows() + offset - actor.getPosY());
                                        GameController.haltActor(actor);
                                    }
                                    break;
                                }
                                if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() && actor.getPosY() < (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                                    actor.setVelY((row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() - actor.getPosY());
                                    GameController.haltActor(actor);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (actor.getPosY() + actor.getVelY() >= (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() && actor.getPosY() < (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                        actor.setVelY((row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData() - actor.getPosY());
                        GameController.haltActor(actor);
                    }
                }
            }
        }

        // alive is true after any vertical contact because haltActor set it, so the horizontal
        // pass runs only when no contact occurred and the flag was false on entry; reset is called
        // only on this early exit.
        if (actor.getAlive()) {
            actor.reset();
            return;
        }

        // Horizontal movement against slope tiles at the next position
        int nextX = actor.getPosX() + actor.getVelX();
        int nextY = actor.getPosY() + actor.getVelY();
        int tileCol = nextX / GameController.camera.getTileCount();
        int tileRow = nextY / GameController.camera.getTileRows();
        int tileLeft = tileCol * GameController.camera.getTileCount();
        int tileTop = tileRow * GameController.camera.getTileRows();
        // Horizontal corrections match moveWithCollision case by case, with the same corner rules,
        // but each contact halts the actor and returns at once.
        switch (GameController.tileAtCell(tileRow, tileCol)) {
            case 4:
            case 5:
            case 8: {
                int tileBottom = tileTop + GameController.camera.getTileRows();
                if (Math.abs(nextX - tileLeft) > Math.abs(nextY - tileBottom)) {
                    actor.setPosX(nextX - (Math.abs(nextX - tileLeft) - Math.abs(nextY - tileBottom)));
                    GameController.haltActor(actor);
                    return;
                }
                break;
            }
            case 6:
            case 7:
            case 11: {
                int tileRight = tileLeft + GameController.camera.getTileCount();
                int tileBottom = tileTop + GameController.camera.getTileRows();
                if (Math.abs(nextX - tileRight) > Math.abs(nextY - tileBottom)) {
                    actor.setPosX(nextX + (Math.abs(nextX - tileRight) - Math.abs(nextY - tileBottom)));
                    GameController.haltActor(actor);
                    return;
                }
                break;
            }
            case 9: {
                int tileBottom = tileTop + GameController.camera.getTileRows();
                if (Math.abs(nextY - tileBottom) < GameController.camera.getUserData() && Math.abs(nextX - tileLeft) > Math.abs(nextY - tileBottom)) {
                    actor.setPosX(nextX - (Math.abs(nextX - tileLeft) - Math.abs(nextY - tileBottom)));
                    GameController.haltActor(actor);
                    return;
                }
                break;
            }
            case 10: {
                int tileRight = tileLeft + GameController.camera.getTileCount();
                int tileBottom = tileTop + GameController.camera.getTileRows();
                if (Math.abs(nextY - tileBottom) < GameController.camera.getUserData() && Math.abs(nextX - tileRight) > Math.abs(nextY - tileBottom)) {
                    actor.setPosX(nextX + (Math.abs(nextX - tileRight) - Math.abs(nextY - tileBottom)));
                    GameController.haltActor(actor);
                    return;
                }
                break;
            }
            case 12:
                // Code 12 places the actor one unit right of the tile's left edge and one unit
                // above its top; code 13 places it exactly at the top-right corner.
                actor.setPosX(tileCol * GameController.camera.getTileCount() + 1);
                actor.setPosY(tileRow * GameController.camera.getTileRows() - 1);
                actor.setVelY(0);
                GameController.haltActor(actor);
                return;
            case 13:
                actor.setPosX((tileCol + 1) * GameController.camera.getTileCount());
                actor.setPosY(tileRow * GameController.camera.getTileRows());
                actor.setVelY(0);
                GameController.haltActor(actor);
                break;
            default:
                break;
        }
    }

    /**
     * Clamps the static player horizontally, then pushes it out of blocking tiles on the side
     * chosen by getDirection. Four clamps run in order, each on posX plus or minus half of
     * frameWidth: scroll minimum, scroll maximum, 0 and layer width. Where these ranges disagree,
     * the later layer bounds win. Example with frameWidth 20 and Viewport.getMapWidth() 100: posX 105
     * becomes 110.
     */
    private static void clampPlayerX(boolean flag) {
        // Keep the player inside the scroll bounds and the layer
        if (GameController.player.getPosX() - (GameController.player.frameWidth >> 1) < Viewport.getMapWidth()) {
            GameController.player.setPosX(Viewport.getMapWidth() + (GameController.player.frameWidth >> 1));
        }
        if (GameController.player.getPosX() + (GameController.player.frameWidth >> 1) > Viewport.getMapHeight()) {
            GameController.player.setPosX(Viewport.getMapHeight() - (GameController.player.frameWidth >> 1));
        }
        if (GameController.player.getPosX() - (GameController.player.frameWidth >> 1) < 0) {
            GameController.player.setPosX(GameController.player.frameWidth >> 1);
        }
        if (GameController.player.getPosX() + (GameController.player.frameWidth >> 1) > GameController.camera.getLayerWidth()) {
            GameController.player.setPosX(GameController.camera.getLayerWidth() - (GameController.player.frameWidth >> 1));
        }
        // Rows from the feet at posY up to the top at posY minus frameHeight are scanned from
        // bottom to top.
        int bottomRow = GameController.player.getPosY() / GameController.camera.getTileRows();
        int topRow = (GameController.player.getPosY() - GameController.player.frameHeight) / GameController.camera.getTileRows();
        // Push the player out of walls (99) and raised tiles (2) in the moving direction
        switch (GameController.player.getDirection()) {
            // Direction 1 tests one column, chosen from posX, anchorX and frameWidth by facing
            // 1, and pushes the player to one unit past that column's right edge. The snap
            // offset is chosen by facing 2 instead.
            case 1: {
                int col;
                if (GameController.player.matchesAnimSpeed(1)) {
                    col = (GameController.player.getPosX() - GameController.player.anchorX) / GameController.camera.getTileCount();
                } else {
                    col = (GameController.player.getPosX() + GameController.player.anchorX - GameController.player.frameWidth) / GameController.camera.getTileCount();
                }
                for (int row = bottomRow; row >= topRow; row--) {
                    // A code 99 cell ends the method right after the push.
                    if (GameController.tileAtCell(row, col) == 99) {
                        if (GameController.player.matchesAnimSpeed(2)) {
                            GameController.player.setPosX((col + 1) * GameController.camera.getTileCount() + GameController.player.anchorX + 1);
                            return;
                        }
                        GameController.player.setPosX((col + 1) * GameController.camera.getTileCount() + GameController.player.frameWidth - GameController.player.anchorX + 1);
                        return;
                    }
                    // Code 2 blocks only when the feet are lower than userData above that row's
                    // bottom, and the loop continues upward after the push. Example with row
                    // height 16, userData 4 and row 3: it blocks when posY exceeds 60.
                    if (GameController.tileAtCell(row, col) == 2 && GameController.player.getPosY() > (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                        if (GameController.player.matchesAnimSpeed(2)) {
                            GameController.player.setPosX((col + 1) * GameController.camera.getTileCount() + GameController.player.anchorX + 1);
                        } else {
                            GameController.player.setPosX((col + 1) * GameController.camera.getTileCount() + GameController.player.frameWidth - GameController.player.anchorX + 1);
                        }
                    }
                }
                break;
            }
            // Direction 2 mirrors direction 1, placing the player one unit left of the blocking
            // column's left edge. Example with column width 16, col 5, anchorX 6 and not facing 2:
            // posX becomes 80 minus 6 minus 1, which is 73.
            case 2: {
                int col;
                if (GameController.player.matchesAnimSpeed(1)) {
                    col = (GameController.player.getPosX() - GameController.player.anchorX + GameController.player.frameWidth) / GameController.camera.getTileCount();
                } else {
                    col = (GameController.player.getPosX() + GameController.player.anchorX) / GameController.camera.getTileCount();
                }
                for (int row = bottomRow; row >= topRow; row--) {
                    if (GameController.tileAtCell(row, col) == 99) {
                        if (GameController.player.matchesAnimSpeed(2)) {
                            GameController.player.setPosX(col * GameController.camera.getTileCount() - GameController.player.frameWidth + GameController.player.anchorX - 1);
                            return;
                        }
                        GameController.player.setPosX(col * GameController.camera.getTileCount() - GameController.player.anchorX - 1);
                        return;
                    }
                    if (GameController.tileAtCell(row, col) == 2 && GameController.player.getPosY() > (row + 1) * GameController.camera.getTileRows() - GameController.camera.getUserData()) {
                        if (GameController.player.matchesAnimSpeed(2)) {
                            GameController.player.setPosX(col * GameController.camera.getTileCount() - GameController.player.frameWidth + GameController.player.anchorX - 1);
                        } else {
                            GameController.player.setPosX(col * GameController.camera.getTileCount() - GameController.player.anchorX - 1);
                        }
                    }
                }
                return;
            }
            // Other directions get only the bound clamps above.
            default:
                break;
        }
    }

    /**
     * Recenters the view on the focused sprite's current position, so originX, originY and the
     * rectangles follow it.
     */
    private void refocus() {
        if (GameController.activeParticle != null) {
            GameController.updateView(GameController.activeParticle.getPosX(), GameController.activeParticle.getPosY());
        }
    }

    /**
     * Keeps exactly one level of history: the previous mode moves to cameraShiftY and is lost on
     * the next push.
     */
    private static void pushMode(int mode) {
        GameController.cameraShiftY = GameController.cameraMode;
        GameController.cameraMode = mode;
    }

    /**
     * Sets the sprite that refocus follows. A non-null target pushes mode 3 when alternate is true
     * and mode 1 otherwise; a null target clears the focus and leaves the modes untouched.
     */
    private void setFocus(Sprite2 target, boolean alternate) {
        GameController.activeParticle = target;
        if (target != null) {
            GameController.pushMode(alternate ? 3 : 1);
        }
    }

    /**
     * Places a 240 by 320 window, with half-sizes 120 and 160, around the given center and derives
     * every view rectangle from it. slotTimers, outerRect and cellSizes must already be allocated
     * with four slots, or this throws a NullPointerException or an index exception.
     */
    private static void updateView(int centerX, int centerY) {
        // The center is first clamped so the window stays inside the layer. Example with layer
        // width 1000: centerX 50 becomes 120, giving originX 0, and 990 becomes 880, giving a
        // right edge of 1000.
        if (centerY < 160) {
            centerY = 160;
        } else if (centerY > GameController.camera.getLayerHeight() - 160) {
            centerY = GameController.camera.getLayerHeight() - 160;
        }
        if (centerX < 120) {
            centerX = 120;
        } else if (centerX > GameController.camera.getLayerWidth() - 120) {
            centerX = GameController.camera.getLayerWidth() - 120;
        }
        // A layer no wider than 120 is centered outright; the height test uses the same 120
        // threshold, not 160.
        if (GameController.camera.getLayerWidth() <= 120) {
            centerX = GameController.camera.getLayerWidth() >> 1;
        }
        if (GameController.camera.getLayerHeight() <= 120) {
            centerY = GameController.camera.getLayerHeight() >> 1;
        }
        // originX and originY always equal slotTimers[0] and slotTimers[1].
        GameController.originX = centerX - 120;
        GameController.originY = centerY - 160;
        GameController.slotTimers[0] = centerX - 120;
        GameController.slotTimers[1] = centerY - 160;
        GameController.slotTimers[2] = centerX + 120;
        GameController.slotTimers[3] = centerY + 160;
        // outerRect extends a full window size past the center on each side, doubling the visible
        // width and height.
        GameController.outerRect[0] = centerX - 240;
        GameController.outerRect[1] = centerY - 320;
        GameController.outerRect[2] = centerX + 240;
        GameController.outerRect[3] = centerY + 320;
        // cellSizes is computed from slotTimers, so it must come after those four writes. It adds
        // twice the column width horizontally and twice the row height vertically. Example with 16
        // by 16 tiles and slotTimers[0] 100: cellSizes[0] is 68.
        GameController.cellSizes[0] = GameController.slotTimers[0] - (GameController.camera.getTileCount() << 1);
        GameController.cellSizes[1] = GameController.slotTimers[1] - (GameController.camera.getTileRows() << 1);
        GameController.cellSizes[2] = GameController.slotTimers[2] + (GameController.camera.getTileCount() << 1);
        GameController.cellSizes[3] = GameController.slotTimers[3] + (GameController.camera.getTileRows() << 1);
    }
}
