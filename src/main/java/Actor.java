/**
 * Holds one actor's position, state, frame, timer and soldier pool reference, and provides a
 * box-shaped proximity test.
 */
final class Actor
{
  int soldiersAboard;
  int x;
  int y;
  int state;
  int frame;
  int targetX;
  int lane;
  int slot;
  ItemPool soldiers;
  int timer = 0;

  Actor(ObjectPool pool, ItemPool soldiers)
  {
    state = 0;
    this.soldiers = soldiers;
  }

  static boolean isWithinRange(int x1, int y1, int x2, int y2, int ref1, int ref2)
  {
    boolean isWithinRange = false;

    // Both axis gaps are inclusive, so x1 = 10, x2 = 13, ref1 = 3 still counts as in range.
    if ((Math.abs(x1 - x2) <= ref1) && (Math.abs(y1 - y2) <= ref2))
      isWithinRange = true;
    return isWithinRange;
  }
}
