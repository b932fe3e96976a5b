/*
 * TextView that sets the shared MyApplication.APP_FONT typeface in each of its three constructors,
 * whether it is inflated from a layout or created directly.
 */
package daily.telugu.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
	
	

	public CustomTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setTextView();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextView();
	}

	public CustomTextView(Context context) {
		super(context);
		setTextView();
	}

	
	private void setTextView() {		
		
		setTypeface(MyApplication.APP_FONT);
				
	}

}
