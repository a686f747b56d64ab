/*
 * Lists saved payment templates from cursor loader id 2 and lets the user pay with one, edit it or
 * delete it. A tap starts a payment straight away through Util.startPaymentInsert. A long press
 * opens a menu dialog and passes it the row position and whether the template can be paid. The
 * dialog's answer comes back through onActivityResult, which reads the same cursor row again and
 * acts on the chosen menu position. Deletion needs a confirmation dialog and then a request to
 * DownloadService; onTemplateDelete reloads the list when it is called.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.adapters.AdapterListTemplates;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderTemplates;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.Util;

public class FrTemplates extends FrBasic implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Holds the list's current cursor. The click handlers and the dialog-result handler read
	 * template rows from it by list position.
	 */
	private AdapterListTemplates adapterListTemplates;
	private Util util;
	
	@Override
	protected String getScreenName() {
		return "Перечень шаблонов";
	}
	
	@Override
	protected String getTitleName() {
		return "Шаблоны";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.setCurrentScreenAndTitleName();
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fr_templates, container, false);
		
		// Starts the payment and template-edit flows for a chosen row.
		util = new Util(getActivity());
		
		LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
		
		ListView lvTemplates = (ListView) v.findViewById(R.id.list_templates);
		lvTemplates.setOnItemClickListener(this);
		lvTemplates.setOnItemLongClickListener(this);
		adapterListTemplates = new AdapterListTemplates(getActivity());
		lvTemplates.setAdapter(adapterListTemplates);
		// The ll_empty layout replaces the list whenever the adapter has no rows.
		lvTemplates.setEmptyView(linearLayout);
		
		// The loader is registered on the activity's LoaderManager, so id 2 must differ from the
		// ids other fragments use there (FrTerminals uses 0). restartLoader runs a fresh query
		// each time the view is created.
		getActivity().getSupportLoaderManager().restartLoader(2, null, this);
		
		return v;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bndl) {
		CursorLoaderTemplates cursorLoaderTemplates = null;
		switch (id) {
		case 2:
			cursorLoaderTemplates = new CursorLoaderTemplates(getActivity());
			break;
		}
		return cursorLoaderTemplates;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		switch (loader.getId()) {
		case 2:
			// Gives the list its new rows and updates the subtitle with the row count, so 3 rows
			// give "всего: 3".
			adapterListTemplates.swapCursor(c);
			setSubTitle(c.getCount());
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case 2:
			// Drops the adapter's reference to the cursor when the loader resets it, so the list
			// no longer reads released data.
			adapterListTemplates.swapCursor(null);
			break;
		}
	}
	
	/**
	 * Acts only when the host is ActPrivateOffice. A count of 0 clears the subtitle by passing
	 * null instead of showing "всего: 0".
	 */
	private void setSubTitle(Integer templatesCount){
		if (getActivity() != null && getActivity() instanceof ActPrivateOffice) {
			ActPrivateOffice actPrivateOffice = (ActPrivateOffice) getActivity();
			
			if (templatesCount >= 1){
				actPrivateOffice.setSubTitle("всего: " + templatesCount);
			}else{				
				actPrivateOffice.setSubTitle(null);
			}
		}
	}
	
	/**
	 * Reloads the templates and shows a short confirmation toast.
	 */
	public void updated() {
		getActivity().getSupportLoaderManager().restartLoader(2, null, this);
		Toast.makeText(getActivity(), "Профиль обновлён", Toast.LENGTH_SHORT).show();
	}	
	
	/**
	 * Reloads the templates with no toast.
	 */
	public void resumeFr() {
		// Запуск Фрагмента шаблонов
		getActivity().getSupportLoaderManager().restartLoader(2, null, this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		// Извлекаем данные из курсора списка шаблонов
		Cursor curTemplates = adapterListTemplates.getCursor();
		// The ListView position is used as the cursor row index, so both must refer to the same
		// ordering.
		curTemplates.moveToPosition(pos);
		
		// Извлекаем данные о шаблоне
		String idTemplateAccountXml = curTemplates.getString(curTemplates.getColumnIndex("fields"));
		String idTemplateAmmount = curTemplates.getString(curTemplates.getColumnIndex("amount"));
		String idTemplateMenuId = curTemplates.getString(curTemplates.getColumnIndex("menu_id"));
		String idTemplateParentId = curTemplates.getString(curTemplates.getColumnIndex("parent_id"));
		// ID типа шаблона (GenericPayment, OblEnergo и пр.)
		String template = curTemplates.getString(curTemplates.getColumnIndex("template"));
		String templateId = curTemplates.getString(curTemplates.getColumnIndex("template_id"));
		String templateName = curTemplates.getString(curTemplates.getColumnIndex("name"));
		String shortName = curTemplates.getString(curTemplates.getColumnIndex("short_name"));
		String notify = curTemplates.getString(curTemplates.getColumnIndex("notify"));
		String notifyPeriod = curTemplates.getString(curTemplates.getColumnIndex("notify_period"));
		// Дата следующего уведомления о предстоящей оплате
		String nextNotifyDate = curTemplates.getString(curTemplates.getColumnIndex("next_notify_date"));
		String notifyEmail = curTemplates.getString(curTemplates.getColumnIndex("notify_email"));
		String notifyPhone = curTemplates.getString(curTemplates.getColumnIndex("notify_phone"));
		String serviceId = curTemplates.getString(curTemplates.getColumnIndex("service_id"));
		
		// Starts a payment prefilled from the row. It uses the same argument order and the same
		// trailing constant 2 as the menu-driven payment in onActivityResult.
		util.startPaymentInsert(getActivity(), idTemplateAccountXml, idTemplateAmmount, idTemplateMenuId, idTemplateParentId, template, templateId, templateName, shortName, notify, notifyPeriod, nextNotifyDate, notifyEmail, notifyPhone, serviceId, 2);				
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		
		// Извлекаем данные из курсора списка шаблонов
		Cursor curTemplates = adapterListTemplates.getCursor();
		curTemplates.moveToPosition(pos);
		
		// Извлекаем данные о шаблоне
		// ID типа шаблона (GenericPayment, OblEnergo и пр.)
		String template = curTemplates.getString(curTemplates.getColumnIndex("template"));
		String shortName = curTemplates.getString(curTemplates.getColumnIndex("short_name"));
		
		// True only when the template type is non-empty, short_name is not null, and either the
		// type is GenericPayment, OblEnergo or GenericCommunal or short_name is "bank-transfer".
		// For example, type "OblEnergo" gives true; type "Other" with short_name "bank-transfer"
		// gives true; an empty type gives false whatever short_name holds.
		boolean isActiveAndEditable = false;
		
		if (template != null && !template.equals("")){
			if (shortName != null && (template.equals("GenericPayment") || template.equals("OblEnergo") || template.equals("GenericCommunal") || shortName.equals("bank-transfer"))){
				isActiveAndEditable = true;
			}
		}
		
		// Данные для отправки
		Bundle bundle = new Bundle();
		// The dialog returns this position, and onActivityResult uses it to read the row again.
		// The cursor therefore has to keep the same rows while the dialog is open.
		bundle.putInt("POS_TEMPLATE", pos);
		// The dialog echoes this flag back, and it decides whether menu item 0 pays or deletes.
		bundle.putBoolean("IS_ACTIVE_AND_EDITABLE", isActiveAndEditable);
		
		// Отправляем запрос на вызов диалога
		Intent intentTemplateMenuDialog = new Intent(ConstIntents.IN_DialogMenuTemplate); 
		intentTemplateMenuDialog.putExtras(bundle);
		startActivityForResult(intentTemplateMenuDialog, 0);
				
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Results are told apart by result code, because every dialog here is started with request
		// code 0.
		switch (resultCode) {		
		// Диалог запуска действия над шаблоном
		case ConstIntents.RC_TEMPLATES_MENU:
			// If extras are missing, the defaults are row 1, menu item 1 (edit) and editable true.
			int pos_template = intent.getIntExtra("POS_TEMPLATE", 1);
			int pos_menu = intent.getIntExtra("POS_MENU", 1);
			boolean isActiveAndEditable = intent.getBooleanExtra("IS_ACTIVE_AND_EDITABLE", true);
			
			// Извлекаем данные из курсора списка шаблонов
			Cursor curTemplates = adapterListTemplates.getCursor();
			curTemplates.moveToPosition(pos_template);
			
			// Извлекаем данные о шаблоне			
			String idTemplateAccountXml = curTemplates.getString(curTemplates.getColumnIndex("fields"));
			String idTemplateAmmount = curTemplates.getString(curTemplates.getColumnIndex("amount"));
			String idTemplateMenuId = curTemplates.getString(curTemplates.getColumnIndex("menu_id"));
			String idTemplateParentId = curTemplates.getString(curTemplates.getColumnIndex("parent_id"));
			// ID типа шаблона (GenericPayment, OblEnergo и пр.)
			String serviceTemplate = curTemplates.getString(curTemplates.getColumnIndex("template"));
			String templateId = curTemplates.getString(curTemplates.getColumnIndex("template_id"));
			String templateName = curTemplates.getString(curTemplates.getColumnIndex("name"));
			String shortName = curTemplates.getString(curTemplates.getColumnIndex("short_name"));
			String notify = curTemplates.getString(curTemplates.getColumnIndex("notify"));
			String notifyPeriod = curTemplates.getString(curTemplates.getColumnIndex("notify_period"));
			// Дата следующего уведомления о предстоящей оплате
			String nextNotifyDate = curTemplates.getString(curTemplates.getColumnIndex("next_notify_date"));
			String notifyEmail = curTemplates.getString(curTemplates.getColumnIndex("notify_email"));
			String notifyPhone = curTemplates.getString(curTemplates.getColumnIndex("notify_phone"));
			String serviceId = curTemplates.getString(curTemplates.getColumnIndex("service_id"));
			
			// Если вызываем инсерт
			if (pos_menu == 0){
				
				// Либо заплатить по шаблону
				if (isActiveAndEditable){
					
					util.startPaymentInsert(getActivity(), idTemplateAccountXml, idTemplateAmmount, idTemplateMenuId, idTemplateParentId, serviceTemplate, templateId, templateName, shortName, notify, notifyPeriod, nextNotifyDate, notifyEmail, notifyPhone, serviceId, 2);

					
				}else{
				// либо удаляем шаблон
					startActivityToDelete(templateId, templateName);
				}
			}else if (pos_menu == 1){
				// Вызов по изменению шаблона
				util.startTemplateEdite(templateId, templateName, idTemplateAccountXml, idTemplateAmmount, idTemplateMenuId, idTemplateParentId, shortName, notify, notifyPeriod, nextNotifyDate, notifyEmail, notifyPhone, serviceTemplate);
			}else if (pos_menu == 2){
				// Вызов Диалога по удалению шаблона
				startActivityToDelete(templateId, templateName);
			}		
			break;
		// Диалог на удаления шаблона
		case ConstIntents.RC_DELETE_TEMPLATE_CARD:		
			// Deletion runs only when the dialog confirmed it and sent back the template id, which
			// startActivityToDelete placed in the request.
			boolean confirmDelete = intent.getBooleanExtra("CONFIRM_DELETE", false);
			String templateIdToDelete = intent.getStringExtra("TEMPLATE_ID");
			// удаление шаблона после подтверждения
			if (confirmDelete && templateIdToDelete != null){
				deleteTemplate(templateIdToDelete);
			}			
			break;			
		}
	}
	
	private void startActivityToDelete(String templateId, String templateName){
		Intent intent = new Intent(ConstIntents.IN_DialogDelete);
		
		// The message contains HTML tags that put the template name on a new line in bold.
		intent.putExtra("DIALOG_COMMENT", "Удалить шаблон?" + "<br/>" + "Название: " + "\"" + "<b>" + templateName + "</b>" + "\"");
		
		// The dialog returns this id as TEMPLATE_ID in its RC_DELETE_TEMPLATE_CARD result.
		intent.putExtra("TEMPLATE_ID", templateId);			
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Запуск сервиса для удаления шаблона
	 */
	private void deleteTemplate(String templateId) {
		// The deletion runs in DownloadService and does not reload the list here. The refresh
		// comes from onTemplateDelete.
		Intent intentDeleteTemplate = new Intent(getActivity(), DownloadService.class);
		intentDeleteTemplate.putExtra("EVENT", ConstIntents.BC_EVENT_DELETE_TEMPLATE);
		intentDeleteTemplate.putExtra("TEMPLATE_ID", templateId);
		getActivity().startService(intentDeleteTemplate);		
	}
	
	/**
	 * Reuses updated, so a deletion both reloads the list and shows the toast.
	 */
	public void onTemplateDelete(){
		updated();	
	}
}
