/*
 * Times nested operations and logs elapsed time, data amount and rate through Android's Log.d.
 * startTime and endTime use crrIdx as a stack pointer over 20-slot parallel arrays. Each endTime
 * closes the most recent open start and stores that slot's elapsed milliseconds and data size.
 * displayResult reads the slot just closed and wraps it in a Speed. Speed rescales the amount by
 * powers of 1024 and the time through milliseconds, seconds, minutes and hours before the values
 * are printed. TimeUnit and DataUnit supply the units, their display strings and offset lookup
 * tables.
 */
package com.talsara.xsync;

import android.util.Log;

public class PerformanceMeasurement {
	
	private String Tag = "PerformanceMeasurement"; 
	private final int maxCell = 20;
	/**
	 * Top of the timing stack: the slot the next startTime writes, and, right after an endTime,
	 * the slot just closed.
	 */
	private int crrIdx = 0;
	private long[] startTime=new long[maxCell];
	private long[] endTime=new long[maxCell];
	private long[] elapsedTime=new long[maxCell];

	private	long[] startDataSize=new long[maxCell];
	private long[] endDataSize=new long[maxCell];
	private long[] processedDataSize=new long[maxCell];
	
	/**
	 * Units run from smallest to largest, and the ordinal doubles as the index into str and TU;
	 * automatic is only a request and is never the unit a conversion ends on.
	 */
	public static enum TimeUnit {
		milliSec, 		// 0
		sec,  					// 1
		miniute,  		// 2
		hour,  	// 3
		automatic;  						// 4
		/**
		 * Display suffixes indexed by ordinal, each with a leading space so it can follow a number
		 * directly; automatic has no entry.
		 */
		public static String str[] = {
			" " + TimeUnit.milliSec.toString(),
			" " + TimeUnit.sec.toString(), 
			" " + TimeUnit.miniute.toString(), 
			" " + TimeUnit.hour.toString(), 
		};
		/**
		 * Turns a conversion offset back into a unit; offset 4 yields null, which getScaledSpeed
		 * takes as keeping the current unit.
		 */
		public static TimeUnit[] TU = { 
			TimeUnit.milliSec, 
			TimeUnit.sec, 
			TimeUnit.miniute, 
			TimeUnit.hour, 
			null, 
		};
	}
	/**
	 * Same scheme as TimeUnit: ordinal order from Byte upward, with str and DU indexed the same
	 * way.
	 */
	public static enum DataUnit {
		Byte,		
		kiloByte, 
		megaByte, 
		gigaByte, 
		automatic;
		public static String str[] = {
			" " + DataUnit.Byte.toString(),
			" " + DataUnit.kiloByte.toString(), 
			" " + DataUnit.megaByte.toString(), 
			" " + DataUnit.gigaByte.toString(), 
		};
		public static DataUnit[] DU = { 
			DataUnit.Byte, 
			DataUnit.kiloByte, 
			DataUnit.megaByte, 
			DataUnit.gigaByte, 
			null, 
		};
	}
	
	
	public static class Speed{
		/**
		 * s and t are the raw amount and milliseconds; ss and tt are the same values after the
		 * last data and time conversion, and v and vv are the integer ratios s / t and ss / tt.
		 */
		private long s=0;
		private long t=0;
		private long v=0;
		private long ss=0;
		private long tt=0;
		private long vv=0;
		
		/**
		 * Before the first conversion these are the requested upper units; each conversion
		 * overwrites them with the unit actually reached, which may be smaller.
		 */
		TimeUnit timeUnit = TimeUnit.sec;
		DataUnit dataUnit = DataUnit.kiloByte;
		
		speedUnits units = new speedUnits(dataUnit, timeUnit);
		
