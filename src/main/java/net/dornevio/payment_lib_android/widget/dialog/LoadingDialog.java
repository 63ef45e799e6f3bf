/*
 * Builds the loading layout once in the constructor and keeps its title view for later updates.
 */
package net.dornevio.payment_lib_android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import net.dornevio.payment_lib_android.R;

/**
 * A spinner with its title text under it.
 */
public class LoadingDialog extends Dialog {
    private final TextView tvTitle;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_loading);
        tvTitle = findViewById(R.id.tv_loading_title);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout instead of the window title, so BaseActivity's setTitle("")
        // empties the shown text.
        tvTitle.setText(title);
    }
}
