/*
 * Checks StatUtils through the application's own instance. It covers which press counts are
 * stored, that a collection entry with any empty field is refused, and that the time field of the
 * report is the current clock time.
 */
package cn.ralrato.gosearch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralrato.gosearch.JbApplication;
import cn.ralrato.gosearch.entities.UserCollection;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StatUtilsTest {

	@Test
	public void storesOnlyThePageTypeAndInsertsMissingRows() {
		StatUtils stat = ((JbApplication) RuntimeEnvironment.getApplication()).getmStatUtil();
		Map<String, Integer> counts = new HashMap<String, Integer>();
		counts.put("8|1", 3);
		counts.put("8|77", 2);
		counts.put("9|1", 5);
		// Keys are page|id, and only keys whose page is the given 8 are written; they read back as
		// page||id||count; entries.
		stat.storeUserData2Database(counts, 8);

		String stored = stat.getUserDataFromDatabase();
		assertTrue(stored, stored.contains("8||1||3;"));
		assertTrue(stored, stored.contains("8||77||2;"));
		assertFalse(stored, stored.contains("9||"));
	}

	@Test
	public void updateCollectionRefusesRecordWithEmptyField() {
		StatUtils stat = ((JbApplication) RuntimeEnvironment.getApplication()).getmStatUtil();
		String[] full = { "http://127.0.0.1:18080/img/icon/a.png", "A", "1001", "com.example.a" };
		// Each pass blanks exactly one of icon, title, id and package, and none of these records
		// may be stored.
		for (int empty = 0; empty < full.length; empty++) {
			String[] f = full.clone();
			f[empty] = "";
			UserCollection uc = new UserCollection();
			uc.setIconUrl(f[0]);
			uc.setSoftTitle(f[1]);
			uc.setOriginalId(f[2]);
			uc.setGoogleId(f[3]);
			assertFalse(stat.updateCollection(uc, true));
		}
		assertEquals(0, stat.getCollectionList().size());
	}

	@Test
	public void reportTimeIsTheClockTimeInTheAfternoon() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now two in the afternoon
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// Shifting the zone by 14 minus the GMT hour makes local time 14 o'clock: at GMT hour 9
		// the zone is GMT+5, and at hour 23 it is GMT-9. In the afternoon, a 12-hour clock would
		// print 02 and miss by twelve hours.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - hour)));
		try {
			String report = ((JbApplication) RuntimeEnvironment.getApplication()).getmStatUtil().getPubStatData();
			Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE).parse(report.split("\\|")[0]);
			assertTrue(report, Math.abs(System.currentTimeMillis() - time.getTime()) < 60000);
		} finally {
			// The default zone is process-wide, so it is restored for the other tests.
			TimeZone.setDefault(zone);
		}
	}
}
