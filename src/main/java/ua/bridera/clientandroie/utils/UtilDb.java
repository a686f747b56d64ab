/*
 * Moves data between server responses and the SQLite database that App holds. Writers copy menu
 * properties, products, meters, tariffs, cards, wallets, templates, notifications, histories and
 * terminals into tables. Readers return model objects, counts, sums or XML order text. Most writer
 * and delete methods return an AnswerText whose status is "TRUE" or "FALSE", logging the exception
 * instead of rethrowing it. A menu update needs this order of calls: deleteFromServicesTemp, then
 * writeSevicesFromArray into services_temp, then changeMenu, which swaps that table in as
 * services. Products and meters share the product id, and the CheckProduct flag selects which
 * products enter sums and the orders XML.
 */
package ua.bridera.clientandroie.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.multyfields.AnswerParse;
import ua.bridera.clientandroie.multyfields.AnswerText;
import ua.bridera.clientandroie.multyfields.FieldValues;
import ua.bridera.clientandroie.multyfields.Fields;
import ua.bridera.clientandroie.multyfields.FieldsGeo;
import ua.bridera.clientandroie.multyfields.Man;
import ua.bridera.clientandroie.multyfields.Month;
import ua.bridera.clientandroie.multyfields.Point;
import ua.bridera.clientandroie.multyfields.Product;
import ua.bridera.clientandroie.multyfields.ProfileItem;
import ua.bridera.clientandroie.multyfields.ServiceData;
import ua.bridera.clientandroie.multyfields.TariffItem;
import ua.bridera.clientandroie.multyfields.Template;
import ua.bridera.clientandroie.multyfields.TemplateAndServiceData;
import ua.bridera.clientandroie.multyfields.TemplateIdData;
import ua.bridera.clientandroie.multyfields.TerminalItem;
import ua.bridera.clientandroie.serialized_objects.RespAutocomplite;
import ua.bridera.clientandroie.serialized_objects.RespCardsAll;
import ua.bridera.clientandroie.serialized_objects.RespMain;
import ua.bridera.clientandroie.serialized_objects.RespNotifications;
import ua.bridera.clientandroie.serialized_objects.RespOCProductMeters;
import ua.bridera.clientandroie.serialized_objects.RespOCProductParameters;
import ua.bridera.clientandroie.serialized_objects.RespOCProducts;
import ua.bridera.clientandroie.serialized_objects.RespOblenergoTariffs;
import ua.bridera.clientandroie.serialized_objects.RespTemplatesAll;
import ua.bridera.clientandroie.serialized_objects.RespUserInfo;
import ua.bridera.clientandroie.serialized_objects.RespWalletsAll;

/**
 * Construct it with a Context whose application object is App, because the constructor casts
 * getApplicationContext() to App.
 */
public class UtilDb
{
	/**
	 * Used for the contacts provider and handed to every Geocoder and UtilWeb this class creates.
	 */
	private Context context;
	/**
	 * Logger that receives the exceptions every catch block swallows, so write failures appear
	 * here rather than at the caller.
	 */
	private UtilLog utilLog;
	/**
	 * Preferences helper, read only by loadFavorFromPref.
	 */
	private UtilPref utilPref;
	/**
	 * Owns the database and receives menuVerFromUI after a fully successful writeUIFromArray.
	 */
	private App app;
	/**
	 * Handle shared by all methods. Several readers reassign it from app before querying, so later
	 * calls on this instance use whatever handle App returned most recently.
	 */
	private SQLiteDatabase db;
	/**
	 * The handle is fetched once here; methods that never reassign db keep using this one.
	 */
	public UtilDb(Context context)
	{
		this.context = context;
		this.utilLog = new UtilLog(context);
		this.utilPref = new UtilPref(context);
		this.app = (App) context.getApplicationContext();
		this.db = app.getDb();
	}
	/**
	 * Reads a service's properties for one menu/parent pair from name_property/value rows. Each
	 * known property name overwrites its field, so when a property appears twice the value of the
	 * last row read is kept. With no matching rows, a FieldValues with default fields comes back.
	 */
	public FieldValues getFieldValues(String menuId, String parentId)
	{
		FieldValues fieldValues;
		// Same filter text as in getFields, so both methods see the same language rows: lang
		// empty, a single space, 'ru' or null.
		String lang_str = "(lang in ('', ' ', 'ru') or lang is null)";

		Cursor curService = db.query(
				"services",
				new String[] { "_id", "menu_id", "parent_id", "category_id", "name_property", "value", "lang" },
				"menu_id=? and parent_id=? and " + lang_str, new String[] { menuId, parentId }, null, null, null);
		String nameProperty;
		fieldValues = new FieldValues();
		curService.moveToFirst();
		while (curService.isAfterLast() == false)
		{
			nameProperty = curService.getString(curService.getColumnIndex("name_property"));
			if (nameProperty.equals("Amount.Min"))
			{
				fieldValues.amountMin = curService.getFloat(curService.getColumnIndex("value"));
			}
			if (nameProperty.equals("Amount.Max"))
			{
				fieldValues.amountMax = curService.getFloat(curService.getColumnIndex("value"));
			}
			if (nameProperty.equals("ShortName"))
			{
				fieldValues.shortName = curService.getString(curService.getColumnIndex("value"));
			}
			if (nameProperty.equals("Template"))
			{
				fieldValues.serviceTemplate = curService.getString(curService.getColumnIndex("value"));
			}
			if (nameProperty.equals("ServiceId"))
			{
				fieldValues.serviceId = curService.getString(curService.getColumnIndex("value"));
			}
			if (nameProperty.equals("Description"))
			{
				fieldValues.describtion = curService.getString(curService.getColumnIndex("value"));
			}
			if (nameProperty.equals("Icon"))
			{
				fieldValues.imgName = curService.getString(curService.getColumnIndex("value"));
			}
			if (nameProperty.equals("AccountInfo"))
			{
				fieldValues.accountInfoDb = curService.getString(curService.getColumnIndex("value"));
			}

			// This check runs after every row. Once the ShortName row has set a shortName of
			// "bank-transfer" in any letter case, each later row appends the same seven fixed
			// names. Rows read before the ShortName row still take the Field. branch, because the
			// query has no order.
			if (fieldValues.shortName != null && fieldValues.shortName.toLowerCase().equals("bank-transfer"))
			{
				fieldValues.fieldsNotUnique.add("Recipient");
				fieldValues.fieldsNotUnique.add("RecipientCode");
				fieldValues.fieldsNotUnique.add("Bank");
				fieldValues.fieldsNotUnique.add("Mfo");
				fieldValues.fieldsNotUnique.add("Account");
				fieldValues.fieldsNotUnique.add("PayerName");
				fieldValues.fieldsNotUnique.add("PaymentDetails");
			}
			else if (nameProperty.contains("Field."))
			{
				// Takes the middle of a property name. For "Field.Account.Mask",
				// indexOf("Field.")+6 points past the prefix and lastIndexOf(".") stops before
				// "Mask", giving "Account"; "Field.A.B.C" gives "A.B". A name such as "Field.X"
				// with no later dot makes substring throw.
				fieldValues.fieldsNotUnique.add(nameProperty.substring(nameProperty.indexOf("Field.") + 6,	nameProperty.lastIndexOf(".")));
			}

			curService.moveToNext();
		}
		curService.close();
		return fieldValues;
	}

	/**
	 * Builds one Fields object per entry of fieldsUnique by matching rows named
	 * Field.<name>.<suffix> for nine suffixes. Entries are kept in list order through the
	 * LinkedHashMap, and a repeated name ends up as one entry. The cursor is rescanned for every
	 * name, so the work grows with names times rows.
	 */
	public Map<String, Fields> getFields(ArrayList<Object> fieldsUnique, String menuId, String parentId, String shortName)
	{
		Cursor curService;
		Fields item;
		String name, nameProperty, prFiald = "Field.";
		Map<String, Fields> fields = new LinkedHashMap<>();
		String lang_str = "(lang in ('', ' ', 'ru') or lang is null)";

		// Exact, case-sensitive match: only "bank-transfer" reads service_bank_transfer, whose
		// rows ignore menuId and parentId and are ordered by _id. Every other shortName reads that
		// service's own rows.
		if(shortName.equals("bank-transfer"))
		{
			curService = db.query(
					"service_bank_transfer",
					new String[] { "_id", "name_property", "value", "lang" },
					lang_str, null, null, null, "_id asc");
		}
		else
		{
			curService = db.query(
					"services",
					new String[] { "_id", "menu_id", "parent_id", "category_id", "name_property", "value", "lang" },
					"menu_id=? and parent_id=? and " + lang_str, new String[] { menuId, parentId }, null, null, null);
		}

		for (Object aFieldsUnique : fieldsUnique)
		{

			item = new Fields();
			name = aFieldsUnique.toString();
			// Rewinds for each name because the previous name's scan left the cursor after the
			// last row.
			curService.moveToFirst();
			while (!curService.isAfterLast())
			{
				nameProperty = curService.getString(curService.getColumnIndex("name_property"));
				if (nameProperty.equals(prFiald + name + ".Max"))
				{
					item.propMax = curService.getString(curService.getColumnIndex("value"));
				}
				if (nameProperty.equals(prFiald + name + ".Min"))
				{
					item.propMin = curService.getString(curService.getColumnIndex("value"));
				}
				if (nameProperty.equals(prFiald + name + ".Filter"))
				{
					item.propFilter = curService.getString(curService.getColumnIndex("value"));
				}
				if (nameProperty.equals(prFiald + name + ".Format"))
				{
					item.propFormat = curService.getString(curService.getColumnIndex("value"));
				}
				if (nameProperty.equals(prFiald + name + ".Heading"))
				{
					item.propHeading = curService.getString(curService.getColumnIndex("value"));
				}
				if (nameProperty.equals(prFiald + name + ".Hint"))
				{
					item.propHint = curService.getString(curService.getColumnIndex("value"));
				}
				if (nameProperty.equals(prFiald + name + ".Mask"))
				{
					item.propMask = curService.getString(curService.getColumnIndex("value"));
				}
				if (nameProperty.equals(prFiald + name + ".Value"))
				{
					item.propValue = curService.getString(curService.getColumnIndex("value"));
				}
				if (nameProperty.equals(prFiald + name + ".AutocompleteCatalog"))
				{
					item.propAutocompleteCatalog = curService.getString(curService.getColumnIndex("value"));
				}
				curService.moveToNext();
			}
			// A name with no matching rows still gets an entry, with all properties left at their
			// defaults.
			fields.put(name, item);
		}
		curService.close();
		return fields;
	}
	/**
	 * Returns the contract text of the first public_contract row. The table must hold a row, since
	 * getString on an empty cursor throws.
	 */
	public String getContract()
	{
		Cursor curContract = db.query(
				"public_contract",
				new String[] { "_id", "contract"	},
				null, null, null, null, null);
		curContract.moveToFirst();
		String contract = curContract.getString(curContract.getColumnIndex("contract"));
		curContract.close();
		return contract;
	}
	/**
	 * Maps a 1-based position to a month from the ru rows sorted by abs(number): monthPosition 3
	 * moves to index 2, the third row. A position outside 1 to the row count throws when the
	 * cursor is read.
	 */
	public Month getMonth(int monthPosition)
	{
		Cursor curMonthsLight = db.query("months", new String[] { "_id", "name", "number" }, "lang='ru'", null, null, null, "abs(number)");
		curMonthsLight.moveToPosition(monthPosition - 1);
		Month month = new Month(curMonthsLight.getInt(curMonthsLight.getColumnIndex("number")),
			curMonthsLight.getString(curMonthsLight.getColumnIndex("name")));
		curMonthsLight.close();
		return month;
	}
	/**
	 * Finds the menu and parent ids of the service whose ShortName row matches. value_s holds the
	 * lower-cased value written by writeSevicesFromArray, so shortName must be lower case. With no
	 * match the first getString throws.
	 */
	public TemplateIdData getIdMenuParent(String shortName)
	{
		Cursor curEasyPayIncrease = db.query(
				"services",
				new String[] { "_id", "menu_id", "parent_id" },
				"name_property = 'ShortName' and value_s = ?", new String[] { shortName },
				null, null, null);
		curEasyPayIncrease.moveToFirst();
		TemplateIdData templateIdData = new TemplateIdData(curEasyPayIncrease.getString(curEasyPayIncrease.getColumnIndex("menu_id")),
			curEasyPayIncrease.getString(curEasyPayIncrease.getColumnIndex("parent_id")));
		curEasyPayIncrease.close();
		return templateIdData;
	}
	/**
	 * Gives true only when the first matching v_services row has without_amount exactly "True". No
	 * row, a null value or any other text, such as "true", gives false.
	 */
	public boolean isWithoutAmount(String shortName)
	{
		boolean result = false;
		String value;
		// Reassigns the shared handle, which also affects later calls on this instance.
		db = app.getDb();

		Cursor cur = db.query("v_services",
				new String[]{"_id", "without_amount", "short_name"},
				"short_name=?",
				new String[] { shortName }, null, null, null);

		if (cur.getCount() > 0)
		{
			cur.moveToFirst();
			value = cur.getString(cur.getColumnIndex("without_amount"));
			if(value != null && value.equals("True"))
				result = true;
		}

		cur.close();
		return result;
	}
	/**
	 * Sets the favorite flag on a service's ShortName row, matched through the lower-cased
	 * value_s. addOrRemove is an int, so concatenating it into the statement yields a plain
	 * number. A failure is logged and then ignored.
	 */
	public void updateServicesFavor(String shortName, int addOrRemove)
	{
		try
		{
			db.execSQL("UPDATE services SET favorite=" + addOrRemove + " WHERE name_property='ShortName' and value_s=?", new Object[] { shortName });
		}
		catch (SQLException e)
		{
			utilLog.myLogFlurry("CATCHED ", "ошибка при вставке закладки в бд", e);
		}
	}

