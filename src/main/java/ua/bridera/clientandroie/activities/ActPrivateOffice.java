/*
 * Runs the private-office screen: a slide-out menu beside a content frame that shows one of seven
 * sections, picked by position 1 to 7. The selected position lives in the shared
 * `app.currentFragmentGlobal`, which `switchContent` sets. `menuInflate`, `onResume` and
 * `switchContent` read it to rebuild the action-bar menu, and the event callbacks read it to
 * choose where to forward. Each forwarding callback reaches the content fragment only when the
 * matching section is current and that fragment's view exists. The sliding menu is run by a
 * `SlidingActivityHelper`, which `onCreate` builds before any content view is set; the
 * content-view overrides, `onPostCreate`, `onSaveInstanceState`, `findViewById` and `onKeyUp` all
 * pass through to it.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityBase;
import com.slidingmenu.lib.app.SlidingActivityHelper;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.fragments.FrMenu;
import ua.bridera.clientandroie.fragments.FrNotifications;
import ua.bridera.clientandroie.fragments.FrReports;
import ua.bridera.clientandroie.fragments.FrServices;
import ua.bridera.clientandroie.fragments.FrSettings;
import ua.bridera.clientandroie.fragments.FrTemplates;
import ua.bridera.clientandroie.fragments.FrTerminals;
import ua.bridera.clientandroie.fragments.FrWalletsCards;

public class ActPrivateOffice extends BasicActivity implements SlidingActivityBase {
	/**
	 * Created first in `onCreate`, because the `setContentView` and `setBehindContentView`
	 * overrides below use it.
	 */
	private SlidingActivityHelper helper; 	
	private SlidingMenu slMenu;
	/**
	 * Time in milliseconds of the back press that showed the exit toast. Starting at 0 means the
	 * first press always takes the toast branch.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Returned by `getScreenName`, stays empty until `setCurrentScreenName` is called.
	 */
	private String currentScreenName = "";

	@Override
	protected String getScreenName() {
		return currentScreenName;
	}

	/**
	 * The home button opens the sliding menu when it is closed and closes it when it is open.
	 */
	@Override
	protected void menuHome() {
		if (slMenu.isMenuShowing())
			slMenu.showContent();
		else
			slMenu.showMenu();
	}
	


	/**
	 * Kept so a second back press within the window can cancel the toast still on screen.
	 */
	private Toast toast;
	/**
	 * Captured in `menuInflate` so later section switches can clear and re-inflate it. It is null
	 * until the options menu is first created, which is why `onResume` and `switchContent` check
	 * it.
	 */
	private Menu menuAct;

	@Override
	protected void menuInflate(Menu menu) {
		// The mapping from section to menu here must match the one in `switchContent` and
		// `onResume`.
		menuAct = menu;
		// Section 2 gets the template menu with the order icon for the saved order type. Sections
		// 1, 5 and 6 get their own menus. Every other section gets the default menu.
		switch (app.currentFragmentGlobal) {
		case 1:
			getSupportMenuInflater().inflate(R.menu.m_upd_ex_qr, menuAct);
			break;
		case 2:
			getSupportMenuInflater().inflate(R.menu.m_upd_sup_ex_templ, menuAct);
			MenuItem it = menuAct.findItem(R.id.order);
			it.setIcon(getOrderIcon());
			break;
		case 5:
			getSupportMenuInflater().inflate(R.menu.m_main_terminal_list, menuAct);
			break;
		case 6:
			getSupportMenuInflater().inflate(R.menu.m_main_notifications, menuAct);
			break;
		default:
			getSupportMenuInflater().inflate(R.menu.m_upd_ex, menuAct);
			break;
		}
	}

	public void onStart() {
		super.onStart();
		// Shared flag that is true only between `onStart` and `onStop`.
		app.isMainActivityInForeGround = true;
	}

	public void onStop() {
		super.onStop();
		app.isMainActivityInForeGround = false;
	}

	private ActionBar bar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new SlidingActivityHelper(this);
		helper.onCreate(savedInstanceState);	
		// Clears the temporary password held on the app object each time this screen is created.
		app.tempPass = "";
		bar = getSupportActionBar();
		setContentView(R.layout.act_main);

		// This check sees only `act_main`, since no behind view is set yet. If `act_main` has no
		// `menu_frame`, the menu layout goes behind the content, sliding is enabled and home acts
		// as the menu toggle. Otherwise the frame is already on screen, an empty view fills the
		// behind slot and sliding is turned off.
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.fr_menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		// No section uses 0, so resetting it here makes the first `switchContent` see a change and
		// always commit a fragment.
		app.currentFragmentGlobal = 0;
		Intent data = getIntent();
		// A status of 0 (the default) opens the section saved in preferences, and 1 shows a long
		// toast and opens templates (2). Any other value opens no section.
		int status = data.getIntExtra("status", 0);
		switch (status) {
			case 0:
				setMenuItem(utilPref.getFirstFragment());
				break;
			case 1:
				Toast tt = Toast.makeText(ActPrivateOffice.this, "Такого шаблона больше не существует. Выберите другой.", Toast.LENGTH_LONG);
				tt.show();
				setMenuItem(2);
		}
		// In the single-pane case `menu_frame` lives in the behind view, which is found through
		// the `findViewById` override falling back to the helper.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new FrMenu()).commitAllowingStateLoss();
		slMenu = getSlidingMenu();
		slMenu.setBehindWidthRes(R.dimen.slidingmenu_behind_width);
		slMenu.setShadowWidthRes(R.dimen.shadow_width);
		slMenu.setShadowDrawable(R.drawable.shadow);
		// A scale of 0 keeps the behind view still while the content slides over it.
		slMenu.setBehindScrollScale(0.0f);
		slMenu.setFadeEnabled(false);
		setResult(ConstIntents.RC_EXITE_FROM_EASYPAYSTART);
	}

	public void fillSlidingMenuAdapter() {
		// Refreshes the menu entries only when the menu fragment exists and has created its view,
		// so calls made before layout do nothing.
		FrMenu frMenu = (FrMenu) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        if (!(frMenu==null)) {
            if (!(frMenu.getView() == null)) {
                frMenu.fillMenu();
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.lastShortName = "";
		app.lastInstrumentType = "";
		// Re-syncs the current section on return. Templates re-read their list and restore the
		// order icon, wallets refresh, and terminals and notifications get their menus back.
		switch(app.currentFragmentGlobal){
		case 2:
			FrTemplates frTemplates = (FrTemplates) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (!(frTemplates == null)) {
				if (!(frTemplates.getView() == null)) {
					frTemplates.resumeFr();
				}
			}
			if (!(menuAct == null)) {
				menuAct.clear();
				getSupportMenuInflater().inflate(R.menu.m_upd_sup_ex_templ, menuAct);
				MenuItem it = menuAct.findItem(R.id.order);
				it.setIcon(getOrderIcon());
			}
			break;
		case 3:
			FrWalletsCards frWalletsCards = (FrWalletsCards) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (!(frWalletsCards==null)) {
				if (!(frWalletsCards.getView()==null)) {
					frWalletsCards.resumeFr();				
				}
			}
			break;
		case 5:
			if (!(menuAct == null)) {
				menuAct.clear();
				getSupportMenuInflater().inflate(R.menu.m_main_terminal_list, menuAct);
			}
			break;
		case 6:
			if (!(menuAct == null)) {
				menuAct.clear();
				getSupportMenuInflater().inflate(R.menu.m_main_notifications, menuAct);
			}
			if (app.currentFragmentGlobal == 6) {
				FrNotifications frNotifications = (FrNotifications) getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (!(frNotifications == null)) {
					if (!(frNotifications.getView() == null)) {
						frNotifications.resumeFr();
					}
				}
			}
			break;
		}
		{
			// The rating dialog opens when the flag is on and the counter is nonzero and equals 3
			// or a multiple of 7. For example, 3, 7 or 14 open it, while 5 does not. Clearing the
			// flag first means it opens once.
			if ((utilPref.getRatingNeed()) && !(utilPref.getRatingNeedCounter()==0)){
				if ((utilPref.getRatingNeedCounter()==3)||(utilPref.getRatingNeedCounter()%7==0)){
					utilPref.setRatingNeed(false);
					startActivity(new Intent(ConstIntents.IN_DialogRating));
				}
			}
		}
	}



	@Override
	public void updated() {
		// Refreshes the side menu first, then forwards the update to sections 1 to 4 only.
		// Sections 5 to 7 ignore it.
		fillSlidingMenuAdapter();
		switch (app.currentFragmentGlobal) {
		case 1:
			FrServices frServices = (FrServices) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(frServices==null)) {
                if (!(frServices.getView()==null)) {
                    frServices.updated();
                }
            }
			break;
		case 2:
			FrTemplates frTemplates = (FrTemplates) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (!(frTemplates==null)) {
				if (!(frTemplates.getView()==null)) {
					frTemplates.updated();
				}
			}
			break;
		case 3:
			FrWalletsCards frWalletsCards = (FrWalletsCards) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (!(frWalletsCards==null)) {
				if (!(frWalletsCards.getView()==null)) {
					frWalletsCards.updated();
				}
			}
			break;
		case 4:
			FrReports frReports = (FrReports) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (!(frReports==null)) {
                if (!(frReports.getView()==null)) {
                    frReports.updated();
                }
			}
			break;
		}
	}

	/**
	 * Order types are 1 simple, 2 group and 3 notify, matching `getOrderIcon`. Each order handler
	 * saves the type, re-sorts the template list through `resumeFr`, then sets the icon directly.
	 * They rely on `menuAct` holding the template menu.
	 */
	@Override
	public void menuOrderSimple() {
		utilPref.setOrderType(1);
		FrTemplates frTemplates = (FrTemplates) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (!(frTemplates==null)) {
            if (!(frTemplates.getView()==null)) {
                frTemplates.resumeFr();
            }
        }
		MenuItem it = menuAct.findItem(R.id.order);
		it.setIcon(R.drawable.ic_action_order1);
	}

	@Override
	public void menuOrderNotify() {
		utilPref.setOrderType(3);
		FrTemplates frTemplates = (FrTemplates) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (!(frTemplates==null)) {
            if (!(frTemplates.getView()==null)) {
                frTemplates.resumeFr();
            }
        }
		MenuItem it = menuAct.findItem(R.id.order);
		it.setIcon(R.drawable.ic_action_order_notify);
	}

	@Override
	public void menuOrderGroup() {
		utilPref.setOrderType(2);
		FrTemplates frTemplates = (FrTemplates) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (!(frTemplates==null)) {
            if (!(frTemplates.getView()==null)) {
                frTemplates.resumeFr();
            }
        }
		MenuItem it = menuAct.findItem(R.id.order);
		it.setIcon(R.drawable.ic_action_order2);
	}

	public void onBackPressed() {
		// An open menu is closed first. Otherwise a press more than 4000 ms after the last
		// recorded one shows the toast and records the time, and a press inside the window exits.
		// Example: with the toast shown at t=10000, a press at 12500 gives 10000 < 8500, false, so
		// the screen exits. A press at 15000 gives 10000 < 11000, true, so the toast shows again.
		if (slMenu.isMenuShowing()) {
			slMenu.showContent();
		} else if ((lastBackPressTime < System.currentTimeMillis() - 4000)) {
            toast = Toast.makeText(this, "Нажмите Выйти ещё раз, чтобы закрыть приложение", 4000);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();

        }
        else {
            if (toast != null) {
                toast.cancel();
            }
            super.onBackPressed();
        }
	}

	/**
	 * Maps positions 1 to 7 to new section fragments. Any other position is ignored and leaves the
	 * screen unchanged.
	 */
	public void setMenuItem(int pos) {
		Fragment newContent = null;
		switch (pos) {
		case 1:
			newContent = new FrServices();
			break;
		case 2:
			newContent = new FrTemplates();
			break;
		case 3:
			newContent = new FrWalletsCards();
			break;
		case 4:
			newContent = new FrReports();
			break;
		case 5:
			newContent = new FrTerminals();
			break;
		case 6:
			newContent = new FrNotifications();
			break;
		case 7:
			newContent = new FrSettings();
			break;
		}
		if (newContent != null) {
			switchContent(newContent, pos);
		}
	}
	

 
	private void switchContent(Fragment fragment, int currentFr) {
		// The fragment is replaced only when the section changes. Picking the current section
		// again skips the transaction and event but still rebuilds the menu and closes the sliding
		// menu. The subtitle is cleared so the previous section's text does not carry over.
		if (app.currentFragmentGlobal != currentFr) {
            setSubTitle(null);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
			// Updated before `sendFlurryEvent` and before the menu rebuild below, both of which
			// run after the new section is recorded.
			app.currentFragmentGlobal = currentFr;
			sendFlurryEvent();
		}
		// Same mapping as `menuInflate`: 5, 6, 2 and 1 get their own menus, and everything else,
		// including 7, gets the default.
		if (menuAct != null) {
			menuAct.clear();
			if (app.currentFragmentGlobal == 5) {
				getSupportMenuInflater().inflate(R.menu.m_main_terminal_list, menuAct);
			} else if (app.currentFragmentGlobal == 6) {
				getSupportMenuInflater().inflate(R.menu.m_main_notifications, menuAct);
			} else if (app.currentFragmentGlobal == 2) {
				getSupportMenuInflater().inflate(R.menu.m_upd_sup_ex_templ, menuAct);
				MenuItem it = menuAct.findItem(R.id.order);
				it.setIcon(getOrderIcon());
			} else if (app.currentFragmentGlobal == 1) {
				getSupportMenuInflater().inflate(R.menu.m_upd_ex_qr, menuAct);
			} else {
				getSupportMenuInflater().inflate(R.menu.m_upd_ex, menuAct);
			}
		}
		// Posts the close to the main thread 50 ms later instead of closing the menu inside this
		// call.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				slMenu.showContent();
			}
		}, 50);

	}

	/**
	 * Unknown stored order types fall back to the simple-order icon.
	 */
	private int getOrderIcon() {
		int icon = R.drawable.ic_action_order1;
		switch (utilPref.getOrderType()) {
		case 1:
			icon = R.drawable.ic_action_order1;
			break;
		case 2:
			icon = R.drawable.ic_action_order2;
			break;
		case 3:
			icon = R.drawable.ic_action_order_notify;
			break;
		}
		return icon;
	}

	public void setTitle(String title) {
		// Uses the action bar fetched in `onCreate`, so this is only valid after `onCreate` has
		// run.
		bar.setTitle(title);
	}

	public void setSubTitle(String subTitle) {
		bar.setSubtitle(subTitle);
	}

	public void setCurrentScreenName(String currentScreenName) {
		this.currentScreenName = currentScreenName;
	}

	@Override
	public void updatedTerm() {
        // Terminal updates reach only section 5.
        if (app.currentFragmentGlobal == 5) {
            FrTerminals frTerminals = (FrTerminals) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(frTerminals==null)) {
                if (!(frTerminals.getView()==null)) {
                    frTerminals.updatedTerm();
                }
            }
        }
	}

	@Override
	public void updatedNotifications() {
		// Notification updates reach only section 6.
		if (app.currentFragmentGlobal == 6) {
			FrNotifications frNotifications = (FrNotifications) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(frNotifications==null)) {
                if (!(frNotifications.getView()==null)) {
                    frNotifications.updatedNotifications();
                }
            }
		}
	}

	@Override
	protected void onDeleteTemplate() {
		// A template deletion result is forwarded only while templates (section 2) are shown.
		if (app.currentFragmentGlobal == 2) {
			FrTemplates frTemplates = (FrTemplates) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(frTemplates==null)) {
                if (!(frTemplates.getView()==null)) {
                    frTemplates.onTemplateDelete();
                }
            }
		}
	}

	@Override
	protected void onWithdraw(String status) {
		// Wallet and card results (withdraw, delete, activation) go only to section 3 and pass the
		// status string through unchanged.
		if (app.currentFragmentGlobal == 3) {
			FrWalletsCards frWalletsCards = (FrWalletsCards) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(frWalletsCards==null)) {
                if (!(frWalletsCards.getView()==null)) {
                    frWalletsCards.onWithdraw(status);
                }
            }
		}
	}

	@Override
	protected void onDeleteCard(String status) {
		if (app.currentFragmentGlobal == 3) {
			FrWalletsCards frWalletsCards = (FrWalletsCards) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(frWalletsCards==null)) {
                if (!(frWalletsCards.getView()==null)) {
                    frWalletsCards.onDeleteCard(status);
                }
            }
		}
	}

	@Override
	protected void onCardActivation(String status) {
		if (app.currentFragmentGlobal == 3) {
			FrWalletsCards frWalletsCards = (FrWalletsCards) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (!(frWalletsCards==null)) {
                if (!(frWalletsCards.getView()==null)) {
                    frWalletsCards.onCardActivation(status);
                }
            }
		}
	}

	@Override
	protected void onNotificationContentGet(String id, String body) {
		// The notification id and body go to section 6. They are dropped if another section is
		// showing.
		if (app.currentFragmentGlobal == 6) {
			FrNotifications frNotifications = (FrNotifications) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (!(frNotifications==null)) {
                if (!(frNotifications.getView()==null)) {
                    frNotifications.onNotificationContentGet(id, body);
                }
            }
		}
	}

	@Override
	protected void onNotificationInvalid() {
		if (app.currentFragmentGlobal == 6) {
			FrNotifications frNotifications = (FrNotifications) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(frNotifications==null)) {
                if (!(frNotifications.getView()==null)) {
                    frNotifications.onNotificationInvalid();
                }
            }
		}
	}

	@Override
	public void menuScanQR() {
		// QR scanning is handled only by the services section (1). The switch has no other cases.
		switch (app.currentFragmentGlobal) {
		case 1:
			FrServices frServices = (FrServices) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(frServices==null)) {
                if (!(frServices.getView()==null)) {
                    frServices.makeQR();
                }
            }
			break;

		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The helper's post-create step must follow the superclass's, once the views exist.
		helper.onPostCreate(savedInstanceState);
	}	
	
	@Override
	    public View findViewById(int id) {
	        // Views not in the above content, such as `menu_frame` placed in the behind view, are
	        // looked up through the helper.
	        View v = super.findViewById(id);
	        if (v != null)
	                return v;
	        return helper.findViewById(id);
	    }	
	
	@Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        helper.onSaveInstanceState(outState);
	    }	
	    
	@Override
	    public void setContentView(int id) {
	        // The three `setContentView` overloads chain from resource to view to view with
	        // full-size params. The last one also registers the view with the helper as the above
	        // content.
	        setContentView(getLayoutInflater().inflate(id, null));
	    }	
	    
		@Override
	    public void setContentView(View v) {
	        setContentView(v, new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
	    }	
	    
		@Override
	    public void setContentView(View v, ViewGroup.LayoutParams params) {
	        super.setContentView(v, params);
	        helper.registerAboveContentView(v, params);
	    }	    
	    
		@Override
	    public void setBehindContentView(int id) {
	        // Behind content goes only to the helper, never to the activity's own content.
	        setBehindContentView(getLayoutInflater().inflate(id, null));
	    }
	    
		@Override
	    public void setBehindContentView(View v) {
	        setBehindContentView(v, new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
	    }	
	    
		@Override
	    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
	        helper.setBehindContentView(v, params);
	    }

		@Override
        public SlidingMenu getSlidingMenu() {
            return helper.getSlidingMenu();
        }
        
		@Override
        public void toggle() {
            helper.toggle();
        }
        
		@Override
        public void showContent() {
            helper.showContent();
        }
        
		@Override
        public void showMenu() {
            helper.showMenu();
        }
        
		@Override
        public void showSecondaryMenu() {
            helper.showSecondaryMenu();
        }
		
		@Override
        public void setSlidingActionBarEnabled(boolean b) {
            helper.setSlidingActionBarEnabled(b);
        }


		@Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // The helper gets the key first. Only keys it does not consume reach the activity's
            // default handling.
            boolean b = helper.onKeyUp(keyCode, event);
            if (b) return b;
            return super.onKeyUp(keyCode, event);
        }

	}
