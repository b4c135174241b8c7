/*
 * Holds a style value and an AlertDialog for subclasses to share.
 */
package com.hikvision.keyboards.ui.base;

import android.app.AlertDialog;

public abstract class AlertDialogBase {
    protected int style;

    protected AlertDialog dialog;
}
