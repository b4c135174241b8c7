package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SpinnerValueAdapter;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.settings.general.GeneralSettingsPresenterImpl;
import com.hikvision.keyboards.ui.settings.general.OtherPresenter;

import java.util.Arrays;

/**
 * Screen-off delay list over R.array.screen_delay_time; position i applies screenDelayValues[i].
 */
public class DelayTimeDialog extends BaseDialog {

    private ListView delayList;
    private SpinnerValueAdapter adapter;
    private DelayTimeListener listener;
    private OtherPresenter presenter;

    public DelayTimeDialog(Activity activity, OtherPresenter presenter) {
        this.presenter = presenter;
        // Shares the dlg_set_zone list layout with ZoneDialog and ResolutionDialog.
        showDialog(activity, R.layout.dlg_set_zone);
    }

    @Override
    protected void initDialogViews() {
        adapter.setItems(Arrays.asList(
                activity.getResources().getStringArray(R.array.screen_delay_time)));
        presenter.loadScreenOffTimeout(new ItemListener<Integer>() {
            @Override
            public void onResult(Integer index) {
                adapter.setSelectedValue(index);
            }

            @Override
            public void onFailure(int errCode) {
            }
        });
    }

    @Override
    protected void initDialogData() {
        delayList = findView(R.id.dlg_list);
        ((TextView) findView(R.id.dlg_title)).setText(R.string.set_screen_delay);
        adapter = new SpinnerValueAdapter(activity, R.layout.item_set_spinner_list);
        delayList.setAdapter(adapter);
    }

    @Override
    protected void initDialogListeners() {
        findView(R.id.dlg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        delayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                adapter.setSelectedValue(position);
                presenter.setScreenOffTimeout(GeneralSettingsPresenterImpl.screenDelayValues[position]);
                if (listener != null) {
                    listener.onDelaySelected(adapter.getItem(position));
                }
                dismissDialog();
            }
        });
    }

    public void setDelayListener(DelayTimeListener listener) {
        this.listener = listener;
    }

    public interface DelayTimeListener {
        void onDelaySelected(String text);
    }
}
