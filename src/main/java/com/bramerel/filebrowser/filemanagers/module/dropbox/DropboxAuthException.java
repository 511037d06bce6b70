/*
 * Signals that the given Dropbox URI needs a sign-in before work can go on. Only the URI is
 * written to the Parcel, and CREATOR rebuilds the exception by reading it back, so write and
 * createFromParcel must stay in step. DropboxModule's job handler reacts to this class by showing
 * a login dialog.
 */
package com.bramerel.filebrowser.filemanagers.module.dropbox;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

import unnamed.DocumentFileException;

public class DropboxAuthException extends DocumentFileException {
  final public static Parcelable.Creator<DropboxAuthException> CREATOR = new DocumentFileException.ExceptionCreator<DropboxAuthException>(DropboxAuthException.class) {
    @Override
    protected DropboxAuthException createFromParcel(Parcel parcel, ClassLoader classLoader) {
      Uri uri = Uri.CREATOR.createFromParcel(parcel);

      return new DropboxAuthException(uri);
    }
  };

  public final Uri uri;

  public DropboxAuthException(Uri uri) {
    // A null URI is rejected, so handlers receiving this exception can always read uri.
    this.uri = Preconditions.checkNotNull(uri);
  }

  @Override
  public void write(Parcel dest, int flags) {
    uri.writeToParcel(dest, flags);
  }
}
