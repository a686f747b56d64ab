/*
 * Asks the user to confirm a deletion, showing a comment taken from the launching intent. It hands
 * back whether OK or Cancel was pressed, together with the template and card ids it was given.
 * Both buttons go through onClick, which sets the result before calling finish.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;

public class DialogDelete extends BasicActivity implements View.OnClickListener {
    private String templateId;
    private int cardId;

    @Override
    protected String getScreenName() {
        return "Удаление";
    }

    @Override
    public void menuInflate(Menu menu) {/** don`t need menu */}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.di_delete);
        TextView txtComment = (TextView) findViewById(R.id.txt_comment);
        templateId = getIntent().getStringExtra("TEMPLATE_ID");
        cardId = getIntent().getIntExtra("CARD_ID", 0);
        // Prefixing the empty string turns a missing comment into the text "null", and the string
        // is parsed as HTML so that any markup in it is rendered.
        txtComment.setText(Html.fromHtml("" + getIntent().getStringExtra("DIALOG_COMMENT")), TextView.BufferType.NORMAL);

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnOk: setActivityResult(true); break;
        case R.id.btnCancel: setActivityResult(false); break;
        }
        // A click from any other view reaches this line with no result set.
        finish();
    }

    private void setActivityResult(boolean needDelete) {
        Intent intent = new Intent();
        intent.putExtra("CONFIRM_DELETE", needDelete);
        intent.putExtra("TEMPLATE_ID", templateId);
        intent.putExtra("CARD_ID", cardId);
        // The caller recognises this reply by its result code rather than by RESULT_OK. The ids
        // are echoed back unchanged, and CARD_ID is 0 when it was not passed in.
        setResult(ConstIntents.RC_DELETE_TEMPLATE_CARD, intent);
    }
}
