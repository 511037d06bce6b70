/*
 * Turns a Dropbox access token into an account record in the background. runJob builds or reuses
 * the shared client through DropboxFileSystem.getOrCreateClient and asks Dropbox for the current
 * account. It then builds a dropbox URI whose authority is the encoded app package name, and
 * stores the token in the resolver cache under that URI's base key. The token reaches the job
 * inside an AccountTokenJobRequest, which can cross a Parcel, so setRequest has to run before
 * runJob. encodeAuthorities is a separate database pass that rewrites stored dropbox shortcut
 * targets so their authority is URI-encoded.
 */
package com.bramerel.filebrowser.filemanagers.module.dropbox;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;
import com.google.common.base.Preconditions;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.search.TargetedSearch;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logs;
import unnamed.SearchConfig;
import unnamed.ShortcutManager;

public class DropboxAccountJob extends BackgroundJob<DropboxAccountJob.DropboxAccount> {
  public static class DropboxAccount implements JobFeedback {
    public final Uri uri;
    public final String label;

    DropboxAccount(Uri uri, String label, String id, String accountType) {
      this.uri = uri;
      this.label = label;
    }
  }

  public static class AccountTokenJobRequest extends JobRequest {
    /**
     * Reads back the one string that writeToParcel writes, so the two must keep the same fields in
     * the same order.
     */
    final public static Parcelable.Creator<AccountTokenJobRequest> CREATOR =
        new ParcelUtils.ParcelCreator<AccountTokenJobRequest>(AccountTokenJobRequest.class){
          @Override
          protected AccountTokenJobRequest createFromParcel(Parcel parcel, ClassLoader classLoader) {
            String accountToken = parcel.readString();

            return new AccountTokenJobRequest(accountToken);
          }
        };
    public final String accountToken;

    public AccountTokenJobRequest(String accountToken) {
      super(new JobOwner(DropboxAccountJob.class), true);

      // A null token fails here, also when rebuilt from a Parcel, so runJob never reads a null
      // accountToken.
      this.accountToken = Preconditions.checkNotNull(accountToken);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(accountToken);
    }
  }
  /**
   * Set by setRequest; any request that is not an AccountTokenJobRequest fails there with a
   * ClassCastException.
   */
  AccountTokenJobRequest request;

  public DropboxAccountJob() {}

  @Override
  public void setRequest(JobRequest request) {
    this.request = (AccountTokenJobRequest) request;
  }

  @Override
  protected DropboxAccount runJob() {
    DbxClientV2 client;
    // Stays null when there is no client, no account, or a caught DbxException, so null is how
    // failure reaches the caller.
    DropboxAccount account = null;

    try {
      client = DropboxFileSystem.getOrCreateClient(request.accountToken);

      if (client != null) {
        FullAccount acc =  client.users().getCurrentAccount();

        if (acc != null) {
          account = new DropboxAccount(Uri.parse(
              "dropbox://" + Uri.encode(ASTRO.j().getPackageName()) + "/"
          ), acc.getName().getDisplayName(), acc.getAccountId(), acc.getAccountType().name());
          // Kept where DropboxFileSystem.resolveToken reads it, so the sign-in outlives the process.
          fileSystemResolver.cache.put(DropboxFileSystem.baseKey(account.uri), request.accountToken, true);
        }
      }
    } catch(DbxException de) {
      // The error is logged and swallowed, so runJob returns null instead of throwing.
      Logs.error("DropboxAccountJob", "Dropbox Exception: ", de);

    }

    return account;
  }

  /**
   * Encodes the authority component of the stored Dropbox account URIs.
   */
  public static final void encodeAuthorities(SQLiteDatabase db) {
    // Only shortcuts whose single target uses the dropbox scheme are rewritten; the target list is
    // replaced by that one URI with its authority run through Uri.encode. Uri.encode also encodes
    // '%', so running this again on an already encoded authority would encode it a second time.
    for(TargetedSearch account: ShortcutManager.getShortcutsFrom(db, SearchConfig.SearchType.NAV_LOCATIONS,
        SearchConfig.SearchType.CLOUD, SearchConfig.SearchType.ACCOUNT))  {
      Uri uri = account.getSingleTarget();

      if(uri != null && "dropbox".equals(uri.getScheme())) {
        uri = uri.buildUpon()
            .encodedAuthority(Uri.encode(uri.getAuthority()))
            .build();

        List<Uri> targets = new ArrayList<Uri>();
        targets.add(uri);

        account.setTargets(targets);
        ShortcutManager.updateShortcut(account, db);
      }
    }
  }
}
