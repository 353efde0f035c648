package com.skytree.epub;

/*
 * Stand-in for the ePub renderer SDK's PageMovedListener (com.skytree.epub): told when a page move
 * arrives or fails.
 */
public interface PageMovedListener {
	public void onPageMoved(PageInformation pageInformation);
	public void onChapterLoaded(int chapterIndex);
	public void onFailedToMove(boolean mayLoadChapter);
}
