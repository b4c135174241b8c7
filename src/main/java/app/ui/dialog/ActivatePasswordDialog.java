package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.home.HomeView;

/**
 * First-run activation: the admin password is entered twice and checked as SetKeyDialog checks a
 * key, then handed to HomeView.activate. It offers no cancel button.
 */
public class ActivatePasswordDialog extends SetKeyDialog {

    public ActivatePasswordDialog(Activity activity, final HomeView homeView) {
        super(activity);
        ((TextView) findView(R.id.active_text)).setText(R.string.login_activate_title);
        findView(R.id.cancel_btn).setVisibility(View.GONE);
        setListener(new KeyListener() {
            @Override
            public void onKeySet(String key) {
                homeView.activate(key);
            }
        });
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
