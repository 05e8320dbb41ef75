/*
 * Maps a picker style code (1 hour, 2 minute, 3 year, 4 month, 5 day) to a localized unit label
 * and to the list of strings the picker shows for that unit. Each call builds a new list, so
 * callers can change it without touching other lists. Any other code makes either public method
 * throw IllegalArgumentException.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;

import com.brilanor.appmaster.R;

import java.util.ArrayList;
import java.util.List;

public class DatePickerValues {
	// style: 1 hour, 2 minute, 3 year, 4 month, 5 day
	public static String getDateUnitLabel(Context context, int style){
		String unitLabel = null;
		if(style == 1) {
			unitLabel = context.getResources().getString(R.string.common_date_hour);
		}else if(style == 2) {
			unitLabel = context.getResources().getString(R.string.common_date_minute);
		}else if(style == 3) {
			unitLabel = context.getResources().getString(R.string.common_date_year);
		}else if(style == 4) {
			unitLabel = context.getResources().getString(R.string.common_date_month);
		}else if(style == 5){
			unitLabel = context.getResources().getString(R.string.common_date_day);
		}else{
			throw new IllegalArgumentException("style is illegal");
		}
		return unitLabel;
	}
	
	private static List<String> getHourOptions(){
		List<String> options = new ArrayList<String>();
		for(int i=0; i<24; i++) {
			// Zero-pads to two digits, so 7 becomes "07" and the list runs from "00" to "23".
			String time = String.format("%02d", i);
			options.add(time);
		}
		return options;
	}
	
	public static List<String> getOptions(int style){
		List<String> options = null;
		if(style == 1) {
			options =  getHourOptions(); 
		}else if(style == 2) {
			options = getMinuteOptions(); 
		}else if(style == 3) {
			options = getYearOptions();
		}else if(style == 4) {
			options = getMonthOptions();
		}else if(style == 5){
			options = getDayOptions();
		}else{
			throw new IllegalArgumentException("style is illegal");
		}
		return options;
	}
	
	/**
	 * Sixty padded entries, "00" to "59", built the same way as hours.
	 */
	private static List<String> getMinuteOptions(){
		List<String> options = new ArrayList<String>();
		for(int i=0; i<60; i++) {
			String time = String.format("%02d", i);
			options.add(time);
		}
		return options;
	}
	
	private static List<String> getYearOptions(){
		List<String> options = new ArrayList<String>();
		// Years are plain unpadded numbers over a fixed inclusive range of 41 values, unlike the
		// padded units.
		for(int i=1980; i<=2020; i++) {
			options.add(String.valueOf(i));
		}
		return options;
	}
	
	private static List<String> getMonthOptions(){
		List<String> options = new ArrayList<String>();
		// Months start at 1, giving "01" to "12".
		for(int i=1; i<=12; i++) {
			String time = String.format("%02d", i);
			options.add(time);
		}
		return options;
	}
	
	private static List<String> getDayOptions(){
		List<String> options = new ArrayList<String>();
		// Always 31 entries, "01" to "31", whatever the month or year, since no month is passed in
		// to limit them.
		for(int i=1; i<=31; i++) {
			String time = String.format("%02d", i);
			options.add(time);
		}
		return options;
	}
}
