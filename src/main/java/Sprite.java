/**
 * Holds a soldier's position, motion, animation and pool fields. overlaps reports whether two
 * points lie within the given horizontal and vertical distances.
 */
final class Sprite {

	int x;
	int y;
	int frame;
	int state;
	int timer;
	int index;
	int originX;
	int dir;
	int counter;
	EnemyPool owner;
	ItemPool pool;

	Sprite(EnemyPool owner, ItemPool pool) {
		counter = 0;
		this.pool = pool;
		this.owner = owner;
		state = 0;
	}

	static boolean overlaps(int x1, int y1, int x2, int y2, int dx, int dy) {
		boolean flag = false;
		if (Math.abs(x1 - x2) <= dx && Math.abs(y1 - y2) <= dy)
			flag = true;
		return flag;
	}
}
