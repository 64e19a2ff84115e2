/*
 * Holds fixed configuration: two maps from preference-key strings to numeric ids, the collection
 * state flags, and URL builders that read format strings from app resources and fill in a prefix.
 * The two maps share most keys but differ: customize2zhuantiMap also holds "so_sexy" and numbers
 * the later keys differently, so each lookup must use the map meant for it. Both maps are mutable
 * static HashMaps that their getters hand out directly, so any change a caller makes is seen by
 * every later reader.
 */
package cn.ralrato.gosearch.util;

import android.content.Context;

import cn.ralrato.gosearch.R;

import java.util.HashMap;
import java.util.Map;

public final class Configure {
    // Soft collection status
    private static final String COLLECTION_STATE_STORED = "1";
    private static final String COLLECTION_STATE_DELETED = "0";
    // Preference keys to stat second id map
    @SuppressWarnings("serial")
    private static Map<String, Integer> preferenceKey2StatSecondIdMap = new HashMap<String, Integer>() {
        {
            put(PREFERENCE_KEYS_POPULAR_APPS, 1);
            put(PREFERENCE_KEYS_POPULAR_GAMES, 2);
            put(PREFERENCE_KEYS_TOP_FREE_APPS, 3);
            put(PREFERENCE_KEYS_TOP_FREE_GAMES, 4);
            put(PREFERENCE_KEYS_NEW_APPS, 5);
            put(PREFERENCE_KEYS_NEW_GAMES, 6);
            put(PREFERENCE_KEYS_FEATURED, 7);
            put(PREFERENCE_KEYS_EDITOR_PICKS, 8);
            put(PREFERENCE_KEYS_KIDS, 9);
            put(PREFERENCE_KEYS_PRICE_REDUCTION, 10);
            put(PREFERENCE_KEYS_LIBRARY, 11);
            // No key maps to 12 or 13, and "so_sexy" has no entry, so get returns null for it;
            // unboxing that null into an int would throw.
            put(PREFERENCE_KEYS_SO_FUNNY, 14);
            put(PREFERENCE_KEYS_FOR_MEN_ONLY, 15);
            put(PREFERENCE_KEYS_PRODUCED_BY_GOOGLE, 16);
            put(PREFERENCE_KEYS_ANGRY_BIRD_SERIES, 17);
        }
    };
    // Preference key constants
    private static final String PREFERENCE_KEYS_POPULAR_APPS = "popular_apps";
    private static final String PREFERENCE_KEYS_POPULAR_GAMES = "popular_games";
    private static final String PREFERENCE_KEYS_TOP_FREE_APPS = "top_free_apps";
    private static final String PREFERENCE_KEYS_TOP_FREE_GAMES = "top_free_games";
    private static final String PREFERENCE_KEYS_NEW_APPS = "new_apps";
    private static final String PREFERENCE_KEYS_NEW_GAMES = "new_games";
    private static final String PREFERENCE_KEYS_FEATURED = "featured";
    private static final String PREFERENCE_KEYS_EDITOR_PICKS = "editors_picks";
    private static final String PREFERENCE_KEYS_KIDS = "kids";
    private static final String PREFERENCE_KEYS_PRICE_REDUCTION = "price_reduction";
    private static final String PREFERENCE_KEYS_LIBRARY = "library";
    private static final String PREFERENCE_KEYS_SO_SEXY = "so_sexy";
    private static final String PREFERENCE_KEYS_SO_FUNNY = "so_funny";
    private static final String PREFERENCE_KEYS_FOR_MEN_ONLY = "for_men_only";
    private static final String PREFERENCE_KEYS_PRODUCED_BY_GOOGLE = "produced_by_google";
    private static final String PREFERENCE_KEYS_ANGRY_BIRD_SERIES = "angry_bird_series";
    // Preferences and zhuanti map
    @SuppressWarnings("serial")
    private static Map<String, Integer> customize2zhuantiMap = new HashMap<String, Integer>() {
        {
            put(PREFERENCE_KEYS_POPULAR_APPS, 1);
            put(PREFERENCE_KEYS_POPULAR_GAMES, 2);
            put(PREFERENCE_KEYS_TOP_FREE_APPS, 3);
            put(PREFERENCE_KEYS_TOP_FREE_GAMES, 4);
            put(PREFERENCE_KEYS_NEW_APPS, 5);
            put(PREFERENCE_KEYS_NEW_GAMES, 6);
            put(PREFERENCE_KEYS_FEATURED, 7);
            put(PREFERENCE_KEYS_EDITOR_PICKS, 8);
            put(PREFERENCE_KEYS_KIDS, 9);
            put(PREFERENCE_KEYS_PRICE_REDUCTION, 10);
            put(PREFERENCE_KEYS_LIBRARY, 11);
            put(PREFERENCE_KEYS_SO_SEXY, 12);
            put(PREFERENCE_KEYS_SO_FUNNY, 13);
            put(PREFERENCE_KEYS_FOR_MEN_ONLY, 14);
            put(PREFERENCE_KEYS_PRODUCED_BY_GOOGLE, 16);
            put(PREFERENCE_KEYS_ANGRY_BIRD_SERIES, 17);
        }
    };

