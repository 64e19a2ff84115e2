/*
 * Shows a recommendation page of up to three endlessly scrolling image galleries, each paired with
 * a detail panel for its selected entry. onCreate shows a waiting layout, and changeLayout starts
 * a worker thread that reads recommendation XML from a cached file or POSTs to a server, parses it
 * with GalleryDataHandler into three lists keyed by record type, and reports back through
 * mHandler. handleMessage runs on the main thread and shows a progress dialog, the error panel
 * with retry, or swaps to the content layout and builds the galleries. Gallery adapters report
 * Integer.MAX_VALUE items and reduce positions modulo the list size, while icons come from
 * JbApplication's shared soft-reference cache, with missing ones fetched by an AsyncTask that
 * refreshes the adapter. mState keeps the last message code, and the options menu's refresh item
 * depends on it.
 */
package cn.ralrato.gosearch;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.FileUtils;
import cn.ralrato.gosearch.util.HttpUtils;
import cn.ralrato.gosearch.util.ImageUtils;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.PublicDefine;
import cn.ralrato.gosearch.util.SAXBaseHandler;
import cn.ralrato.gosearch.util.SystemUtils;

import com.google.ga.EasyTracker;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

/**
 * <p>
 * 推荐主页
 * </p>
 */
public class RecommendActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, Handler.Callback {
    private static final String TAG = "RecommendActivity";
    /**
     * Holds the five text and rating views of one detail panel; getSoftDetailView stores it on the
     * panel with setTag, so each panel's children are looked up only once.
     */
    class SoftDetailViewHolder {
        TextView title;
        TextView price;
        RatingBar rate;
        TextView installs;
        TextView intro;
    }

    /**
     * initViews reassigns this and the other title-bar fields after each setContentView, so they
     * always point at the views of the layout currently shown.
     */
    ImageButton mHomeButton;
    /**
     * 页面标题栏
     */
    TextView mTitleTxtView;

    /**
     * 搜索按钮
     */
    ImageButton mSearchButton;

    /**
     * Gallery 1
     */
    private Gallery mGallery1;

    /**
     * Gallery 2
     */
    private Gallery mGallery2;

    /**
     * Gallery 3
     */
    private Gallery mGallery3;

    /**
     * Gallery 1 Adapter
     */
    private GalleryAdapter mGalleryAdapter1;

    /**
     * Gallery 2 Adapter
     */
    GalleryAdapter mGalleryAdapter2;

    /**
     * Gallery 3 Adapter
     */
    GalleryAdapter mGalleryAdapter3;

    /**
     * Detail panels shown under each gallery; onClick compares the clicked view against these to
     * find which gallery's selected entry to open.
     */
    private View mSoftdetailView1;
    View mSoftdetailView2;
    View mSoftdetailView3;

    /**
     * Filled by getSoftDetailView in initGallery1/2/3 and read by onItemSelected to redraw the
     * matching panel.
     */
    private SoftDetailViewHolder mViewHolder1;
    SoftDetailViewHolder mViewHolder2;
    SoftDetailViewHolder mViewHolder3;

    /**
     * 主推荐页面的数据
     */
    private Vector<GalleryData> mGallerysData1;

    /**
     * 相关推荐页面的数据
     */
    Vector<GalleryData> mGallerysData2;

    /**
     * 游戏推荐页面的数据
     */
    Vector<GalleryData> mGallerysData3;

    /** 网络链接异常页面 */
    private LinearLayout mConnectErrorLayout;

    /** 重试按钮 */
    private Button mRetryButton;

    /** 当前页面的第一个Gallery选中的位置 */
    private int mGallery1SelectPosition;

    /** 当前页面的第二个Gallery选中的位置 */
    private int mGallery2SelectPosition;

    /** 当前页面的第三个Gallery选中的位置 */
    private int mGallery3SelectPosition;

    /** 主线程等待窗口 */
    private Dialog mProgressDialog;
    /**
     * The worker thread always sends START first, then exactly one of ERROR or GALLERY_INIT;
     * handleMessage reacts to each and records it in mState.
     */
    public static final int MSG_GALLERYDATA_INIT_START = 10;
    public static final int MSG_GALLERYDATA_INIT_ERROR = 11;
    public static final int MSG_GALLERY_INIT = 12;
    /**
     * Built while the activity is constructed on the main thread, so it binds to the main looper
     * and handleMessage runs there even for messages sent from the loading thread.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Code of the last handled message, 0 before any arrives; the options menu enables and runs
     * refresh only while it equals MSG_GALLERYDATA_INIT_ERROR.
     */
    private int mState = 0;

    /**
     * Placeholder icon returned when an entry has no image URL, when its image is not cached yet,
     * or when initGalleryImages gets no image.
     */
    private Drawable mDefaultDrawable = null;

    /**
     * Passed to HttpUtils.doPost for the server request; dispose disconnects it when it is
     * non-null.
     */
    HttpURLConnection mConn = null;

    /**
     * Set in _onCreate and used by GalleryAdapter.getView to inflate gallery items.
     */
    private LayoutInflater mInflater;

    /**
     * Values of a record's recommtype element that route it to list 1, 2 or 3; endElement puts any
     * other value into list 1.
     */
    private static final String TYPE_RECOMMEND1 = "1";
    private static final String TYPE_RECOMMEND2 = "2";
    private static final String TYPE_RECOMMEND3 = "3";
    
    /**
     * Keys under which endDocument publishes the three lists and initGalleryData reads them back.
     */
    private static final String KEY_RECORDS1 = "Records_1";
    private static final String KEY_RECORDS2 = "Records_2";
    private static final String KEY_RECORDS3 = "Records_3";

