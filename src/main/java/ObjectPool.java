/*
 * create a pool of enemy objects
 */
final class ObjectPool {
   Actor[] items;

   /**
    * Always exactly four actors, each linked back to this pool.
    */
   ObjectPool(ItemPool s) {
      // initialise enemy objects
      items = new Actor[4];
      for (int i = 0; i < 4; i++) {
         items[i] = new Actor(this, s);
      }
   }

}
