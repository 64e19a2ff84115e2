/*
 * A clickable single-line marquee TextView for one hot-search tag. A click records a press
 * statistic and a tracker event, shrinks the text by 3 as feedback, and starts SearchListActivity
 * with the tag's text as the keyword. The normal size comes back on the next window focus change.
 * The six-argument constructor also precomputes eight anchor positions scaled from a 320-pixel
 * base, and a start and end text size that depend on the direction flag.
 */
package cn.ralrato.gosearch.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrato.gosearch.JbApplication;
import cn.ralrato.gosearch.SearchListActivity;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.PublicDefine;

import com.google.ga.EasyTracker;

import java.util.List;

public class TagCloudView extends TextView implements View.OnClickListener {
    private static final String TAG = "TagCloudView";
    
    /**
     * The size to restore after a press; both constructors set it.
     */
    private float  mOriginalTextSize = 0;
    /**
     * Set by onClick and cleared in dispatchWindowFocusChanged, so each click restores the size
     * once.
     */
    private boolean isPressed;
    private int tagId;
    public List<String> tags;
    public Context mContext;
    public double mScale = 0;
    
    private float mfTextSize = 0;
    private float mfEndTextSize = 0;
    private boolean isMoveFromLeftToRight;
    
    /**
     * pixel is divided by 320, so 480 gives a factor of 1.5 and tagTwoX becomes 300. The factor
     * must be set before initTagPosition runs, or every position stays 0.
     */
    public TagCloudView(Context context,int aTagId,int pixel,String text,int aTextSize,boolean bMoveFromLeftToRight) { 
	    super(context); 
	    mContext = context;
	    tagId = aTagId;            
	    // text must not be null; toString is called on it.
	    setText(text.toString()); 
	    setEllipsize(TextUtils.TruncateAt.MARQUEE); 
	    setSingleLine(true); 
	    
	    //防止大小屏幕显示差异过大
	    mScale = (double)pixel/320.0;
	    // 初始化热门标签初始位置
	    initTagPosition(); 
	    // Set after initTagPosition, which does not read it, so this order is harmless.
	    isMoveFromLeftToRight = bMoveFromLeftToRight;
	    mOriginalTextSize = aTextSize;
	    
	    if (isMoveFromLeftToRight) {
	    	// Left to right grows from 0 to the given size. Otherwise the tag starts at the given
	    	// size and ends at a random 15 to 24: Math.random()*10 cast to int gives 0 to 9, plus
	    	// 15.
	    	mfTextSize = 0;
	    	mfEndTextSize = aTextSize;
	    } else {
		    mfTextSize = aTextSize;
		    mfEndTextSize = (int)(Math.random() * 10) + 15;
	    }
		// params is declared further down the class; Java allows fields to be used before their
		// declaration inside a constructor.
		params = new RelativeLayout.LayoutParams(  
		        RelativeLayout.LayoutParams.WRAP_CONTENT,   
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
        setOnClickListener(this);
		} 
	
	/**
	 * The three-argument form applies the text size at once and skips scaling, positions and
	 * layout params, so tagId stays 0.
	 */
	public TagCloudView(Context context,String text,int aTextSize) { 
	    super(context); 
	    mContext = context;
	    setText(text.toString()); 
	    setEllipsize(TextUtils.TruncateAt.MARQUEE); 
	    setSingleLine(true);     	    	    
	    setOnClickListener(this);
	    setTextSize(aTextSize);
	    
	    mOriginalTextSize = aTextSize;
	} 
       
    // 用来设定标签云的显示样式
    private android.widget.RelativeLayout.LayoutParams params;
    
    // 标签获取与设置
    public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	// 标签被点击时调用：统计点击并以标签文字进行搜索
	public void onClick(View v) {
		// The application context is cast to JbApplication to reach the press statistics.
		JbApplication mApp = (JbApplication)getContext().getApplicationContext();
		mApp.getmStatUtil().updatePressHistory(PublicDefine.PAGETYPE_TAGCLOUD, PublicDefine.STAT_TAG_SEARCH, mApp.getmStatId2PressCountMap());//热门标签使用统计
		EasyTracker.getTracker().trackEvent("search page", "search", "tag word", 1);
	    isPressed = true; 
        // For example, a size of 18 shows as 15 until the next window focus change.
        setTextSize(mOriginalTextSize - 3);	        
    	String  keyword = this.getText().toString();        
    	// The keyword is the displayed text, not the tags list.
    	Common.launchListActivity( getContext(),SearchListActivity.class,keyword,null);        
	} 
	   
    // 用来计算标签显示的位置---tagx和tagy---用来计算这个标签的横坐标和纵坐标---暂时设定了8个点
	private double tagOneX;
	private double tagTwoX;
	private double tagThreeX;
	private double tagFourX;
	private double tagFiveX;
	private double tagSixX;
	private double tagSevenX;
	private double tagEightX;
	
	private double tagOneY;
	private double tagTwoY;
	private double tagThreeY;
	private double tagFourY;
	private double tagFiveY;
	private double tagSixY;
	private double tagSevenY;
	private double tagEightY;

	/**
	 * Reads mScale, which is public. Calling this again after changing mScale recomputes all
	 * sixteen coordinates.
	 */
	public void initTagPosition(){
	    // Offsets are in 320-base units, so a factor of 1.5 puts the sixth tag at 360, 390.
	    
        tagOneX   = 0;
        tagOneY   = 0;
        
        tagTwoX   = mScale*200.0;
        tagTwoY   = 0;
        
        tagThreeX = 0;
        tagThreeY = mScale*130.0;
        
        tagFourX  = mScale*200.0;
        tagFourY  = mScale*100.0;
        
        tagFiveX  = mScale*0.0;
        tagFiveY  = mScale*220.0;
               
        tagSixX   = mScale*240.0;
        tagSixY   = mScale*260.0;
               
        tagSevenX = 0;
        tagSevenY = mScale*240;
        
        tagEightX = mScale*210.0;
        tagEightY = mScale*280.0;
	}

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int screenWidth;
    public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	
	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		super.dispatchWindowFocusChanged(hasFocus);  

	    // Runs on the first focus change after a click, gained or lost, such as when the search
	    // activity takes the window.
	    if (isPressed) { 
	        setTextSize(mOriginalTextSize);
	        // 重置成false，为下次点击做准备
	        isPressed = false; 
	    }
	}
}
