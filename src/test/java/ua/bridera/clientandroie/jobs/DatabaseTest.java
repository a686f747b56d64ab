/*
 * Parses a fixed UserInfo XML into RespUserInfo and stores it with UtilDb. It then reads the
 * wallets, cards and payment instruments back through their loaders. Selected columns of each row
 * are joined by row() and compared with expected strings. Host.launch must run before UtilDb is
 * used so the database exists; after the write, the three cursors are read independently of each
 * other.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import android.database.Cursor;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderCards;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderInstruments;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderWallets;
import ua.bridera.clientandroie.multyfields.AnswerParse;
import ua.bridera.clientandroie.serialized_objects.RespUserInfo;
import ua.bridera.clientandroie.utils.UtilDb;

/**
 * The asset EP.sqlite as the app uses it: the server's lists written through UtilDb read back
 * through the cursor loaders and their views. (The menu swap, UtilDb.changeMenu, runs at every
 * sign-in and profile reload: CatalogueTest reads the services views after it.)
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@BeforeClass
	public static void host() {
		// Started once for the whole class, before any test launches the app.
		Host.start();
	}

	@Test
	public void userListsWrittenThroughUtilDbReadBackThroughLoaders() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		Host.launch(); // the first start copies the asset
		String xml = "<UserInfo><Version>7</Version><ActiveServices>101, 102</ActiveServices>"
				+ "<Wallets><Wallet WalletId=\"11\" Name=\"Основной\" Number=\"380671230001\" TypeId=\"1\" Limit=\"50.00\""
				+ " Balance=\"120.50\" BlockedAmount=\"20.00\"/><Wallet WalletId=\"12\" Name=\"\" Number=\"380671230002\""
				+ " TypeId=\"1\" Limit=\"0.00\" Balance=\"0.00\" BlockedAmount=\"0.00\"/></Wallets>"
				+ "<Cards><Card CardId=\"7\" Alias=\"Зарплатная\" Pan=\"4111 11** **** 1111\" Expire=\"0127\" StatusId=\"2\"/>"
				+ "<Card CardId=\"8\" Alias=\"Новая\" Pan=\"5500 00** **** 0004\" Expire=\"1128\" StatusId=\"1\"/></Cards>"
				+ "<Templates/><Notifications/></UserInfo>";
		// Simple XML's non-strict read: elements that RespUserInfo does not map are skipped
		// instead of failing the parse.
		RespUserInfo info = new Persister().read(RespUserInfo.class, xml, false);
		// The parsed profile is wrapped as a successful answer, and the write's own status must
		// come back "TRUE" before the loaders are worth checking.
		assertEquals("TRUE", new UtilDb(app).writeUIFromArray(new AnswerParse<>("TRUE", info, "")).status);

		Cursor wallets = new CursorLoaderWallets(app).loadInBackground();
		// Both wallets come back, including the one with an empty Name.
		assertEquals(2, wallets.getCount());
		wallets.moveToFirst();
		// The amounts and limit come back exactly as the XML wrote them, trailing zeros kept, and
		// name_light repeats the given name.
		assertEquals("11|Основной|120.50|20.00|380671230001|Основной|50.00", row(wallets, "id", "name", "balance",
				"BlockedAmount", "number", "name_light", "wallet_limit"));
		wallets.moveToNext();
		// An empty Name reads back as the default wallet name, while name_light stays empty text
		// rather than NULL, since row() would print a NULL as "null".
		assertEquals("12|Кошелёк|", row(wallets, "id", "name", "name_light"));

		// The cards as they came, with their expiry kept as text, then the row that adds a card.
		Cursor cards = new CursorLoaderCards(app).loadInBackground();
		// The two cards from the XML plus the extra add row, which the cursor puts last.
		assertEquals(3, cards.getCount());
		cards.moveToFirst();
		assertEquals("7|Зарплатная|4111 11** **** 1111|0127|2", row(cards, "id", "name", "comment", "expire", "StatusId"));
		cards.moveToNext();
		// Card 8 is listed here whatever its StatusId; only the instruments cursor leaves it out.
		assertEquals("8|1", row(cards, "id", "StatusId"));
		cards.moveToLast();
		assertEquals("add", row(cards, "id"));

		// What can pay: the wallets with what is available in them, then the activated card only.
		Cursor instruments = new CursorLoaderInstruments(app, null).loadInBackground();
		List<String> rows = new ArrayList<>();
		// A fresh cursor sits before the first row, so moveToNext alone visits every row.
		while (instruments.moveToNext()) {
			// A wallet's comment is read as a number, a card's as text.
			boolean card = row(instruments, "type").equals("card");
			// getFloat followed by String.valueOf gives Java float text, hence 150.5 and 0.0
			// rather than two decimals.
			rows.add(row(instruments, "type", "id") + "|" + (card ? row(instruments, "comment")
					: String.valueOf(instruments.getFloat(instruments.getColumnIndex("comment")))));
		}
		// The expected 150.5 equals wallet 11's Balance 120.50 plus Limit 50.00 less BlockedAmount
		// 20.00, and wallet 12's zeros give 0.0; card 8 does not appear.
		assertEquals("[wallet|11|150.5, wallet|12|0.0, card|7|4111 11** **** 1111]", rows.toString());
	}

	private static String row(Cursor c, String... columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			// getColumnIndexOrThrow fails loudly on a misspelt column name instead of reading
			// index -1.
			sb.append(sb.length() == 0 ? "" : "|").append(c.getString(c.getColumnIndexOrThrow(column)));
		}
		return sb.toString();
	}
}
