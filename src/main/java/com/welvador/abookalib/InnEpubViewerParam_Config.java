/*
 * Translates viewer option indices to stored values and back through parallel static arrays, and
 * chooses text sizes and theme objects. Index-to-value getters fall back to element 0 for an
 * out-of-range index, and value-to-index lookups return 0 when nothing matches, so a miss looks
 * the same as a match at index 0. Screen density is read once by checkDisplay and cached in
 * displayDPI, which the text-size methods use to pick a table or size.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class InnEpubViewerParam_Config {
	public static String EPUB_VIEW_THEME_NORMAL = "NORMAL";
	public static String EPUB_VIEW_THEME_BLACK = "BLACK";
	public static String EPUB_VIEW_THEME_SEPIA = "SEPIA";
	public static String EPUB_VIEW_THEME_BLUE = "BLUE";
	public static String EPUB_VIEW_THEME_PINK = "PINK";
	public static int CSS_OPTION_NONE = 0;
	public static int CSS_OPTION_REMOVE_FONT = 1;

	public static final int STT_ARRAY_TEXT_SIZE_DPI_240[] = {13, 18, 22, 28, 32};
	public static final int STT_ARRAY_TEXT_SIZE_DPI_320[] = {22, 26, 32, 38, 44};
	public static final float STT_ARRAY_TEXT_LINE_SIZE[] = {1.1f, 1.3f, 1.6f, 1.9f, 2.1f};
	public static final String[] STT_ARRAY_PAGE_EFFECT = {"NONE", "SLIDE", "CURL"};
	public static final int[] STT_ARRAY_SCREEN_ORIENTATION =  {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
	public static final String[] STT_ARRAY_THEME_MODE = {EPUB_VIEW_THEME_NORMAL, EPUB_VIEW_THEME_BLACK, EPUB_VIEW_THEME_SEPIA, EPUB_VIEW_THEME_BLUE, EPUB_VIEW_THEME_PINK};
	public static final int[] STT_ARRAY_CSS_OPTION = {CSS_OPTION_NONE, CSS_OPTION_REMOVE_FONT};
	/**
	 * 0 means the density has not been read yet; after the first successful read the value is
	 * reused for the life of the process.
	 */
	private static int displayDPI = 0;
	
	/**
	 * Reverse of getTextSizeForVERSION_1000: it searches the 240 table at 240 dpi or below and the
	 * 320 table otherwise.
	 */
	public static int _notUsed_getTextSizeIndex (Context c, int textSize) {
		checkDisplay(c);
		if (displayDPI <= 240) {
			for (int i = 0; i < STT_ARRAY_TEXT_SIZE_DPI_240.length; i++) {
				if (STT_ARRAY_TEXT_SIZE_DPI_240[i] == textSize) return i;
			}
		} else {
			for (int i = 0; i < STT_ARRAY_TEXT_SIZE_DPI_320.length; i++) {
				if (STT_ARRAY_TEXT_SIZE_DPI_320[i] == textSize) return i;
			}
		}
		return 0;
	}
	
	/**
	 * Runs the lookup only while displayDPI is 0. If anything throws, it falls back to 240, which
	 * selects the smallest sizes.
	 */
	private static void checkDisplay(Context context) {
		try {
			if (displayDPI == 0) {
		    	DisplayMetrics  dm = new DisplayMetrics();
		        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		        displayDPI = dm.densityDpi;
			}
		} catch (Exception e) {
			displayDPI = 240;
		}
	}
	
	public static int getCssOption(int cssOptionIndex) {
		if (cssOptionIndex >= 0 && cssOptionIndex < STT_ARRAY_CSS_OPTION.length) {
			return STT_ARRAY_CSS_OPTION[cssOptionIndex];
		}
		return STT_ARRAY_CSS_OPTION[0];
	}

	/**
	 * Because each CSS option value equals its position in STT_ARRAY_CSS_OPTION, the constant
	 * returned also serves as the index: 1 maps to 1 and every other value maps to 0.
	 */
	public static int getCssOptionIndex(int cssOption) {
		if (cssOption == 1) {
			return CSS_OPTION_REMOVE_FONT;
		}
		return CSS_OPTION_NONE;
	}
	
	/**
	 * Density buckets are inclusive upper bounds. For example, a 420-dpi screen falls in the third
	 * bucket and gets 42, while 640 dpi gets 52.
	 */
	public static int getDefaultTextSize (Context context) {
		checkDisplay (context);
		if (displayDPI <= 240) {
			return 22;
		} else if (displayDPI <= 320) {
			return 32;
		} else if (displayDPI <= 480) {
			return 42;
		} else {
			return 52;
		}
	}

	public static String getPageEffect(int pageEffectIndex) {
		if (pageEffectIndex >= 0 && pageEffectIndex < STT_ARRAY_PAGE_EFFECT.length) {
			return STT_ARRAY_PAGE_EFFECT[pageEffectIndex];
		}
		return STT_ARRAY_PAGE_EFFECT[0];
	}

	public static int getPageEffectIndex(String pageEffect) {
		for (int i = 0; i < STT_ARRAY_PAGE_EFFECT.length; i++) {
			if (STT_ARRAY_PAGE_EFFECT[i].equals(pageEffect)) return i;
		}
		return 0;
	}
	
	public static int getScreenOrientation(int orientationIndex) {
		if (orientationIndex >= 0 && orientationIndex < STT_ARRAY_SCREEN_ORIENTATION.length) {
			return STT_ARRAY_SCREEN_ORIENTATION[orientationIndex];
		}
		return STT_ARRAY_SCREEN_ORIENTATION[0];
	}

	/**
	 * The float argument is compared with int orientation constants after widening, so only an
	 * exact whole value matches.
	 */
	public static int getScreenOrientationIndex(float orientation) {
		for (int i = 0; i < STT_ARRAY_SCREEN_ORIENTATION.length; i++) {
			if (STT_ARRAY_SCREEN_ORIENTATION[i] == orientation) return i;
		}
		return 0;
	}
	
	public static float getTextLineSize(int textLineSizeIndex) {
		if (textLineSizeIndex >= 0 && textLineSizeIndex < STT_ARRAY_TEXT_LINE_SIZE.length) {
			return STT_ARRAY_TEXT_LINE_SIZE[textLineSizeIndex];
		}
		return STT_ARRAY_TEXT_LINE_SIZE[0];
	}

	/**
	 * Uses exact float equality, so only values taken from STT_ARRAY_TEXT_LINE_SIZE match: 1.6f
	 * gives 2, but 1.5f falls through to 0.
	 */
	public static int getTextLineSizeIndex(float textLineSize) {
		for (int i = 0; i < STT_ARRAY_TEXT_LINE_SIZE.length; i++) {
			if (STT_ARRAY_TEXT_LINE_SIZE[i] == textLineSize) return i;
		}
		return 0;
	}
	
	/**
	 * The stored field already holds a size, so the index passes through unchanged and the context
	 * is unused.
	 */
	public static int getTextSize (Context c, int textSizeIndex) {
		return textSizeIndex;
	}
	
	/**
	 * Densities above 320 also use the 320 table. For example, index 3 gives 38 there, and an
	 * index of 7 falls back to the first entry, 22.
	 */
	public static int getTextSizeForVERSION_1000 (Context c, int textSizeIndex) {
		checkDisplay (c);
		if (displayDPI <= 240) {
			if (textSizeIndex >= 0 && textSizeIndex < STT_ARRAY_TEXT_SIZE_DPI_240.length) {
				return STT_ARRAY_TEXT_SIZE_DPI_240[textSizeIndex];
			}
			return STT_ARRAY_TEXT_SIZE_DPI_240[0];
		} else {
			if (textSizeIndex >= 0 && textSizeIndex < STT_ARRAY_TEXT_SIZE_DPI_320.length) {
				return STT_ARRAY_TEXT_SIZE_DPI_320[textSizeIndex];
			}
			return STT_ARRAY_TEXT_SIZE_DPI_320[0];
		}
	}

	public static String getThemeMode(int themeModeIndex) {
		if (themeModeIndex >= 0 && themeModeIndex < STT_ARRAY_THEME_MODE.length) {
			return STT_ARRAY_THEME_MODE[themeModeIndex];
		}
		return STT_ARRAY_THEME_MODE[0];
	}
	
	/**
	 * Calls equals on mode, so a null mode throws NullPointerException. NORMAL and any
	 * unrecognized name both produce WhiteTheme.
	 */
	public static ReadingTheme getThemeModeConfig(InnR r, String mode) {
		if (mode.equals(EPUB_VIEW_THEME_BLACK)) {
			return new ReadingBlackTheme(r);
		} else if (mode.equals(EPUB_VIEW_THEME_SEPIA)) {
			return new SepiaTheme(r);
		} else if (mode.equals(EPUB_VIEW_THEME_BLUE)) {
			return new ReadingBlueTheme(r);
		} else if (mode.equals(EPUB_VIEW_THEME_PINK)) {
			return new PinkReadingTheme(r);
		} else {
			return new WhiteTheme(r);
		}
	}

	public static int getThemeModeIndex(String themeMode) {
		for (int i = 0; i < STT_ARRAY_THEME_MODE.length; i++) {
			if (STT_ARRAY_THEME_MODE[i].equals(themeMode)) return i;
		}
		return 0;
	}
	
}
