/**
 * Mutable position, angle, state and timer record linked to a controller.
 */
final class Actor2 {
    int posX;
    int posY;
    int angle;
    int state;
    int timer;

    GameController owner;
    Actor2() {
        state = 0;
        timer = 0;
    }
}
