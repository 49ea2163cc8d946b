/**
 * Routes input and game-lifecycle actions between the MIDlet, the canvas and the loop. game and
 * loop must be set before any method other than the constructor runs.
 */
public final class GameController {
    Army_assault_N240_320 app;
    GameCanvas game;
    GameLoop loop;
    GameController(Army_assault_N240_320 midlet) {
        app = midlet;
    }

    final void changeScreen(int i, int j) {
        // Forwards both values unchanged to loop.sendCommand; impact sends the pair (4, 10) the
        // same way.
        loop.sendCommand(i, j);
    }

    final void onKey(int i) {
        game.scores.showScreen(i);
    }

    /**
     * True only for key codes 5 and 10; every other code gives false.
     */
    static boolean isSelectKey(int i) {
        boolean flag = false;
        switch (i) {
            case 5: 
            case 10: 
                flag = true;
                break;
        }
        return flag;
    }

    public final void quit() {
        // Both running flags are cleared before the MIDlet is destroyed and notifyDestroyed
        // reports it.
        game.running = false;
        loop.running = false;
        app.destroyApp(true);
        app.notifyDestroyed();
    }

    final void startNewGame() {
        // Resets every loop counter, starting with 3 spawns left, before the canvas objects are
        // rebuilt.
        loop.level = 0;
        loop.spawnsLeft = 3;
        loop.levelHits = 0;
        loop.tick = 0;
        loop.score = 0;
        loop.reserve = 0;
        loop.planeKills = 0;
        loop.rocketHits = 0;
        loop.grenadeHits = 0;
        loop.soldierHits = 0;
        game.gun = new Player2();
        game.paused = false;
        game.markers = new SpritePool(game);
        // Construction order matters: ItemPool takes the new weapons, ObjectPool the new soldiers
        // and Turret the new rockets, so each must exist first.
        game.weapons = new EnemyPool();
        game.rockets = new Actor2();
        game.soldiers = new ItemPool(game.weapons);
        game.boats = new ObjectPool(game.soldiers);
        game.planes = new Turret(game.rockets);
        game.gun.game = game.game;
        game.weapons.game = game.game;
        game.rockets.owner = game.game;
        game.messages.showInfo(0);
        changeScreen(3, 8);
    }

    final void impact() {
        // Each impact costs one life; at 0 or below the loop is sent (4, 10).
        game.gun.lives--;
        game.playSound(2);
        if (game.gun.lives <= 0) {
            loop.sendCommand(4, 10);
        }
    }
}
