/*
 * Runs an arena level: it loads enemy types, counts and platform width from data table 9, spawns
 * enemies alternately at the left and right platform edges, and reports when the wave is over.
 * loadLevel must come before start(), which enables the level, limits camera scrolling to the
 * platform and enters spawn phase 1. Each update() first handles player contact with the shared
 * enemies list and removes enemies that leave the platform band. Then, while the level is active,
 * it spawns at most one enemy per cadence step. Once every count is spent and no enemy is active,
 * it calls Game.finishLevel, restores full-map scrolling and moves to phase 3.
 */
package unnamed;

public final class Level extends Actor2 {

    private int levelId;

    /**
     * Width of the arena, centred on posX; it is read from column 4 of the level row.
     */
    public int platformWidth;
    /**
     * Parallel to enemyCounts: entry i of enemyTypes is still to be spawned enemyCounts[i] more
     * times, and the counts are decremented as enemies spawn.
     */
    int[] enemyTypes;
    int[] enemyCounts;

    /**
     * Phase 1 spawns enemies; update does nothing for phases 0, 2 and 3.
     */
    private int phase = 0;
    private int ticks;
    private int spawnTimer;
    /**
     * Static, so it is shared by all levels; it is created only at the first spawn and stays null
     * until then, which is why every use checks for null.
     */
    public static EntityList enemies;
    private int frameCount;

    /**
     * Cursor into enemyTypes; its parity also picks the spawn side and the facing.
     */
    private int spawnIndex;

    private int spawnedCount;

    private void setPhase(int phase) {
        this.phase = phase;
        // Resetting ticks makes the 60-tick spawn delay count from the moment a phase is entered.
        this.ticks = 0;
        switch (this.phase) {
            case 0:
                break;
            case 1:
                this.spawnIndex = 0;
                this.spawnedCount = 0;
                break;
            case 2:
                break;
            case 3:
                break;
        }
    }

    public final void setState(int value) {
    }

    public final void draw(int cameraX, int cameraY) {
        if (enemies != null) {
            for (int i = 0; i < enemies.count; i++) {
                if (enemies != null) {
                    // The cameraX and cameraY parameters are ignored; the offset comes from
                    // CameraView instead.
                    enemies.get(i).draw(CameraView.getOriginX() - CameraView.getOffsetX(),
                            CameraView.getOriginY() - CameraView.getOffsetY());
                }
            }
        }
    }

    /**
     * True only when every count is at most 0 and no listed enemy is active; a null list counts as
     * all dead. For example, counts {0, 2} return false even with no enemies alive.
     */
    public final boolean isWaveCleared() {
        boolean allSpawned = true;
        for (int i = 0; i < this.enemyTypes.length; i++) {
            if (0 < this.enemyCounts[i]) {
                allSpawned = false;
            }
        }
        boolean allDead = true;
        for (int i = 0;
                enemies != null && i < enemies.count;
                i++) {
            Actor2 enemy = enemies.get(i);
            if (enemy != null && enemy.isActive()) {
                allDead = false;
                break;
            }
        }
        if (allSpawned && allDead) {
            return true;
        }
        return false;
    }

    public final void start() {
        this.frameCount = 0;
        this.setEnabled(true);
        // Example: posX 400 and width 300 limit scrolling to the range 250 to 550.
        CameraView.setScrollRange(this.posX - this.platformWidth / 2,
                this.posX + this.platformWidth / 2);

        this.setPhase(1);
    }