	/**
	 * CheckProduct decides whether getAmountFromProductsAndMeters and getOrdersInXml include this
	 * product.
	 */
	public void updateProductChecked(String productId, int addOrRemove)
	{
		try
		{
			db.execSQL("UPDATE products SET CheckProduct=" + addOrRemove + " WHERE ProductId=?", new Object[] { productId });
		}
		catch (SQLException e)
		{
			utilLog.myLogFlurry("CATCHED ", "ошибка при вставке checked для продукта в бд", e);
		}
	}

	/**
	 * Stores the amount text, then derives CheckProduct from it: "15.5" sets 1, while "0", "" or
	 * null set 0.
	 */
	public void updateProductPayedAmount(String productId, String payedAmount)
	{
		try
		{
			db.execSQL("UPDATE products SET PayedAmount=? WHERE ProductId=?", new Object[] { payedAmount, productId });
		}
		catch (SQLException e)
		{
			utilLog.myLogFlurry("CATCHED ", "ошибка при вставке PayedAmount в БД", e);
		}

		// parseFloat runs outside the try block. Text it cannot parse, such as "12,5", throws to
		// the caller after PayedAmount has already been stored.
		if(payedAmount != null && !payedAmount.equals("") && Float.parseFloat(payedAmount) > 0)
			updateProductChecked(productId, 1);
		else
			updateProductChecked(productId, 0);
	}

