/*
 * Checks the search box's suggestion drop-down from end to end: typed text goes over a socket to
 * the suggestion port, the reply fills the adapter, and each row colours the letters that match.
 * The first test uses the local market server. The second answers on that port itself, to pin the
 * exact byte framing and the highlight rules for prefixes, word initials and Chinese text.
 */
package cn.ralrato.gosearch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import cn.ralrato.gosearch.GosearchActivity;
import cn.ralrato.gosearch.R;
import cn.ralrato.gosearch.SearchPageActivity;
import cn.ralrato.gosearch.TestSupport;
import server.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class MyArrayAdapterTest {

	@Test
	public void typingFillsDropDownFromSuggestionServerWithMatchedLettersColoured() {
		TestSupport.online();
		GosearchActivity home = Robolectric.buildActivity(GosearchActivity.class).setup().get();
		home.findViewById(R.id.EditSearch).performClick();
		SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		AutoCompleteTextView edit = (AutoCompleteTextView) page.findViewById(R.id.EditSearch);
		edit.requestFocus();
		edit.append("Sta");
		ListAdapter list = edit.getAdapter();
		// MarketServer.suggest lists whole app names starting with the lowercased keyword before
		// single words that do, so "sta" gives "Star Runner" and then "star"; the wait covers the
		// filter's round trip back to the main looper.
		assertTrue(TestSupport.waitFor(() -> list.getCount() == 2));
		assertEquals("Star Runner", list.getItem(0));
		assertEquals("star", list.getItem(1));
		assertSpans(row(list, 0), 0, 3);
		assertSpans(row(list, 1), 0, 3);
	}

	/**
	 * Framing of request and reply, and the highlight rules: prefix, initials of the words, the
	 * first letters of an all-Chinese suggestion, none otherwise. A socket of the test's own, since
	 * the server replacement answers prefixes only and closes after answering.
	 */
	@Test
	public void requestFramingAndHighlightRules() throws Exception {
		// Frees port 18081 in case an earlier test started the market server, so this test's own
		// socket can bind there.
		MarketServer.stop();
		byte[] body = "ffmpeg player||||firefox flight simulator||||飞行飞机||||fast car"
				.getBytes(StandardCharsets.UTF_8);
		CompletableFuture<String> request = new CompletableFuture<String>();
		try (ServerSocket server = new ServerSocket(18081, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					int length = in.readInt();
					int type = in.readInt();
					int max = in.readInt();
					byte[] keyword = new byte[length - 12];
					in.readFully(keyword);
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					out.writeInt(4 + body.length);
					out.write(body);
					// the length counts its own 4 bytes: these are not part of the answer
					out.write("XXXX".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					request.complete(type + " " + max + " " + new String(keyword, StandardCharsets.UTF_8));
					// Blocks until the adapter closes its end, so the end of the reply is marked
					// only by the announced length while the trailing bytes are still readable.
					in.read();
				} catch (Exception e) {
					request.completeExceptionally(e);
				}
			}).start();

			Context context = RuntimeEnvironment.getApplication();
			MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(context, R.layout.dropdown_list_item,
					new ArrayList<String>());
			// With history off, the four rows are exactly the four suggestions in the body.
			adapter.setShowUserSearchHist(false);
			adapter.getFilter().filter("FF");
			assertTrue(TestSupport.waitFor(() -> adapter.getCount() == 4));
			// length 12 + 2 announced (else the keyword read differs), type 1, at most 10, lower case
			assertEquals("1 10 ff", request.get(5, TimeUnit.SECONDS));
			assertEquals("fast car", adapter.getItem(3));

			// Trace for keyword ff: ffmpeg player matches as a prefix, 0 to 2; firefox flight
			// simulator matches by word initials, f at 0 and f at 8; the all-Chinese text gets its
			// first two characters; fast car matches neither way and has no span.
			assertSpans(row(adapter, 0), 0, 2);
			assertSpans(row(adapter, 1), 0, 1, 8, 9);
			assertSpans(row(adapter, 2), 0, 2);
			assertSpans(row(adapter, 3));
		}
	}

	private static CharSequence row(ListAdapter aAdapter, int aPosition) {
		Context context = RuntimeEnvironment.getApplication();
		// Asks for a fresh row, with no view to reuse and a throwaway parent, so the text is what
		// getView builds now.
		View view = aAdapter.getView(aPosition, null, new ListView(context));
		return ((TextView) view.findViewById(R.id.DropDownListItemText)).getText();
	}

	/** The highlighted ranges, as start and end pairs. */
	private static void assertSpans(CharSequence aText, int... aRanges) {
		int color = RuntimeEnvironment.getApplication().getResources().getColor(R.color.auto_complete_text_color);
		List<Integer> ranges = new ArrayList<Integer>();
		// Plain text counts as having no highlight.
		if (aText instanceof Spanned) {
			Spanned spanned = (Spanned) aText;
			for (ForegroundColorSpan span : spanned.getSpans(0, aText.length(), ForegroundColorSpan.class)) {
				assertEquals(color, span.getForegroundColor());
				ranges.add(spanned.getSpanStart(span));
				ranges.add(spanned.getSpanEnd(span));
			}
		}
		List<Integer> expected = new ArrayList<Integer>();
		for (int r : aRanges) {
			expected.add(r);
		}
		// Pairs are compared in the order getSpans returns them, and every span must use
		// auto_complete_text_color; the row text serves as the failure message.
		assertEquals(aText.toString(), expected, ranges);
	}
}
