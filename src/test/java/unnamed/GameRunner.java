package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.device.ui.EventDispatcher;

/**
 * Starts the real MIDlet st.STA in headless MicroEmulator (once per test JVM) and drives it the
 * way a player would: key presses on the current Canvas, waits on what the game computed.
 *
 * The emulator loads the game through its own class loader (which also gives the game its
 * resources), so the game's classes seen here are other classes than the test's: their fields
 * and methods are reached by name.
 *
 * Every key, read and call reaches the game on the emulator's event thread, as the phone's own
 * key events do: there it waits for the frame being painted to end, so it never lands inside one.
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
        boolean holds() throws Exception;
    }

    private static String home;

    private GameRunner() {
    }

    /**
     * Starts the MIDlet. The record store is kept in files under a new folder for each test JVM,
     * so a test can restart the MIDlet and find what it saved, and every test class starts fresh.
     */
    static void start() throws Exception {
        if (home == null) {
            home = java.nio.file.Files.createTempDirectory("sta-home").toString();
            System.setProperty("user.home", home);
        }
        final String[] args = { "--rms", "file", "--resizableDevice", "240", "320", "st.STA" };
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        waitFor("the MIDlet to start", 20000, new Condition() {
            public boolean holds() {
                return midlet() != null && current() != null;
            }
        });
    }

    /**
     * The running st.STA, found among the emulator's MIDlet contexts. The emulator changes them
     * on its own threads without a lock, so a look that meets a change is taken again.
     */
    static MIDlet midlet() {
        try {
            Field contexts = MIDletBridge.class.getDeclaredField("midletContexts");
            contexts.setAccessible(true);
            for (Object context : ((Map<?, ?>) contexts.get(null)).values()) {
                MIDlet midlet = ((MIDletContext) context).getMIDlet();
                if (midlet != null && midlet.getClass().getName().equals("st.STA")) {
                    return midlet;
                }
            }
        } catch (ConcurrentModificationException e) {
            return midlet();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /**
     * The MIDlet's display once the MIDlet has made it, else null. Display.getDisplay would make
     * one when there is none yet, and one made here while the MIDlet makes its own replaces it.
     */
    private static DisplayAccess display(MIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        DisplayAccess display = display(midlet());
        return display == null ? null : display.getCurrent();
    }

    /** True when the current screen is the game's class of that simple name. */
    static boolean showing(String className) {
        Displayable screen = current();
        return screen != null && screen.getClass().getName().equals("unnamed." + className);
    }

    static Class<?> type(String className) throws Exception {
        return Class.forName("unnamed." + className, true, midlet().getClass().getClassLoader());
    }

    /** A static field of a game class. */
    static Object get(String className, String field) throws Exception {
        final Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        return serially(new Callable<Object>() {
            public Object call() throws Exception {
                return f.get(null);
            }
        });
    }

    /** A field of a game object. */
    static Object field(final Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                final Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return serially(new Callable<Object>() {
                    public Object call() throws Exception {
                        return f.get(target);
                    }
                });
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int getInt(String className, String field) throws Exception {
        return ((Number) get(className, field)).intValue();
    }

    /** A static method of a game class, found by name and argument count. */
    static Object call(String className, String method, Object... args) throws Exception {
        for (Method m : type(className).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return run(m, null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    /** A new object of a game class (no-argument constructor). */
    static Object create(String className) throws Exception {
        return type(className).newInstance();
    }

    /** A method of a game object, found by name and argument count. */
    static Object invoke(Object target, String method, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                return run(m, target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    private static Object run(final Method method, final Object target, final Object[] args) throws Exception {
        return serially(new Callable<Object>() {
            public Object call() throws Exception {
                return method.invoke(target, args);
            }
        });
    }

    /**
     * Runs the action on the event thread of the running MIDlet's display, between two of its
     * paints, and waits for it; on that thread already, or with no MIDlet or display yet, at once.
     */
    private static Object serially(Callable<Object> action) throws Exception {
        MIDlet midlet = midlet();
        DisplayAccess display = midlet == null ? null : display(midlet);
        if (display == null || EventDispatcher.EVENT_DISPATCHER_NAME.equals(Thread.currentThread().getName())) {
            return action.call();
        }
        FutureTask<Object> task = new FutureTask<Object>(action);
        display.getDisplay().callSerially(task);
        try {
            return task.get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    /** The engine state and the world controller's state (GameController.worldState). */
    static Condition states(final int engineState, final int worldState) {
        return new Condition() {
            public boolean holds() throws Exception {
                return getInt("GameLogic", "currentState") == engineState
                        && (worldState < 0 || getInt("GameController", "worldState") == worldState);
            }
        };
    }

    /**
     * From the title menu: the first row (new game), then through the opening scene (confirm
     * passes its story and its messages) until the player can play.
     */
    static void newGame() throws Exception {
        press(LEFT_SOFT);
        waitFor("the first stage", 40000, states(6, 1));
        passScene();
    }

    /** Confirm passes the running scene's story and the messages up (and no more) until the player can play. */
    static void passScene() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (((Boolean) get("GameLogic", "sceneLoaded")).booleanValue() || dialogUp()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the scene or message did not end");
            }
            frames(6);
            if (((Number) field(get("GameController", "engine"), "transition")).intValue() == 1
                    || dialogUp()) {
                press(FIRE);
            }
        }
    }

    /** From the level result (world state 8): its staged reveal, then the left soft key to the upload question. */
    static void toTheUploadQuestion() throws Exception {
        waitFor("the result", 5000, states(6, 8));
        waitFor("the result to be shown", 20000, new Condition() {
            public boolean holds() throws Exception {
                Object popup = field(get("GameController", "engine"), "popup");
                return ((Number) field(popup, "revealStep")).intValue() > 60;
            }
        });
        press(LEFT_SOFT);
        waitFor("the upload question", 5000, states(6, 100));
        frames(2);
    }

    /** Answers the yes/no dialog with yes (the left soft key) once it has opened. */
    static void answerYes() throws Exception {
        waitFor("the yes/no dialog", 5000, new Condition() {
            public boolean holds() throws Exception {
                return dialogUp() && !((Boolean) call("DialogScreen", "isOpening")).booleanValue();
            }
        });
        frames(1);
        press(LEFT_SOFT);
    }

    /** Closes the MIDlet as the phone would, and starts it again answering the sound question with the key. */
    static void restart(int soundAnswer) throws Exception {
        call("MainCanvas", "requestQuit");
        waitFor("the MIDlet to end", 10000, new Condition() {
            public boolean holds() {
                return midlet() == null;
            }
        });
        startAndLoad(soundAnswer);
    }

    /** Starts the game, answers the sound question with yes and waits for the loading to end. */
    static void startAndLoad() throws Exception {
        startAndLoad(LEFT_SOFT);
    }

    static void startAndLoad(int soundAnswer) throws Exception {
        start();
        waitFor("the splash", 5000, new Condition() {
            public boolean holds() {
                return showing("SplashScreen");
            }
        });
        Thread.sleep(2500);
        press(soundAnswer);
        waitFor("loading to finish", 40000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("LoadScreen", "loadState") == -100 && getInt("GameLogic", "currentState") == 0;
            }
        });
    }

    static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the engine has drawn n more frames. */
    static void frames(int n) throws Exception {
        final int target = getInt("GameLogic", "frameCounter") + n;
        waitFor(n + " frames", 5000L + n * 200L, new Condition() {
            public boolean holds() throws Exception {
                return getInt("GameLogic", "frameCounter") >= target;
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
        boolean game = showing("MainCanvas");
        invoke(screen, "keyPressed", key);
        if (game) {
            frames(frameCount);
        } else {
            Thread.sleep(100L * frameCount);
        }
        invoke(screen, "keyReleased", key);
        if (game) {
            frames(1);
        }
    }

    /** Holds the key a little at a time, closing the tips that come up, until the condition holds. */
    static void walkUntil(int key, Condition done) throws Exception {
        walkUntil(key, done, 1500);
    }

    static void walkUntil(int key, Condition done, int maxFrames) throws Exception {
        int frames = 0;
        while (!done.holds()) {
            assertTrue("walked too long", frames < maxFrames);
            if (dialogUp()) {
                closeDialog();
            } else {
                hold(key, 2);
            }
            frames += 3;
        }
    }

    /** Closes a tip with the confirm key as a player does, one press once it has opened. */
    static void closeDialog() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (dialogUp()) {
            assertTrue("the dialog closes", System.currentTimeMillis() < end);
            if (!((Boolean) call("DialogScreen", "isOpening")).booleanValue()
                    && !((Boolean) call("DialogScreen", "isClosing")).booleanValue()) {
                press(FIRE);
            }
            frames(2);
        }
    }

    /** A message, tip or yes/no dialog is up. */
    static boolean dialogUp() throws Exception {
        return ((Boolean) call("DialogScreen", "isVisible")).booleanValue();
    }

    static void teleport(int x) throws Exception {
        invoke(get("GameController", "player"), "setPosition", x, 310);
        frames(2);
    }
}
