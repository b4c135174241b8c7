/*
 * Shows a grid of user cards with search, add and a multi-select delete mode, and hands all data
 * work to a UserPresenter while implementing UserView so the presenter can toggle buttons, switch
 * bars, redraw the grid and end loading. onCreate builds the presenter, gives the adapter the
 * presenter's user list, then asks for a refresh; notifyDataChanged redraws from that list.
 * Adding, entering delete mode and editing any card except position 0 each first pass a
 * VerifyAdminDialog. Delete mode is detected by the delete bar's visibility, and the select-all
 * label text serves as the select-all state.
 */
package com.hikvision.keyboards.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.UserCardAdapter;
import app.ui.dialog.AddUserDialog;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.UserInfoDialog;
import app.ui.dialog.VerifyAdminDialog;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.SoftInputUtils;
import app.setup.security.InputValidator;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseKeyBoardActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class UserActivity extends BaseKeyBoardActivity implements View.OnClickListener,
        UserView, BaseKeyBoardActivity.DrawerStateListener {

    private LinearLayout operationLayout;
    private RelativeLayout delUserLayout;
    private EditText searchEdit;
    private ImageView menuButton;
    private ImageView searchButton;
    private ImageView addButton;
    private ImageView delButton;
    private TextView cancelText;
    private TextView delText;
    private TextView selectAllText;

    private GridView userGrid;

    private UserPresenter presenter;
    private UserCardAdapter userAdapter;

    /**
     * Replaced by each add, delete-mode or edit click, so only the latest verification dialog is
     * held.
     */
    private VerifyAdminDialog confirmDialog;
    private AddUserDialog addUserDialog;
    private UserInfoDialog editUserDialog;

    @Override
    public void setAddButtonEnabled(Boolean enabled) {
        addButton.setEnabled(enabled);
    }

    @Override
    public void setDelButtonEnabled(Boolean enabled) {
        delButton.setEnabled(enabled);
    }

    /**
     * Whatever the argument, the delete bar is hidden, so this always leaves the delete-mode bar
     * off screen.
     */
    @Override
    public void setOperationVisible(Boolean visible) {
        if (visible == false) {
            operationLayout.setVisibility(View.GONE);
        } else  {
            operationLayout.setVisibility(View.VISIBLE);
        }
        delUserLayout.setVisibility(View.GONE);
    }

    /**
     * The adapter reads the list handed over in onCreate, so this redraws whatever the presenter
     * has put in it.
     */
    @Override
    public void notifyDataChanged() {
        userAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMenuClosed() {
        menuButton.setSelected(false);
    }

    @Override
    public void onMenuOpened() {
        menuButton.setSelected(true);
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_user, null);
    }

    /**
     * Every finger lift anywhere on the screen hides the soft keyboard; the event is still passed
     * on, so taps reach their views as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            SoftInputUtils.hideKeyboardForActivity(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showLoading() {
        LoadingManager.showWithTimeout(this);
    }

    /**
     * Closes the loading indicator that showLoading opened, for example after deleteSelectedUsers
     * started from the delete confirmation.
     */
    @Override
    public void execute() {
        LoadingManager.dismiss();
    }

    @Override
    public void clearSearchText() {
        searchEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any button acts, so a dialog never opens under an open
        // keyboard.
        SoftInputUtils.hideKeyboardForActivity(this);
        switch (v.getId()) {
            case R.id.menu_btn:
                openDrawer();
                break;

            case R.id.user_search_btn: {
                // The query is trimmed, so "  bob " searches for "bob", and an empty or blank
                // query does nothing.
                String name = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                presenter.searchUsers(name);
                break;
            }

            case R.id.add_user_btn:
                // isRapidClick drops repeated taps that come too quickly, so one burst of taps
                // opens only one verification dialog.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                confirmDialog = new VerifyAdminDialog(activity);
                confirmDialog.showDialogWindow();
                // The add dialog is created only after admin verification succeeds, and
                // attachDialog hands it to the presenter.
                confirmDialog.setSuccessListener(new VerifyAdminDialog.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        addUserDialog = new AddUserDialog(activity, presenter);
                        addUserDialog.showDialogWindow();
                        presenter.attachDialog(addUserDialog);
                    }
                });
                break;

            case R.id.del_user_btn:
                confirmDialog = new VerifyAdminDialog(activity);
                confirmDialog.showDialogWindow();
                // On success the bottom bar switches to the delete bar, the presenter enters
                // delete mode, every card becomes selectable and the label resets to select_all.
                confirmDialog.setSuccessListener(new VerifyAdminDialog.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        operationLayout.setVisibility(View.GONE);
                        delUserLayout.setVisibility(View.VISIBLE);
                        presenter.enterDeleteMode();
                        userAdapter.setAllEnabled(true);
                        selectAllText.setText(R.string.select_all);
                    }
                });
                break;

            // Cancel undoes entering delete mode: it restores the bottom bar, leaves delete mode,
            // disables the delete button and the cards, and clears every selection.
            case R.id.cancel_text:
                operationLayout.setVisibility(View.VISIBLE);
                delUserLayout.setVisibility(View.GONE);
                presenter.exitDeleteMode();
                delText.setEnabled(false);
                userAdapter.setAllEnabled(false);
                userAdapter.selectAll(false);
                break;

            case R.id.del_text: {
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // At least one card must be selected; otherwise a warning is shown and no
                // confirmation dialog opens.
                if (userAdapter.getSelectedCount() <= 0) {
                    ToastUtils.showWarnResource(R.string.err_switch_user);
                    return;
                }
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setTitleText(R.string.del_user);
                messageDialog.setMessageText(R.string.user_del_hint);
                messageDialog.setConfirmTextColor(R.drawable.text_logout_selector);
                // On confirm the loading indicator is shown and the delete button disabled before
                // the presenter deletes, so the button cannot be pressed again while the deletion
                // runs; execute later closes the indicator.
                messageDialog.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(MessageDialog messageDialog) {
                        showLoading();
                        delText.setEnabled(false);
                        presenter.deleteSelectedUsers();
                        messageDialog.dismissDialog();
                    }
                });
                messageDialog.showDialogWindow();
                break;
            }

            case R.id.select_all_text: {
                // The current label decides the direction: if it reads select_all, every card is
                // selected, delete is enabled and the label becomes unselect_all; otherwise all
                // selections are cleared, delete is disabled and the label returns to select_all.
                if (selectAllText.getText().toString().equals(getString(R.string.select_all))) {
                    delText.setEnabled(true);
                    userAdapter.selectAll(true);
                    selectAllText.setText(R.string.unselect_all);
                } else {
                    delText.setEnabled(false);
                    userAdapter.selectAll(false);
                    selectAllText.setText(R.string.select_all);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is given this view, and the adapter is built on the presenter's own list
        // so that refreshUsers and notifyDataChanged update what the grid shows. userGrid must
        // already be found at this point, so the lookup in initViews has to have run within
        // super.onCreate.
        presenter = new UserPresenterImpl(this);
        userAdapter = new UserCardAdapter(presenter.getUsers());

        userGrid.setAdapter(userAdapter);
        presenter.refreshUsers();
    }

    @Override
    protected void initViews() {
        super.initViews();
        operationLayout = findViewById(R.id.operation_layout);
        delUserLayout = findViewById(R.id.del_user_layout);
        searchEdit = findViewById(R.id.user_search_edit);
        menuButton = findViewById(R.id.menu_btn);
        searchButton = findViewById(R.id.user_search_btn);
        addButton = findViewById(R.id.add_user_btn);
        delButton = findViewById(R.id.del_user_btn);
        cancelText = findViewById(R.id.cancel_text);
        delText = findViewById(R.id.del_text);
        // The delete text starts disabled and is enabled only once some card is selected.
        delText.setEnabled(false);
        selectAllText = findViewById(R.id.select_all_text);

        userGrid = findViewById(R.id.user_list_grid);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The drawer listener drives the menu button's selected state through onMenuOpened and
        // onMenuClosed.
        setDrawerStateListener(this);
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        delButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        delText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                if (name.length() > 0) {
                    if (InputValidator.containsChinese(name)) {
                        // Scans from the end and deletes only the last Chinese character found;
                        // the delete fires this watcher again, so each pass removes one more until
                        // none are left. For "a中b文" the first pass deletes 文, the next deletes 中,
                        // leaving "ab".
                        for (int index = s.length() - 1; index >= 0; index--) {
                            if (InputValidator.containsChinese(String.valueOf(s.charAt(index)))) {
                                s.delete(index, index + 1);
                                return;
                            }
                        }
                    }
                }

                // When the box becomes empty while a search is active, the full list is reloaded
                // and the search flag cleared, so clearing the text undoes a search.
                if (TextUtils.isEmpty(name) && presenter.isSearching()) {
                    presenter.refreshUsers();
                    presenter.setSearching(false);
                }
            }
        });

        userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A visible delete bar means delete mode, where a tap toggles that card's
                // selection instead of opening an editor.
                if (delUserLayout.getVisibility() == View.VISIBLE) {
                    userAdapter.toggleItem(position);
                    // With 3 users, selecting 1 enables delete and keeps the label select_all;
                    // selecting all 3 switches it to unselect_all; deselecting the last one
                    // disables delete again.
                    if (userAdapter.getSelectedCount() > 0) {
                        delText.setEnabled(true);
                    } else {
                        delText.setEnabled(false);
                    }

                    if (userAdapter.getSelectedCount() < presenter.getUsers().size()) {
                        selectAllText.setText(R.string.select_all);
                    }

                    if (userAdapter.getSelectedCount() == presenter.getUsers().size()) {
                        selectAllText.setText(R.string.unselect_all);
                    }
                } else {
                    SoftInputUtils.hideKeyboardForActivity(UserActivity.this);
                    if (AppUtil.isRapidClick()) {
                        return;
                    }

                    CallerLog.logInfoSimple("mUserGridView click position --> " + position);
                    // Position 0 opens the editor directly, while any other card needs admin
                    // verification first; both paths select the user on the presenter, show a
                    // UserInfoDialog filled with the name and role, and hand it to the presenter.
                    if (position != 0) {
                        confirmDialog = new VerifyAdminDialog(activity);
                        confirmDialog.showDialogWindow();
                        confirmDialog.setSuccessListener(new VerifyAdminDialog.OnSuccessListener() {
                            @Override
                            public void onSuccess() {
                                // position is final so the callback can read the tapped card once
                                // verification completes.
                                UserInfo userInfo = (UserInfo) userAdapter.getItem(position);
                                presenter.selectUser(userInfo);

                                editUserDialog = new UserInfoDialog(UserActivity.this, presenter);
                                editUserDialog.show();
                                editUserDialog.setUserInfo(userInfo.getName(), userInfo.getRole());
                                presenter.attachDialog(editUserDialog);
                            }
                        });
                    } else {
                        UserInfo userInfo = (UserInfo) userAdapter.getItem(position);
                        presenter.selectUser(userInfo);

                        editUserDialog = new UserInfoDialog(UserActivity.this, presenter);
                        editUserDialog.show();
                        editUserDialog.setUserInfo(userInfo.getName(), userInfo.getRole());
                        presenter.attachDialog(editUserDialog);
                    }
                }
            }
        });
    }
}
