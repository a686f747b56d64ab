/*
 * Collects the confirmation code sent to the user's phone and hands it to DownloadService.
 * Pressing OK with fewer than six characters only shows a toast; otherwise the service is started
 * with event BC_EVENT_REGISTRATION_CODE and the typed code. When the base activity calls
 * onRegistrated, the dialog shows the registered status, clears the need-registration-code
 * preference and returns RC_GET_MENU to its caller.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.services.DownloadService;

public class DialogRegistrationCode extends BasicActivity {

    private EditText edtCode;

    @Override
    protected String getScreenName() {
        return "Код регистрации";
    }

    @Override
    public void menuInflate(Menu menu) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.di_registration_code);

        TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogTitle.setText("Код подтверждения");

        ((TextView) findViewById(R.id.txt)).setText("Код подтверждения был отправлен на Ваш телефон. Введите его в поле ниже.");

        edtCode = (EditText) findViewById(R.id.code);

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a lower bound is enforced: a code of six or more characters is sent exactly
                // as typed.
                if (edtCode.getText().length() < 6) {
                    Toast.makeText(DialogRegistrationCode.this, "Длина Кода подтверждения должна быть 6 символов", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(DialogRegistrationCode.this, DownloadService.class);
                    intent.putExtra("EVENT", ConstIntents.BC_EVENT_REGISTRATION_CODE);
                    intent.putExtra("CODE", edtCode.getText().toString());
                    startService(intent);
                }
            }
        });
    }

    /**
     * Overrides the base activity's hook; it closes the dialog with an empty result intent, so the
     * caller acts on the result code alone.
     */
    @Override
    protected void onRegistrated() {
        Toast.makeText(DialogRegistrationCode.this, getString(R.string.STATUS_APP_REGISTERED),
                Toast.LENGTH_SHORT).show();

        // Cleared before finishing so the app no longer asks for a registration code.
        utilPref.setCodeRegIdNeed(false);
        Intent intent = new Intent();
        setResult(ConstIntents.RC_GET_MENU, intent);
        finish();
    }
}
