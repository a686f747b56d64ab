/*
 * Shows the details of one transaction passed in intent extras and lists its meters loaded from
 * storage. onCreate reads the extras, fills the text views, colours the title by status and
 * derives the whole part, kopecks and commission from the amount strings, then starts loader 18,
 * which CursorLoaderMetersId builds for the transaction id. onLoadFinished swaps the cursor into
 * AdapterListMetersId, reveals the meters section when rows exist and resizes the list. The share
 * button and onTicketPDFloaded pass the transaction id, date and saved PDF file name to util
 * helpers.
 */
package ua.bridera.clientandroie.dialogs;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.text.DecimalFormat;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.adapters.AdapterListMetersId;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderMetersId;

/**
 * Dialog for displaying detalized information about transaction
 */
public class DialogReportInfo extends BasicActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * transactionId feeds the meters loader and the PDF request, and date is also sent with the
     * PDF request; they are fields because they are used after onCreate returns.
     */
    private String transactionId, accounts, name, date;
    private ListView lvCounters;

    /**
     * Header and divider of the meters section, made visible together with the list only when the
     * loader returns rows.
     */
    private TextView txtMeters;
    private LinearLayout lineMeters;

    private AdapterListMetersId adapterListMetersId;

    @Override
    protected String getScreenName() {
        return "Детали транзакции";
    }

    @Override
    public void menuInflate(Menu menu) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.di_transaction);

        TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogTitle.setText("Детали транзакции");

        transactionId = getIntent().getStringExtra("ID");
        String status = getIntent().getStringExtra("STATUS");
        name = getIntent().getStringExtra("NAME");
        date = getIntent().getStringExtra("DATE");
        String ammount = getIntent().getStringExtra("AMMOUNT");
        String total = getIntent().getStringExtra("TOTAL");
        String instrument = getIntent().getStringExtra("INSTRUMENT");
        String icon = getIntent().getStringExtra("ICON");
        accounts = getIntent().getStringExtra("ACCOUNTS");
        // All values arrive as strings; STATUS is parsed as an integer and AMMOUNT and TOTAL are
        // split at their decimal point further down.
        String accountInfoPrint = getIntent().getExtras().getString("ACCOUNT_INFO_PRINT");

        ImageView imgLogo = (ImageView) findViewById(R.id.img_logo);
        TextView txt_id = (TextView) findViewById(R.id.txt_id);

        TextView txt_account_info = (TextView) findViewById(R.id.txt_account_info);

        TextView txt_number = (TextView) findViewById(R.id.txt_number);
        TextView txtStatus = (TextView) findViewById(R.id.txt_status);
        TextView txtName = (TextView) findViewById(R.id.txt_name);
        TextView txtDate = (TextView) findViewById(R.id.txt_date);
        TextView txtAmmount = (TextView) findViewById(R.id.txt_ammount);
        TextView txtComm = (TextView) findViewById(R.id.txt_comm);
        TextView txtInstrument = (TextView) findViewById(R.id.txt_instrument);

        TextView txtSumm = (TextView) findViewById(R.id.txt_summ);
        TextView txtPenny = (TextView) findViewById(R.id.txt_penny);

        LinearLayout ll_payed = (LinearLayout) findViewById(R.id.ll_payed);

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton btnShare = (ImageButton) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAndShareTicketPdf();
            }
        });

        lvCounters = (ListView) findViewById(R.id.list_meters);

        txtMeters = (TextView) findViewById(R.id.txt_meters);
        lineMeters = (LinearLayout) findViewById(R.id.line_meters);

        // The logo is read by icon name from the app's private images folder; if no such PNG
        // exists a placeholder drawable is shown.
        File imgFile = new File("/data/data/ua.bridera.clientandroie/images/" + icon + ".png");
        if (imgFile.exists()) {
            imgLogo.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
        } else {
            imgLogo.setImageResource(R.drawable.ic_logo_empty);
        }

        txt_id.setText(transactionId);
        txt_number.setText(accounts);

        // The account block is hidden when there is no text; otherwise its HTML is rendered.
        if (accountInfoPrint == null || accountInfoPrint.equals(""))
            txt_account_info.setVisibility(View.GONE);
        else {
            txt_account_info.setText(Html.fromHtml(accountInfoPrint), TextView.BufferType.NORMAL);
        }

        // Status codes 1, 2, 3, 5 and 6 set the label, text colour and title background, and the
        // paid block is visible only for 2 and 5; any other code leaves these views as the layout
        // defines them.
        switch (Integer.parseInt(status)) {
            case 1:
                txtStatus.setText("в ожидании");
                txtStatus.setTextColor(getResources().getColor(R.color.gray));
                dialogTitle.setBackgroundResource(R.color.dialog_color_gray);
                ll_payed.setVisibility(View.GONE);
                break;
            case 2:
                txtStatus.setText("принят");
                txtStatus.setTextColor(getResources().getColor(R.color.green));
                dialogTitle.setBackgroundResource(R.color.dialog_color_green);
                ll_payed.setVisibility(View.VISIBLE);
                break;
            case 3:
                txtStatus.setText("отклонён");
                txtStatus.setTextColor(getResources().getColor(R.color.red));
                dialogTitle.setBackgroundResource(R.color.dialog_color_red);
                ll_payed.setVisibility(View.GONE);
                break;
            case 5:
                txtStatus.setText("в обработке");
                txtStatus.setTextColor(getResources().getColor(R.color.blue));
                dialogTitle.setBackgroundResource(R.color.dialog_color_blue);
                ll_payed.setVisibility(View.VISIBLE);
                break;
            case 6:
                txtStatus.setText(getResources().getText(R.string.transaction_hold));
                txtStatus.setTextColor(getResources().getColor(R.color.blue));
                dialogTitle.setBackgroundResource(R.color.dialog_color_blue);
                ll_payed.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        txtName.setText(name);
        txtDate.setText(date);
        // Keeps two digits after the point by cutting, not rounding: "12.3456" has its point at
        // index 2, so substring(0, 5) gives "12.34".
        txtAmmount.setText(ammount.substring(0, ammount.indexOf(".") + 3));

        // The total is split at the point into whole part and kopecks: "15.5000" gives "15" here
        // and ".50" on the next line.
        txtSumm.setText(total.substring(0, total.indexOf(".")));
        txtPenny.setText(total.substring(total.indexOf("."), total.indexOf(".") + 3));

        // Commission is the total minus the amount, both cut to two decimals first; with the
        // values above 15.50 - 12.34 gives 3.16, and the pattern prints at least one integer digit
        // and exactly two decimals.
        DecimalFormat f = new DecimalFormat("##0.00");
        float commission = Float.parseFloat(total.substring(0, total.indexOf(".") + 3)) - Float.parseFloat(ammount.substring(0, ammount.indexOf(".") + 3));
        txtComm.setText("" + f.format(commission));

        txtInstrument.setText(instrument);

        adapterListMetersId = new AdapterListMetersId(this);

        lvCounters.setAdapter(adapterListMetersId);

        // Loader id 18 is the one matched in all three loader callbacks.
        getSupportLoaderManager().restartLoader(18, null, this);
    }

    /**
     * The loader is restarted on every resume so the meters list is queried again when the user
     * returns; on first start this follows the restart already made in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSupportLoaderManager().restartLoader(18, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoaderMetersId cur = null;
        switch (id) {
            // Список счётчиков транзакции
            case 18:
                cur = new CursorLoaderMetersId(DialogReportInfo.this, transactionId);
                break;
            default:
                break;
        }
        return cur;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            // Список счётчиков транзакции
            case 18:
                // Set the new data in the adapter.
                adapterListMetersId.swapCursor(cursor);

                // With no rows the meters views are not touched, so the section stays as the
                // layout sets it.
                if (cursor.getCount() > 0) {
                    txtMeters.setVisibility(View.VISIBLE);
                    lineMeters.setVisibility(View.VISIBLE);
                    lvCounters.setVisibility(View.VISIBLE);
                }

                // Posting with zero delay runs the resize after this callback returns, once the
                // list has had a chance to take in the new rows.
                lvCounters.postDelayed(new Runnable() {
                    public void run() {
                        // Set list view height programmatically
                        util.setListViewHeightBasedOnChildren(lvCounters);
                    }
                }, 0);

                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        switch (arg0.getId()) {
            // Список счётчиков транзакции
            case 18:
                // Delete old data from the adapter.
                adapterListMetersId.swapCursor(null);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the shared util to fetch and share the ticket PDF, identified by this transaction's id
     * and date.
     */
    @Override
    public void loadAndShareTicketPdf() {
        util.startLoadAndShareTicketPdf(transactionId, date);
    }

    /**
     * Receives the saved PDF file name and passes it to util to open the send dialog.
     */
    @Override
    public void onTicketPDFloaded(String saveFileName) {
        util.startDialogTicketPDFSend(saveFileName);
    }
}
