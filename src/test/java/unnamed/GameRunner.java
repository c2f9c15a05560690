package unnamed;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;

import st.STA;

/**
 * Starts the real MIDlet st.STA in headless MicroEmulator (once per test JVM) and drives it the
 * way a player would: key presses on the current Canvas, waits on what the game computed.
 */
final class GameRunner {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    interface Condition {
        boolean holds();
    }

    private GameRunner() {
    }

    /** Starts the MIDlet; the record store lives in memory, so every test JVM starts fresh. */
    static void start() throws Exception {
        final String[] args = { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
                "st.STA" };
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        waitFor("the MIDlet to start", 20000, new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof STA && current() != null;
            }
        });
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static void waitFor(String what, long millis, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the engine has drawn n more frames. */
    static void frames(int n) throws InterruptedException {
        final int target = GameScreen.frameCounter + n;
        waitFor(n + " frames", 5000L + n * 200L, new Condition() {
            public boolean holds() {
                return GameScreen.frameCounter >= target;
            }
        });
    }

    /** Presses and releases a key on the current Canvas, one frame apart. */
    static void press(int key) throws Exception {
        hold(key, 1);
    }

    /** Holds a key down for the given number of frames. */
    static void hold(int key, int frameCount) throws Exception {
        Displayable screen = current();
        call(screen, "keyPressed", key);
        if (screen instanceof GameScreen3) {
            frames(frameCount);
        } else {
            Thread.sleep(100L * frameCount);
        }
        call(screen, "keyReleased", key);
        if (screen instanceof GameScreen3) {
            frames(1);
        }
    }

    private static void call(Object target, String name, int key) throws Exception {
        Method method = target.getClass().getMethod(name, int.class);
        method.invoke(target, key);
    }
}
