/*
 * Shows the user's cards from a database cursor and lets an unactivated card be activated from its
 * row. newView builds a row, caches its views in a ViewHolder and wires the activate and help
 * buttons once. bindView fills the row and tags both the row and the activate button with the card
 * id, which the click handler reads back. A code that passes checkCode is sent to DownloadService
 * as a card-activation event, and onTouch lets the code field take focus only when it is touched
 * directly.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.UtilCreditCard;

public class AdapterListCards extends CursorAdapter implements
		View.OnTouchListener {

	private Context context;
	private UtilCreditCard utilCreditCard;

	public AdapterListCards(Context context) {
		// Starts with no cursor, so no rows appear until the caller supplies one; the third
		// argument turns on auto-requery.
		super(context, null, true);
		this.context = context;
		utilCreditCard = new UtilCreditCard(context);
	}

	// если координаты попали в EditText, то он становится Focusable и Touchable
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the code field makes it focusable so it can take input. A touch anywhere else
		// on the row removes that, so the row keeps acting as a list item. Returning false lets
		// normal touch handling go on.
		if (v instanceof EditText) {
			EditText editText = (EditText) v;
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
		} else {
			// Only rows and code fields register this listener, and rows carry a ViewHolder tag
			// set in newView.
			ViewHolder holder = (ViewHolder) v.getTag();
			holder.edtCode.setFocusable(false);
			holder.edtCode.setFocusableInTouchMode(false);
		}
		return false;
	}

	public View newView(final Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_cards, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		holder.txtStatusId = (TextView) v.findViewById(R.id.txt_status);
		holder.imgType = (ImageView) v.findViewById(R.id.img_type);
		holder.linearLayout = (LinearLayout) v.findViewById(R.id.ll_activation);
		holder.btnActivate = (Button) v.findViewById(R.id.btn_activate);
		holder.btnActivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows are recycled, so the handler reads the card id from the button's tag, which
				// bindView refreshes, rather than capturing it here.
				String sCode = holder.edtCode.getText().toString();
				if (checkCode(sCode)) {
					String cardId = v.getTag(R.id.idInstrumentId).toString();
					Intent intent = new Intent(context, DownloadService.class);
					intent.putExtra("EVENT", ConstIntents.BC_EVENT_CARD_ACTIVATION)
							.putExtra("CARD_ID", Integer.parseInt(cardId))
							.putExtra("ACTIVATION_CODE", sCode);
					context.startService(intent);
				}
			}
		});
		holder.imgBtnHelp = (ImageButton) v.findViewById(R.id.show_help);
		holder.imgBtnHelp.setFocusable(false);
		holder.imgBtnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(
						ConstIntents.IN_DialogActivationCardHelp));
			}
		});
		holder.edtCode = (EditText) v.findViewById(R.id.pass);
		holder.edtCode.setOnTouchListener(this);
		v.setOnTouchListener(this);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			String comment = cur.getString(cur.getColumnIndex("comment"));
			String expire = cur.getString(cur.getColumnIndex("expire"));
			String expire_month_year = "";
			// The expiry is read as month digits then year digits: "0526" becomes " (05/26)" after
			// the comment. An empty value adds nothing.
			if (!expire.equals("")) {
				expire_month_year = " (" + expire.substring(0, 2) + "/"
						+ expire.substring(2, 4) + ")";
			} else {
				expire_month_year = "";
			}
			holder.txtName.setText(cur.getString(cur.getColumnIndex("name")));
			holder.txtComment.setText(comment + expire_month_year);

			int statusId = cur.getInt(cur.getColumnIndex("StatusId"));
			// Status 1 marks an unactivated card; only then do the status text and the activation
			// panel appear.
			if (statusId == 1) {
				holder.txtStatusId.setText("Не активирована");
				holder.linearLayout.setVisibility(View.VISIBLE);
			} else {
				holder.txtStatusId.setText("");
				holder.linearLayout.setVisibility(View.GONE);
			}
			// getCardNameId on the comment picks the icon: 0 gives the Visa image and 1 the
			// MasterCard one. Any other result gives the empty icon when there is no expiry, and
			// the Visa image otherwise.
			if ((utilCreditCard.getCardNameId(comment)) == 0) {
				holder.imgType.setImageResource(R.drawable.ic_instrument_card_visa);
			} else if ((utilCreditCard.getCardNameId(comment)) == 1) {
				holder.imgType.setImageResource(R.drawable.ic_instrument_card_master);
			} else { // тип карты не определён: без срока действия (Expire = "") - пустая иконка
				if (expire.equals("")) {
					holder.imgType.setImageResource(R.drawable.ic_cards_empty);
				} else {
					holder.imgType.setImageResource(R.drawable.ic_instrument_card_visa);
				}
			}
			// A recycled row that now shows another card drops the code typed for the old one.
			if (!cur.getString(cur.getColumnIndex("id")).equals(v.getTag(R.id.idInstrumentId)))
				holder.edtCode.setText("");
			// The same id goes on the button for its click handler and on the row, so the next
			// bind can tell whether the row now shows a different card.
			holder.btnActivate.setTag(R.id.idInstrumentId,
					cur.getString(cur.getColumnIndex("id")));
			v.setTag(R.id.idInstrumentId,
					cur.getString(cur.getColumnIndex("id")));
		}
	}

	/**
	 * Shows a toast and returns false for an empty code or one whose length is not 6. For example,
	 * "12345" is rejected and "123456" is accepted. Only the length is checked, not the
	 * characters.
	 */
	private boolean checkCode(String sCode) {
		boolean retVal = false;
		if (sCode.equals("")) {
			Toast.makeText(context,
					"Введите Код активации полученный в СМС-сообщении",
					Toast.LENGTH_SHORT).show();
		} else if (sCode.length() != 6) {
			Toast.makeText(context, "Длина Кода активации 6 символов",
					Toast.LENGTH_SHORT).show();
		} else {
			retVal = true;
		}
		return retVal;
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
		TextView txtStatusId;
		ImageView imgType;
		LinearLayout linearLayout;
		EditText edtCode;
		Button btnActivate;
		ImageButton imgBtnHelp;
	}

}
