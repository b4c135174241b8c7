/*
 * Base screen that places a subclass's content view inside a drawer layout. The layout also holds
 * a one-row side menu, a back-home button and a logout button. initViews adds the subclass content
 * first and then builds the menu, and initListeners wires the buttons and drawer events to the
 * views found there. Both buttons end in the private logout routine, which unbinds in the
 * background, clears a stored server's password on the dialog path, then opens LoginActivity and
 * finishes this screen. Drawer open and close events are forwarded to the MenuListener that a
 * subclass registers.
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

import app.model.ServerInfo;
import app.model.list.ListItem;
import app.adapter.SettingsIndexAdapter;
import app.ui.dialog.LogoutDialog;
import app.util.AsyncRunner;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.ModeConstants;
import com.hikvision.keyboards.ui.login.LoginActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.ArrayList;

public abstract class DrawerActivity extends BaseUsbActivity {
	
	protected DrawerLayout drawerLayout;
	
	protected FrameLayout contentFrame;
	
	private TextView backHomeButton;

	private TextView logoutButton;

	private ListView menuList;

	private SettingsIndexAdapter menuAdapter;

	private ArrayList<ListItem> menuItems;

	private MenuListener menuCallback;

	/**
	 * Each row is {label string, icon drawable}. initViews passes column 1 before column 0 to
	 * ListItem, so keep this order when adding rows.
	 */
	private int[][] menuEntries = {
		{ R.string.key_board_video_wall, R.drawable.keyboard_menu_videowall_selector }
	};
	
	/**
	 * Created on first use by showLogoutDialog and reused after that.
	 */
	private LogoutDialog logoutDialog;

	@Override
	protected void initData() {
		
	}

	@Override
	protected int getLayoutId() {
		// This layout must provide every id looked up in initViews.
		return R.layout.activity_base_ismc;
	}

	@Override
	protected void initViews() {
		contentFrame = findViewById(R.id.content_frame_view);
		// createContentView runs before the drawer, button and menu fields are assigned, so an
		// override must not touch them.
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

		// A transparent scrim leaves the content undimmed while the drawer is open.
		drawerLayout.setScrimColor(Color.TRANSPARENT);
	}

	protected abstract View createContentView();

	@Override
	protected void initListeners() {
		backHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back-home button unbinds without clearing the password. Only the dialog path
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
				// Runs on every slide step. With a single menu row this just keeps row 0
				// highlighted.
				refreshMenuSelection();
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				// menuCallback is used without a null check, so a subclass must call
				// setMenuCallback before the drawer can open or close.
				menuCallback.onMenuOpened();
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				menuCallback.onMenuClosed();
			}
		});
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// Every row only closes the drawer; the click position is not used.
				drawerLayout.closeDrawers();
			}
		});
	}

	/**
	 * Always ends on LoginActivity. When isLogout is true, the server's password is also cleared.
	 */
	private void logout(boolean isLogout) {
		AsyncRunner.execute(new TaskCallback() {

			@Override
			public void runInBackground() {
				try {
					// Exceptions from unbinding or from the storage calls are caught below, so
					// they do not escape the background task.
					AppState.getInstance().getBusiness()
							.unbindPlatform(1);
					if (isLogout) {
						ServerInfo channel = AppState
								.getInstance()
								.getStorage()
								.getServer(ModeConstants
										.getSubCode(102));
						// With no stored server there is nothing to clear, and the task ends
						// without saving.
						if (channel == null)
							return;
						channel.setPassword("");
						AppState.getInstance().getStorage().saveServer(channel);
					}
				} catch (Exception e) {
					ErrorHelper.getErrCode(e);
				}
			}

			@Override
			public void onFinished() {
				// Only the dialog path opened the dialog, so only that path closes it here.
				if (isLogout && logoutDialog != null)
					logoutDialog.dismissDialog();
				LoadingManager.dismiss();
				Intent intent = new Intent(DrawerActivity.this, LoginActivity.class);
				// The same value is written both to preferences and to the intent extra.
				PrefsUtils.putInt("login_history_tag", 2);
				intent.putExtra("intent_tag", 2);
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
		// The dialog and its listener are built once; later calls only show the same dialog again.
		if (logoutDialog == null) {
			logoutDialog = new LogoutDialog(DrawerActivity.this);
			logoutDialog.setListener(new LogoutDialog.LogoutListener() {

				@Override
				public void onLogout() {
					logout(true);
				}
			});
		}
		logoutDialog.showDialogWindow();
	}
	
	private void refreshMenuSelection() {
		// Only row 0 is ever set, and no row is cleared, which is enough while the table has one
		// row. The adapter is then told to redraw.
		menuItems.get(0).setSelected(true);
		menuAdapter.notifyDataSetChanged();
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
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
