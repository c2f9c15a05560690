package unnamed;

/**
 * Plays sounds through one SoundPlayer at a time; every new sound or loop stops the current one
 * first. curLoopSound holds the file that is looping, so pause can save it and resume can restart
 * it. A volume of 0 blocks all new playback, and each volume change is mirrored into the shared
 * MainCanvas.soundLevel that createPlayer also sets.
 */
public final class SoundManager {
    private static SoundPlayer player;
    private static int volume;
    private static int loopVolume;
    private static String[] soundNames;
    private static String pausedLoopSound;
    private static String curLoopSound;
    private static SoundTask resumeTask;

    static {
        SoundManager.volume = 100;
        SoundManager.loopVolume = 100;
        SoundManager.soundNames = null;
        SoundManager.pausedLoopSound = "";
        SoundManager.curLoopSound = "";
        SoundManager.resumeTask = null;
    }

    public static void pause() {
        // The name is saved before stopSound clears curLoopSound to an empty string.
        SoundManager.pausedLoopSound = SoundManager.curLoopSound;
        stopSound();
    }

    public static void resume() {
        // If nothing was looping at pause time, the saved name is empty and playLoop returns
        // without playing.
        playLoop(SoundManager.pausedLoopSound);
    }

    public static int getVolume() {
        return SoundManager.volume;
    }

    /**
     * One-shot sounds leave curLoopSound empty after the stop, so a pause during one saves no loop
     * to resume.
     */
    public static void playSound(String file) {
        if (volume == 0) {
            return;
        }
        SoundManager.stopSound();
        try {
            final int loopType = 0;
            SoundManager.player = createPlayer(file, loopType);
            if (SoundManager.player != null) {
                SoundPlayer.startPlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the player cannot be prepared or construction throws, and callers then
     * skip starting playback.
     */
    private static SoundPlayer createPlayer(String file, int type) {
        try {
            final SoundPlayer p = new SoundPlayer(file);
            // Sets the shared MainCanvas.soundLevel before prepare. Type 0 uses volume, and any
            // other type uses loopVolume.
            MainCanvas.soundLevel = ((type == 0) ? SoundManager.volume : SoundManager.loopVolume);
            if (!p.createPlayer()) {
                return null;
            }
            return p;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void playLoop(String file) {
        if (SoundManager.volume == 0) {
            return;
        }
        if (file != null && !file.equals("")) {
            // Asking for the loop that is already playing returns early, so the track does not
            // restart.
            if (SoundManager.curLoopSound.equals(file)) {
                return;
            }
            SoundManager.stopSound();
            try {
                final int loopType = 0;
                SoundManager.player = createPlayer(file, loopType);
                if (SoundManager.player != null) {
                    // Playback is driven through the static SoundPlayer.player created by
                    // createPlayer, repeated up to 10000 times.
                    SoundPlayer.player.setLoopCount(10000);
                    SoundPlayer.player.start();
                    SoundManager.curLoopSound = file;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clamps the value to 0 to 100, so 150 becomes 100 and -5 becomes 0. With no player, the value
     * is only stored; a drop from nonzero to 0 stops playback, and any other change is applied to
     * the live player.
     */
    public static void setVolume(int value, final int maxVolume) {
        if (value < 0) {
            value = 0;
        }
        if (value > 100) {
            value = 100;
        }
        if (SoundManager.player == null) {
            SoundManager.volume = value;
            MainCanvas.soundLevel = value;
            return;
        }
        if (SoundManager.volume != 0 && value == 0) {
            SoundManager.volume = value;
            MainCanvas.soundLevel = value;
            stopSound();
        }
        else {
            SoundManager.volume = value;
            MainCanvas.soundLevel = value;
            SoundManager.player.applyVolume();
        }
    }

    /**
     * Releases the static player in stop, deallocate, close order and clears both references;
     * curLoopSound is reset even when nothing was playing.
     */
    public static void stopSound() {
        if (SoundManager.player != null) {
            try {
                final SoundPlayer p = SoundManager.player;
                try {
                    p.data = null;
                    if (SoundPlayer.player != null) {
                        SoundPlayer.player.stop();
                        SoundPlayer.player.deallocate();
                        SoundPlayer.player.close();
                        SoundPlayer.player = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex2) {}
            SoundManager.player = null;
        }
        SoundManager.curLoopSound = "";
    }

    public static void resumeInBackground() {
        SoundManager.resumeTask = new SoundTask();
        // Each call starts one more resume thread.
        new Thread(SoundManager.resumeTask).start();
    }
}
