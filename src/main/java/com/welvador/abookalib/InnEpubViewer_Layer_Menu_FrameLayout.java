/*
 * Top menu overlay combining the toolbar, a sound-stop control and a whole-book page seek bar.
 * setup inflates the layout, creates the settings dialog through the activity, and attaches
 * listener classes that receive this layer, the activity and, for some, the resources. Whenever
 * the layer becomes visible, refreshSeekBar syncs the sound-stop control with MediaPlayerUtil. It
 * then either shows the seek bar at the current page or, when paging data is not ready, a message
 * layer in its place.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvador.abookalib.util.MediaPlayerUtil;

public class InnEpubViewer_Layer_Menu_FrameLayout extends FrameLayout {
	private static String tag = "InnEpubViewer_Layer_Menu_FrameLayout";
	private static boolean debug = false;
	
	private InnEpubViewer_Main_Activity activity = null;
	private InnR resources = null;
	
	private TextView titleText = null;
	private SeekBar seekBar = null;
	private FrameLayout seekBarLayer = null;
	private RelativeLayout seekBarMsgLayer = null;
	InnEpubViewer_Setting_Dialog settingDialog = null;
	
	LinearLayout seekBarPosLayer = null;
	FrameLayout seekBarPosTextLayer = null;
	RelativeLayout seekBarPosTextBox = null;
	TextView seekBarPosText = null;
	
	/**
	 * Visible only while MediaPlayerUtil.isActive() returns true. Both setup and refreshSeekBar
	 * set it, using INVISIBLE otherwise so it keeps its space in the layout.
	 */
	FrameLayout soundStopLayer = null;
	
	public InnEpubViewer_Layer_Menu_FrameLayout(Context context) {
		super(context);
	}
	
	public InnEpubViewer_Layer_Menu_FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InnEpubViewer_Layer_Menu_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	//Set Objects with Activity Configuration
	
	public final void setup(final InnEpubViewer_Main_Activity inActivity, InnR inResources) {
		activity = inActivity;
		resources = inResources;
		View newView = LayoutInflater.from(activity).inflate(resources.layout.abookalib_layer_epubview_menu, null);
		this.addView(newView, new FrameLayout.LayoutParams(activity.helper.displayWidth, activity.helper.contentAndTitleHeight));
		
		settingDialog = activity.getNewSettingDialog();

		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_close_btn)).setOnTouchListener(new MenuLayerExitTouchListener(this, activity) );
		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_bookmark_btn)).setOnTouchListener(new MenuLayerStopTouchListener(this, activity) );
		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_menu_btn)).setOnTouchListener(new MenuLayerSendTouchListener(this, activity) );
		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_setting_btn)).setOnTouchListener(new MenuSettingOpenTouchListener(this, activity, resources) );
		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_content_layer)).setOnTouchListener(new MenuLayerHideTouchListener(this) );

		//soundStopLayer
		soundStopLayer = (FrameLayout) this.findViewById(resources.id.abookalib_toolbar_sound_stop_layer);
		soundStopLayer.setOnClickListener(new MenuSoundStopClickListener(this, activity, resources) );
		if(MediaPlayerUtil.isActive()) {
			soundStopLayer.setVisibility(View.VISIBLE);
		}
		else {
			soundStopLayer.setVisibility(View.INVISIBLE);
		}

		titleText = (TextView) this.findViewById(resources.id.abookalib_toolbar_title_text);
		
		seekBarLayer = (FrameLayout) this.findViewById(resources.id.abookalib_toolbar_seekbar_layer);
		seekBarMsgLayer = (RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_seekbar_msg_layer);
		seekBarPosLayer = (LinearLayout) this.findViewById(resources.id.abookalib_toolbar_seekbar_pos_layer);
		seekBarPosTextLayer = (FrameLayout) this.findViewById(resources.id.abookalib_toolbar_seekbar_pos_textlayer);
		seekBarPosTextBox = (RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_seekbar_pos_textbox);
		seekBarPosText = (TextView) this.findViewById(resources.id.abookalib_toolbar_seekbar_pos_text);
		seekBar = (SeekBar) this.findViewById(resources.id.abookalib_toolbar_seekbar);
		seekBar.setOnSeekBarChangeListener(new MenuPageSeekBarListener(this, activity, resources));
	}
	
	public final void setTitle(String inTitle) {
		if(titleText != null) {
			titleText.setText(inTitle);
		}
	}
	
	/**
	 * Does nothing unless activity.paramEpubViewer and activity.spineMap are both non-null; in
	 * that case neither the sound control nor the seek bar is touched.
	 */
	final void refreshSeekBar() {
		if(activity.paramEpubViewer != null && activity.spineMap != null) {
			if(MediaPlayerUtil.isActive()) {
				soundStopLayer.setVisibility(View.VISIBLE);
			}
			else {
				soundStopLayer.setVisibility(View.INVISIBLE);
			}
			
			// Paging data is looked up under a key string derived from the viewer parameters.
			String pageInfoKeyString = InnEpubViewerParamInternalUtil.Paging.getKeyString(activity.paramEpubViewer);
			boolean existPageInfo = InnEpubViewerParamInternalUtil.Paging.isExistPageInfo(activity.paramEpubViewer, pageInfoKeyString);
			
			// The seek bar is shown only when page info exists for that key and
			// getNotUpdatedSpineIndex returns -1. Any other result shows the message layer instead
			// of a page position.
			if(existPageInfo && -1 == InnEpubViewerParamInternalUtil.Paging.getNotUpdatedSpineIndex(activity.paramEpubViewer, pageInfoKeyString)) {
				// Total pages, summed from the first spine through the last index,
				// spineMap.size()-1.
				int sumPageCount = InnEpubViewerParamInternalUtil.Paging.getSumPageCount_StartToSpineIndex(activity.paramEpubViewer, pageInfoKeyString, activity.spineMap.size()-1);
				int readPageNo = activity.paramEpubViewer.contentInfo.lastReadPageNo;
				// lastReadSpineId is stored as a string; a value that is not an integer throws
				// NumberFormatException out of this method.
				int lastSpineId = Integer.parseInt(activity.paramEpubViewer.contentInfo.lastReadSpineId);
				// Book-wide page = page within the spine + that spine's start page; for example,
				// start page 40 and lastReadPageNo 3 give 43.
				int currentPageNo = readPageNo + InnEpubViewerParamInternalUtil.Paging.getSpineStartPageNo(activity.paramEpubViewer, pageInfoKeyString, lastSpineId);
				
				// Progress is zero-based: 120 pages give a max of 119, and page 43 is progress 42.
				seekBar.setMax(sumPageCount-1);
				seekBar.incrementProgressBy(1);
				seekBar.setProgress(currentPageNo-1);
				
				seekBarLayer.setVisibility(View.VISIBLE);
				// The position bubble is hidden in both branches.
				seekBarPosLayer.setVisibility(View.INVISIBLE);
				seekBarMsgLayer.setVisibility(View.INVISIBLE);
			}
			else {
				seekBarLayer.setVisibility(View.INVISIBLE);
				seekBarPosLayer.setVisibility(View.INVISIBLE);
				seekBarMsgLayer.setVisibility(View.VISIBLE);
			}
			
			
			
		}
	}
	
	public final void hide() {this.setVisibility(View.INVISIBLE);}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			// Refreshes on every show, so the seek bar and sound control reflect playback and
			// reading changes made while the layer was hidden.
			refreshSeekBar();
		}
	}
}
