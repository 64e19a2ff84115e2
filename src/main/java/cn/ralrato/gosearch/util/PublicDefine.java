/*
 * Holds constants shared across the app: page type ids, SharedPreferences names and keys, XML node
 * names, download and version keys, search keys and statistics ids. The PAGETYPE and STAT_ ids are
 * the numbers MySQLiteHelper writes into userdata, so a counter row is located by a page type
 * together with a stat id. Because these are static final primitives and strings, the compiler
 * inlines them into the classes that use them, so changing one takes effect only after those
 * classes are recompiled.
 */
package cn.ralrato.gosearch.util;

/**
 * Constant value file that used to avoid hardcoded defined in application
 */
public final class PublicDefine {

	public final static String MY_PACKAGE_NAME = "cn.ralrato.gosearch";

	// page types
	public final static int PAGETYPE_MAIN = 1;
	/**
	 * The seeded userdata rows use page types 1 and 3 to 10; the page types 2, 50 to 52 and 100
	 * have no seeded rows.
	 */
	public final static int PAGETYPE_CUSTOMIZE = 2;
	public final static int PAGETYPE_TAGCLOUD = 3;
	public final static int PAGETYPE_SEARCH = 4;
	public final static int PAGETYPE_CLASSIFY = 5;
	public final static int PAGETYPE_ZT = 6;
	public final static int PAGETYPE_DETAIL = 7;
	public final static int PAGETYPE_ABOUT = 50;
	public final static int PAGETYPE_HELP = 51;

	public final static int PAGETYPE_LOCAL_MANAGE = 10;
	public final static int PAGETYPE_IMAGESHOTCUT = 52;
	public final static int PAGETYPE_RECOMMEND = 8;
	public final static int PAGETYPE_COLLECTION = 9;
	/**
	 * PAGETYPE_MAX is above every page type defined here; the largest is PAGETYPE_2CLASSIFY at
	 * 100.
	 */
	public final static int PAGETYPE_MAX = 1000;

	// SharedPreferences names
	public final static String SHAREDPREFERENCES_VERSION = "version_shareprefs";
	public final static String SHAREDPREFERENCES_OTHER = "other_shareprefs";

	public final static String VERSITON = "version";

	// version update
	public final static String DEFALUT_UPDATE_DATE = "2011-12-01";
	public final static String XML_NODE_UPDATE_DATE = "date";
	public final static String XML_NODE_RECORD = "Record";
	public final static String XML_NODE_IMAGE_URL = "iurl";
	public final static String XML_NODE_IMAGE_TITLE = "ti";
	public final static String XML_NODE_CLICK_URL = "url";
	public final static String KEY_LATEST_VERSION_INSTALL = "new_install";

	// cost usage
	public final static String COST_ALL = "";
	/**
	 * These string cost codes are separate from the STAT_COST ids below, where paid is 3 and free
	 * is 2, so a filter value and a stat id for the same choice are different.
	 */
	public final static String COST_PAID = "1";
	public final static String COST_FREE = "2";

	// sort usage
	public final static int SORT_DEFAULT = 1;
	/**
	 * Sort codes and their stat ids are different numbers; for example, SORT_DEFAULT is 1 while
	 * STAT_SORT_DEFAULT is 4.
	 */
	public final static int SORT_GOODRATE = 2;
	public final static int SORT_RELEASETIME = 3;

	// icon usage
	public final static String RESULT_ICON_STATE_LARGE = "5";
	public final static String RESULT_ICON_STATE_SMALL = "12";
	/**
	 * DEFALUT_LAYOUT equals RESULT_ICON_STATE_LARGE, so the default layout is the large-icon
	 * state.
	 */
	public final static String DEFALUT_LAYOUT = "5";

	// list preference keys
	public final static String KEY_VERSION_UPDATE_TIME = "last_update_time";
	public final static String KEY_VERSION_CHECK_TIME = "last_check_time";
	public final static String KEY_RECOMMEND_CHECK_TIME = "recommend_check_time";
	public final static String KEY_BACKGROUND_NON_LOAD = "background_non_load";
	public final static String KEY_FAVORITE_WIFI_REMIND = "favorite_remind";
	public final static String KEY_HAS_SHOWN_TUTORIAL = "tag_word_tutorial";
	public final static String KEY_FAVORITE_MENU_REMIND = "favorite_menu_remind"; // 收藏提示
	public final static String KEY_ZHUANTI_CHECK_TIME = "zhuanti_check_time";
	public final static String KEY_FIRST_CLS_CHECK_TIME = "first_cls_check_time";
	public final static String KEY_FIRST_CLS_UPDATE_TIME = "first_cls_update_time";
	public final static String KEY_ZHUANTI_UPDATE_TIME = "zhuanti_update_time";
	public final static String KEY_LATEST_VERSION_SHOWN = "new_version";

	// download usage KEY
	public final static String DOWNLOAD_FILENAME_KEY = "download_filename";
	public final static String DOWNLOAD_URL_KEY = "download_url";
	public final static String DOWNLOAD_BEGIN_STRING_KEY = "Download_begin";
	public final static String DOWNLOAD_FINISH_STRING_KEY = "Download_finish";
	public final static String DOWNLOAD_DOING_STRING_KEY = "Downloading";
	public final static String DOWNLOAD_FAIL_STRING_KEY = "Download_fail";

	// Threshold
	public final static long TIME_ONE_DAY = 1000 * 60 * 60 * 24;
	public final static long TIME_THREE_DAY = 0;