		//********************************************
		// Constructors
		//********************************************
		Speed(long s, long t){
			// Each setter rescales at once with the current units, so ss and tt are filled as soon
			// as the constructor returns.
			setS(s);
			setT(t);
		}
		Speed(long s, long t, long v){
			setS(s);
			setT(t);
			getSpeed();
		}
		//********************************************
		// getters and setters
		//********************************************
		public long getS() {
			return s;
		}
		/**
		 * ss is rebuilt from s with the current dataUnit; if an earlier call lowered that unit, a
		 * later, larger s will not climb past it.
		 */
		public void setS(long s) {
			this.s = s;
			convertDataUnit(dataUnit);
		}
		public long getT() {
			return t;
		}
		public void setT(long t) {
			this.t = t;
			convertTimeUnit(timeUnit);
		}
		public long getV() {
			return v;
		}
		public void setV(long v) {
			this.v = v;
		}
		Speed(Speed oriSpeed){
			this(oriSpeed.s, oriSpeed.t, oriSpeed.v);
		}
		//********************************************
		// re-calculate speed
		//********************************************
		public long getSpeed() {
			// Integer division; when t is 0, the previous v (initially 0) is returned.
			if(t!=0)
				v= s/t;
			return v;
		}
		/**
		 * A null unit keeps the current one; otherwise ss or tt is rebuilt from the raw value
		 * first. The result is in the units that getDUStr and getTUStr report afterwards, and with
		 * tt of 0 the previous vv is returned.
		 */
		public long getScaledSpeed(DataUnit du, TimeUnit tu) {
			if (du!=null)
				setDataUnit(du);
			if (tu!=null)
				setTimeUnit(tu);
			if(tt!=0)
				vv= ss/tt;
			return vv;
		}
		public long getScaledSpeed() {
			return getScaledSpeed(null, null);
		}
		public long getScaledSpeed(speedUnits spUnits) {
			return getScaledSpeed(spUnits.DU, spUnits.TU);
		}
		
		//********************************************
		// scale units
		//********************************************
		public DataUnit getDataUnit() {
			return dataUnit;
		}
		public DataUnit setDataUnit(DataUnit dataUnit) {
			return convertDataUnit(dataUnit);
		}
		public TimeUnit getTimeUnit() {
			return timeUnit;
		}
		public TimeUnit setTimeUnit(TimeUnit timeUnit) {
			return convertTimeUnit(timeUnit);
		}
		//********************************************
		// retrieve necessary info
		//********************************************
		public int getTUOffset() {
			// Conversions only store DU or TU entries 0 to 3, so after one has run this is never
			// the automatic ordinal and the str lookups stay in range.
			return timeUnit.ordinal();
		}
		public int getDUOffset() {
			return dataUnit.ordinal();
		}
		public String getTUStr() {
			return TimeUnit.str[getTUOffset()];
		}
		public String getDUStr() {
			return DataUnit.str[getDUOffset()];
		}
		//********************************************
		// scale setting
		//********************************************
		private DataUnit convertDataUnit(DataUnit desiredDU) {
			// Divides by 1024 while the value exceeds 1024, at most as many times as the requested
			// unit allows. Example: s = 3,000,000 requested as gigaByte gives 2929, then 2,
			// stopping at offset 2, so ss = 2 and the unit becomes megaByte.
			int DUoffset = 0;
			ss = s;
			// default covers automatic and falls into the gigaByte case, allowing all three
			// divisions.
			switch (desiredDU) {
			default:
			case gigaByte:
				if(ss>1024){ss = ss/1024;++DUoffset;}
			case megaByte:
				if(ss>1024){ss = ss/1024;++DUoffset;}
			case kiloByte:
				if(ss>1024){ss = ss/1024;++DUoffset;}
				break;
			case Byte:
				ss = s;
				break;
			}
			dataUnit = DataUnit.DU[DUoffset];
			return dataUnit;
		}	

		/**
		 * Picks the largest unit, no larger than the requested one, that t holds at least once; t
		 * is in milliseconds. Example: t = 90,000 requested as automatic fails the hour test and
		 * passes the minute test, giving tt = 1; requested as sec it gives tt = 90.
		 */
		private TimeUnit convertTimeUnit(TimeUnit desiredTU) {
			int TUoffset = 0;
			switch (desiredTU) {
			default:
			case hour:
				// A passing test breaks out; a failing one falls through to the next smaller unit
				// and ends at raw milliseconds.
				if(t>=60*60*1000){tt = t/(60*60*1000);TUoffset=3;break;}
			case miniute:
				if(t>=60*1000){tt = t/(60*1000);TUoffset=2;break;}
			case sec:
				if(t>=1000){tt = t/1000;TUoffset=1;break;}
			case milliSec:
				tt = t;
				break;
			}
			timeUnit = TimeUnit.TU[TUoffset];
			return timeUnit;
		}
		
