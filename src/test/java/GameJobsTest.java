/*
 * Drives each player-facing job of the game end to end through the Emulator helper. Every test
 * starts a fresh MIDlet in the headless host, presses device key codes, and waits on the canvas's
 * state field to confirm which screen it reached. Tests read the canvas's public fields (menu,
 * gun, game loop, score list) to check results, and sometimes write them to skip slow play, such
 * as setting the loop tick forward or fixing the score. Teardown quits the game loop if the canvas
 * is still running, so each test begins from a newly launched MIDlet.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * One test per job of the game, each on a freshly started MIDlet.
 */
public class GameJobsTest {
    private Emulator emu;
    private GameCanvas canvas;

    @Before
    public void start() {
        // The constructor starts the host and takes the canvas from the MIDlet the bridge reports
        // as current, so canvas is set before any test body runs.
        emu = new Emulator();
        canvas = emu.canvas;
    }

    @After
    public void stop() {
        // Quits only while the canvas still runs, so tests that already exited the MIDlet tear
        // down without a second quit.
        emu.stop();
    }

    @Test
    public void startShowsLoadingThenSoundPrompt() throws Exception {
        // Right after construction the canvas is in state 1, the loading screen. The await accepts
        // either a positive loadProgress or a move past state 1, so a load too fast to show
        // progress still passes.
        assertEquals(1, canvas.state);
        Emulator.await("progress", () -> canvas.loadProgress > 0 || canvas.state != 1, 2000);
        // Loading ends at the sound prompt, state 11111.
        emu.awaitState(11111);
    }

    @Test
    public void soundPromptStarTurnsSoundOnThenSplashOpensMenu() throws Exception {
        emu.awaitState(11111);
        // STAR at the prompt chooses sound on, whereas Emulator.toMenu presses POUND to decline
        // it.
        emu.press(Emulator.STAR);
        emu.awaitState(2);
        assertTrue(canvas.menu.soundOn);
        // 400 is the started state of a player in the MIDP media API, so the intro music must be
        // playing on the splash.
        Emulator.await("intro music", () -> canvas.introPlayer.getState() == 400, 2000);
        emu.press(Emulator.SELECT);
        emu.awaitState(3);
    }

    @Test
    public void mainMenuWrapsTogglesSoundAndSetsVolume() throws Exception {
        emu.toMenu();
        MainMenu menu = canvas.menu;
        // UP from the first entry wraps to index 6 and DOWN from 6 wraps back to 0, so the main
        // menu has seven entries.
        emu.press(Emulator.UP);
        assertEquals(6, menu.selected);
        emu.press(Emulator.DOWN);
        assertEquals(0, menu.selected);
        emu.press(Emulator.DOWN);
        emu.press(Emulator.DOWN);
        // Index 2 is the sound entry. It reads Sound Off because toMenu declined sound, and LEFT
        // on it still leaves volumeLevel at 5.
        assertEquals("Sound Off", menu.items[2]);
        emu.press(Emulator.LEFT);
        assertEquals(5, canvas.volumeLevel);

        // SELECT turns sound on. Each LEFT then lowers the level by one, from 5 to 3, and three
        // RIGHT presses stop at 5 rather than 6, so the level is capped at 5.
        emu.press(Emulator.SELECT);
        assertTrue(menu.soundOn);
        assertEquals("Sound On", menu.items[2]);
        emu.press(Emulator.LEFT);
        emu.press(Emulator.LEFT);
        assertEquals(3, canvas.volumeLevel);
        assertNotNull(canvas.volumeControl);
        emu.press(Emulator.RIGHT);
        emu.press(Emulator.RIGHT);
        emu.press(Emulator.RIGHT);
        assertEquals(5, canvas.volumeLevel);

        // With the selection moved off the sound entry, LEFT leaves the volume alone. Moving back
        // UP and selecting turns sound off again.
        emu.press(Emulator.DOWN);
        emu.press(Emulator.LEFT);
        assertEquals(5, canvas.volumeLevel);
        emu.press(Emulator.UP);
        emu.press(Emulator.SELECT);
        assertEquals("Sound Off", menu.items[2]);
    }

