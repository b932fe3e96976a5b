package daily.telugu.calendar.helper.hindu;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import daily.telugu.calendar.R;
import daily.telugu.calendar.UserSurveyForm;

/**
 * Launcher: the month list, the reminder switches and the feedback form as tabs.
 */
public class Hindu extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tests look tabs up by these tags, and the add order fixes the indexes: month 0,
		// reminder 1, feedback 2. The month screen's clock switches to index 1.
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("month").setIndicator(getString(R.string.helper_hindu_hinduMonth))
				.setContent(new Intent(this, HinduMonth.class)));
		tabHost.addTab(tabHost.newTabSpec("reminder").setIndicator(getString(R.string.helper_hindu_hinduReminder))
				.setContent(new Intent(this, HinduReminder.class)));
		tabHost.addTab(tabHost.newTabSpec("feedback").setIndicator(getString(R.string.userSurveyForm))
				.setContent(new Intent(this, UserSurveyForm.class)));
	}
}