    public static String getWapUrl(Context aContext, String aUrlFormat, String aUrlPrefix) {
        return String.format(aUrlFormat, aUrlPrefix);
    }

    /**
     * This getter and the four after it each read a different format resource and delegate to
     * getWapUrl with the given prefix.
     */
    public static String getFirstListURL(Context aContext, String urlPrefix) {
        final String sUrlFormat = aContext.getString(R.string.url_firstlist);
        return getWapUrl(aContext, sUrlFormat, urlPrefix);
    }

    public static String getFirstClassifyURL(Context aContext, String urlPrefix) {
        final String sUrlFormat = aContext.getString(R.string.url_firstclassify_search);
        return getWapUrl(aContext, sUrlFormat, urlPrefix);
    }

    public static String getSecondClassifyURL(Context aContext, String urlPrefix) {
        final String sUrlFormat = aContext.getString(R.string.url_secondclassify_search);
        return getWapUrl(aContext, sUrlFormat, urlPrefix);
    }

    public static String getKeySearchURL(Context aContext, String urlPrefix) {
        final String sUrlFormat = aContext.getString(R.string.url_keyword_search);
        return getWapUrl(aContext, sUrlFormat, urlPrefix);
    }

    public static String getDetailPageUrl(Context aContext, String urlPrefix) {
        final String sUrlFormat = aContext.getString(R.string.url_detail_page);
        return getWapUrl(aContext, sUrlFormat, urlPrefix);
    }

    public static String getCustomize_word_search(Context aContext, String urlPrefix) {
        final String sUrlFormat = aContext.getString(R.string.url_customize_word_search);
        return getWapUrl(aContext, sUrlFormat, urlPrefix);
    }

    /**
     * This getter and the four after it return resource strings as stored, without formatting.
     */
    public static String getStatUserDataUrl(Context aContext) {
        return aContext.getString(R.string.url_stat);
    }

    public static String getInputAutoRemindUrl(Context aContext) {
        return aContext.getString(R.string.url_input_auto_remind);
    }

    public static String getInputAutoRemindServerPort(Context aContext) {
        return aContext.getString(R.string.url_input_auto_remind_port);
    }

    public static String getZhuantiUpdateUrl(Context aContext) {
        return aContext.getString(R.string.url_update_zhuanti);
    }

    public static String getFirstClsUpdateUrl(Context aContext) {
        return aContext.getString(R.string.url_update_firstcls);
    }

    /**
     * Returns the live map, not a copy, so callers share it and can alter it.
     */
    public static Map<String, Integer> getCustomize2zhuantiMap() {
        return customize2zhuantiMap;
    }

    public static String getCollectionStateStored() {
        return COLLECTION_STATE_STORED;
    }

    public static String getCollectionStateDeleted() {
        return COLLECTION_STATE_DELETED;
    }

    public static Map<String, Integer> getPreferenceKey2StatSecondIdMap() {
        return preferenceKey2StatSecondIdMap;
    }

    /**
     * Replaces the map that later getter calls return; the map passed in is stored as given.
     */
    public static void setPreferenceKey2StatSecondIdMap(Map<String, Integer> preferenceKey2StatSecondIdMap) {
        Configure.preferenceKey2StatSecondIdMap = preferenceKey2StatSecondIdMap;
    }

    public static String getPreferenceKeysProducedByGoogle() {
        return PREFERENCE_KEYS_PRODUCED_BY_GOOGLE;
    }

    public static String getPreferenceKeysAngryBirdSeries() {
        return PREFERENCE_KEYS_ANGRY_BIRD_SERIES;
    }
}