    @Test
    public void instructionsAndAboutScrollWithinTheTextAndReturn() throws Exception {
        emu.toMenu();
        // Index 1 opens Instructions in state 5, and SELECT returns to the menu in state 3.
        emu.press(Emulator.DOWN);
        emu.press(Emulator.SELECT);
        emu.awaitState(5);
        assertEquals("Instructions", canvas.messages.title);
        emu.press(Emulator.SELECT);
        emu.awaitState(3);

        // The menu keeps index 1 after returning, so four DOWN presses reach index 5, the About
        // panel, in the same state 5.
        emu.press(Emulator.DOWN);
        emu.press(Emulator.DOWN);
        emu.press(Emulator.DOWN);
        emu.press(Emulator.DOWN);
        emu.press(Emulator.SELECT);
        emu.awaitState(5);
        InfoPanel panel = canvas.messages;
        assertEquals("About Pufferplay", panel.title);
        // UP at the top leaves page at 0. Five DOWN presses stop at lines.length - 8, the largest
        // offset, so this text scrolls at most five lines. One UP then moves back by one line.
        emu.press(Emulator.UP);
        assertEquals(0, panel.page);
        for (int i = 0; i < 5; i++) {
            emu.press(Emulator.DOWN);
        }
        assertEquals(panel.lines.length - 8, panel.page);
        emu.press(Emulator.UP);
        assertEquals(panel.lines.length - 9, panel.page);
        emu.press(Emulator.SELECT);
        emu.awaitState(3);
    }

    @Test
    public void topScoreListsTheLocalTopFive() throws Exception {
        emu.toMenu();
        // Three DOWN presses select index 3, the top-score screen in state 7. On a fresh start its
        // names are A to E.
        for (int i = 0; i < 3; i++) {
            emu.press(Emulator.DOWN);
        }
        emu.press(Emulator.SELECT);
        emu.awaitState(7);
        assertArrayEquals(new String[]{"A", "B", "C", "D", "E"}, canvas.scores.names);
        emu.press(Emulator.SELECT);
        emu.awaitState(3);
    }

    @Test
    public void newGameShowsStoryThenLevelBannerThenPlay() throws Exception {
        emu.toMenu();
        // SELECT on index 0 starts a game: story text in state 8, then the level banner in state
        // 9, which moves on by itself to play in state 4.
        emu.press(Emulator.SELECT);
        emu.awaitState(8);
        assertTrue(canvas.messages.lines[0].length() > 0);
        emu.press(Emulator.SELECT);
        emu.awaitState(9);
        // The banner is timed from the first 20 ms poll that sees state 9. It must stay up more
        // than 2000 ms and less than 3500 ms.
        long shown = System.currentTimeMillis();
        emu.awaitState(4);
        long banner = System.currentTimeMillis() - shown;
        assertTrue("banner shown " + banner + " ms", banner > 2000 && banner < 3500);
        assertEquals(0, canvas.game.loop.score);
    }

    @Test
    public void playBoatsLandSoldiersTheCrosshairMovesAndHitsScore() throws Exception {
        emu.toPlay();
        Player2 gun = canvas.gun;
        int x = gun.targetX;
        // Press and release are sent separately so the key stays held. The crosshair keeps moving
        // while the key is down, and the await needs more than 8 pixels of travel.
        canvas.keyPressed(Emulator.RIGHT);
        Emulator.await("crosshair moving right", () -> gun.targetX > x + 8, 2000);
        canvas.keyReleased(Emulator.RIGHT);
        // Key code '8' (56) moves the crosshair down past y 250.
        canvas.keyPressed('8');
        Emulator.await("crosshair moving down", () -> gun.targetY > 250, 2000);
        canvas.keyReleased('8');

        GameLoop loop = canvas.game.loop;
        // The tick is set forward to 63 so the awaited boat appears within the 2 s limit.
        loop.tick = 63;
        Emulator.await("a boat", () -> canvas.boats.items[0].state != 0, 2000);
        // Landing a soldier takes longer, hence the 15 s limit.
        Emulator.await("a landed soldier", () -> canvas.soldiers.count > 0, 15000);
        Sprite soldier = canvas.soldiers.items[0];
        // The condition re-aims at the soldier, 12 pixels above its y, on every poll because the
        // soldier can move between polls. It returns once any score is made.
        Emulator.await("a hit", () -> {
            gun.targetX = soldier.x;
            gun.targetY = soldier.y - 12;
            return loop.score > 0;
        }, 5000);
        // One soldier hit is worth 10 points and counts once toward levelHits.
        assertEquals(10, loop.score);
        assertEquals(1, loop.levelHits);
    }

