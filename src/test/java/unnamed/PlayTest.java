/*
 * Drives a running game session through GameRunner and checks what the player meets on the first
 * map, reading each value by reflection on the game's own objects at the moment of the check. The
 * first test to run starts the MIDlet and goes through the title menu; the static started flag
 * then sends every later test through a world reset and a reload of scene 0 in the same running
 * MIDlet. Waits go through the local waitFor, which closes tips and passes scenes as they come, so
 * a condition is reached however many of them appear on the way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The stage as a player meets it, on the placeholder first map (data/README-levels.txt): a new
 * game leads to play, the map objects act, the exit leads to the result and the next stage, and
 * losing every life ends the game; then the rules these rest on. Every test starts a new game.
 */
public class PlayTest {
    /**
     * Stays true for the rest of the JVM once the title-menu path has run, because the MIDlet is
     * left running between tests.
     */
    private static boolean started;

    // ---- the jobs ----

    @Test
    public void newGameLeadsThroughTheLoadingToPlayWithMovingJumpingAndFiring() throws Exception {
        startNewGame();
        // 310 is the y at which the player stands on this map's floor, the same height teleport
        // uses; state 1 is the standing state that later waits also look for.
        assertTrue("the player stands on the floor", alive() && y() == 310 && state() == 1);
        assertEquals("start of map 0", 48, x());
        // what the HUD shows: health of the maximum, water balloons (coins)
        assertEquals(4, intOf("getHealth"));
        assertEquals(4, intOf("getHealthMax"));
        assertEquals(0, ((Number) GameRunner.field(player(), "coins")).intValue());

        // Each step holds right for 2 frames, or closes a tip instead, and counts 3 frames against
        // the 1500-frame limit, so about 500 steps are allowed.
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return x() > 290;
            }
        });
        // Both pickups lie before x 290: the slingshot sets active and brings one balloon, and a
        // second balloon makes coins 2 (see eachPickupChangesItsCounterOnce).
        assertTrue("the slingshot and a water balloon were picked up on the way", active() && coins() == 2);
        int startX = x();
        GameRunner.hold(GameRunner.LEFT, 4);
        assertTrue("left walks back", x() < startX);

        // The press lasts one frame; the lowest y over the next 6 frames is the peak of the jump,
        // and below 260 means a rise of more than 50 pixels from the floor at 310.
        GameRunner.press(GameRunner.UP);
        int top = y();
        for (int i = 0; i < 6; i++) {
            GameRunner.frames(1);
            top = Math.min(top, y());
        }
        assertTrue("up jumps", top < 260);
        waitFor("the landing", new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return alive() && y() == 310;
            }
        });

        // Shot kinds are read from the first slot of the player's shotList: 3 for a slingshot
        // stone, 4 for a water balloon, -1 once the list is empty again.
        GameRunner.press(GameRunner.FIRE);
        assertEquals("fire shoots a slingshot stone", 3, firstShotKind());
        waitFor("the stone to fly off", new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return firstShotKind() == -1;
            }
        });
        // 48 is the key code of the 0 key; the throw takes one balloon, so coins goes from 2 to 1.
        GameRunner.press(48);
        assertEquals("0 throws a water balloon", 4, firstShotKind());
        assertEquals("the throw used a balloon", 1, coins());
    }

    @Test
    public void enemiesHazardsPlatformsPickupsAndZonesAct() throws Exception {
        startNewGame();
        // Hazard kind 4 is the spike; the first item sprite is the moving platform, whose x is
        // taken before the wait so that a change can be seen.
        Object spike = hazard(4);
        Object platform = ((Object[]) GameRunner.get("GameController", "itemSprites"))[0];
        int platformX = ((Number) GameRunner.invoke(platform, "getPosX")).intValue();
        boolean spikeUp = false;
        // Up to 40 frames for the spike to reach state 2; the platform has the same frames in
        // which to move.
        for (int i = 0; i < 40 && !spikeUp; i++) {
            GameRunner.frames(1);
            spikeUp = intOf(spike, "getState") == 2;
        }
        assertTrue("the spike comes up", spikeUp);
        assertTrue("the platform moves", platformX != ((Number) GameRunner.invoke(platform, "getPosX")).intValue());

        // the trap zone at the left wall costs health; the heart pickup gives it back
        GameRunner.walkUntil(GameRunner.LEFT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return intOf("getHealth") == 3;
            }
        });
        // Health 3 shows the trap took exactly one point; walking right past x 500 then takes the
        // player over the heart, which must bring health back to the maximum of 4.
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return x() > 500;
            }
        });
        assertEquals("the heart gave the health back", 4, intOf("getHealth"));

        // the checkpoint zone records the spot; confirm there opens the save list
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return x() > 910;
            }
        });
        // Confirm is pressed only once the blinking has ended and the player stands in state 1;
        // engine state 17 is then the save list, and -1 leaves the world state unchecked.
        waitUntilUnhurt();
        GameRunner.press(GameRunner.FIRE);
        waitFor("the save list", GameRunner.states(17, -1));
        GameRunner.frames(4);
        // The right soft key leaves the list, and play resumes in engine state 6, world state 1.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        waitFor("play", GameRunner.states(6, 1));
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return x() > 960;
            }
        });
        // Walking on past 960 shows that the recorded checkpoint is still 920 after the save list
        // has closed.
        assertEquals("the checkpoint", 920, GameRunner.getInt("GameController", "checkpointPosX"));

        // the enemy hurts on touch, and the slingshot hurts it
        final Object enemy = GameRunner.invoke(GameRunner.get("GameController", "enemySprites"), "get", 0);
        // The enemy is the first entry of the ObjectList enemySprites; its health is read before
        // any shot, so a later drop can be seen.
        final int enemyHealth = intOf(enemy, "getHealth");
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return x() > 1180;
            }
        });
        // Any hurt from the walk is waited out first, so the baseline health is read while the
        // player stands and is not blinking.
        waitUntilUnhurt();
        final int health = intOf("getHealth");
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return intOf("getHealth") < health;
            }
        });
        assertTrue("the enemy touched the player", x() > 1180 && x() < 1300);
        waitFor("the knockback to end", new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return state() == 1;
            }
        });
        // Backs off 8 frames to the left, taps right once, then fires; the wait passes only when
        // the enemy's health falls below the value read before any shot.
        GameRunner.hold(GameRunner.LEFT, 8);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        waitFor("the stone to hit", new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return intOf(enemy, "getHealth") < enemyHealth;
            }
        });
    }

    @Test
    public void reachingTheExitGivesTheLevelResultThenTheNextStage() throws Exception {
        startNewGame();
        // The score before the stage, compared once the result has been added.
        final int score = GameRunner.getInt("GameLogic", "score");
        // sceneIndex 1 is the second part of the stage, which the walk reaches at the exit of part
        // one.
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return GameRunner.getInt("GameController", "sceneIndex") == 1;
            }
        });
        waitFor("part 2 of the stage", playing());
        assertEquals("the second part starts at its start", 48, x());
        // World state 8 is the level result, reached at the exit of the second part.
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return worldState() == 8;
            }
        });
        assertTrue("the result adds to the score", GameRunner.getInt("GameLogic", "score") > score);
        final Object popup = GameRunner.field(GameRunner.get("GameController", "engine"), "popup");
        // The result popup reveals in steps; above step 60 it is taken as fully shown, the same
        // threshold GameRunner.toTheUploadQuestion uses.
        waitFor("the staged reveal", new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return ((Number) GameRunner.field(popup, "revealStep")).intValue() > 60;
            }
        });
        GameRunner.press(GameRunner.LEFT_SOFT);
        // The upload question (world state 100) comes up only when GameFlags.musicEnabled is set;
        // otherwise the left soft key leads straight on to the next stage.
        if (((Boolean) GameRunner.get("GameFlags", "musicEnabled")).booleanValue()) {
            waitFor("the upload question", new GameRunner.Condition() {
                public boolean holds() throws Exception {
                    return worldState() == 100;
                }
            });
            // back: no upload, on with the game
            GameRunner.press(GameRunner.RIGHT_SOFT);
        }
        waitFor("stage 2", playing());
        // currentLevel counts from 0, so 1 is stage 2, and the new stage starts the player at x 48
        // like the first.
        assertEquals(1, GameRunner.getInt("GameController", "currentLevel"));
        assertEquals(48, x());
    }

    @Test
    public void losingAllHealthRespawnsWhileLivesLastThenTheGameIsOver() throws Exception {
        startNewGame();
        assertEquals(3, intOf("getLivesLeft"));
        // A new game starts with 3 lives and each pass loses one, 3 to 2 to 1 to 0; the fourth
        // loss, with none left, gives world state 9, the game over.
        for (int lives = 3; lives > 0; lives--) {
            loseALifeInTheTrap();
            waitFor("the respawn", new GameRunner.Condition() {
                public boolean holds() throws Exception {
                    return state() == 1;
                }
            });
            // No checkpoint is touched on the way to the left wall, so each respawn returns to the
            // map start at x 48 with full health.
            assertEquals("a life is gone", lives - 1, intOf("getLivesLeft"));
            assertEquals("health is full again", 4, intOf("getHealth"));
            assertEquals("back at the start", 48, x());
        }
        loseALifeInTheTrap();
        waitFor("the game over", new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return worldState() == 9;
            }
        });
        // its popup offers the load list and the main menu
        GameRunner.frames(10);
        // Of the game-over popup's choices, the right soft key is the main menu, engine state 2.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        waitFor("the main menu", GameRunner.states(2, -1));
    }

    // ---- the rules ----

    @Test
    public void contactCostsTheEnemysDamageAndBlinkingProtects() throws Exception {
        startNewGame();
        final Object enemy = GameRunner.invoke(GameRunner.get("GameController", "enemySprites"), "get", 0);
        // Damage is read from the enemy, so the expected health of 4 - damage holds for whatever
        // value it has; a damage of 1, for example, leaves 3.
        int damage = intOf(enemy, "getAttackDamage");
        assertTrue(damage > 0);
        // Teleport puts the player on the floor at x 1180, just left of where
        // enemiesHazardsPlatformsPickupsAndZonesAct meets the enemy's touch.
        GameRunner.teleport(1180);
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return intOf("getHealth") < 4;
            }
        });
        assertEquals(4 - damage, intOf("getHealth"));
        assertTrue("hurt: blinking", intOf("getHurtTicks") > 0);
        // while blinking, walking through the enemy costs nothing more
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return x() > 1275;
            }
        });
        // Health is still 4 - damage after passing x 1275, which shows the blinking time kept
        // further touches from costing health.
        assertEquals(4 - damage, intOf("getHealth"));
    }

    @Test
    public void eachPickupChangesItsCounterOnce() throws Exception {
        startNewGame();
        // The slingshot is not held at the start; active turns true with the first pickup.
        assertFalse(active());
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return x() > 170;
            }
        });
        assertTrue("the slingshot", active());
        assertEquals("with one balloon", 1, coins());
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return x() > 280;
            }
        });
        assertEquals("a balloon", 2, coins());
        // back over the taken pickups: nothing more
        GameRunner.walkUntil(GameRunner.LEFT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return x() < 120;
            }
        });
        // Coins unchanged after walking back below x 120 shows that each pickup was used up by its
        // first touch.
        assertEquals(2, coins());
    }

    @Test
    public void theRespawnIsAtTheLastCheckpointWithALifeLess() throws Exception {
        startNewGame();
        // Teleport to 880 puts the player before the checkpoint zone; walking past 940 records
        // checkpoint x 920.
        GameRunner.teleport(880);
        GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return x() > 940;
            }
        });
        assertEquals(920, GameRunner.getInt("GameController", "checkpointPosX"));
        // the enemy takes the rest of the health, one touch after each blinking time
        while (state() != 18) {
            // Each pass waits for the blinking to end, then walks right until the next touch
            // starts blinking again or the player reaches state 18, so the health runs out one
            // touch at a time.
            waitUntilUnhurt();
            GameRunner.walkUntil(GameRunner.RIGHT, new GameRunner.Condition() {
                public boolean holds() throws Exception {
                    return intOf("getHurtTicks") > 0 || state() == 18;
                }
            });
        }
        // After the loss the player comes back at the checkpoint's 920 rather than the map start,
        // with lives down from 3 to 2 and health back at 4.
        waitFor("the respawn", new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return state() == 1 && alive();
            }
        });
        assertEquals(920, x());
        assertEquals(2, intOf("getLivesLeft"));
        assertEquals(4, intOf("getHealth"));
    }

    @Test
    public void aJumpRefreshWhileRisingStartsItsAnimationAtFrameTwo() throws Exception {
        startNewGame();
        // an open dialog holds the play tick and every animation still
        GameRunner.call("DialogScreen", "startWithText", "\u6682\u505c", -1);
        // Negative vertical velocity is upward, so the player is rising when state 4 is entered;
        // with the dialog holding every animation still, the frame read next is the one enterState
        // chose.
        GameRunner.invoke(player(), "setVelY", -16);
        GameRunner.invoke(player(), "enterState", 4);
        Object animation = GameRunner.invoke(player(), "getAnimation");
        assertEquals(2, intOf(animation, "getFrame"));
        // Closes the dialog so that play ticks again before the test ends.
        GameRunner.closeDialog();
    }

    // ---- helpers ----

    /**
     * A new game: from the title menu the first time, then by the world reset and scene 0 that the
     * menu's new game runs; through the level loading and the opening scene.
     */
    private static void startNewGame() throws Exception {
        // started is set before newGame runs, so if newGame fails, later tests still take the
        // reset path instead of the title menu.
        if (!started) {
            GameRunner.startAndLoad();
            started = true;
            GameRunner.newGame();
            return;
        }
        // Both calls go through GameRunner.invoke and so run on the emulator's event thread
        // between paints; the reset comes first so that scene 0 loads into a reset world.
        GameRunner.invoke(GameRunner.get("GameController", "instance"), "resetGame");
        GameRunner.invoke(GameRunner.get("GameController", "engine"), "switchScene", 0, true);
        // The local waitFor passes the opening scene and closes any tip until play is reached.
        waitFor("play", playing());
    }

    private static GameRunner.Condition playing() {
        return new GameRunner.Condition() {
            public boolean holds() throws Exception {
                // Play means world state 1 with no scene loaded; newGame shows that world state 1
                // can hold while a scene is still running.
                return worldState() == 1 && !((Boolean) GameRunner.get("GameLogic", "sceneLoaded")).booleanValue();
            }
        };
    }

    /** Loses all health in the trap zone at the left wall (one health per touch). */
    private static void loseALifeInTheTrap() throws Exception {
        // The 4000-frame limit covers several touches, each costing one health with blinking
        // between them, before state 18 marks the lost life.
        GameRunner.walkUntil(GameRunner.LEFT, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return state() == 18;
            }
        }, 4000);
    }

    /** Waits for the blinking after a hurt to end, and for the player to stand. */
    private static void waitUntilUnhurt() throws Exception {
        waitFor("the blinking to end", new GameRunner.Condition() {
            public boolean holds() throws Exception {
                // State 1 is also required, so a player still in another state after the blinking
                // has ended does not pass.
                return intOf("getHurtTicks") <= 0 && state() == 1;
            }
        });
    }

    private static int firstShotKind() throws Exception {
        // shotList can be null before the player has fired; entries are packed at the front, so an
        // empty slot 0 means no shot is left.
        Object shots = GameRunner.field(player(), "shotList");
        Object shot = shots == null ? null : ((Object[]) GameRunner.field(shots, "items"))[0];
        return shot == null ? -1 : ((Number) GameRunner.field(shot, "kind")).intValue();
    }

    /** The map's hazard of that kind (table 20 type). */
    private static Object hazard(int kind) throws Exception {
        // Scans the controller's hazards array in order and returns the first whose getType
        // matches.
        Object[] hazards = (Object[]) GameRunner.field(GameRunner.get("GameController", "instance"), "hazards");
        for (int i = 0; i < hazards.length; i++) {
            if (intOf(hazards[i], "getType") == kind) {
                return hazards[i];
            }
        }
        throw new AssertionError("no hazard of kind " + kind);
    }

    /**
     * Unlike GameRunner.waitFor, each round acts: it closes an open dialog or passes a loaded
     * scene, then waits one frame, so a tip never blocks a wait for play or a respawn; 30 seconds
     * in all.
     */
    private static void waitFor(String what, GameRunner.Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            if (GameRunner.dialogUp()) {
                GameRunner.closeDialog();
            } else if (((Boolean) GameRunner.get("GameLogic", "sceneLoaded")).booleanValue()) {
                GameRunner.passScene();
            }
            GameRunner.frames(1);
        }
    }

    private static int worldState() throws Exception {
        return GameRunner.getInt("GameController", "worldState");
    }

    private static Object player() throws Exception {
        return GameRunner.get("GameController", "player");
    }

    private static int intOf(String getter) throws Exception {
        return intOf(player(), getter);
    }

    /**
     * invoke finds a public method by name with no arguments and runs it on the event thread;
     * every getter used here returns a Number.
     */
    private static int intOf(Object target, String getter) throws Exception {
        return ((Number) GameRunner.invoke(target, getter)).intValue();
    }

    private static int x() throws Exception {
        return intOf("getPosX");
    }

    private static int y() throws Exception {
        return intOf("getPosY");
    }

    private static int state() throws Exception {
        return intOf("getState");
    }

    private static boolean alive() throws Exception {
        // alive reads isOnFloor; the tests pair it with y 310 to tell that the player stands on
        // the floor.
        return ((Boolean) GameRunner.invoke(player(), "isOnFloor")).booleanValue();
    }

    private static boolean active() throws Exception {
        // active and coins are fields of the player read directly, because no getter is used for
        // them.
        return ((Boolean) GameRunner.field(player(), "active")).booleanValue();
    }

    private static int coins() throws Exception {
        return ((Number) GameRunner.field(player(), "coins")).intValue();
    }
}
