/*
 * Shows a full-screen, swipeable viewer for a list of image URLs passed in the launching intent,
 * starting at a 1-based position. A worker thread downloads the starting image into the cache and
 * then posts message 1, on which the handler rebuilds the URL list and adds the first page to the
 * ViewFlipper. Flings and the previous/next buttons set the showNext/showPrevious flags, post
 * message 0 to show the progress bar, and start a thread that steps pos and prefetches the
 * neighbouring URL. The handler then swaps in that page on message 2 or 3. Downloaded drawables go
 * through a static soft-reference cache, so the handler's second fetch of a URL normally finds it
 * there.
 */
package cn.ralrato.gosearch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.ralrato.gosearch.util.ImageUtils;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.PublicDefine;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 软件图片浏览页面
 * 
 */
public class ImageShotcutBrowserActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener {

	private GestureDetector detector;
	private MyHandler handler;

	private ProgressBar progressBar;
	private ViewFlipper flipper;
	/**
	 * Filled by splitting the "query" extra on '|'; pos counts into it from 1, so the URL on show
	 * is imageUrlList.get(pos - 1).
	 */
	public List<String> imageUrlList = new ArrayList<String>();
	/**
	 * Written on the UI thread by onFling and onClick and read by the thread asyncOnFling starts;
	 * each branch that sets them leaves exactly one true.
	 */
	private boolean showNext, showPrevious;

	/**
	 * 1-based index of the image on show: with five URLs, pos 3 displays "3/5" and maps to list
	 * index 2.
	 */
	int pos = 0;
	/**
	 * Chosen by getNextImage or getPreviousImage on the worker thread, then read by the handler
	 * for messages 2 and 3 to build the new page.
	 */
	private String needLoadUrl;

	// 动画  
    private Animation slideLeftIn;  
    private Animation slideLeftOut;  
    private Animation slideRightIn;  
    private Animation slideRightOut;
    
    /**
     * Keyed by URL and shared by every instance; the soft references let the VM reclaim drawables
     * under memory pressure, after which loadImageFromUrl downloads them again.
     */
    public static Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	private TextView imagePosition;

	private RelativeLayout imageSwitch;
	
   private FrameLayout imageContentPnl;

	//前后切换按钮
    private ImageButton previousButton;
    private ImageButton nextButton;
    
    private static final String TAG = "ImageShotcutBrowserActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		// 去掉信息栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature, which the framework rejects once content has been set.
		setContentView(R.layout.image_shotcut_browser);
		super.setPageType(PublicDefine.PAGETYPE_IMAGESHOTCUT);
		
		// The handler must exist before asyncThreadDownlod, which sends message 0 through it at
		// once.
		initViews();
		// 创建一个handler实例
		handler = new MyHandler();
		