		/**
		 * Changes s and t in place, which alters later getS and getT results, then rescales with
		 * seconds and kilobytes as the largest units and returns ss / tt.
		 */
		long takeKbPerSec() {
			int resOffset = getTUOffset() - TimeUnit.sec.ordinal();
			if (resOffset > 0) {
				do {
					if (s < 60) break;
					s = s / 60;
					t = t / 60;
					resOffset--;
				} while (--resOffset != 0);
			}
			// convert tt to sec unit.
			else if (resOffset < 0) {
				if (getTUOffset() <= 1) {
					s = s * 1000;
					t = t * 1000;
					resOffset++;
				}
			}
			// convert tt to sec unit, finished.

			this.setTimeUnit(TimeUnit.sec);
			this.setDataUnit(DataUnit.kiloByte);
			
			return this.getScaledSpeed();
		}		
		
		/**
		 * Pairs a data unit and a time unit for getScaledSpeed(speedUnits); the int constructor
		 * looks both up by offset, so offset 4 gives null.
		 */
		class speedUnits {
			DataUnit DU;
			TimeUnit TU;
			public speedUnits(DataUnit du, TimeUnit tu  ){ 
				this.DU = du;
				this.TU = tu;
			}
			public speedUnits(speedUnits spUnit){ 
				this(spUnit.DU, spUnit.TU);
			}
			public speedUnits(int duOffset, int tuOffset){ 
				this(DataUnit.DU[duOffset], TimeUnit.TU[tuOffset]);
			}
		}
	}	
	
	public PerformanceMeasurement() {
	}
	
	/**
	 * -1 marks the slot as having no data size, so displayResult prints only the elapsed time for
	 * it.
	 */
	public void startTime() {
		startTime(-1);
	}
	
	public void startTime(int startDataSize) {
		startTime[crrIdx] = System.currentTimeMillis();
		this.startDataSize[crrIdx] = startDataSize;
		// The slot is written before this check, so the twentieth nested start throws; at most 19
		// starts can be open at once.
		if(++crrIdx >= maxCell) throw new RuntimeException();
	}
	
	public void endTime(){
		endTime(0);
	}
	
	/**
	 * Pops the most recent open start, so start and end calls must nest like brackets.
	 */
	public void endTime(int endDataSize) {
		endTime[--crrIdx] = System.currentTimeMillis();
		this.endDataSize[crrIdx] = endDataSize;
		elapsedTime[crrIdx] = endTime[crrIdx] - startTime[crrIdx];
		// The stored size is the sum of both arguments: startTime(100) followed by endTime(400)
		// gives 500.
		processedDataSize[crrIdx] = startDataSize[crrIdx] + this.endDataSize[crrIdx];
		if (crrIdx<0) throw new RuntimeException();
	}
	
	/**
	 * Requests milliseconds and kilobytes as the largest units, with an empty title.
	 */
	public void displayResult() {
		displayResult(TimeUnit.milliSec, DataUnit.kiloByte, "");
	}
	public void displayResult(String title) {
		displayResult(TimeUnit.milliSec, DataUnit.kiloByte, title);
	}
	
