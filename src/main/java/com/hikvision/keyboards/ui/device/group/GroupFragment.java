/*
 * Shows the user's groups in a grid and handles adding, editing, searching and multi-select
 * deletion through a DeviceListContract presenter, which calls back through the DeviceListView
 * methods. onCreateView creates the presenter, binds the views, attaches listeners and then
 * requests the first load. The grid adapter is built from the presenter's device list, and
 * refreshAdapter asks it to redraw. Two bottom bars mark the mode: operationLayout for normal use
 * and delGroupLayout for delete selection. Item taps and the select-all label behave differently
 * in each mode.
 */
package com.hikvision.keyboards.ui.device.group;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.GroupCardAdapter;
import app.ui.dialog.EditGroupDialog;
import app.ui.dialog.MessageDialog;
import app.util.AppUtil;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class GroupFragment extends Fragment implements View.OnClickListener, DeviceListView {
    private DeviceListContract presenter;
    private LinearLayout rootLayout;
    private EditText searchEdit;
    private ImageView searchButton;
    private LinearLayout operationLayout;
    private ImageView addGroupButton;
    private ImageView delGroupButton;
    private RelativeLayout delGroupLayout;
    private TextView cancelText;
    private TextView delText;
    private TextView selectAllText;
    private TextView groupNullText;
    private GridView groupListGrid;
    /**
     * Built once in initViews from presenter.getDeviceList(). Grid positions index into it, and
     * its selection count is compared with that list's size to pick the select-all label.
     */
    private GroupCardAdapter adapter;
    /**
     * Holds the most recent edit dialog. Each add-button press or item tap replaces it with a new
     * one.
     */
    private EditGroupDialog groupTask;

    /**
     * Needs rootLayout inflated and presenter created first, because it looks up views in
     * rootLayout and builds the adapter from the presenter's list. The delete action starts
     * disabled until something is selected.
     */
    private void initViews(){
        searchEdit = rootLayout.findViewById(R.id.group_search_edit);
        searchButton = rootLayout.findViewById(R.id.group_search_btn);
        operationLayout = rootLayout.findViewById(R.id.operation_layout);
        addGroupButton = rootLayout.findViewById(R.id.add_group_btn);
        delGroupButton = rootLayout.findViewById(R.id.del_group_btn);
        delGroupLayout = rootLayout.findViewById(R.id.del_group_layout);
        cancelText = rootLayout.findViewById(R.id.cancel_text);
        delText = rootLayout.findViewById(R.id.del_text);
        delText.setEnabled(false);
        selectAllText = rootLayout.findViewById(R.id.select_all_text);
        groupNullText = rootLayout.findViewById(R.id.group_null_text);
        groupListGrid = rootLayout.findViewById(R.id.group_list_grid);
        adapter = new GroupCardAdapter(presenter.getDeviceList());
        groupListGrid.setAdapter(adapter);
    }

    /**
     * Stores the integer 2 under device_fragment_tag_key in the arguments. This class never reads
     * that key itself.
     */
    public static GroupFragment newInstance(){
        GroupFragment fragment = new GroupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("device_fragment_tag_key", 2);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run after initViews, since every listener is attached to a view that method looks up.
     */
    private void initListeners(){
        addGroupButton.setOnClickListener(this);
        delGroupButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        delText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search box ends a search. Only when the text becomes empty and a
                // search is active does it reload the full list and drop the search flag. Typing
                // without pressing the search button does nothing here.
                if(TextUtils.isEmpty(s.toString()) && presenter.isSearchActive()){
                    presenter.reloadDevices();
                    presenter.setSearchActive(false);
                }
            }
        });
        groupListGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In delete mode a tap toggles that item's selection instead of opening the
                // editor, and the delete action is enabled only while at least one item is
                // selected.
                if(delGroupLayout.getVisibility() == View.VISIBLE){
                    adapter.toggleItem(position);
                    delText.setEnabled(adapter.countSelected() > 0);
                    // The label follows the selection count. With 4 groups, selecting the fourth
                    // shows unselect_all; deselecting one again (3 of 4) shows select_all.
                    if(adapter.countSelected() == presenter.getDeviceList().size()){
                        selectAllText.setText(R.string.unselect_all);
                    }
                    if(adapter.countSelected() < presenter.getDeviceList().size()){
                        selectAllText.setText(R.string.select_all);
                    }
                }else{
                    // Outside delete mode a tap opens the editor for that item. A tap that
                    // AppUtil.isRapidClick flags returns before any dialog is made.
                    SoftInputUtils.hideKeyboardForActivity(getActivity());
                    if(AppUtil.isRapidClick()){
                        return;
                    }
                    GroupItem groupItem = (GroupItem) adapter.getItem(position);
                    // The presenter is told the current item before the dialog is built, and the
                    // dialog is registered with the presenter only after it is shown. This path
                    // passes 1 to EditGroupDialog; the add button passes 0.
                    presenter.setCurrentDevice(groupItem);
                    groupTask = new EditGroupDialog(getActivity(), presenter, 1);
                    groupTask.showDialogWindow();
                    presenter.setListeners(groupTask);
                }
            }
        });
    }

    @Override
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataChanged() {
        // Returns the screen to normal mode by showing the operation bar and hiding the delete
        // bar. Adapter flags and selections are not reset here.
        operationLayout.setVisibility(View.VISIBLE);
        delGroupLayout.setVisibility(View.GONE);
    }

    @Override
    public void setEmptyVisible(boolean empty) {
        groupNullText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAddEnabled(boolean enabled) {
        addGroupButton.setEnabled(enabled);
    }

    @Override
    public void setListVisible(boolean visible) {
        // Despite the name, this only enables or disables the delete-group button.
        delGroupButton.setEnabled(visible);
    }

    public void showLoading() {
        LoadingManager.showWithTimeout(getActivity());
    }

    @Override
    public void execute() {
        // Closes the indicator that showLoading opens before a confirmed delete.
        LoadingManager.dismiss();
    }

    @Override
    public void showPendingDialog() {
        // Clearing the box fires the TextWatcher above, so if a search was active, the full list
        // is reloaded as a side effect.
        searchEdit.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The presenter must exist before initViews, which builds the adapter from its list. The
        // first load is requested only after listeners are attached.
        presenter = new DeviceListPresenter(this);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_group, container, false);
        initViews();
        initListeners();
        presenter.reloadDevices();
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        // Every click hides the soft keyboard first, including clicks that then return early.
        SoftInputUtils.hideKeyboardForActivity(getActivity());
        switch (v.getId()){
            case R.id.add_group_btn:
                if(AppUtil.isRapidClick()){
                    return;
                }
                groupTask = new EditGroupDialog(getActivity(), presenter, 0);
                groupTask.showDialogWindow();
                presenter.setListeners(groupTask);
                break;
            case R.id.del_group_btn:
                // Enters delete mode: swaps the bars, sets the adapter's all-items flag and resets
                // the label to select_all.
                operationLayout.setVisibility(View.GONE);
                delGroupLayout.setVisibility(View.VISIBLE);
                adapter.setAllFlag(true);
                selectAllText.setText(R.string.select_all);
                break;
            case R.id.del_text:
                if(AppUtil.isRapidClick()){
                    return;
                }
                // With nothing selected, a warning toast is shown and no confirmation dialog
                // opens.
                if(adapter.countSelected() <= 0){
                    ToastUtils.showWarnResource(R.string.err_del_group_hint);
                    return;
                }

                final MessageDialog dialog = new MessageDialog(getActivity());
                dialog.setTitleText(R.string.del_group);
                dialog.setMessageText(R.string.group_del_hint);
                dialog.setConfirmTextColor(R.drawable.text_logout_selector);
                dialog.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(MessageDialog messageDlg) {
                        // Deletion starts only after confirmation. The loading indicator is shown
                        // and the delete action disabled before presenter.deleteCheckedDevices
                        // runs.
                        showLoading();
                        delText.setEnabled(false);
                        presenter.deleteCheckedDevices();
                        messageDlg.dismissDialog();
                    }
                });
                dialog.showDialogWindow();
                break;
            case R.id.cancel_text:
                // Leaves delete mode and clears every selection, undoing what del_group_btn set.
                operationLayout.setVisibility(View.VISIBLE);
                delGroupLayout.setVisibility(View.GONE);
                delText.setEnabled(false);
                adapter.setAllFlag(false);
                adapter.selectAll(false);
                break;
            case R.id.select_all_text:
                // The label's current text is the only record of which action comes next. Showing
                // select_all selects everything and flips the label to unselect_all; otherwise
                // everything is deselected and the label flips back.
                if(selectAllText.getText().toString().equals(getString(R.string.select_all))){
                    delText.setEnabled(true);
                    adapter.selectAll(true);
                    selectAllText.setText(R.string.unselect_all);
                }else{
                    delText.setEnabled(false);
                    adapter.selectAll(false);
                    selectAllText.setText(R.string.select_all);
                }
                break;
            case R.id.group_search_btn:
                String filter = searchEdit.getText().toString();
                // An empty filter does nothing. Returning to the full list happens through the
                // text watcher when the box is cleared.
                if(TextUtils.isEmpty(filter)){
                    return;
                }
                presenter.searchGroups(filter);
                SoftInputUtils.hideKeyboardForActivity(getActivity());
                break;
        }
    }
}
