/*
 * Lists payment instruments (wallets and cards) from a cursor, together with the fee for each
 * kind. The two fees passed in are formatted once in the constructor, then split at the decimal
 * point into a whole part and a fraction for two text views. Besides filling the row, bindView
 * stores the name, the type ("wallet" or "card"), the comment text and the id as view tags. Code
 * handling a selected row can then read them without the cursor.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.utils.UtilCreditCard;

public class AdapterListInstruments extends CursorAdapter {

	private UtilCreditCard utilCreditCard;
	private String walletCommStr;
	private String cardCommStr;

	public AdapterListInstruments(Context context, float walletComm, float cardComm) {
		super(context, null, true);
		utilCreditCard = new UtilCreditCard(context);
		// Locale.US keeps a dot as the separator, which the substring split in bindView depends
		// on. For example, 2.5f becomes "2.50", shown as "2" and ".50".
		walletCommStr = String.format(Locale.US, "%.2f", walletComm);
		cardCommStr = String.format(Locale.US, "%.2f", cardComm);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_instrument, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		holder.txtSumm = (TextView) v.findViewById(R.id.txt_summ);
		holder.txtPenny = (TextView) v.findViewById(R.id.txt_penny);
		holder.imgType = (ImageView) v.findViewById(R.id.img_type);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {		
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			
			holder.txtName.setText(cur.getString(cur.getColumnIndex("name")));
			v.setTag(R.id.idInstrumentName,
					cur.getString(cur.getColumnIndex("name")));			
			// For a wallet, the comment column holds the available balance as a number. For a card
			// it is text that also drives the icon choice.
			if (cur.getString(cur.getColumnIndex("type")).equals("wallet")) {
				
				float limitFloat = cur.getFloat(cur.getColumnIndex("wallet_limit"));
				String valueLimit = "";
				// A non-zero wallet_limit adds a limit note to the shown balance: 100 and 50 give
				// "Доступно: 100.00 (в т.ч. лимит: 50.00)". The comment tag keeps only the balance
				// part.
				if (limitFloat != 0) {
					valueLimit = 
							" (в т.ч. лимит: " + String.format(Locale.US, "%.2f", limitFloat) + ")";
				}
				
				holder.txtComment.setText(
						"Доступно: "
						+ String.format(Locale.US, "%.2f", cur
								.getFloat(cur.getColumnIndex("comment")))
						+ valueLimit );
				holder.imgType.setImageResource(R.drawable.ic_instrument_wallet);
				holder.txtSumm.setText(walletCommStr.substring(0, walletCommStr.indexOf(".")));
				holder.txtPenny.setText(walletCommStr.substring(walletCommStr.indexOf("."), walletCommStr.length()));
				v.setTag(R.id.idInstrumentType, "wallet");
				v.setTag(
						R.id.idInstrumentComment,
						"Доступно: "
								+ String.format(Locale.US, "%.2f", cur
										.getFloat(cur
												.getColumnIndex("comment"))));
			} else { 
				
				String sCommentText = cur.getString(cur.getColumnIndex("comment"));
				
				holder.txtComment.setText(sCommentText);
				// Only a result of 1 gives the MasterCard image; 0 and every other value give the
				// Visa image.
				if ((utilCreditCard.getCardNameId(sCommentText)) == 0) {
					holder.imgType.setImageResource(R.drawable.ic_instrument_card_visa);
				} else if ((utilCreditCard.getCardNameId(sCommentText)) == 1) {
					holder.imgType.setImageResource(R.drawable.ic_instrument_card_master);
				} else { 
					holder.imgType.setImageResource(R.drawable.ic_instrument_card_visa);
				}
				holder.txtSumm.setText(cardCommStr.substring(0, cardCommStr.indexOf(".")));
				holder.txtPenny.setText(cardCommStr.substring(cardCommStr.indexOf("."), cardCommStr.length()));
				v.setTag(R.id.idInstrumentType, "card");
				v.setTag(R.id.idInstrumentComment, sCommentText);
			}
			// The id tag is set for both kinds, after the type-specific tags.
			v.setTag(R.id.idInstrumentId, cur.getString(cur.getColumnIndex("id")));
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
		TextView txtSumm;
		TextView txtPenny;		
		ImageView imgType;
	}
}
