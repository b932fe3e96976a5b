/*
 * App-wide constants; App_Id needs the application context ready on first access.
 */
package daily.telugu.calendar;

public interface  AppGlobalProp{	
	
public static final String ARR_LANG[]={"hi_IN","en_IN"};
public static final String App_Id=MyApplication.getMyContext().getString(R.string.app_id);



}
