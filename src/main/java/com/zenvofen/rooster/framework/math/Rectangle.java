package com.zenvofen.rooster.framework.math;

/**
 * An axis aligned rectangle given by its lower left corner.
 */
public class Rectangle {

	public final Vector2 lowerLeft;
	public final float width, height;

	public Rectangle(float x, float y, float width, float height) {
		lowerLeft = new Vector2().set(x, y);
		this.width = width;
		this.height = height;
	}

}
