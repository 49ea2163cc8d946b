/*
 * Checks the game rules directly by placing sprites and setting loop counters on a running game,
 * then calling the methods the loop uses and asserting scores, lives, level changes and the order
 * of the top five. Each test starts its own MIDlet through Emulator, and loop is taken from
 * canvas.game once at setup. The scoring test pauses the canvas first, so the running loop leaves
 * the placed sprites alone while the test fires by hand.
 */
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The rules the jobs rest on: scoring, lives, levels and the local top five.
 */
public class GameRulesTest {
    private Emulator emu;
    private GameCanvas canvas;
    private GameLoop loop;

    @Before
    public void start() {
        emu = new Emulator();
        canvas = emu.canvas;
        loop = canvas.game.loop;
    }

    @After
    public void stop() {
        emu.stop();
    }

    @Test
    public void eachTargetScoresItsOwnPoints() throws Exception {
        emu.toPlay();
        canvas.paused = true;
        Player2 gun = canvas.gun;
        gun.targetX = 100;
        gun.targetY = 100;

        // A grenade in flight, state 2, under the crosshair is shot down. Its state becomes 4 and
        // the score rises by 5.
        SpriteState grenade = canvas.weapons.grenades[0];
        grenade.state = 2;
        grenade.frame = 1;
        grenade.xPos = 100;
        grenade.yPos = 100;
        gun.fire();
        assertEquals(4, grenade.state);
        assertEquals(5, loop.score);

        // A rocket in flight, state 1, is hit with the crosshair at y 100 and the rocket at y 200.
        // It moves to state 3 and adds 5, bringing the score to 10.
        Actor2 rocket = canvas.rockets;
        rocket.state = 1;
        rocket.posX = 100;
        rocket.posY = 200;
        gun.fire();
        assertEquals(3, rocket.state);
        assertEquals(10, loop.score);

        // A plane with health 8 needs eight shots. After seven it is still up and scores nothing.
        // The eighth downs it for 40 points, taking the score from 10 to 50, and reserve drops
        // from 1 to 0.
        Turret plane = canvas.planes;
        plane.state = 1;
        plane.level = 0;
        plane.x = 100;
        plane.y = 100;
        plane.health = 8;
        loop.reserve = 1;
        for (int i = 0; i < 7; i++) {
            gun.fire();
        }
        assertEquals(1, plane.state);
        assertEquals(10, loop.score);
        gun.fire();
        assertEquals(0, plane.state);
        assertEquals(50, loop.score);
        assertEquals(0, loop.reserve);

        // The soldier stands 12 pixels below the aim (212 against 200), the same offset the job
        // test uses. The hit sets its state to 20 and adds 10. Each kind of target has now raised
        // its own counter exactly once.
        Sprite soldier = canvas.soldiers.items[0];
        soldier.state = 1;
        soldier.frame = 0;
        soldier.x = 100;
        soldier.y = 212;
        gun.targetY = 200;
        gun.fire();
        assertEquals(20, soldier.state);
        assertEquals(60, loop.score);
        assertEquals(1, loop.levelHits);
        assertEquals(1, loop.soldierHits);
        assertEquals(1, loop.grenadeHits);
        assertEquals(1, loop.rocketHits);
        assertEquals(1, loop.planeKills);
    }

    @Test
    public void soldierThrowsGrenadeAndEachLandingCostsALife() throws Exception {
        emu.toPlay();
        // Lives start at 3, and the crosshair is moved to x 0, away from the soldier at x 200.
        canvas.gun.lives = 3;
        canvas.gun.targetX = 0;
        canvas.weapons.grenades[0].timer = 9;
        Sprite soldier = canvas.soldiers.items[0];
        soldier.x = 200;
        soldier.originX = 200;
        soldier.y = 265;
        soldier.index = 0;
        // A count of 1 makes the single placed soldier the only active one.
        canvas.soldiers.count = 1;
        soldier.state = 1;
        Emulator.await("a thrown grenade", () -> canvas.weapons.grenades[0].state != 0, 5000);
        assertEquals("a slot that held an earlier grenade still charges first", 1, canvas.weapons.grenades[0].state);
        // A landed grenade costs one life, but play continues in state 4 while lives remain. A
        // rocket past y 400 likewise costs the next life.
        Emulator.await("the grenade landing", () -> canvas.gun.lives == 2, 5000);
        assertEquals(4, canvas.state);

        Actor2 rocket = canvas.rockets;
        rocket.posX = 200;
        rocket.posY = 401;
        rocket.state = 1;
        Emulator.await("the rocket landing", () -> canvas.gun.lives == 1, 2000);
        assertEquals(4, canvas.state);
    }

    @Test
    public void levelEndsOnceTheHitsAreReachedAndTheFieldIsClear() throws Exception {
        emu.toPlay();
        // A boat still on the field holds the level open even with levelHits at 50. After 400 ms
        // the game is still in play at level 1.
        Actor boat = canvas.boats.items[0];
        boat.x = -29;
        boat.targetX = 45;
        boat.state = 1;
        loop.level = 1;
        loop.levelHits = 50;
        Thread.sleep(400);
        assertEquals(4, canvas.state);
        assertEquals(1, loop.level);

        // Clearing the boat lets the level end. The banner in state 9 shows level 2, with
        // levelHits reset to 0, spawnsLeft 9 and reserve 1.
        boat.state = 0;
        emu.awaitState(9);
        assertEquals(2, loop.level);
        assertEquals(0, loop.levelHits);
        assertEquals(9, loop.spawnsLeft);
        assertEquals(1, loop.reserve);
        emu.awaitState(4);

        // Setting the tick to 255 brings on a plane, and the plane then fires its rocket within 8
        // s.
        loop.tick = 255;
        Emulator.await("a plane", () -> canvas.planes.state != 0, 2000);
        Emulator.await("its rocket", () -> canvas.rockets.state == 1, 8000);
    }

    @Test
    public void menuFontDrawsItsSymbols() throws Exception {
        // Draws letters, digits and punctuation with the menu font. The test passes as long as no
        // exception is thrown while drawing these characters.
        MessageLabel label = new MessageLabel();
        label.setFont(canvas.menu2Image, 1);
        label.drawMessage(Image.createImage(240, 320).getGraphics(), "Ready? Go! 1.5+2-1", 120, 10);
    }

    @Test
    public void topFiveKeepsScoresInOrderAndTiesBelow() throws Exception {
        emu.toMenu();
        HighScoreScreen scores = canvas.scores;
        // A score of 400 goes in at index 1, between 500 and 300, and pushes 300 down one place.
        scores.names = new String[]{"P", "Q", "R", "S", "T"};
        scores.scoreValues = new int[]{500, 300, 0, 0, 0};
        scores.playerName = "New";
        loop.score = 400;
        scores.insertScore();
        assertArrayEquals(new int[]{500, 400, 300, 0, 0}, scores.scoreValues);
        assertArrayEquals(new String[]{"P", "New", "Q", "S", "T"}, scores.names);

        // A tie with an existing 300 is placed below it, at index 3.
        scores.playerName = "Tie";
        loop.score = 300;
        scores.insertScore();
        assertArrayEquals(new int[]{500, 400, 300, 300, 0}, scores.scoreValues);
        assertEquals("Tie", scores.names[3]);

        // A score of 0 leaves the list unchanged, and the game stays on the menu in state 3.
        loop.score = 0;
        scores.insertScore();
        assertArrayEquals(new int[]{500, 400, 300, 300, 0}, scores.scoreValues);
        assertEquals(3, canvas.state);
    }
}