		// 设置下载时的进度条
		asyncThreadDownlod();
	}

	@Override
	public void initViews() {
		// 创建检测手势操作类
		detector = new GestureDetector(this);
		
	    previousButton = (ImageButton) findViewById(R.id.PreviousButton);
		previousButton.setOnClickListener(this);
		
		nextButton = (ImageButton) findViewById(R.id.NextButton);
		nextButton.setOnClickListener(this);
		
		imagePosition=(TextView)findViewById(R.id.ImagePosition);

		progressBar = (ProgressBar) findViewById(R.id.MainProgressBar);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
			
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
    
		// Left-sliding animations serve the first page; getNextImage and getPreviousImage set them
		// again for each step's direction.
		flipper.setInAnimation(slideLeftIn);  
	    flipper.setOutAnimation(slideLeftOut);
	    
	    // 动态设置ImageContentPnl高度
		imageSwitch = (RelativeLayout) findViewById(R.id.imageSwitch);
		// The switch bar's layout height is read here so the image area can be sized from what is
		// left.
		ViewGroup.LayoutParams imageSwitchParams = imageSwitch.getLayoutParams();
	    
		imageContentPnl = (FrameLayout) findViewById(R.id.ImageContentPnl);
		Display display = getWindowManager().getDefaultDisplay();
		Integer winHeight = display.getHeight();
		ViewGroup.LayoutParams params = imageContentPnl.getLayoutParams();
		// The panel gets the window height minus the bar height, e.g. 800 - 60 = 740, written into
		// its params before the first layout pass.
		params.height = winHeight - imageSwitchParams.height;
	}

	@Override
	public void listenViews() {

	}

	/**
	 * Shows the progress bar, then on a worker thread parses the intent extras, downloads the
	 * starting image and posts message 1. Any exception, such as a non-numeric "app_data" or a
	 * position outside the list, is only printed, so message 1 is not sent and the bar stays
	 * visible.
	 */
	private void asyncThreadDownlod() {
		handler.sendEmptyMessage(0);
		new Thread() {
			public void run() {
				try {
					Intent intent = getIntent();
					String allImageUrl = intent.getStringExtra("query");
					String position = intent.getStringExtra("app_data");
					pos = Integer.parseInt(position);
					imageUrlList = getImageUrl(allImageUrl);
					String url = imageUrlList.get(pos - 1);
					// The drawable is not kept here; the call fills imageCache so the handler's
					// own fetch of the same URL can read it from there.
					loadImageFromUrl(url);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public View addImageById(int id) {
		ImageView iv = new ImageView(this);
		iv.setImageResource(id);
		return iv;
	}

	/**
	 * The drawable is set as the background rather than the image, so it is stretched to the
	 * view's bounds.
	 */
	public View addImageByDrawable(Drawable drawable) {
		ImageView iv = new ImageView(this);
		iv.setBackgroundDrawable(drawable);
		return iv;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// dispatchTouchEvent has fed the detector already.
		return super.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Swipes are ignored while a load is in flight, which the visible progress bar marks.
		if (progressBar.getVisibility() == View.VISIBLE) {
			return false;
		}
		// Horizontal travel beyond 20 pixels picks the direction: moving from x=300 to x=250 gives
		// 50 and means next, the reverse gives -50 and means previous. The bar is shown only if a
		// neighbour exists that way.
		if (e1.getX() - e2.getX() > 20) {
			showNext = true;
			showPrevious = false;
			if (pos != imageUrlList.size()) {
				handler.sendEmptyMessage(0);
			}
		} else if (e1.getX() - e2.getX() < -20) {
			showNext = false;
			showPrevious = true;
			if (pos != 1) {
				handler.sendEmptyMessage(0);
			}
		}
		// Also reached when travel is within ±20, in which case the flags keep their previous
		// values.
		asyncOnFling();
		return true;
	}

	/**
	 * Runs the step off the UI thread; only when pos actually moved does it post message 2 (next)
	 * or 3 (previous), and the handler then hides the progress bar.
	 */
	public void asyncOnFling() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
						if (showNext) {
							boolean isNeedShow = getNextImage();
							if (isNeedShow) {
								handler.sendEmptyMessage(2);
							}
						} else if (showPrevious) {
							boolean isNeedShow = getPreviousImage();
							if (isNeedShow) {
								handler.sendEmptyMessage(3);
							}
						}
				} catch (Exception e) {
					Log.e("error", e.getMessage());
				}
			}
		};
		thread.start();
	}

	/**
	 * Created in onCreate with no looper argument, so it runs on the main thread and all flipper
	 * and text changes happen there.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 对消息进行操作
			switch (msg.what) {
			// Message 0 only shows the progress bar; the view is looked up again rather than taken
			// from the field.
			case 0:
				progressBar = (ProgressBar) ImageShotcutBrowserActivity.this
						.findViewById(R.id.MainProgressBar);
				progressBar.setVisibility(View.VISIBLE);
				break;
			// Rebuilds pos and the list from the intent on the UI thread, replacing what the
			// worker set; the drawable comes from imageCache unless it was reclaimed meanwhile.
			case 1:
				progressBar = (ProgressBar) ImageShotcutBrowserActivity.this
						.findViewById(R.id.MainProgressBar);
				progressBar.setVisibility(View.GONE);
				Intent intent = getIntent();
				String allImageUrl = intent.getStringExtra("query");
				String position = intent.getStringExtra("app_data");
				pos = Integer.parseInt(position);
				imageUrlList = getImageUrl(allImageUrl);
				String url = imageUrlList.get(pos - 1);
				flipper.addView(addImageByDrawable(loadImageFromUrl(url)));
				flipper.showNext();
				imagePosition.setText(String.valueOf(pos)+"/"+imageUrlList.size());
				break;
			case 2:
				progressBar = (ProgressBar) ImageShotcutBrowserActivity.this.findViewById(R.id.MainProgressBar);
				progressBar.setVisibility(View.GONE);
				// Only the page on show is kept, to slide out as the new one comes in.
				if (flipper.getChildCount() > 1) {
					flipper.removeViewAt(0);
				}
				// needLoadUrl and pos were already advanced by getNextImage before this message
				// was posted.
				flipper.addView(addImageByDrawable(loadImageFromUrl(needLoadUrl)));
				flipper.showNext();
				imagePosition.setText(String.valueOf(pos)+"/"+imageUrlList.size());
				break;
			// Same steps as message 2; the direction shows only in the animations getPreviousImage
			// set on the flipper.
			case 3:
				progressBar = (ProgressBar) ImageShotcutBrowserActivity.this.findViewById(R.id.MainProgressBar);
				progressBar.setVisibility(View.GONE);
				if (flipper.getChildCount() > 1) {
					flipper.removeViewAt(0);
				}
				flipper.addView(addImageByDrawable(loadImageFromUrl(needLoadUrl)));
				flipper.showNext();
				imagePosition.setText(String.valueOf(pos)+"/"+imageUrlList.size());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	

	/**
	 * Downloads an image into the static cache shared by all instances, again when its cached copy
	 * was collected or missing. If the stream cannot be decoded, ImageUtils is tried next. An
	 * exception leaves the URL uncached and returns null.
	 */
	protected Drawable loadImageFromUrl(String imageUrl) {
		InputStream is=null;
		Drawable d = null;
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// A cleared reference leaves d null, which falls through to a fresh download below.
			if(softReference.get()!=null){
				d=softReference.get();
			}
		}
		if (d == null) {
			try {
				is = new URL(imageUrl).openStream();
				// The second argument is only a source name for the decoder.
				d = Drawable.createFromStream(is, "image.png");
				if(d==null){
					d=ImageUtils.getImageFromNet(imageUrl);
				}
				// A null drawable is cached too; a later lookup gets null from the reference and
				// downloads again.
				imageCache.put(imageUrl, new SoftReference<Drawable>(d));
				is.close();
			} catch (Exception e) {
				if(is!=null){
					try {
						is.close();
					} catch (IOException e1) {
					}	
				}
			}
		}
		return d;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent evt) {
		detector.onTouchEvent(evt);
		return super.dispatchTouchEvent(evt);
	}

	/**
	 * Splits on a literal '|' (escaped because split takes a regex): "a|b|c" gives three entries,
	 * and trailing empty strings are dropped, so "a|b|" gives two.
	 */
	public List<String> getImageUrl(String allUrl) {
		List<String> imageUrlList = new ArrayList<String>();
		String[] urlArr = allUrl.split("\\|");
		for (int i = 0; i < urlArr.length; i++) {
			imageUrlList.add(urlArr[i]);
		}
		return imageUrlList;
	}
	/**
	 * Buttons take the same path as a fling, showing the bar only when a neighbour exists; unlike
	 * onFling, clicks are not blocked while the bar is visible.
	 */
	@Override
	public void onClick(View v) {
		if (previousButton == v) {
			showNext = false;
			showPrevious = true;
			if (pos != 1) {
				handler.sendEmptyMessage(0);
			}
		} else if(nextButton == v){
			showNext = true;
			showPrevious = false;
			if (pos != imageUrlList.size()) {
				handler.sendEmptyMessage(0);
			}
		}
		asyncOnFling();
	}

	/**
	 * Synchronized on the activity so two workers do not interleave changes to pos and
	 * needLoadUrl. At pos 1 it returns false and changes only the animations; at pos 3 it
	 * downloads list index 1 and sets pos to 2.
	 */
	public synchronized boolean getPreviousImage() {
		boolean hasPrevious=true;
		flipper.setInAnimation(slideRightIn);
		flipper.setOutAnimation(slideRightOut);
		if (pos == 1) {
			hasPrevious=false;
		}else{
			String url=null;
			url = imageUrlList.get((pos - 1) - 1);	
			needLoadUrl=url;
			loadImageFromUrl(url);
			pos=pos-1;
		}
		return hasPrevious;
	}
	/**
	 * At pos equal to the list size, e.g. 5 of 5, it returns false; at pos 2 it downloads index 2,
	 * the third URL, and sets pos to 3.
	 */
	public synchronized boolean getNextImage() {
		boolean hasNext=true;
		flipper.setInAnimation(slideLeftIn);
		flipper.setOutAnimation(slideLeftOut);
		if (pos == imageUrlList.size()) {
			hasNext=false;
		}else{
			String url=null;
			url = imageUrlList.get(pos);
			needLoadUrl=url;
			loadImageFromUrl(url);
			pos=pos+1;
		}
		return hasNext;
	}

}