	//*****************************************************************************
	// rescales a data amount and a time value between units
	//*****************************************************************************
	void convertUnits(int crrDUOffset, int crrTUOffset, DataUnit desiredDUOffset, TimeUnit desiredTUOffset, Long dataAmount, Long time) {
		// The ordinal difference between the current and requested time unit gives the number of
		// steps; when the current unit is milliseconds or seconds, the first step uses 1000 and
		// the rest use 60.
		int resOffset = crrTUOffset - desiredTUOffset.ordinal();
		if (resOffset > 0) {
			if (crrTUOffset <= 1) {
				time = time * 1000;
				dataAmount = dataAmount / 1000;
				resOffset--;
			}
			// convert tt to desired unit.
			do {
				time = time * 60;
				dataAmount = dataAmount / 60;
			} while (--resOffset != 0);
		}
		// convert tt to desired unit, finished.
		else if (resOffset < 0) {
			if (crrTUOffset<=1){
				if (time >= 1000) {
					time = time / 1000;
					dataAmount = dataAmount * 1000;
					resOffset++;
				}
				else time =0L;
			}
			if (resOffset!=0){
				do {
					if (time >= 60) {
						time = time / 60;
						dataAmount = dataAmount * 60;
						resOffset++;
					}
					else {
						time =0L;
						break;
					}
				} while (resOffset != 0);
			}
		}
		// convert tt to desired unit, finished.
		resOffset = crrDUOffset - desiredDUOffset.ordinal();
		// convert ss to desired unit.
		if (resOffset < 0) {
			// convert ss to desired unit bigger one 
			if (dataAmount > 1024)
				dataAmount = Long.valueOf(dataAmount / 1024);
			else
				dataAmount = Long.valueOf(0);
		} else if (resOffset > 0) {
			do {
				// Each remaining ordinal step scales by 1024.
				dataAmount = dataAmount * 1024;
			} while (--resOffset != 0);
		}
	}
	
	//*****************************************************************************
	// rescales a speed value between units
	//*****************************************************************************
	void convertUnits(int crrDUOffset, int crrTUOffset, DataUnit desiredDUOffset, TimeUnit desiredTUOffset, Long speed) {
		int resOffset = crrTUOffset - desiredTUOffset.ordinal();
		if(resOffset > 0) {
			if(crrTUOffset <= 1) {
				speed = speed * 1000;
				resOffset--;
			}
			// convert tt to desired unit.
			do {
				speed = speed * 60;
			}while(--resOffset != 0);
		}
		// convert tt to desired unit, finished.
		else if(resOffset < 0){
			if(crrTUOffset<=1){
				if(speed >= 1000) {
					speed = speed / 1000;
					resOffset++;
				}else 
					speed =0L;
			}
			while(resOffset!=0) { 
				if(speed >= 60) {
					speed = speed / 60;
					resOffset++;
				}else {
					speed =0L;
					break;
				}
			}
		}
		// convert tt to desired unit, finished.
		resOffset = crrDUOffset - desiredDUOffset.ordinal();
		// convert ss to desired unit.
		if(resOffset > 0){
			// convert ss to desired unit bigger one 
			if(speed > 1024)
				speed = Long.valueOf(speed / 1024);
			else
				speed = Long.valueOf(0);
		}else if(resOffset < 0){
			do{
				speed = speed * 1024;
			}while(++resOffset!=0);
		}
	}	
	
	public void displayResult(TimeUnit timeDisplayOption, DataUnit dataDisplayOption, String title) {
		// crrIdx points at the slot the last endTime closed, so this must run after that endTime
		// and before the next startTime, which would overwrite the slot.
		int preIdx = crrIdx;
		
		Speed crrSpeed = new Speed(processedDataSize[preIdx], elapsedTime[preIdx]);
		// With milliSec requested, tt equals the raw elapsed time; a larger request prints tt in
		// the unit actually reached.
		crrSpeed.setTimeUnit(timeDisplayOption);
		Log.d(Tag, title + " Elapsed time: " + crrSpeed.tt + crrSpeed.getTUStr());
		
		// Data lines print only when both sizes were supplied, not the -1 default of startTime().
		if(startDataSize[preIdx] != -1 && endDataSize[preIdx] != -1) {
			crrSpeed.setDataUnit(dataDisplayOption);
			Log.d(Tag, title + " Processed data size: " + crrSpeed.ss + crrSpeed.getDUStr());
			String strRate = crrSpeed.getDUStr() + "/" +crrSpeed.getTUStr();
			// automatic lets both units grow as far as the values allow, so the unit strings can
			// change here.
			long speed = crrSpeed.getScaledSpeed(DataUnit.automatic, TimeUnit.automatic);
			// The unit strings are read again after the rescale so the printed rate matches its
			// units.
			String s = crrSpeed.getDUStr() + "/" + crrSpeed.getTUStr();
			Log.d(Tag, title + " Processing Speed : " + speed + s);
		}
	}
}
