/*
 * Shows a dlg_normal dialog with a title, a message, and confirm and cancel buttons. Cancel
 * dismisses it; confirm passes the dialog to a ConfirmListener, which decides whether to dismiss.
 * The three-argument constructor resolves the string resources before calling showDialog. The
 * setters return the dialog so calls can be chained.
 */
package app.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;

import android.support.v4.content.ContextCompat;

public class MessageDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleText;
    private TextView messageText;
    private TextView confirmBtn;
    private TextView cancelBtn;
    private ConfirmListener listener;
    private String titleString;
    private String messageString;

    public interface ConfirmListener {
        void onConfirm(MessageDialog dialog);
    }

    public MessageDialog(Activity activity) {
        this.showDialog(activity, R.layout.dlg_normal);
    }

    /**
     * The strings are resolved before showDialog is called. With the one-argument constructor they
     * stay null, and initDialogViews leaves the layout's own text in place.
     */
    public MessageDialog(Activity activity, int title, int message) {
        titleString = activity.getString(title);
        messageString = activity.getString(message);
        this.showDialog(activity, R.layout.dlg_normal);
    }

    @Override
    protected void initDialogViews() {
        if (!TextUtils.isEmpty(titleString)) {
            titleText.setText(titleString);
        }
        if (!TextUtils.isEmpty(messageString)) {
            messageText.setText(messageString);
        }
    }

    @Override
    protected void initDialogData() {
        titleText = findView(R.id.dlg_title);
        messageText = findView(R.id.dlg_text);
        confirmBtn = findView(R.id.dlg_confirm);
        cancelBtn = findView(R.id.dlg_cancel);
    }

    @Override
    protected void initDialogListeners() {
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * The colour is resolved as a ColorStateList through the activity inherited from BaseDialog,
     * so colorId may name a plain colour or a colour selector.
     */
    public MessageDialog setConfirmTextColor(int colorId) {
        confirmBtn.setTextColor(ContextCompat.getColorStateList(activity, colorId));
        return this;
    }

    public MessageDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public MessageDialog setMessageText(int stringId) {
        messageText.setText(stringId);
        return this;
    }

    public MessageDialog setTitleText(int stringId) {
        titleText.setText(stringId);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_confirm:
                // With no listener set, confirm does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onConfirm(this);
                }
                break;
            case R.id.dlg_cancel:
                dismissDialog();
                break;
        }
    }

}
