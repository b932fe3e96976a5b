/*
 * Binds each cursor row to one day cell in a scrolling month list, showing the Gregorian date and
 * month, the local date, the weekday, a festival line, the tithi, Krittika and muhurtham icons,
 * and a reminder clock icon. The constructor captures today's date and loads the display labels
 * once. getView moves the shared cursor to the requested position and reads its columns by fixed
 * index. It builds the festival text from substring codes in the auspicious column, then hides the
 * clock for days on or before today. Views are recycled through a holder kept in the view tag, so
 * each bind first clears what the previous row set.
 */
package daily.telugu.calendar.helper.hindu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.R;
import daily.telugu.calendar.utility.AppSharedPreference;

import java.util.Calendar;

public class HinduMonthAdapter extends BaseAdapter {
	AppSharedPreference pref;
	Calendar cal=null;
	private Context mContext;
	Cursor cursor;
	/**
	 * Today's day, year and zero-based month are captured once in the constructor and every row is
	 * compared against them, so an adapter kept past midnight still compares against the earlier
	 * date.
	 */
	int today_date=0;
	int cur_year=0;
	int cur_month=0;
	String month_Name[]={"January","February","March","April","May","June","July","August","September","October","November","December"};

	/**
	 * These labels are appended to the festival line; loading them once here keeps resource
	 * lookups out of the per-row binding.
	 */
	String hsr_amavasya = "";
	String hsr_purnima = "";
	String hsr_chaturthi = "";
	String hsr_shashti = "";
	String hsr_ashtami = "";
	String hsr_navami = "";
	String hsr_ekadashi = "";
	String hsr_pradosham = "";
	String hsr_karthigai = "";
	String hin_event1 = "";

	/**
	 * The cursor is held, not copied or closed here; getCount and getView read it directly, so it
	 * must stay open and unchanged while the list uses this adapter.
	 */
	public HinduMonthAdapter(Context c,Cursor cur) {
		mContext=c;
		cursor=cur;
		pref=new AppSharedPreference(mContext);
				
		cal=Calendar.getInstance();
		today_date=cal.get(Calendar.DAY_OF_MONTH);
		cur_year=cal.get(Calendar.YEAR);
		cur_month=cal.get(Calendar.MONTH);
		
		hsr_amavasya = MyApplication.appContext.getResources().getString(R.string.hsr_amavasya);
		hsr_purnima = MyApplication.appContext.getResources().getString(R.string.hsr_purnima);
		hsr_chaturthi = MyApplication.appContext.getResources().getString(R.string.hsr_chaturthi);
		hsr_shashti = MyApplication.appContext.getResources().getString(R.string.hsr_shashti);
		hsr_ashtami = MyApplication.appContext.getResources().getString(R.string.hsr_ashtami);
		hsr_navami = MyApplication.appContext.getResources().getString(R.string.hsr_navami);
		hsr_ekadashi = MyApplication.appContext.getResources().getString(R.string.hsr_ekadashi);
		hsr_pradosham = MyApplication.appContext.getResources().getString(R.string.hsr_pradosham);
		hsr_karthigai = MyApplication.appContext.getResources().getString(R.string.hsr_karthigai);
		hin_event1 = MyApplication.appContext.getResources().getString(R.string.hin_event1);
		
	}

