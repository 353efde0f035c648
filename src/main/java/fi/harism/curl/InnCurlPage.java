package fi.harism.curl;

import android.graphics.Bitmap;

/**
 * One sheet of the page view: the bitmap on its front and the one on its back.
 */
public class InnCurlPage {

	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;

	private Bitmap textureFront = null;
	private Bitmap textureBack = null;

	/**
	 * side is SIDE_FRONT or SIDE_BACK. A null bitmap leaves that side blank. The bitmap it
	 * replaces is recycled.
	 */
	public void setTexture(Bitmap texture, int side) {
		if (side == SIDE_BACK) {
			Bitmap old = textureBack;
			textureBack = texture;
			recycleUnused(old);
		} else {
			Bitmap old = textureFront;
			textureFront = texture;
			recycleUnused(old);
		}
	}

	public Bitmap getTexture(int side) {
		Bitmap texture = side == SIDE_BACK ? textureBack : textureFront;
		if (texture != null && texture.isRecycled()) return null;
		return texture;
	}

	/** Drops both sides and frees their bitmaps. */
	public void recycle() {
		setTexture(null, SIDE_FRONT);
		setTexture(null, SIDE_BACK);
	}

	private void recycleUnused(Bitmap old) {
		if (old != null && old != textureFront && old != textureBack && !old.isRecycled()) {
			old.recycle();
		}
	}
}
