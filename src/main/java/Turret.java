/**
 * Plane slot. State 0 means idle, 1 descending, 2 climbing away. It drops the shared weapon.
 */
final class Turret {

	int x;
	int y;
	int level;
	int state;
	int timer;
	Actor2 weapon;

	Turret(Actor2 weapon) {
		timer = 8;
		this.weapon = weapon;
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
