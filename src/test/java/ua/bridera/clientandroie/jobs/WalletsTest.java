/*
 * Drives the "Кошельки и карты" section under Robolectric. Every test signs in with its own phone
 * number, opens section 2 of the side menu, taps the first wallet and picks an item from its menu
 * by position. The items used are 0 for top-up, 4 for withdraw, 5 for rename and 6 for the monthly
 * statement. StubServer.deposit puts money on a phone's wallet, so the wallet list and the
 * statement have something to show. Host.runServices() runs after each action that waits on a
 * service, before anything is asserted.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ua.bridera.clientandroie.jobs.Screens.find;
import static ua.bridera.clientandroie.jobs.Screens.section;
import static ua.bridera.clientandroie.jobs.Screens.tap;
import static ua.bridera.clientandroie.jobs.Screens.text;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPayment1Insert;
import ua.bridera.clientandroie.activities.ActReportOperations;
import ua.bridera.clientandroie.dialogs.DialogMenuWallets;
import ua.bridera.clientandroie.dialogs.DialogWalletRename;
import ua.bridera.clientandroie.dialogs.DialogWithdraw;
import ua.bridera.clientandroie.stub.StubServer;

/**
 * Job 10: the wallets of FrWalletsCards, each wallet's menu, rename, withdraw and the statement by
 * month.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletsTest {

    @BeforeClass
    public static void start() {
        // Runs once, before the first test of the class.
        Host.start();
    }

    /** A new user signs in and opens "Кошельки и карты" from the side menu; returns the office. */
    static Activity walletsAndCards(String phone) {
        Activity office = Host.signIn(phone, false);
        // Index 2 of the side menu is the wallets-and-cards section.
        section(office, 2);
        return office;
    }

    /** Taps the first wallet and picks an item of its menu. */
    private static void walletMenu(Activity office, int item) {
        tap((ListView) office.findViewById(R.id.list_wallets), 0);
        // Every caller then takes the screen that the chosen item opens from office with
        // Host.next.
        Activity menu = Host.next(office, DialogMenuWallets.class);
        tap((ListView) menu.findViewById(R.id.list_menu_wallets_cards), item);
        Host.finished(office, menu);
    }

    /**
     * Picks menu item 5, types the name and presses OK. It returns the dialog so the caller can
     * check whether it finished.
     */
    private static Activity rename(Activity office, String name) {
        walletMenu(office, 5);
        Activity rename = Host.next(office, DialogWalletRename.class);
        ((EditText) rename.findViewById(R.id.name)).setText(name);
        rename.findViewById(R.id.btnOk).performClick();
        // Runs any service the OK press started before the caller asserts on the result.
        Host.runServices();
        return rename;
    }

    @Test
    public void renameWalletAndReadItsStatement() {
        Activity office = walletsAndCards("0672000001");
        // The deposit is made after the section was opened, so the 250 read below shows the list
        // was reloaded after the rename.
        StubServer.deposit("0672000001", "250.00");

        Activity rename = rename(office, "Семейный");
        assertTrue(rename.isFinishing());
        Host.finished(office, rename);
        View wallet = ((ListView) office.findViewById(R.id.list_wallets)).getChildAt(0);
        assertEquals("Семейный", text(wallet, R.id.txt_name));
        // The wallet number is "38" followed by the phone: 0672000001 gives 380672000001.
        assertEquals("№ 380672000001", text(wallet, R.id.txt_comment));
        // The 250.00 deposited shows without decimals.
        assertEquals("250", text(wallet, R.id.txt_summ));

        walletMenu(office, 6);
        Activity report = Host.next(office, ActReportOperations.class);
        // The statement is asked for only when show is pressed, and is read after the services
        // have run.
        report.findViewById(R.id.show).performClick();
        Host.runServices();
        ListView list = (ListView) report.findViewById(R.id.list_report);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Пополнение наличными через терминал", text(row, R.id.txt_name));
        assertEquals("250", text(row, R.id.txt_summ));
        assertEquals("принят", text(row, R.id.txt_status));
    }

    @Test
    public void emptyNewNameIsRefused() {
        Activity office = walletsAndCards("0672000002");
        Activity rename = rename(office, "");
        // An empty name keeps the dialog open and shows a toast instead.
        assertFalse(rename.isFinishing());
        assertEquals("Введите название кошелька", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthWithoutMovementsShowsTheEmptyView() {
        Activity office = walletsAndCards("0672000003");
        StubServer.deposit("0672000003", "40.00");
        walletMenu(office, 6);
        Activity report = Host.next(office, ActReportOperations.class);
        // The starting month is kept so the return to it can be checked after left and right.
        String month = text(report, R.id.month);
        ListView list = (ListView) report.findViewById(R.id.list_report);

        report.findViewById(R.id.left).performClick();
        report.findViewById(R.id.show).performClick();
        Host.runServices();
        // One month back there are no movements: the adapter is empty, the empty view shows and a
        // toast explains.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_empty).getVisibility());
        assertEquals("За выбранный месяц операций нет", ShadowToast.getTextOfLatestToast());

        report.findViewById(R.id.right).performClick();
        report.findViewById(R.id.show).performClick();
        Host.runServices();
        // Right after left comes back to the starting month, which holds the deposit as the single
        // row.
        assertEquals(month, text(report, R.id.month));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, report.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void topUpAndWithdrawOpenTheirPaymentForms() {
        Activity office = walletsAndCards("0672000004");
        walletMenu(office, 0);
        Activity topUp = Host.next(office, ActPayment1Insert.class);
        assertEquals("Пополнение кошелька с карты", text(topUp, R.id.describtion));
        // The top-up form's first field is already filled with the wallet number, "38" plus the
        // phone.
        assertEquals("380672000004", find(topUp.findViewById(R.id.ll_fields), EditText.class).getText().toString());

        walletMenu(office, 4);
        // Here the services run before the withdraw dialog is looked for.
        Host.runServices();
        Activity withdraw = Host.next(office, DialogWithdraw.class);
        ListView list = (ListView) withdraw.findViewById(R.id.list_withdraw);
        assertEquals("Перевод на банковский счёт", text(list.getChildAt(0), R.id.txt_name));
        tap(list, 0);
        Host.finished(office, withdraw);
        Activity form = Host.next(office, ActPayment1Insert.class);
        // The first withdraw option opens the plain payment form for the "bank-transfer" service,
        // named in the intent's shortName extra.
        assertEquals("bank-transfer", form.getIntent().getStringExtra("shortName"));
        assertEquals("Платёж по банковским реквизитам", text(form, R.id.describtion));
    }
}
