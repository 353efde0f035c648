/*
 * Manages the reader's page area: three page sublayers, each with a web view bound to a spine
 * index, plus background, search and animation sublayers, all created in setup. Callers choose a
 * page layer by comparing a spine index with each layer's web view, then show it, refresh its page
 * count or capture it. A page-turn animation takes two calls in order. captureAnimation snapshots
 * the starting page into captureBitmap and starts the effect. runAnimation then snapshots the
 * target page for the animation layer, or only hides that layer when no starting snapshot exists.
 * setup must run first, since every method reads the fields it fills.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class InnEpubViewer_Layer_View_FrameLayout extends FrameLayout {
	private static String TAG = InnEpubViewer_Layer_View_FrameLayout.class.getSimpleName();
	private static boolean debugEnabled = false;

	/**
	 * Filled with three entries in setup; every loop in this class hard-codes 3 to match.
	 */
	public InnEpubViewer_SubLayer_EpubView_FrameLayout epubLayers[] = null;
	public InnEpubViewer_SubLayer_EpubView_FrameLayout bgLayer = null;
	public InnEpubViewer_SubLayer_EpubView_FrameLayout searchLayer = null;
	
	private InnEpubViewer_Main_Activity activity = null;
	private InnR res = null;
	
	public InnEpubViewer_SubLayer_Animation_FrameLayout animationLayer = null;
	
	/**
	 * captureBitmap holds the mutable copy of the starting page and animationBitmap the copy of
	 * the target page; each is recycled before it is replaced.
	 */
	private Bitmap captureBitmap = null;
	private Bitmap animationBitmap = null;
	public void captureAnimation(int spineIndex){
		// Dropping the old snapshot first means a failed or unmatched capture leaves captureBitmap
		// null, which runAnimation reads as nothing to animate.
		if(captureBitmap != null && !captureBitmap.isRecycled()){
			captureBitmap.recycle ();
			captureBitmap = null;
		}

		for(int i=0; i<3; i++){
			if(spineIndex == epubLayers[i].webView.getSpineIndex()){
				
				if(debugEnabled)Log.v("inno",TAG+", ANIMATION      captureAnimation : "+spineIndex);
				
				// The animation layer stays hidden during capture and is shown again after the
				// loop.
				animationLayer.setVisibility(View.INVISIBLE);
				Bitmap tmpBitmap = null;
				try {
					// A hidden layer is shown briefly so that it can be captured.
					if(epubLayers[i].getVisibility() == View.VISIBLE){
						tmpBitmap = epubLayers[i].getCaptureImage();
						
					}
					else{
						epubLayers[i].setVisibility(View.VISIBLE);
						tmpBitmap = epubLayers[i].getCaptureImage();
						epubLayers[i].setVisibility(View.INVISIBLE);
					}
					
					if(tmpBitmap != null){
						// The capture is copied into a mutable bitmap of the same config, and this
						// copy is what the effect receives and what later cleanup recycles.
						captureBitmap = tmpBitmap.copy(tmpBitmap.getConfig(), true);
						animationLayer.startEffect(captureBitmap);
					}
					
					
				}
				catch(OutOfMemoryError e){ 
					Log.e("inno", TAG+", captureAnimation, bitmap.copy OutOfMemoryError");
					// Whichever bitmaps exist are freed and captureBitmap is left null, so
					// runAnimation falls back to hiding the animation layer.
					if(tmpBitmap != null && !tmpBitmap.isRecycled()){
						tmpBitmap.recycle ();
					}
					if(captureBitmap != null && !captureBitmap.isRecycled()){
						captureBitmap.recycle ();
					}
					captureBitmap = null;
				}
				catch(Exception e){
					Log.e("inno", TAG+", captureAnimation, bitmap.copy "+e);
					if(tmpBitmap != null && !tmpBitmap.isRecycled()){
						tmpBitmap.recycle ();
					}
					if(captureBitmap != null && !captureBitmap.isRecycled()){
						captureBitmap.recycle ();
					}
					captureBitmap = null;					
				}
				
				break;
			}
		}
		
		// This runs even when no page layer matched spineIndex, leaving the animation layer
		// visible with no new effect started.
		animationLayer.setVisibility(View.VISIBLE);
	}
	
	public void runAnimation(int spineIndex, boolean flip){
		// A starting snapshot from captureAnimation is required; without one, the else branch only
		// hides the animation layer.
		if(captureBitmap != null){
			if(animationBitmap != null && !animationBitmap.isRecycled()){
				animationBitmap.recycle ();
				animationBitmap = null;
			}
			
			for(int i=0; i<3; i++){
				if(spineIndex == epubLayers[i].webView.getSpineIndex()){
					Bitmap tmpBitmap = null;
					
					try {
						animationLayer.setVisibility(View.INVISIBLE);
						if(epubLayers[i].getVisibility() == View.VISIBLE){
							tmpBitmap = epubLayers[i].getCaptureImage();
						}
						else{
							epubLayers[i].setVisibility(View.VISIBLE);
							tmpBitmap = epubLayers[i].getCaptureImage();
							epubLayers[i].setVisibility(View.INVISIBLE);
						}
						animationLayer.setVisibility(View.VISIBLE);
						
						// If getCaptureImage returned null, this copy throws, and the generic
						// catch discards the starting snapshot and hides the animation layer.
						animationBitmap= tmpBitmap.copy(tmpBitmap.getConfig(), true);
						animationLayer.showFrame(animationBitmap, flip);
						
					}
					catch(OutOfMemoryError e){ 
						Log.e("inno", TAG+", runAnimation, bitmap.copy OutOfMemoryError");
						
						if(tmpBitmap != null && !tmpBitmap.isRecycled()){
							tmpBitmap.recycle ();
						}
						// Clearing the starting snapshot makes later runAnimation calls only hide
						// the animation layer until captureAnimation succeeds again.
						if(captureBitmap != null && !captureBitmap.isRecycled()){
							captureBitmap.recycle ();
						}
						captureBitmap = null;
						
						hideAnimation();
					}
					catch(Exception e){
						Log.e("inno", TAG+", runAnimation, bitmap.copy "+e);
						
						if(tmpBitmap != null && !tmpBitmap.isRecycled()){
							tmpBitmap.recycle ();
						}
						
						if(captureBitmap != null && !captureBitmap.isRecycled()){
							captureBitmap.recycle ();
						}
						
						captureBitmap = null;
						
						hideAnimation();
					}
					
					break;
				}
			}
		}
		else{
			if(debugEnabled)Log.v("inno",TAG+", ANIMATION      closeAnimation : "+spineIndex);
			hideAnimation();
		}
		
		
	}
	
	public InnEpubViewer_SubLayer_EpubView_FrameLayout getLastReadLayer(){
		for(int i=0; i<3; i++){
			// The stored last-read id is a string, so each spine index is turned into decimal text
			// before comparing; id "4" matches the layer holding spine 4. The method returns null
			// when none of the three layers holds it.
			if(activity.paramEpubViewer.contentInfo.lastReadSpineId.equals(String.valueOf(epubLayers[i].webView.getSpineIndex()))){
				return epubLayers[i];
			}
		}
		return null;
	}
	
	public InnEpubViewer_SubLayer_EpubView_FrameLayout getLayerBySpine(int spineIndex){
		for(int i=0; i<3; i++){
			if(spineIndex == epubLayers[i].webView.getSpineIndex()){
				return epubLayers[i];
			}
		}
		return null;
	}
	
	public void showSpine(int spineIndex){
		for(int i=0; i<3; i++){
			if(debugEnabled)Log.v("inno", TAG+", spineIndex:"+spineIndex+", i="+i+", getSpineIndex:"+epubLayers[i].webView.getSpineIndex());
			
			// Every layer matching spineIndex becomes visible and all others are hidden; when none
			// matches, all three end up hidden.
			if(spineIndex == epubLayers[i].webView.getSpineIndex()){
				epubLayers[i].setVisibility(View.VISIBLE);
			}
			else{
				epubLayers[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void refreshSpine(int spineIndex){
		for(int i=0; i<3; i++){
			if(spineIndex == epubLayers[i].webView.getSpineIndex()){
				// Only the first matching layer is refreshed.
				epubLayers[i].updatePageCount();
				break;
			}
		}
	}
	
	public void refreshAll(){
		for(int i=0; i<3; i++){
			epubLayers[i].updatePageCount();
		}
	}
	
	/**
	 * No visibility changes here: applyTheme is called on the three page layers and on the
	 * background and search layers, while the animation layer is left untouched.
	 */
	public void hideAll() {
		for(int i=0; i<3; i++){
			epubLayers[i].applyTheme();
        }
		bgLayer.applyTheme();
		searchLayer.applyTheme();
    }
	

	
	public void hideAnimation() {
		animationLayer.setVisibility(View.INVISIBLE);
    }
	
    public InnEpubViewer_Layer_View_FrameLayout(Context context) {
        super(context);
    }
    
    public InnEpubViewer_Layer_View_FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnEpubViewer_Layer_View_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(final InnEpubViewer_Main_Activity activity, final InnR res){
    	this.activity = activity;
    	this.res = res;
    	
    	View view = LayoutInflater.from(activity).inflate(res.layout.abookalib_layer_epubview_view, null);
    	this.addView(view, new LayoutParams(this.activity.helper.displayWidth, this.activity.helper.contentAndTitleHeight));
		
    	// Each page layer is set up with its array index and gets view type WB0, WB1 or WB2.
    	epubLayers = new InnEpubViewer_SubLayer_EpubView_FrameLayout[3];
    	epubLayers[0] = (InnEpubViewer_SubLayer_EpubView_FrameLayout) findViewById(res.id.abookalib_epubview1_sublayer);
    	epubLayers[1] = (InnEpubViewer_SubLayer_EpubView_FrameLayout) findViewById(res.id.abookalib_epubview2_sublayer);
    	epubLayers[2] = (InnEpubViewer_SubLayer_EpubView_FrameLayout) findViewById(res.id.abookalib_epubview3_sublayer);
    	for(int i=0; i<3; i++){
    		epubLayers[i].setup(activity, res, i);
    		epubLayers[i].webView.setViewType("WB"+i);
    	}
    	
    	animationLayer = (InnEpubViewer_SubLayer_Animation_FrameLayout) findViewById(res.id.abookalib_animation_sublayer);
    	animationLayer.setup(activity, res);
    	// The animation layer starts hidden; captureAnimation makes it visible.
    	animationLayer.setVisibility(View.INVISIBLE);
    	
    	bgLayer= (InnEpubViewer_SubLayer_EpubView_FrameLayout) findViewById(res.id.abookalib_epubview_bg_sublayer);
    	// The background and search layers both pass 100 to setup in place of an array index, get
    	// their own view types, are marked dirty and start hidden.
    	bgLayer.setup(activity, res, 100);
		bgLayer.webView.setViewType("WB_BG");
		bgLayer.webView.markDirty();
		bgLayer.setVisibility(View.INVISIBLE);
    	
    	searchLayer = (InnEpubViewer_SubLayer_EpubView_FrameLayout) findViewById(res.id.abookalib_epubview_search_sublayer);
    	searchLayer.setup(activity, res, 100);
		searchLayer.webView.setViewType("WB_SEARCH");
		searchLayer.webView.markDirty();
		searchLayer.setVisibility(View.INVISIBLE);
    	
    	
    }
    
}
