package com.skytree.epub;

import android.content.Context;
import android.graphics.Bitmap;

/*
 * Stand-in for the ePub renderer SDK's fixed-layout control (com.skytree.epub.FixedControl). It draws
 * nothing; the page moves, page count and table of contents are those of the book (see
 * BookControl). It plays no audio: read-aloud playback only keeps its started and paused state,
 * for pages whose spine item has a media overlay.
 */
public class FixedControl extends BookControl {
	private int startPageIndex = 0;
	private boolean playingStarted = false;
	private boolean playingPaused = true;
	private SkyProvider contentProviderForCache;
	private MediaOverlayListener mediaOverlayListener;
	private PageTransition pageTransition = PageTransition.None;

	public FixedControl(Context context) {
		super(context);
	}

	@Override
	int startPageIndex() {
		return Math.max(0, Math.min(startPageIndex, getPageCount() - 1));
	}

	public void setStartPageIndex(int startPageIndex) {
		this.startPageIndex = startPageIndex;
	}

	public void setCacheListener(CacheListener cacheListener) {
		this.cacheListener = cacheListener;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setNavigationAreaWidthRatio(float ratio) {
		this.navigationAreaWidthRatio = ratio;
	}

	public void setContentProviderForCache(SkyProvider contentProviderForCache) {
		this.contentProviderForCache = contentProviderForCache;
	}

	public void setMediaOverlayListener(MediaOverlayListener mediaOverlayListener) {
		this.mediaOverlayListener = mediaOverlayListener;
	}

	public void setPageTransition(PageTransition pageTransition) {
		this.pageTransition = pageTransition;
	}

	// Drawing settings: the stand-in draws nothing, so these have no effect.
	public void setPagesCenterImage(Bitmap image) {
	}

	public void setTimeForRendering(int milliseconds) {
	}

	public void setCurlQuality(double quality) {
	}

	public void setAutoScroll(boolean autoScroll) {
	}

	public void setSequenceBasedForMediaOverlay(boolean sequenceBased) {
	}

	public void setLicenseKey(String licenseKey) {
	}

	public void setSwipeSpeedForPageTransition(float speed) {
	}

	public void setImmersiveMode(boolean immersive) {
	}

	public void changeElementColor(String color, String hash, int pageIndex) {
	}

	public void restoreElementColor() {
	}

	@Override
	public void gotoPage(int index) {
		stopPlayingParallel();
		super.gotoPage(index);
	}

	private boolean pageHasMediaOverlay() {
		Book b = getBook();
		return pageIndex < b.mediaOverlay.size() && b.mediaOverlay.get(pageIndex);
	}

	public void playFirstParallel() {
		if (pageHasMediaOverlay()) {
			playingStarted = true;
			playingPaused = false;
		}
	}

	public void playPrevParallel() {
		playFirstParallel();
	}

	public void playNextParallel() {
		playFirstParallel();
	}

	public void pausePlayingParallel() {
		if (playingStarted) {
			playingPaused = true;
		}
	}

	public void resumePlayingParallel() {
		if (playingStarted) {
			playingPaused = false;
		}
	}

	public void stopPlayingParallel() {
		playingStarted = false;
		playingPaused = true;
	}

	public boolean isPlayingStarted() {
		return playingStarted;
	}

	public boolean isPlayingPaused() {
		return playingPaused;
	}
}
