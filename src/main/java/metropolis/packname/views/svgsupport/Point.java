/*
 * Holds a mutable pair of float coordinates that can be read through the public fields and the
 * getters alike; the no-argument constructor leaves both at zero.
 */
package metropolis.packname.views.svgsupport;

import java.io.Serializable;

/**
 * A vertex of a Shape. Serializable because the floor .data assets hold Points; the fixed
 * serialVersionUID keeps them loading.
 */
public class Point implements Serializable {
	private static final long serialVersionUID = 1L;

	public float x, y;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
