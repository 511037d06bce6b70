/*
 * Builds a small centred screen in code that reports an added account and, when the arguments
 * describe one, offers a button to open it.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;

/**
 * Shown after an account has been added: names the new account, whose shortcut travels in the
 * arguments, and opens it on request.
 */
public class PostAddAccountFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are copied into intent extras so the shortcut parser can read them as it
        // would a launch intent; without arguments no account is known.
        final CloudAccount account = getArguments() == null ? null
                : ShortcutParser.fromIntent(new Intent().putExtras(getArguments()));

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // 16 density-independent pixels converted to pixels, e.g. 32 at density 2.0.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        // With no account the message still shows, with an empty name.
        String name = account == null ? "" : account.resolveName(inflater.getContext());
        message.setText(getString(R.string.account_added, name));
        root.addView(message);

        // The open button only appears when an account could be read.
        if (account != null) {
            Button open = new Button(inflater.getContext());
            open.setText(R.string.open);
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity must be a BaseActivity for this cast.
                    OpenUtils.openTargetDirectly((BaseActivity) requireActivity(), account);
                }
            });
            root.addView(open);
        }
        return root;
    }
}
