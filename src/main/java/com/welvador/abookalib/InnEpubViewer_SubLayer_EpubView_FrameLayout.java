package com.welvador.abookalib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.abookalib.util.AvailableSizeHelper;

/**
 * 본문 뷰에 대한 Child View를 모아놓은 frameLayout이다.
 */
public class InnEpubViewer_SubLayer_EpubView_FrameLayout extends FrameLayout
{

    private static String logTag = "InnEpubViewer_SubLayer_EpubView_FrameLayout";
    
	private static boolean debugEnabled = false;
    
    
    
    
    /** 본문뷰의 main activity */
    private InnEpubViewer_Main_Activity mainActivity = null;

    /** 본문뷰의 resource */
    private InnR resources = null;
    
    
    /** 본문뷰의 웹뷰    */
    public InnEpubViewer_WebView webView = null;

    /** 본문뷰의 인덱스 */
    public int index = -1;
    
    /** 책갈피 이미지 표시 뷰 */
    private ImageView bookmarkImage = null;
    
    /** page count 표시 텍스트 뷰 */
    private TextView pageCountText = null;

    /** 캡처한 비트맵 */
    private Bitmap captureBitmap = null;

    
    
    /**
     * Constructor Override.
     * @param context 컨텍스트
     */
    public InnEpubViewer_SubLayer_EpubView_FrameLayout(Context context)
    {
        super(context);
    }

    /**
     * Constructor Override.
     * @param context 컨텍스트
     * @param attrs attribute set
     */
    public InnEpubViewer_SubLayer_EpubView_FrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Constructor Override.
     * @param context 컨텍스트
     * @param attrs attribute set
     * @param defStyle style
     */
    public InnEpubViewer_SubLayer_EpubView_FrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    
    /**
     * <pre>
     * 설정된 테마 정책을 적용한다.
     * </pre>
     */
    public final void applyTheme()
    {
    	// 본문 텍스트 뷰 초기화
		this.webView.performReset();

		// Call only after setup, since the web view, activity and resources are null before it.
		// The UI reset always runs, but theming is skipped when params or view options are missing
		// or themeModeIndex is -1.
		if (this.mainActivity.paramEpubViewer == null) return;
		if (this.mainActivity.paramEpubViewer.viewOptionInfo == null) return;
		if (this.mainActivity.paramEpubViewer.viewOptionInfo.themeModeIndex == -1) return;

        // 테마 정책 로드
        ReadingTheme readingTheme =  InnEpubViewerParam_Config.getThemeModeConfig(
        		this.resources, InnEpubViewerParam_Config.getThemeMode(
        				this.mainActivity.paramEpubViewer.viewOptionInfo.themeModeIndex)); 

        // 화면 배경색 지정
		FrameLayout layout = (FrameLayout)this.findViewById(this.resources.id.abookalib_center_bottom_bg_layout);
		// These lookups assume the layout inflated in setup holds each id, because the casts and
		// calls have no null checks.
		layout.setBackgroundResource(readingTheme.centerBottomBackgroundResId);
		
		// 왼쪽, 오른쪽 배경 변경
		layout = (FrameLayout)this.findViewById(this.resources.id.abookalib_bg_left_layout);
		layout.setBackgroundResource(readingTheme.leftBackgroundResId);

		layout = (FrameLayout)this.findViewById(this.resources.id.abookalib_right_bg_layout);
		layout.setBackgroundResource(readingTheme.rightBackgroundResId);

		// 페이지 번호 영역
		layout = (FrameLayout)this.findViewById(this.resources.id.abookalib_center_top_layout);
		layout.setBackgroundResource(readingTheme.centerTopBackgroundResId);

		
		// 북마크 이미지 색상 변경
		ImageView image = (ImageView)this.findViewById(this.resources.id.abookalib_bookmark_img);
		image.setBackgroundResource(readingTheme.bookmarkBackgroundResId);

		// 페이지 번호 텍스트 초기화
		this.pageCountText.setText("");

		// 웹뷰 배경색 설정.
		layout = (FrameLayout)this.findViewById(this.resources.id.abookalib_center_middle_webview_layout);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
		// missing '#'.
		layout.setBackgroundColor(Color.parseColor(readingTheme.backgroundColor));
    }
    
    

