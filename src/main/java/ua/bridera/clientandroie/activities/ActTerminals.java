/*
 * Shows FrTerminals in content_frame and passes terminal updates and subtitle changes to it.
 */
package ua.bridera.clientandroie.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.fragments.FrTerminals;

public class ActTerminals extends BasicActivity {
	private ActionBar bar;

	@Override
	protected String getScreenName() {
		return "Перечень терминалов";
	}

	@Override
	protected void menuInflate(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.m_main_terminal_list, menu);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_terminals);

		bar = getSupportActionBar();
		bar.setTitle("Терминалы");

		// commitAllowingStateLoss lets the fragment be placed even if state was already saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FrTerminals()).commitAllowingStateLoss();
	}

	@Override
	public void menuSupport(String maxId) {
		// Always passes "4" and ignores the given argument.
		super.menuSupport("4");
	}

	@Override
	public void updatedTerm() {
		FrTerminals fragment = (FrTerminals) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Skips the update when the fragment is absent or its view is not yet created.
		if (fragment != null && fragment.getView() != null)
			fragment.updatedTerm();
	}

	public void setSubTitle(String text) {
		bar.setSubtitle(text);
	}
}
