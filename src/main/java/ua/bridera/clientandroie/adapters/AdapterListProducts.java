/*
 * Binds each product row from the columns ProductId, CheckProduct, NameRu, Date, Debt and
 * FullAmount. The holder remembers the product id bound last, and the check box's click listener
 * writes the new state for that id through UtilDb. It then calls refreshProducts on the screen's
 * callback, so the new cursor and the total come from the database rather than from the view. A
 * debt is parsed as a number to choose between the prepayment line, the debt line and no line.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.utils.InterfaceRefreshProducts;
import ua.bridera.clientandroie.utils.UtilDb;

/**
 * Cursor adapter for the products of a communal account (ActPayment1InsertCommunalProducts).
 * Each row shows name, date, debt or prepayment and the full amount, and a check box that puts the
 * product into the payment or takes it out. A toggle is written to the database and the screen is
 * asked to reload, which also recomputes its total from the checked products.
 */
public class AdapterListProducts extends CursorAdapter {

	/**
	 * Kept so the click listener can build a UtilDb outside bindView.
	 */
	private Context context;
	/**
	 * The screen's callback, called after each toggle is stored.
	 */
	private InterfaceRefreshProducts interfaceRefreshProducts;

	public AdapterListProducts(Context context, InterfaceRefreshProducts interfaceRefreshProducts) {
		super(context, null, true);
		this.context = context;
		this.interfaceRefreshProducts = interfaceRefreshProducts;
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_products, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		holder.txtDebt = (TextView) v.findViewById(R.id.txt_debt);
		holder.txtSumm = (TextView) v.findViewById(R.id.txt_summ);
		holder.txtPenny = (TextView) v.findViewById(R.id.txt_penny);
		holder.chkProduct = (CheckBox) v.findViewById(R.id.chk_product);
		// Without this the check box would take the focus and the list would get no row clicks.
		holder.chkProduct.setFocusable(false);
		// A click listener rather than a checked-change one, so that bindView's setChecked writes
		// nothing. The product id is the one bound last to this row.
		holder.chkProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox has already toggled when onClick runs, so isChecked is the new state:
				// 1 means checked, 0 means not.
				new UtilDb(AdapterListProducts.this.context).updateProductChecked(holder.productId,
						holder.chkProduct.isChecked() ? 1 : 0);
				interfaceRefreshProducts.refreshProducts();
			}
		});
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			// The row's product, kept for the click listener; a recycled row picks up its new
			// product here.
			holder.productId = cur.getString(cur.getColumnIndex("ProductId"));
			// Only CheckProduct 1 counts as checked; 0, null or any other number shows the box
			// empty.
			holder.chkProduct.setChecked(cur.getInt(cur.getColumnIndex("CheckProduct")) == 1);
			holder.txtName.setText(cur.getString(cur.getColumnIndex("NameRu")));

			String date = cur.getString(cur.getColumnIndex("Date"));
			if (date != null && !date.equals("")) {
				holder.txtComment.setVisibility(View.VISIBLE);
				holder.txtComment.setText(date);
			} else {
				holder.txtComment.setVisibility(View.GONE);
			}

			// As on the product's own screen, a negative debt is a prepayment shown without sign.
			// No debt (empty or zero) hides the line.
			String debt = cur.getString(cur.getColumnIndex("Debt"));
			// The Debt text must be empty or numeric, because Float.parseFloat throws on anything
			// else. For example, " -12.5 " becomes "Предоплата: 12.50", "30" becomes "Долг:
			// 30.00", and "0" hides the line.
			float debtTemp = (debt != null && !debt.trim().equals("")) ? Float.parseFloat(debt.trim()) : 0;
			if (debtTemp < 0) {
				holder.txtDebt.setVisibility(View.VISIBLE);
				holder.txtDebt.setText("Предоплата: " + String.format(Locale.US, "%.2f", -1 * debtTemp));
			} else if (debtTemp > 0) {
				holder.txtDebt.setVisibility(View.VISIBLE);
				holder.txtDebt.setText("Долг: " + String.format(Locale.US, "%.2f", debtTemp));
			} else {
				holder.txtDebt.setVisibility(View.GONE);
			}

			// Locale.US keeps the dot for the split: 99.9 becomes "99" and ".90".
			String fullAmount = String.format(Locale.US, "%.2f",
					cur.getFloat(cur.getColumnIndex("FullAmount")));
			holder.txtSumm.setText(fullAmount.substring(0, fullAmount.indexOf(".")));
			holder.txtPenny.setText(fullAmount.substring(fullAmount.indexOf("."), fullAmount.length()));

			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
		TextView txtDebt;
		TextView txtSumm;
		TextView txtPenny;
		CheckBox chkProduct;
		String productId;
	}

}