    @Test
    public void pauseAndInGameMenu() throws Exception {
        emu.toPlay();
        GameLoop loop = canvas.game.loop;
        // POUND in play pauses the game. The tick must not advance over 300 ms, which shows the
        // loop stops counting while paused. Key code -7 then resumes play.
        emu.press(Emulator.POUND);
        assertTrue(canvas.paused);
        int tick = loop.tick;
        Thread.sleep(300);
        assertEquals(tick, loop.tick);
        emu.press(-7);
        assertFalse(canvas.paused);

        // STAR in play opens the in-game menu in state 3, whose first entry is Continue. Selecting
        // it returns to play unpaused.
        emu.press(Emulator.STAR);
        assertEquals(3, canvas.state);
        assertEquals("Continue", canvas.menu.items[0]);
        emu.press(Emulator.SELECT);
        emu.awaitState(4);
        assertFalse(canvas.paused);

        // The score is set to 50 so the restart below can be seen to reset it. Key code -6 also
        // opens the in-game menu, and index 1 there restarts from the story page.
        loop.score = 50;
        emu.press(-6);
        emu.press(Emulator.DOWN);
        emu.press(Emulator.SELECT);
        emu.awaitState(8);
        assertEquals(0, loop.score);
        emu.press(Emulator.SELECT);
        emu.awaitState(4);

        // Index 2 of the in-game menu leaves to the main menu, whose first entry is Start Game
        // again.
        emu.press(Emulator.STAR);
        emu.press(Emulator.DOWN);
        emu.press(Emulator.DOWN);
        emu.press(Emulator.SELECT);
        assertTrue(canvas.menu.mainMenu);
        assertEquals("Start Game", canvas.menu.items[0]);
        assertEquals(3, canvas.state);
    }

    @Test
    public void gameOverShowsScorecardThenSubmitPage() throws Exception {
        // The score of 70 is set before the last life is lost. The Submit page is drawn on the
        // canvas itself, not shown as a separate Form.
        emu.toSubmitPage(70);
        assertEquals("Submit", canvas.messages.title);
        assertEquals(canvas, emu.current());
    }

    @Test
    public void localSavePutsTheScoreInTheTopFiveAndInRms() throws Exception {
        emu.toSubmitPage(120);
        // POUND on the Submit page saves locally. It opens a Submit form with name and email
        // fields, and OK stores the score and returns to the menu.
        emu.press(Emulator.POUND);
        Form form = emu.awaitForm("Submit");
        ((TextField) form.get(0)).setString("Ann");
        ((TextField) form.get(1)).setString("ann@mail.example");
        emu.command("OK");
        emu.awaitState(3);
        // The state changes before the host shows the canvas again on its event thread, so the
        // test waits for both.
        Emulator.await("the canvas", () -> emu.current() == canvas, 5000);
        assertEquals("Ann", canvas.scores.names[0]);
        assertEquals(120, canvas.scores.scoreValues[0]);

        // A new HighScoreScreen loads the stored list again. This shows the name, score and email
        // were written to the record store and not only held in memory.
        HighScoreScreen reloaded = new HighScoreScreen();
        assertEquals("Ann", reloaded.names[0]);
        assertEquals(120, reloaded.scoreValues[0]);
        assertEquals("ann@mail.example", reloaded.playerEmail);
    }

    @Test
    public void exitFromMainMenuEndsTheMidlet() throws Exception {
        emu.toMenu();
        // UP from index 0 wraps to Exit at index 6. Selecting it clears running, the loop thread
        // ends within 2 s, and the host no longer reports this MIDlet as current.
        emu.press(Emulator.UP);
        emu.press(Emulator.SELECT);
        assertFalse(canvas.running);
        canvas.game.loop.join(2000);
        assertFalse(canvas.game.loop.isAlive());
        assertNotSame(emu.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void exitFromInGameMenuEndsTheMidlet() throws Exception {
        emu.toPlay();
        // In the in-game menu, UP from Continue wraps to the last entry, which exits.
        emu.press(Emulator.STAR);
        emu.press(Emulator.UP);
        emu.press(Emulator.SELECT);
        assertFalse(canvas.running);
        assertNotSame(emu.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void phonePauseKeepsThePlayersPauseChoice() throws Exception {
        emu.toPlay();
        // pauseApp and startApp act as the phone's own interruption. An interruption alone pauses
        // the game and then resumes it, but a pause the player chose with POUND is still in place
        // after startApp.
        emu.midlet.pauseApp();
        assertTrue(canvas.paused);
        emu.midlet.startApp();
        assertFalse(canvas.paused);

        emu.press(Emulator.POUND);
        emu.midlet.pauseApp();
        emu.midlet.startApp();
        assertTrue(canvas.paused);
    }
}
