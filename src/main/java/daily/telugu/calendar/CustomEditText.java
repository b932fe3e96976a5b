/*
 * EditText that applies MyApplication.APP_FONT in every constructor, so instances inflated from
 * XML or built in code all get the app's typeface.
 */
package daily.telugu.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {
	
	
	public CustomEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setEditText();
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEditText();
	}

	public CustomEditText(Context context) {
		super(context);
		setEditText();
	}

	
	private void setEditText() {
        
		setTypeface(MyApplication.APP_FONT);
	
	}
	
	

}
