/*
 * Dialog shown after an unexpected failure, offering Retry or Cancel for a Future. The future
 * travels through ObjectCache under a key stored in the arguments, is collected in onCreate, and
 * is started again when Retry is pressed.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.futures.Future;

/**
 * Dialog offering to retry a failed operation.
 */
public class UnknownExceptionDialog extends BaseDialogFragment {
    private Future<?> pendingFuture;

    public UnknownExceptionDialog() {
    }

    public static UnknownExceptionDialog newInstance(Future<?> future) {
        // The Future is parked in ObjectCache, and only its long key goes into the arguments
        // Bundle.
        final long cacheKey = ObjectCache.put(future);
        final Bundle args = new Bundle();
        args.putLong("future.cache", cacheKey);
        final UnknownExceptionDialog dialog = new UnknownExceptionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.retry, R.string.cancel };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        if (args != null) {
            pendingFuture = (Future<?>) ObjectCache.get(args.getLong("future.cache"));
            // The key is removed once it has been read, so a later onCreate on the same arguments
            // finds no key to read.
            args.remove("future.cache");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView message = (TextView) view.findViewById(R.id.tv_message);
        message.setText(R.string.unknown_exception_occurred);
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        switch (button) {
            case Positive:
                // Without a future, Retry only dismisses the dialog, the same as Cancel. Other
                // buttons go to the superclass.
                if (pendingFuture != null) {
                    pendingFuture.start();
                }
                dialog.dismiss();
                break;

            case Negative:
                dialog.dismiss();
                break;

            default:
                super.onButtonClicked(button);
        }
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public String getDialogTag() {
        return "UnknownException";
    }

    @Override
    public int getTitleRes() {
        return R.string.operation_failed;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }
}
