package com.skytree.epub;

/*
 * Stand-in for the ePub renderer SDK's click listener (com.skytree.epub): told of a tap on the page
 * outside the page-turning areas.
 */
public interface ClickListener {
	public void onClick(int x, int y);
}
