package com.bramerel.filebrowser.filemanagers.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * A preference row that acts as a button: a click goes to the button listener with the row's
 * view.
 */
public class ButtonPreference extends Preference {

    private View.OnClickListener listener;
    private View row;

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(false);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        row = view;
    }

    @Override
    protected void onClick() {
        super.onClick();
        if (listener != null) {
            listener.onClick(row != null ? row : new View(getContext()));
        }
    }
}
