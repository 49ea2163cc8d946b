import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator's headless host and drives it with the device key codes.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, STAR = 42, POUND = 35;

    final Army_assault_N240_320 midlet;
    final GameCanvas canvas;

    Emulator() {
        // The cast on the next line needs the MIDlet class from the same class loader as this
        // test, because a class loaded by another loader fails the cast.
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "Army_assault_N240_320"});
        midlet = (Army_assault_N240_320) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
    }

    void stop() {
        // Tests that exit the MIDlet leave running false, so quit is called only on a game that is
        // still going.
        if (canvas.running) {
            canvas.game.quit();
        }
    }

    void press(int keyCode) {
        // Press and release together make one tap. Tests that hold a key call keyPressed and
        // keyReleased themselves.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void await(String what, BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // Polls every 20 ms, so a 5000 ms wait is about 250 polls. Past the deadline, fail throws
        // and ends the loop.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    void awaitState(int state) throws InterruptedException {
        await("screen " + state + " (now " + canvas.state + ")", () -> canvas.state == state, 5000);
    }

    /** Sound off at the prompt, then select on the splash. */
    Emulator toMenu() throws InterruptedException {
        awaitState(11111);
        press(POUND);
        awaitState(2);
        press(SELECT);
        awaitState(3);
        return this;
    }

    /** Start Game from the menu, past the story page and the level banner. */
    Emulator toPlay() throws InterruptedException {
        toMenu();
        press(SELECT);
        awaitState(8);
        press(SELECT);
        awaitState(9);
        awaitState(4);
        return this;
    }

    /** Drops a grenade in flight just above the ground, so the loop lands it on its next pass. */
    void landGrenade() {
        SpriteState grenade = canvas.weapons.grenades[0];
        grenade.xPos = 120;
        grenade.yPos = 319;
        grenade.state = 2;
    }

    /** From play, with one life left, through the game-over picture and the scorecard to the Submit page. */
    Emulator toSubmitPage(int score) throws InterruptedException {
        toPlay();
        // With one life left, the single landing ends the game.
        canvas.gun.lives = 1;
        // Set before the landing, so the scorecard and the Submit page carry this score.
        canvas.game.loop.score = score;
        landGrenade();
        awaitState(10);
        press(SELECT);
        awaitState(11);
        press(SELECT);
        awaitState(12);
        return this;
    }

    Displayable current() {
        return midlet.display.getCurrent();
    }

    /** The host shows a new screen on its event thread, so the test waits for it. */
    Form awaitForm(String title) throws InterruptedException {
        await("form " + title, () -> current() instanceof Form && title.equals(current().getTitle()), 5000);
        return (Form) current();
    }

    /** Chooses the command with this label on the showing screen, as the host's soft key does. */
    void command(String label) throws Exception {
        Displayable d = current();
        // MIDP has no public getter for a screen's commands or its listener, so both are reached
        // by reflection.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Method getListener = Displayable.class.getDeclaredMethod("getCommandListener");
        getListener.setAccessible(true);
        for (Object c : (Vector<?>) getCommands.invoke(d)) {
            // The first command with this label wins. Its listener runs on the calling thread, not
            // on the host's event thread.
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) getListener.invoke(d)).commandAction((Command) c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }
}
