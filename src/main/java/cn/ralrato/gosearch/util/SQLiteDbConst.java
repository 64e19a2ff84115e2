/*
 * Holds the fixed table names, column names and per-table column lists for the app's SQLite
 * storage, and exposes each through a static getter. The column arrays list names in table order,
 * which matters because getAllData labels row values by position. Two cache columns appear only
 * inside CACHE_COLUMNS and have no single-name constant.
 */
package cn.ralrato.gosearch.util;

public class SQLiteDbConst {
	
	private static final String TABLE_NAME_USERDATA = "userdata";
	private static final String TABLE_NAME_COLLEVTION = "collection";
	private static final String TABLE_NAME_CACHE = "cache";
	
	private static final String PRESS_COUNT = "press_count";
	private static final String FIRST_FUNCTION_ID = "first_function_id";
	private static final String SECOND_FUNCTION_ID = "second_function_id";
	private static final String IS_CLOSE_POST = "is_close_post";
    
	private static final String ICON_URL = "icon_url";
    private static final String SOFT_TITLE = "soft_title";
    private static final String ORIGINAL_ID = "original_id";
    private static final String GOOGLE_ID = "google_id";
    
    private static final String DATABASE_WEBVIEW_CACHE = "webviewCache.db";
    
    /**
     * Short two-column list of _id and press_count, a subset of the userdata columns.
     */
    private final static String[] COLUMNS = new String[]{"_id", "press_count"};
    /**
     * Columns of the userdata table in table order.
     */
    private final static String[] USER_DATA_COLUMNS = new String[]{"_id", "first_function_id", "second_function_id", "press_count", "is_close_post"};
    /**
     * Columns of the collection table in table order.
     */
    private final static String[] COLLECTION_COLUMNS = new String[]{"_id", "icon_url", "soft_title", "original_id", "google_id"};
    /**
     * Columns of the cache table; url and filepath have no separate constant.
     */
    private final static String[] CACHE_COLUMNS = new String[]{"_id", "url", "filepath"};
    
    
    public static String getPressCount() {
		return PRESS_COUNT;
	}

	public static String getTableNameUserdata() {
		return TABLE_NAME_USERDATA;
	}

	/**
	 * Returns the shared array itself, so a caller that changes an element changes it for every
	 * later caller; the other array getters behave the same way.
	 */
	public static String[] getColumns() {
		return COLUMNS;
	}
	
	public static String[] getUserDataColumns() {
		return USER_DATA_COLUMNS;
	}
	
	public static String getFirstFunctionId() {
		return FIRST_FUNCTION_ID;
	}

	public static String getSecondFunctionId() {
		return SECOND_FUNCTION_ID;
	}

	public static String getIsClosePost() {
		return IS_CLOSE_POST;
	}

	public static String getTableNameCollevtion() {
		return TABLE_NAME_COLLEVTION;
	}
	
	public static String[] getCollectionColumns() {
		return COLLECTION_COLUMNS;
	}
	public static String getIconUrl() {
		return ICON_URL;
	}
	
	public static String getSoftTitle() {
		return SOFT_TITLE;
	}

	public static String getOriginalId() {
		return ORIGINAL_ID;
	}

	public static String getGoogleId() {
		return GOOGLE_ID;
	}

	public static String getDatabaseWebviewCache() {
		return DATABASE_WEBVIEW_CACHE;
	}
	
	public static String[] getCacheColumns() {
		return CACHE_COLUMNS;
	}

	public static String getTableNameCache() {
		return TABLE_NAME_CACHE;
	}
	
}
