package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ralrato.gosearch.entities.LoadedImage;

@RunWith(RobolectricTestRunner.class)
public class GosearchActivityTest {

	@Before
	public void setUp() {
		TestSupport.online();
	}

	@Test
	public void startShowsTopicsAndCategoriesAndOpensPages() {
		GosearchActivity activity = Robolectric.buildActivity(GosearchActivity.class).setup().get();
		final GridView categories = (GridView) activity.findViewById(R.id.ClassifyGrid);
		final GridView topics = (GridView) activity.findViewById(R.id.ZhuantiGrid);
		assertTrue(TestSupport.waitFor(() -> categories.getAdapter() != null && topics.getAdapter() != null));
		assertTrue(categories.getAdapter().getCount() > 0);
		assertTrue(topics.getAdapter().getCount() > 0);

		LoadedImage category = (LoadedImage) categories.getAdapter().getItem(0);
		categories.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClassifyListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(category.mUrl, next.getStringExtra("query"));
		assertEquals(category.mTitle, next.getStringExtra("title"));

		topics.performItemClick(null, 0, 0);
		assertEquals(ZTListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.EditSearch).performClick();
		assertEquals(SearchPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.SearchButton).performClick();
		assertEquals(SearchPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.RecommendLayout).performClick();
		assertEquals(RecommendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