	/**
	 * Re-applies favourites kept in preferences: each entry of each stored map is a service short
	 * name with an integer flag, passed to updateServicesFavor. A value that is not an integer
	 * ends the loop with FALSE, and entries applied before it stay written.
	 */
	public AnswerText loadFavorFromPref()
	{
		ArrayList<HashMap<String, String>> listFromPref;
		try
		{
			listFromPref = utilPref.getArrayFromPref(1);
			for (Map<String, String> favorMap : listFromPref)
				for (Map.Entry<String, String> mapEntry : favorMap.entrySet())
					updateServicesFavor(mapEntry.getKey(), Integer.parseInt(mapEntry.getValue()));
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Перезагрузка закладок в БД", e);
			return new AnswerText("FALSE", "", "Перезагрузка закладок в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Swaps the freshly written services_temp in as services inside one transaction. It drops
	 * services, renames services_temp, creates an empty services_temp and builds the indexes on
	 * the new services. services_temp must already exist and hold the new menu; if a statement
	 * fails before a commit, the rollback keeps the old services.
	 */
	public AnswerText changeMenu()
	{
		try
		{
			db.beginTransaction();
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + "services");
				db.execSQL("ALTER TABLE services_temp RENAME TO services");
				// The new services_temp must keep the columns that writeSevicesFromArray binds.
				// favorite is never bound there, so swapped-in rows carry no favourite until
				// loadFavorFromPref sets it again.
				db.execSQL("create table services_temp (_id integer primary key autoincrement, menu_id integer, parent_id integer, category_id integer, name_property char, value char, value_s char, lang char, favorite integer)");
				// Each index is dropped if present and then created on the new services table:
				// parent_id with lang, menu_id with parent_id, and menu_id alone. These match the
				// where clauses used by the readers above.
				db.execSQL("Drop Index If Exists MAIN.[par_lang]");
				db.execSQL("CREATE INDEX MAIN.[par_lang] On [services] ([parent_id], [lang])");
				db.execSQL("Drop Index If Exists MAIN.[menu_parent]");
				db.execSQL("CREATE INDEX MAIN.[menu_parent] On [services] ([menu_id], [parent_id] )");
				db.execSQL("Drop Index If Exists MAIN.[ind]");
				db.execSQL("CREATE  INDEX MAIN.[ind] On [services] ([menu_id] )");
				// yieldIfContendedSafely may commit the work so far and open a new transaction
				// when another thread waits for the database, so the swap can be committed in two
				// parts.
				db.yieldIfContendedSafely();
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Смена меню в БД", e);
			return new AnswerText("FALSE", "", "Смена меню в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Clears all terminals, including the coordinates, distances and city names that writeGeo
	 * added. The other delete methods follow the same pattern: log the exception and return FALSE
	 * with a log text.
	 */
	public AnswerText deleteTerminals()
	{
		try
		{
			db.execSQL("DELETE FROM terminals");
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка таблицы терминалов в БД", e);
			return new AnswerText("FALSE", "", "Чистка таблицы терминалов в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Empties services_temp so that the next writeSevicesFromArray does not add to rows left from
	 * an earlier run.
	 */
	public AnswerText deleteFromServicesTemp()
	{
		try
		{
			db.execSQL("DELETE FROM services_temp");
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка временной таблицы сервисов в БД", e);
			return new AnswerText("FALSE", "", "Чистка временной таблицы сервисов в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	public AnswerText deleteWallets()
	{
		try
		{
			db.execSQL("DELETE FROM wallets");
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка кошельков в БД", e);
			return new AnswerText("FALSE", "", "Чистка кошельков в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	public AnswerText deleteAutocomplete()
	{
		try
		{
			db.execSQL("DELETE FROM autocomplete");
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка автоподстановок в БД", e);
			return new AnswerText("FALSE", "", "Чистка автоподстановок в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	public AnswerText deleteCards()
	{
		try
		{
			db.execSQL("DELETE FROM Cards");
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка карточек в БД", e);
			return new AnswerText("FALSE", "", "Чистка карточек в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	public AnswerText deleteNotifications()
	{
		try
		{
			db.execSQL("DELETE FROM notifications");
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка Уведомлений в БД", e);
			return new AnswerText("FALSE", "", "Чистка Уведомлений в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	public AnswerText deleteTemplates()
	{
		try
		{
			db.execSQL("DELETE FROM templates");
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка шаблонов в БД", e);
			return new AnswerText("FALSE", "", "Чистка шаблонов в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	public AnswerText deleteWalletWithdraw()
	{
		try
		{
			db.execSQL("DELETE FROM wallet_withdraw");
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка WalletWithdraw в БД", e);
			return new AnswerText("FALSE", "", "Чистка WalletWithdraw в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Removes only one month's rows, keyed by the same monthYear that writePaymentHistoryFromArray
	 * stamps on each row.
	 */
	public AnswerText deletePaymentHistory(String monthYear)
	{
		try
		{
			db.execSQL("DELETE FROM payment_history WHERE MonthYear=?", new Object[] { monthYear });
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка payment_history в БД", e);
			return new AnswerText("FALSE", "", "Чистка payment_history в БД");
		}
		return new AnswerText("TRUE", "", "");
	}

	public AnswerText deleteMetersReport(String monthYear)
	{
		try
		{
			db.execSQL("DELETE FROM meters_report WHERE MonthYear=?", new Object[] { monthYear });
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка meters_report в БД", e);
			return new AnswerText("FALSE", "", "Чистка meters_report в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Removes only the rows that match both the month and the wallet, the two keys
	 * writeWalletHistoryFromArray stores.
	 */
	public AnswerText deleteWalletHistory(String monthYear, int walletId)
	{
		try
		{
			db.execSQL("DELETE FROM wallet_history WHERE MonthYear=? and WalletId=?", new Object[] { monthYear, String.valueOf(walletId) });
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка wallet_history в БД", e);
			return new AnswerText("FALSE", "", "Чистка wallet_history в БД");
		}
		return new AnswerText("TRUE", "", "");
	}

	/**
	 * Clears products only; meters rows that carry those product ids stay until deleteMeters runs.
	 */
	public AnswerText deleteProducts()
	{
		try
		{
			db.execSQL("DELETE FROM products");
		}
			catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка продуктов в БД", e);
			return new AnswerText("FALSE", "", "Чистка продуктов в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	public AnswerText deleteMeters()
	{
		try
		{
			db.execSQL("DELETE FROM meters");
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка счётчиков в БД", e);
			return new AnswerText("FALSE", "", "Чистка счётчиков в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	public AnswerText deleteTariffs()
	{
		try
		{
			db.execSQL("DELETE FROM tariffs");
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка тарифов в БД", e);
			return new AnswerText("FALSE", "", "Чистка тарифов в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	public AnswerText deleteServicesActive()
	{
		try
		{
			db.execSQL("DELETE FROM services_active");
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Чистка активных сервисов в БД", e);
			return new AnswerText("FALSE", "", "Чистка активных сервисов в БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * A null item list clears the table and reports success. Otherwise rows are appended without
	 * clearing the table first, and each name is lower-cased before storage.
	 */
	public AnswerText writeWalletWithdrawFromArray(AnswerParse<RespMain> answerRespWalletWithdraw)
	{
		if(answerRespWalletWithdraw.serializableObject.respWalletWithdrawAll.respWalletItem == null)
		{
			deleteWalletWithdraw();
			return new AnswerText("TRUE", "", "");
		}
		try
		{
			// The InsertHelper compiles one insert for the table. Column indexes are looked up
			// once and reused for every row, and prepareForInsert clears the previous row's
			// bindings, so any column left unbound is stored as null.
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "wallet_withdraw");
			int col_Name = ih.getColumnIndex("name");
			int col_Commission = ih.getColumnIndex("commission");
			int col_Details = ih.getColumnIndex("details");

			db.beginTransaction();
			try
			{
				for (int i = 0; i < answerRespWalletWithdraw.serializableObject.respWalletWithdrawAll.respWalletItem.size(); i++)
				{
					ih.prepareForInsert();
					ih.bind(col_Name, answerRespWalletWithdraw.serializableObject.respWalletWithdrawAll.respWalletItem.get(i).name.toLowerCase());
					ih.bind(col_Commission, answerRespWalletWithdraw.serializableObject.respWalletWithdrawAll.respWalletItem.get(i).commission);
					ih.bind(col_Details, answerRespWalletWithdraw.serializableObject.respWalletWithdrawAll.respWalletItem.get(i).commissionDetails);
					ih.execute();
					// A yield inside the loop can commit the rows written so far, so a later
					// failure rolls back only the rows after the last yield.
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД wallet_withdraw", e);
			return new AnswerText("FALSE", "", "Запись в БД wallet_withdraw");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Stores one month of payment history, tagging every row with monthYear, then writes meter
	 * reports for items that carry meter lists. The month's existing rows are removed only when
	 * the list is null; otherwise new rows are appended.
	 */
	public AnswerText writePaymentHistoryFromArray(AnswerParse<RespMain> history, String monthYear)
	{
		String TransactionId;
		int i;

		if(history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem == null)
		{
			deletePaymentHistory(monthYear);
			return new AnswerText("TRUE", "", "");
		}

		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "payment_history");
			int col_TransactionId = ih.getColumnIndex("TransactionId");
			int col_DatePost = ih.getColumnIndex("DatePost");
			int col_Description = ih.getColumnIndex("Description");
			int col_Account = ih.getColumnIndex("Account");
			int col_Amount = ih.getColumnIndex("Amount");
			int col_Total = ih.getColumnIndex("Total");
			int col_InstrumentValue = ih.getColumnIndex("InstrumentValue");
			int col_StatusId = ih.getColumnIndex("StatusId");
			int col_ShortName = ih.getColumnIndex("ShortName");
			int col_MonthYear = ih.getColumnIndex("MonthYear");

			int col_recipient			= ih.getColumnIndex("recipient");
			int col_recipientCode	= ih.getColumnIndex("recipientCode");
			int col_bank				= ih.getColumnIndex("recipientBank");
			int col_mfo					= ih.getColumnIndex("recipientMfo");
			int col_account			= ih.getColumnIndex("recipientAccount");
			int col_payerName		= ih.getColumnIndex("payerName");
			int col_paymentDetails = ih.getColumnIndex("paymentDetails");

			db.beginTransaction();
			try
			{
				for (i = 0; i < history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.size(); i++)
				{
					ih.prepareForInsert();
					ih.bind(col_TransactionId, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).transactionId);
					ih.bind(col_DatePost, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).datePost);
					ih.bind(col_Description, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).description);
					ih.bind(col_Account, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).account);
					ih.bind(col_Amount, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).amount);
					ih.bind(col_Total, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).total);
					ih.bind(col_InstrumentValue, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).instrumentValue);
					ih.bind(col_StatusId, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).statusId);

					// shortName is stored lower-cased, and the same lower-cased text selects the
					// bank-transfer branch. A null shortName throws and rolls back the batch.
					String shortName = history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).shortName;

					ih.bind(col_ShortName, shortName.toLowerCase());

					// Only bank-transfer items fill the seven recipient columns from
					// respHistoryDetails. For other items those columns stay null.
					if(shortName.toLowerCase().equals("bank-transfer"))
					{
						ih.bind(col_recipient, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.recipient);
						ih.bind(col_recipientCode, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.recipientCode);
						ih.bind(col_bank, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.bank);
						ih.bind(col_mfo, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.mfo);
						ih.bind(col_account, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.account);
						ih.bind(col_payerName, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.payerName);
						ih.bind(col_paymentDetails, history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.paymentDetails);
					}
					ih.bind(col_MonthYear, monthYear);
					ih.execute();
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}

			// The meters pass runs after the history transaction has ended. A failure here returns
			// FALSE while the history rows stay stored.
			try
			{
				for (i = 0; i < history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.size(); i++)
				{
					TransactionId = history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).transactionId;
					// Every link of the chain is checked, so items without details, payment info
					// or meters are skipped; only a non-empty meter list reaches
					// writeMetersWithId.
					if (	(history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails != null) &&
							(history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.respHistoryPaymentInfo != null) &&
							(history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.respHistoryPaymentInfo.respOCProductMeters != null) &&
							(history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.respHistoryPaymentInfo.respOCProductMeters.ocProductMeterItem != null) &&
							(history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.respHistoryPaymentInfo.respOCProductMeters.ocProductMeterItem.size()>0))
					{
						// writeMetersWithId logs its own errors and returns nothing, so a failed
						// report does not change this method's result.
						writeMetersWithId(history.serializableObject.respPaymentHistoryAll.respPaymentHistoryItem.get(i).respHistoryDetails.respHistoryPaymentInfo.respOCProductMeters, TransactionId, monthYear);
					}
				}
			}
			catch (Exception e)
			{
				utilLog.myLogFlurry("CATCHED ", "Запись в БД meters", e);
				return new AnswerText("FALSE", "", "Запись в БД meters");
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД payment_history", e);
			return new AnswerText("FALSE", "", "Запись в БД payment_history");
		}
		return new AnswerText("TRUE", "", "");
	}

	/**
	 * Stores one wallet's history for one month. Each row carries monthYear and walletId so that
	 * deleteWalletHistory can remove exactly that slice. Rows are appended unless the list is
	 * null.
	 */
	public AnswerText writeWalletHistoryFromArray(AnswerParse<RespMain> history, String monthYear, int walletId)
	{
		if(history.serializableObject.respWalletHistoryAll.respWalletHistoryItem == null)
		{
			deleteWalletHistory(monthYear, walletId);
			return new AnswerText("TRUE", "", "");
		}
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "wallet_history");
			int col_DatePost = ih.getColumnIndex("Date");
			int col_Amount = ih.getColumnIndex("Amount");
			int col_PaymentDetails = ih.getColumnIndex("PaymentDetails");
			int col_StatusId = ih.getColumnIndex("StatusId");
			int col_MonthYear = ih.getColumnIndex("MonthYear");
			int col_WalletId = ih.getColumnIndex("WalletId");

			db.beginTransaction();
			try
			{
				for (int i = 0; i < history.serializableObject.respWalletHistoryAll.respWalletHistoryItem.size(); i++)
				{
					ih.prepareForInsert();
					ih.bind(col_DatePost, history.serializableObject.respWalletHistoryAll.respWalletHistoryItem.get(i).date);
					ih.bind(col_Amount, history.serializableObject.respWalletHistoryAll.respWalletHistoryItem.get(i).amount);
					ih.bind(col_PaymentDetails, history.serializableObject.respWalletHistoryAll.respWalletHistoryItem.get(i).paymentDetails);
					ih.bind(col_StatusId, history.serializableObject.respWalletHistoryAll.respWalletHistoryItem.get(i).statusId);
					ih.bind(col_MonthYear, monthYear);
					ih.bind(col_WalletId, walletId);
					ih.execute();
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД wallet_history", e);
			return new AnswerText("FALSE", "", "Запись в БД wallet_history");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Replaces the profile tables from a user-info response in a fixed order: five deletes, then
	 * templates, wallets, cards, notifications and active services. The chain stops at the first
	 * step whose status is not "TRUE". A failed delete passes its status and log text on, while a
	 * failed write gives FALSE with an empty log. Each step is its own transaction, so tables
	 * handled before a failure stay cleared or rewritten. Only full success stores the response
	 * version in app.menuVerFromUI.
	 */
	public AnswerText writeUIFromArray(AnswerParse<RespUserInfo> serverAnswerDto)
	{
		AnswerText answerText;
		answerText = deleteWallets();
		if (answerText.status.equals("TRUE"))
		{
			answerText = deleteCards();
			if (answerText.status.equals("TRUE"))
			{
				answerText = deleteTemplates();
				if (answerText.status.equals("TRUE"))
				{
					answerText = deleteNotifications();
					if (answerText.status.equals("TRUE"))
					{
						answerText = deleteServicesActive();
						if (answerText.status.equals("TRUE"))
						{
							answerText = writeTemplates(serverAnswerDto.serializableObject.templatesAll);
							if (answerText.status.equals("TRUE"))
							{
								answerText = writeWallets(serverAnswerDto.serializableObject.walletsAll);
								if (answerText.status.equals("TRUE"))
								{
									answerText = writeCards(serverAnswerDto.serializableObject.cardsAll);
									if (answerText.status.equals("TRUE"))
									{
										answerText = writeNotifications(serverAnswerDto.serializableObject.respNotifications);
										if (answerText.status.equals("TRUE"))
										{
											answerText = writeServicesActive(serverAnswerDto.serializableObject.activeServices);
											if (answerText.status.equals("TRUE"))
											{
												app.menuVerFromUI = serverAnswerDto.serializableObject.version;
												answerText = new AnswerText("TRUE", "", "");
											}
											else
											{
												answerText = new AnswerText("FALSE", "", "");
											}
										}
										else
										{
											answerText = new AnswerText("FALSE", "", "");
										}
									}
									else
									{
										answerText = new AnswerText("FALSE", "", "");
									}
								}
								else
								{
									answerText = new AnswerText("FALSE", "", "");
								}
							}
							else
							{
								answerText = new AnswerText("FALSE", "", "");
							}
						}
						else
						{
							answerText = new AnswerText(answerText.status, "", answerText.log);
						}
					}
					else
					{
						answerText = new AnswerText(answerText.status, "", answerText.log);
					}
				}
				else
				{
					answerText = new AnswerText(answerText.status, "", answerText.log);
				}
			}
			else
			{
				answerText = new AnswerText(answerText.status, "", answerText.log);
			}
		}
		else
		{
			answerText = new AnswerText(answerText.status, "", answerText.log);
		}
		return answerText;
	}
	/**
	 * Writes templates from a main response without deleting existing rows first, except when the
	 * list is null. writeUIFromArray, by contrast, clears the templates table beforehand.
	 */
	public AnswerText writeTemplatesFromArray(AnswerParse<RespMain> answerResponce)
	{
		return writeTemplates(answerResponce.serializableObject.templatesAll);
	}
	/**
	 * Appends one products row per item. Money values have commas turned into dots, and
	 * PayedAmount and CheckProduct are derived from them. The table is not cleared here;
	 * deleteProducts does that separately. Any exception rolls back the whole batch and returns
	 * FALSE.
	 */
	public AnswerText writeProducts(RespOCProducts respOCProducts)
	{
		int i, ii;
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "products");
			int colProductId = ih.getColumnIndex("ProductId");
			int colAccount = ih.getColumnIndex("Account");
			int colAddress = ih.getColumnIndex("Address");
			int colUserName = ih.getColumnIndex("UserName");
			int colNameRu = ih.getColumnIndex("NameRu");
			int colDate = ih.getColumnIndex("Date");
			int colAmountMin = ih.getColumnIndex("AmountMin");
			int colAmount = ih.getColumnIndex("Amount");
			int colDebt = ih.getColumnIndex("Debt");
			int colMetersOnly = ih.getColumnIndex("MetersOnly");
			int colPayedAmount = ih.getColumnIndex("PayedAmount");
			int colPaymentAmount = ih.getColumnIndex("PaymentAmount");
			int colCheckProduct = ih.getColumnIndex("CheckProduct");

			db.beginTransaction();
			try
			{

				for (i = 0; i < respOCProducts.ocProductItems.size(); i++)
				{
					ih.prepareForInsert();
					ih.bind(colProductId, respOCProducts.ocProductItems.get(i).productId);
					ih.bind(colAccount, respOCProducts.ocProductItems.get(i).account);
					ih.bind(colAddress, respOCProducts.ocProductItems.get(i).address);
					ih.bind(colUserName, respOCProducts.ocProductItems.get(i).userName);
					// NameRu comes from the names whose lang is "ru". When several exist the last
					// one wins, and with none the column stays null.
					for (ii = 0; ii < respOCProducts.ocProductItems.get(i).names.size(); ii++)
					{
						if (respOCProducts.ocProductItems.get(i).names.get(ii).lang.equals("ru"))
							ih.bind(colNameRu, respOCProducts.ocProductItems.get(i).names.get(ii).name);
					}
					ih.bind(colDate, respOCProducts.ocProductItems.get(i).date);
					String amountMin = respOCProducts.ocProductItems.get(i).amountMin;
					// Null becomes "", and "120,50" becomes "120.50", so stored amounts use the
					// dot that Float.parseFloat accepts.
					amountMin = amountMin != null ? amountMin.replace(",", ".") : "";
					ih.bind(colAmountMin, amountMin);
					String amount = respOCProducts.ocProductItems.get(i).amount;
					amount = amount != null ? amount.replace(",", ".") : "";
					ih.bind(colAmount, amount);
					String paymentAmount = respOCProducts.ocProductItems.get(i).paymentAmount;
					paymentAmount = paymentAmount != null ? paymentAmount.replace(",", ".") : "";
					ih.bind(colPaymentAmount, paymentAmount);
					String payedAmountString;
					// PayedAmount takes PaymentAmount when present and Amount otherwise. Amount
					// "120,50" with no paymentAmount gives "120.50" and CheckProduct 1. A
					// paymentAmount of "0" gives CheckProduct 0 even when Amount is positive.
					if(paymentAmount != null && !paymentAmount.equals(""))
					{
						payedAmountString = paymentAmount;
					}
					else
					{
						payedAmountString = amount;
					}
					payedAmountString = payedAmountString != null ? payedAmountString.replace(",", ".") : "";
					ih.bind(colPayedAmount, payedAmountString);
					// A non-numeric amount such as "n/a" makes parseFloat throw, which rolls back
					// every product in the batch.
					if(payedAmountString != null && !payedAmountString.equals("") && Float.parseFloat(payedAmountString)>0)
						ih.bind(colCheckProduct, 1);
					else
						ih.bind(colCheckProduct, 0);
					String debt = respOCProducts.ocProductItems.get(i).debt;
					debt = debt != null ? debt.replace(",", ".") : "";
					ih.bind(colDebt, debt);
					// MetersOnly is stored as "" when the item has no parameters object.
					RespOCProductParameters respOCProductParameters = respOCProducts.ocProductItems.get(i).respOCProductParameters;
					if (respOCProductParameters != null)
						ih.bind(colMetersOnly, respOCProductParameters.MetersOnly);
					else
						ih.bind(colMetersOnly, "");

					ih.execute();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД продуктов", e);
			return new AnswerText("FALSE", "", "Запись в БД продуктов");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Appends the meters of one product, tagged with productId. A null list writes nothing and
	 * still reports TRUE. current_value, difference and amount are not bound here; updateMeter
	 * sets them later.
	 */
	public AnswerText writeMeters(RespOCProductMeters respOCProductMeters, String productId)
	{
		int i, ii;
		if(respOCProductMeters.ocProductMeterItem == null)
		{
			return new AnswerText("TRUE", "", "");
		}
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "meters");
			int col_id = ih.getColumnIndex("id");
			int col_name = ih.getColumnIndex("name");
			int col_tariff = ih.getColumnIndex("tariff");
			int col_old_value = ih.getColumnIndex("old_value");
			int col_unit = ih.getColumnIndex("unit");
			int col_product_id = ih.getColumnIndex("product_id");

			db.beginTransaction();
			try
			{
				for (i = 0; i < respOCProductMeters.ocProductMeterItem.size(); i++)
				{
					ih.prepareForInsert();
					ih.bind(col_id, respOCProductMeters.ocProductMeterItem.get(i).id);
					ih.bind(col_tariff, respOCProductMeters.ocProductMeterItem.get(i).tariff);
					ih.bind(col_old_value, respOCProductMeters.ocProductMeterItem.get(i).oldValue);
					ih.bind(col_unit, respOCProductMeters.ocProductMeterItem.get(i).unit);
					ih.bind(col_product_id, productId);

					// Names before the ru entry are each bound in turn, so without a ru entry the
					// last name is the one stored.
					for (ii = 0; ii < respOCProductMeters.ocProductMeterItem.get(i).names.size(); ii++)
					{
						String lang = respOCProductMeters.ocProductMeterItem.get(i).names.get(ii).lang;
						if (lang != null && lang.equals("ru")) {
							// The Russian name is kept, whatever names follow it.
							ih.bind(col_name, respOCProductMeters.ocProductMeterItem.get(i).names.get(ii).name);
							break;
						} else
							ih.bind(col_name, respOCProductMeters.ocProductMeterItem.get(i).names.get(ii).name);
					}
					ih.execute();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД счётчиков", e);
			return new AnswerText("FALSE", "", "Запись в БД счётчиков");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Stores the meter readings of a history payment in meters_report, keyed by TransactionId and
	 * monthYear, and computes each difference as newValue minus oldValue. Errors are logged and
	 * swallowed, so callers cannot tell whether the rows were written.
	 */
	public void writeMetersWithId(RespOCProductMeters respOCProductMeters, String TransactionId, String monthYear)
	{
		int i, ii;
		if(respOCProductMeters.ocProductMeterItem == null)
		{
			return;
		}
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "meters_report");
			int col_id = ih.getColumnIndex("id");
			int col_name = ih.getColumnIndex("name");
			int col_tariff = ih.getColumnIndex("tariff");
			int col_old_value = ih.getColumnIndex("old_value");
			int col_new_value = ih.getColumnIndex("current_value");
			int col_diff = ih.getColumnIndex("difference");
			int col_amount = ih.getColumnIndex("amount");
			int col_unit = ih.getColumnIndex("unit");
			int col_transaction_id = ih.getColumnIndex("transaction_id");
			int col_MonthYear = ih.getColumnIndex("MonthYear");
			BigDecimal currentBD, oldBD, differenceBD;


			db.beginTransaction();
			try
			{
				for (i = 0; i < respOCProductMeters.ocProductMeterItem.size(); i++)
				{
					ih.prepareForInsert();
					ih.bind(col_id, respOCProductMeters.ocProductMeterItem.get(i).id);
					ih.bind(col_tariff, respOCProductMeters.ocProductMeterItem.get(i).tariff);
					String oldValue = respOCProductMeters.ocProductMeterItem.get(i).oldValue;
					ih.bind(col_old_value, oldValue);
					String newValue = respOCProductMeters.ocProductMeterItem.get(i).newValue;
					ih.bind(col_new_value, newValue);
					ih.bind(col_amount, respOCProductMeters.ocProductMeterItem.get(i).amount);
					ih.bind(col_unit, respOCProductMeters.ocProductMeterItem.get(i).unit);
					ih.bind(col_transaction_id, TransactionId);
					ih.bind(col_MonthYear, monthYear);

					// BigDecimal keeps the decimal digits exact: new "105.5" minus old "100.5"
					// gives 5.0, stored as "5", and "10.25" minus "10" gives "0.25". A value
					// BigDecimal cannot parse, such as "12,5", stores "--" and the row is still
					// inserted.
					try
					{
						currentBD = getBigDecimalFromString(newValue);
						oldBD = getBigDecimalFromString(oldValue);
						differenceBD = currentBD.subtract(oldBD);
						if(isWhole(differenceBD))
							ih.bind(col_diff, differenceBD.setScale(0, BigDecimal.ROUND_HALF_DOWN)+"");
						else
							ih.bind(col_diff, differenceBD+"");
					}
					catch (Exception e)
					{
						utilLog.myLogExeption(e);
						ih.bind(col_diff, "--");
					}

					// Every name is bound in turn regardless of lang, so the last name in the list
					// is stored.
					for (ii = 0; ii < respOCProductMeters.ocProductMeterItem.get(i).names.size(); ii++)
					{
						ih.bind(col_name, respOCProductMeters.ocProductMeterItem.get(i).names.get(ii).name);
					}
					ih.execute();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД счётчиков", e);
		}
	}
	/**
	 * Treats null, "" and "." as zero. Any other text goes to the BigDecimal constructor, which
	 * throws NumberFormatException for text such as "1,5".
	 */
	private BigDecimal getBigDecimalFromString(String value)
	{
		BigDecimal bd = new BigDecimal("0");
		if(value != null)
		if(!value.equals("") && !value.equals("."))
			bd = bd.add(new BigDecimal(value));
		return bd;
	}
	// true when the value has no fractional part (or only zeros after the point)
	private boolean isWhole(BigDecimal bd)
	{
		// -?+ is a possessive optional minus. toPlainString avoids exponent notation, so "-3.000"
		// and "7" match while "2.50" and "0.01" do not.
		return bd.toPlainString().matches("-?+\\d+(\\.0*)?");
	}
	/**
	 * Rewrites tariffs as exactly four rows with _id 1 to 4, one per home type. Each row holds two
	 * limits and the tariffs at positions 0 to 2 of that type's list. The delete runs before the
	 * transaction begins. A failed insert, such as a list with fewer than three tariffs, rolls
	 * back only the inserts and returns FALSE.
	 */
	public AnswerText writeTariffs(RespOblenergoTariffs respOblenergoTariffs)
	{
		deleteTariffs();
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "tariffs");
			int col_id = ih.getColumnIndex("_id");
			int col_lim1 = ih.getColumnIndex("lim1");
			int col_lim2 = ih.getColumnIndex("lim2");
			int col_tar1 = ih.getColumnIndex("tar1");
			int col_tar2 = ih.getColumnIndex("tar2");
			int col_tar3 = ih.getColumnIndex("tar3");
			int col_name = ih.getColumnIndex("name");
			db.beginTransaction();
			try
			{
				ih.prepareForInsert();
				// These fixed _id values are what getTarifsFor looks up by typeId.
				ih.bind(col_id, 1);
				ih.bind(col_name, "с газовой печкой");
				ih.bind(col_lim1, respOblenergoTariffs.respGasStoveHome.lim1);
				ih.bind(col_lim2, respOblenergoTariffs.respGasStoveHome.lim2);
				ih.bind(col_tar1, respOblenergoTariffs.respGasStoveHome.respTariffs.get(0).tariff);
				ih.bind(col_tar2, respOblenergoTariffs.respGasStoveHome.respTariffs.get(1).tariff);
				ih.bind(col_tar3, respOblenergoTariffs.respGasStoveHome.respTariffs.get(2).tariff);
				ih.execute();

				ih.prepareForInsert();
				ih.bind(col_id, 2);
				ih.bind(col_name, "с электро-печкой");
				ih.bind(col_lim1, respOblenergoTariffs.respElectricStoveHome.lim1);
				ih.bind(col_lim2, respOblenergoTariffs.respElectricStoveHome.lim2);
				ih.bind(col_tar1, respOblenergoTariffs.respElectricStoveHome.respTariffs.get(0).tariff);
				ih.bind(col_tar2, respOblenergoTariffs.respElectricStoveHome.respTariffs.get(1).tariff);
				ih.bind(col_tar3, respOblenergoTariffs.respElectricStoveHome.respTariffs.get(2).tariff);
				ih.execute();

				ih.prepareForInsert();
				ih.bind(col_id, 3);
				ih.bind(col_name, "с газовой печкой (многосемейные)");
				ih.bind(col_lim1, respOblenergoTariffs.respGasStoveFosterHome.lim1);
				ih.bind(col_lim2, respOblenergoTariffs.respGasStoveFosterHome.lim2);
				ih.bind(col_tar1, respOblenergoTariffs.respGasStoveFosterHome.respTariffs.get(0).tariff);
				ih.bind(col_tar2, respOblenergoTariffs.respGasStoveFosterHome.respTariffs.get(1).tariff);
				ih.bind(col_tar3, respOblenergoTariffs.respGasStoveFosterHome.respTariffs.get(2).tariff);
				ih.execute();

				ih.prepareForInsert();
				ih.bind(col_id, 4);
				ih.bind(col_name, "с электро-печкой (многосемейные)");
				ih.bind(col_lim1, respOblenergoTariffs.respElectricStoveFosterHome.lim1);
				ih.bind(col_lim2, respOblenergoTariffs.respElectricStoveFosterHome.lim2);
				ih.bind(col_tar1, respOblenergoTariffs.respElectricStoveFosterHome.respTariffs.get(0).tariff);
				ih.bind(col_tar2, respOblenergoTariffs.respElectricStoveFosterHome.respTariffs.get(1).tariff);
				ih.bind(col_tar3, respOblenergoTariffs.respElectricStoveFosterHome.respTariffs.get(2).tariff);
				ih.execute();

				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД тарифов", e);
			return new AnswerText("FALSE", "", "Запись в БД тарифов");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Appends card rows; a null list clears the Cards table and counts as success.
	 */
	public AnswerText writeCards(RespCardsAll respCardsAll)
	{
		int i;
		if(respCardsAll.respCardItem == null)
		{
			deleteCards();
			return new AnswerText("TRUE", "", "");
		}
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "Cards");
			int col_CardId = ih.getColumnIndex("CardId");
			int col_Alias = ih.getColumnIndex("Alias");
			int col_Pan = ih.getColumnIndex("Pan");
			int col_Expire = ih.getColumnIndex("Expire");
			int col_StatusId = ih.getColumnIndex("StatusId");

			db.beginTransaction();
			try
			{

				for (i = 0; i < respCardsAll.respCardItem.size(); i++)
				{
					ih.prepareForInsert();
					ih.bind(col_CardId, respCardsAll.respCardItem.get(i).cardId);
					ih.bind(col_Alias, respCardsAll.respCardItem.get(i).alias);
					ih.bind(col_Pan, respCardsAll.respCardItem.get(i).pan);
					ih.bind(col_Expire, respCardsAll.respCardItem.get(i).expire);
					ih.bind(col_StatusId, respCardsAll.respCardItem.get(i).statusId);
					ih.execute();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД карточек", e);
			return new AnswerText("FALSE", "", "Запись в БД карточек");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Appends wallet rows, storing the limit in the WalletLimit column. A null list clears the
	 * wallets table and counts as success.
	 */
	public AnswerText writeWallets(RespWalletsAll respWalletsAll)
	{
		int i;
		if(respWalletsAll.respWalletItem == null)
		{
			deleteWallets();
			return new AnswerText("TRUE", "", "");
		}
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "wallets");
			int col_WalletId = ih.getColumnIndex("WalletId");
			int col_Name = ih.getColumnIndex("Name");
			int col_Number = ih.getColumnIndex("Number");
			int col_TypeId = ih.getColumnIndex("TypeId");
			int col_Limit = ih.getColumnIndex("WalletLimit");
			int col_Balance = ih.getColumnIndex("Balance");
			int col_BlockedAmount = ih.getColumnIndex("BlockedAmount");
			db.beginTransaction();
			try
			{

				for (i = 0; i < respWalletsAll.respWalletItem.size(); i++)
				{
					ih.prepareForInsert();
					ih.bind(col_WalletId, respWalletsAll.respWalletItem.get(i).walletId);
					ih.bind(col_Name, respWalletsAll.respWalletItem.get(i).name);
					ih.bind(col_Number, respWalletsAll.respWalletItem.get(i).number);
					ih.bind(col_TypeId, respWalletsAll.respWalletItem.get(i).typeId);
					ih.bind(col_Limit, respWalletsAll.respWalletItem.get(i).limit);
					ih.bind(col_Balance, respWalletsAll.respWalletItem.get(i).balance);
					ih.bind(col_BlockedAmount, respWalletsAll.respWalletItem.get(i).blockedAmount);
					ih.execute();

					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД кошельков", e);
			return new AnswerText("FALSE", "", "Запись в БД кошельков");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Appends autocomplete pairs with a lower-cased copy of each name in name_s. A null name
	 * throws and rolls back the batch, and a null list clears the table.
	 */
	public AnswerText writeAutocomplete(RespAutocomplite respEntries)
	{
		int i;
		if(respEntries.respEntries == null)
		{
			deleteAutocomplete();
			return new AnswerText("TRUE", "", "");
		}
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "autocomplete");
			int col_Name = ih.getColumnIndex("name");
			int col_Value = ih.getColumnIndex("value");
			int col_NameS = ih.getColumnIndex("name_s");
			db.beginTransaction();
			try
			{

				for (i = 0; i < respEntries.respEntries.size(); i++)
				{
					ih.prepareForInsert();
					ih.bind(col_Name, respEntries.respEntries.get(i).name);
					ih.bind(col_Value, respEntries.respEntries.get(i).value);
					ih.bind(col_NameS, respEntries.respEntries.get(i).name.toLowerCase());
					ih.execute();
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД автоподстановок", e);
			return new AnswerText("FALSE", "", "Запись в БД автоподстановок");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Appends template rows with lower-cased copies of the name (Name_l) and of the menu key. A
	 * null list clears the table and reports success.
	 */
	private AnswerText writeTemplates(RespTemplatesAll respTemplatesAll)
	{
		int i;
		if(respTemplatesAll.respTemplateItem == null)
		{
			deleteTemplates();
			return new AnswerText("TRUE", "", "");
		}
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "templates");
			int col_TemplateId = ih.getColumnIndex("TemplateId");
			int col_Name = ih.getColumnIndex("Name");
			int col_Name_l = ih.getColumnIndex("Name_l");
			int col_ServiceName = ih.getColumnIndex("ServiceName");
			int col_Amount = ih.getColumnIndex("Amount");
			int col_Fields = ih.getColumnIndex("Fields");
			int col_MenuKey = ih.getColumnIndex("MenuKey");
			int col_DatePost = ih.getColumnIndex("DatePost");
			int col_Notify = ih.getColumnIndex("Notify");
			int col_NotifyPeriod = ih.getColumnIndex("NotifyPeriod");
			int col_NextNotifyDate = ih.getColumnIndex("NextNotifyDate");
			int col_NotifyEmail = ih.getColumnIndex("NotifyEmail");
			int col_NotifyPhone = ih.getColumnIndex("NotifyPhone");
			String notifyTemp;
			db.beginTransaction();
			try
			{

				for (i = 0; i < respTemplatesAll.respTemplateItem.size(); i++)
				{
					ih.prepareForInsert();
					ih.bind(col_TemplateId, respTemplatesAll.respTemplateItem.get(i).templateId);
					ih.bind(col_Name, respTemplatesAll.respTemplateItem.get(i).name);
					ih.bind(col_Name_l, respTemplatesAll.respTemplateItem.get(i).name.toLowerCase());
					ih.bind(col_ServiceName, respTemplatesAll.respTemplateItem.get(i).serviceName);
					ih.bind(col_Amount, respTemplatesAll.respTemplateItem.get(i).amount);
					ih.bind(col_Fields, respTemplatesAll.respTemplateItem.get(i).fields);
					ih.bind(col_MenuKey, respTemplatesAll.respTemplateItem.get(i).menuKey.toLowerCase());
					ih.bind(col_DatePost, respTemplatesAll.respTemplateItem.get(i).datePost);

					notifyTemp = respTemplatesAll.respTemplateItem.get(i).notify;
					ih.bind(col_Notify, notifyTemp);
					// Only the exact text "false" replaces the next notify date with a fixed
					// placeholder timestamp. Any other value, including "False", keeps the
					// server's date, and a null notify throws and rolls back all templates.
					if(notifyTemp.equals("false"))
						ih.bind(col_NextNotifyDate, "0001-01-01T00:00:00");
					else
						ih.bind(col_NextNotifyDate, respTemplatesAll.respTemplateItem.get(i).nextNotifyDate);

					ih.bind(col_NotifyPeriod, respTemplatesAll.respTemplateItem.get(i).notifyPeriod);
					ih.bind(col_NotifyEmail, respTemplatesAll.respTemplateItem.get(i).notifyEmail);
					ih.bind(col_NotifyPhone, respTemplatesAll.respTemplateItem.get(i).notifyPhone);
					ih.execute();
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД шаблонов", e);
			return new AnswerText("FALSE", "", "Запись в БД шаблонов");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Appends notifications without a body. The data column is filled later by
	 * updateNotificationBody and read by getNotificationBody.
	 */
	public AnswerText writeNotifications(RespNotifications respNotifications)
	{
		int i;
		if(respNotifications.respNotificationItems == null)
		{
			deleteNotifications();
			return new AnswerText("TRUE", "", "");
		}
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "notifications");
			int col_Id = ih.getColumnIndex("id");
			int col_Title = ih.getColumnIndex("title");
			int col_IsNew = ih.getColumnIndex("is_new");
			int col_DatePost = ih.getColumnIndex("date_post");

			db.beginTransaction();
			try
			{
				for (i = 0; i < respNotifications.respNotificationItems.size(); i++)
				{
					ih.prepareForInsert();
					ih.bind(col_Id, respNotifications.respNotificationItems.get(i).id);
					String title = respNotifications.respNotificationItems.get(i).title;
					// cutTextLength is 10, the length of the prefix. A title that starts with it
					// loses those ten characters, a title equal to it becomes "", and shorter or
					// null titles are stored unchanged.
					int cutTextLength = "EasyPay - ".length();
					if(title != null && title.length() >= cutTextLength)
					{
						if(title.substring(0, cutTextLength).equals("EasyPay - "))
						{
							title = title.substring(cutTextLength, title.length());
						}
					}
					ih.bind(col_Title, title);
					ih.bind(col_IsNew, respNotifications.respNotificationItems.get(i).isNew);
					ih.bind(col_DatePost, respNotifications.respNotificationItems.get(i).datePost);
					ih.execute();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД Уведомлений", e);
			return new AnswerText("FALSE", "", "Запись в БД Уведомлений");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Appends menu property rows to services_temp; the rows reach services only through
	 * changeMenu. value_s keeps the lower-cased value, which getIdMenuParent and
	 * updateServicesFavor compare against. A null Value throws and rolls back the batch.
	 */
	public AnswerText writeSevicesFromArray(List<ProfileItem> profileItem)
	{
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "services_temp");
			int col_menu_id = ih.getColumnIndex("menu_id");
			int col_parent_id = ih.getColumnIndex("parent_id");
			int col_category_id = ih.getColumnIndex("category_id");
			int col_name_property = ih.getColumnIndex("name_property");
			int col_value = ih.getColumnIndex("value");
			int col_lang = ih.getColumnIndex("lang");
			int col_value_s = ih.getColumnIndex("value_s");
			db.beginTransaction();
			try
			{
				for (ProfileItem profileItemCur : profileItem)
				{
					ih.prepareForInsert();
					ih.bind(col_menu_id, profileItemCur.MenuId);
					ih.bind(col_value, profileItemCur.Value);
					ih.bind(col_name_property, profileItemCur.Name);
					ih.bind(col_category_id, profileItemCur.CategoryId);
					ih.bind(col_parent_id, profileItemCur.ParentId);
					ih.bind(col_lang, profileItemCur.Language);
					ih.bind(col_value_s, profileItemCur.Value.toLowerCase());

					ih.execute();
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД меню", e);
			return new AnswerText("FALSE", "", "Запись в БД меню");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Appends terminals: terminalId goes to nomber and name to describtion, the columns that
	 * writeGeo and getPoints read back through their views.
	 */
	public AnswerText writeTerminalsFromArray(List<TerminalItem> respTerminals)
	{
		try
		{
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "terminals");
			int col_nomber = ih.getColumnIndex("nomber");
			int col_region = ih.getColumnIndex("region");
			int col_city = ih.getColumnIndex("city");
			int col_adress = ih.getColumnIndex("adress");
			int col_describtion = ih.getColumnIndex("describtion");
			int col_lng = ih.getColumnIndex("lng");
			int col_lat = ih.getColumnIndex("lat");
			db.beginTransaction();
			try
			{
				for (TerminalItem respTerminal : respTerminals)
				{
					ih.prepareForInsert();
					ih.bind(col_nomber, respTerminal.terminalId);
					ih.bind(col_describtion, respTerminal.name);
					ih.bind(col_adress, respTerminal.address);
					ih.bind(col_city, respTerminal.cityName);
					ih.bind(col_region, respTerminal.regionName);
					ih.bind(col_lng, respTerminal.lng);
					ih.bind(col_lat, respTerminal.lat);
					ih.execute();
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД терминалов", e);
			return new AnswerText("FALSE", "", "Запись в БД терминалов");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Splits a comma-separated id list and trims the spaces around each comma: "12, 34 ,56" gives
	 * 12, 34 and 56, one services_active row each. Null or empty input logs and returns FALSE,
	 * which writeUIFromArray treats as a failed final step.
	 */
	public AnswerText writeServicesActive(String activeServices)
	{
		if(activeServices == null || activeServices.equals("") || activeServices.length()<1)
		{
			utilLog.myLogFlurry("CATCHED ", "Список активных сервисов пуст", null);
			return new AnswerText("FALSE", "", "Список активных сервисов пуст");
		}
		try
		{
			List <String> activeServicesList = Arrays.asList(activeServices.split("\\s*,\\s*"));
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "services_active");
			int col_service_id = ih.getColumnIndex("service_id");

			db.beginTransaction();
			try
			{
				for (String anActiveServicesList : activeServicesList) {
					ih.prepareForInsert();
					ih.bind(col_service_id, anActiveServicesList);

					ih.execute();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Запись в БД карточек", e);
			return new AnswerText("FALSE", "", "Запись в БД карточек");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Returns up to limitToShow terminals from v_terminals_map nearest to (lat, lng), ranked by
	 * the sum of absolute degree differences rather than true distance. For lat 50.45 and lng
	 * 30.52, a terminal at 50.40, 30.60 scores 0.05 + 0.08 = 0.13. The LIMIT rides on the order-by
	 * text, since this query overload has no limit parameter.
	 */
	public List<Point> getPoints(double lat, double lng, int limitToShow)
	{
		List<Point> points = new ArrayList<>();
		Point item;
		Cursor curTerm = db.query(
				"v_terminals_map",
				new String[] {"_id", "lng", "lat", "describtion", "full_adress"},
				null, null, null, null,
				"(abs('" + Double.toString(lng) + "'-lng)+abs('" + Double.toString(lat) + "'-lat)) limit " + limitToShow);
		curTerm.moveToFirst();
		try
		{
			while (!curTerm.isAfterLast())
			{
				double latPoint	= curTerm.getDouble(curTerm.getColumnIndex("lat"));
				double lngPoint	= curTerm.getDouble(curTerm.getColumnIndex("lng"));
				// && binds tighter than ||. With limitToShow 1 the nearest row is always kept.
				// Otherwise a row is kept only when both its lat and lng differ from the query
				// point, so a terminal at 50.45, 30.60 is dropped for lat 50.45, and fewer than
				// limitToShow points can come back.
				if(limitToShow==1 || latPoint != lat && lngPoint != lng)
				{
					item = new Point(latPoint, lngPoint,
						curTerm.getString(curTerm.getColumnIndex("describtion")),
						curTerm.getString(curTerm.getColumnIndex("full_adress")));
					points.add(item);
				}
				curTerm.moveToNext();
			}
		}
		finally
		{
			if (curTerm != null)
			{
				curTerm.close();
			}
		}
		return points;
	}
	/**
	 * Lists icon names from v_icons whose PNG file is missing under the app's images directory,
	 * skipping null or empty names. Names whose file already exists are not returned.
	 */
	public ArrayList<String> getImgLinksFromDb()
	{
		db = app.getDb();
		ArrayList<String> arrayList = new ArrayList<>();
		Cursor curIcons = db.query("v_icons",
				new String[] { "_id", "icon"	},
				null, null, null, null, null);
		String imageName;
		curIcons.moveToFirst();
		while (!curIcons.isAfterLast())
		{
			imageName = curIcons.getString(curIcons.getColumnIndex("icon"));
			File imgFile = new File("/data/data/ua.bridera.clientandroie/images/" + imageName + ".png");
			if(!imgFile.exists())
				if(imageName != null && !imageName.equals(""))
					arrayList.add(imageName);
			curIcons.moveToNext();
		}
		curIcons.close();
		return arrayList;
	}
	/**
	 * Updates one meter of one product, storing integer 0 in place of any empty string. Every
	 * argument must be non-null, because equals is called on each and only SQLException is caught.
	 */
	public void updateMeter(String id, String oldValue, String currentValue, String difference, String amount, String productId)
	{
		try
		{
			db.execSQL("UPDATE meters SET old_value=?, current_value=?, difference=?, amount=? WHERE id=? and product_Id=?",
				new Object[] {
					(oldValue.equals("") ? (Object) 0 : oldValue),
					(currentValue.equals("") ? (Object) 0 : currentValue),
					(difference.equals("") ? (Object) 0 : difference),
					(amount.equals("") ? (Object) 0 : amount),
					id,
					productId });
		}
		catch (SQLException e)
		{
			utilLog.myLogFlurry("CATCHED ", "ошибка при изменении данных по счётчику", e);
		}
	}
	/**
	 * Sums amount over the product's meters through a subquery used as the table, with productId
	 * bound into its placeholder. The aggregate yields a single row.
	 */
	public float getAmountFromMeters(String productId)
	{
		float res=0;
		Cursor curMeters = db.query(
			"(select \"\" as '_id', sum(amount) as amount_total from meters where product_id=?)",
			new String[] { "_id", "amount_total"	},
			null, new String[] { productId }, null, null, null);
		curMeters.moveToLast();
		if(curMeters.getCount()>0)
			res = curMeters.getFloat(curMeters.getColumnIndex("amount_total"));
		curMeters.close();
		return res;
	}
	/**
	 * Sums FullAmount over checked products in v_products, the same CheckProduct=1 set that
	 * getOrdersInXml lists.
	 */
	public float getAmountFromProductsAndMeters()
	{
		float amountAllProducts = 0;
		Cursor curProducts = db.query(
			"(select \"\" as '_id', sum(FullAmount) as amount_total, CheckProduct from v_products where CheckProduct=1)",
			new String[] { "_id", "amount_total"	},
			null, null, null, null, null);
		curProducts.moveToLast();
		if(curProducts.getCount()>0)
			amountAllProducts = curProducts.getFloat(curProducts.getColumnIndex("amount_total"));
		curProducts.close();
		return amountAllProducts;
	}
	/**
	 * Builds the PaymentInfo fragment for one product's meters. A tariff that is null or the text
	 * "null" becomes empty. With no meters the result is just empty PaymentInfo and Meters
	 * elements.
	 */
	public String getPaymentInfoForXml(String productId)
	{
		StringBuffer sb = new StringBuffer();
		Cursor curMeters = db.query("meters",
				new String[] { "_id", "id", "name", "unit", "tariff", "old_value", "current_value", "difference", "amount", "product_id" },
				" product_id=?",
				new String[] { productId }, null, null, null);
		sb.append("<PaymentInfo><Meters>");
		if (curMeters.getCount()>0)
		{
			curMeters.moveToFirst();
			while (!curMeters.isAfterLast())
			{
				String tariff = curMeters.getString(curMeters.getColumnIndex("tariff"));
				sb.append("<Meter>")
					.append("<Id>").append(curMeters.getString(curMeters.getColumnIndex("id"))).append("</Id>")
					.append("<Name>").append(curMeters.getString(curMeters.getColumnIndex("name"))).append("</Name>")
					.append("<Tariff>").append(tariff==null||tariff.equals("null")?"":tariff).append("</Tariff>")
					.append("<OldValue>").append(curMeters.getString(curMeters.getColumnIndex("old_value"))).append("</OldValue>")
					.append("<NewValue>").append(curMeters.getString(curMeters.getColumnIndex("current_value"))).append("</NewValue>")
					.append("<Amount>").append(curMeters.getString(curMeters.getColumnIndex("amount"))).append("</Amount>")
					.append("</Meter>");
				curMeters.moveToNext();
			}
		}
		curMeters.close();
		sb.append("</Meters></PaymentInfo>");
		return sb.toString();
	}
	/**
	 * Builds an Orders document with one Order per checked product. Each Order embeds
	 * getPaymentInfoForXml for that product, so one extra query runs per product.
	 */
	public String getOrdersInXml()
	{
		StringBuffer sb = new StringBuffer();
		String productId;
		Cursor curProducts = db.query(
				"v_products",
				new String[] { "_id", "ProductId", "NameRu", "FullAmount" },	" CheckProduct=1",
				null, null, null, null);
		sb.append("<Orders>");
		if (curProducts.getCount()>0)
		{
			curProducts.moveToFirst();
			while (!curProducts.isAfterLast())
			{
				productId = curProducts.getString(curProducts.getColumnIndex("ProductId"));
				sb.append("<Order>")
					.append("<ProductId>").append(productId).append("</ProductId>")
					.append("<Description>").append(curProducts.getString(curProducts.getColumnIndex("NameRu"))).append("</Description>")
					.append("<Amount>").append(curProducts.getString(curProducts.getColumnIndex("FullAmount"))).append("</Amount>")
					.append(getPaymentInfoForXml(productId))
					.append("</Order>");
				curProducts.moveToNext();
			}
		}
		curProducts.close();
		sb.append("</Orders>");
		return sb.toString();
	}
	/**
	 * Pairs phone numbers with contact names in two passes: contacts go into a map by lookup key,
	 * then each phone row is resolved through that key. Numbers keep only their digits and, if at
	 * least ten remain, their last ten: "+12 (345) 678-90-12" becomes "123456789012", then
	 * "3456789012". Shorter numbers are dropped. The HashSet merges repeats according to Man's
	 * equals and hashCode, and the list is sorted by name.
	 */
	public ArrayList<Man> getContacts(String filter)
	{
		ArrayList	<Man> data = new ArrayList<>();
		HashSet<Man> hashSet = new HashSet<>();
		HashMap<String, String> contactsMap = new HashMap<>();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor curContact = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);
		String id, name;
		curContact.moveToFirst();
		while (!curContact.isAfterLast())
		{
			id = curContact.getString(curContact.getColumnIndex("lookup"));
			name = curContact.getString(curContact.getColumnIndex("display_name"));
			contactsMap.put(id, name);
			curContact.moveToNext();
		}
		curContact.close();

		Cursor curPhone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, null, null, null);
		String phone;
		curPhone.moveToFirst();
		while (!curPhone.isAfterLast())
		{

			id = curPhone.getString(curPhone.getColumnIndex("lookup"));
			name = contactsMap.get(id);
			// data1 is the number column of phone rows; every non-digit is removed before the
			// length check.
			phone = curPhone.getString(curPhone.getColumnIndex("data1")).replaceAll("\\D+", "");

			if(phone.length()>=10)
			{
				phone = phone.substring(phone.length() - 10, phone.length());
				// Phones whose lookup key has no contact name are skipped, as are numbers that
				// fail the prefix filter.
				if (name != null && checkForFilter(phone, filter))
					hashSet.add(new Man(name, phone));
			}
			curPhone.moveToNext();
		}
		curPhone.close();
		data.addAll(hashSet);
		Collections.sort(data, new Comparator<Man>() {
			@Override
			public int compare(Man o1, Man o2) {
				return o1.name.compareTo(o2.name);
			}
		});
		return data;
	}
	/**
	 * Accepts every value when filter is null or empty. Otherwise filter is a comma-separated list
	 * of prefixes: "345,067" accepts "3456789012". Items are not trimmed, so " 067" after a space
	 * matches nothing. Each item must be no longer than fieldValue, since substring throws
	 * StringIndexOutOfBoundsException otherwise.
	 */
	private boolean checkForFilter(String fieldValue, String filter)
	{
		boolean value = false;
		if(filter ==null || filter.equals(""))
			value=true;
		else if(fieldValue != null)
		{
			String[] filterItem = filter.split(",");
			try
			{
				for (String aFilterItem : filterItem)
				{
					if (fieldValue.substring(0, aFilterItem.length()).equals(aFilterItem))
					{
						value = true;
						break;
					}
				}
			}
			catch (NumberFormatException e)
			{
				new UtilLog().myLogExeption(e);
			}
		}
		return value;
	}
	/**
	 * Returns the ProductId of the first products row. An empty table makes getString throw, so
	 * getProductCount tells whether a row exists.
	 */
	public String getProductId()
	{
		db = app.getDb();
		Cursor curProductId = db.query("products",
				new String[] { "_id", "ProductId"	},
				null, null, null, null, null);
		curProductId.moveToFirst();
		String productId = curProductId.getString(curProductId.getColumnIndex("ProductId"));
		curProductId.close();
		return productId;
	}
	/**
	 * Same as getProductId but limited to checked products; getProductCountChecked tells whether
	 * one exists.
	 */
	public String getProductIdChecked()
	{
		db = app.getDb();
		Cursor curProductId = db.query("products",
				new String[] { "_id", "ProductId", "CheckProduct"	},
				"CheckProduct=1", null, null, null, null);
		curProductId.moveToFirst();
		String productId = curProductId.getString(curProductId.getColumnIndex("ProductId"));
		curProductId.close();
		return productId;
	}
	public int getProductCount()
	{
		db = app.getDb();
		Cursor curProducts = db.query("products",
				new String[] { "_id", "ProductId" },
				null, null, null, null, null);
		int productCount = 0;
		if (curProducts != null && curProducts.getCount() > 0)
		{
			productCount = curProducts.getCount();
		}
		curProducts.close();
		return productCount;
	}
	public int getProductCountChecked()
	{
		db = app.getDb();
		Cursor curProducts = db.query("products",
				new String[] { "_id", "ProductId", "CheckProduct"	},
				"CheckProduct=1", null, null, null, null);
		int productCount = 0;
		if (curProducts != null && curProducts.getCount() > 0)
		{
			productCount = curProducts.getCount();
		}
		curProducts.close();
		return productCount;
	}
	/**
	 * Loads one product by ProductId. The id must exist, because reading an empty cursor throws.
	 * The values are the stored texts written by writeProducts and updateProductPayedAmount, with
	 * dots as decimal separators.
	 */
	public Product getProduct(String productId)
	{
		db = app.getDb();
		String account, address, userName, nameRu, date, amountMin, amount, debt, metersOnly, payedAmount, paymentAmount;

		Cursor curProduct = db.query(
				"products",
				new String[] { "_id", "ProductId", "Account", "Address", "UserName", "NameRu", "Date", "AmountMin", "Amount", "Debt", "MetersOnly", "PayedAmount", "PaymentAmount" },
				" ProductId=?",
				new String[] { productId }, null, null, null);
		curProduct.moveToFirst();

		account = curProduct.getString(curProduct.getColumnIndex("Account"));
		address = curProduct.getString(curProduct.getColumnIndex("Address"));
		userName = curProduct.getString(curProduct.getColumnIndex("UserName"));
		nameRu = curProduct.getString(curProduct.getColumnIndex("NameRu"));
		date = curProduct.getString(curProduct.getColumnIndex("Date"));
		amountMin = curProduct.getString(curProduct.getColumnIndex("AmountMin"));
		amount = curProduct.getString(curProduct.getColumnIndex("Amount"));
		debt = curProduct.getString(curProduct.getColumnIndex("Debt"));
		metersOnly = curProduct.getString(curProduct.getColumnIndex("MetersOnly"));
		payedAmount = curProduct.getString(curProduct.getColumnIndex("PayedAmount"));
		paymentAmount = curProduct.getString(curProduct.getColumnIndex("PaymentAmount"));

		Product product = new Product(productId, account, address, userName, nameRu, date, amountMin, amount, debt, metersOnly, payedAmount, paymentAmount);

		curProduct.close();
		return product;
	}
	/**
	 * Same columns as getProduct, taken from the first row of the table, including that row's
	 * ProductId.
	 */
	public Product getProductFirst()
	{
		db = app.getDb();
		String productId, account, address, userName, nameRu, date, amountMin, amount, debt, metersOnly, payedAmount, paymentAmount;
		Cursor curProduct = db.query(
				"products",
				new String[] { "_id", "ProductId", "Account", "Address", "UserName", "NameRu", "Date", "AmountMin", "Amount", "Debt", "MetersOnly", "PayedAmount", "PaymentAmount" },
				null,
				null, null, null, null);
		curProduct.moveToFirst();

		productId = curProduct.getString(curProduct.getColumnIndex("ProductId"));
		account = curProduct.getString(curProduct.getColumnIndex("Account"));
		address = curProduct.getString(curProduct.getColumnIndex("Address"));
		userName = curProduct.getString(curProduct.getColumnIndex("UserName"));
		nameRu = curProduct.getString(curProduct.getColumnIndex("NameRu"));
		date = curProduct.getString(curProduct.getColumnIndex("Date"));
		amountMin = curProduct.getString(curProduct.getColumnIndex("AmountMin"));
		amount = curProduct.getString(curProduct.getColumnIndex("Amount"));
		debt = curProduct.getString(curProduct.getColumnIndex("Debt"));
		metersOnly = curProduct.getString(curProduct.getColumnIndex("MetersOnly"));
		payedAmount = curProduct.getString(curProduct.getColumnIndex("PayedAmount"));
		paymentAmount = curProduct.getString(curProduct.getColumnIndex("PaymentAmount"));

		Product product = new Product(productId, account, address, userName, nameRu, date, amountMin, amount, debt, metersOnly, payedAmount, paymentAmount);

		curProduct.close();
		return product;
	}
	/**
	 * Reads the row that writeTariffs stored under _id typeId (1 to 4) and parses limits and
	 * tariffs as BigDecimal. Each of the five columns must hold decimal text, and a missing row
	 * throws.
	 */
	public TariffItem getTarifsFor(int typeId)
	{
		db = app.getDb();
		Cursor curTariffItem = db.query("tariffs",
				new String[] { "_id", "lim1", "lim2", "tar1", "tar2", "tar3"	},
				"_id="+typeId, null, null, null, null);
		curTariffItem.moveToFirst();
		BigDecimal lim1	= new BigDecimal(curTariffItem.getString(curTariffItem.getColumnIndex("lim1")));
		BigDecimal lim2	= new BigDecimal(curTariffItem.getString(curTariffItem.getColumnIndex("lim2")));
		BigDecimal tar1	= new BigDecimal(curTariffItem.getString(curTariffItem.getColumnIndex("tar1")));
		BigDecimal tar2	= new BigDecimal(curTariffItem.getString(curTariffItem.getColumnIndex("tar2")));
		BigDecimal tar3	= new BigDecimal(curTariffItem.getString(curTariffItem.getColumnIndex("tar3")));

		TariffItem tariffItem = new TariffItem(lim1, lim2, tar1, tar2, tar3);
		curTariffItem.close();
		return tariffItem;
	}

	/**
	 * Reads a template's stored fields text, amount, name and notification settings from
	 * v_templates. The template must exist, or the first read throws.
	 */
	public Template getAccountXml(String templateId)
	{
		String accountXml, amount, templateName, notify, notifyPeriod, nextNotifyDate, notifyEmail, notifyPhone;
		db = app.getDb();
		Cursor cursor = db.query("v_templates",
				new String[]{"_id", "name", "amount", "template_id", "fields", "notify", "notify_period", "next_notify_date", "notify_email", "notify_phone" },
				"template_id=?", new String[] { templateId }, null, null, null);
		cursor.moveToFirst();

		accountXml = cursor.getString(cursor.getColumnIndex("fields"));
		amount = cursor.getString(cursor.getColumnIndex("amount"));
		templateName = cursor.getString(cursor.getColumnIndex("name"));
		notify = cursor.getString(cursor.getColumnIndex("notify"));
		notifyPeriod = cursor.getString(cursor.getColumnIndex("notify_period"));
		nextNotifyDate = cursor.getString(cursor.getColumnIndex("next_notify_date"));
		notifyEmail = cursor.getString(cursor.getColumnIndex("notify_email"));
		notifyPhone = cursor.getString(cursor.getColumnIndex("notify_phone"));

		cursor.close();
		return new Template(accountXml, amount, templateName, notify, notifyPeriod, nextNotifyDate, notifyEmail, notifyPhone);
	}
	/**
	 * Like getAccountXml but also returns the service ids, template and short name from the same
	 * view. An unknown templateId returns an object of thirteen empty strings instead of throwing.
	 */
	public TemplateAndServiceData getTemplateWithServiceData(String templateId)
	{
		String serviceId, idTemplateMenuId, idTemplateParentId, template, shortName, idTemplateAmmount, templateName,
						idTemplateAccountXml, notify, notifyPeriod, nextNotifyDate, notifyEmail, notifyPhone;
		TemplateAndServiceData t = new TemplateAndServiceData("","","","","","","","","","","","","");
		db = app.getDb();
		Cursor cur = db.query("v_templates",
				new String[]{"_id", "name", "amount", "template_id", "fields", "short_name", "menu_id", "parent_id", "icon", "notify", "notify_period", "next_notify_date", "notify_email", "notify_phone", "template", "name_l", "service_id" },
				"template_id=?", new String[] { templateId }, null, null, null);
		if (cur.getCount() > 0)
		{
			cur.moveToFirst();
			serviceId = cur.getString(cur.getColumnIndex("service_id"));
			idTemplateMenuId = cur.getString(cur.getColumnIndex("menu_id"));
			idTemplateParentId = cur.getString(cur.getColumnIndex("parent_id"));
			template = cur.getString(cur.getColumnIndex("template"));
			shortName = cur.getString(cur.getColumnIndex("short_name"));
			templateName = cur.getString(cur.getColumnIndex("name"));
			idTemplateAmmount = cur.getString(cur.getColumnIndex("amount"));
			idTemplateAccountXml = cur.getString(cur.getColumnIndex("fields"));
			notify = cur.getString(cur.getColumnIndex("notify"));
			notifyPeriod = cur.getString(cur.getColumnIndex("notify_period"));
			nextNotifyDate = cur.getString(cur.getColumnIndex("next_notify_date"));
			notifyEmail = cur.getString(cur.getColumnIndex("notify_email"));
			notifyPhone = cur.getString(cur.getColumnIndex("notify_phone"));

			t = new TemplateAndServiceData(idTemplateAccountXml, idTemplateAmmount, idTemplateMenuId, idTemplateParentId, template, templateName, shortName, serviceId,
					notify, notifyPeriod, nextNotifyDate, notifyEmail, notifyPhone);
		}
		cur.close();
		return t;
	}

	/**
	 * Returns the data column of a notification, which writeNotifications leaves empty and
	 * updateNotificationBody fills. The id must exist.
	 */
	public String getNotificationBody(String id)
	{
		String body;
		Cursor cur = db.query("notifications",
				new String[]{"_id", "id", "data" },
				"id=?", new String[] { id }, null, null, null);
		cur.moveToFirst();
		body = cur.getString(cur.getColumnIndex("data"));
		cur.close();
		return body;
	}
	public int getCountAutocomplete()
	{
		int res;
		Cursor cur = db.query("autocomplete",
				new String[]{"_id", "name", "value", "name_s"},
				null, null, null, null, null);
		res = cur.getCount();
		cur.close();
		return res;
	}
	/**
	 * Unread means is_new holds the text 'true'; updateNotificationStatus replaces it with
	 * 'false', which removes the row from this count.
	 */
	public int getNotificationUnreadCount()
	{
		int countNotifications;
		Cursor cur = db.query("notifications",
				new String[]{"_id", "id", "is_new" },
				"is_new='true'", null, null, null, null);
		countNotifications = cur.getCount();
		cur.close();
		return countNotifications <= 0 ? 0 : countNotifications;
	}
	public void updateNotificationBody(String id, String body)
	{
		try
		{
			db.execSQL("UPDATE notifications SET data=? WHERE id=?", new Object[] { body, id });
		}
		catch (SQLException e)
		{
			utilLog.myLogFlurry("CATCHED ", "ошибка при вставке body в бд", e);
		}
	}
	public void updateNotificationStatus(String id)
	{
		try
		{
			db.execSQL("UPDATE notifications SET is_new='false' WHERE id=?", new Object[] { id });
		}
		catch (SQLException e)
		{
			utilLog.myLogFlurry("CATCHED ", "ошибка при обновлении статуса уведомления в бд", e);
		}
	}
	public AnswerText deleteNotification(String id)
	{
		try
		{
			db.execSQL("DELETE FROM notifications WHERE id=?", new Object[] { id });
		}
		catch (Exception e)
		{
			utilLog.myLogFlurry("CATCHED ", "Уведомление не удалилось из БД", e);
			return new AnswerText("FALSE", "", "Уведомление не удалилось из БД");
		}
		return new AnswerText("TRUE", "", "");
	}
	/**
	 * Looks up ids, template and caption by short name in v_services. With no match, all five
	 * fields are empty strings.
	 */
	public ServiceData getServiceData(String shortName)
	{
		String serviceId, idTemplateMenuId, idTemplateParentId, template, caption;
		ServiceData serviceData = new ServiceData("","","","","");
		db = app.getDb();
		Cursor cur = db.query("v_services",
				new String[]{"_id", "menu_id", "parent_id", "caption_s", "template", "service_id", "short_name" },
				"short_name=?", new String[] { shortName }, null, null, null);
		if (cur.getCount() > 0)
		{
			cur.moveToFirst();
			serviceId = cur.getString(cur.getColumnIndex("service_id"));
			idTemplateMenuId = cur.getString(cur.getColumnIndex("menu_id"));
			idTemplateParentId = cur.getString(cur.getColumnIndex("parent_id"));
			template = cur.getString(cur.getColumnIndex("template"));
			caption = cur.getString(cur.getColumnIndex("caption_s"));
			serviceData = new ServiceData(idTemplateMenuId, idTemplateParentId, template, serviceId, caption);
		}
		cur.close();
		return serviceData;
	}
	/**
	 * Enriches terminals by geocoding, with the mode chosen by geoSearchType. Mode 0 does nothing,
	 * 1 geocodes terminals without a usable distance, 2 geocodes one fixed terminal, and 3
	 * reverse-geocodes every terminal's city. Each lookup sleeps first and runs on the calling
	 * thread, so modes 1 and 3 block it at least 200 or 500 ms per terminal.
	 */
	public void writeGeo(int geoSearchType, boolean needGetDistance)
	{
		String nomber, city, adress, full_adress, distance;
		String cityNameFromGoogle;
		double lngEP, latEP, lngA, latA;
		int counter;

		switch (geoSearchType)
		{
			case 0:
				break;
			case 1:
				// geocode terminals that have no usable distance yet
				counter =0;
				db = app.getDb();
				Cursor cursor = db.query("v_terminals",
					new String[] { "_id", "nomber", "city", "adress", "lng", "lat", "distance" },
					null, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					String distance_old	= cursor.getString(cursor.getColumnIndex("distance"));
					// Rows are redone when distance is null, empty, "0", or one of the two texts
					// getDistance returns when the geocoder found nothing. Rows with a real
					// distance, or with the text for a missing stored point, are skipped.
					if(
						distance_old == null ||
						distance_old.equals("") ||
						distance_old.equals("гугл не нашёл") ||
						distance_old.equals("0") ||
						distance_old.equals("никто не нашёл")
						)
					{
						city	 		= cursor.getString(cursor.getColumnIndex("city"));
						adress 	= cursor.getString(cursor.getColumnIndex("adress"));
						nomber 	= cursor.getString(cursor.getColumnIndex("nomber"));

						utilLog.myLog("Порядковый номер: " + Integer.toString(++counter) + "\n" +
							"Номер на сервер: " + nomber + "\n" +
							"Адрес: " + city + "\n" + adress);

						// The country name is prefixed to the city and street. When either part is
						// missing, the geocoder is given an empty address.
						if(city != null && adress != null && !city.equals("") && !adress.equals(""))
							full_adress = "Украина" + ", " + city+", "+adress;
						else
							full_adress = "";

						FieldsGeo fieldsGeo = getGeoForType(1, full_adress);

						// Compares the terminal's stored coordinates with the geocoded ones.
						// Without needGetDistance the distance stays "", so the row qualifies
						// again on the next run.
						if(needGetDistance)
						{
							latA = cursor.getDouble(cursor.getColumnIndex("lat"));
							lngA = cursor.getDouble(cursor.getColumnIndex("lng"));
							distance = getDistance(lngA, latA, fieldsGeo.lng, fieldsGeo.lat);
						}
						else
							distance = "";

						// The geocoded lng and lat are formatted into the SET clause text, while
						// distance and nomber are bound as parameters.
						updateGeoGoogle("lng_google="+Double.toString(fieldsGeo.lng)+", lat_google="+Double.toString(fieldsGeo.lat), distance, nomber);

						utilLog.myLog("Номер на сервере: " + nomber + " Расстояние: " + distance);
					}
					cursor.moveToNext();
				}
				cursor.close();
				break;
			case 2:
				// A single fixed address, terminal number and stored point, run through the same
				// geocode, distance and update steps as mode 1.
				full_adress = "Ірпінь, Центральна вул., 2";
				nomber = "11106";
				lngA = 37.91743;
				latA = 47.99236;
				FieldsGeo fieldsGeo = getGeoForType(1, full_adress);
				distance = getDistance(lngA, latA, fieldsGeo.lng, fieldsGeo.lat);

				updateGeoGoogle("lng_google="+Double.toString(fieldsGeo.lng)+", lat_google="+Double.toString(fieldsGeo.lat), distance, nomber);
				utilLog.myLog("Номер на сервере: " + nomber + " Расстояние: " + distance);
				break;
			case 3:
				// reverse-geocode the city of every terminal
				counter =0;
				db = app.getDb();
				Cursor c = db.query("v_terminals",
						new String[] { "_id", "nomber", "city", "lng", "lat" },
						null, null, null, null, null);
				c.moveToFirst();
				while (!c.isAfterLast())
				{
					city	 		= c.getString(c.getColumnIndex("city"));
					nomber 	= c.getString(c.getColumnIndex("nomber"));
					latEP = c.getDouble(c.getColumnIndex("lat"));
					lngEP = c.getDouble(c.getColumnIndex("lng"));

					utilLog.myLog("Порядковый номер: " + Integer.toString(++counter) + "\n" +
							"Номер на сервер: " + nomber);

					// The locality goes into city_google; the city already stored is only logged
					// for comparison.
					cityNameFromGoogle = getCityName(latEP, lngEP);

					updateCityGoogle(cityNameFromGoogle, nomber);

					utilLog.myLog("Номер на сервере: " + nomber + "\nГород EP: " + city + "\nГород AN: " + cityNameFromGoogle);

					c.moveToNext();
				}
				c.close();
				break;
		}
	}
	/**
	 * Reverse-geocodes one point to its locality after a 500 ms pause. It returns "" when nothing
	 * is found or the call fails. A result whose locality is null yields the text "null" through
	 * String.valueOf.
	 */
	private String getCityName(double latEP, double lngEP)
	{
		SystemClock.sleep(500L);
		String strlocation;
		try
		{
			strlocation = "";
			Geocoder gcd = new Geocoder(context, Locale.getDefault());
			List<Address> addresses = gcd.getFromLocation(latEP, lngEP, 1);
			if (addresses.size() > 0)
				strlocation = String.valueOf(addresses.get(0).getLocality());
		} catch (Exception e)
		{
			strlocation = "";
			e.printStackTrace();
		}
		return strlocation;
	}
	/**
	 * Chooses the forward-geocoding source: 1 uses the platform Geocoder through getLngLat, and 2
	 * requests JSON through UtilWeb and parses it with getLatLong. Both wait 200 ms first. 0 and
	 * any other value give (0, 0).
	 */
	private FieldsGeo getGeoForType (int geoType, String full_adress)
	{
		FieldsGeo fieldsGeo;
		UtilWeb utilWeb = new UtilWeb(context);
		switch (geoType)
		{
			case 0:
				fieldsGeo = new FieldsGeo(0, 0);
				break;
			case 1:
				SystemClock.sleep(200);
				fieldsGeo = getLngLat(full_adress);
				break;
			case 2:
				SystemClock.sleep(200);
				LatLng geoPoint = getLatLong(utilWeb.getResponseGeoJSON(full_adress));
				// LatLng holds latitude and longitude, passed to FieldsGeo in that order, as
				// getLngLat does.
				fieldsGeo = new FieldsGeo(geoPoint.latitude, geoPoint.longitude);
				break;
			default:
				fieldsGeo = new FieldsGeo(0, 0);
		}
		return fieldsGeo;
	}
	/**
	 * Takes the first of up to five Geocoder matches. No match, an I/O failure or a rejected
	 * argument gives (0, 0), which getDistance reports as not found.
	 */
	public FieldsGeo getLngLat(String adress)
	{
		FieldsGeo geo;
		Geocoder geocoder = new Geocoder(context);
		try
		{
			List<Address> addressList = geocoder.getFromLocationName(adress, 5);
			if (addressList != null && addressList.size() > 0)
				geo = new FieldsGeo(addressList.get(0).getLatitude(), addressList.get(0).getLongitude());
			else
				geo = new FieldsGeo(0, 0);
		}
		catch (IllegalArgumentException | IOException e)
		{
			geo = new FieldsGeo(0, 0);
		}
		return geo;
	}
	/**
	 * Reads results[0].geometry.location from a geocoding JSON reply. A missing key or a type
	 * mismatch is printed and leaves the unread coordinates at 0.0. lng is read before lat, so a
	 * failure between the two returns the longitude found with latitude 0.
	 */
	public static LatLng getLatLong(JSONObject jsonObject)
	{
		Double lon = 0.0, lat = 0.0;
		try
		{
			lon = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lng");

			lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lat");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return new LatLng(lat, lon);
	}
	// returns the distance in metres, or a status text when one or both points are missing
	public String getDistance(double lngA, double latA, double lngB, double latB)
	{
		// A zero coordinate counts as missing. When both points are complete, the result is
		// Location.distanceTo as text, such as "1523.7". Only A missing, only B missing and both
		// missing each give their own status text. Any other mix, such as lngA 0 with latA set,
		// gives "0", which writeGeo retries.
		String distance;
		if(lngA != 0 && latA != 0 && lngB != 0 && latB != 0)
		{
			Location locationA = new Location("точка A");
			locationA.setLongitude(lngA);
			locationA.setLatitude(latA);

			Location locationB = new Location("точка B");
			locationB.setLongitude(lngB);
			locationB.setLatitude(latB);
			distance = Double.toString(locationA.distanceTo(locationB));
		}
		else if (lngA == 0 && latA == 0 && lngB != 0 && latB != 0)
			distance = "гугл нашёл";
		else if (lngA != 0 && latA != 0 && lngB == 0 && latB == 0)
			distance = "гугл не нашёл";
		else if (lngA == 0 && latA == 0 && lngB == 0 && latB == 0)
			distance = "никто не нашёл";
		else
			distance = "0";
		return distance;
	}
	/**
	 * Stores a reverse-geocoded city for the terminal with that nomber; a failure is only logged.
	 */
	public void updateCityGoogle(String city, String nomber)
	{
		try
		{
			db.execSQL("UPDATE terminals SET city_google=? WHERE nomber=?", new Object[] { city, nomber });
		}
		catch (SQLException e)
		{
			utilLog.myLog("город не записался в БД");
		}
	}
	/**
	 * lng_lat is placed verbatim into the SET list, so it must already be assignments such as
	 * lng_google=30.52, lat_google=50.45. distance and nomber are bound as parameters, and a
	 * failure is only logged.
	 */
	public void updateGeoGoogle(String lng_lat, String distance, String nomber)
	{
		try
		{
			db.execSQL("UPDATE terminals SET " + lng_lat+ ", distance=? WHERE nomber=?", new Object[] { distance, nomber });
		}
		catch (SQLException e)
		{
			utilLog.myLog("координата не записалась в БД");
		}
	}
}
