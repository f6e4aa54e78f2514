/*
 * Builds a Chinese lunar date string for a moment and finds the solar term that begins on a given
 * day. The constructor copies year, month, leap flag and day from ICU's ChineseCalendar, and
 * toString formats them. getJQ uses none of these fields: it compares the sun's longitude at the
 * start and end of a Beijing-time day using sunLongitude.
 */
package com.android.xinclock;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 农历日期与节气。农历由平台的 ChineseCalendar 推算，节气由太阳视黄经（低精度算法）求出。
 */
public class Lunar {
	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] MONTH = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DIGIT = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	// 太阳视黄经 0°、15°……345° 对应的节气
	private static final String[] JQ = { "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑",
			"大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒",
			"大寒", "立春", "雨水", "惊蛰" };

	private int year; // 六十甲子中的序号，1 为甲子
	private int month; // 1..12
	private boolean leap;
	private int day;

	public Lunar(Calendar cal) {
		// ICU needs its own TimeZone type, so the java.util zone is carried across by its ID.
		ChineseCalendar cc = new ChineseCalendar(TimeZone.getTimeZone(cal.getTimeZone().getID()));
		cc.setTimeInMillis(cal.getTimeInMillis());
		year = cc.get(ChineseCalendar.YEAR);
		// ChineseCalendar months are zero-based, and adding 1 gives the 1..12 that MONTH[month -
		// 1] expects.
		month = cc.get(ChineseCalendar.MONTH) + 1;
		leap = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		day = cc.get(ChineseCalendar.DAY_OF_MONTH);
	}

	@Override
	public String toString() {
		String d;
		// Day 10 falls here and gives 初十, while day 21 reaches the later branch and gives 廿 plus
		// DIGIT[0], that is 廿一.
		if (day <= 10)
			d = "初" + DIGIT[day - 1];
		else if (day < 20)
			d = "十" + DIGIT[day - 11];
		else if (day == 20)
			d = "二十";
		else if (day < 30)
			d = "廿" + DIGIT[day - 21];
		else
			d = "三十";
		// A cycle index of 41 gives GAN[40 % 10], which is 甲, and ZHI[40 % 12], which is 辰, so the
		// year reads 甲辰.
		return GAN[(year - 1) % 10] + ZHI[(year - 1) % 12] + "年" + (leap ? "闰" : "")
				+ MONTH[month - 1] + "月" + d;
	}

	/**
	 * 返回这一天（北京时间）交节的节气名，没有则返回 ""。
	 */
	public String getJQ(String yyyyMMdd) {
		Calendar c = new GregorianCalendar(java.util.TimeZone.getTimeZone("GMT+8"));
		c.clear();
		c.set(Integer.parseInt(yyyyMMdd.substring(0, 4)),
				Integer.parseInt(yyyyMMdd.substring(4, 6)) - 1,
				Integer.parseInt(yyyyMMdd.substring(6, 8)));
		// Milliseconds become days since the Unix epoch, and adding that epoch's Julian Day gives
		// the Julian Day of Beijing midnight.
		double jd = c.getTimeInMillis() / 86400000.0 + 2440587.5;
		int start = (int) (sunLongitude(jd) / 15);
		int end = (int) (sunLongitude(jd + 1) / 15);
		// A term begins when the 15° bucket changes during the day. For example, 314.8° to 315.8°
		// gives start 20, end 21 and JQ[21], which is 立春. Across the wrap, 359.5° to 0.5° gives
		// JQ[0].
		return start == end ? "" : JQ[end];
	}

	// 太阳视黄经（度），Meeus《天文算法》第 25 章的低精度公式，误差约 0.01°
	static double sunLongitude(double jd) {
		// Julian centuries from J2000.0.
		double t = (jd - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
				+ (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
		// Folds any remainder, including a negative one, into [0, 360), so -10 becomes 350.
		return ((lambda % 360) + 360) % 360;
	}
}
