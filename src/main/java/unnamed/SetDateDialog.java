/*
 * Dialog for picking a date. newInstance stores a caller-chosen dateId in the arguments and
 * onCreate reads it back. On Save, the picker's day becomes a Calendar that is handed, with that
 * id, to the listener before the dialog closes, and Cancel only dismisses.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.bramerel.filebrowser.filemanagers.R;

import java.util.Calendar;

public class SetDateDialog extends BaseDialogFragment {
    /**
     * Passed back to the listener so one listener can tell several date dialogs apart; it stays 0
     * when there are no arguments.
     */
    private int dateId;
    private OnDateSetListener listener;
    private DatePicker datePicker;

    public static SetDateDialog newInstance(int dateId) {
        final Bundle args = new Bundle();
        args.putInt("dateId", dateId);

        final SetDateDialog frag = new SetDateDialog();
        frag.setArguments(args);
        return frag;
    }

    public interface OnDateSetListener {
        void onDateSet(int dateId, Calendar date);
    }

    public SetDateDialog() {}

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        final Bundle args = getArguments();
        if (args != null) {
            dateId = args.getInt("dateId");
        }
        Logs.verbose(this, "onCreate dateId:", dateId);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        datePicker = rootView.findViewById(R.id.date_picker);
        //do not let user edit
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType buttonType) {
        switch(buttonType) {
            case Positive:
                submitDate();
                break;
            case Negative:
                dialog.dismiss();
                break;
            default:
                super.onButtonClicked(buttonType);
        }
    }

    private void submitDate() {
        Logs.verbose(this, "setDate parentFrag:", getParentFragment());
        final Calendar date = Calendar.getInstance();
        // clear resets every field, so after set the hour, minute, second and millisecond are zero
        // rather than the current time of day; getMonth is already zero-based, as Calendar months
        // are.
        date.clear();
        date.set(datePicker.getYear(),
                datePicker.getMonth(),
                datePicker.getDayOfMonth());

        // The dialog closes whether or not a listener was set.
        if (listener != null) {
            listener.onDateSet(dateId, date);
        }
        dialog.dismiss();
    }

    /**
     * The listener is a plain field, not part of the arguments, so a dialog recreated by the
     * system has none until this is called again.
     */
    public void setListener(final OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] {R.string.save, R.string.cancel};
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_set_date;
    }

    @Override
    public String getDialogTag() {
        return "SetDate";
    }

    @Override
    public int getDialogStyle() {
        return 0;
    }
}
