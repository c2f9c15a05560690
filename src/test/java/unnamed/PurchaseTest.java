/*
 * Checks that buying the first shop item follows the billing answer: a refusal grants nothing and
 * a paid answer grants the item and keeps it. Both tests share one game, started once by play, and
 * run in name order. buyStrongSlingshot drives the shop, reads the purchase result from the engine
 * and returns to play, so each test begins from play. The second test sends HTTP through a local
 * server that always answers status=1300.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Name order runs firstRefused… before thenAPaid…, so the refusal is checked before any purchase
 * has granted the item.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {

    /**
     * Runs once for the class, so the second test continues the first test's session instead of
     * starting a new game.
     */
    @BeforeClass
    public static void play() throws Exception {
        GameRunner.startAndLoad();
        GameRunner.newGame();
    }

    /** Opens the shop with the right soft key and buys its first item, the strong slingshot. */
    private static String buyStrongSlingshot() throws Exception {
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor("the shop", 5000, GameRunner.states(6, 99));
        // Two frames pass in the shop before the left soft key buys the first item.
        GameRunner.frames(2);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the purchase", 5000, GameRunner.states(122, -1));
        // The dialog comes up only once the purchase has an answer, and the 20 second limit covers
        // the HTTP round trip.
        GameRunner.waitFor("the answer", 20000, new GameRunner.Condition() {
            public boolean holds() throws Exception {
                return GameRunner.dialogUp();
            }
        });
        // The result is read while the answer dialog is still up, before passScene moves on.
        Object purchase = GameRunner.field(GameRunner.get("GameController", "engine"), "purchase");
        String answer = (String) GameRunner.invoke(purchase, "getResult");
        GameRunner.passScene();
        // Ends in the same play state (6, 1) the other tests wait for, so the next purchase starts
        // from play.
        GameRunner.waitFor("play again", 10000, GameRunner.states(6, 1));
        return answer;
    }

    @Test
    public void firstRefusedByTheBillingStandInGrantsNothing() throws Exception {
        billing.BillingStandIn.start();
        String answer = buyStrongSlingshot();
        // The answer is the failure message, so a mismatch shows the whole result text instead of
        // just "false".
        assertTrue(answer, answer.indexOf("115") >= 0);
        assertEquals(Boolean.FALSE, GameRunner.get("GameLogic", "reliveEnabled"));
    }

    @Test
    public void thenAPaidAnswerGrantsTheItem() throws Exception {
        // A server of the test's own answers "bought" and takes the stand-in's place as the proxy.
        HttpServer paid = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        paid.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The length is given to sendResponseHeaders as a fixed content length, and
                // closing the stream ends the exchange.
                byte[] body = "status=1300\r\n".getBytes("ISO-8859-1");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        paid.start();
        // Java's HTTP connections read these properties, so the game's plain HTTP requests reach
        // this server whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // getAddress gives the port the server actually bound, since it was created with 0.
        System.setProperty("http.proxyPort", Integer.toString(paid.getAddress().getPort()));
        try {
            buyStrongSlingshot();
            assertEquals(Boolean.TRUE, GameRunner.get("GameLogic", "reliveEnabled"));
            // Kept in the save record.
            GameRunner.call("MainCanvas", "loadRecord");
            // loadSetting applies the record just read, so reliveEnabled is rebuilt from storage
            // and not left over from the purchase.
            GameRunner.call("GameLogic", "loadSetting");
            assertEquals(Boolean.TRUE, GameRunner.get("GameLogic", "reliveEnabled"));
        } finally {
            // In finally, so a failed assertion still frees the port; 0 stops without waiting for
            // open exchanges.
            paid.stop(0);
        }
    }
}
