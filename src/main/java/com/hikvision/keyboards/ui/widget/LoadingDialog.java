/*
 * Shows a modal dialog using the progress_bar layout, fills its text view with the message given
 * at construction and starts the loading animation in its GifView. The owning Activity is kept so
 * LoadingManager can check whether it is finishing before dismissing.
 */
package com.hikvision.keyboards.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.hikvision.keyboards.R;

public class LoadingDialog extends Dialog {
    String message;

    Activity activity;

    TextView messageView;
    GifView gifView;

    public LoadingDialog(Activity context, String message){
        super(context, R.style.dialog);
        this.activity = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_bar);

        messageView = findViewById(R.id.text);
        if(messageView != null){
            messageView.setText(this.message);
        }

        gifView = findViewById(R.id.wait_gif);
        if(gifView != null) {
            gifView.setMovieResource(R.drawable.loading);
            gifView.setPaused(false);
        }
    }
}
