package com.skytree.epub;

/*
 * Stand-in for the ePub renderer SDK's Parallel (com.skytree.epub): one text-and-audio pair of a
 * media overlay.
 */
public class Parallel {
	public int parallelIndex;
	public String hash;
	public int pageIndex;
}
