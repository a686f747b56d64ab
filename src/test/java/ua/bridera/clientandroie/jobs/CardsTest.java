/*
 * Drives the card list of the wallets-and-cards section through its screens as a user would: the
 * add form, the activation code on the row, and the rename and delete dialogs reached from the
 * card menu. Each test signs in its own phone through WalletsTest.walletsAndCards, so cards on the
 * server do not mix between tests. Screens are opened and returned from through Host, and services
 * run with Host.runServices.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.bridera.clientandroie.jobs.Screens.tap;
import static ua.bridera.clientandroie.jobs.Screens.text;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActCardAdd;
import ua.bridera.clientandroie.dialogs.DialogActivationCardHelp;
import ua.bridera.clientandroie.dialogs.DialogCardRename;
import ua.bridera.clientandroie.dialogs.DialogDelete;
import ua.bridera.clientandroie.dialogs.DialogMenuCards;
import ua.bridera.clientandroie.stub.StubServer;

/** Job 11: the cards of FrWalletsCards: add, activate with the code, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @BeforeClass
    public static void start() {
        Host.start();
    }

    private static ListView cards(Activity office) {
        return (ListView) office.findViewById(R.id.list_cards);
    }

    /** Types each character at the cursor, as the keyboard does, so the field's mask takes it. */
    private static void type(Activity screen, int id, String keys) {
        // Inserting at the selection start fires the field's text watchers once per key, as typing
        // does; setText would replace the whole text at once.
        EditText edit = (EditText) screen.findViewById(id);
        for (char key : keys.toCharArray())
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(key));
    }

    /** Opens ActCardAdd from the list's "add" row and fills it in; returns it before "next". */
    private static Activity cardForm(Activity office, String number, String expiry) {
        ListView list = cards(office);
        // The last row of the list is the add row.
        tap(list, list.getAdapter().getCount() - 1);
        Activity form = Host.next(office, ActCardAdd.class);
        type(form, R.id.card_nomber, number);
        type(form, R.id.edt_term, expiry);
        ((EditText) form.findViewById(R.id.cvv)).setText("123");
        return form;
    }

    /** Adds the card and comes back to the list, as the user does. */
    private static void addCard(Activity office, String number) {
        // Expiry 1230 shows as 12/30 on the row.
        Activity form = cardForm(office, number, "1230");
        form.findViewById(R.id.next).performClick();
        Host.runServices();
        // The form finishes after next and the services it started have run.
        assertTrue(form.isFinishing());
        // the list shows again: the office comes back to the front
        Host.back(office);
    }

    private static void cardMenu(Activity office, int item) {
        // Taps the first card row, which opens DialogMenuCards.
        tap(cards(office), 0);
        Activity menu = Host.next(office, DialogMenuCards.class);
        tap((ListView) menu.findViewById(R.id.list_menu_wallets_cards), item);
        // The menu's result reaches the office, which then starts the chosen dialog.
        Host.finished(office, menu);
    }

    private static void activate(Activity office, String code) {
        // The first row is the card; activation works through that row's own code field and
        // button.
        View row = cards(office).getChildAt(0);
        ((EditText) row.findViewById(R.id.pass)).setText(code);
        row.findViewById(R.id.btn_activate).performClick();
        Host.runServices();
    }

    @Test
    public void addActivateRenameDelete() {
        // A distinct phone per test keeps each test's cards separate on the server.
        Activity office = WalletsTest.walletsAndCards("0673000001");
        addCard(office, "4111111111111111");
        View row = cards(office).getChildAt(0);
        assertEquals("Моя карта 1", text(row, R.id.txt_name));
        // The number is shown masked, together with the expiry.
        assertEquals("4111 11** **** 1111 (12/30)", text(row, R.id.txt_comment));
        assertEquals("Не активирована", text(row, R.id.txt_status));
        row.findViewById(R.id.show_help).performClick();
        // Host.next finds the help dialog whichever way the office started it.
        Activity help = Host.next(office);
        assertTrue(help instanceof DialogActivationCardHelp);
        help.findViewById(R.id.btnOk).performClick();
        Host.back(office);

        // The latest code StubServer sent to this phone.
        activate(office, StubServer.lastCode("0673000001"));
        row = cards(office).getChildAt(0);
        assertEquals("", text(row, R.id.txt_status));
        // The activation part of the row is hidden once the card is activated.
        assertEquals(View.GONE, row.findViewById(R.id.ll_activation).getVisibility());

        // Menu item 0 leads to rename, and item 1 leads to delete.
        cardMenu(office, 0);
        Activity rename = Host.next(office, DialogCardRename.class);
        ((EditText) rename.findViewById(R.id.name)).setText("Зарплатная");
        rename.findViewById(R.id.btnOk).performClick();
        Host.runServices();
        Host.finished(office, rename);
        assertEquals("Зарплатная", text(cards(office).getChildAt(0), R.id.txt_name));

        cardMenu(office, 1);
        Activity delete = Host.next(office, DialogDelete.class);
        delete.findViewById(R.id.btnOk).performClick();
        Host.finished(office, delete);
        // Only the add row remains.
        assertEquals(1, cards(office).getAdapter().getCount());
        assertEquals("Добавить карту", text(cards(office).getChildAt(0), R.id.txt_name));
    }

    @Test
    public void invalidNumberOrPastExpiryRefusedBeforeAnyRequest() {
        Activity office = WalletsTest.walletsAndCards("0673000002");
        // A number that fails the Luhn check is refused with a toast.
        Activity form = cardForm(office, "4111111111111112", "1230");
        form.findViewById(R.id.next).performClick();
        assertEquals("Номер карточки введён неверно", ShadowToast.getTextOfLatestToast());
        // Expiry 12/12 is in the past, so it is refused too.
        form = cardForm(office, "4111111111111111", "1212");
        form.findViewById(R.id.next).performClick();
        assertEquals("Можно добавлять только непросроченные карточки", ShadowToast.getTextOfLatestToast());
        // No service was started, so neither refusal sent a request.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void wrongActivationCodeLeavesTheCardWaiting() {
        Activity office = WalletsTest.walletsAndCards("0673000003");
        addCard(office, "4111111111111111");
        // Screens.wrong turns the sent code into one the server rejects, as the toast below shows.
        activate(office, Screens.wrong(StubServer.lastCode("0673000003")));
        assertEquals("Неверный код активации карты", ShadowToast.getTextOfLatestToast());
        // The row keeps its waiting status.
        assertEquals("Не активирована", text(cards(office).getChildAt(0), R.id.txt_status));
    }

    @Test
    public void brandIconChosenFromTheNumber() {
        Activity office = WalletsTest.walletsAndCards("0673000004");
        addCard(office, "5555555555554444");
        addCard(office, "4111111111111111");
        // Cards appear in the order they were added: MasterCard first, then Visa, then the add row
        // with its empty icon.
        assertEquals(R.drawable.ic_instrument_card_master, icon(cards(office).getChildAt(0)));
        assertEquals(R.drawable.ic_instrument_card_visa, icon(cards(office).getChildAt(1)));
        assertEquals(R.drawable.ic_cards_empty, icon(cards(office).getChildAt(2)));
    }

    private static int icon(View row) {
        // The resource id the row's drawable was inflated from.
        return shadowOf(((ImageView) row.findViewById(R.id.img_type)).getDrawable()).getCreatedFromResId();
    }
}
