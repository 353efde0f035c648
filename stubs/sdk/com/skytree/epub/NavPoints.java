package com.skytree.epub;

import java.util.ArrayList;

/*
 * Stand-in for the ePub renderer SDK's NavPoints (com.skytree.epub): a book's table of contents,
 * nested entries flattened in reading order.
 */
public class NavPoints {
	private ArrayList<NavPoint> points = new ArrayList<NavPoint>();

	void add(NavPoint point) {
		points.add(point);
	}

	public int getSize() {
		return points.size();
	}

	public NavPoint getNavPoint(int index) {
		return points.get(index);
	}
}
