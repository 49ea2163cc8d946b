/**
 * Plane slot. State 0 means idle, 1 descending, 2 climbing away. It drops the shared rocket.
 */
final class Turret {

	int x;
	int y;
	int level;
	int state;
	int health;
	Actor2 rocket;

	Turret(Actor2 rocket) {
		health = 8;
		this.rocket = rocket;
		state = 0;
	}

	/**
	 * Inclusive box test: each axis difference must be at most dx or dy.
	 */
	static boolean overlaps(int x1, int y1, int x2, int y2, int dx, int dy) {
		boolean flag = false;
		if (Math.abs(x1 - x2) <= dx && Math.abs(y1 - y2) <= dy)
			flag = true;
		return flag;
	}
}
