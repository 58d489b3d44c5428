/*
 * A mutable vector of three floats; set overwrites all three components, and add offsets each one
 * in place.
 */
package ralrarex.android.geometry.vector;

/**
 * 三维向量。
 */
public final class Vec3 {

	public float x;
	public float y;
	public float z;

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void add(float x, float y, float z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}
}
