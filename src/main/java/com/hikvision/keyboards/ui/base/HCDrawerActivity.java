/*
 * Base screen for two switchable pages, HCWallActivity and HCLiveActivity, hosted in a drawer
 * layout with a two-row menu, back-home and logout buttons, and speech keyword navigation. The
 * current page index is kept in the "hc_menu_tag" preference. openMenuPage writes it, and the
 * drawer slide handler, the menu click handler and onKeywords read it to highlight the current
 * page or to skip it. Switching pages starts the target screen and finishes this one. While
 * resumed, the screen is AsrManager's KeywordListener. Its logout flow matches DrawerActivity
 * except for the server lookup and the tag values.
 */
package com.hikvision.keyboards.ui.base;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.asr.AsrManager;
import app.asr.KeywordListener;
import app.model.ServerInfo;
import app.model.list.ListItem;
import app.adapter.SettingsIndexAdapter;
import app.ui.dialog.LogoutDialog;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.hcserver.hclive.HCLiveActivity;
import com.hikvision.keyboards.ui.hcserver.hcwall.HCWallActivity;
import com.hikvision.keyboards.ui.login.LoginActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.ArrayList;

public abstract class HCDrawerActivity extends BaseUsbActivity implements
		KeywordListener {
	
	protected DrawerLayout drawerLayout;
	
	protected FrameLayout contentFrame;
	
	private TextView backHomeButton;

	private TextView logoutButton;

	private ListView menuList;

	private SettingsIndexAdapter menuAdapter;

	private ArrayList<ListItem> menuItems;

	private MenuListener menuCallback;

	/**
	 * Row order sets the menu index used by openMenuPage and by "hc_menu_tag": 0 is the wall entry
	 * and 1 the live entry. Rows are {label string, icon drawable} and reach ListItem as column 1
	 * first, then column 0.
	 */
	private int[][] menuEntries = {
			{ R.string.key_board_video_wall,
					R.drawable.keyboard_menu_videowall_selector },
			{ R.string.key_board_live_preview,
					R.drawable.keyboard_menu_live_selector } };
	
	private LogoutDialog logoutDialog;
	
	/**
	 * Time in milliseconds of the last keyword event, whether it was handled or dropped.
	 * onKeywords measures its one-second window from here.
	 */
	private long lastRecognizeTime;

	@Override
	protected void initData() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_base_ismc;
	}

	@Override
	protected void initViews() {
		contentFrame = findViewById(R.id.content_frame_view);
		// createContentView runs before the drawer, button and menu fields are assigned, so an
		// override must not use them.
		contentFrame.addView(createContentView());
		
		backHomeButton = findViewById(R.id.back_home_btn);
		logoutButton = findViewById(R.id.logout_btn);
		drawerLayout = findViewById(R.id.drawer_view);
		menuList = findViewById(R.id.ivms_menu_list);
		menuItems = new ArrayList<>();
		for (int i = 0; i < menuEntries.length; i++) {
			ListItem defaultSelectedItem = new ListItem(menuEntries[i][1],
					menuEntries[i][0]);
			menuItems.add(defaultSelectedItem);
		}
		menuAdapter = new SettingsIndexAdapter(this, menuItems);
		menuList.setAdapter(menuAdapter);

		drawerLayout.setScrimColor(Color.TRANSPARENT);
	}

	protected abstract View createContentView();

	@Override
	protected void initListeners() {
		backHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back-home button unbinds but keeps the server password. Only the dialog path
				// passes true.
				logout(false);
			}
		});
		logoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
		
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int status) {
				
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float offset) {
				// On every slide step this highlights the row of the stored page. A stored index
				// outside 0 to 1 leaves no row selected.
				int viewId = PrefsUtils.getInt("hc_menu_tag");
				updateMenuSelection(viewId);
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				// menuCallback is used without a null check, so subclasses must call
				// setMenuCallback before the drawer opens or closes.
				menuCallback.onMenuOpened();
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				menuCallback.onMenuClosed();
			}
		});
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int viewId = PrefsUtils.getInt("hc_menu_tag");
				CallerLog.logInfoDetailed("onItemClick position --> " + position);
				// Tapping the page already shown only closes the drawer and does not restart that
				// page.
				if (position == viewId) {
					drawerLayout.closeDrawers();
					return;
				}
				
				// Same selection loop as updateMenuSelection: the tapped row ends up selected and
				// every other row cleared.
				for (int i = 0; i < menuItems.size(); i++) {
					ListItem item = menuItems.get(i);
					if (i != position) {
						item.setSelected(false);
					} else {
						item.setSelected(true);
					}
				}
				menuAdapter.notifyDataSetChanged();
				
				// openMenuPage stores the new index and finishes this screen.
				openMenuPage(position);
			}
		});
	}

	/**
	 * Always ends on LoginActivity. When isLogout is true, the server's password is also cleared.
	 */
	private void logout(boolean isLogout) {
		// Same flow as DrawerActivity.logout; only the server key and the tag value differ.
		AsyncRunner.execute(new TaskCallback() {

			@Override
			public void runInBackground() {
				try {
					AppState.getInstance().getBusiness()
							.unbindPlatform(1);
					if (isLogout) {
						ServerInfo channel = AppState
								.getInstance()
								.getStorage()
								.getServer(4);
						if (channel == null) {
							return;
						}
						channel.setPassword("");
						AppState.getInstance().getStorage().saveServer(channel);
					}
				} catch (Exception e) {
					ErrorHelper.getErrCode(e);
				}
			}

			@Override
			public void onFinished() {
				if (isLogout && logoutDialog != null) {
					logoutDialog.dismissDialog();
				}
				LoadingManager.dismiss();
				Intent intent = new Intent(HCDrawerActivity.this, LoginActivity.class);
				// Value 4 goes to both the preference and the intent extra; DrawerActivity writes
				// 2 to the same keys.
				PrefsUtils.putInt("login_history_tag", 4);
				intent.putExtra("intent_tag", 4);
				startActivity(intent);
				finish();
			}

			@Override
			public void onStart() {
				super.onStart();
				LoadingManager.showWithTimeout(activity);
			}
		});
	}

	private void showLogoutDialog() {
		// The dialog and its listener are built only once and reused on later calls.
		if (logoutDialog == null) {
			logoutDialog = new LogoutDialog(HCDrawerActivity.this);
			logoutDialog.setListener(new LogoutDialog.LogoutListener() {

				@Override
				public void onLogout() {
					logout(true);
				}
			});
		}
		logoutDialog.showDialogWindow();
	}
	
	/**
	 * Selects only the row at position and clears the rest. For example, position 1 clears row 0
	 * and selects row 1, and position 5 clears both rows.
	 */
	private void updateMenuSelection(int position) {
		for (int i = 0; i < menuItems.size(); i++) {
			ListItem item = menuItems.get(i);
			if (i != position) {
				item.setSelected(false);
			} else {
				item.setSelected(true);
			}
		}
		menuAdapter.notifyDataSetChanged();
	}

	/**
	 * true locks the drawer closed so it cannot be swiped open; false unlocks it.
	 */
	public void setDrawerLockEnabled(boolean isEnable) {
		if (isEnable) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	public void openDrawer() {
		drawerLayout.openDrawer(Gravity.LEFT);
	}

	public void setMenuCallback(MenuListener menuCallback) {
		this.menuCallback = menuCallback;
	}

	public interface MenuListener {
		void onMenuClosed();
		
		void onMenuOpened();
	}

	public void openMenuPage(int menuIndex) {
		Intent intent = null;
		// Index 1 opens HCLiveActivity and stores 1. Index 0 and any other index open
		// HCWallActivity and store 0, so openMenuPage(5) behaves like openMenuPage(0).
		switch (menuIndex) {
		case 0:
			intent = new Intent(this, HCWallActivity.class);
			PrefsUtils.putInt("hc_menu_tag", 0);
			break;

		case 1:
			intent = new Intent(this, HCLiveActivity.class);
			PrefsUtils.putInt("hc_menu_tag", 1);
			break;
		default:
			intent = new Intent(this, HCWallActivity.class);
			PrefsUtils.putInt("hc_menu_tag", 0);
			break;
		}
		startActivity(intent);
		// This screen finishes, so page switches replace screens instead of stacking them.
		finish();
		// Placed after startActivity and finish so the two animation resources apply to this
		// switch.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	public void onKeywords(String keywords) {
		CallerLog.logInfoDetailed(" BaseHC onRecognizingResult result --> " + keywords);
		long distributeTime = System.currentTimeMillis();
		// A keyword within 1000 ms of the previous event is dropped, and the drop resets the
		// window as well. Example: a keyword handled at t=0 makes events at t=800 and t=1500 both
		// drop, since each comes under 1000 ms after the one before, while an event at t=2600 is
		// handled.
		if (distributeTime - lastRecognizeTime < 1 * 1000) {
			lastRecognizeTime = distributeTime;
			return;
		}
		
		// A keyword for the page already shown is ignored. A string that matches neither keyword
		// only refreshes the timestamp.
		int currentMenuIndex = PrefsUtils.getInt("hc_menu_tag");
		if (keywords.equals("dianshiqiang")) {
			if (currentMenuIndex == 0) {
				lastRecognizeTime = distributeTime;
				return;
			}
			int videoWallMenuTag = 0;
			openMenuPage(videoWallMenuTag);
		} else if (keywords.equals("bendiyulan")) {
			int liveMenuTag = 1;
			if (currentMenuIndex == liveMenuTag) {
				lastRecognizeTime = distributeTime;
				return;
			}
			openMenuPage(liveMenuTag);
		} 
		lastRecognizeTime = distributeTime;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the listener on pause and setting it again on resume limits keyword handling to
		// the resumed screen. Because the old screen's onPause runs before the new screen's
		// onResume, a page switch leaves the new screen registered.
		AsrManager.getInstance().setKeywordListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AsrManager.getInstance().setKeywordListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
}
