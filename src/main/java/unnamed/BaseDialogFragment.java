/*
 * Builds a dialog's whole view in code: a vertical layout with a header row (an optional icon and
 * the title), the subclass's layout, and a bar of borderless buttons. The hook getters return 0,
 * an empty array or -1 to mean "none". The inner Controller is installed by the constructor as
 * dialog and works on state shared with the view code. That state is title, which lasts across
 * view recreation, and buttons and buttonListener, which onCreateView fills and onDestroyView
 * clears. A click goes to buttonListener when one is set, otherwise to onButtonClicked.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bramerel.filebrowser.filemanagers.R;

import java.util.EnumMap;

/**
 * Dialog with a title row, the content layout of the subclass and up to three buttons. Labels
 * from getButtonLabels go to Positive, Negative and Neutral in that order; clicks arrive in
 * onButtonClicked. Subclasses reach the dialog through the controller in the field dialog.
 */
public abstract class BaseDialogFragment extends AppCompatDialogFragment implements DialogCallback {

    /**
     * Maps each label index to a button type: index 0 is Positive, 1 is Negative, 2 is Neutral.
     * Labels past the third are ignored.
     */
    private static final ButtonType[] BUTTON_ORDER = {ButtonType.Positive, ButtonType.Negative, ButtonType.Neutral};

    protected DialogController dialog;
    protected DialogListener listener;
    protected String tag;

    /**
     * Holds only the buttons of the current view, so controller calls made while no view exists
     * find nothing and do nothing.
     */
    private final EnumMap<ButtonType, Button> buttons = new EnumMap<>(ButtonType.class);
    /**
     * Read when the click happens, so a listener set after the view exists still takes the clicks.
     */
    private ButtonListener buttonListener;
    private TextView titleView;
    /**
     * Null means the title is still open; the next view creation then takes it from getTitleRes.
     */
    private CharSequence title;

    public BaseDialogFragment() {
        // The constructor installs the controller before any subclass code runs, so dialog is
        // never null unless setController replaces it with null.
        setController(new Controller());
    }

    public int getLayoutRes() {
        return 0;
    }

    public int getTitleRes() {
        return 0;
    }

    public int getIconRes() {
        return 0;
    }

    public int[] getButtonLabels() {
        return new int[0];
    }

    /**
     * Index into getButtonLabels of the button that takes the focus; -1 for none.
     */
    public int getDefaultButtonIndex() {
        return -1;
    }

    public int getBackgroundResId() {
        return 0;
    }

    /**
     * Theme of the dialog window; 0 keeps the default one.
     */
    public int getDialogStyle() {
        return 0;
    }

