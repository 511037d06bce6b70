package unnamed;

import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.AuthenticationException;

import facebook4j.Facebook;
import facebook4j.FacebookException;
import facebook4j.Paging;
import facebook4j.Permission;
import facebook4j.Reading;
import facebook4j.ResponseList;
import facebook4j.User;
import facebook4j.api.AlbumMethods;
import facebook4j.api.PhotoMethods;
import facebook4j.api.VideoMethods;

/**
 * The signed-in Facebook api, with the calls the Facebook file nodes make.
 */
public class FacebookClient {
    private final Facebook facebook;

    public FacebookClient(Facebook facebook) {
        this.facebook = facebook;
    }

    public AlbumMethods albums() {
        return facebook.albums();
    }

    public PhotoMethods photos() {
        return facebook.photos();
    }

    public VideoMethods videos() {
        return facebook.videos();
    }

    public User getMe(Reading reading) throws FacebookException {
        return facebook.getMe(reading);
    }

    /** The page after the given one, or null when there is none. */
    public <T> ResponseList<T> fetchNext(Paging<T> paging) throws FacebookException {
        return facebook.fetchNext(paging);
    }

    public boolean revokeAllPermissions() throws FacebookException {
        return facebook.revokeAllPermissions();
    }

    /**
     * @throws AuthenticationException when the user has not granted the permission
     */
    public void requirePermission(String permission) throws FacebookException {
        for (Permission granted : facebook.getPermissions()) {
            if (granted.getName().equals(permission) && granted.isGranted()) {
                return;
            }
        }
        throw new AuthenticationException("Permission not granted: " + permission);
    }
}
