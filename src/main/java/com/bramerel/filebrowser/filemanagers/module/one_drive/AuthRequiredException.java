package com.bramerel.filebrowser.filemanagers.module.one_drive;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

import unnamed.DocumentFileException;

/**
 * An exception containing an URI. It notifies the application that authentication is required to access the URI.
 */
public class AuthRequiredException extends DocumentFileException {
  /**
   * URI that needs authentication. It is the whole parcel payload.
   */
  public final Uri uri;

  /**
   * Reads back exactly the single Uri that write() wrote. The two must stay in step.
   */
  public static final Parcelable.Creator<AuthRequiredException> CREATOR = new DocumentFileException.ExceptionCreator<AuthRequiredException>(AuthRequiredException.class) {
    @Override
    protected AuthRequiredException createFromParcel(Parcel p, ClassLoader loader) {
      Uri u = Uri.CREATOR.createFromParcel(p);
      return new AuthRequiredException(u);
    }
  };

  /**
   * Constructor.
   * @param uri The URI that requires authentication.
   */
  public AuthRequiredException(Uri uri) {
    // A null URI is rejected here so write() always has a value to write.
    Preconditions.checkNotNull(uri);
    this.uri = uri;
  }

  @Override
  public void write(Parcel dest, int flags) {
    uri.writeToParcel(dest, flags);
  }

}
