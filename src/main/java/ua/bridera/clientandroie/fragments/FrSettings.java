/*
 * Shows a settings screen with a single button whose label names the menu section the app opens
 * first. Tapping it starts a selection dialog by intent action. The dialog answers with result
 * code RC_MENU_FIRST_FR and the chosen position, which is saved through UtilPref and then shown on
 * the button. utilPref is created in onCreateView, so a dialog result can only be handled after
 * the view has been built.
 */
package ua.bridera.clientandroie.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.utils.UtilPref;

public class FrSettings extends FrBasic implements View.OnClickListener {

	private Button btnFirstMenu;
	private UtilPref utilPref;
	
	@Override
	protected String getScreenName() {
		return "Экран настроек";
	}
	
	@Override
	protected String getTitleName() {
		return "Настройки";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.setCurrentScreenAndTitleName();
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fr_settings, container, false);
		
		btnFirstMenu = (Button) v.findViewById(R.id.btn_first_menu);
		btnFirstMenu.setOnClickListener(this);
		
		utilPref = new UtilPref(getActivity());
		// The label comes from the stored preference, so the button shows the saved choice each
		// time the view is created.
		btnFirstMenu.setText(getMenuName(utilPref.getFirstFragment()));
		
		return v;
	}
	
	/**
	 * Maps section ids 1 to 6 to their Russian labels. Any other value, such as 0 or 7, matches no
	 * case, so the method returns the empty string and the button shows no text.
	 */
	private String getMenuName(int menuNameId){
		String menuName = "";
		switch (menuNameId) {
		case 1:
			menuName = "Список услуг";
			break;
		case 2:
			menuName = "Шаблоны";
			break;	
		case 3:
			menuName = "Кошельки и карты";
			break;
		case 4:
			menuName = "Отчёты";
			break;
		case 5:
			menuName = "Терминалы";
			break;	
		case 6:
			menuName = "Уведомления";
			break;
		}
		return menuName;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_first_menu:
			// Request code 0 is not checked later; onActivityResult tells results apart by result
			// code alone.
			startActivityForResult(new Intent(ConstIntents.IN_DialogFirstFragment), 0);
			break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (resultCode) {
		// Установка 1-го фрагмента
		case ConstIntents.RC_MENU_FIRST_FR:
			// If the extra is missing, the default 1 is saved and shown, which gives "Список
			// услуг".
			int pos = intent.getIntExtra("POS_MENU", 1);
			utilPref.setFirstFragment(pos);
			btnFirstMenu.setText(getMenuName(pos));
			break;

		default:
			break;
		}
	}
}