	@Override
	public int getCount() {
		// There is one list item per cursor row, so an empty cursor gives an empty list.
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position boxed as an Integer, not row data; callers that need row
		// values must read the cursor themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// create a new view for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any failure while binding, such as a missing column or an unparsable number, is
		// swallowed, and the view is returned with whatever was set before the failure.
		try {
			class ViewHolderItem  {
		    	TextView engDate, engDay, special, festival,daypanchang,tamDate,txt_dayauspicious;
				ImageView imageTithi, imageKrittika, imageMuhurth,hc_outer_clock_1;
		    }
			
			ViewHolderItem viewHolder;
			// Only a new view is inflated and has its children looked up; a recycled view reuses
			// the holder from its tag.
			if (convertView == null) {
		 
				// inflate the layout
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.hindu_calendar_item,
						parent, false);
		 
				// set up the ViewHolder
				viewHolder = new ViewHolderItem();
				viewHolder.engDate = (TextView) convertView
						.findViewById(R.id.engDate);
				viewHolder.engDay = (TextView) convertView
						.findViewById(R.id.engDay);
				viewHolder.special = (TextView) convertView
						.findViewById(R.id.special);
				viewHolder.festival = (TextView) convertView
						.findViewById(R.id.festival);

				viewHolder.imageTithi = (ImageView) convertView
						.findViewById(R.id.imageTithi);
				viewHolder.imageKrittika = (ImageView) convertView
						.findViewById(R.id.imageKrittika);
				viewHolder.imageMuhurth = (ImageView) convertView
						.findViewById(R.id.imageMuhurth);
				viewHolder.daypanchang = (TextView) convertView
						.findViewById(R.id.daypanchang);
				viewHolder.hc_outer_clock_1 = (ImageView) convertView
						.findViewById(R.id.hc_outer_clock_1);
				
				viewHolder.tamDate = (TextView) convertView
						.findViewById(R.id.tamDate);

				// For these three app languages the local-date field is hidden; since this happens
				// only on inflation, recycled views keep that visibility.
				if (MyApplication.APP_LANG.equalsIgnoreCase("hi")|| MyApplication.APP_LANG.equalsIgnoreCase("en")|| MyApplication.APP_LANG.equalsIgnoreCase("te")) {
					viewHolder.tamDate.setVisibility(View.GONE);
				}
				viewHolder.txt_dayauspicious = (TextView) convertView
						.findViewById(R.id.dayauspicious);
				
				// store the holder with the view.
				convertView.setTag(viewHolder);
				 
		        // we've just avoided calling findViewById() on resource every time
		        // just use the viewHolder
			} else {
				// A recycled view still shows the last row's text and icons, so everything is
				// reset first; icons start hidden and only the checks below turn them on.
				viewHolder = (ViewHolderItem) convertView.getTag();
				viewHolder.engDate.setText("");
				viewHolder.engDay.setText("");
				viewHolder.special.setText("");
				viewHolder.festival.setText("");
				viewHolder.imageTithi.setVisibility(View.GONE);
				viewHolder.imageKrittika.setVisibility(View.GONE);
				viewHolder.imageMuhurth.setVisibility(View.GONE);
				viewHolder.daypanchang.setText("");
				viewHolder.hc_outer_clock_1.setVisibility(View.GONE);
				viewHolder.tamDate.setText("");

				viewHolder.txt_dayauspicious.setText("");
			}
			
			// The cursor is shared across calls, so it must be moved to this row before any column
			// is read.
			cursor.moveToPosition(position);
			// Rows alternate in colour: even positions are white and odd ones peach, so position 3
			// gets #ffd8b1.
			if(position%2 == 0){
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}else{
				convertView.setBackgroundColor(Color.parseColor("#ffd8b1"));
			}
			
			cursor.getString(2);
			String day		= cursor.getString(4);
			String tMonth	= cursor.getString(1);
			String tday		= cursor.getString(3);
			String tDate	= cursor.getString(0);
			// A single-digit local date gets the localized zero digit as a prefix, giving a
			// two-character date.
			if(tDate.length()==1){
				tDate=MyApplication.appContext.getResources().getString(R.string.hin_num0) +tDate;
			}
			
			// Column 10 holds the month name, cut to three letters by changeMonth, so "January"
			// becomes "Jan".
			String eMonth	= cursor.getString(10);
			eMonth =changeMonth(eMonth);
			String eDate	= cursor.getString(11);
			// The date is padded to two digits, so "7" becomes "07"; the past-day check later
			// parses this padded value, which parseInt accepts.
			if(eDate.length()==1){
				eDate="0"+eDate;
			}
			String eYear	= cursor.getString(12);
			
			String dayfestival	= cursor.getString(5);
			String dayauspicious	= cursor.getString(6);
			String tyear	= cursor.getString(7);
			int muhurth	= cursor.getInt(8);
			String daypanchang	= cursor.getString(9);

			String txt_fes = "";
			String build_value = "";
			
			// Columns 13 to 15 are each read in their own try, so a cursor without them still
			// binds; month then stays "" and edmonth falls back to the three-letter month.
			try {
				cursor.getString(13);
			} catch (Exception e) {
			}
			
			String month = "";
			try {
				month = cursor.getString(14);	
			} catch (Exception e) {}
			String edmonth = eMonth;
			try {
				edmonth = cursor.getString(15);
			} catch (Exception e) {}
			
			// The panchang text and other fields are packed into one "~"-separated string in this
			// fixed order: panchang, local year, English year, column 3, column 4, local month,
			// month, muhurtham flag; any code that splits it depends on this order.
			daypanchang=daypanchang+"~"+tyear+"~"+eYear+"~"+tday+"~"+day+"~"+tMonth+"~"+edmonth+"~"+muhurth;
		 
			viewHolder.engDay.setText(tday);
			viewHolder.special.setText(dayfestival);
			viewHolder.daypanchang.setText(daypanchang);
			viewHolder.txt_dayauspicious.setText(dayauspicious);
			
			// The festival line starts with the day's festival, and each later label is joined
			// with ", ", so a day with no festival begins with ", ".
			if(dayfestival!=null && !dayfestival.equalsIgnoreCase("")){
				txt_fes=txt_fes+dayfestival;
			}
				build_value=tDate +" "+tMonth;
				viewHolder.tamDate.setText(build_value);
			
			viewHolder.engDate.setText(eDate+" "+eMonth);
			
			//Amavasai 100
			//Pournami 101
			if(dayauspicious.contains("100")){
        		viewHolder.imageTithi.setImageResource(R.drawable.hindu_amavasai);
        		viewHolder.imageTithi.setVisibility(View.VISIBLE);
        	
	 			if(!dayauspicious.contains("1000")){
	 				txt_fes=txt_fes+", " +hsr_amavasya;
	 			}
	 			// reminders[1] to [9] pair with codes 100 to 108; a set flag shows the clock,
	 			// which the past-day check may hide again.
	 			if(MyApplication.reminders[1]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
        	}else if(dayauspicious.contains("101")){
        		viewHolder.imageTithi.setImageResource(R.drawable.hindu_pournami);
        		viewHolder.imageTithi.setVisibility(View.VISIBLE);
			    
        		if(!dayauspicious.contains("1101")){
	 				txt_fes=txt_fes+", " +hsr_purnima;
	 			}
        		if(MyApplication.reminders[2]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(dayauspicious.contains("102")){
		  		viewHolder.imageTithi.setImageResource(R.drawable.hindu_chathurthi);
				viewHolder.imageTithi.setVisibility(View.VISIBLE);
			    
				if(!dayauspicious.contains("1102")){
	 				txt_fes=txt_fes+", " +hsr_chaturthi;
	 			}
				if(MyApplication.reminders[3]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(dayauspicious.contains("103")){
			    viewHolder.imageTithi.setImageResource(R.drawable.hindu_shashti);
				viewHolder.imageTithi.setVisibility(View.VISIBLE);
			    
				if(!dayauspicious.contains("1103")){
	 				txt_fes=txt_fes+", " +hsr_shashti;
	 			}
				if(MyApplication.reminders[4]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(dayauspicious.contains("104")){
			    viewHolder.imageTithi.setImageResource(R.drawable.hindu_ashtami);
				viewHolder.imageTithi.setVisibility(View.VISIBLE);
			    
	 			txt_fes=txt_fes+", " +hsr_ashtami;
	 			if(MyApplication.reminders[5]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(dayauspicious.contains("105")){
			    viewHolder.imageTithi.setImageResource(R.drawable.hindu_navami);
				viewHolder.imageTithi.setVisibility(View.VISIBLE);
			    
				if(!dayauspicious.contains("1105")){
	 				txt_fes=txt_fes+", " +hsr_navami;
	 			}
				if(MyApplication.reminders[6]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(dayauspicious.contains("106")){
			    viewHolder.imageTithi.setImageResource(R.drawable.hindu_ekadashi);
				viewHolder.imageTithi.setVisibility(View.VISIBLE);
			    
				if(!dayauspicious.contains("1106")){
	 				txt_fes=txt_fes+", " +hsr_ekadashi;
	 			}
				if(MyApplication.reminders[7]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(dayauspicious.contains("107")){
			    viewHolder.imageTithi.setImageResource(R.drawable.hindu_pradosham);
				viewHolder.imageTithi.setVisibility(View.VISIBLE);
			    
				if(!dayauspicious.contains("1107")){
	 				txt_fes=txt_fes+", " +hsr_pradosham;
	 			}
				if(MyApplication.reminders[8]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}
			
			// Code 108 is tested outside the chain, so it can appear alongside a tithi; its label
			// is joined with a space rather than a comma.
			if(dayauspicious.contains("108")){
			    txt_fes=txt_fes+" " +hsr_karthigai;
			    viewHolder.imageKrittika.setVisibility(View.VISIBLE);
				if(MyApplication.reminders[9]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}
			
			// A muhurtham value of exactly 1 in column 8 shows the icon and appends its label; any
			// other value leaves both off.
			if(muhurth==1){
				viewHolder.imageMuhurth.setVisibility(View.VISIBLE);
				txt_fes=txt_fes+", " +hin_event1;
			}
			
			// The weekday column is matched by its three-letter English prefix, and reminders[10]
			// to [16] map Monday through Sunday to the clock icon.
			if(day.contains("Mon")){
				if(MyApplication.reminders[10]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(day.contains("Tue")){
				if(MyApplication.reminders[11]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(day.contains("Wed")){
				if(MyApplication.reminders[12]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(day.contains("Thu")){
				if(MyApplication.reminders[13]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(day.contains("Fri")){
				if(MyApplication.reminders[14]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(day.contains("Sat")){
				if(MyApplication.reminders[15]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}else if(day.contains("Sun")){
				if(MyApplication.reminders[16]){
					viewHolder.hc_outer_clock_1.setVisibility(View.VISIBLE);
				}
			}

			//unselect old days first
			int db_year=Integer.parseInt(eYear);
			// Column 14 is compared with Calendar.MONTH as is; if it was left empty above,
			// parseInt throws here and the outer catch skips setting the festival text.
			int db_month=Integer.parseInt(month);
			
			// The clock is hidden for any day up to and including today: an earlier year, an
			// earlier month of this year, or this month with a date not after today. If today is
			// the 12th, rows for the 3rd and the 12th hide it, while the 13th keeps it.
			if(db_year<cur_year){
				viewHolder.hc_outer_clock_1.setVisibility(View.GONE);
			}else if(db_year==cur_year){
				
				if(db_month<cur_month){
					viewHolder.hc_outer_clock_1.setVisibility(View.GONE);
				}else if(db_month==cur_month){
					int date=Integer.parseInt(eDate);
					if(date<=today_date){
						viewHolder.hc_outer_clock_1.setVisibility(View.GONE);	
					}
				}
				
			}
			
			// The festival text is set last, after every label has been appended; if an earlier
			// step throws, this line is skipped.
			viewHolder.festival.setText(txt_fes);
			
		}catch (Throwable t) {
		}
		return convertView;
	}
	
	// Shortens the month name to its first three characters
		public String changeMonth(String month) {
			try {
				String temp="";
				for (int i = 0; i < 3; i++) {
					temp=temp+ month.charAt(i);
				}
				month=temp;
			} catch (Throwable t) {
			}

			return month;
		}
	
}
