/*
 * Shows a "what's new" note whose HTML link can be tapped, and closes when OK is pressed.
 */
package ua.bridera.clientandroie.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;

public class DialogNew extends BasicActivity {

	@Override
	protected String getScreenName() {
		return "Что нового";
	}

	@Override
	public void menuInflate(Menu menu) {}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_info_new);
		TextView DialogTitle = (TextView) findViewById(R.id.dialog_title);
		DialogTitle.setText("Что нового");

		Button btnOk = (Button) findViewById(R.id.btnOk);

		TextView txt3_1 = (TextView) findViewById(R.id.txt3_1);
		// Html.fromHtml turns the anchor markup into a link span; without the movement method set
		// next, the link would show but not respond to taps.
		txt3_1.setText(Html
				.fromHtml("- для ввода реквизитов банковского перевода теперь можно просто считать QR-код. Создать его можно на <a href=\"https://merchant.paysite.example/qr\">https://merchant.paysite.example/qr</a>"),
				TextView.BufferType.NORMAL);
		txt3_1.setMovementMethod(LinkMovementMethod.getInstance());

		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
}
