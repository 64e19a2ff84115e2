/*
 * Runs the search start screen: a text box with a past-search dropdown, a free-only toggle, and a
 * cloud of eleven words picked at random from a raw text resource. onCreate builds the views
 * first, then wires the checkbox, then fills mSearchHistoryList, which is the list already handed
 * to the dropdown adapter, and last shows a one-time tutorial dialog. Every touch goes through a
 * GestureDetector. Its onFling turns all words by 90 degrees, after which SwapViews picks, places
 * and colors a new set and turns them back; mIsMoveFromLeftToRight carries the swipe direction
 * between the two halves. A non-blank query opens the result list and is saved to the suggestions
 * provider that the dropdown reads back.
 */
package cn.ralrato.gosearch;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrato.gosearch.ui.MyArrayAdapter;
import cn.ralrato.gosearch.ui.MyDialog;
import cn.ralrato.gosearch.ui.Rotate3dAnimation;
import cn.ralrato.gosearch.ui.TagCloudView;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.PublicDefine;
import cn.ralrato.gosearch.util.SharedPreferencesHelper;
import cn.ralrato.gosearch.util.SystemUtils;

import com.google.ga.EasyTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SearchPageActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener, TextWatcher {
	private static final String TAG = "SearchPageActivity";
	public final Activity context = this;
	private RelativeLayout mHeadLayout;
	RelativeLayout mLayout;
	private GestureDetector detector;
	private TagCloudView mTagWord;
	private TagCloudView mTagWord1;
	private TagCloudView mTagWord2;
	private TagCloudView mTagWord3;
	private TagCloudView mTagWord4;
	private TagCloudView mTagWord5;
	private TagCloudView mTagWord6;
	private TagCloudView mTagWord7;
	private TagCloudView mTagWord8;
	private TagCloudView mTagWord9;
	private TagCloudView mTagWord10;
	/**
	 * Holds every line read from the tag word resource; it is replaced on each refill, and each
	 * visible word is drawn from it.
	 */
	private List<String> allTagWordList = new ArrayList<String>();
	AutoCompleteTextView mEditSearch;
	ImageButton mSearchButton;
	CheckBox mFreeCheckBox;
	/**
	 * Set by onFling before the first half of the rotation starts and read by SwapViews to choose
	 * the angle the second half starts from, so both halves turn the same way.
	 */
	private boolean mIsMoveFromLeftToRight;
	/**
	 * Built over mSearchHistoryList, so filling or clearing that list is how the dropdown entries
	 * change.
	 */
	private MyArrayAdapter<String> mArrayAdapter;
	private List<String> mSearchHistoryList = new ArrayList<String>();
	String mSearchQuery;

	/**
	 * The order matters: initViews creates mFreeCheckBox and the adapter, and listenViews and
	 * getUserSearchHistory then use them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		super.setPageType(PublicDefine.PAGETYPE_TAGCLOUD);
		this.setContentView(R.layout.search_page);
		mApp.reSetFlag();

		initViews();

		listenViews();

		// Fills, in place, the same list the adapter was given in initViews.
		getUserSearchHistory();

		checkTutorial();
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

	/**
	 * On return to this screen, pushes the checkbox's current state back into the app-wide cost
	 * setting and redraws its image. These are the same two steps the change listener takes,
	 * without its stats and tracking.
	 */
	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart");
		super.onRestart();
		if (mFreeCheckBox.isChecked()) {
			mApp.setFree(PublicDefine.COST_FREE);
			mFreeCheckBox
					.setButtonDrawable(R.drawable.free_only_checkbox_pressed);
		} else {
			mApp.setFree(PublicDefine.COST_ALL);
			mFreeCheckBox.setButtonDrawable(R.drawable.free_only_checkbox);
		}
	}

	@Override
	public void initViews() {
		mHeadLayout = (RelativeLayout) findViewById(R.id.SearchHeaderLayout);
		mSearchButton = (ImageButton) findViewById(R.id.SearchButton);
		mSearchButton.setOnClickListener(this);

		// init edit search
		mArrayAdapter = new MyArrayAdapter<String>(this,
				R.layout.dropdown_list_item, mSearchHistoryList);
		mEditSearch = (AutoCompleteTextView) findViewById(R.id.EditSearch);
		mEditSearch.setAdapter(mArrayAdapter);
		mEditSearch.addTextChangedListener(this);
		mEditSearch.setOnClickListener(this);

		// Focus is cleared before the focus listener below is attached, so this call cannot
		// trigger showDropDownList; after that, gaining focus opens the history list.
		mEditSearch.clearFocus();
		mEditSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDropDownList();
				}

			}
		});

		mFreeCheckBox = (CheckBox) findViewById(R.id.FreeOnlyButton);
		initTagCloudView();
	}

	/**
	 * Reads saved queries from the suggestions content provider, newest first by descending _id,
	 * and appends each row's "query" column to mSearchHistoryList. It does not clear the list
	 * first, so a caller that reloads must clear it, as showDropDownList does. The cursor is
	 * closed once all rows are read.
	 */
	@SuppressWarnings("deprecation")
	public void getUserSearchHistory() {
		Uri mSuggestionsUri = Uri
				.parse("content://cn.ralrato.gosearch.SearchSuggestionSampleProvider/suggestions");
		Cursor cursor = mContext.getContentResolver().query(mSuggestionsUri,
				null, null, null, "_id desc");
		while (cursor.moveToNext()) {
			int queryColumnIndex = cursor.getColumnIndex("query");
			mSearchHistoryList.add(cursor.getString(queryColumnIndex));
		}
		cursor.close();

	}

	@Override
	public void listenViews() {
		mFreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking sets the free-only cost filter, swaps in the pressed image, bumps this
				// page's press count for the checkbox in the stats map and sends one tracker
				// event; unchecking only restores the all-cost filter and the plain image.
				if (mFreeCheckBox.isChecked()) {
					mApp.setFree(PublicDefine.COST_FREE);
					mFreeCheckBox
							.setButtonDrawable(R.drawable.free_only_checkbox_pressed);
					mApp.getmStatUtil().updatePressHistory(mPageType,
							PublicDefine.STAT_TAG_FREECHECKBOX,
							mApp.getmStatId2PressCountMap());
					EasyTracker.getTracker().trackEvent("search page", "search",
							"free only checkbox", 1);
				} else {
					mApp.setFree(PublicDefine.COST_ALL);
					mFreeCheckBox
							.setButtonDrawable(R.drawable.free_only_checkbox);
				}

			}
		});
	}

	/**
	 * Disables the second item of the menu the base class builds, so that menu must hold at least
	 * two items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.getItem(1).setEnabled(false);
		return true;
	}

	/**
	 * Prepares the cloud container and makes this activity the gesture listener before the words
	 * are added.
	 */
	private void initTagCloudView() {
		mLayout = (RelativeLayout) findViewById(R.id.TagCloudLayout);
		// Keeps the children's drawing cache while they animate.
		mLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		detector = new GestureDetector(this);
		tagCloudWordInit();
	}

	/**
	 * The search button starts a search; a tap on the text box opens the history list.
	 */
	@Override
	public void onClick(View v) {
		if (mSearchButton == v) {
			doSearch();
		} else if (mEditSearch == v) {
			showDropDownList();
		}
	}

	/**
	 * Called on a tap on the box and when it gains focus; it does nothing once the box holds
	 * non-blank text.
	 */
	public void showDropDownList() {
		if (mEditSearch.getText() == null
				|| mEditSearch.getText().toString().length() == 0
				|| mEditSearch.getText().toString().trim().length() == 0) {
			// Puts a single space in an empty or blank field and turns on the adapter's history
			// mode, so the past searches list can show. The trim checks in doSearch and
			// onTextChanged treat this space as no query. The history is read again, so the list
			// shows what the provider holds now.
			mSearchHistoryList.clear();
			getUserSearchHistory();
			mArrayAdapter.setShowUserSearchHist(true);
			mEditSearch.setText(" ");
			mEditSearch.setSelection(" ".length());
		}
	}

	/**
	 * Only searches when the text has something besides whitespace, but passes and saves the text
	 * untrimmed. With the leading space that showDropDownList inserts, typing cats after it
	 * searches for " cats".
	 */
	public void doSearch() {
		if (mEditSearch.getText() != null) {
			String searchText = mEditSearch.getText().toString();
			if (searchText.trim().length() != 0) {
				Common.launchListActivity(SearchPageActivity.this,
						SearchListActivity.class, searchText, null);

				// Stores the query in the suggestions provider after launching;
				// getUserSearchHistory reads it back for later dropdowns.
				SearchSuggestionSampleProvider.saveRecentSearchHistory(
						SearchPageActivity.this, searchText);
			}
		}

	}
	

	/**
	 * Lets the gesture detector act on touches that reach the activity itself; the return value
	 * comes only from the detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * These gesture callbacks take no action; only onFling does anything.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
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
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Compares only the start and end x. A drop of more than 20 pixels, such as 200 to 150
	 * (difference 50), is a swipe to the left and turns the words from 0 to -90 degrees. A rise of
	 * more than 20, such as 150 to 200 (difference -50), turns them to 90. Moves of 20 pixels or
	 * less either way, fling speed and vertical distance are ignored, and the method returns
	 * false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
			float arg3) {
		// horizontal swipe rotates the tag cloud to a new set of words
		boolean result = false;
		if (e1.getX() - e2.getX() > 20) {
			mIsMoveFromLeftToRight = false;
			changeTagWords(0, -90.0f);
			result = true;
		} else if (e1.getX() - e2.getX() < -20) {
			mIsMoveFromLeftToRight = true;
			changeTagWords(0, 90.0f);
			result = true;
		}
		return result;
	}

	/**
	 * Loads the words, creates the eleven views and adds them to the container, then places and
	 * colors them. It is meant to run once, since a second call would add another eleven views.
	 */
	@SuppressWarnings("deprecation")
	public void tagCloudWordInit() {
		Display display = getWindowManager().getDefaultDisplay();
		mLayout = (RelativeLayout) findViewById(R.id.TagCloudLayout);
		// Scales against a 320-pixel-wide screen: a 480-pixel width gives 1.5, and every margin in
		// setTagWordsLayout is multiplied by it.
		double times = display.getWidth() * 1.0 / 320;
		// A tap on empty space in the cloud hides the soft keyboard opened for the search box.
		mLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mEditSearch
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						mEditSearch.getApplicationWindowToken(), 0);
			}
		});
		allTagWordList = getAllTagWords();
		// Needs at least eleven lines in the word resource, since eleven entries are read by index
		// below.
		List<String> needShowTagWordList = getNeedShowTagWords(allTagWordList);
		mTagWord = new TagCloudView(this, needShowTagWordList.get(0), 28);
		mTagWord1 = new TagCloudView(this, needShowTagWordList.get(1), 20);
		mTagWord2 = new TagCloudView(this, needShowTagWordList.get(2), 18);
		mTagWord3 = new TagCloudView(this, needShowTagWordList.get(3), 18);
		mTagWord4 = new TagCloudView(this, needShowTagWordList.get(4), 20);
		mTagWord5 = new TagCloudView(this, needShowTagWordList.get(5), 20);
		mTagWord6 = new TagCloudView(this, needShowTagWordList.get(6), 18);
		mTagWord7 = new TagCloudView(this, needShowTagWordList.get(7), 20);
		mTagWord8 = new TagCloudView(this, needShowTagWordList.get(8), 18);
		mTagWord9 = new TagCloudView(this, needShowTagWordList.get(9), 24);
		mTagWord10 = new TagCloudView(this, needShowTagWordList.get(10), 28);
		mLayout.addView(mTagWord);
		mLayout.addView(mTagWord1);
		mLayout.addView(mTagWord2);
		mLayout.addView(mTagWord3);
		mLayout.addView(mTagWord4);
		mLayout.addView(mTagWord5);
		mLayout.addView(mTagWord6);
		mLayout.addView(mTagWord7);
		mLayout.addView(mTagWord8);
		mLayout.addView(mTagWord9);
		mLayout.addView(mTagWord10);
		// Layout params are set after the views are added to the container.
		setTagWordsLayout(times);
		setTagWordsColor();
	}

	/**
	 * Starts the first half of the turn on all eleven views; when each view's animation ends, its
	 * DisplayNextView listener starts the swap.
	 */
	public void changeTagWords(float start, float end) {
		applyRotation(mTagWord, start, end);
		applyRotation(mTagWord1, start, end);
		applyRotation(mTagWord2, start, end);
		applyRotation(mTagWord3, start, end);
		applyRotation(mTagWord4, start, end);
		applyRotation(mTagWord5, start, end);
		applyRotation(mTagWord6, start, end);
		applyRotation(mTagWord7, start, end);
		applyRotation(mTagWord8, start, end);
		applyRotation(mTagWord9, start, end);
		applyRotation(mTagWord10, start, end);
	}

	/**
	 * Places the words in two columns at left margins 27 and 170, and centers the first, tenth and
	 * eleventh horizontally. All offsets are given for a 320-wide screen and then scaled; -2 is
	 * WRAP_CONTENT. For scale 1.5, mTagWord1 gets left 40 and top 165, since (int) truncates 40.5
	 * to 40.
	 */
	public void setTagWordsLayout(double scale) {
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				-2, -2);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.setMargins(0, (int) (49 * scale), 0, 0);
		this.mTagWord.setLayoutParams(params1);

		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(
				-2, -2);
		params11.setMargins((int) (27 * scale), (int) (110 * scale), 0, 0);
		this.mTagWord1.setLayoutParams(params11);

		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(
				-2, -2);
		params12.setMargins((int) (170 * scale), (int) (95 * scale), 0, 0);
		this.mTagWord2.setLayoutParams(params12);

		RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(
				-2, -2);
		params13.setMargins((int) (27 * scale), (int) (160 * scale), 0, 0);
		this.mTagWord3.setLayoutParams(params13);

		RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(
				-2, -2);
		params14.setMargins((int) (170 * scale), (int) (140 * scale), 0, 0);
		this.mTagWord4.setLayoutParams(params14);

		RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(
				-2, -2);
		params15.setMargins((int) (27 * scale), (int) (210 * scale), 0, 0);
		this.mTagWord5.setLayoutParams(params15);

		RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(
				-2, -2);
		params16.setMargins((int) (170 * scale), (int) (190 * scale), 0, 0);
		this.mTagWord6.setLayoutParams(params16);

		RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams(
				-2, -2);
		params17.setMargins((int) (27 * scale), (int) (255 * scale), 0, 0);
		this.mTagWord7.setLayoutParams(params17);

		RelativeLayout.LayoutParams params18 = new RelativeLayout.LayoutParams(
				-2, -2);
		params18.setMargins((int) (170 * scale), (int) (240 * scale), 0, 0);
		this.mTagWord8.setLayoutParams(params18);

		RelativeLayout.LayoutParams params19 = new RelativeLayout.LayoutParams(
				-2, -2);
		params19.setMargins(0, (int) (290 * scale), 0, 0);
		params19.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mTagWord9.setLayoutParams(params19);

		RelativeLayout.LayoutParams params110 = new RelativeLayout.LayoutParams(
				-2, -2);
		params110.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params110.setMargins(0, (int) (330 * scale), 0, 0);
		mTagWord10.setLayoutParams(params110);
	}

	/**
	 * Math.random() is in [0,1), so the value lies in [1,6), and the cast truncates it to 1
	 * through 5, each about equally likely. For example, 0.43 gives 3.15, so 3 picks blue. Each
	 * view gets its own shade set, except that mTagWord8, mTagWord9 and mTagWord10 reuse the
	 * shades of mTagWord, mTagWord4 and mTagWord1.
	 */
	public void setTagWordsColor() {
		int clickEffect = (int) (Math.random() * 5.0D + 1);
		if (clickEffect == 1) {
			mTagWord.setTextColor(getResources().getColor(
					R.color.tag_color_red_one));
		} else if (clickEffect == 2) {
			mTagWord.setTextColor(getResources().getColor(
					R.color.tag_color_yellow_one));
		} else if (clickEffect == 3) {
			mTagWord.setTextColor(getResources().getColor(
					R.color.tag_color_blue_one));
		} else if (clickEffect == 4) {
			mTagWord.setTextColor(getResources().getColor(
					R.color.tag_color_green_one));
		} else if (clickEffect == 5) {
			mTagWord.setTextColor(getResources().getColor(
					R.color.tag_color_purple_one));
		}

		clickEffect = (int) (Math.random() * 5.0D + 1);
		if (clickEffect == 1) {
			mTagWord4.setTextColor(getResources().getColor(
					R.color.tag_color_red_two));
		} else if (clickEffect == 2) {
			mTagWord4.setTextColor(getResources().getColor(
					R.color.tag_color_yellow_two));
		} else if (clickEffect == 3) {
			mTagWord4.setTextColor(getResources().getColor(
					R.color.tag_color_blue_two));
		} else if (clickEffect == 4) {
			mTagWord4.setTextColor(getResources().getColor(
					R.color.tag_color_green_two));
		} else if (clickEffect == 5) {
			mTagWord4.setTextColor(getResources().getColor(
					R.color.tag_color_purple_two));
		}

		clickEffect = (int) (Math.random() * 5.0D + 1);
		if (clickEffect == 1) {
			mTagWord1.setTextColor(getResources().getColor(
					R.color.tag_color_red_three));
		} else if (clickEffect == 2) {
			mTagWord1.setTextColor(getResources().getColor(
					R.color.tag_color_yellow_three));
		} else if (clickEffect == 3) {
			mTagWord1.setTextColor(getResources().getColor(
					R.color.tag_color_blue_three));
		} else if (clickEffect == 4) {
			mTagWord1.setTextColor(getResources().getColor(
					R.color.tag_color_green_three));
		} else if (clickEffect == 5) {
			mTagWord1.setTextColor(getResources().getColor(
					R.color.tag_color_purple_three));
		}

		clickEffect = (int) (Math.random() * 5.0D + 1);
		if (clickEffect == 1) {
			mTagWord5.setTextColor(getResources().getColor(
					R.color.tag_color_red_four));
		} else if (clickEffect == 2) {
			mTagWord5.setTextColor(getResources().getColor(
					R.color.tag_color_yellow_four));
		} else if (clickEffect == 3) {
			mTagWord5.setTextColor(getResources().getColor(
					R.color.tag_color_blue_four));
		} else if (clickEffect == 4) {
			mTagWord5.setTextColor(getResources().getColor(
					R.color.tag_color_green_four));
		} else if (clickEffect == 5) {
			mTagWord5.setTextColor(getResources().getColor(
					R.color.tag_color_purple_four));
		}

		clickEffect = (int) (Math.random() * 5.0D + 1);
		if (clickEffect == 1) {
			mTagWord2.setTextColor(getResources().getColor(
					R.color.tag_color_red_five));
		} else if (clickEffect == 2) {
			mTagWord2.setTextColor(getResources().getColor(
					R.color.tag_color_yellow_five));
		} else if (clickEffect == 3) {
			mTagWord2.setTextColor(getResources().getColor(
					R.color.tag_color_blue_five));
		} else if (clickEffect == 4) {
			mTagWord2.setTextColor(getResources().getColor(
					R.color.tag_color_green_five));
		} else if (clickEffect == 5) {
			mTagWord2.setTextColor(getResources().getColor(
					R.color.tag_color_purple_five));
		}

		clickEffect = (int) (Math.random() * 5.0D + 1);
		if (clickEffect == 1) {
			mTagWord6.setTextColor(getResources().getColor(
					R.color.tag_color_red_six));
		} else if (clickEffect == 2) {
			mTagWord6.setTextColor(getResources().getColor(
					R.color.tag_color_yellow_six));
		} else if (clickEffect == 3) {
			mTagWord6.setTextColor(getResources().getColor(
					R.color.tag_color_blue_six));
		} else if (clickEffect == 4) {
			mTagWord6.setTextColor(getResources().getColor(
					R.color.tag_color_green_six));
		} else if (clickEffect == 5) {
			mTagWord6.setTextColor(getResources().getColor(
					R.color.tag_color_purple_six));
		}

		clickEffect = (int) (Math.random() * 5.0D + 1);
		if (clickEffect == 1) {
			mTagWord3.setTextColor(getResources().getColor(
					R.color.tag_color_red_seven));
		} else if (clickEffect == 2) {
			mTagWord3.setTextColor(getResources().getColor(
					R.color.tag_color_yellow_seven));
		} else if (clickEffect == 3) {
			mTagWord3.setTextColor(getResources().getColor(
					R.color.tag_color_blue_seven));
		} else if (clickEffect == 4) {
			mTagWord3.setTextColor(getResources().getColor(
					R.color.tag_color_green_seven));
		} else if (clickEffect == 5) {
			mTagWord3.setTextColor(getResources().getColor(
					R.color.tag_color_purple_seven));
		}

		clickEffect = (int) (Math.random() * 5.0D + 1);
		if (clickEffect == 1) {
			mTagWord7.setTextColor(getResources().getColor(
					R.color.tag_color_red_eight));
		} else if (clickEffect == 2) {
			mTagWord7.setTextColor(getResources().getColor(
					R.color.tag_color_yellow_eight));
		} else if (clickEffect == 3) {
			mTagWord7.setTextColor(getResources().getColor(
					R.color.tag_color_blue_eight));
		} else if (clickEffect == 4) {
			mTagWord7.setTextColor(getResources().getColor(
					R.color.tag_color_green_eight));
		} else if (clickEffect == 5) {
			mTagWord7.setTextColor(getResources().getColor(
					R.color.tag_color_purple_eight));
		}

		clickEffect = (int) (Math.random() * 5.0D + 1);
		if (clickEffect == 1) {
			mTagWord8.setTextColor(getResources().getColor(
					R.color.tag_color_red_one));
		} else if (clickEffect == 2) {
			mTagWord8.setTextColor(getResources().getColor(
					R.color.tag_color_yellow_one));
		} else if (clickEffect == 3) {
			mTagWord8.setTextColor(getResources().getColor(
					R.color.tag_color_blue_one));
		} else if (clickEffect == 4) {
			mTagWord8.setTextColor(getResources().getColor(
					R.color.tag_color_green_one));
		} else if (clickEffect == 5) {
			mTagWord8.setTextColor(getResources().getColor(
					R.color.tag_color_purple_one));
		}

		clickEffect = (int) (Math.random() * 5.0D + 1);
		if (clickEffect == 1) {
			mTagWord9.setTextColor(getResources().getColor(
					R.color.tag_color_red_two));
		} else if (clickEffect == 2) {
			mTagWord9.setTextColor(getResources().getColor(
					R.color.tag_color_yellow_two));
		} else if (clickEffect == 3) {
			mTagWord9.setTextColor(getResources().getColor(
					R.color.tag_color_blue_two));
		} else if (clickEffect == 4) {
			mTagWord9.setTextColor(getResources().getColor(
					R.color.tag_color_green_two));
		} else if (clickEffect == 5) {
			mTagWord9.setTextColor(getResources().getColor(
					R.color.tag_color_purple_two));
		}

		clickEffect = (int) (Math.random() * 5.0D + 1);
		if (clickEffect == 1) {
			mTagWord10.setTextColor(getResources().getColor(
					R.color.tag_color_red_three));
		} else if (clickEffect == 2) {
			mTagWord10.setTextColor(getResources().getColor(
					R.color.tag_color_yellow_three));
		} else if (clickEffect == 3) {
			mTagWord10.setTextColor(getResources().getColor(
					R.color.tag_color_blue_three));
		} else if (clickEffect == 4) {
			mTagWord10.setTextColor(getResources().getColor(
					R.color.tag_color_green_three));
		} else if (clickEffect == 5) {
			mTagWord10.setTextColor(getResources().getColor(
					R.color.tag_color_purple_three));
		}
	}

	/**
	 * Rereads the word resource and draws a fresh set on each call, writing the text into the
	 * existing views in the same slot order as tagCloudWordInit.
	 */
	public void setTagWordsContent() {
		allTagWordList = getAllTagWords();
		List<String> needShowTagWordList = getNeedShowTagWords(allTagWordList);
		this.mTagWord.setText(needShowTagWordList.get(0));
		this.mTagWord1.setText(needShowTagWordList.get(1));
		this.mTagWord2.setText(needShowTagWordList.get(2));
		this.mTagWord3.setText(needShowTagWordList.get(3));
		this.mTagWord4.setText(needShowTagWordList.get(4));
		this.mTagWord5.setText(needShowTagWordList.get(5));
		this.mTagWord6.setText(needShowTagWordList.get(6));
		this.mTagWord7.setText(needShowTagWordList.get(7));
		this.mTagWord8.setText(needShowTagWordList.get(8));
		this.mTagWord9.setText(needShowTagWordList.get(9));
		this.mTagWord10.setText(needShowTagWordList.get(10));
	}

	/**
	 * Picks the English word file when the language string contains lowercase "en" (checkTutorial
	 * also accepts "En") and otherwise the other file, decoding both as GBK. Each line is trimmed
	 * and kept, so a blank line becomes an empty-string word. On any exception the stack trace is
	 * printed and the lines read so far are returned, possibly none.
	 */
	public List<String> getAllTagWords() {
		List<String> tagWordsList = new ArrayList<String>();
		String lang = SystemUtils.getLang(this);
		InputStream in = null;
		try {
			if (lang.contains("en")) {
				in = getResources().openRawResource(R.raw.tag_words_en);
			} else {
				in = getResources().openRawResource(R.raw.tag_words);
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(in,
					"gbk"));
			String tag = "";
			for (;;) {
				tag = br.readLine();
				// readLine returns null at end of stream, which ends the loop.
				if (tag == null) {
					break;
				}
				tag = tag.trim();
				tagWordsList.add(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the raw stream in finally runs both on success and on error; a failing close
			// is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return tagWordsList;
	}

	/**
	 * Works on a copy so the caller's list is not shortened. Removing each pick from the copy
	 * means no position is picked twice, though two equal lines can still both show. With 30
	 * entries and Math.random() of 0.5, the first pick is index 15 and the copy drops to 29
	 * entries. With fewer than 11 entries, get fails once the copy is empty.
	 */
	public List<String> getNeedShowTagWords(List<String> allTagWordsList) {
		List<String> resultTagWordList = new ArrayList<String>();
		List<String> TagWordRecList = new ArrayList<String>();
		for (String tagWord : allTagWordsList) {
			TagWordRecList.add(tagWord);
		}
		// pick 11 distinct words at random
		for (int i = 0; i < 11; i++) {
			int randomID = (int) (Math.random() * TagWordRecList.size());
			resultTagWordList.add(TagWordRecList.get(randomID));
			TagWordRecList.remove(randomID);
		}
		return resultTagWordList;
	}

	/**
	 * Feeds every touch to the detector before normal dispatch, so a fling is seen even when a
	 * child view handles the touch. The child still receives the event, because super's result is
	 * returned.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The button shows its active image only when the text has non-blank content, which
		// matches the test doSearch uses.
		if (s.toString().trim().length() == 0) {
			mSearchButton.setImageResource(R.drawable.button_search);
		} else {
			mSearchButton.setImageResource(R.drawable.button_search_press);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Pivots on the view's current center; for example, a 120 by 40 view turns about (60, 20). The
	 * animation runs 250 ms at constant speed and, with fill-after, holds the end angle until
	 * SwapViews starts the second half.
	 */
	private void applyRotation(TextView text, float start, float end) {
		final float centerX = text.getWidth() / 2.0f;
		final float centerY = text.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 0.0f, true);
		rotation.setDuration(250L);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setAnimationListener(new DisplayNextView(text));
		text.startAnimation(rotation);
	}

	/**
	 * Bridges the two halves: when a view's first half ends, it posts a SwapViews for that view to
	 * the view's message queue, so the swap runs after the animation callback returns.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final TextView mTextView;

		private DisplayNextView(TextView text) {
			mTextView = text;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			mTextView.post(new SearchPageActivity.SwapViews(mTextView));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		private final TextView mTextView;

		public SwapViews(TextView text) {
			mTextView = text;
		}

		@Override
		public void run() {
			// The pivot comes from this view alone, yet one animation object is started on all
			// eleven views, so all of them use this view's center.
			float centerX = mTextView.getWidth() / 2.0F;
			float centerY = mTextView.getHeight() / 2.0F;
			Rotate3dAnimation rotation;
			// After a 0 to 90 first half, the second half goes from -90 to 0, continuing the same
			// direction of turn; after 0 to -90, it starts at 90.
			if (SearchPageActivity.this.mIsMoveFromLeftToRight) {
				rotation = new Rotate3dAnimation(-90.0F, 0.0F, centerX, centerY,
						0.0F, false);
			} else {
				rotation = new Rotate3dAnimation(90.0F, 0.0F, centerX, centerY,
						0.0F, false);
			}
			Display display = SearchPageActivity.this.getWindowManager()
					.getDefaultDisplay();
			double times = display.getWidth() * 1.0D / 320.0D;
			// Content, layout and colors change between the two halves of the turn.
			SearchPageActivity.this.setTagWordsContent();
			SearchPageActivity.this.setTagWordsLayout(times);
			SearchPageActivity.this.setTagWordsColor();
			rotation.setDuration(250L);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new LinearInterpolator());
			SearchPageActivity.this.mTagWord.startAnimation(rotation);
			SearchPageActivity.this.mTagWord1.startAnimation(rotation);
			SearchPageActivity.this.mTagWord2.startAnimation(rotation);
			SearchPageActivity.this.mTagWord3.startAnimation(rotation);
			SearchPageActivity.this.mTagWord4.startAnimation(rotation);
			SearchPageActivity.this.mTagWord5.startAnimation(rotation);
			SearchPageActivity.this.mTagWord6.startAnimation(rotation);
			SearchPageActivity.this.mTagWord7.startAnimation(rotation);
			SearchPageActivity.this.mTagWord8.startAnimation(rotation);
			SearchPageActivity.this.mTagWord9.startAnimation(rotation);
			SearchPageActivity.this.mTagWord10.startAnimation(rotation);
		}
	}

	/**
	 * Shows the tag-word tutorial dialog once. When the "tag_word_tutorial" flag in
	 * "other_shareprefs" reads false, it picks the English dialog style if the language contains
	 * "en" or "En", shows the dialog, then stores true so later starts skip it.
	 */
	public void checkTutorial() {
		SharedPreferencesHelper sph = new SharedPreferencesHelper(mContext,
				"other_shareprefs");
		boolean TutorialIsShowed = sph
				.getBoolean("tag_word_tutorial");
		if (!TutorialIsShowed) {
			String lang = SystemUtils.getLang(mContext);
			Log.e(TAG, lang);
			MyDialog dialog;
			if (lang.contains("en") || lang.contains("En")) {
				dialog = new MyDialog(this, R.style.TagWordDialogEn);
			} else {
				dialog = new MyDialog(this, R.style.TagWordDialog);
			}
			dialog.show();
			sph.putBoolean("tag_word_tutorial", true);
		}
	}

}