    /** XML的标签 */
    private static final String XML_NODE_RECORD_START = "Record";
    /**
     * Element names matched case-insensitively in characters; contentUrl is recognized but its
     * text is discarded.
     */
    private static final String XML_NODE_ID = "softid";
    private static final String XML_NODE_NAME = "name";
    private static final String XML_NODE_CURL = "contentUrl";
    private static final String XML_NODE_PRICE = "price";
    private static final String XML_NODE_DOWNLOADTIME = "downloadTime";
    private static final String XML_NODE_ABSTRACT = "abstract";
    private static final String XML_NODE_RATE = "goodrate";
    private static final String XML_NODE_IURL = "image";
    private static final String XML_NODE_RECOMMENDTYPE = "recommtype";
    private static final String XML_NODE_TYPE1 = "type1";

    /** 使用SAX方式解析Recommend的XML */
    private GalleryDataHandler mXMLHandler = new GalleryDataHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setPageType(PublicDefine.PAGETYPE_RECOMMEND);
        // 初始化变量
        _onCreate();

        // The waiting layout goes up first, and its title bar and error panel are bound before the
        // worker starts, because an error message from that thread shows mConnectErrorLayout and
        // needs it already looked up.
        setContentView(R.layout.recommend_wait);

        initViews();
        initConnectErrorAreaViews();
        changeLayout();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Dismissing a dialog that is still showing keeps its window from outliving the destroyed
        // activity.
        dispose();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 初始化变量
     * 
     * @return 初始化状态
     */
    public boolean _onCreate() {
        // Must run before any gallery is built, since getView inflates through mInflater and uses
        // the placeholder; always returns true.
        mInflater = LayoutInflater.from(mContext);
        mDefaultDrawable = getResources().getDrawable(R.drawable.img_unload_bg);
        return true;
    }

    /**
     * 释放资源
     */
    public void dispose() {
        if (mConn != null) {
            mConn.disconnect();
        }
        mXMLHandler = null ;
    }

