/**
 * Per-sprite fields, a timer starting at zero and a fixed EnemyPool owner.
 */
final class SpriteState {

   int xPos, yPos, speed, state, frame;
   int timer;
   // owning object
   final EnemyPool owner;

   SpriteState(EnemyPool or) {
      owner = or;
      timer = 0;
   }

}
