/*
 * Adds nothing to AdapterListMeters; it exists so that the report dialog has a distinct adapter
 * type with the same rows.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;

/**
 * Cursor adapter for the meters of a paid transaction (DialogReportInfo): the same row as the
 * meters of a product being paid. The list is sized from its measured rows.
 */
public class AdapterListMetersId extends AdapterListMeters {

	public AdapterListMetersId(Context context) {
		super(context);
	}
}
