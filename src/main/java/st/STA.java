package st;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.MenuCanvas;

public class STA
extends MIDlet {
    private MenuCanvas menuScreen;
    private static GameCanvas gameScreen;
    public static STA instance;

    public STA() {
        this.menuScreen = new MenuCanvas(this);
    }

    public void startApp() {
        if (MenuCanvas.useMenu) {
            Display.getDisplay(this).setCurrent(this.menuScreen);
            return;
        }
        this.startGame();
    }

    public void pauseApp() {
        if (MenuCanvas.useMenu) {
            if (this.menuScreen != null) {
                this.menuScreen.hideNotify();
            }
            return;
        }
        if (gameScreen != null) {
            gameScreen.hideNotify();
        }
    }

    public void destroyApp(boolean bl) {
    }

    /**
     * gameScreen is static, so only the first call builds the canvas and starts the game thread.
     * Later calls only resume the existing canvas.
     */
    public final void startGame() {
        if (gameScreen != null) {
            gameScreen.showNotify();
            return;
        }
        // The menu is dropped here. If useMenu is still set, pauseApp then relies on its null
        // check.
        this.menuScreen = null;
        STA.instance = this;
        gameScreen = new GameCanvas();
        Display.getDisplay(this).setCurrent(gameScreen);
        new Thread(gameScreen).start();
    }
}
