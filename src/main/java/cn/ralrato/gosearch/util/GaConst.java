/*
 * Defines the strings used as event category, action and label, plus two lookup maps that turn
 * integer ids from PublicDefine into those strings. A caller picks a category for the page, an
 * action for the control and a label for the element. It can also translate a listing spinner's
 * stat id or a page type into its string through the maps. final fixes only the map references;
 * their contents can still be changed by any caller.
 */
package cn.ralrato.gosearch.util;

import java.util.HashMap;
import java.util.Map;

public class GaConst {
    // Ga category
    public static final String CATEGORY_SEARCH_PAGE = "search page";
    public static final String CATEGORY_SEARCH_LIST_PAGE = "search list page";
    public static final String CATEGORY_DETAIL_PAGE = "detail page";
    public static final String CATEGORY_CLS_PAGE = "cls page";
    public static final String CATEGORY_ZHUANTI_PAGE = "zhuanti page";
    /**
     * Values are used as written, so this one keeps its underscore while the other categories use
     * spaces.
     */
    public static final String CATEGORY_MAIN_PAGE = "main_page";
    public static final String CATEGORY_CUSTOMIZE_PAGE = "customize page";
    public static final String CATEGORY_SOFT_MANAGE_PAGE = "local manage page";
    public static final String CATEGORY_RECOMMEND_PAGE = "recommend page";

    // Controls action
    public static final String ACTION_SEARCH = "search";
    public static final String ACTION_FILTER = "filter";
    public static final String ACTION_SCAN_IMAGE_SHORTCUT = "scan image shortcut";
    /**
     * ACTION_IMAGE_SWITCH and LABEL_ICON_SWITCH share the value "icon switch" but fill different
     * slots, action and label.
     */
    public static final String ACTION_IMAGE_SWITCH = "icon switch";
    public static final String ACTION_IMAGE_SWITCH_FROM_SMALL = "small icon to large";
    public static final String ACTION_SOFT_UPDATE = "soft update";
    public static final String ACTION_SOFT_OPEN = "open local soft";
    public static final String ACTION_DOWNLOAD_FROM_MARKET = "download from market";
    public static final String ACTION_COLLECTION = "collect favorite";
    public static final String ACTION_JUMP_TO_DETAIL = "jump to detail";
    public static final String ACTION_CUSTOMIZE = "customize";
    public static final String ACTION_RECOMMEND = "recommend";

    // Controls label
    public static final String LABEL_RECOMMEND_MUST_HAVE = "must have apps";
    public static final String LABEL_RECOMMEND_INSTERESTED = "interested apps";
    public static final String LABEL_RECOMMEND_GAMES = "recommended games";
    public static final String LABEL_RECOMMEND_AREA = "recommend area";
    public static final String LABEL_SOFT_MANAGE_INFO_AREA = "local soft info";
    public static final String LABEL_SOFT_MANAGE_OPEN = "soft open button";
    public static final String LABEL_SOFT_MANAGE_UPDATE = "soft update button";
    public static final String LABEL_CUSTOMIZE_BUTTON = "customize button";
    public static final String LABEL_COLLECTION = "favorite button";
    public static final String LABEL_IMAGE_SHORTCUT = "image shortcut";
    public static final String LABEL_ICON_SWITCH_SMALL = "icon switch small";
    public static final String LABEL_ICON_SWITCH = "icon switch";
    public static final String LABEL_MARKET_BUTTON = "market button";
    public static final String LABEL_TAG_CLOUD_WORD = "tag word";
    public static final String LABEL_SEARCH_BUTTON = "search button";
    public static final String LABEL_CLS_SPINNER = "cls spinner";
    public static final String LABEL_FREE_ONLY_CHECKBOX = "free only checkbox";
    public static final String LABEL_ORDER_SPINNER = "order spinner";
    public static final String LABEL_SEARCH_EDIT_TEXT = "search edit text";
    public static final String LABEL_COST_SPINNER = "cost spinner";

    // Stat second id to filter name map
    public static final Map<Integer, String> statSecondId2FilterNameMap = new HashMap<Integer, String>() {
        // The anonymous subclass inherits Serializable from HashMap, so it declares its own
        // serialVersionUID.
        private static final long serialVersionUID = 1L;

        {
            put(PublicDefine.STAT_LISTPAGE_COST_SPINNER, LABEL_COST_SPINNER);
            put(PublicDefine.STAT_LISTPAGE_CLS_SPINNER, LABEL_CLS_SPINNER);
            put(PublicDefine.STAT_LISTPAGE_ORDER_SPINNER, LABEL_ORDER_SPINNER);
        }
    };

    // Page type to Ga category name map
    public static final Map<Integer, String> pageType2CategoryNameMap = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(PublicDefine.PAGETYPE_CLASSIFY, CATEGORY_CLS_PAGE);
            put(PublicDefine.PAGETYPE_SEARCH, CATEGORY_SEARCH_LIST_PAGE);
            put(PublicDefine.PAGETYPE_ZT, CATEGORY_ZHUANTI_PAGE);
        }
    };
}
