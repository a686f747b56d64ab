/*
 * Runs step two of three: choosing the payment instrument. onCreate reads the amount, commissions
 * and account data passed by the previous step and shows them. It derives a type filter from which
 * commissions are -1 and lists instruments through loader id 7 using that filter. The loader is
 * restarted on create, resume and updated(). Tapping an instrument forwards the payment data, the
 * instrument's view tags and the matching commission to the step-three screen.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.util.Locale;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.adapters.AdapterListInstruments;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderInstruments;
import ua.bridera.clientandroie.utils.Util;

public class ActPayment2Choose extends BasicActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private AdapterListInstruments adapterListInstruments;
    private String describtion, imgName, accountReadable, accountInfoPrint, shortName;
    private String menuId, parentId, accountXml, templateId;
    /**
     * Each commission is -1 when that instrument kind is unavailable. The initial 0 is always
     * overwritten from the extras in onCreate.
     */
    private float cardComm = 0, walletComm = 0;
    private float ammount = 0;
    /**
     * Query fragment handed to CursorLoaderInstruments, e.g. " type='card'". It is null when both
     * kinds are allowed. It must be set before restartLoader, because onCreateLoader reads it.
     */
    private String whatInstruments;

    @Override
    protected String getScreenName() {
        return "Выбор инструмента";
    }

    @Override
    protected void menuInflate(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m_upd_lite_sup_ex, menu);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_payment_choose);
        Util util = new Util(this);
        ActionBar actioBar = getSupportActionBar();
        actioBar.setTitle("Выбор способа оплаты");
        actioBar.setSubtitle("шаг 2/3");
        actioBar.setDisplayHomeAsUpEnabled(true);

        TextView txtDescribtion = (TextView) findViewById(R.id.describtion);
        TextView txtAcc = (TextView) findViewById(R.id.txt_account);
        TextView txtAccInfo = (TextView) findViewById(R.id.txt_account_info);
        TextView txtSumm = (TextView) findViewById(R.id.txt_ammount);
        ImageView imgView = (ImageView) findViewById(R.id.img_logo);

        imgName = getIntent().getExtras().getString("imgName");
        describtion = getIntent().getExtras().getString("describtion");
        shortName = getIntent().getExtras().getString("shortName");
        accountReadable = getIntent().getExtras().getString("accountReadable");
        String accountInfo = getIntent().getExtras().getString("accountInfo");
        String accountInfoDb = getIntent().getExtras().getString("accountInfoDb");
        ammount = getIntent().getExtras().getFloat("ammount");
        walletComm = getIntent().getExtras().getFloat("walletComm");
        cardComm = getIntent().getExtras().getFloat("cardComm");
        menuId = getIntent().getExtras().getString("menuId");
        parentId = getIntent().getExtras().getString("parentId");
        accountXml = getIntent().getExtras().getString("accountXml");
        templateId = getIntent().getExtras().getString("templateId");
        File imgFile = new File("/data/data/ua.bridera.clientandroie/images/" + imgName + ".png");
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgView.setImageBitmap(myBitmap);
        } else imgView.setImageResource(R.drawable.ic_logo_empty);
        txtDescribtion.setText(describtion);
        txtAcc.setText(accountReadable);
        // For bank-transfer the stored template is shown as HTML without merging account data.
        // Otherwise both strings must be non-empty to be formatted; if not, the view is hidden and
        // accountInfoPrint stays null, which is forwarded to step three. shortName must be
        // non-null here.
        if (shortName.toLowerCase().equals("bank-transfer")) {
            accountInfoPrint = accountInfoDb;
            txtAccInfo.setText(Html.fromHtml(accountInfoPrint), TextView.BufferType.NORMAL);
        } else if (accountInfo != null && accountInfoDb != null && !accountInfo.equals("") && !accountInfoDb.equals("")) {
            accountInfoPrint = util.getAccountInfoPrint(accountInfoDb, accountInfo);
            txtAccInfo.setText(Html.fromHtml(accountInfoPrint), TextView.BufferType.NORMAL);
        } else txtAccInfo.setVisibility(View.GONE);
        txtSumm.setText(String.format(Locale.US, "%.2f", ammount));

        ListView lvInstruments = (ListView) findViewById(R.id.list_instruments);
        lvInstruments.setOnItemClickListener(this);


        // walletComm is tested first, so if both commissions are -1 the list is limited to cards.
        if (walletComm == -1) {//нет комиссии кошелька - только карты
            whatInstruments = " type='card'";
        } else if (cardComm == -1) {//нет комиссии карты - только кошельки
            whatInstruments = " type='wallet'";
        } else {//и кошельки, и карты
            whatInstruments = null;
        }

        // The adapter receives both commissions so each row can match its instrument type to the
        // right commission.
        adapterListInstruments = new AdapterListInstruments(this, walletComm, cardComm);
        lvInstruments.setAdapter(adapterListInstruments);

        getSupportLoaderManager().restartLoader(7, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportLoaderManager().restartLoader(7, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoaderInstruments cl = null;
        switch (id) {
            case 7:
                cl = new CursorLoaderInstruments(this, whatInstruments);
                break;
        }
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 7:
                adapterListInstruments.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 7:
                adapterListInstruments.swapCursor(null);
                break;
        }
    }

    @Override
    public void updated() {
        getSupportLoaderManager().restartLoader(7, null, this);
        Toast.makeText(this, "Список способов оплаты обновлён", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle b = new Bundle();
        b.putString("describtion", describtion);
        b.putString("accountReadable", accountReadable);
        b.putFloat("ammount", ammount);
        // The view tags are read back here, so every row needs type, comment, name and id tags.
        // Any type other than "wallet" is treated as a card and paired with cardComm.
        if (view.getTag(R.id.idInstrumentType).toString().equals("wallet")) {
            b.putString("type", "wallet");
            b.putFloat("commission", walletComm);
        } else {
            b.putString("type", "card");
            b.putFloat("commission", cardComm);
        }
        b.putString("imgName", imgName);
        b.putString("comment", view.getTag(R.id.idInstrumentComment).toString());
        b.putString("name", view.getTag(R.id.idInstrumentName).toString());
        b.putString("instrumentId", view.getTag(R.id.idInstrumentId).toString());
        b.putString("shortName", shortName);
        b.putString("accountInfoPrint", accountInfoPrint);
        b.putString("menuId", menuId);
        b.putString("parentId", parentId);
        b.putString("accountXml", accountXml);
        b.putString("templateId", templateId);
        Intent intent = new Intent(ConstIntents.IN_ActPayment3Code);
        intent.putExtras(b);
        startActivity(intent);
    }

}
