/*
 * Forwards a deep link into the app's main screen. If this activity is not the root of its task
 * and was started as a plain launcher MAIN intent, it just finishes. Otherwise it builds an intent
 * with action ConstIntents.IN_Act and reads the link's path segments: "cards/add" adds a card-add
 * flag, and "templates/edit/<id>" or "templates/pay/<id>" adds a template flag plus the id. It
 * then starts that intent with the task-clearing flags and closes itself, so nothing of it stays
 * on the back stack.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;

import java.util.List;

import ua.bridera.clientandroie.ConstIntents;

public class ActForLinks extends BasicActivity {
	@Override
	protected String getScreenName() {
		return "Экран заглушка";
	}

	@Override
	protected void menuInflate(Menu menu) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		utilLog.myLog("ЗАГЛУШКА ***************************************");

		// A launcher MAIN start while another activity already roots the task is treated as a
		// re-launch, so this screen closes and the main activity is not started a second time.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				utilPref.setHistory("Main Activity is not the root. Finishing Main Activity instead of launching.");
				finish();
				return;
			}

		}

		Intent intentAct = new Intent(ConstIntents.IN_Act);
		if (getIntent().getData() != null) {
			Uri u = getIntent().getData();
			List<String> params = u.getPathSegments();
			// Matching is exact on segment count and text: for a path "/templates/pay/42" the
			// segments are ["templates","pay","42"], which sets the template flag with templateId
			// "42"; "/cards/add/x" has three segments and matches nothing, so the plain main
			// intent is sent.
			if (params.size() == 2 && params.get(0).equals("cards")
					&& params.get(1).equals("add")) {
				// добавить карту
				intentAct.putExtra("OPENED_FROM_LINK_CARD_ADD", true);
			} else if (params.size() == 3 && params.get(0).equals("templates")
					&& (params.get(1).equals("edit") || params.get(1)
							.equals("pay"))) {
				// перейти к редактированию/платежу по шаблону
				intentAct
						.putExtra("OPENED_FROM_LINK_TEMPLATE", true);
				intentAct.putExtra("templateId", params.get(2));

			}
		}
		// These flags are meant to close the activities above the target instead of stacking
		// another copy of it.
		intentAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				//закрывать все активити до последней ActMain
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentAct);
		finish();

	}
}
