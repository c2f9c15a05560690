/*
 * Runs the app behind a splash screen. startApp shows the splash canvas while
 * SplashScreen.animating is set, and otherwise calls startGame. startGame builds the static
 * MainCanvas once, publishes instance, shows the canvas and runs it on a new thread. Later calls
 * only send it showNotify. pauseApp sends hideNotify to whichever canvas is in use.
 */
package st;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.SplashScreen;

public class STA
extends MIDlet {
    private SplashScreen splashCanvas;
    private static MainCanvas gameScreen;
    public static STA instance;

    public STA() {
        this.splashCanvas = new SplashScreen(this);
    }

    public void startApp() {
        if (SplashScreen.animating) {
            Display.getDisplay(this).setCurrent(this.splashCanvas);
            return;
        }
        this.startGame();
    }

    public void pauseApp() {
        if (SplashScreen.animating) {
            if (this.splashCanvas != null) {
                this.splashCanvas.hideNotify();
            }
            return;
        }
        if (gameScreen != null) {
            gameScreen.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public final void startGame() {
        if (gameScreen != null) {
            gameScreen.showNotify();
            return;
        }
        // The splash is dropped here. If animating is still set, pauseApp then relies on its null
        // check.
        this.splashCanvas = null;
        STA.instance = this;
        gameScreen = new MainCanvas();
        Display.getDisplay(this).setCurrent(gameScreen);
        // The canvas is a Runnable started here only once, because every later startGame call
        // returns after showNotify.
        new Thread(gameScreen).start();
    }
}
