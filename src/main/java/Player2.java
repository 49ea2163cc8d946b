/**
 * The player's gun: its shots are aimed at the crosshair (targetX, targetY).
 */
final class Player2 {
    /**
     * Must be set before fire runs, since fire reaches the loop and the canvas through it.
     */
    GameController game; 
    /**
     * Crosshair position tested by fire; it starts at (50, 240).
     */
    int targetX;
    int targetY; 
    int phase; 
    int direction;
    boolean autoFire;
    /**
     * Starts at 7; GameController.impact takes one per impact and sends the loop (4, 10) at 0 or
     * below.
     */
    int lives;
    Player2() {
        autoFire = true;
        targetX = 50;
        targetY = 240;
        lives = 7;
        phase = 0;
        direction = 0;
    }

    // Resolves a shot at (targetX, targetY) against the turret, the rocket,
    // the grenades and the map, then places a marker sprite for the outcome.
    final void fire() {
        // phase becomes 1 on every shot, hit or miss.
        phase = 1;
        GameController _c = game;
        int px = targetX;
        int py = targetY;
        GameLoop _l = _c.loop;
        // _result starts at 4, but every path through the switch below sets it again.
        int _result = 4;
        // The order is turret, rocket, grenades, then map. The first hit found decides the marker,
        // so reordering these checks changes which target takes the shot.
        Turret _p = _l.game.planes;
        int result;
        // Each level tries two areas, passing Turret.overlaps the sizes 16, 2 and 3, 5 at level 0;
        // 32, 3 and 5, 8 at level 1; and 49, 3 and 7, 12 at level 2. Any other level leaves img at
        // 0, so the turret cannot be hit.
        if (_p.state != 0) {
            int img = 0;
            switch (_p.level) {
                case 0: {
                    if (Turret.overlaps(px, py, _p.x, _p.y + 1, 16, 2)) {
                        img = 1;
                        break;
                    }
                    if (Turret.overlaps(px, py, _p.x, _p.y, 3, 5)) {
                        img = 1;
                    }
                    break;
                }
                case 1: {
                    if (Turret.overlaps(px, py, _p.x, _p.y + 2, 32, 3)) {
                        img = 1;
                        break;
                    }
                    if (Turret.overlaps(px, py, _p.x, _p.y + 1, 5, 8)) {
                        img = 1;
                    }
                    break;
                }
                case 2: {
                    if (Turret.overlaps(px, py, _p.x, _p.y + 4, 49, 3)) {
                        img = 1;
                        break;
                    }
                    if (Turret.overlaps(px, py, _p.x, _p.y + 2, 7, 12)) {
                        img = 1;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            if (img != 0) {
                // Each turret hit uses up one unit of health. Reaching 0 destroys it (result 5),
                // and any hit before that gives result 3.
                _p.health--;
                if (_p.health <= 0) {
                    _p.state = 0;
                    result = 5;
                } else {
                    result = 3;
                }
            } else {
                // result 0 sends the shot on to the rocket, grenade and map checks in case 0.
                result = 0;
            }
        } else {
            result = 0;
        }
        switch (result) {
            case 0: {
                Actor2 lm = _l.game.rockets;
                int _i = 0;
                // The rocket is tested only in state 1. Its posY is halved before comparing, and a
                // hit needs px within 4 and py within 10: with posX 50 and posY 200, the shot (53,
                // 108) hits.
                if (lm.state == 1) {
                    int x = lm.posX;
                    int y = lm.posY >> 1;
                    if (Math.abs(px - x) <= 4 && Math.abs(py - y) <= 10) {
                        // A hit rocket moves to state 3 with its timer restarted, and the loop
                        // records event 2.
                        lm.state = 3;
                        lm.timer = 0;
                        lm.owner.loop.recordEvent(2);
                        _i = 1;
                    }
                }
                if (_i != 0) {
                    _result = 4;
                    break;
                }
                EnemyPool la = _l.game.weapons;
                int i1 = 0;
                // Scans the four grenade slots; setting j1 to 999 ends the loop at the first hit,
                // so one shot hits at most one grenade.
                for (int j1 = 0; j1 < 4; j1++) {
                    if (la.grenades[j1].state != 0) {
                        SpriteState _lu1 = la.grenades[j1];
                        int result2 = 0;
                        // Only grenades in state 1 or 2 can be hit. frame picks the areas tested,
                        // and other frames or states leave result2 at 0.
                        switch (_lu1.state) {
                            case 1: 
                            case 2: 
                                switch (_lu1.frame) {
                                    case 0: {
                                        if (EnemyPool.isWithinRange(px, py, _lu1.xPos + 3, _lu1.yPos - 6, 5, 5)) {
                                            result2 = 1;
                                            break;
                                        }
                                        if (EnemyPool.isWithinRange(px, py, _lu1.xPos - 2, _lu1.yPos + 4, 6, 7)) {
                                            result2 = 1;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        if (EnemyPool.isWithinRange(px, py, _lu1.xPos, _lu1.yPos, 6, 7)) {
                                            result2 = 1;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (EnemyPool.isWithinRange(px, py, _lu1.xPos + 5, _lu1.yPos - 8, 6, 8)) {
                                            result2 = 1;
                                            break;
                                        }
                                        if (EnemyPool.isWithinRange(px, py, _lu1.xPos - 4, _lu1.yPos + 7, 8, 9)) {
                                            result2 = 1;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (EnemyPool.isWithinRange(px, py, _lu1.xPos + 4, _lu1.yPos - 7, 8, 9)) {
                                            result2 = 1;
                                            break;
                                        }
                                        if (EnemyPool.isWithinRange(px, py, _lu1.xPos - 5, _lu1.yPos + 8, 6, 8)) {
                                            result2 = 1;
                                        }
                                        break;
                                    }
                                }
                                break;
                        }
                        if (result2 != 0) {
                            // A hit grenade moves to state 4 at frame 0, and the loop records
                            // event 3.
                            _lu1.state = 4;
                            _lu1.frame = 0;
                            _lu1.owner.game.loop.recordEvent(3);
                        }
                        i1 = result2;
                    }
                    if (i1 != 0) {
                        j1 = 999;
                    }
                }
                if (i1 != 0) {
                    _result = 4;
                    break;
                }
                // The y bands 132, 146 and 166 choose which hit tests apply and which miss marker
                // is used. Below 166 only hitSoldiers is tried, and a miss gives marker kind 1.
                if (py <= 132) {
                    if (_l.hitBoats(px, py)) {
                        _result = 3;
                        break;
                    }
                    // A miss at py 132 or less uses marker 4, the same kind a rocket or grenade
                    // hit gets.
                    _result = 4;
                    break;
                } 
                if (py <= 146) {
                    if (_l.hitBoats(px, py)) {
                        _result = 3;
                        break;
                    }
                    _result = 2;
                    break;
                }
                if (py <= 166) {
                    // Soldier hits also raise levelHits; for py 147 through 166, soldiers are
                    // tried before boats.
                    if (_l.hitSoldiers(px, py)) {
                        _l.levelHits++;
                        _result = 4;
                        break;
                    }
                    if (_l.hitBoats(px, py)) {
                        _result = 3;
                        break;
                    }
                    _result = 2;
                    break;
                }
                if (_l.hitSoldiers(px, py)) {
                    _l.levelHits++;
                    _result = 4;
                    break;
                }
                _result = 1;
                break;
            }
            case 3: {
                _result = 3;
                break;
            }
            case 5: {
                _result = 5;
                // Only the shot that brings the turret to 0 health records event 1; earlier hits
                // give marker 3 with no event.
                _l.recordEvent(1);
                break;
            }
            default: {
                break;
            }
        }
        SpritePool _l2 = _c.game.markers;
        // The marker is placed only if the slot at index is free (kind 0); otherwise this shot
        // leaves no marker and index does not move.
        if (_l2.sprites[_l2.index].kind == 0) {
            Sprite2 _ls = _l2.sprites[_l2.index];
            _ls.frame = 0;
            _ls.x = px;
            _ls.y = py;
            _ls.kind = _result;
            // Advances 1, 2, 3, 4, then wraps to 1, so this step never moves index to slot 0.
            _l2.index = _l2.index >= 4 ? 1 : _l2.index + 1;
        }
        // Sound 1 plays on every shot, whether or not a marker was placed.
        _c.game.playSound(1);
    }
}
