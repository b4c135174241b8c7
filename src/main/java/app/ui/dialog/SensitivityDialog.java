/*
 * Lets the user choose the joystick sensitivity from a list of labels taken from a string array,
 * and applies each choice through OtherPresenter.setJoystickSensitivity. On opening, it reapplies
 * the stored choice, or a default when none is stored. A row is marked in the list only after the
 * presenter reports success, both on opening and when a row is tapped. List positions double as
 * indexes into GeneralSettingsPresenterImpl.joystickSensitivityValues, so the string array and
 * that table must line up. The SensitivityListener gets the label text of each choice that was
 * applied.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SpinnerListAdapter;
import app.util.PrefsUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.ModeConstants;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.settings.general.GeneralSettingsPresenterImpl;
import com.hikvision.keyboards.ui.settings.general.OtherPresenter;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.Arrays;

public class SensitivityDialog extends BaseDialog {

    private TextView titleText;
    private ListView listView;

    private SpinnerListAdapter sensitivityAdapter;
    /**
     * Carries out each change and reports back through ItemListener: onResult updates the list,
     * and onFailure shows an error toast.
     */
    private OtherPresenter device;

    private SensitivityListener listener;

    public SensitivityDialog(Activity activity, OtherPresenter device) {
        this.device = device;

        showDialog(activity, R.layout.dlg_set_sensitivity);
    }

    /**
     * Needs the adapter from initDialogData. The stored value is a list position, not the raw
     * sensitivity, and it is read without a range check, so it must be a valid index into both
     * joystickSensitivityValues and the label list. This code reads the preference but never
     * writes it.
     */
    @Override
    protected void initDialogViews() {
        sensitivityAdapter.setItems(Arrays.asList(
                activity.getResources().getStringArray(R.array.joystick_sensitivity)));

        // -1: nothing stored yet, fall back to the default sensitivity
        if (PrefsUtils.getIntOrMinusOne("joystick_sensitivity") == -1) {
            // With nothing stored, ModeConstants.primaryState is sent as the value and also used
            // as the row to mark.
            device.setJoystickSensitivity(ModeConstants.primaryState, new ItemListener<Integer>() {
                @Override
                public void onFailure(int code) {
                    ToastUtils.showWarnResource(R.string.err_jni_operation_fail);
                }

                @Override
                public void onResult(Integer data) {
                    sensitivityAdapter.setSelectedIndex(ModeConstants.primaryState);
                    if (listener != null) {
                        listener.onSensitivitySelected(sensitivityAdapter.getItems().get(ModeConstants.primaryState));
                    }
                }
            });
        } else {
            // Final so that the callback can capture it. For example, a stored 2 sends
            // joystickSensitivityValues[2], and on success marks row 2 and reports that row's
            // label.
            final int finalPosition = PrefsUtils.getIntOrMinusOne("joystick_sensitivity");
            device.setJoystickSensitivity(GeneralSettingsPresenterImpl.joystickSensitivityValues[finalPosition], new ItemListener<Integer>() {
                @Override
                public void onFailure(int code) {
                    ToastUtils.showWarnResource(R.string.err_jni_operation_fail);
                }

                @Override
                public void onResult(Integer data) {
                    sensitivityAdapter.setSelectedIndex(finalPosition);
                    if (listener != null) {
                        listener.onSensitivitySelected(sensitivityAdapter.getItems().get(finalPosition));
                    }
                }
            });
        }
    }

    @Override
    protected void initDialogData() {
        listView = findView(R.id.dlg_list);

        titleText = findView(R.id.dlg_title);
        titleText.setText(R.string.set_joystick_sensitivity);

        sensitivityAdapter = new SpinnerListAdapter(activity, R.layout.item_set_spinner_list);
        listView.setAdapter(sensitivityAdapter);
    }

    @Override
    protected void initDialogListeners() {
        View cancelButton = contentView.findViewById(R.id.dlg_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped position maps through the value table, so tapping row 0 sends
                // joystickSensitivityValues[0]. The row is marked and the listener is told only in
                // onResult.
                device.setJoystickSensitivity(GeneralSettingsPresenterImpl.joystickSensitivityValues[position], new ItemListener<Integer>() {
                    @Override
                    public void onFailure(int code) {
                        ToastUtils.showWarnResource(R.string.err_jni_operation_fail);
                    }

                    @Override
                    public void onResult(Integer data) {
                        sensitivityAdapter.setSelectedIndex(position);
                        if (listener != null) {
                            listener.onSensitivitySelected(sensitivityAdapter.getItems().get(position));
                        }
                    }
                });
                // Dismisses right after the request is issued, without waiting for it. If the
                // result arrives later, its toast or listener call happens after the dialog has
                // closed.
                dismissDialog();
            }
        });
    }

    public void setListener(SensitivityListener listener) {
        this.listener = listener;
    }

    public interface SensitivityListener {
        void onSensitivitySelected(String value);
    }

}
