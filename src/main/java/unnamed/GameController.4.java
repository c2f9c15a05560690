/*
 * Builds a level's runtime objects from the map's object table in a fixed sequence of numbered
 * steps, and keeps most of the results in static fields that other code reads. prepareStage is
 * called with a step index: steps 0 to 4 reset shake state and free slices of the resource cache
 * or sprites, and step 5 loads the map into the Viewport and tallies each object type code. Steps
 * 6 to 9 then size arrays from those tallies and fill them with projectiles, enemies, the player,
 * actors, coins, items, monsters, hazards and bars. The tallies live partly on the shared instance
 * and partly in statics, so step 5 must run on the same tile data before the steps that depend on
 * it.
 */
package unnamed;

/**
 * All level-building steps reach counters and arrays through the static instance, so it must be
 * set before prepareStage runs.
 */
public final class GameController {
    private static int frameCounter2 = 0;
    private int offsetX2;
    private static int cameraMode;
    private static int cameraShiftY;
    private int countI;

    // Loads the level in steps; steps 0-3 also release their quarter of the resource cache.
    private void prepareStage(int index) {
        // Steps 0 to 3 break out of the switch to reach the cache-release code below; every other
        // step returns from inside it.
        switch(index) {
            case 0:
                shakeTimer = 0;
                shakeDx = 0;
                shakeDy = 0;
                break;
            case 1:
            case 2:
            case 3:
                break;
            // Step 4 falls through into step 10, so both request a collection and return, but only
            // step 4 releases sprites.
            case 4:
                Animation.releaseSprites();
            case 10:
                System.gc();
                return;
            case 5:
            {
                GameController target = instance;
                GameController source = instance;
                // The Viewport is built once and then reused, so later levels only reload it.
                if(camera == null) {
                    camera = new Viewport(DataTables.getScreenSize());
                }

                camera.loadLevel(source.mapWidth, source.mapHeight);
                // The user data is half the getTileColumns value, for example 8 when that value is
                // 16.
                camera.setUserData(camera.getTileColumns() >> 1);
                int[][] tiles = camera.getTileData();
                target.countA = 0;
                target.countB = 0;
                countD = 0;
                target.countC = 0;
                countE = 0;
                effectSprites = null;
                if(coinList == null) {
                    coinList = new ObjectList();
                } else {
                    coinList.clear();
                }

                bullets = new ObjectList();
                actors = null;
                // A fresh 20-slot array; step 8 replaces it again when the map has type-23
                // entries.
                actors = new Sprite2[20];
                coinList = null;
                itemSprites = null;
                target.bonuses = null;
                target.hazards = null;
                enemyList = new ObjectList();

                // Each tile row is one map object: columns 0 and 1 hold x and y and column 2 the
                // type code, while later steps read columns 3 to 6 as a parameter, a subtype, a
                // direction flag and a timer. This pass only tallies type codes, and every code
                // not named in a later case, unknown ones included, counts toward countA.
                for(int layer = 0; layer < camera.getLayerCount(); ++layer) {
                    switch(tiles[layer][2]) {
                        case 1:
                        case 2:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 21:
                        case 22:
                        case 25:
                        case 26:
                        default:
                            ++target.countA;
                            break;
                        case 3:
                            ++target.countB;
                            break;
                        case 4:
                            ++target.countC;
                            break;
                        case 13:
                        case 18:
                            ++countE;
                            break;
                        // These five codes share countH, and they are the same five codes that
                        // step 9 turns into hazards.
                        case 14:
                        case 17:
                        case 19:
                            ++target.countH;
                            break;
                        case 15:
                        case 16:
                            ++target.countH;
                            break;
                        case 20:
                            ++target.countF;
                            break;
                        case 23:
                            ++countG;
                            break;
                        case 24:
                            ++target.countI;
                            break;
                        // Codes 27 and 28 size the enemies array in step 7.
                        case 27:
                        case 28:
                            ++countD;
                    }
                }
                return;
            }
            case 6:
            {
                GameController owner = instance;
                // The array is sized by countA, so step 5 must first run on the same tile data.
                // The skip list below is exactly the set of codes counted elsewhere, so the index
                // cannot pass countA. In isModeOne, type-1 entries are counted but skipped, which
                // leaves that many null slots at the end.
                effectSprites = new Projectile[owner.countA];
                int[][] tiles = camera.getTileData();
                int spriteIndex = 0;

                for(int layer = 0; layer < camera.getLayerCount(); ++layer) {
                    switch(tiles[layer][2]) {
                        case 1:
                            // The continue skips the entry entirely; the break only leaves this
                            // switch and falls through to the construction below.
                            if(!isModeOne()) {
                                break;
                            }
                            continue;
                        case 3:
                        case 4:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 23:
                        case 24:
                        case 27:
                        case 28:
                            continue;
                        default:
                            break;
                    }

                    effectSprites[spriteIndex] = new Projectile();
                    effectSprites[spriteIndex].variant = tiles[layer][3];
                    // Only variants at or below -1000 take their active flag from paused; all
                    // others keep the Projectile default.
                    if(effectSprites[spriteIndex].variant <= -1000) {
                        effectSprites[spriteIndex].setEnabled(paused);
                    }

                    effectSprites[spriteIndex].loadConfig(tiles[layer][2]);
                    // A direction flag of 0 maps to direction 1 and anything else to 2, which is
                    // the opposite of the mapping used for enemies, actors and coins.
                    effectSprites[spriteIndex].setAnimSpeed(tiles[layer][5] == 0?1:2);
                    effectSprites[spriteIndex].setPosition(tiles[layer][0] + effectSprites[spriteIndex].getWeight(), tiles[layer][1] + effectSprites[spriteIndex].getStrength());
                    effectSprites[spriteIndex].onFrame(1);
                    ++spriteIndex;
                }
                return;
            }
            case 7:
                // With no type-27 or type-28 entries, enemies is left unchanged.
                if(countD > 0) {
                    enemies = new Projectile[countD];
                    int[][] tiles = camera.getTileData();
                    int enemyIndex = 0;

                    for(int layer = 0; layer < camera.getLayerCount(); ++layer) {
                        if(tiles[layer][2] == 27 || tiles[layer][2] == 28) {
                            Projectile projectile;
                            (projectile = new Projectile()).loadConfig(tiles[layer][2]);
                            // Type 27 takes its state from column 3 and uses it to pick a row of
                            // offsetTable, so column 3 must be at least 1; for example, a value of
                            // 2 reads offsetTable[1]. Type 28 always uses state 1 and the fixed
                            // offset (6, 23).
                            projectile.onFrame(tiles[layer][2] == 27?tiles[layer][3]:1);
                            projectile.subType = tiles[layer][6];
                            projectile.setPosition(tiles[layer][0] + (tiles[layer][2] == 27?offsetTable[projectile.getState() - 1][0]:6), tiles[layer][1] + (tiles[layer][2] == 27?offsetTable[projectile.getState() - 1][1]:23));
                            projectile.setAnimSpeed(tiles[layer][5] == 0?2:1);
                            projectile.setHitCount(tiles[layer][3]);
                            int hitWidth = projectile.clipWidth;
                            int hitHeight = projectile.clipHeight;
                            // The clip rectangle is centred on the position and then shifted by
                            // originX and priority: with x 100, clipWidth 20 and originX 4,
                            // its left edge is 100 - 10 + 4 = 94.
                            projectile.setClipRect(projectile.getPosX() - hitWidth / 2 + projectile.originX, projectile.getPosY() - hitHeight / 2 + projectile.priority, hitWidth, hitHeight);
                            enemies[enemyIndex] = projectile;
                            ++enemyIndex;
                        }
                    }
                }
                return;
            case 8:
            {
                GameController self = this;
                // The player object survives across levels; only its state, flags and position are
                // reset here.
                if(player == null) {
                    player = new Player2();
                }

                // A lock requested through GameScreen.playerLocked is applied here, and isModeOne
                // locks the player below as well; nothing in this step unlocks it.
                if(GameScreen.playerLocked) {
                    player.setFlag(true);
                }

                player.onFrame(1);
                player.setEnabled(true);
                if(isModeOne()) {
                    player.setFlag(true);
                    player.setPosition(levelTable[0][3], levelTable[0][4]);
                } else if(self.phase != 4) {
                    int[] unitPosition = findUnitPosition(self.focusIndex);
                    // y snaps to the ground as ((y + 8) / cols + 1) * cols - getUserData(), where
                    // cols is getTileColumns(). With a unit y of 30 and cols 16, (38 / 16 + 1) *
                    // 16 = 48, minus the ground offset.
                    player.setPosition(unitPosition[0] + 8, ((unitPosition[1] + 8) / camera.getTileColumns() + 1) * camera.getTileColumns() - camera.getUserData());
                }

                player.setAnimSpeed(2);
                // Mode 13 overrides the position set above: it calls pushMode(0), scrolls the view
                // and puts the player at the fixed point (1580, 330).
                if(mode == 13) {
                    pushMode(0);
                    instance.scrollView(1750, 240);
                    player.setPosition(1580, 330);
                } else {
                    // setScroll is given the scroll position as it stands after updateView has
                    // run, so these two calls must stay in this order.
                    updateView(player.getPosX(), player.getPosY());
                    camera.setScroll(originX - Viewport.getScrollX(), originY - Viewport.getScrollY());
                    self.setFocus(player, false);
                }

                if(isModeOne()) {
                    // The scroll limits span 360 from levelTable[0][2], for example 400 and 760.
                    Viewport.setBounds(levelTable[0][2], levelTable[0][2] + 360);
                }

                // All spawning for the rest of this step is skipped in isModeOne.
                if(!isModeOne()) {
                    GameController owner = instance;
                    // Type-4 entries become Enemies, snapped to the ground the same way as the
                    // player, and are added to bullets.
                    if(owner.countC > 0) {
                        int[][] tiles = camera.getTileData();

                        for(int layer = 0; layer < camera.getLayerCount(); ++layer) {
                            if(tiles[layer][2] == 4) {
                                Enemy actor;
                                (actor = new Enemy()).setKind(tiles[layer][4] + 1);
                                actor.setPosition(tiles[layer][0] + actor.getWeight(), ((tiles[layer][1] + actor.getStrength()) / camera.getTileColumns() + 1) * camera.getTileColumns() - camera.getUserData());
                                actor.setAnimSpeed(tiles[layer][5] == 0?2:1);
                                actor.setHitCount(tiles[layer][3]);
                                int hitWidth = actor.clipWidth;
                                int hitHeight = actor.clipHeight;
                                actor.setClipRect(actor.getPosX() - hitWidth / 2 + actor.originX, actor.getPosY() - hitHeight / 2 + actor.priority, hitWidth, hitHeight);
                                actor.onFrame(1);
                                bullets.add(actor);
                            }
                        }
                    }

                    owner = instance;
                    // coinList is recreated or cleared only when there are type-3 entries, and in
                    // mode 14 it stays empty even then.
                    if(owner.countB > 0) {
                        if(coinList == null) {
                            coinList = new ObjectList();
                        } else {
                            coinList.clear();
                        }

                        if(mode != 14) {
                            int[][] tiles = camera.getTileData();

                            for(int layer = 0; layer < camera.getLayerCount(); ++layer) {
                                if(tiles[layer][2] == 3) {
                                    Fighter coin;
                                    (coin = new Fighter()).loadConfig(tiles[layer][4] + 1);
                                    coin.setPosition(tiles[layer][0] + coin.getWeight(), ((tiles[layer][1] + coin.getStrength()) / camera.getTileColumns() + 1) * camera.getTileColumns() - camera.getUserData());
                                    coin.setAnimSpeed(tiles[layer][5] == 0?2:1);
                                    coin.setHitCount(tiles[layer][3]);
                                    // Coins with patrol range (hitCount) 0 start in state 1; all
                                    // others start in state 2.
                                    coin.onFrame(coin.getHitCount() == 0?1:2);
                                    coinList.add(coin);
                                }
                            }
                        }
                    }

                    // Type-23 entries fill actors by slot. The slot is column 3 and also picks the
                    // group: 1 to 3 give items, 4 to 13 coins, 14 to 19 actors, and any other
                    // value is ignored.
                    if(countG > 0) {
                        // This replaces the array from step 5, so slots from any earlier pass are
                        // dropped.
                        actors = new Sprite2[20];
                        int[][] tiles = camera.getTileData();

                        for(int layer = 0; layer < camera.getLayerCount(); ++layer) {
                            if(tiles[layer][2] == 23) {
                                int slot = tiles[layer][3];
                                int group;
                                switch(slot) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        group = 1;
                                        break;
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                        group = 2;
                                        break;
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                        group = 3;
                                        break;
                                    default:
                                        group = 0;
                                }

                                switch(group) {
                                    case 1:
                                    {
                                        ScrollingSprite item = new ScrollingSprite();
                                        item.phase2 = tiles[layer][4] + 1;
                                        // The item table is loaded from database record 16 on
                                        // first use and then kept in ResourceHolder for later
                                        // levels.
                                        if(ResourceHolder.currentBundle == null) {
                                            DatabaseLoader database = DataTables.database;
                                            ResourceHolder.currentBundle = database.loadRecord(16);
                                        }

                                        TextBox itemTable = ResourceHolder.currentBundle;
                                        int[] columns = new int[]{0};
                                        String[] keys = new String[1];
                                        keys[0] = String.valueOf(item.phase2);
                                        String[] rows;
                                        // Rows are matched on column 0 against the item id, and
                                        // only the first match is used; with no match, the item
                                        // keeps its default stats.
                                        if((rows = DataTables.filterRows(itemTable, columns, keys)) != null && rows.length >= 1) {
                                            String row = rows[0];
                                            item.setAmmo(DataTables.parseIntField(row, 1));
                                            item.setHealth(item.getAmmo());
                                            item.setKeyState(DataTables.parseIntField(row, 2));
                                            item.setWeight(DataTables.parseShortField(row, 5));
                                            item.setStrength(DataTables.parseShortField(row, 6));
                                            // setFrameBounds receives fields 9 and 10 before
                                            // fields 7 and 8, in that argument order.
                                            item.setFrameBounds(DataTables.parseIntField(row, 9), DataTables.parseIntField(row, 10), DataTables.parseIntField(row, 7), DataTables.parseIntField(row, 8));
                                            item.setBonus(DataTables.parseIntField(row, 15));
                                        }

                                        item.setPosition(tiles[layer][0] + item.getWeight(), ((tiles[layer][1] + item.getStrength()) / camera.getTileColumns() + 1) * camera.getTileColumns() - camera.getUserData());
                                        item.setAnimSpeed(tiles[layer][5] == 0?1:2);
                                        item.onFrame(1);
                                        item.busyCount = 1;
                                        item.lockCount = tiles[layer][3];
                                        // Inside these switches, continue applies to the enclosing
                                        // for loop, so the item is dropped and never stored in
                                        // actors. Spawn id 1 is dropped in mode 14 and faces
                                        // direction 1 in mode 0; ids 2 and 3 are dropped in mode
                                        // 0.
                                        switch(item.lockCount) {
                                            case 1:
                                                switch(mode) {
                                                    case 0:
                                                        item.setAnimSpeed(1);
                                                        break;
                                                    case 14:
                                                        continue;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            case 2:
                                            case 3:
                                                switch(mode) {
                                                    case 0:
                                                        continue;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                        actors[slot] = item;
                                        break;
                                    }
                                    case 2:
                                    {
                                        // Slot coins are skipped in modes 0 and 14, and in mode 10
                                        // while frameStep is 0; continue again moves on to the
                                        // next map entry.
                                        switch(mode) {
                                            case 0:
                                            case 14:
                                                continue;
                                            case 10:
                                                switch(frameStep) {
                                                    case 0:
                                                        continue;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                        Fighter coin;
                                        (coin = new Fighter()).loadConfig(tiles[layer][4] + 1);
                                        coin.setPosition(tiles[layer][0] + coin.getWeight(), ((tiles[layer][1] + coin.getStrength()) / camera.getTileColumns() + 1) * camera.getTileColumns() - camera.getUserData());
                                        coin.setAnimSpeed(tiles[layer][5] == 0?2:1);
                                        coin.setHitCount(tiles[layer][3]);
                                        coin.onFrame(1);
                                        coin.busyCount = 1;
                                        coin.lockCount = tiles[layer][3];
                                        // The coin is held both in coinList and in its slot, so
                                        // either reference reaches the same object.
                                        coinList.add(coin);
                                        actors[slot] = coin;
                                        break;
                                    }
                                    case 3:
                                        // While paused, no slot actors are created, and their
                                        // slots stay null.
                                        if(!paused) {
                                            Enemy actor = new Enemy();
                                            // Mode 13 forces variant 6 and spawn id 19, whatever
                                            // the map entry says.
                                            actor.setKind(mode == 13?6:tiles[layer][4] + 1);
                                            actor.setPosition(tiles[layer][0] + actor.getWeight(), ((tiles[layer][1] + actor.getStrength()) / camera.getTileColumns() + 1) * camera.getTileColumns() - camera.getUserData());
                                            actor.setAnimSpeed(tiles[layer][5] == 0?2:1);
                                            actor.setHitCount(360);
                                            actor.busyCount = 1;
                                            actor.lockCount = mode == 13?19:tiles[layer][3];
                                            int hitWidth = actor.clipWidth;
                                            int hitHeight = actor.clipHeight;
                                            actor.setClipRect(actor.getPosX() - hitWidth / 2 + actor.originX, actor.getPosY() - hitHeight / 2 + actor.priority, hitWidth, hitHeight);
                                            actor.onFrame(1);
                                            actor.reset2();
                                            // Health scaling runs after reset2(), on whatever
                                            // values it leaves. In mode 10, kind-4 actors get
                                            // double health, and in mode 12 kind-5 actors get
                                            // triple, so 40 becomes 80 or 120; the shift by one is
                                            // a doubling for non-negative health.
                                            switch(mode) {
                                                case 10:
                                                    if(actor.acceptsInput(4)) {
                                                        actor.setAmmo(actor.getAmmo() << 1);
                                                        actor.setHealth(actor.getHealth() << 1);
                                                    }
                                                    break;
                                                case 12:
                                                    if(actor.acceptsInput(5)) {
                                                        actor.setAmmo(actor.getAmmo() * 3);
                                                        actor.setHealth(actor.getHealth() * 3);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }

                                            actors[slot] = actor;
                                            bullets.add(actor);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            }
            case 9:
            {
                GameController owner;
                // Monsters are built only outside isModeOne and only when step 5 counted type-20
                // entries; enemyList is created here if step 5 did not create it.
                if(!isModeOne() && (owner = instance).countF > 0) {
                    if(enemyList == null) {
                        enemyList = new ObjectList();
                    }

                    // Mode 14 ignores the map and adds a single type-21 boss at (590, 320); mode
                    // 13 adds no monsters.
                    if(mode == 14) {
                        Monster boss;
                        (boss = new Monster()).loadConfig(21);
                        boss.setPosition(590, 320);
                        boss.onFrame(1);
                        boss.setEnabled(true);
                        enemyList.add(boss);
                    } else if(mode != 13) {
                        int[][] tiles = camera.getTileData();
                        int monsterIndex = 0;

                        for(int layer = 0; layer < camera.getLayerCount(); ++layer) {
                            if(tiles[layer][2] == 20) {
                                Monster monster;
                                (monster = new Monster()).loadConfig(tiles[layer][4] + 1);
                                monster.setPosition(tiles[layer][0] + monster.getWeight(), tiles[layer][1] + monster.getStrength());
                                monster.onFrame(1);
                                // monsterIndex counts only type-20 entries, so it indexes
                                // collectedFlags by the monster's order in the map and is also
                                // stored in state7.
                                monster.state7 = monsterIndex;
                                monster.setEnabled(collectedFlags[monsterIndex] == 0);
                                // Kind-5 monsters override that flag: they are always active when
                                // there is no player, always inactive while the player is hidden,
                                // and otherwise the flag decides.
                                if(monster.acceptsInput(5)) {
                                    if(player == null) {
                                        monster.setEnabled(true);
                                    } else {
                                        if(player.active) {
                                            monster.setEnabled(false);
                                        } else {
                                            monster.setEnabled(collectedFlags[monsterIndex] == 0);
                                        }
                                    }
                                }

                                enemyList.add(monster);
                                ++monsterIndex;
                            }
                        }
                    }
                }

                // spawnActors runs on every pass through step 9, including in isModeOne and on
                // maps without monsters.
                spawnActors();
                // Hazards come from codes 14 to 17 and 19, the same codes that make up countH.
                if((owner = instance).countH > 0) {
                    owner.hazards = new Enemy2[owner.countH];
                    int[][] tiles = camera.getTileData();
                    int hazardIndex = 0;

                    for(int layer = 0; layer < camera.getLayerCount(); ++layer) {
                        switch(tiles[layer][2]) {
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 19:
                                owner.hazards[hazardIndex] = new Enemy2();
                                owner.hazards[hazardIndex].loadConfig(tiles[layer][4] + 1);
                                int direction;
                                switch(tiles[layer][2]) {
                                    case 17:
                                        // For type 17, the decoded direction reorients the hazard.
                                        // Direction 1 swaps the x and y offsets. Direction 2 swaps
                                        // them after taking frameHeight off y and shortens the third box
                                        // argument by frameHeight. Direction 4 keeps x, takes frameHeight off
                                        // y and passes anchorY - frameHeight last. With offsets (4, 10)
                                        // and frameHeight 3, direction 2 gives offsetX 7 and offsetY 4.
                                        switch(direction = Sprite2.combineTransform(tiles[layer][5], 3)) {
                                            case 1:
                                            {
                                                int offsetY = owner.hazards[hazardIndex].getStrength();
                                                int offsetX = owner.hazards[hazardIndex].getWeight();
                                                owner.hazards[hazardIndex].setWeight(offsetY);
                                                owner.hazards[hazardIndex].setStrength(offsetX);
                                                owner.hazards[hazardIndex].setFrameBounds(owner.hazards[hazardIndex].frameHeight, owner.hazards[hazardIndex].frameWidth, owner.hazards[hazardIndex].anchorY, owner.hazards[hazardIndex].anchorX);
                                                break;
                                            }
                                            case 2:
                                            {
                                                int shiftedY = owner.hazards[hazardIndex].getStrength() - owner.hazards[hazardIndex].frameHeight;
                                                int offsetX = owner.hazards[hazardIndex].getWeight();
                                                owner.hazards[hazardIndex].setWeight(shiftedY);
                                                owner.hazards[hazardIndex].setStrength(offsetX);
                                                owner.hazards[hazardIndex].setFrameBounds(owner.hazards[hazardIndex].frameHeight, owner.hazards[hazardIndex].frameWidth, owner.hazards[hazardIndex].anchorY - owner.hazards[hazardIndex].frameHeight, owner.hazards[hazardIndex].anchorX);
                                                break;
                                            }
                                            case 4:
                                            {
                                                int offsetX = owner.hazards[hazardIndex].getWeight();
                                                int shiftedY = owner.hazards[hazardIndex].getStrength() - owner.hazards[hazardIndex].frameHeight;
                                                owner.hazards[hazardIndex].setWeight(offsetX);
                                                owner.hazards[hazardIndex].setStrength(shiftedY);
                                                owner.hazards[hazardIndex].setFrameBounds(owner.hazards[hazardIndex].frameWidth, owner.hazards[hazardIndex].frameHeight, owner.hazards[hazardIndex].anchorX, owner.hazards[hazardIndex].anchorY - owner.hazards[hazardIndex].frameHeight);
                                                break;
                                            }
                                            default:
                                                break;
                                        }

                                        // The decoded value is stored even when none of the cases
                                        // above matched, and in that case the offsets and box are
                                        // left as they were.
                                        owner.hazards[hazardIndex].setAnimSpeed(direction);
                                        break;
                                    case 19:
                                        // For type 19, the decoded direction is stored and the
                                        // offsets keep their values.
                                        switch(direction = Sprite2.combineTransform(tiles[layer][5], 2)) {
                                            case 1:
                                            {
                                                int offsetX = owner.hazards[hazardIndex].getWeight();
                                                int offsetY = owner.hazards[hazardIndex].getStrength();
                                                owner.hazards[hazardIndex].setWeight(offsetX);
                                                owner.hazards[hazardIndex].setStrength(offsetY);
                                                break;
                                            }
                                            default:
                                                break;
                                        }

                                        owner.hazards[hazardIndex].setAnimSpeed(direction);
                                        break;
                                    default:
                                        break;
                                }

                                // The position is set after any offset swap, so it uses the
                                // reoriented offsets; types 14, 15 and 16 keep their default
                                // offsets and direction.
                                owner.hazards[hazardIndex].setPosition(tiles[layer][0] + owner.hazards[hazardIndex].getWeight(), tiles[layer][1] + owner.hazards[hazardIndex].getStrength());
                                owner.hazards[hazardIndex].onFrame(1);
                                ++hazardIndex;
                                break;
                            default:
                                break;
                        }
                    }
                }

                if((owner = instance).countI > 0) {
                    // GameScene.items is cleared before new bars are made, whenever the map has type-24
                    // entries.
                    if(GameScene.items != null) {
                        GameScene.items.clearAll();
                    }

                    owner.bonuses = new GameScene[owner.countI];
                    int[][] tiles = camera.getTileData();
                    int barIndex = 0;

                    for(int layer = 0; layer < camera.getLayerCount(); ++layer) {
                        if(tiles[layer][2] == 24) {
                            owner.bonuses[barIndex] = new GameScene();
                            // rotateTransform must run before the position is set, because width is read to
                            // centre the bar on the entry's x: an x of 100 with width 40 starts at
                            // 80.
                            owner.bonuses[barIndex].rotateTransform(tiles[layer][3]);
                            owner.bonuses[barIndex].setPosition(tiles[layer][0] - owner.bonuses[barIndex].width / 2, tiles[layer][1]);
                            owner.bonuses[barIndex].setEnabled(true);
                            ++barIndex;
                        }
                    }
                }
                return;
            }
            default:
                return;
        }

        // Steps 0 to 3 each pass one quarter of ResourceCache to releaseRange: chunkSize is count
        // / 4, and step k uses start k * chunkSize and end (k + 1) * chunkSize. With count 8, step
        // 3 passes 6 and 8. With fewer than four entries, chunkSize is 0, so start and end are
        // both 0.
        int part = index;
        int chunkSize = ResourceCache.count / 4;
        int start = part * chunkSize;
        int end = (part + 1) * chunkSize;
        // This guard matters when count is 0: a start of 0 is not below 0, so releaseRange is not
        // called.
        if(start < ResourceCache.count) {
            // end is clamped so that it never passes count.
            if(end >= ResourceCache.count) {
                end = ResourceCache.count;
            }

            ResourceCache.releaseRange(start, end);
        }

        // A collection is requested after every cache step, even when releaseRange was not called.
        System.gc();
    }

}
