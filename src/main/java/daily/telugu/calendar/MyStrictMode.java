/*
 * Manages strict-mode setup and keeps a log of visited screen names as one comma-separated string
 * under "visited_pages" in the private "MyPref" preferences. Each write runs on its own new
 * background thread, while reading runs on the caller's thread.
 */
package daily.telugu.calendar;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

public class MyStrictMode {

	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void permitStrictMode(){		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		
	}		
	
	// Installs a thread policy that permits everything on the current thread
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void enableStrictMode(){
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());		
	}
	
	/**
	 * Appends the name plus a comma, so "A," becomes "A,B," after tracking "B"; repeated names are
	 * kept.
	 */
	public void trackVisitedPages(String l_page){
		final String l_pagename=l_page;
		new Thread(new Runnable() {	
	
		@Override
		public void run() {
			SharedPreferences l_pref=MyApplication.getMyContext().getSharedPreferences("MyPref", 0);
			SharedPreferences.Editor l_editor=l_pref.edit();
			String l_vpages=l_pref.getString("visited_pages", "");
			l_vpages=l_vpages+l_pagename+",";
			l_editor.putString("visited_pages", l_vpages);
			l_editor.commit();
		}
		}).start();
				
		
	}
	
	public void clearVisitedPages(){
		new Thread(new Runnable() {
	
			@Override
			public void run() {
				SharedPreferences l_pref=MyApplication.getMyContext().getSharedPreferences("MyPref", 0);
				SharedPreferences.Editor l_editor=l_pref.edit();
				String l_vpages="";
				l_editor.putString("visited_pages",l_vpages);
				l_editor.commit();
			}
			}).start();
				
	}
	
	/**
	 * Returns "" when nothing is stored, and a write still running on its thread may not show yet.
	 */
	public String getAllVisitedPages(){
		SharedPreferences l_pref = MyApplication.getMyContext().getSharedPreferences("MyPref",0);
		String l_vpages=l_pref.getString("visited_pages", "");
		return l_vpages;
				
	}
	
	
	
}
