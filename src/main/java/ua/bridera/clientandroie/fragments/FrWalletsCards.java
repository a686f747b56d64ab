/*
 * Shows the user's wallets and payment cards as two lists. Each list is filled by its own cursor
 * loader, id 4 for wallets and id 5 for cards, and the fragment restarts that loader whenever the
 * data may have changed. Tapping a row opens a menu dialog for a result, or the card creation
 * screen for the card list's "add" row. The chosen menu item comes back in onActivityResult, which
 * rereads the tapped row from the adapter's cursor and starts a payment, rename, report, delete
 * confirmation or background service request. The public status callbacks then reopen a dialog or
 * reload a list.
 */
package ua.bridera.clientandroie.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.adapters.AdapterListCards;
import ua.bridera.clientandroie.adapters.AdapterListWallets;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderCards;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderWallets;
import ua.bridera.clientandroie.multyfields.TemplateIdData;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.SimpleCursorLoader;
import ua.bridera.clientandroie.utils.Util;
import ua.bridera.clientandroie.utils.UtilDb;

/**
 * Acts as both the loader callback and the click listener for both lists, so every handler
 * switches on the loader id or the list's view id.
 */
public class FrWalletsCards extends FrBasic implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The adapters own the current cursors, and onActivityResult reads rows back from them by
     * position.
     */
    private AdapterListWallets adapterListWallets;
    private AdapterListCards adapterListCards;

    @Override
    protected String getScreenName() {
        return "Перечень кошельков и карточек";
    }

    @Override
    protected String getTitleName() {
        return "Кошельки и карты";
    }

    /**
     * Set in onCreateView, and every handler below depends on these helpers and views being set.
     */
    private UtilDb utilDb;
    private Util util;
    private ListView lvWallets;
    private ListView lvCards;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setCurrentScreenAndTitleName();
        utilDb = new UtilDb(getActivity());
        View v = inflater.inflate(R.layout.fr_wallets_cards, container, false);
        util = new Util(getActivity());

        lvWallets = (ListView) v.findViewById(R.id.list_wallets);
        lvWallets.setOnItemClickListener(this);
        lvCards = (ListView) v.findViewById(R.id.list_cards);
        lvCards.setOnItemClickListener(this);

        adapterListWallets = new AdapterListWallets(getActivity());
        lvWallets.setAdapter(adapterListWallets);
        // restartLoader, rather than initLoader, throws away any earlier loader with id 4 so the
        // list is queried again each time the view is built. These ids live in the activity's
        // LoaderManager, so 4 and 5 must not clash with other loaders in the same activity.
        getActivity().getSupportLoaderManager().restartLoader(4, null, this);
        adapterListCards = new AdapterListCards(getActivity());
        lvCards.setAdapter(adapterListCards);
        getActivity().getSupportLoaderManager().restartLoader(5, null, this);

        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Ids other than 4 and 5 fall through the switch and return null.
        SimpleCursorLoader loader = null;
        switch (i) {
            case 4:
                loader = new CursorLoaderWallets(getActivity());
                break;

            case 5:
                loader = new CursorLoaderCards(getActivity());
                break;
        }
        return loader;
    }

    /**
     * Reloads both lists at once, for a refresh that may touch wallets and cards alike.
     */
    public void updated() {
        getActivity().getSupportLoaderManager().restartLoader(4, null, this);
        getActivity().getSupportLoaderManager().restartLoader(5, null, this);
        Toast.makeText(getActivity(), "Профиль обновлён", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads only the card list; the wallet list is left as it is.
     */
    public void resumeFr(){
        getActivity().getSupportLoaderManager().restartLoader(5, null, this);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, final Cursor cursor) {
        switch (cursorLoader.getId()) {
            case 4:
                // swapCursor replaces the adapter's data and returns the old cursor without
                // closing it; the loader manages closing.
                adapterListWallets.swapCursor(cursor);
                // Posting with zero delay runs the resize on a later pass of the UI thread, after
                // the adapter's data change has been handled, so the height is measured from the
                // new rows.
                lvWallets.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        util.setListViewHeightBasedOnChildren(lvWallets);
                    }
                }, 0);
                break;
            case 5:
                adapterListCards.swapCursor(cursor);
                lvCards.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        util.setListViewHeightBasedOnChildren(lvCards);
                    }
                }, 0);

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        switch (cursorLoader.getId()) {
            case 4:
                // Dropping the cursor here keeps the adapter from reading a cursor the loader is
                // about to release, and the resize then shrinks the list to its empty height.
                adapterListWallets.swapCursor(null);
                lvWallets.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        util.setListViewHeightBasedOnChildren(lvWallets);
                    }
                }, 0);
                break;
            case 5:
                adapterListCards.swapCursor(null);
                lvCards.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        util.setListViewHeightBasedOnChildren(lvCards);
                    }
                }, 0);

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        Intent intent;
        switch (parent.getId()) {
            // Only the row position is sent. The menu dialog must return it as POS_WALLET so that
            // onActivityResult can find the same row again.
            case R.id.list_wallets:
                Bundle bundle = new Bundle();
                bundle.putInt("POS_WALLET", pos);
                intent = new Intent(ConstIntents.IN_DialogMenuWallets);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                break;

            case R.id.list_cards:
                Cursor curCards = adapterListCards.getCursor();
                curCards.moveToPosition(pos);
                String cardId = curCards.getString(curCards.getColumnIndex("id"));
                // The card cursor includes a pseudo-row whose id column holds the literal "add",
                // and tapping it opens card creation instead of the menu.
                if (cardId.equals("add")) {
                    int counter = curCards.getCount();
                    Bundle bundle2 = new Bundle();
                    // The count includes the "add" row. Two cards plus "add" gives a count of 3,
                    // so NEW_NUMBER is 3, and a count of 0 or 1 is raised to 1.
                    if (counter <= 1) counter = 1;
                    bundle2.putInt("NEW_NUMBER", counter);
                    intent = new Intent(ConstIntents.IN_ActCardAdd);
                    intent.putExtras(bundle2);
                    startActivity(intent);
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("POS_CARD", pos);
                    intent = new Intent(ConstIntents.IN_DialogMenuCards);
                    intent.putExtras(bundle2);
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This switches on resultCode, not requestCode. Every launch here uses request code 0, so
        // each dialog identifies itself by the result code it returns.
        switch (resultCode) {
            case ConstIntents.RC_WALLETS_MENU:
                // Both extras default to 1 when absent, so a reply without them acts on menu item
                // 1 and row 1.
                int pos_menu = intent.getIntExtra("POS_MENU", 1);
                int posWallet = intent.getIntExtra("POS_WALLET", 1);
                Cursor curWallets = adapterListWallets.getCursor();
                // The returned position is only meaningful against the cursor that was showing
                // when the row was tapped.
                curWallets.moveToPosition(posWallet);
                String nomber = curWallets.getString(curWallets.getColumnIndex("number"));
                String name = curWallets.getString(curWallets.getColumnIndex("name_light"));
                int instrumentId = curWallets.getInt(curWallets.getColumnIndex("id"));
                // Menu item 0 opens a deposit with the account prefilled, 1 opens terminals, 2 a
                // blank deposit, 3 a deposit by phone, 4 asks the service for withdraw data, 5
                // opens rename, and 6 opens the operations report. Any other value does nothing.
                if (pos_menu == 0) {
                    // The wallet number goes into the Account element of the Fields XML, which
                    // prefills the payment form.
                    String idTemplateAccountXml = "<Fields><Account>" + nomber + "</Account></Fields>";
                    // Looks up the menu and parent template ids for this template key, which
                    // startPaymentInsertLight needs along with the same key.
                    TemplateIdData templateIdData = utilDb.getIdMenuParent("easypay-money-deposit");
                    util.startPaymentInsertLight(idTemplateAccountXml, templateIdData.idTemplateMenuId, templateIdData.idTemplateParentId, false, "easypay-money-deposit", 2);

                } else if (pos_menu == 1) {
                    startActivity(new Intent(ConstIntents.IN_ActTerminals));
                } else if (pos_menu == 2) {
                    TemplateIdData templateIdData = utilDb.getIdMenuParent("easypay-money-deposit");
                    util.startPaymentInsertLight("", templateIdData.idTemplateMenuId, templateIdData.idTemplateParentId, false, "easypay-money-deposit", 2);
                } else if (pos_menu == 3) {
                    TemplateIdData templateIdData = utilDb.getIdMenuParent("easypay-money-deposit-tel");
                    util.startPaymentInsertLight("", templateIdData.idTemplateMenuId, templateIdData.idTemplateParentId, false, "easypay-money-deposit-tel", 2);
                } else if (pos_menu == 4) {
                    // Only sends a request to DownloadService. onWithdraw is the entry that opens
                    // the withdraw dialog once it receives "TRUE".
                    Intent intentGetWithdraw = new Intent(getActivity(), DownloadService.class);
                    intentGetWithdraw.putExtra("EVENT", ConstIntents.BC_EVENT_GET_WITHDRAW);
                    getActivity().startService(intentGetWithdraw);
                } else if (pos_menu == 5) {
                    Bundle bundleWalletRename = new Bundle();
                    bundleWalletRename.putString("NOMBER", nomber);
                    bundleWalletRename.putInt("WALLET_ID", instrumentId);
                    bundleWalletRename.putString("NAME", name);
                    Intent intentWalletRename = new Intent(ConstIntents.IN_DialogWalletRename);
                    intentWalletRename.putExtras(bundleWalletRename);
                    // The rename dialog replies with RC_RENAMED_WALLET, which reloads only the
                    // wallet list.
                    startActivityForResult(intentWalletRename, 0);
                } else if (pos_menu == 6) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("walletId", instrumentId);
                    bundle2.putString("walletNumber", nomber);
                    Intent intentReportOperations = new Intent(ConstIntents.IN_ActReportOperations);
                    intentReportOperations.putExtras(bundle2);
                    startActivity(intentReportOperations);
                }
                break;

            case ConstIntents.RC_CARDS_MENU:
                final int posNemuCard = intent.getIntExtra("POS_MENU", 1);
                final int posCard = intent.getIntExtra("POS_CARD", 1);
                Cursor curCards = adapterListCards.getCursor();
                curCards.moveToPosition(posCard);
                // For cards, the number shown to the user is read from the "comment" column, and
                // the name from "name".
                String cardNumber = curCards.getString(curCards.getColumnIndex("comment"));
                String nameCard = curCards.getString(curCards.getColumnIndex("name"));
                int cardId = curCards.getInt(curCards.getColumnIndex("id"));
                if (posNemuCard == 0) {
                    Intent intentCardRename = new Intent(ConstIntents.IN_DialogCardRename);
                    intentCardRename.putExtra("NOMBER", cardNumber);
                    intentCardRename.putExtra("CARD_ID", cardId);
                    intentCardRename.putExtra("NAME", nameCard);
                    startActivityForResult(intentCardRename, 0);
                } else if (posNemuCard == 1) {
                    // Deleting takes two steps. The confirmation dialog returns
                    // RC_DELETE_TEMPLATE_CARD carrying CONFIRM_DELETE and the CARD_ID sent to it.
                    startActivityToDelete(cardId, nameCard, cardNumber);
                }
                break;

            case ConstIntents.RC_WITHDRAW:
                // These ids come back from the withdraw dialog opened by onWithdraw, and the
                // payment starts with no prefilled fields.
                String idTemplateMenuId = intent.getStringExtra("ID_TEMPLATE_MENU_ID");
                String idTemplateParentId = intent.getStringExtra("ID_TEMPLATE_PARENT_ID");
                String shortName = intent.getStringExtra("SHORT_NAME");
                util.startPaymentInsertLight("", idTemplateMenuId, idTemplateParentId, false, shortName, 2);
                break;

            case ConstIntents.RC_RENAMED_WALLET:
                Toast.makeText(getActivity(), "Кошелёк переименован", Toast.LENGTH_SHORT).show();
                // A rename changes one list only, so only that list's loader is restarted.
                getActivity().getSupportLoaderManager().restartLoader(4, null, this);
                break;

            case ConstIntents.RC_RENAMED_CARD:
                Toast.makeText(getActivity(), "Платёжная карта переименована", Toast.LENGTH_SHORT).show();
                getActivity().getSupportLoaderManager().restartLoader(5, null, this);
                break;

            case ConstIntents.RC_DELETE_TEMPLATE_CARD://Delete Card
                boolean confirmDelete = intent.getBooleanExtra("CONFIRM_DELETE", false);
                int cardIdToDelete = intent.getIntExtra("CARD_ID", 0);
                // Deletion needs both an explicit confirmation and a nonzero id. Zero is the
                // default for a missing CARD_ID, so it is treated as no card.
                if (confirmDelete && cardIdToDelete != 0) deleteCard(cardIdToDelete);
                break;

            case ConstIntents.RC_OPEN_SERVICES://switch the private office menu item
                // getActivity() is null while the fragment is detached, and only ActPrivateOffice
                // has setMenuItem.
                if (getActivity() != null && getActivity() instanceof ActPrivateOffice) {
                    ((ActPrivateOffice) getActivity()).setMenuItem(1);
                }
                break;
        }

    }

    private void startActivityToDelete(final int cardId, final String cardName, final String cardNomber) {
        Intent intent = new Intent(ConstIntents.IN_DialogDelete);
        // The dialog text is HTML markup with the card name in quotes and both values in bold.
        intent.putExtra("DIALOG_COMMENT", "Удалить платёжную карту?<br/>Название: \"<b>" + cardName + "</b>\"<br/>Номер: <b>"
                + cardNomber + "</b>");
        intent.putExtra("CARD_ID", cardId);
        startActivityForResult(intent, 0);
    }

    private void deleteCard(int cardId) {
        // Only asks the service to delete the card. The list is not reloaded until onDeleteCard
        // reports success.
        Intent intentDeliteCard = new Intent(getActivity(), DownloadService.class);
        intentDeliteCard.putExtra("EVENT", ConstIntents.BC_EVENT_DELETE_CARD);
        intentDeliteCard.putExtra("CARD_ID", cardId);
        getActivity().startService(intentDeliteCard);
    }

    public void onWithdraw(String status) {
        // Only the exact string "TRUE" counts, and any other status is ignored without a message;
        // a null status throws.
        if (status.equals("TRUE")) {
            Intent intent = new Intent(ConstIntents.IN_DialogWithdraw);
            startActivityForResult(intent, 0);
        }
    }

    public void onDeleteCard(String status) {
        if (status.equals("TRUE")) {
            Toast.makeText(getActivity(), "Удалил платёжную карту", Toast.LENGTH_SHORT).show();
            // Restarting loader 5 drops the deleted card from the list.
            getActivity().getSupportLoaderManager().restartLoader(5, null, this);
        }
    }

    public void onCardActivation(String status) {
        if (status.equals("TRUE")) {
            // The card list is reloaded after a successful activation.
            Toast.makeText(getActivity(), "Платёжная карта активирована", Toast.LENGTH_SHORT).show();
            getActivity().getSupportLoaderManager().restartLoader(5, null, this);
        }
    }
}
