/**
 * Holds four grenade sprite states, each built with a reference to this pool, and the same
 * inclusive box range test as Actor.
 */
final class EnemyPool
{
  SpriteState[] grenades = new SpriteState[4];
  GameController game;

  EnemyPool()
  {
    for (int i = 0; i < 4; i++)
      grenades[i] = new SpriteState(this);
  }

  static boolean isWithinRange(int x1, int y1, int x2, int y2, int ref1, int ref2)
  {
    boolean isWithinRange = false;

    if ((Math.abs(x1 - x2) <= ref1) && (Math.abs(y1 - y2) <= ref2))
      isWithinRange = true;
    return isWithinRange;
  }
}
