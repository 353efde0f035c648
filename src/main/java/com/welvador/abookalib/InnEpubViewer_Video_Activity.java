package com.welvador.abookalib;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welvador.abookalib.ui.InnBase_Activity;
import com.welvador.abookalib.util.MediaPlayerUtil;

/**
 * Base Activity : VideoView를 가지고 있는
 *  activity 객체.
 */
public abstract class InnEpubViewer_Video_Activity extends InnBase_Activity
{
    /** 
     * 디버그 클래스 명. 
     */
    private static String debugClassName = "InnEpubViewer_Main_Activity";
    
    /**
     * 디버그 사용 여부 
     */
    private static boolean debugEnabled = false;
    
    /**
     * static final String NAMESPACE.
     */
    public static final String NAMESPACE = InnEpubViewer_Video_Activity.class.getName();

    
    /** 비디오 재생 뷰. */
    public VideoView videoView = null;
    
    /**
     * 기본 생성자.
     */
    public InnEpubViewer_Video_Activity()
    {
	    	super();
    }
    
    
    /////////////////////////////////////////////////////////////////////////////
    // overrides
    /////////////////////////////////////////////////////////////////////////////
    /**
     * get debug class name (for debug code)
     * 디버그 클래스명을 리턴한다.
     *
     * @return debug class name
     */
    @Override
    protected final String getDebugClassName()
    {
        return debugClassName;
    }
    
    
    /**
     * get debug enabled flag (for debug code)
     *
     * @return return 'true' if this activity is debug mode  
     */
    @Override
    protected final Boolean getDebugEnable()
    {
        return debugEnabled;
    }
    
    
    /**
     * get a tag name of this activity
     *
     * @return tag name for debug
     */
    @Override
    protected final String getDebugTagName()
    {
        return "inno";
    }
    
    
    /**
     * get namespace name of the activity 
     *
     * @return namespace name of the activity
     */
    @Override
    protected final String getNamespace()
    {
        return InnEpubViewer_Video_Activity.class.getName();
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed()
    {
        // finish() closes the activity whatever the base class's back handling did.
        super.onBackPressed(); 
        
        finish();
    }
    
    
    /**
     * <pre>
     * activity 최초 생성. 
     * </pre>
     *
     * @param savedInstanceState 인스턴스 봉인 객체
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 최초 생성 함수를 먼저 실행해야 한다.
        super.onCreate(savedInstanceState);
        this.setContentView(resources.layout.abookalib_activity_video);
        
        // Stops playback started through MediaPlayerUtil so that its audio does not overlap this
        // video.
        if ( MediaPlayerUtil.isActive() )
        {
        		MediaPlayerUtil.stopPlayback();
        }
        
    		this.videoView = (VideoView)this.findViewById(resources.id.abookalib_videoview);
    		MediaController mc = new MediaController(this);
    		this.videoView.setMediaController(mc);
    		this.videoView.setOnCompletionListener(new VideoCompletionListener(this));
    		
    		Intent callIntent = this.getIntent();
    		// With no intent nothing plays, and the activity stays open on an empty view.
    		if ( callIntent != null )
    		{
    			String videoPath = callIntent.getStringExtra("PATH");
    			try
    			{
    				// Clears any playback before the new path is set. On a fresh view isPlaying is
    				// false, so this does nothing.
    				this.stopPlayback();
    				this.videoView.setVideoPath(videoPath);
    				this.videoView.start();
    			}
    			catch ( Exception e )
    			{
    				e.printStackTrace();
    				// Any failure while starting the "PATH" video closes the activity.
    				this.finish();
    			}
    		}
        
    }
    
    /**
     * stop playback
     * 재생 중지. 
     */
    final void stopPlayback()
    {
    		try
    		{
        		// Exceptions are printed and swallowed, so callers such as onCreate keep going.
        		if ( this.videoView.isPlaying() )
        		{
        			this.videoView.stopPlayback();
        		}
    		}
    		catch ( Exception e )
    		{
    			e.printStackTrace();
    		}
    }
    
    /**
     * <pre>
     * 재생 중인 비디오를 일시 정지한다.
     * </pre>
     */
    @Override
    protected void onPause()
    {
    		super.onPause();
    		
    		// Pausing here is not undone in onResume, so playback resumes only through the media
    		// controller.
    		if ( this.videoView.isPlaying() )
    			this.videoView.pause();
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
    }
    
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// 모든 터치 이벤트를 소비한다.
    	    return true;
    }
}
