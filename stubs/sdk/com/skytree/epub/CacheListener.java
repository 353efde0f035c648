package com.skytree.epub;

/*
 * Stand-in for the ePub renderer SDK's cache listener (com.skytree.epub): told while the control
 * prepares the book's pages.
 */
public interface CacheListener {
	public void onCachingStarted(int numberOfUncached);
	public void onCachingFinished(int numberOfCached);
}
