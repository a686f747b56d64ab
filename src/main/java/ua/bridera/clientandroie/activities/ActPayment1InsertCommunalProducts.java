/*
 * Runs step one of three of a utility payment. It reads the provider, account and amount limits
 * from the launching intent, shows the logo and account details, and lists products through the
 * cursor loader with id 21. The loader is restarted in onCreate, onResume and refreshProducts.
 * Each finished load rebuilds the adapter and recomputes the payment total from the database.
 * Tapping a product opens the utility input screen with the same extras plus the product id. Next
 * checks the total against the limits and starts DownloadService with the commission event;
 * onCommission then either returns to payment input or opens the step-two screen.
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
import android.widget.Button;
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
import ua.bridera.clientandroie.adapters.AdapterListProducts;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderProducts;
import ua.bridera.clientandroie.multyfields.Product;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.InterfaceRefreshProducts;
import ua.bridera.clientandroie.utils.Util;
import ua.bridera.clientandroie.utils.UtilDb;

public class ActPayment1InsertCommunalProducts extends BasicActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, InterfaceRefreshProducts {

    private ListView lvProducts;
    private TextView txtSumm, txtPenny, txtAmountMinB;
    private AdapterListProducts adapterListProducts;
    private String describtion, imgName, accountReadable, accountInfo, shortName, accountInfoDb;
    private String menuId, parentId, accountXml, templateId;
    /**
     * Limits come from the intent extras. A value of 0 means no limit, which Bundle.getFloat also
     * returns when the key is missing. amountMinFloat is the minimum with negatives clamped to 0,
     * and it is the value used by the checks in onClick.
     */
    private float menuAmountMin, menuAmountMax, amountMinFloat;
    /**
     * Set only by refreshTotallAmount and read by onClick, so Next checks the total of the most
     * recent load.
     */
    private float amountTotall;
    /**
     * Two-decimal Locale.US text of amountTotall. It is sent to DownloadService and parsed back
     * into a float in onCommission.
     */
    private String amountFormated;
    private UtilDb utilDb;

    @Override
    protected String getScreenName() {
        return "Экран " + "коммуналки" + " с продуктами";
    }

    @Override
    protected void menuInflate(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m_sup_ex, menu);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_payment_communal_products);
        Util util = new Util(this);
        utilDb = new UtilDb(this);
        ActionBar actioBar = getSupportActionBar();
        actioBar.setTitle("Ввод данных");
        actioBar.setSubtitle("шаг 1/3");
        actioBar.setDisplayHomeAsUpEnabled(true);

        TextView txtDescribtion = (TextView) findViewById(R.id.describtion);
        TextView txtAcc = (TextView) findViewById(R.id.txt_account);
        TextView txtAccInfo = (TextView) findViewById(R.id.txt_account_info);
        txtAmountMinB = (TextView) findViewById(R.id.ammount_min_max_bottom);
        txtSumm = (TextView) findViewById(R.id.txt_summ);
        txtPenny = (TextView) findViewById(R.id.txt_penny);
        ImageView imgView = (ImageView) findViewById(R.id.img_logo);
        Button btnNext = (Button) findViewById(R.id.next);
        btnNext.setOnClickListener(this);

        imgName = getIntent().getExtras().getString("imgName");
        describtion = getIntent().getExtras().getString("describtion");
        shortName = getIntent().getExtras().getString("shortName");
        accountReadable = getIntent().getExtras().getString("accountReadable");
        accountInfo = getIntent().getExtras().getString("accountInfo");
        accountInfoDb = getIntent().getExtras().getString("accountInfoDb");
        menuId = getIntent().getExtras().getString("menuId");
        parentId = getIntent().getExtras().getString("parentId");

        accountXml = getIntent().getExtras().getString("accountXml");
        templateId = getIntent().getExtras().getString("templateId");
        menuAmountMin = getIntent().getExtras().getFloat("menuAmountMin");
        menuAmountMax = getIntent().getExtras().getFloat("menuAmountMax");
        if (menuAmountMin > 0) amountMinFloat = menuAmountMin;
        else amountMinFloat = 0;
        // The text is built only when at least one limit is set, e.g. min 10, max 0 gives "Сумма
        // платежа от 10.00грн. ". The same text is shown again as the toast when onClick rejects
        // the total.
        if (amountMinFloat > 0 || menuAmountMax > 0) {
            String minSumm = "", maxSumm = "";
            if (amountMinFloat > 0)
                minSumm = "от " + String.format(Locale.US, "%.2f", amountMinFloat) + "грн. ";
            if (menuAmountMax > 0)
                maxSumm = "до " + String.format(Locale.US, "%.2f", menuAmountMax) + "грн.";
            setTxtAmountMinMax("Сумма платежа " + minSumm + maxSumm);
        } else setTxtAmountMinMax("");

        // The logo is read from the app's images folder by imgName; a missing file falls back to
        // the empty-logo drawable.
        File imgFile = new File("/data/data/ua.bridera.clientandroie/images/" + imgName + ".png");
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgView.setImageBitmap(myBitmap);
        } else imgView.setImageResource(R.drawable.ic_logo_empty);
        txtDescribtion.setText(describtion);
        txtAcc.setText(accountReadable);
        // Both account strings from the extras must be non-empty to be formatted. Otherwise the
        // first stored product's user name and address are wrapped in XML with a matching
        // template. These locals shadow the fields, so the fields forwarded later stay as
        // received. If either product value is null, the view keeps its layout text.
        if (accountInfo != null && accountInfoDb != null && !accountInfo.equals("") && !accountInfoDb.equals("")) {
            txtAccInfo.setText(Html.fromHtml(util.getAccountInfoPrint(accountInfoDb, accountInfo)), TextView.BufferType.NORMAL);
        } else {
            Product productFirst = utilDb.getProductFirst();
            String accountInfo = "", accountInfoDb = "";
            if (productFirst.address != null && productFirst.userName != null) {
                accountInfo = "<AccountInfo><UserName>" + productFirst.userName + "</UserName><Address>" + productFirst.address + "</Address></AccountInfo>";
                accountInfoDb = "ФИО: {UserName}|Адрес: {Address}";
                txtAccInfo.setText(Html.fromHtml(util.getAccountInfoPrint(accountInfoDb, accountInfo)), TextView.BufferType.NORMAL);
            }
        }
        lvProducts = (ListView) findViewById(R.id.list_products);
        lvProducts.setOnItemClickListener(this);


        adapterListProducts = new AdapterListProducts(this, this);
        lvProducts.setAdapter(adapterListProducts);
        // onResume also restarts loader 21, so on first start the query runs once from here and
        // again from onResume.
        getSupportLoaderManager().restartLoader(21, null, this);
    }

    private void setTxtAmountMinMax(String text) {
        if (text != null && !text.equals("")) {
            txtAmountMinB.setVisibility(View.VISIBLE);
            txtAmountMinB.setText(text);
        } else {
            txtAmountMinB.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportLoaderManager().restartLoader(21, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoaderProducts cl = null;
        switch (id) {
            case 21:
                cl = new CursorLoaderProducts(this);
                break;
        }
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 21:
                adapterListProducts.swapCursor(data);
                // Posted rather than run directly so the list height is measured after the swapped
                // cursor's rows are laid out.
                lvProducts.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        util.setListViewHeightBasedOnChildren(lvProducts);
                    }
                }, 0L);
                // The total comes from a database query over products and meters, not from the
                // cursor just delivered.
                refreshTotallAmount();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 21:
                adapterListProducts.swapCursor(null);
                break;
        }
    }

    private void refreshTotallAmount() {
        amountTotall = utilDb.getAmountFromProductsAndMeters();
        amountFormated = String.format(Locale.US, "%.2f", amountTotall);
        // Example: total 123.4 formats as "123.40", giving "123" for the whole part and ".40" for
        // the kopecks. This relies on Locale.US always producing a dot.
        txtSumm.setText(amountFormated.substring(0, amountFormated.indexOf(".")));
        txtPenny.setText(amountFormated.substring(amountFormated.indexOf("."), amountFormated.length()));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter's cursor is moved to the tapped row to read ProductId. needToGoBack tells
        // the next screen it was opened from this list.
        Cursor c = adapterListProducts.getCursor();
        c.moveToPosition(i);
        Bundle b = new Bundle();
        b.putString("describtion", describtion);
        b.putString("accountReadable", accountReadable);
        b.putString("accountInfo", accountInfo);
        b.putString("accountInfoDb", accountInfoDb);
        b.putString("imgName", imgName);
        b.putString("shortName", shortName);
        b.putString("menuId", menuId);
        b.putString("parentId", parentId);
        b.putString("accountXml", accountXml);
        b.putString("templateId", templateId);
        b.putString("productId", c.getString(c.getColumnIndex("ProductId")));
        b.putFloat("menuAmountMin", menuAmountMin);
        b.putFloat("menuAmountMax", menuAmountMax);
        b.putBoolean("needToGoBack", true);
        Intent intent = new Intent(ConstIntents.IN_ActPayment1InsertCommunal);
        intent.putExtras(b);
        startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                // && binds tighter than ||, so the total is rejected when it is below a set
                // minimum or above a set maximum. Example: minimum 10 and total 5 shows the limits
                // text. A zero total is checked only after the limits pass.
                if (amountMinFloat > 0 && amountTotall < amountMinFloat || menuAmountMax > 0 && amountTotall > menuAmountMax) {
                    Toast.makeText(this, txtAmountMinB.getText().toString(), Toast.LENGTH_SHORT).show();
                } else if (amountTotall == 0) {
                    Toast.makeText(this, "Сумма платежа должна быть больше 0.00 грн.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(this, DownloadService.class);
                    i.putExtra("EVENT", ConstIntents.BC_EVENT_COMMISSION);
                    // The amount sent is the formatted text from the last refresh, not recomputed
                    // here.
                    i.putExtra("EDIT_AMMOUNT", amountFormated);
                    startService(i);
                }
                break;
        }
    }

    @Override
    protected void onCommission(String action) {
        // Any action other than STATUS_GOTO_PAYMENT_INSERT opens step two. A null commission
        // string becomes -1, which the next screen reads as "this kind of instrument is not
        // offered".
        if (action.equals("STATUS_GOTO_PAYMENT_INSERT")) {
            util.goBackToPaymentInsert();
        } else {
            Bundle b = new Bundle();
            b.putString("describtion", describtion);
            b.putString("accountReadable", accountReadable);
            b.putFloat("ammount", Float.parseFloat(amountFormated));
            b.putFloat("cardComm", app.cardComm == null ? -1 : Float.parseFloat(app.cardComm.trim()));
            b.putFloat("walletComm", app.walletComm == null ? -1 : Float.parseFloat(app.walletComm.trim()));
            b.putString("accountInfo", accountInfo);
            b.putString("accountInfoDb", accountInfoDb);
            b.putString("imgName", imgName);
            b.putString("shortName", shortName);
            b.putString("menuId", menuId);
            b.putString("parentId", parentId);
            b.putString("accountXml", accountXml);
            b.putString("templateId", templateId);
            Intent i = new Intent(ConstIntents.IN_ActPayment2Choose);
            i.putExtras(b);
            startActivity(i);
        }
    }

    @Override
    public void refreshProducts() {
        // The adapter is constructed with this activity as its InterfaceRefreshProducts, so
        // product changes made from the list rerun the query and the total.
        getSupportLoaderManager().restartLoader(21, null, this);
    }

}
