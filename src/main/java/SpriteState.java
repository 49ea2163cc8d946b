final class SpriteState {

   int xPos, yPos, width, height, frame;
   int timer;
   // owning object
   final EnemyPool owner;

   /**
    * The timer starts at zero for each new sprite state.
    */
   SpriteState(EnemyPool or) {
      owner = or;
      timer = 0;
   }

}
