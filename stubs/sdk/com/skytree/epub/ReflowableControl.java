package com.skytree.epub;

import android.content.Context;

/*
 * Stand-in for the ePub renderer SDK's reflowable control (com.skytree.epub). It draws nothing;
 * each spine item counts as one page (see BookControl). The start is a position in the book, 0.0
 * the first page and 1.0 the last.
 */
public class ReflowableControl extends BookControl {
	private double startPositionInBook = 0.0;

	public ReflowableControl(Context context) {
		super(context);
	}

	public void setStartPositionInBook(double position) {
		this.startPositionInBook = position;
	}

	@Override
	int startPageIndex() {
		double position = Math.max(0.0, Math.min(1.0, startPositionInBook));
		return (int) Math.round(position * (getPageCount() - 1));
	}
}
