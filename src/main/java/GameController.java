/**
 * Routes input and game-lifecycle actions between the MIDlet, the canvas and the loop. game and
 * view must be set before any method other than the constructor runs.
 */
public final class GameController {
    Army_assault_N240_320 app;
    GameCanvas game;
    GameLoop view;
    GameController(Army_assault_N240_320 midlet) {
        app = midlet;
    }

    final void onPointer(int i, int j) {
        view.sendCommand(i, j);
    }

    final void onKey(int i) {
        game.scores.showScreen(i);
    }

    /**
     * Treats key codes 5 and 10 as the select action.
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

    /**
     * Both run flags are cleared before the MIDlet is destroyed, so the loops stop.
     */
    public final void quit() {
        game.running = false;
        view.running = false;
        app.destroyApp(true);
        app.notifyDestroyed();
    }

    /**
     * Resets all loop counters and rebuilds the entity pools. Pools that hold others are built
     * after them, because they receive the instances to use.
     */
    final void startNewGame() {
        GameLoop _l = view;
        _l.level = 0;
        _l.spawnsLeft = 3;
        _l.levelHits = 0;
        _l.tick = 0;
        _l.score = 0;
        _l.reserve = 0;
        _l.planeKills = 0;
        _l.rocketHits = 0;
        _l.grenadeHits = 0;
        _l.soldierHits = 0;
        GameCanvas _g = game;
        _g.gun = new Player2();
        _g.paused = false;
        _g.mapRenderer = new SpritePool(_g);
        _g.weapons = new EnemyPool();
        _g.rockets = new Actor2();
        _g.soldiers = new ItemPool(_g.weapons);
        _g.boats = new ObjectPool(_g.soldiers);
        _g.planes = new Turret(_g.rockets);
        Player2 _p = _g.gun;
        GameController _c = _g.game;
        _p.game = _c;
        EnemyPool _e = _g.weapons;
        GameController _c2 = _g.game;
        _e.game = _c2;
        Actor2 _a = _g.rockets;
        GameController _c3 = _g.game;
        _a.owner = _c3;
        _g.messages.showInfo(0);
        onPointer(3, 8);
    }

    /**
     * Costs one life for each call. At zero or fewer lives, the loop gets command (4, 10).
     */
    final void impact() {
        game.gun.lives--;
        game.playSound(2);
        if (game.gun.lives <= 0) {
            GameLoop _l = view;
            _l.sendCommand(4, 10);
        }
    }
}
