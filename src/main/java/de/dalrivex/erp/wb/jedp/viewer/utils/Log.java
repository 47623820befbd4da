package de.dalrivex.erp.wb.jedp.viewer.utils;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * Timing helper. startTriggerDuration returns a key, and getDuration with that key removes the
 * entry and formats the elapsed time. Entries whose key is never passed back stay in the table.
 */
public class Log {

	
	private static final int SwitchMilliSecond = 1000;
	private static final int SwitchSecond = 60;
	private static final int SwitchMinute = 60;
	
	private static final String UnitMilliSecond = "ms";
	private static final String UnitSecond = "s";
	private static final String UnitMinute = "min";
	private static final String UnitHour = "h";
	
	/**
	 * A simple duration class containing the start object
	 */
	private static class Duration {
		public Calendar calendar;
		public Duration(Calendar calendar){
			this.calendar = calendar;
		}
	}

	/**
	 * hash table containing all trigger durations.
	 */
	private static Hashtable<String, Duration> event = new Hashtable<String, Duration>();
	
	public static String startTriggerDuration(){
		return createTrigger();
	}
	
	/**
	 * start a trigger
	 * 
	 * @return a trigger name
	 */
	private static String createTrigger(){
		Duration duration = new Duration(Calendar.getInstance());
		// The key is the start time in milliseconds. If it is taken, "-0", "-1" and so on are
		// appended, e.g. "<millis>-0".
		String hashcode = duration.calendar.getTimeInMillis()+"";
		int i = 0;
		while (event.get(hashcode)!=null){
			hashcode = duration.calendar.getTimeInMillis() + "-" + i;
			i++;
		}
		event.put(hashcode, duration);		
		return hashcode;
	}
	
	/**
	 * delete a trigger
	 * 
	 * @param trigger string
	 * @return trigger before deletion
	 */
	protected static Duration removeDuration(String trigger){
		return event.remove(trigger);
	}
	
	/**
	 * the trigger is removed and the duration is returned.
	 * 
	 * @param trigger string
	 * @return A formatted duration.
	 * 
	 * @see #formatDuration(long)
	 */
	public static String[] getDuration(String trigger){
		// An unknown or already consumed trigger yields a one-element array holding null.
		String[] array = new String[1];
		
		Duration duration = removeDuration(trigger);
		if (duration==null){
			return array;
		}
		array[0] = formatDuration(
				Calendar.getInstance().getTimeInMillis() - 
				duration.calendar.getTimeInMillis()
		);
		return array;
	}
	
	/**
	 * A formatted duration.
	 * 
	 * all values of a second or more are split into two values. Eg. 1h 45min
	 * 
	 * @param durationLong duration in milliseconds
	 * 
	 * @return A formatted duration. Example: 5h 15min
	 */
	protected static String formatDuration(long durationLong){
		// Examples: 999 gives "999ms", 1500 gives "1s 500ms", 2000 gives "2s", 125000 gives "2min
		// 5s", and 6300000 gives "1h 45min". A zero sub-unit is dropped. Hours are not capped.
		long lTime = 0;
		long lSubTime = 0;
		String sUnit = "";
		String sSubUnit = "";
		String sTime = "";
		
		
		if (durationLong<SwitchMilliSecond) {
			sUnit = UnitMilliSecond;
			lTime = durationLong;
		} else 
		if ((durationLong/SwitchMilliSecond)<SwitchSecond){
			sUnit = UnitSecond;
			lTime = durationLong/SwitchMilliSecond;
			sSubUnit = UnitMilliSecond;
			lSubTime = durationLong-lTime*SwitchMilliSecond; 
		} else 
		if (((durationLong/SwitchMilliSecond)/SwitchSecond)<SwitchMinute){
			sUnit = UnitMinute;
			lTime = durationLong/SwitchMilliSecond/SwitchSecond;
			sSubUnit = UnitSecond;
			lSubTime = (durationLong-lTime*SwitchMilliSecond*SwitchSecond)/SwitchMilliSecond; 
		} else {
			sUnit = UnitHour;
			lTime = durationLong/SwitchMilliSecond/SwitchSecond/SwitchMinute;
			sSubUnit = UnitMinute;
			lSubTime = (durationLong-lTime*SwitchMilliSecond*SwitchSecond*SwitchMinute)/SwitchMilliSecond/SwitchSecond;
		}
		sTime = lTime+sUnit+((lSubTime!=0)?" "+lSubTime+sSubUnit:"");
		
		return sTime;
	}
}
