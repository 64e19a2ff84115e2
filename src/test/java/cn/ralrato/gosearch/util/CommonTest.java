/*
 * Pins how Common reads and writes one query parameter, where the name passed in includes its
 * trailing equals sign.
 */
package cn.ralrato.gosearch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void getParameterValueFromUrl() {
		String url = "http://h/s?keyword=photo+editor&title=Caf%C3%A9%20Menu&isfree=&layout=12";
		// Values are decoded: + becomes a space and percent escapes are read as UTF-8; an empty
		// value gives "" while an absent name gives null.
		assertEquals("photo editor", Common.getParameterValueFromURL(url, "keyword="));
		assertEquals("Café Menu", Common.getParameterValueFromURL(url, "title="));
		assertEquals("", Common.getParameterValueFromURL(url, "isfree="));
		assertEquals("12", Common.getParameterValueFromURL(url, "layout="));
		assertNull(Common.getParameterValueFromURL(url, "orderset="));
	}

	@Test
	public void setParameterValueFromUrl() {
		String url = "http://h/s?keyword=a&orderset=1&isfree=&layout=5";
		assertEquals("http://h/s?keyword=a&orderset=3&isfree=&layout=5", Common.setParameterValueFromURL(url, "orderset=", "3"));
		assertEquals("http://h/s?keyword=a&orderset=1&isfree=1&layout=5", Common.setParameterValueFromURL(url, "isfree=", "1"));
		assertEquals("http://h/s?keyword=a&orderset=1&isfree=&layout=12", Common.setParameterValueFromURL(url, "layout=", "12"));
		// An existing value is replaced, an empty one is filled, the last one is replaced with no
		// trailing & needed, and an absent name is appended after an &.
		assertEquals(url + "&lang=en", Common.setParameterValueFromURL(url, "lang=", "en"));
	}
}
