package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void soundQuestionAnsweredThenLoadingWithTheLevelSaved() throws Exception {
        GameRunner.start();
        GameRunner.waitFor("the splash", 5000, new GameRunner.Condition() {
            public boolean holds() {
                return GameRunner.current() instanceof SplashScreen;
            }
        });
        Thread.sleep(2500);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the loading state", 30000, new GameRunner.Condition() {
            public boolean holds() {
                return GameRunner.current() instanceof GameScreen3 && GameScreen.currentState == 5;
            }
        });
        assertEquals(66, GameScreen3.soundLevel);
        String[] stores = RecordStore.listRecordStores();
        assertEquals(1, stores.length);
        RecordStore store = RecordStore.openRecordStore(stores[0], false);
        assertEquals(66, store.getRecord(1)[0]);
        store.closeRecordStore();
        GameRunner.waitFor("loading to finish", 30000, new GameRunner.Condition() {
            public boolean holds() {
                return LoadScreen.loadState == -100;
            }
        });
    }
}
