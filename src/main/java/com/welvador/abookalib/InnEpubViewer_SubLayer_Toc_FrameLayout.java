package com.welvador.abookalib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout with only the standard constructors. Nothing here assigns mainActivity or
 * resources, so both stay null.
 */
public class InnEpubViewer_SubLayer_Toc_FrameLayout extends FrameLayout
{
    private static String logTag = "InnEpubViewer_Layer_TocAndMark_FrameLayout";
    
	private static boolean debugEnabled = false;
    
    /** 
     * main activity. 
     */
    private InnEpubViewer_Main_Activity mainActivity = null;

    /** 본문뷰의 resource */
    private InnR resources = null;
    
    /**
     * Constructor Override.
     * @param context 컨텍스트
     */
    public InnEpubViewer_SubLayer_Toc_FrameLayout(Context context)
    {
        super(context);
    }

    /**
     * Constructor Override.
     * @param context 컨텍스트
     * @param attrs attribute set
     */
    public InnEpubViewer_SubLayer_Toc_FrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Constructor Override.
     * @param context 컨텍스트
     * @param attrs attribute set
     * @param defStyle style
     */
    public InnEpubViewer_SubLayer_Toc_FrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    

}
