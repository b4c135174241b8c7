/*
 * Shows a selectable list of display resolutions. OtherPresenter supplies the list and the current
 * choice, and also stores the new choice. Both loads are asynchronous and fill the adapter when
 * they arrive. Choosing an item highlights it, tells the listener, stores it and closes the
 * dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SpinnerTextAdapter;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.settings.general.OtherPresenter;

import java.util.List;

/**
 * @Description: 分辨率设置列表对话框
 */
public class ResolutionDialog extends BaseDialog {

    private TextView titleText;
    private ListView resolutionList;

    private SpinnerTextAdapter adapter;
    private ResolutionListener listener;
    /**
     * The presenter answers both loads and, when a listener is set, stores the user's choice.
     */
    private OtherPresenter resolutionStore;

    public ResolutionDialog(Activity activity, OtherPresenter store) {
        this.resolutionStore = store;
        showDialog(activity, R.layout.dlg_set_zone);
    }

    /**
     * The current value and the list of modes load separately and may arrive in either order. If a
     * load fails, nothing happens, which leaves the list empty or with nothing highlighted.
     */
    @Override
    protected void initDialogViews() {
        resolutionStore.loadExResolution(new ItemListener<String>() {
            @Override
            public void onResult(String res) {
                adapter.setSelectedText(res);
            }

            @Override
            public void onFailure(int errCode) {

            }
        });

        resolutionStore.loadResolutionModes(new ItemListener<List<String>>() {
            @Override
            public void onResult(List<String> res) {
                adapter.setItems(res);
            }

            @Override
            public void onFailure(int err) {

            }
        });
    }

    @Override
    protected void initDialogData() {
        resolutionList = findView(R.id.dlg_list);
        titleText = findView(R.id.dlg_title);

        // The title is set in code because the layout is dlg_set_zone, which ZoneDialog also uses.
        titleText.setText(R.string.set_resolution);
        adapter = new SpinnerTextAdapter(activity, R.layout.item_set_spinner_list);
        resolutionList.setAdapter(adapter);
    }

    @Override
    protected void initDialogListeners() {
        contentView.findViewById(R.id.dlg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        resolutionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The highlight is always updated and the dialog always closes. The listener call
                // and setExResolution both happen only when a listener has been set.
                String res = adapter.getItem(position);
                adapter.setSelectedText(res);
                if (listener != null) {
                    listener.onSelected(res);
                    resolutionStore.setExResolution(res);
                }

                dismissDialog();
            }
        });
    }

    public void setListener(ResolutionListener listener) {
        this.listener = listener;
    }

    public interface ResolutionListener {
        void onSelected(String res);
    }
}
