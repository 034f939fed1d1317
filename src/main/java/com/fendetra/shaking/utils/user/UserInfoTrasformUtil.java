/*
 * Turns raw profile values into display text: sex codes, zodiac sign, city, age and how long ago a
 * visit was. The sex helpers map "1" and "2" to string resources, and getUserBaseInfo and
 * getSexAndAge build on getSexMsStr and getUserBelongCity. Date strings are parsed with
 * SimpleDateFormat in the device's default time zone, and getShowTime and isToady compare days
 * through getLocalDay. The methods share no state, and each call makes its own formatter and
 * Calendar.
 */
package com.fendetra.shaking.utils.user;

import android.content.Context;

import com.fendetra.shaking.R;
import com.fendetra.shaking.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UserInfoTrasformUtil {

	
	/**
	 * Returns the resource for code "1" or "2"; null or any other code gives "", and the two
	 * methods below follow the same rule.
	 */
	public static String getSexStr(String sex,Context cxt){
		String sexStr = "";
		if("1".equals(sex)){
			sexStr = cxt.getString(R.string.user_sex_girl_tip);
		}else if("2".equals(sex)){
			sexStr = cxt.getString(R.string.user_sex_boy_tip);
		}
		return sexStr;
	}
	
	public static String getSexMsStr(String sex,Context cxt){
		String sexMsStr = "";
		if("1".equals(sex)){
			sexMsStr = cxt.getString(R.string.user_sex_woman_tip);
		}else if("2".equals(sex)){
			sexMsStr = cxt.getString(R.string.user_sex_man_tip);
		}
		return sexMsStr;
	}
	
	public static String getSexHeOrHerStr(String sex,Context cxt){
		String sexHeOrHerStr = "";
		if("1".equals(sex)){
			sexHeOrHerStr = cxt.getString(R.string.user_sex_woman_third_tip);
		}else if("2".equals(sex)){
			sexHeOrHerStr = cxt.getString(R.string.user_sex_man_third_tip);
		}
		return sexHeOrHerStr;
	}
	
	public static String getConstellationFromDate(int month,int day,Context cxt){
		String constellationStr = "";
		// Month must be 1 to 12, so 0 or any value above 12 returns "".
		if(month!=0 && (month<13)){
			constellationStr = cxt.getString(R.string.constellation_string);
			Integer[] arr={20,19,21,21,21,22,23,23,23,23,22,22};//两个星座分割日  
		    // Each sign takes two characters of constellation_string, and a day before the month's
		    // split day picks the slot at month*2-2, otherwise month*2; for March 25, arr[2] is 21
		    // and 25 is not below it, so index is 6 and characters 6 and 7 are returned.
		    Integer index=(day<arr[month-1])?month*2-2:month*2;//返回的日期在数组中的位置，不计闰年
		    constellationStr = constellationStr.substring(index, index+2);
		}
		return constellationStr;
	}
	
	/**
	 * Joins the non-empty parts with a space; city_2 alone gives " X" with a leading space, and
	 * both empty gives "".
	 */
	public static String getUserBelongCity(String city_1,String city_2,Context cxt){
		StringBuilder cityStrBuilder = new StringBuilder(); 
		boolean isCityStringEmpty = true;
		
		if(!StringUtil.isEmpty(city_1)){
			cityStrBuilder.append(city_1);
			isCityStringEmpty = false;
		}
		if(!StringUtil.isEmpty(city_2)){
			cityStrBuilder.append(" "+city_2);
			isCityStringEmpty = false;
		}
		
		return !isCityStringEmpty?cityStrBuilder.toString():"";
	}
	
	public static String getUserBaseInfo(String sex,String age,String city_1,String city_2,Context cxt){
		String userBaseInfoStr = "";
		
		String sexStr = getSexMsStr(sex,cxt);
		// Spaces are added even when a part is empty, so an unknown sex yields text starting with
		// a space, and no cities leave a trailing space.
		String ageStr = " "+age+cxt.getString(R.string.user_age_tip);
		String cityStr = " "+getUserBelongCity(city_1, city_2, cxt);
		userBaseInfoStr = sexStr+ageStr+cityStr;
		
		return userBaseInfoStr;
	}
	
	public static String getAgeFromBirth(String birth,Context cxt) {

	    // 20 is what the caller sees when birth does not parse as yyyy-MM-dd.
	    int age = 20;
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");  
	    try {  
	        Date date = dateFormat.parse(birth);  
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(date);
	        int birthYear = cal.get(Calendar.YEAR);
	        // Zero-based month times 100 plus day orders dates within a year: June 15 becomes 515
	        // and March 1 becomes 201.
	        int birthMonthDay = cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DATE);
	        
	        cal.clear();
	        cal.setTime(new Date());
	        int nowYear = cal.get(Calendar.YEAR);
	        age = nowYear - birthYear;
	        // a year less while this year's birthday is still to come
	        if (cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DATE) < birthMonthDay) {
	        	age--;
	        }

	    } catch (ParseException e) {  
	    	e.printStackTrace();
	    	return 20+cxt.getString(R.string.user_age_tip);
	    }
	    return age+cxt.getString(R.string.user_age_tip);
	}
	
	public static String getSexAndAge(String sex,String age,Context cxt){
		String userSexAndAge = "";
		
		String sexStr = getSexMsStr(sex,cxt);
		String ageStr = " "+age+cxt.getString(R.string.user_age_tip);
		userSexAndAge = sexStr+ageStr;
		return userSexAndAge;
	}
	
	/**
	 * 显示时间
	 * @param visitTime
	 * @return
	 */
	public static String getShowTime(String visitTime,Context cxt) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(visitTime);
			if(date!=null){
				
				Calendar cal = Calendar.getInstance();
				
				Date nowDate = new Date();
				cal.setTime(nowDate);
				int nowDay = getLocalDay(nowDate);
				int nowHour = cal.get(Calendar.HOUR_OF_DAY);
				int nowMin = cal.get(Calendar.MINUTE);
				
				cal.clear();
				cal.setTime(date);
				int visitDay = getLocalDay(date);
				int visitHour = cal.get(Calendar.HOUR_OF_DAY);
				int visitMin = cal.get(Calendar.MINUTE);
				
				// Uses local day numbers, so a visit at 23:50 yesterday seen at 00:10 today counts
				// as one day.
				int difDay = nowDay - visitDay;
				int difHour = nowHour - visitHour;
				int difMin = nowMin - visitMin;
				
				// 1 to 5 days give "N天前"; older visits show the visit's own date as
				// year-month-day, with 1 added because Calendar months start at 0.
				if(difDay>0){
					if(difDay<=5){
						return difDay+"天前";
					}else{
						return cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DATE);
					}
				}
				
				// On the same day, more than one hour is shown in hours, otherwise minutes, with a
				// negative minute difference wrapped by 60: for a visit at 10:20 seen at 11:05,
				// difHour is 1 and difMin is -15, so the minutes branch gives 45 and returns
				// "45分钟前".
				if(difHour>1 || (difHour==1 && difMin>0)){
					return difHour+"小时前";
				}else{
					if(difMin<0){
						difMin = 60+difMin;
					}
					return difMin+"分钟前";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only when parsing fails, so callers get null.
		return null;
	}
	
	/**
	 * Days since 1970-01-01 in the phone's time zone, so that a difference counts calendar days,
	 * also across the turn of a year.
	 */
	private static int getLocalDay(Date date) {
		return (int) ((date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / (24 * 60 * 60 * 1000L));
	}
	
	/**
	 * 判断是否为今天
	 * @param visitTime
	 * @return
	 */
	public static boolean isToady(String visitTime,Context cxt) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(visitTime);
			if(date!=null){
				
				Calendar cal = Calendar.getInstance();
				
				Date nowDate = new Date();
				cal.setTime(nowDate);
				int nowDay = getLocalDay(nowDate);
				
				cal.clear();
				cal.setTime(date);
				int visitDay = getLocalDay(date);
				
				// True only when both times fall on the same local day; a parse failure gives
				// false.
				int difDay = nowDay - visitDay;
				
				if((difDay==0)){
					return true;
				}else{
					return false;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
}
