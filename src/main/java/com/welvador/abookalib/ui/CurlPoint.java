/*
 * Mutable float point that PageCurlDrawer keeps and overwrites in place through set on each frame;
 * equals matches only another CurlPoint whose x and y are both exactly equal.
 */
package com.welvador.abookalib.ui;

final class CurlPoint {
	
	final PageCurlDrawer owner; 

	public float x;
	public float y;
	
	public CurlPoint(PageCurlDrawer pageCurlDrawer) {
		owner = pageCurlDrawer;
		x = 0;
		y = 0;
	}

	public final void set(float px, float py) {
		this.x = px;
		this.y = py;
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof CurlPoint) {
			CurlPoint point = (CurlPoint) o;
			return point.x == this.x && point.y == this.y;
		}
		return false;
	}

	@Override
	public final String toString() {
		return "(" + x + "," + y + ")";
	}
}
