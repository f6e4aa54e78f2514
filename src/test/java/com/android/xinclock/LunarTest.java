/*
 * Checks lunar dates and solar terms against fixed days, including both sides of a lunar new year
 * and a leap month.
 */
package com.android.xinclock;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LunarTest {
	private static String lunar(int year, int month, int day) {
		// Midnight of the given day in the default time zone.
		return new Lunar(new GregorianCalendar(year, month - 1, day)).toString();
	}

	@Test
	public void lunarDate() {
		// 新年、年末、闰月
		assertEquals("甲辰年正月初一", lunar(2024, 2, 10));
		assertEquals("癸卯年腊月三十", lunar(2024, 2, 9));
		assertEquals("甲辰年腊月廿九", lunar(2025, 1, 28));
		assertEquals("癸卯年闰二月初一", lunar(2023, 3, 22));
		assertEquals("丙午年冬月初八", lunar(2026, 12, 16));
	}

	@Test
	public void solarTerms() {
		// getJQ reads only its argument, so this instance's own date does not matter.
		Lunar lunar = new Lunar(Calendar.getInstance());
		assertEquals("立春", lunar.getJQ("20240204"));
		// 22:10 交节，按北京时间仍在当天
		assertEquals("立春", lunar.getJQ("20250203"));
		assertEquals("春分", lunar.getJQ("20240320"));
		assertEquals("夏至", lunar.getJQ("20250621"));
		assertEquals("冬至", lunar.getJQ("20241221"));
		// 04:50 交节，按世界时会落在前一天
		assertEquals("冬至", lunar.getJQ("20261222"));
		// The day before the term, whose start and end fall in the same 15° bucket.
		assertEquals("", lunar.getJQ("20261221"));
		assertEquals("", lunar.getJQ("20240205"));
	}
}
