/*
 * Offers two save types and reports the choice to the listener given at construction, as code 0 or
 * 1. Choosing a type leaves the dialog open and cancel dismisses it; a null listener is tolerated,
 * and then the type taps do nothing.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;

public class SelectSaveTypeDialog extends BaseDialog{
    private SaveTypeListener listener;

    public SelectSaveTypeDialog(Activity context, SaveTypeListener listener) {
        this.listener = listener;
        showDialog(context, R.layout.dlg_select_save_type);
    }

    @Override
    protected void initDialogViews() {

    }

    @Override
    protected void initDialogData() {

    }

    @Override
    protected void initDialogListeners() {

        // contentView is the inflated layout held by BaseDialog, so the listeners are wired from
        // it rather than through findView.
        contentView.findViewById(R.id.dlg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectSaveTypeDialog.this.dismissDialog();
            }
        });

        contentView.findViewById(R.id.type_center_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSaveType(0);
            }
        });
        contentView.findViewById(R.id.type_device_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSaveType(1);
            }
        });
    }

    public interface SaveTypeListener {
        void onSaveType(int type); //0:中心存储; 1:设备存储
    }
}
