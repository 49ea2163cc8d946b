/*
 * Pre-allocates thirty Sprite objects, each tied to the enemy pool and to this pool, and a Random
 * for the pool.
 */
import java.util.Random;

final class ItemPool
{

    Random random;
    Sprite items[];
    int count;
    EnemyPool owner;

    ItemPool(EnemyPool EnemPool)
    {
        count = 0;
        owner = EnemPool;
        random = new Random();
        items = new Sprite[30];
        for(int i = 0; i < 30; i++)
        {
            items[i] = new Sprite(EnemPool, this);
        }
    }
}
