/*
 * Lets the user pick a contact's phone number for one of the caller's fields. Contacts are loaded
 * through UtilDb using the intent's filter extra. Typing in the search box rebuilds the list
 * adapter in afterTextChanged, and a tap returns the field id from the intent with the tapped
 * contact's phone. arrayList keeps the full loaded list for the life of the screen, while
 * adapterListMans points at whichever adapter the list currently shows.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.util.ArrayList;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.adapters.AdapterListMans;
import ua.bridera.clientandroie.multyfields.Man;
import ua.bridera.clientandroie.utils.UtilDb;

public class DialogMan extends BasicActivity implements TextWatcher {
    /**
     * Id of the caller's field, echoed back so the caller knows where the phone goes; it is 0 when
     * the intent has no id extra.
     */
    private int                 editTextId;
    private ListView            lvMans;
    private ArrayList<Man>  arrayList;
    private AdapterListMans     adapterListMans;

    @Override
    protected String getScreenName() {
        return "Выбор контакта";
    }

    @Override
    public void menuInflate(Menu menu) {/** don`t need menu */}

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.di_list_mans);
        ((TextView) findViewById(R.id.dialog_title)).setText("Выбор контакта");
        editTextId = getIntent().getIntExtra("id", 0);
        String filter = getIntent().getStringExtra("filter");
        String icon = getIntent().getStringExtra("icon");
        ImageView imgLogo = (ImageView) findViewById(R.id.img_logo);
        LinearLayout llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        lvMans = (ListView) findViewById(R.id.list_mans);
        // Whenever the adapter is empty, the ll_empty layout takes the list's place on screen,
        // which also covers a search with no matches.
        lvMans.setEmptyView(llEmpty);
        EditText edtSearch = (EditText) findViewById(R.id.search); 
        edtSearch.addTextChangedListener(this);
        arrayList = new UtilDb(this).getContacts(filter);
        // finish only schedules the close, so the rest of onCreate still runs and builds the
        // adapter over the empty list.
        if (arrayList.size() <= 0) {
            Toast.makeText(this, "Нет контактов для отображения", Toast.LENGTH_LONG).show();
            finish();
        }
        adapterListMans = new AdapterListMans(this, arrayList);
        lvMans.setAdapter(adapterListMans);
        lvMans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", editTextId);
                // Reads from the field, not from the parent list, so after a search pos indexes
                // the filtered list: with two matches shown, pos 1 returns the second match's
                // phone rather than the second contact overall.
                bundle.putString("phone", ((Man) adapterListMans.getItem(pos)).phone);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(ConstIntents.RC_INSERT_PHONE, intent);
                finish();
            }
        });
        // With no icon extra the logo keeps whatever the layout sets. With one, the saved PNG of
        // that name in the app's image folder is shown, or the empty-logo drawable when that file
        // is absent.
        if (icon!=null) {
            File imgFile = new  File("/data/data/ua.bridera.clientandroie/images/"+icon+".png");
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                imgLogo.setImageBitmap(myBitmap);
            } else {
                imgLogo.setImageResource(R.drawable.ic_logo_empty);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override                                                                  
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Matching is a case-insensitive substring test on the name, using the default locale, so
        // "an" matches both "Anna" and "IVAN".
        String search = s.toString().toLowerCase();
        if (!search.equals("")) {
            ArrayList<Man> arrayListSec = new ArrayList<Man>();
            for (Man man : arrayList) {
                if (man.name.toLowerCase().contains(search)) {
                    // Matches go into a new list, which leaves arrayList intact so that clearing
                    // the search restores every contact.
                    arrayListSec.add(new Man(man.name, man.phone));
                }
            }
            adapterListMans = new AdapterListMans(DialogMan.this, arrayListSec);
            lvMans.setAdapter(adapterListMans);
        } else {
            adapterListMans = new AdapterListMans(DialogMan.this, arrayList);
            lvMans.setAdapter(adapterListMans);
        }
    }
}
