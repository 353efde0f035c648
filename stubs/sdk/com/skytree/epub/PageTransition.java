package com.skytree.epub;

/*
 * Stand-in for the ePub renderer SDK's PageTransition (com.skytree.epub). The stand-in controls draw
 * no pages, so the choice only is kept.
 */
public enum PageTransition {
	None, Slide, Curl
}
