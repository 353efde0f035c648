package com.skytree.epub;

/*
 * Stand-in for the ePub renderer SDK's MediaOverlayListener (com.skytree.epub): told as read-aloud
 * playback moves.
 */
public interface MediaOverlayListener {
	public void onParallelStarted(Parallel parallel);
	public void onParallelEnded(Parallel parallel);
	public void onParallelsEnded();
}