	// xml file name define
	public final static String FILE_NAME_RECOMMEND = "recommend.xml";
	public final static String FILE_NAME_ZT = "zt.xml";
	public final static String FILE_NAME_FIRST_CLS = "firstcls.xml";

	// version usage key
	public final static String VERSION_NAME_KEY = "version_name";
	public final static String VERSION_CODE_KEY = "version_code";
	public final static String VERSION_TIPINFO_KEY = "version_tipinfo";

	// search plate
	public final static String SEARCH_QUERY = "query";
	public final static String SEARCH_FREE = "isfree";
	public final static String SEARCH_TITLE = "title";
	/**
	 * This must match the authority of the suggestions provider declared in the manifest, or
	 * suggestion queries resolve to no provider.
	 */
	public final static String SEARCH_SUGGESTION_AUTHORITY = "cn.ralrato.gosearch.SearchSuggestionSampleProvider";
	/**
	 * This is the same string as SEARCH_QUERY.
	 */
	public final static String SUGGESTION_COLUMN_QUERY = "query";

	// language
	public final static String LANGUAGE_EN = "en";
	public final static String LANGUAGE_ZH = "zh";

	// 排序点击统计
	public final static int STAT_SORT_RELEASETIME = 6;
	/**
	 * STAT ids are unique only within a page. For example, 4 is STAT_SORT_DEFAULT on list pages
	 * and STAT_MAIN_RECOMMEND_AREA on the main page, so each stat id must be used with its page
	 * type.
	 */
	public final static int STAT_SORT_GOODRATE = 5;
	public final static int STAT_SORT_DEFAULT = 4;
	// 资费导航点击统计
	public final static int STAT_COST_PAID = 3;
	public final static int STAT_COST_FREE = 2;
	public final static int STAT_COST_ALL = 1;
	// 首页按钮点击统计
	public final static int STAT_MAIN_RECOMMEND_AREA = 4;
	public final static int STAT_MAIN_CUSTOMIZEBUTTON = 3;
	public final static int STAT_MAIN_SEARCHBUTTON = 2;
	public final static int STAT_MAIN_SEARCHBOX = 1;
	// 推荐页统计
	public final static int STAT_RECOMMENDPAGE_GAMES = 3;
	public final static int STAT_RECOMMENDPAGE_INTERESTED_APPS = 2;
	public final static int STAT_RECOMMENDPAGE_MUST_HAVE = 1;
	// 详情页统计
	public final static int STAT_DETAILPAGE_IMAGEFULL = 12;
	/**
	 * The _2 detail ids carry list-page values (32 equals STAT_LISTPAGE_IMAGEFULL and 7 equals
	 * STAT_LISTPAGE_MARKET), while the unsuffixed detail ids are 12 and 1.
	 */
	public final static int STAT_DETAILPAGE_IMAGEFULL_2 = 32;
	public final static int STAT_DETAILPAGE_MARKET = 1;
	public final static int STAT_DETAILPAGE_MARKET_2 = 7;
	public final static int STAT_DETAILPAGE_COLLECTION = 2;

	// 收藏页统计
	public final static int STAT_COLLECTION_PV = 1;

	// 首页访问量统计
	public final static int STAT_MAIN_PV = 9;
	
	// 本地管理页统计
	public final static int STAT_SOFT_MANAGE_PV = 1;
	/**
	 * Local management ids 1 to 4 match the rows seeded for PAGETYPE_LOCAL_MANAGE.
	 */
	public final static int STAT_SOFT_MANAGE_JUMP_TO_DETAIL = 2;
	public final static int STAT_SOFT_MANAGE_UPDATE = 3;
	public final static int STAT_SOFT_MANAGE_OPEN = 4;
	
	//云标签页统计
	public final static int STAT_TAG_FREECHECKBOX = 1;
	public final static int STAT_TAG_SEARCH = 2;
	
	//列表页统计
	public final static int STAT_LISTPAGE_COST_SPINNER = 10;
	/**
	 * The list-page ids 7, 10, 11, 30 to 32, 40 and 41 are shared by the search, classify and
	 * topic pages, and none of them clashes with the cost and sort ids 1 to 6 on those pages.
	 */
	public final static int STAT_LISTPAGE_ORDER_SPINNER = 11;
	public final static int STAT_LISTPAGE_MARKET = 7;
	public final static int STAT_LISTPAGE_CLS_SPINNER = 40;
	public final static int STAT_LISTPAGE_CLS_SPINNER_DROPDOWN = 41;
	public final static int STAT_LISTPAGE_IMAGE_SWITCH = 30;
	public final static int STAT_LISTPAGE_IMAGEFULL = 32;
	public final static int STAT_LISTPAGE_IMAGESMALL = 31;
	
	//二级分类
	public final static int PAGETYPE_2CLASSIFY = 100;

	// 本地管理页软件信息
	public final static String SOFT_MANAGE_APP_STATE_UPDATE = "Update";
	public final static String SOFT_MANAGE_APP_STATE_OPEN = "Open";
	/**
	 * These are the keys for per-app info on the local management page;
	 * SOFT_MANAGE_APP_INFO_VERSION holds the same string as VERSITON.
	 */
	public final static String SOFT_MANAGE_APP_INFO_APPID = "appid";
	public final static String SOFT_MANAGE_APP_INFO_PKG_NAME = "packagename";
	public final static String SOFT_MANAGE_APP_INFO_APP_NAME = "appName";
	public final static String SOFT_MANAGE_APP_INFO_VERSION = "version";
	public final static String SOFT_MANAGE_NO_NEW_VERSION = "none";
	public final static String SOFT_MANAGE_APP_INFO_SIZE = "size";
}
