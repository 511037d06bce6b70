/*
 * Lets the user pick text, audio, image or video as the type to open a file as, then starts a
 * background open task with that type for the uri given to newInstance. onViewCreated makes this
 * dialog the click listener of the four option rows. onClick maps the clicked row to a MIME type,
 * dismisses the dialog and builds the request from the stored uri.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;

public class OpenAsDialog extends BaseDialogFragment implements View.OnClickListener {

  /**
   * Parsed once when the class loads and shared by every instance.
   */
  private static final MimeType textType = MimeType.parse("text/plain");
  private static final MimeType audioType = MimeType.parse("audio/*");
  private static final MimeType imageType = MimeType.parse("image/*");
  private static final MimeType videoType = MimeType.parse("video/*");

  public static OpenAsDialog newInstance(Uri uri) {
    Bundle args = new Bundle();
    args.putParcelable("com.filemanager.explorer.URI", uri);
    OpenAsDialog o = new OpenAsDialog();
    o.setArguments(args);
    return o;
  }

  @Override
  public void onClick(View view) {
    MimeType type;
    switch (view.getId()) {
      case R.id.ll_open_as_text: {
        type = textType;
        break;
      }
      case R.id.ll_open_as_audio: {
        type = audioType;
        break;
      }
      case R.id.ll_opan_as_image: {
        type = imageType;
        break;
      }
      case R.id.ll_open_as_video: {
        type = videoType;
        break;
      }
      // Any other view only closes the dialog, without starting a task.
      default: {
        dialog.dismiss();
        return;
      }
    }
    dialog.dismiss();
    try {

      // The cast needs the host activity to be a BaseActivity; on a ClassCastException the error
      // is logged and no task starts, though the dialog is already dismissed.
      BackgroundTask<OpenResults.Result> task = new OpenAsTask((BaseActivity) getActivity(), type);
      task.setRequest(OpenResults.newRequest((Uri) getArguments().getParcelable("com.filemanager.explorer.URI"), false, true));
      task.start();
    } catch (ClassCastException e) {
      Logs.error("OpenAs", e.getMessage(), e);
    }
  }

  @Override
  public int getIconRes() {
    return 0;
  }

  @Override
  public int[] getButtonLabels() {
    return new int[]{R.string.cancel};
  }

  @Override
  public String getDialogTag() {
    return "OpenAs";
  }

  @Override
  public int getTitleRes() {
    return R.string.open;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.dialog_open_as;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    LinearLayout textLayout = (LinearLayout) view.findViewById(R.id.ll_open_as_text);
    LinearLayout audioLayout = (LinearLayout) view.findViewById(R.id.ll_open_as_audio);
    LinearLayout imageLayout = (LinearLayout) view.findViewById(R.id.ll_opan_as_image);
    LinearLayout videoLayout = (LinearLayout) view.findViewById(R.id.ll_open_as_video);
    textLayout.setOnClickListener(this);
    audioLayout.setOnClickListener(this);
    imageLayout.setOnClickListener(this);
      videoLayout.setOnClickListener(this);
  }

  @Override
  public void onButtonClicked(ButtonType type) {
    // Positive only dismisses the dialog, and every other button type is left to the base class.
    switch (type) {
      case Positive:
        dialog.dismiss();
        break;
      default:
        super.onButtonClicked(type);
    }
  }
}