    public String getDialogTag() {
        // A tag given through setTag wins over the fragment manager's tag.
        return tag != null ? tag : getTag();
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setController(DialogController dialogController) {
        dialog = dialogController;
    }

    /**
     * A button that the subclass does not handle closes the dialog.
     */
    @Override
    public void onButtonClicked(ButtonType button) {
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window title is turned off because onCreateView draws its own header row.
        setStyle(STYLE_NO_TITLE, getDialogStyle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For example, at density 2.0 this is 32 px.
        int padding = dp(16);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, padding, 0, dp(8));
        if (getBackgroundResId() != 0) {
            root.setBackgroundResource(getBackgroundResId());
        }

        LinearLayout header = new LinearLayout(inflater.getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, 0, padding, dp(8));
        if (getIconRes() != 0) {
            ImageView icon = new ImageView(inflater.getContext());
            icon.setImageResource(getIconRes());
            icon.setPadding(0, 0, dp(8), 0);
            header.addView(icon);
        }
        titleView = new TextView(inflater.getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        header.addView(titleView);
        root.addView(header);
        // A title set earlier through the controller's setTitle is kept and is not replaced by
        // getTitleRes.
        if (title == null && getTitleRes() != 0) {
            title = getString(getTitleRes());
        }
        showTitle();

        if (getLayoutRes() != 0) {
            // The root is passed only so the layout's params resolve; the view is then added with
            // height 0 and weight 1, so it fills the space between the header and the bar.
            View content = inflater.inflate(getLayoutRes(), root, false);
            // The horizontal padding replaces the layout's own left and right padding; top and
            // bottom stay as they are.
            content.setPadding(padding, content.getPaddingTop(), padding, content.getPaddingBottom());
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setGravity(Gravity.END);
        bar.setPadding(dp(8), dp(8), dp(8), 0);
        int[] labels = getButtonLabels();
        // Dropped first so a recreated view never holds buttons of the previous view.
        buttons.clear();
        // Shown as Neutral, Negative, Positive from left to right.
        for (int i = Math.min(labels.length, BUTTON_ORDER.length) - 1; i >= 0; i--) {
            final ButtonType type = BUTTON_ORDER[i];
            Button button = new Button(inflater.getContext(), null, android.R.attr.borderlessButtonStyle);
            // Labels are string resource ids. For two labels the loop runs i=1 (Negative), then
            // i=0 (Positive).
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onButtonClicked(type);
                    } else {
                        onButtonClicked(type);
                    }
                }
            });
            buttons.put(type, button);
            bar.addView(button);
        }
        root.addView(bar);

        int defaultIndex = getDefaultButtonIndex();
        // Both bounds are checked so that buttons.get finds a button. For example, index 3 with
        // four labels is skipped, because only three buttons are made.
        if (defaultIndex >= 0 && defaultIndex < labels.length && defaultIndex < BUTTON_ORDER.length) {
            buttons.get(BUTTON_ORDER[defaultIndex]).requestFocus();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the map empty and titleView null, controller calls after the view is gone become
        // no-ops; the title text is kept.
        buttons.clear();
        titleView = null;
    }

    private void showTitle() {
        if (titleView != null) {
            // The header is hidden only when the title is empty and there is no icon, for example
            // a null title with getIconRes 0.
            titleView.setText(title);
            ((View) titleView.getParent()).setVisibility(
                    TextUtils.isEmpty(title) && getIconRes() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; dp(8) at density 1.5 gives 12.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The controller given to subclasses; calls that come before the view exists keep the title
     * and drop the button changes.
     */
    private class Controller implements DialogController {

        @Override
        public DialogController setButtonListener(ButtonListener listener) {
            buttonListener = listener;
            // Returns the controller so calls can be chained.
            return this;
        }

        @Override
        public void setTitle(String text) {
            // Stored even when no view exists yet, so onCreateView shows it later.
            title = text;
            showTitle();
        }

        @Override
        public void setMessageRes(int id) {
            // Does nothing before the view exists. The content layout must contain
            // R.id.tv_message.
            View view = getView();
            if (view != null) {
                ((TextView) view.findViewById(R.id.tv_message)).setText(id);
            }
        }

        @Override
        public void setButtonText(ButtonType type, String text) {
            Button button = buttons.get(type);
            if (button != null) {
                button.setText(text);
            }
        }

        @Override
        public void setButtonEnabled(ButtonType type, boolean enable) {
            Button button = buttons.get(type);
            if (button != null) {
                button.setEnabled(enable);
            }
        }

        @Override
        public void setButtonVisible(ButtonType type, boolean visible) {
            Button button = buttons.get(type);
            if (button != null) {
                button.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void dismiss() {
            // The qualified super call runs the inherited dismiss directly, so a dismiss override
            // in a subclass is not used here.
            BaseDialogFragment.super.dismiss();
        }

        @Override
        public void dismissAllowingStateLoss() {
            BaseDialogFragment.super.dismissAllowingStateLoss();
        }

        @Override
        public FragmentActivity getHostActivity() {
            // Null while the fragment is not attached to an activity.
            return getActivity();
        }
    }
}