    /**
     * 所有数据存取，网络请求、DB存取都在Thread里面独立处理 页面布局从页面等待切换到页面显示
     */
    public void changeLayout() {
        // Loading runs on its own thread because initGalleryData may do file and network I/O;
        // results reach the views only through mHandler messages, which are handled on the main
        // thread.
        Thread thread = new Thread() {
            public void run() {
                try {
                    // 发送初始化启动消息
                    Message msg = new Message();
                    // START goes out before loading begins so the progress dialog appears while
                    // the data is fetched.
                    msg.what = MSG_GALLERYDATA_INIT_START;
                    mHandler.sendMessage(msg);
                    // False when no XML text came back or when list 1 is missing or empty after
                    // parsing.
                    boolean result = initGalleryData();  
                    if (result == false) {// 数据获取或网络请求返回异常
                        // 发送异常回执信息
                        msg = new Message();
                        msg.what = MSG_GALLERYDATA_INIT_ERROR;
                        mHandler.sendMessage(msg);
                    } else {
                        // 发送数据加载完成的消息
                        msg = new Message();
                        msg.what = MSG_GALLERY_INIT;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A failure while loading ends like a failed load: the error panel with retry.
                    mHandler.sendEmptyMessage(MSG_GALLERYDATA_INIT_ERROR);
                }
            }
        };
        // Every call starts a new thread; the retry button and the refresh menu item call this
        // again after a failure.
        thread.start();
    }

    @Override
    public void initViews() {
        mHomeButton = (ImageButton) findViewById(R.id.HomeButton);
        mHomeButton.setOnClickListener(this);

        mSearchButton = (ImageButton) findViewById(R.id.SearchButton);
        mSearchButton.setOnClickListener(this);

        mTitleTxtView = (TextView) findViewById(R.id.MainTopTitle);

        // 进一步修改主页面标题栏的当前日期显示
        String sMsg = getResources().getString(R.string.recommend_toptitle);
        // The title shows the page title on one line and the current date on a second line.
        String sDate = Common.getFromatSystemTime();
        String sMsgFull = sMsg + "\n" + sDate;
        SpannableStringBuilder style = new SpannableStringBuilder(sMsgFull);
        // The span runs from the date's start to the end of the text; for a 4-character title,
        // sMsgFull is title, newline, date, so start is 5 and only the date is drawn at size 12.
        int start = sMsgFull.indexOf(sDate);
        int end = sMsgFull.length();
        style.setSpan(new AbsoluteSizeSpan(12), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTitleTxtView.setText(style);
    }

    /**
     * 网络链接异常页面初始化
     */
    public void initConnectErrorAreaViews() {
        // These views belong to the waiting layout; onClick matches the retry button by identity.
        mConnectErrorLayout = (LinearLayout) findViewById(R.id.ConnectErrorLayout);
        mRetryButton = (Button) findViewById(R.id.RetryButton);
        mRetryButton.setOnClickListener(this);
    }

    @Override
    public void listenViews() {
    }

    /**
     * 初始化从网络上获得的Galleryxml数据
     * 
     * @return 返回是否成功
     * @throws Exception
     */
    public boolean initGalleryData() throws Exception {

        // If the check does not report a timeout, the cached recommend.xml in the files directory
        // is read; otherwise the server is queried.
        boolean isTimeout = isLocalCheckTimeOut("recommend_check_time", 0L);
        String xmlString;
        if ( !isTimeout ) {
            //未超时加载缓存数据
            xmlString = getRecommendData("recommend.xml", true);
        } else {
            //超时重新加载网络数据
            String url = getString(R.string.url_recommend1);
            xmlString = getRecommendData(url, false);
        }
        // getRecommendData returns an empty string on any read or request error, so this also
        // covers I/O failures.
        if (TextUtils.isEmpty(xmlString)) {
            return false;
        }
        mXMLHandler.parse(xmlString);

        // Only list 1 is required; lists 2 and 3 may be null or empty, and initGallery then hides
        // their sections.
        mGallerysData1 = mXMLHandler.mHashMap.get(KEY_RECORDS1);
        if (mGallerysData1 == null || mGallerysData1.isEmpty()) {
            return false;
        }
        
        // Only freshly downloaded XML is written, and only after list 1 has passed the check
        // above, so a reply without list 1 never replaces the cached file.
        if (isTimeout) {
            //保存xml文件
            FileUtils.writeTextFile(mContext.getFilesDir() + "/recommend.xml", xmlString);
        }
        
        mGallerysData2 = mXMLHandler.mHashMap.get(KEY_RECORDS2);
        mGallerysData3 = mXMLHandler.mHashMap.get(KEY_RECORDS3);

        return true;
    }

    /**
     * 初始化Gallery列表中显示的图片对象
     * 
     * @return 返回是否成功
     */
    private boolean initGalleryImages() {
        Drawable gallerImg;
        // 前4项的图片加入下载队列
        for (int i = 0; i < 4; i++) {
            String iUrl = mGallerysData1.get(i).iUrl;
            if (!TextUtils.isEmpty(iUrl)) {
                JbApplication.mDownloadImagesQueue.add(iUrl);
            }
        }

        try {
            int num = JbApplication.mDownloadImagesQueue.size();
            for (int i = 0; i < num; i++) {
                gallerImg = null;
                String iUrl = JbApplication.mDownloadImagesQueue.take();
                if (JbApplication.mImagesCache.containsKey(iUrl)) {
                    continue;
                }

                gallerImg = ImageUtils.getImageFromNet(iUrl);

                if (gallerImg == null) {
                    gallerImg = mDefaultDrawable;
                }
                JbApplication.mImagesCache.put(iUrl, new SoftReference<Drawable>(
                        gallerImg));
            }

            return true;
        } catch (Exception e) {
            Log.e("fuck", e.getMessage());
            return true;
        } finally {
            JbApplication.mDownloadImagesQueue.clear();
        }
    }

    /**
     * 加载内容
     */
    public void initGallery() {
        // Gallery脚本的初始化，并设置对象和脚本联动
        mGallery1 = (Gallery) findViewById(R.id.EssentialSoftGallery);
        // Each of the three sections repeats the same pattern: wire the gallery if its list has
        // entries, otherwise hide its title, gallery and detail panel.
        mSoftdetailView1 = (LinearLayout) findViewById(R.id.SoftdetailItemLayout);
        LinearLayout title1 = (LinearLayout) findViewById(R.id.EssentialTitleLayout);
        RelativeLayout gallery1 = (RelativeLayout) findViewById(R.id.EssentialSoftGalleryLayout); 
        if (mGallerysData1 != null && mGallerysData1.size() != 0) {
            Log.i(TAG, "gallery1 size: " + mGallerysData1.size());
            initGallery1();
        } else {
            mSoftdetailView1.setVisibility(View.GONE);
            title1.setVisibility(View.GONE);
            gallery1.setVisibility(View.GONE);
        }

        // Gallery脚本的初始化，并设置对象和脚本联动
        mGallery2 = (Gallery) findViewById(R.id.RelatedSoftGallery);
        mSoftdetailView2 = (LinearLayout) findViewById(R.id.SoftdetailItemLayout2);
        LinearLayout title2 = (LinearLayout) findViewById(R.id.RelatedTitleLayout);
        RelativeLayout gallery2 = (RelativeLayout) findViewById(R.id.RelatedSoftGalleryLayout); 
        if (mGallerysData2 != null && mGallerysData2.size() != 0) {
            Log.i(TAG, "gallery2 size: " + mGallerysData2.size());
            initGallery2();
        } else {
            mSoftdetailView2.setVisibility(View.GONE);
            title2.setVisibility(View.GONE);
            gallery2.setVisibility(View.GONE);
        }

        // Gallery脚本的初始化，并设置对象和脚本联动
        mGallery3 = (Gallery) findViewById(R.id.GameGallery);
        mSoftdetailView3 = (LinearLayout) findViewById(R.id.SoftdetailItemLayout3);
        LinearLayout title3 = (LinearLayout) findViewById(R.id.GameTitleLayout);
        RelativeLayout gallery3 = (RelativeLayout) findViewById(R.id.GameGalleryLayout); 
        if (mGallerysData3 != null && mGallerysData3.size() != 0) {
            Log.i(TAG, "gallery3 size: " + mGallerysData3.size());
            initGallery3();
        } else {
            mSoftdetailView3.setVisibility(View.GONE);
            title3.setVisibility(View.GONE);
            gallery3.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化Gallery1
     */
    public void initGallery1() {
        // The adapter gets the data vector itself, so the adapter and mGallerysData1 read the same
        // entries.
        mGalleryAdapter1 = new GalleryAdapter(mContext, mGallerysData1);
        mGallery1.setAdapter(mGalleryAdapter1);
        mGallery1.setOnItemSelectedListener(this);
        mGallery1.setOnItemClickListener(this);
        // The holder is fetched before the selection is set, because the selection callback
        // redraws the panel through mViewHolder1.
        mViewHolder1 = getSoftDetailView(mSoftdetailView1);
        // Starting deep in the virtual range lets the user scroll left as well as right; with 8
        // entries the start is 800000, and 800000 % 8 = 0, so the first entry is selected.
        mGallery1.setSelection(mGallerysData1.size() * 100000);
        mSoftdetailView1.setOnClickListener(this);
    }

    /**
     * 初始化Gallery2
     */
    public void initGallery2() {
        // Gallery监听器的实现
        mGallery2.setOnItemSelectedListener(this);
        mGallery2.setOnItemClickListener(this);

        mGalleryAdapter2 = new GalleryAdapter(mContext, mGallerysData2);
        mGallery2.setAdapter(mGalleryAdapter2);

        mViewHolder2 = getSoftDetailView(mSoftdetailView2);
        // 设置位置
        mGallery2.setSelection(mGallerysData2.size() * 100000);
        mSoftdetailView2.setOnClickListener(this);
    }

    /**
     * 初始化Gallery3
     */
    public void initGallery3() {
        // Gallery监听器的实现
        mGallery3.setOnItemSelectedListener(this);
        mGallery3.setOnItemClickListener(this);

        mGalleryAdapter3 = new GalleryAdapter(mContext, mGallerysData3);
        mGallery3.setAdapter(mGalleryAdapter3);

        mViewHolder3 = getSoftDetailView(mSoftdetailView3);
        // 设置位置
        mGallery3.setSelection(mGallerysData3.size() / 2);
        // This second call sets the start position; as in the other galleries it reduces to index
        // 0.
        mGallery3.setSelection(mGallerysData3.size() * 100000);

        mSoftdetailView3.setOnClickListener(this);
    }

    /**
     * The three panels share the same child ids, so each lookup is done inside the given panel; a
     * holder already stored in the panel's tag is reused.
     */
    private SoftDetailViewHolder getSoftDetailView(View aView) {
        SoftDetailViewHolder retViewHolder = (SoftDetailViewHolder) aView.getTag();
        if (retViewHolder == null) {
            retViewHolder = new SoftDetailViewHolder();
            retViewHolder.title = (TextView) aView
                    .findViewById(R.id.EssentialSoftTitleTxtView);
            retViewHolder.price = (TextView) aView
                    .findViewById(R.id.EssentialSoftPriceTxtView);
            retViewHolder.rate = (RatingBar) aView
                    .findViewById(R.id.EssentialSoftRatingBar);
            retViewHolder.installs = (TextView) aView
                    .findViewById(R.id.EssentialSoftInstallNumTxtView);
            retViewHolder.intro = (TextView) aView
                    .findViewById(R.id.EssentialSoftIntroInfoTxtView);
            aView.setTag(retViewHolder);
        }
        return retViewHolder;
    }

    private void setSoftDetailView(SoftDetailViewHolder aViewHolder,
            GalleryData aData, int position) {

        // The title carries a 1-based rank; position 2 with name "Foo" shows "3. Foo".
        aViewHolder.title.setText((position + 1) + ". " + aData.name);
        aViewHolder.price.setText(aData.price);
        aViewHolder.rate.setRating(aData.goodrate);

        String sInstllTxt = getString(R.string.recommend_page_install);
        aViewHolder.installs.setText(sInstllTxt + " " + aData.downloadTime);

        String introText = getString(R.string.recommend_page_intro);
        int color = getResources().getColor(R.color.recommend_detail_title_color);
        String intro = introText + aData.intro;
        // Only the label prefix is colored: the span covers indices 0 to the label's length, and
        // the entry's abstract text follows uncolored.
        SpannableStringBuilder style = new SpannableStringBuilder(intro);
        style.setSpan(new ForegroundColorSpan(color), 0, introText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        aViewHolder.intro.setText(style);
    }

    @Override
    public void onClick(View v) {
        // Search and home open their pages with launchClearTopActivity and then finish this
        // activity.
        if (mSearchButton == v) {
            Common.launchClearTopActivity(mContext, SearchPageActivity.class);
            finish();
        } else if (mHomeButton == v) {
            Common.launchClearTopActivity(mContext, GosearchActivity.class);
            finish();
        } else if (mSoftdetailView1 == v) {
            // mGallery1SelectPosition is already reduced modulo the list size by onItemSelected,
            // so it indexes the real list.
            if (mGallerysData1 != null) {
                String softTitle = mGallerysData1.get(mGallery1SelectPosition).name;
                String softId = mGallerysData1.get(mGallery1SelectPosition).softid;
                BaseActivity.launchDetailPageActivity(mContext, softTitle, softId);

                // 更新用户点击记录
                mApp.getmStatUtil().updatePressHistory(mPageType,
                        PublicDefine.STAT_RECOMMENDPAGE_MUST_HAVE, mApp.getmStatId2PressCountMap());
                
                // Google Anlytics
                EasyTracker.getTracker().trackEvent(
                        "recommend page",
                        "recommend",
                        "must have apps", 1);
            }
        } else if (mSoftdetailView2 == v) {
            if (mGallerysData2 != null) {
                String softTitle = mGallerysData2.get(mGallery2SelectPosition).name;
                String softId = mGallerysData2.get(mGallery2SelectPosition).softid;
                BaseActivity.launchDetailPageActivity(mContext, softTitle, softId);

                // 更新用户点击记录
                mApp.getmStatUtil().updatePressHistory(mPageType,
                        PublicDefine.STAT_RECOMMENDPAGE_INTERESTED_APPS, mApp.getmStatId2PressCountMap());
                
                // Google Anlytics
                EasyTracker.getTracker().trackEvent(
                        "recommend page",
                        "recommend",
                        "interested apps", 1);
                
            }
        } else if (mSoftdetailView3 == v) {
            if (mGallerysData3 != null) {
                String softTitle = mGallerysData3.get(mGallery3SelectPosition).name;
                String softId = mGallerysData3.get(mGallery3SelectPosition).softid;
                BaseActivity.launchDetailPageActivity(mContext, softTitle, softId);

                // 更新用户点击记录
                mApp.getmStatUtil().updatePressHistory(mPageType,
                        PublicDefine.STAT_RECOMMENDPAGE_GAMES, mApp.getmStatId2PressCountMap());
                
                // Google Anlytics
                EasyTracker.getTracker().trackEvent(
                        "recommend page",
                        "recommend",
                        "recommended games", 1);
                
            }
        } else if (mRetryButton == v) {
            // 重试
            boolean isNetOk = SystemUtils.checkNetworkInfo(mContext);
            // Retry does nothing while the network check fails, so the error panel stays visible
            // until a retry finds a network.
            if (isNetOk) {
                // 隐藏网络异常提示
                mConnectErrorLayout.setVisibility(View.INVISIBLE);
                // 重新加载数据
                changeLayout();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Gallery positions are virtual; with 5 entries, position 500003 becomes 500003 % 5 = 3,
        // the adapter highlights index 3 and the panel shows entry 3 as "4. name".
        if (parent == mGallery1) {
            int i = position % mGallerysData1.size();
            // notifyDataSetChanged makes getView redraw the visible items, so only the new index
            // gets the selected background.
            mGalleryAdapter1.setSelectPostion(i);
            mGalleryAdapter1.notifyDataSetChanged();

            setSoftDetailView(mViewHolder1, mGallerysData1.get(i), i);
            // Stored for onClick, which opens this entry when the detail panel is tapped.
            mGallery1SelectPosition = i;

            return;
        }
        if (parent == mGallery2) {
            int i = position % mGallerysData2.size();
            mGalleryAdapter2.setSelectPostion(i);
            mGalleryAdapter2.notifyDataSetChanged();

            setSoftDetailView(mViewHolder2, mGallerysData2.get(i), i);
            mGallery2SelectPosition = i;
            return;
        }
        if (parent == mGallery3) {
            int i = position % mGallerysData3.size();
            mGalleryAdapter3.setSelectPostion(i);
            mGalleryAdapter3.notifyDataSetChanged();

            setSoftDetailView(mViewHolder3, mGallerysData3.get(i), i);
            mGallery3SelectPosition = i;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (parent == mGallery1) {
            // Only gallery 1 recovers from losing its selection; virtual position 5 maps to index
            // 5 % size, e.g. index 2 for a 3-entry list.
            mGallery1.setSelection(5);
        }
    }

    @Override
    public boolean handleMessage(Message aMsg) {
        // Recorded before the switch, so the menu sees every state, including START while loading.
        mState = aMsg.what;

        switch (aMsg.what) {
            case MSG_GALLERYDATA_INIT_START:
                // The wait text is stored before the base class builds dialog 8, which is then
                // shown until ERROR or GALLERY_INIT dismisses it.
                DIALOG_MESSAGE = mContext.getString(R.string.recommend_wait);
                mProgressDialog = super.onCreateDialog(8);
                mProgressDialog.show();
                break;
            // 数据异常回执
            case MSG_GALLERYDATA_INIT_ERROR:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The error panel sits in the waiting layout, which stays on screen in this case;
                // retry hides it again.
                mConnectErrorLayout.setVisibility(View.VISIBLE);
                break;
            // 数据展示
            case MSG_GALLERY_INIT:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Replacing the content view discards the waiting layout, so initViews looks up
                // the title-bar views again before the galleries are built.
                setContentView(R.layout.recommend_activity);
                initViews();
                listenViews();
                initGallery();
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well, which for a plain
        // Handler does nothing.
        return false;
    }

    /**
     * 获取Recommend XML数据
     * 
     * @param aFilePath
     *            本地文件名或XML的网络路径
     * @param bLocal
     *            是否从本地读取
     * @return XML数据
     */
    private String getRecommendData(String aFilePath, boolean bLocal) {
        // Any exception is logged and leaves the empty string, which initGalleryData treats as
        // failure.
        String retString = "";
        try {
            if (bLocal) {
                // 从files目录获得xml文件流
                InputStream is = ImageUtils.getFileStreamFromFilesDir(mContext, aFilePath);
                retString = Common.inputStream2String(is);
                is.close();
            } else {
                // The server gets the installed package list and the device locale as the POST
                // body.
                String data = getRecommndPostData();

                retString = HttpUtils.doPost(mContext, mConn, aFilePath, data);
            }

        } catch (Exception e) {
            Log.e(TAG, "getRecommendData error!" + e.getMessage());
        }

        return retString;
    }

    private Map<String, GalleryData> parseRecommendXML(InputStream aInStream) {

        Map<String, GalleryData> lRetMap = new HashMap<String, RecommendActivity.GalleryData>();
        int cnt = 0;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(aInStream, "UTF-8");
            // 当前事件
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.END_TAG:
                        if (XML_NODE_RECORD_START.equalsIgnoreCase(parser.getName()) && cnt != 0) {
                        }
                        break;
                    default:
                        break;
                }

                // 开始下一个元素
                eventType = parser.next();
            }
            if (aInStream != null) {
                aInStream.close();
            }
        } catch (Exception e) {
            Log.e("fukck", e.getMessage().toString());
        }
        return lRetMap;
    }

    private boolean parseRecommendXML(String xml) {
        mXMLHandler.parse(xml);
        return true;
    }

    /**
     * 加载URL用POST_DATA列表
     * 
     * @return
     * @throws Exception
     */
    private String getRecommndPostData() throws Exception {
        // Produces "packname=<installed list>&lang=<language>_<country>", both locale parts
        // lowercased; a zh_CN device sends lang=zh_cn.
        String retString = "packname=";
        retString = retString + SystemUtils.getInstalledListPkgName(mContext);

        String lang = getResources().getConfiguration().locale.getLanguage()
                .toLowerCase();
        String country = getResources().getConfiguration().locale.getCountry()
                .toLowerCase();
        String langs = "&lang=" + lang + "_" + country;
        retString = retString + langs;

        return retString;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Tapping an icon opens its entry directly, reducing the tapped virtual position modulo
        // the list size; statistics and analytics are recorded as for the detail panels.
        if (parent == mGallery1) {
            int i = position % mGallerysData1.size();
            String softTitle = mGallerysData1.get(i).name;
            String softId = mGallerysData1.get(i).softid;
            BaseActivity.launchDetailPageActivity(mContext, softTitle, softId);

            // 更新用户点击记录
            mApp.getmStatUtil().updatePressHistory(mPageType, PublicDefine.STAT_RECOMMENDPAGE_MUST_HAVE,
                    mApp.getmStatId2PressCountMap());
            
            // Google Anlytics
            EasyTracker.getTracker().trackEvent(
                    "recommend page",
                    "recommend",
                    "must have apps", 1);
        } else if (parent == mGallery2) {
            int i = position % mGallerysData2.size();
            String softTitle = mGallerysData2.get(i).name;
            String softId = mGallerysData2.get(i).softid;
            BaseActivity.launchDetailPageActivity(mContext, softTitle, softId);

            // 更新用户点击记录
            mApp.getmStatUtil().updatePressHistory(mPageType, PublicDefine.STAT_RECOMMENDPAGE_INTERESTED_APPS,
                    mApp.getmStatId2PressCountMap());
            
            // Google Anlytics
            EasyTracker.getTracker().trackEvent(
                    "recommend page",
                    "recommend",
                    "interested apps", 1);
        } else if (parent == mGallery3) {
            int i = position % mGallerysData3.size();
            String softTitle = mGallerysData3.get(i).name;
            String softId = mGallerysData3.get(i).softid;
            BaseActivity.launchDetailPageActivity(mContext, softTitle, softId);

            // 更新用户点击记录
            mApp.getmStatUtil().updatePressHistory(mPageType, PublicDefine.STAT_RECOMMENDPAGE_GAMES,
                    mApp.getmStatId2PressCountMap());

            // Google Anlytics
            EasyTracker.getTracker().trackEvent(
                    "recommend page",
                    "recommend",
                    "recommended games", 1);
        }
    }

    /**
     * 推荐Gallery对象
     */
    protected class GalleryData {
        /**
         * Text fields are filled by GalleryDataHandler.characters, which appends to them, so they
         * start as empty strings rather than null.
         */
        public String softid;
        public String name;
        public String intro = "";
        public String price;
        public float goodrate;
        public String downloadTime;
        public String iUrl;
        public String rtype;
        public String type;
        Drawable mDrawable;

        /**
         * Every field is reset through init, which overrides the field initializers; intro starts
         * as a single space, so parsed abstract text follows a leading space.
         */
        GalleryData() {
            init();
        }

        public void init() {
            softid = "";
            name = "";
            intro = " ";
            price = "";
            goodrate = 0.0F;
            downloadTime = "";
            iUrl = "";
            rtype = "";
            type = "";
            mDrawable = null;
        }
    }

    /**
     * 推荐Gallery 图片的适配类
     */
    class GalleryAdapter extends BaseAdapter {
        /**
         * Shadows the activity's mContext inside the adapter.
         */
        private Context mContext;
        /** Gallery的图片list */
        private Vector<GalleryData> mImageList;
        /** 当前选中的状态 */
        private int mSelectPostion = 100;

        /**
         * 图片的适配类的构造子
         * 
         * @param aContext
         *            Context对象
         * @param aImageList
         *            Gallery数据的list
         */
        public GalleryAdapter(Context aContext,
                Vector<GalleryData> aImageList) {
            mContext = aContext;
            mImageList = aImageList;
        }

        /**
         * 添加数据到list里
         * 
         * @param photo
         *            GalleryData类型对象
         */
        public void addPhoto(GalleryData photo) {
            // Appends to the vector passed to the constructor, which is the activity's list for
            // that gallery.
            mImageList.add(photo);
        }

        /**
         * 获取ImageView里的Item数
         * 
         * @return Item数
         */
        public int getCount() {
            // Reporting the largest int makes the gallery scroll without an end; every position is
            // mapped back into the list by modulo.
            return Integer.MAX_VALUE;
        }

        /**
         * 获取ImageView里的对象
         * 
         * @param aPosition
         *            位置
         * @return 位置所在的对象
         */
        public Object getItem(int aPosition) {
            // With 3 entries, position 7 returns entry 7 % 3 = 1.
            return mImageList.get(aPosition % mImageList.size());
        }

        /**
         * 获取ImageView对象所在位置的ID
         * 
         * @param aPosition
         *            位置
         * @return ImageView对象所在位置的ID
         */
        public long getItemId(int aPosition) {
            // Returns the virtual position, not the list index.
            return aPosition;
        }

        /**
         * 获取ImageView对象所在位置的View
         * 
         * @param aPosition
         *            位置
         * @param aConvertView
         *            视图
         * @param aParent
         *            父容器
         * @return 显示的图片
         */
        public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
            // Negative positions are clamped to 0 before the modulo, since a negative remainder
            // would not be a valid index.
            if (aPosition < 0) {
                aPosition = 0;
            }
            AppItem appItem;
            aPosition = aPosition % mImageList.size();
            // Recycled item views carry their AppItem in the tag, so icon and background views are
            // looked up only when an item is first inflated.
            if (aConvertView == null) {
                aConvertView = mInflater.inflate(R.layout.recommend_gallery_item,null);
                appItem = new AppItem();
                appItem.mAppIcon = (ImageView) aConvertView.findViewById(R.id.RecommendGalleryItem);
                appItem.mLayout = (LinearLayout) aConvertView.findViewById(R.id.RecommendGalleryItemLayout);
                aConvertView.setTag(appItem);
            }
            else {
                appItem = (AppItem) aConvertView.getTag();
            }
            Drawable image;
            try {
                // If the image lookup throws, the item is returned without updating its icon or
                // background.
                image = getImageFromCache(aConvertView, aPosition);
            } catch (Exception e) {
                Log.e(e.getMessage());
                return aConvertView;
            }
            appItem.mAppIcon.setImageDrawable(image);
            Drawable selectDrawable;
            // aPosition is already reduced, so this matches the index stored by onItemSelected and
            // picks the highlighted background for that one item.
            if (mSelectPostion == aPosition % mImageList.size()) {                
                selectDrawable = getResources().getDrawable(R.drawable.gallery_selected_item_bg);                
            } else {                
                selectDrawable = getResources().getDrawable(R.drawable.gallery_item_bg);              
            }
            
            appItem.mLayout.setBackgroundDrawable(selectDrawable);
            return aConvertView;
        }

        /**
         * 获取在Gallery中选中的Item的位置
         * 
         * @return 在Gallery中选中的Item的位置
         */
        public int getSelectPostion() {
            return mSelectPostion;
        }

        /**
         * 设置在Gallery中选中的Item的位置
         * 
         * @param mSelectPostion
         *            位置
         */
        public void setSelectPostion(int mSelectPostion) {
            this.mSelectPostion = mSelectPostion;
        }

        /**
         * Returns a ready image from the shared cache or the placeholder; on a miss it may start a
         * background download whose completion redraws the adapter.
         */
        private Drawable getImageFromCache(View aView, int position) throws Exception {

            String iUrl = mImageList.get(position).iUrl;

            Drawable image;
            if (TextUtils.isEmpty(iUrl)) {
                image = mDefaultDrawable;
            } else {
                // 图片是否存在于cache之中
                if (JbApplication.mImagesCache.containsKey(iUrl)) {
                    SoftReference<Drawable> softReference = JbApplication.mImagesCache.get(iUrl);
                    // Cache entries are soft references, so the image may already have been
                    // reclaimed even though the key is present.
                    image = softReference.get();
                    // 如果图片真存在于cache,而且真存在于ram,则返回之,否则就删除之
                    if (image != null) {
                        // A live entry is removed and put back under the same key before
                        // returning.
                        JbApplication.mImagesCache.remove(iUrl);
                        JbApplication.mImagesCache.put(iUrl, softReference);
                        return image;
                    } else {
                        // A cleared reference is dropped so the URL is treated as not cached and
                        // may be downloaded again.
                        JbApplication.mImagesCache.remove(iUrl);
                    }
                }
                
                // The shared queue marks URLs with a download in progress, so scrolling past the
                // same icon does not start a second task; a failed download leaves its URL in the
                // queue, so no new task starts for it later.
                if (!JbApplication.mDownloadImagesQueue.contains(iUrl)) {
                    // 如果图片尚未下载,则启用异步加载图片的task
                    JbApplication.mDownloadImagesQueue.add(iUrl);
                    GetImageFromNetAndUpdateTask task = new GetImageFromNetAndUpdateTask(aView, this);
                    task.execute(iUrl);
                }
                // The placeholder is shown until the task finishes and notifyDataSetChanged makes
                // getView find the image in the cache.
                image = mDefaultDrawable;
            }
            return image;
        }

        /**
         * <p>
         * 用于gallery单项单元的辅助显示类
         * </p>
         */
        private class AppItem {
            /**
             * app的icon
             */
            ImageView mAppIcon;
            /**
             * 本单元的bg
             */
            LinearLayout mLayout;
        }

    }

    /**
     * Downloads one image off the main thread, caches it and then asks the given adapter to
     * redraw.
     */
    class GetImageFromNetAndUpdateTask extends AsyncTask<String, Object, Drawable> {
        private GalleryAdapter mImageAdapter;

        GetImageFromNetAndUpdateTask(View aView, GalleryAdapter aImageAdapter) {
            mImageAdapter = aImageAdapter;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String iUrl = params[0];
            Drawable image = null;
            if (TextUtils.isEmpty(iUrl)) {
                image = null;
            } else {
                Log.w("GetImageFromNetTask", iUrl);
                try {                    
                    image = ImageUtils.getImageFromNet(iUrl);
                    if (image != null) {
                        // The image is cached before its URL leaves the queue, so getView either
                        // finds it in the cache or sees the download as pending.
                        JbApplication.mImagesCache.put(iUrl, new SoftReference<Drawable>(
                                image));// 更新缓存
                        JbApplication.mDownloadImagesQueue.remove(iUrl);
                    }
                } catch (Exception e) {
                    Log.e(e.getMessage());
                }                
            }

            return image;
        }

        @Override
        protected void onPostExecute(Drawable image) {
            // onPostExecute runs on the main thread, so the adapter can be notified directly; a
            // failed download leaves the placeholder showing.
            if (image != null) {
                mImageAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * SAX handler that turns each Record element into a GalleryData: startElement opens a record
     * and tracks the current element name, characters appends text to the matching field, and
     * endElement files the finished record into one of three lists by its recommtype.
     */
    class GalleryDataHandler extends SAXBaseHandler{

        /** 根据key存储 Records 对象 */
        public final HashMap<String, Vector<GalleryData>> mHashMap = new HashMap<String, Vector<GalleryData>>();

        /** The tag we are currently processing. */
        private String tagName;
        /** The current object we are building. */
        private GalleryData mObject;
        /**
         * howMany counts finished records and, with ret, feeds getResults; sb is not read in this
         * class.
         */
        StringBuilder sb  = null;
        String ret = "";
        boolean bStore = false;
        int howMany = 0;
        
        /** 1**/
        private Vector<GalleryData> galleryDatas = new Vector<RecommendActivity.GalleryData>();
        /** 2**/
        private Vector<GalleryData> galleryDatas2 = new Vector<RecommendActivity.GalleryData>();
        /** 3**/
        private Vector<GalleryData> galleryDatas3 = new Vector<RecommendActivity.GalleryData>();
        String mStoreKey;
        
        GalleryDataHandler() {
        }
        
        GalleryDataHandler(String aStoreKey) {
            mStoreKey = aStoreKey;
        }

        /**
         * Used to get the parsed data after the parsing has been completed.
         * 
         * @return A string representation of all the data that has been parsed.
         */
        String getResults() {
            // Builds a summary string from howMany and ret.
            return "XML parsed data.\n" + "There are [" + howMany
                    + "] status updates\n\n" + ret;
        }

        //=========================
        // Overriding methods of SAXBaseHandler.
        //=========================

        
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {

            // We only care about fields, not characters between them.
            if (bStore) {
                // SAX may deliver one element's text over several calls, which is why fields are
                // appended to with +=.
                String chars = new String(ch, start, length);
                String charstrim = Common.trim(chars);
                // Whitespace-only chunks, such as indentation between elements, are skipped;
                // non-blank chunks are appended untrimmed.
                if (TextUtils.isEmpty(charstrim)) {
                    return;
                }
                if (tagName.equalsIgnoreCase(XML_NODE_ID)) {
                    mObject.softid += chars;
                } else if (tagName.equalsIgnoreCase(XML_NODE_NAME)) {
                    mObject.name += chars;
                } else if (tagName.equalsIgnoreCase(XML_NODE_ABSTRACT)) {
                    mObject.intro += chars;
                } else if (tagName.equalsIgnoreCase(XML_NODE_CURL)) {
                    // 不处理
                } else if (tagName.equalsIgnoreCase(XML_NODE_PRICE)) {
                    mObject.price += chars;
                } else if (tagName.equalsIgnoreCase(XML_NODE_RATE)) {
                    // 转型
                    try {
                        // Each chunk replaces the rating; text "4.5" gives 4.5, and text that does
                        // not parse leaves the previous value, 0 for a new record.
                        mObject.goodrate = Float.valueOf(chars);
                    } catch (Exception e) {
                    }
                } else if (tagName.equalsIgnoreCase(XML_NODE_DOWNLOADTIME)) {
                    mObject.downloadTime += chars;
                } else if (tagName.equalsIgnoreCase(XML_NODE_IURL)) {
                    mObject.iUrl += chars;
                } else if (tagName.equalsIgnoreCase(XML_NODE_RECOMMENDTYPE)) {
                    mObject.rtype += chars;
                } else if (tagName.equalsIgnoreCase(XML_NODE_TYPE1)) {
                    mObject.type += chars;
                }
                
            }

        }

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void endDocument() throws SAXException {
            // The three lists are published under their keys when parsing finishes. Fresh lists
            // then take their place, so the next document (a retry) starts empty.
            mHashMap.put(KEY_RECORDS1, galleryDatas);
            galleryDatas = new Vector<RecommendActivity.GalleryData>();
            mHashMap.put(KEY_RECORDS2, galleryDatas2);
            galleryDatas2 = new Vector<RecommendActivity.GalleryData>();
            mHashMap.put(KEY_RECORDS3, galleryDatas3);
            galleryDatas3 = new Vector<RecommendActivity.GalleryData>();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            try {
                if(localName.equalsIgnoreCase(XML_NODE_RECORD_START)) {
                    // A record already open keeps its object, so its fields keep accumulating.
                    if (mObject == null) {
                        mObject = new GalleryData();
                    }
                    // Once set, text under any later element name is routed to the current
                    // record's fields.
                    bStore = true;
                }
                // Updated for every element, so characters assigns text to the most recently
                // opened element.
                tagName = localName;
            } catch (Exception e) {
                Log.e("error in startElement", e.getStackTrace().toString());
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {

            if (mObject != null) {
                // Only the closing Record tag files the record; with recommtype "2" it goes to
                // list 2, while "" or "7" goes to list 1.
                if (localName.equalsIgnoreCase(XML_NODE_RECORD_START)) {
                    howMany++;
                    if ( mObject.rtype == null ) {
                        // 不存在的rtype都放在第一个里面
                        galleryDatas.addElement(mObject);
                        
                    } else {
                        if (mObject.rtype.equals(TYPE_RECOMMEND1)) {
                            galleryDatas.addElement(mObject);
                        } else if (mObject.rtype.equals(TYPE_RECOMMEND2)) {
                            galleryDatas2.addElement(mObject);
                        } else if (mObject.rtype.equals(TYPE_RECOMMEND3)) {
                            galleryDatas3.addElement(mObject);
                        } else {
                            // 不存在的rtype都放在第一个里面
                            galleryDatas.addElement(mObject);
                        }
                        
                    }
                    // Clearing the object makes the next Record start a new GalleryData.
                    mObject = null;
                    
                }
            }

        }
        @Override
        public boolean parse(String xml){
        		try {
        			// parserXml drives this handler over the string; any exception is printed and
        			// reported as false.
        			parserXml(this, xml);
        			return true;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		return false;
        }
        
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item 1 starts disabled unless the last message was an error.
        if (mState != MSG_GALLERYDATA_INIT_ERROR) {
            menu.getItem(1).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is built only once, so item 1 follows the page state each time it opens.
        menu.getItem(1).setEnabled(mState == MSG_GALLERYDATA_INIT_ERROR);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
        case MENU_REFRESH:
            // 重试操作
            try {
                // Refresh reloads only after a failed load; in any other state the selection is
                // consumed without action.
                if (mState == MSG_GALLERYDATA_INIT_ERROR) {
                    changeLayout();
                }
            } catch (Exception e) {
                Log.e(TAG , e.getMessage());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
  
}
