/*
 * Creates the app's SQLite schema the first time the database file is made, then seeds the
 * userdata table with one counter row for each tracked page action. Each row pairs a page type
 * from PublicDefine with a stat id that is only unique within that page, plus readable names for
 * both. SQLiteOpenHelper calls onCreate only when no database exists yet, and onCreate calls
 * initTable before any insert so the tables exist when the rows arrive. Every seeded row starts
 * with press_count 0 and is_close_post 0 from the column defaults, and last_export_time is null.
 * The collection table is created empty and is not written here.
 */
package cn.ralrato.gosearch.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//DataBase Class
public class MySQLiteHelper extends SQLiteOpenHelper{

	// constructor
	public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// Nothing is opened here: SQLiteOpenHelper opens or creates the file named by name on the
		// first getWritableDatabase or getReadableDatabase call, and compares version with the
		// stored version to decide whether onCreate or onUpgrade runs.
		super(context, name, factory, version);
		
	}
	
	/**
	 * SQLiteOpenHelper runs this inside one transaction when the database is first created. If any
	 * statement throws, every table and row made so far is rolled back, no version is stored, and
	 * the next open starts again from scratch. userdata has no unique constraint, so running these
	 * inserts twice would duplicate rows; running only at creation leaves one row per page and
	 * stat pair.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//create db
		initTable(db);
		// insert data
		
		//MAINPAGE
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_MAIN+"','首页','"+PublicDefine.STAT_MAIN_SEARCHBOX+"','搜索框')");
		// The ids are joined into the SQL as quoted text; for example, PAGETYPE_MAIN and
		// STAT_MAIN_SEARCHBOX give values('1','首页','1','搜索框'). The INTEGER affinity of the id
		// columns stores both as the number 1. The main-page ids 1, 2, 3, 4 and 9 are distinct, so
		// a row is found by page type and stat id together.
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_MAIN+"','首页','"+PublicDefine.STAT_MAIN_SEARCHBUTTON+"','搜索按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_MAIN+"','首页','"+PublicDefine.STAT_MAIN_CUSTOMIZEBUTTON+"','专题按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_MAIN+"','首页','"+PublicDefine.STAT_MAIN_RECOMMEND_AREA+"','推荐区域')");
		// STAT_MAIN_PV is 9, so the page-view row does not collide with the main-page button ids 1
		// to 4.
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_MAIN+"','首页','"+PublicDefine.STAT_MAIN_PV+"','访问量')");

		//CLOUD TAG PAGE
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_TAGCLOUD+"','云标签页','"+PublicDefine.STAT_TAG_FREECHECKBOX+"','仅搜免费')");
		// The tag cloud rows reuse stat ids 1 and 2, which the main page also uses; only
		// first_function_id 3 tells them apart.
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_TAGCLOUD+"','云标签页','"+PublicDefine.STAT_TAG_SEARCH+"','云标签词')");	
		
		//SEARCH PAGE
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_COST_ALL+"','all')");
		// The search, classify and topic groups insert the same fifteen second-level entries and
		// differ only in page type (4, 5 or 6) and page name. The same stat id therefore maps to
		// three separate rows, one per page type.
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_COST_FREE+"','free')");		
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_COST_PAID+"','paid')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_SORT_DEFAULT+"','Default Order')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_SORT_GOODRATE+"','Good Rate')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_SORT_RELEASETIME+"','Release Time')");
		// On this page, cost ids 1 to 3 and sort ids 4 to 6 sit alongside list-page ids 7, 10, 11,
		// 30 to 33, 40 and 41, with no two entries sharing an id.
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_LISTPAGE_MARKET+"','market按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_LISTPAGE_COST_SPINNER+"','资费导航按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_LISTPAGE_ORDER_SPINNER+"','排序导航按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_LISTPAGE_IMAGE_SWITCH+"','切换浏览按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_LISTPAGE_IMAGESMALL+"','小图标')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_LISTPAGE_IMAGEFULL+"','截图')");
		// Second id 33 is written as a literal here and in the classify and topic groups instead
		// of being read from PublicDefine, so changing a constant never moves this row.
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','33','简介')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_LISTPAGE_CLS_SPINNER+"','二级导航按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_SEARCH+"','搜索结果页','"+PublicDefine.STAT_LISTPAGE_CLS_SPINNER_DROPDOWN+"','二级导航标题')");
		
		//CLASSIFY RESULT PAGE
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_COST_ALL+"','all')");
		// These are the same entries as the search group, with page type PAGETYPE_CLASSIFY (5).
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_COST_FREE+"','free')");		
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_COST_PAID+"','paid')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_SORT_DEFAULT+"','Default Order')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_SORT_GOODRATE+"','Good Rate')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_SORT_RELEASETIME+"','Release Time')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_LISTPAGE_MARKET+"','market按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_LISTPAGE_COST_SPINNER+"','资费导航按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_LISTPAGE_ORDER_SPINNER+"','排序导航按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_LISTPAGE_IMAGE_SWITCH+"','切换浏览按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_LISTPAGE_IMAGESMALL+"','小图标')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_LISTPAGE_IMAGEFULL+"','截图')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','33','简介')");	
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_LISTPAGE_CLS_SPINNER+"','二级导航按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_CLASSIFY+"','分类结果页','"+PublicDefine.STAT_LISTPAGE_CLS_SPINNER_DROPDOWN+"','二级导航标题')");
		
		//ZHUANTI PAGE
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_COST_ALL+"','all')");
		// These are the same entries again, with page type PAGETYPE_ZT (6). A new list-page stat
		// has to be inserted in all three groups before it has a row on each page.
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_COST_FREE+"','free')");		
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_COST_PAID+"','paid')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_SORT_DEFAULT+"','Default Order')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_SORT_GOODRATE+"','Good Rate')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_SORT_RELEASETIME+"','Release Time')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_LISTPAGE_MARKET+"','market按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_LISTPAGE_COST_SPINNER+"','资费导航按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_LISTPAGE_ORDER_SPINNER+"','排序导航按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_LISTPAGE_IMAGE_SWITCH+"','切换浏览按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_LISTPAGE_IMAGESMALL+"','小图标')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_LISTPAGE_IMAGEFULL+"','截图')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','33','简介')");	
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_LISTPAGE_CLS_SPINNER+"','二级导航按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_ZT+"','专题结果页','"+PublicDefine.STAT_LISTPAGE_CLS_SPINNER_DROPDOWN+"','二级导航标题')");
		
		//DETAIL PAGE
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_DETAIL+"','详情页','"+PublicDefine.STAT_DETAILPAGE_MARKET+"','market按钮')");
		// The detail page gets rows only for STAT_DETAILPAGE_MARKET (1) and
		// STAT_DETAILPAGE_COLLECTION (2); the _2 detail constants and STAT_DETAILPAGE_IMAGEFULL
		// have no row under page type 7.
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_DETAIL+"','详情页','"+PublicDefine.STAT_DETAILPAGE_COLLECTION+"','收藏按钮')");

		
		//RECOMMEND PAGE
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_RECOMMEND+"','推荐页','"+PublicDefine.STAT_RECOMMENDPAGE_MUST_HAVE+"','必备推荐')");
		// The recommend page uses stat ids 1 to 3, which are unique only in combination with page
		// type 8.
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_RECOMMEND+"','推荐页','"+PublicDefine.STAT_RECOMMENDPAGE_INTERESTED_APPS+"','感兴趣推荐')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_RECOMMEND+"','推荐页','"+PublicDefine.STAT_RECOMMENDPAGE_GAMES+"','游戏推荐')");

		
		//FAVORITE PAGE
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_COLLECTION+"','收藏页','"+PublicDefine.STAT_COLLECTION_PV+"','访问次数')");
		

		//SOFTWARE MANAGEMENT PAGE
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_LOCAL_MANAGE+"','本地管理页','"+PublicDefine.STAT_SOFT_MANAGE_PV+"','访问次数')");
		// The local management rows use page type 10 with ids 1 to 4, and the favorites row above
		// uses page type 9 with id 1. Across the whole table, no page type is given the same stat
		// id twice.
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_LOCAL_MANAGE+"','本地管理页','"+PublicDefine.STAT_SOFT_MANAGE_JUMP_TO_DETAIL+"','进入详情页')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_LOCAL_MANAGE+"','本地管理页','"+PublicDefine.STAT_SOFT_MANAGE_UPDATE+"','update按钮')");
		db.execSQL("insert into userdata(first_function_id,first_function_name,second_function_id,second_function_name) values('"+PublicDefine.PAGETYPE_LOCAL_MANAGE+"','本地管理页','"+PublicDefine.STAT_SOFT_MANAGE_OPEN+"','open按钮')");
		
		
	}
		
	/**
	 * This is empty. When the constructor's version is higher than the stored one, the framework
	 * calls this method and then stores the new version. Existing tables and counters therefore
	 * stay as they were, and no new seed rows are added.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
	}
	//create database table 
	void initTable(SQLiteDatabase db) {
		// "if not exists" makes this harmless when the table is already there. _id as integer
		// primary key is the rowid, so SQLite assigns it on each insert, which is why the inserts
		// name only the four id and name columns. The defaults give every new row press_count 0
		// and is_close_post 0.
		db.execSQL("create table if not exists userdata(_id integer primary key,"+
				"first_function_id integer,"+"first_function_name varchar,"+
				"second_function_id integer,"+"second_function_name varchar,"+
				"press_count integer default 0,"+
				"last_export_time varchar,"+
				"is_close_post integer default 0)");
		
		// The collection table has no defaults or constraints beyond its rowid key, and none of
		// the inserts above write to it.
		db.execSQL("create table if not exists collection(" +
				"_id integer primary key," +
				"icon_url varchar," +
				"soft_title varchar," +
				"original_id varchar," +
				"google_id varchar " +
				")");
		}
}
