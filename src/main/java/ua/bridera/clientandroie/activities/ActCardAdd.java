/*
 * Screen for adding a payment card: it collects a name, number, expiry and CVV through masked
 * fields, checks them, and asks DownloadService to add the card with an ADD_CARD event. The number
 * and expiry fields start filled with their mask and are watched by MaskTextWatcher. The service's
 * success arrives in addCard, which closes the screen. RC_EXITE_FROM_EASYPAYSTART is set as the
 * result at creation, and Act, which opens this screen after a card-add link, finishes itself on
 * that code.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.MaskTextWatcher;
import ua.bridera.clientandroie.utils.UtilCreditCard;

public class ActCardAdd extends BasicActivity implements View.OnClickListener
{
    private EditText edtName;
    private EditText edtCvv;
    private EditText edtNomber;
    private EditText edtTerm;
    /**
     * Used only by checkNomber to validate the card number.
     */
    private UtilCreditCard utilCreditCard;

    @Override public void onCreate(Bundle savedInstanceState) 
    {        
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.act_card_add);

        utilCreditCard = new UtilCreditCard(this);
        
        ActionBar bar = getSupportActionBar();
        bar.setTitle("Добавление платёжной карты");
        bar.setDisplayHomeAsUpEnabled(true);

        edtName = (EditText)findViewById(R.id.card_name);
        edtNomber = (EditText)findViewById(R.id.card_nomber);
        edtTerm = (EditText)findViewById(R.id.edt_term);
        edtCvv = (EditText)findViewById(R.id.cvv);
        Button btnNext = (Button)findViewById(R.id.next);
        btnNext.setOnClickListener(this);
        
        // The default name is numbered with the NEW_NUMBER extra, or 1 when it is absent.
        edtName.setText("Моя карта " + getIntent().getIntExtra("NEW_NUMBER",1));
        edtNomber.requestFocus();
        // Set before any input, so closing this screen returns this code to the caller.
        setResult(ConstIntents.RC_EXITE_FROM_EASYPAYSTART);
        
        // маска номера карты
        String maskTextNomber = "____ ____ ____ ____"; 
        InputFilter[] FilterArray = new InputFilter[1];
        // The mask has 19 characters, so the filter allows 20, one beyond the mask.
        FilterArray[0] = new InputFilter.LengthFilter(maskTextNomber.length() + 1);
        edtNomber.setFilters(FilterArray);
        edtNomber.setText(maskTextNomber);
        edtNomber.addTextChangedListener(new MaskTextWatcher(maskTextNomber, edtNomber, this)); 

        // маска срока действия карты
        String maskTextTerm = "__ / __"; 
        InputFilter[] FilterArrayTerm = new InputFilter[1];
        // The term mask has 7 characters, so the filter allows 8.
        FilterArrayTerm[0] = new InputFilter.LengthFilter(maskTextTerm.length() + 1);
        edtTerm.setFilters(FilterArrayTerm);
        edtTerm.setText(maskTextTerm);
        edtTerm.addTextChangedListener(new MaskTextWatcher(maskTextTerm, edtTerm, this));         
    }

    @Override protected void menuInflate(Menu menu){getSupportMenuInflater().inflate(R.menu.m_sup_ex, menu);}

    @Override protected String getScreenName(){return "Добавление карточки";}
    
    @Override public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.next:
                String term = edtTerm.getText().toString();
                // Positions follow the mask: "07 / 29" gives month "07" (characters 0–1) and year
                // "29" (characters 5–6).
                String month = term.substring(0,2);
                String year = term.substring(5,7);
                
                // Mask spaces are removed so the number is validated and sent as bare digits.
                String nomber = edtNomber.getText().toString().replace(" ", "");
                String cardName = edtName.getText().toString();
                String cvv = edtCvv.getText().toString();
                
                // The checks run left to right and && stops at the first failure, so at most one
                // error toast shows per press.
                if 
                (
                    checkCardName(cardName) 
                    && checkNomber(nomber) 
                    && checkMonth(month) 
                    && checkYear(year) 
                    && checkCvv(cvv) 
                ) 
                {
                    Intent intentAddCard = new Intent(this,DownloadService.class);
                    intentAddCard.putExtra("EVENT", ConstIntents.BC_EVENT_ADD_CARD);
                    intentAddCard.putExtra("CARDNAME", cardName);
                    intentAddCard.putExtra("NOMBER", nomber);
                    // Month and year are sent joined as four characters, e.g. "0729".
                    intentAddCard.putExtra("DATE", month + year);
                    intentAddCard.putExtra("CVV", cvv);
                    startService(intentAddCard);
                }
            break;
        }        
    }

    /**
     * Fails only on an empty name, which shows a toast; any other text is accepted.
     */
    private boolean checkCardName(String cardName)
    {
        boolean valid = false;
        if (cardName.equals("")) Toast.makeText(this, "Введите название карты", Toast.LENGTH_SHORT).show();
        else if (cardName.length() >= 1) valid = true;
        else Toast.makeText(this, "Длина названия карточки минимум 1 символ", Toast.LENGTH_SHORT).show();;
        return valid;
    }
    
    private boolean checkNomber(String nomber)
    {
        boolean valid = false;
        // Empty input gets its own message; anything else is judged by
        // utilCreditCard.validCCNumber.
        if (nomber.equals("")) Toast.makeText(this, "Введите номер карты", Toast.LENGTH_SHORT).show();
        else if ( utilCreditCard.validCCNumber(nomber) ) valid = true;
        else Toast.makeText(this, "Номер карточки введён неверно", Toast.LENGTH_SHORT).show();;
        return valid;
    }
    
    private boolean checkMonth(String month)
    {
        boolean valid = false;
        // The month passes once both mask placeholders have been replaced.
        if (month.equals("") || month.contains("_")) Toast.makeText(this, "Введите две цифры месяца", Toast.LENGTH_SHORT).show();
        else valid = true;
        return valid;
    }

    private boolean checkYear(String year)
    {
        boolean valid = false;
        if (year.equals("") || year.contains("_")) Toast.makeText(this, "Введите последние две цифры года", Toast.LENGTH_SHORT).show();
        else 
        {
            // The two-digit year is compared with 13: "12" is rejected with a toast, "29" is
            // accepted.
            if ( Integer.parseInt(year) >= 13) valid = true;
            else Toast.makeText(this, "Можно добавлять только непросроченные карточки", Toast.LENGTH_SHORT).show();;
        }
        return valid;
    }

    private boolean checkCvv(String cvv)
    {
        boolean valid = false;
        // Accepts any value of 3 or more characters; an empty value and a shorter one get separate
        // messages.
        if (cvv.equals("")) Toast.makeText(this, "Введите CVV-код карточки", Toast.LENGTH_SHORT).show();
        else if ( cvv.length() >= 3) valid = true;
        else Toast.makeText(this, "Минимальная длина CVV-кода карточки 3 символа", Toast.LENGTH_SHORT).show();;
        return valid;
    }
    
    /**
     * Called after the service adds the card; the toast asks the user to activate the card with a
     * code, and finish returns the result code set in onCreate.
     */
    @Override protected void addCard(){Toast.makeText(this, "Карточка добавлена. Активируйте её введя код активации.", Toast.LENGTH_LONG).show();finish();}
}
