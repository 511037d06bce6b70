package com.bramerel.filebrowser.filemanagers.module.box;

import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FileOpsTest.findEdit;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FileOpsTest.selectAllIn;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.await;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.panel;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest;
import com.bramerel.filebrowser.filemanagers.tools.editor.TextEditorActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.BoxSignInStandIn;
import stubserver.BoxStubServer;
import unnamed.ConfirmDeleteDialog;
import unnamed.DialogCallback;
import unnamed.FileInfoDialog;
import unnamed.LocationShortcut;
import unnamed.NewFolderDialog;
import unnamed.ShortcutManager;

/** A Box account added from home's cloud group through the sign-in, then used in the panel. */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void tearDown() {
    BoxSignInStandIn.signOut();
  }

  /**
   * Sorted so comparisons with a fixed list do not depend on the panel's own order.
   */
  static List<String> names(FilePanelFragment panel) {
    List<String> names = new ArrayList<>();
    for (FileInfo info : panel.getCurrentDisplayingResults()) {
      names.add(info.name);
    }
    Collections.sort(names);
    return names;
  }

  @Test
  public void addFromHomeThenOpenPasteRenameDeleteAndNewFolder() throws Exception {
    new FilePanelTest().grant();
    File root = tmp.newFolder("box");
    Files.write(new File(root, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
    try (BoxStubServer server = new BoxStubServer(root, "tok-1", "Ada")) {
      System.setProperty("box.api.url", server.apiUrl());
      System.setProperty("box.upload.url", server.uploadUrl());
      // Signs in with the token the server was built with.
      BoxSignInStandIn.signIn("tok-1");

      MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, new Intent(Intent.ACTION_MAIN)
          .setClassName(RuntimeEnvironment.getApplication(), MainActivity2.class.getName())).setup().get();
      // The list sits inside the cloud_services view, and either may be missing right after setup,
      // so the lookup yields null until both exist and await retries.
      RecyclerView cloud = await(() -> home.findViewById(R.id.cloud_services) == null ? null
          : (RecyclerView) home.findViewById(R.id.cloud_services).findViewById(R.id.list_shortcuts));
      await(() -> cloud.getAdapter().getItemCount() > 0);
      @SuppressWarnings("unchecked")
      RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) cloud.getAdapter();
      RecyclerView.ViewHolder add = adapter.createViewHolder(cloud, 0);
      // Binds a fresh holder to the last position and clicks it; the test expects this to open the
      // dialog tagged dlg.add.cloud.location.
      adapter.bindViewHolder(add, adapter.getItemCount() - 1);
      add.itemView.performClick();
      DialogFragment services = await(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dlg.add.cloud.location"));
      ListView list = ((AlertDialog) services.getDialog()).getListView();
      // Clicks the row whose text equals the Box label; if no row matches, no activity is started
      // for the next step.
      for (int i = 0; i < list.getCount(); i++) {
        if (home.getString(R.string.box).equals(list.getItemAtPosition(i))) {
          list.performItemClick(null, i, i);
        }
      }

      // The sign-in chain is run by hand. The home screen's intent builds NewBoxLocationActivity,
      // whose for-result intent builds the sign-in page. That page's result code and data are fed
      // back with receiveResult, after which the adding activity finishes.
      Intent signUp = shadowOf(home).getNextStartedActivity();
      Activity adding = Robolectric.buildActivity(NewBoxLocationActivity.class, signUp).setup().get();
      Intent signIn = shadowOf(adding).getNextStartedActivityForResult().intent;
      Activity page = Robolectric.buildActivity(BoxSignInStandIn.class, signIn).setup().get();
      shadowOf(adding).receiveResult(signIn, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
      await(adding::isFinishing);

      // On finishing, the adding activity has started the intent that opens the account, and a
      // fresh MainActivity2 is built from it.
      Intent opened = shadowOf(adding).getNextStartedActivity();
      Uri account = Uri.parse("box://1/");
      assertEquals(account, ShortcutManager.findShortcutByUri(adding, account).getSingleTarget());
      MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, opened).setup().get();
      FilePanelFragment box = await(() -> panel(main));
      await(() -> names(box).size() == 1);
      assertEquals(List.of("a.txt"), names(box));

      // Cleared so the intent read next is the one the item click starts, not an earlier one.
      shadowOf(main).clearNextStartedActivities();
      box.onItemClick(null, 0);
      Intent open = await(() -> shadowOf(main).getNextStartedActivity());
      // The editor's file_data view shows the text once the file has been read from the server.
      EditText text = Robolectric.buildActivity(TextEditorActivity.class, open).setup().get().findViewById(R.id.file_data);
      await(() -> "hello".equals(text.getText().toString()));

      selectAllIn(main, 1).onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_rename));
      FileInfoDialog rename = await(() -> (FileInfoDialog) main.getSupportFragmentManager().findFragmentByTag("dialog"));
      await(() -> findEdit(rename.getView())).setText("b.txt");
      rename.onButtonClicked(DialogCallback.ButtonType.Positive);
      // The rename is done when the disk shows b.txt and no longer a.txt.
      await(() -> new File(root, "b.txt").isFile() && !new File(root, "a.txt").exists());

      // Waits for the panel to show the new name before selecting, so the delete acts on b.txt.
      await(() -> names(box).equals(List.of("b.txt")));
      selectAllIn(main, 1).onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_delete));
      await(() -> (ConfirmDeleteDialog) main.getSupportFragmentManager().findFragmentByTag("ConfirmDelete"))
          .onButtonClicked(DialogCallback.ButtonType.Positive);
      // An empty root means the delete reached the server's folder.
      await(() -> root.list().length == 0);

      File local = FilePanelTest.storageFolder("up");
      Files.write(new File(local, "p.txt").toPath(), "pasted".getBytes(StandardCharsets.UTF_8));
      OpenUtils.openTargetDirectly(main, new LocationShortcut(Uri.fromFile(local)));
      // A different, resumed panel means the local folder has replaced the Box panel; selection
      // waits for it.
      FilePanelFragment up = await(() -> panel(main) != box && panel(main) != null && panel(main).isResumed() ? panel(main) : null);
      // The selection is copied in the local panel and pasted after going back to the account.
      selectAllIn(main, 1).onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_copy));
      OpenUtils.openTargetDirectly(main, new LocationShortcut(account));
      FilePanelFragment again = await(() -> panel(main) != up && panel(main) != null && panel(main).isResumed() ? panel(main) : null);
      main.findViewById(R.id.btn_paste).performClick();
      // 6 is the byte length of "pasted", so the whole file has been written.
      await(() -> new File(root, "p.txt").length() == 6);
      assertEquals("pasted", new String(Files.readAllBytes(new File(root, "p.txt").toPath()), StandardCharsets.UTF_8));
      await(() -> names(again).equals(List.of("p.txt")));

      again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_folder));
      NewFolderDialog folder = await(() -> (NewFolderDialog) main.getSupportFragmentManager().findFragmentByTag("dialog"));
      await(() -> findEdit(folder.getView())).setText("made");
      folder.onButtonClicked(DialogCallback.ButtonType.Positive);
      await(() -> new File(root, "made").isDirectory());
      // Both names show once the panel lists the new folder beside the pasted file.
      await(() -> names(again).equals(List.of("made", "p.txt")));
    }
  }
}