    /**
     * <pre>
     * 본문 뷰를 초기화 하는 함수.
     * </pre>
     * @param pMainActivity   the main activity of the viewer
     * @param pResource       the resources of the viewer
     * @param pIndex          an index for a epub-view.
     */
	public final void setup(InnEpubViewer_Main_Activity pMainActivity, InnR pResource, int pIndex)
    {
    	// setup must run before any other method, because these fields are used elsewhere without
    	// null checks.
    	this.mainActivity = pMainActivity;
    	this.resources = pResource;
    	this.index = pIndex;
    	
        // 본문 레이아웃을 inflate 한 다음
        // 현재 객체에 addView 한다.
        LayoutInflater inflater = LayoutInflater.from(this.mainActivity);
        
        // With a null parent the root's layout params are ignored, so the screen-size params
        // passed to addView below decide its size.
        View newEpubView = inflater.inflate(this.resources.layout.abookalib_layout_epubviewer_view, null);
        this.addView(newEpubView, 
        		new FrameLayout.LayoutParams(this.mainActivity.helper.displayWidth,
        				this.mainActivity.helper.contentAndTitleHeight));
                
        AvailableSizeHelper size = this.mainActivity.utility;
        
    	 	((FrameLayout)this.findViewById(this.resources.id.abookalib_bg_left_layout)).setOnTouchListener(
         			new SubLayerTouchDownListener(this));
         			
        // The web view is sized from the available area, not from the screen size used for the
        // inflated root.
        int webViewRealWidth = size.getAvailableWidth();
        int webViewRealHeight = size.getAvailableHeight();

        
    	this.webView = (InnEpubViewer_WebView)this.findViewById(this.resources.id.abookalib_center_middle_webview);
    	this.webView.initView(this.mainActivity, this.getContext(), this.resources, this, 
    			webViewRealWidth, webViewRealHeight);
    	this.webView.setSpineIndex(-1);
    	
    	this.pageCountText = (TextView) this.findViewById(
    			this.resources.id.abookalib_pagecount_text);
    	
    	 	((FrameLayout)this.findViewById(this.resources.id.abookalib_center_bottom_layout)).setOnTouchListener(
         			new SubLayerTouchToggleListener(this));


        this.bookmarkImage = (ImageView)this.findViewById(this.resources.id.abookalib_bookmark_img);
        // The bookmark stays hidden until setBookmarkVisible(true) is called.
        this.bookmarkImage.setVisibility(View.GONE);
	    
    	 	((FrameLayout)this.findViewById(this.resources.id.abookalib_right_bg_layout)).setOnTouchListener(
         			new SubLayerTouchReloadListener(this));
    }
    
    
    /**
     * 북마크 이미지의 표시 여부를 설정한다.
     * 
     * @param pVisible set 될 북마크 visible 여부.
     */
	public final void setBookmarkVisible(boolean pVisible)
	{
		// Needs setup first, because bookmarkImage is null until then.
		if(debugEnabled) Log.v("inno", logTag + ", setBookmarkVisible : " + pVisible);
		if ( pVisible )
			this.bookmarkImage.setVisibility(View.VISIBLE);
		else this.bookmarkImage.setVisibility(View.GONE);
	}
	
	
	
	/**
     * 이미지 캡처하는 부분.
     *  Exception 발생시 recycle 처리 추가.
     *
	 * @return 캡처된 이미지
	 */
	public final Bitmap getCaptureImage()
	{
		// The returned bitmap belongs to this layout and is recycled on the next call, so callers
		// must not keep using an earlier result. It returns null when the capture fails.
		Bitmap temp = null;
		try
		{
			
			this.buildDrawingCache();
			
			try
    			{
	    			// 드로잉 캐시에서 비트맵을 복사한다.
				temp = this.getDrawingCache();
	    			
	    			// The previous copy is released before the new one is made, so two full-size
	    			// copies are never held at the same time.
	    			if ( this.captureBitmap != null && !this.captureBitmap.isRecycled() )
	    			{
	    				this.captureBitmap.recycle();
	    				this.captureBitmap = null;
	    			}
	    			
				// A copy is kept because the finally block destroys the drawing cache. If
				// getDrawingCache returns null this throws, and the catch below returns null.
				this.captureBitmap = temp.copy(temp.getConfig(), true);
			}
			finally
			{
				// 메모리 해제
				this.destroyDrawingCache();
			}
		}
		catch ( OutOfMemoryError e)
		{
			Log.e("inno", logTag + ", getCaptureImage Exception, OutOfMemoryError");
			
			// On out-of-memory both bitmaps are released and the field is cleared, so the method
			// returns null.
			if ( temp != null && !temp.isRecycled() )
			{
				temp.recycle();
				temp = null;
			}

			if ( this.captureBitmap != null && !this.captureBitmap.isRecycled() )
			{
				this.captureBitmap.recycle();
			}
			this.captureBitmap = null;
		}
		catch ( Exception e)
		{
			Log.e("inno", logTag + "getCaptureImage Exception, " + e.getMessage());
			e.printStackTrace();
			
			if ( temp != null && !temp.isRecycled() )
			{
				temp.recycle();
				temp = null;
			}

			if ( this.captureBitmap != null && !this.captureBitmap.isRecycled() )
			{
				this.captureBitmap.recycle();
			}
			this.captureBitmap = null;
		}
		
		return this.captureBitmap;
	}

	
	
	/**
     * View에 대한 page count를 갱신한다.
     */
	public final void updatePageCount() {

		try {
			String pageInfoKey = InnEpubViewerParamInternalUtil.Paging.getKeyString(
					this.mainActivity.paramEpubViewer);
			
			// The "calculating" text is shown while page info is absent, while any value other
			// than -1 is reported as not updated, or while the current page is not yet positive.
			if ( !InnEpubViewerParamInternalUtil.Paging.isExistPageInfo(this.mainActivity.paramEpubViewer, pageInfoKey) ||
					-1 != InnEpubViewerParamInternalUtil.Paging.getNotUpdatedSpineIndex(
							this.mainActivity.paramEpubViewer, pageInfoKey) ||
							this.webView.getCurrentPage() <= 0 ) {
				this.pageCountText.setText(this.mainActivity.getResources().getString(
						this.resources.string.abookalib_view_calc_page_number));
				return;
			}


			// 현재 페이지의 전체 페이지 수를 구한다.
			int totalPage = InnEpubViewerParamInternalUtil.Paging.getSumPageCount_StartToSpineIndex(this.mainActivity.paramEpubViewer,
					pageInfoKey, this.mainActivity.spineMap.size() - 1);
			
			// 현재의 현재 페이지 번호를 구한다.
			int currentPage = this.webView.getCurrentPage();
			// Adds the in-spine page to the value for the current spine. For example, 40 plus
			// in-spine page 3 shows as 43/total.
			currentPage =  InnEpubViewerParamInternalUtil.Paging.getSpineStartPageNo(this.mainActivity.paramEpubViewer,
					pageInfoKey, this.webView.getSpineIndex()) + currentPage;
			
			this.pageCountText.setText(currentPage +
					"/" + totalPage);
		} catch (Exception e) {
			// Any failure clears the text instead of showing partial numbers.
			this.pageCountText.setText("");
		}
	}


    
    
}