    public final void update() {
        Game.player.collideWith(enemies, false);
        Game.player.attack(enemies, false);

        // enemies touching the player hurt it; enemies outside the platform area are removed
        if (enemies != null) {
            for (int i = 0; i < enemies.count; i++) {
                if (enemies.get(i) != null) {
                    Actor2 enemy = enemies.get(i);
                    if (Actor2.hitTest(
                            enemy.getX(), enemy.getY(), 20,
                            20)) {
                        Game.player.hurt(8);
                    }
                    // Keeps a band from posX - width/2 - boxWidth - 2 that spans width +
                    // 2*boxWidth + 4 across the full map height. Example: posX 400, width 300 and
                    // boxWidth 20 keep x from 228 to 572.
                    if (!Actor2.pointInRect(
                            enemy.getX(), enemy.getY(),
                            this.posX - this.platformWidth / 2 - enemy.boxWidth - 2, 0,
                            this.platformWidth + (enemy.boxWidth << 1) + 4,
                            Game.map.getHeight())) {
                        enemies.remove(i);
                    }
                }
            }
        }
        // Contact damage and culling run even while the level is inactive; spawning and the clear
        // check do not.
        if (!this.isActive()) {
            return;
        }
        this.frameCount++;
        this.ticks++;

        switch (this.phase) {
            case 0:
                return;
            case 1:
                this.spawnTimer++;
                // spawnTimer resets after passing 48, so after the first 60 ticks an enemy spawns
                // every 49 updates.
                if (this.ticks > 60
                        && this.spawnTimer > 48) {
                    this.spawnTimer = 0;
                    boolean foundEnemy = false;
                    if (this.enemyTypes != null) {
                        // Scans forward from spawnIndex without wrapping; if no remaining count is
                        // found, spawnIndex resets to 0 and the next attempt comes at the next
                        // spawn step.
                        for (; this.spawnIndex < this.enemyTypes.length; this.spawnIndex++) {
                            if (this.enemyCounts[this.spawnIndex] > 0) {
                                foundEnemy = true;
                                break;
                            }
                        }

                        if (foundEnemy) {
                            this.spawnedCount++;
                            this.enemyCounts[this.spawnIndex]--;
                            Actor newEnemy = new Actor();

                            newEnemy.setType(this.enemyTypes[this.spawnIndex]);

                            // An even index spawns at the left edge with facing 2, and an odd
                            // index spawns at the right edge with facing 1.
                            newEnemy.setFacing(this.spawnIndex % 2 == 0 ? 2 : 1);

                            newEnemy.markIgnoresTiles(true);

                    // Type 10 is placed 110 higher than other types. Example: with posY 100, type
                    // 10 spawns at y 76 and the others at y 186.
                    switch (newEnemy.getType()) {
                        case 10:
                                    newEnemy.setPosition(
                                            this.spawnIndex % 2 == 0
                                            ? this.posX - this.platformWidth / 2 - newEnemy.boxWidth / 2
                                            : this.posX + this.platformWidth / 2 + newEnemy.boxWidth / 2,
                                            this.posY + 86 - 110);
                            break;
                        default:
                                    newEnemy.setPosition(
                                            this.spawnIndex % 2 == 0
                                            ? this.posX - this.platformWidth / 2 - newEnemy.boxWidth / 2
                                            : this.posX + this.platformWidth / 2 + newEnemy.boxWidth / 2,
                                            this.posY + 86);
                    }

                            // The patrol range is the platform width plus four box widths.
                            newEnemy.setPatrolRange(this.platformWidth + (newEnemy.boxWidth << 2));
                            newEnemy.setState(2);
                            newEnemy.setEnabled(true);
                            Actor enemy = newEnemy;
                            if (enemies == null) {
                                enemies = new EntityList();
                            }
                            enemies.add(enemy);
                            // Moving to the next type alternates spawn sides and wraps to 0 at the
                            // end of the array.
                            this.spawnIndex++;
                            if (this.spawnIndex >= this.enemyTypes.length) {
                                this.spawnIndex = 0;
                            }
                        } else {
                            this.spawnIndex = 0;
                        }
                    }
                }

                // Checked on every phase-1 update, whether or not an enemy spawned.
                if (this.isWaveCleared()) {

                    Game.finishLevel(this.frameCount);
                    CameraView.setScrollRange(0, Game.map.getWidth());
                    this.setPhase(3);
                    break;
                }
                break;
            case 2:
                break;
        }
    }

    public final boolean isLevel(int levelId) {
        if (this.levelId == levelId) {
            return true;
        }
        return false;
    }

    public final void loadLevel(int levelId) {
        this.levelId = levelId;
        if (Resources.levelTable == null) {
            // The table is loaded once and kept in Resources.levelTable; rows are matched by
            // column 0 against the level id.
            Resources.levelTable = DataReader.loadTable(9);
        }
        String[] levels = DataReader.findRows(
                Resources.levelTable,
                new int[]{0},
                new String[]{
                    String.valueOf(this.levelId)
                });
        // When no row is found, the arrays and width from any earlier load stay in place.
        if (levels == null || levels.length < 1) {
            return;
        }
        String level = levels[0];
        this.enemyTypes = DataReader.parseInts(DataReader.getColumn(level, 1));
        this.enemyCounts = DataReader.parseInts(DataReader.getColumn(level, 2));
        // Columns 3 and 5 are read and their values discarded.
        DataReader.getInt(level, 3);
        int width = DataReader.getInt(level, 4);
        DataReader.getInt(level, 5);
        this.platformWidth = width;
        return;
    }

    public final void onEvent(Event event, int eventCode) {
    }

    public final void layoutParts() {
    }
}
