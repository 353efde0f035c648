/*
 * Offsets and formats dates and measures the gap from now to a given timestamp.
 * GetDifferenceOfDate reduces both moments to a day number, hour and minute, subtracts field by
 * field and borrows, then returns the gap as a labelled day, hour and minute string. The other
 * methods shift the current time or format a Date with shared static patterns.
 */
package com.welvador.common.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class InnDateUtil {
	private static final String TAG = "inno";
	private static String CLASS = InnDateUtil.class.getSimpleName();
	private static boolean D = false;
	
    /**
     * These formatters use the default time zone and locale and are shared by every caller.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormatSSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static SimpleDateFormat dateFormatNumberYYYYMMDDHH = new SimpleDateFormat("yyyyMMddHH");
    
	/**
	 * Only getDayDate, getMonthDate and getYearDate assign these, afresh on every call.
	 */
	private static Date date;
	private static Calendar cal;
	
	public static String GetDifferenceOfDate(String targetDateTime) {
		String sDateTime = "";
		int nTotalDate1 = 0;
		int nTotalDate2 = 0;
		int nDiffOfYear = 0;
		int nTotalHour1 = 0;
		int nTotalHour2 = 0;
		int nTotalMin1 = 0;
		int nTotalMin2 = 0;

		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The target string is read as a time at a fixed UTC+9 offset, while the calendars report
		// fields in the device's default zone.
		SimpleTimeZone timeZone = new SimpleTimeZone(9 * 60 * 60 * 1000, "KST");

		Calendar calToDay = Calendar.getInstance(Locale.KOREA);
		Calendar calTarget = Calendar.getInstance(Locale.KOREA);
		Calendar cal = Calendar.getInstance(Locale.KOREA);
		try {
			Date today = new Date();
			dFormat.setTimeZone(timeZone);
			Date target = dFormat.parse(targetDateTime);

			calToDay.setTime(today);
			calTarget.setTime(target);

			// getYear counts from 1900. The loops add the lengths of the years in between to
			// whichever moment is later, so both day-of-year values become offsets from the start
			// of the earlier year.
			int nYear1 = today.getYear();
			int nYear2 = target.getYear();
			int i, nDiffOfDay;

			// month 12 with day 0 resolves to the last day of year i, giving the year's day count
			if (nYear1 > nYear2) {
				for (i = nYear2; i < nYear1; i++) {
					cal.set(i, 12, 0);
					nDiffOfDay = cal.get(cal.DAY_OF_YEAR);
					nDiffOfYear += nDiffOfDay;
				}

				nTotalDate1 += nDiffOfYear;
			} else if (nYear1 < nYear2) {
				for (i = nYear1; i < nYear2; i++) {
					cal.set(i, 12, 0);
					nDiffOfDay = cal.get(cal.DAY_OF_YEAR);
					nDiffOfYear += nDiffOfDay;
				}

				nTotalDate2 += nDiffOfYear;
			}

			nDiffOfDay = calToDay.get(calToDay.DAY_OF_YEAR);
			nTotalDate1 += nDiffOfDay;
			nDiffOfDay = calTarget.get(calTarget.DAY_OF_YEAR);
			nTotalDate2 += nDiffOfDay;

			nDiffOfDay = calToDay.get(calToDay.HOUR_OF_DAY);
			nTotalHour1 += nDiffOfDay;
			nDiffOfDay = calTarget.get(calTarget.HOUR_OF_DAY);
			nTotalHour2 += nDiffOfDay;

			nDiffOfDay = calToDay.get(calToDay.MINUTE);
			nTotalMin1 += nDiffOfDay;
			nDiffOfDay = calTarget.get(calTarget.MINUTE);
			nTotalMin2 += nDiffOfDay;

			int nTotalDay, nTotalHour, nTotalMin;
			// In one year, now on day 10 at 14:20 with the target on day 12 at 09:50 gives 2 days,
			// -5 hours and 30 minutes. The hour borrow turns that into 1 day, 19 hours, 30
			// minutes.
			nTotalDay = nTotalDate2 - nTotalDate1;
			nTotalHour = nTotalHour2 - nTotalHour1;
			nTotalMin = nTotalMin2 - nTotalMin1;

			// The borrows keep minutes in 0-59 and hours in 0-23, but the day count goes negative
			// when the target is in the past.
			if (nTotalMin < 0) {
				nTotalHour = nTotalHour - 1;
				nTotalMin = nTotalMin + 60;
			}
			if (nTotalHour < 0) {
				nTotalDay = nTotalDay - 1;
				nTotalHour = nTotalHour + 24;
			}

			sDateTime = Integer.toString(nTotalDay) + " 일 "
					+ Integer.toString(nTotalHour) + " 시간 "
					+ Integer.toString(nTotalMin) + " 분";

			if(D){
				Log.v(TAG, CLASS + ", "
						+ "GetDifferenceOfDate -  Org : " + targetDateTime + ", Now :" + today.toString() + ", Target : " + target.toString());
				Log.v(TAG, CLASS + ", "
						+ "GetDifferenceOfDate - Now Day :" +nTotalDate1 + ", Target Day : " + nTotalDate2 + ", Now Hour : " + nTotalHour1 + ", target Hour : " + nTotalHour2
						+ ", Now Min : " + nTotalMin1 + ", target Min : " + nTotalMin2);
			}
			
		} catch (Exception e) {
			// A parse failure leaves sDateTime empty, so callers get an empty string rather than
			// an exception.
			if(D)
				Log.v(TAG, CLASS + ",  GetDifferenceOfDate : " + e.getMessage());
		}

		return sDateTime;
	}
	
	public static Date getDayDate(int day) {
		date = new Date();
		cal = Calendar.getInstance();
		cal.setLenient(true);
		cal.setTime(date);
		// A negative argument moves back and overflow carries into larger fields. Adding months or
		// years to a day the resulting month lacks pins it to that month's last day.
		cal.add(Calendar.DAY_OF_YEAR, day);
		Date setDate = cal.getTime();
		return setDate;
	}

	public static Date getMonthDate(int month) {
		date = new Date();
		cal = Calendar.getInstance();
		cal.setLenient(true);
		cal.setTime(date);
		cal.add(Calendar.MONTH, month);
		Date setDate = cal.getTime();
		return setDate;
	}

	public static Date getYearDate(int year) {
		date = new Date();
		cal = Calendar.getInstance();
		cal.setLenient(true);
		cal.setTime(date);
		cal.add(Calendar.YEAR, year);
		Date setDate = cal.getTime();
		return setDate;
	}
    
    public static String getDateString(Date date){
    	return dateFormat.format(date);
    }
    
    public static String getDateStringSSS(Date date){
    	return dateFormatSSS.format(date);
    }
    
    public static String getDateNumberYYMMDDHH(){
    	Date date = new Date();
    	// Dropping the first two characters of the ten-digit yyyyMMddHH string removes the
    	// century, leaving eight digits.
    	return dateFormatNumberYYYYMMDDHH.format(date).substring(2);
    }
    
}
