/*
 * Presents "facebook" URIs as a browsable tree of albums, photos and videos, using the facebook4j
 * client. createNode fills in a missing authority with the user's name, or otherwise only checks
 * that a stored credential loads. It then classifies the path through uriMatcher into a UriType
 * and builds the matching folder or file node. getClient builds one shared client from the stored
 * credential under a lock. Checked failures such as AuthenticationException reach callers
 * unchecked through sneakyThrow.
 */
package unnamed;

import android.content.UriMatcher;
import android.net.Uri;

import com.google.common.base.Strings;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.AccountFileSystem;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.AuthenticationException;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.FacebookCredential;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.FacebookCredentialStore;

import facebook4j.Facebook;
import facebook4j.FacebookException;
import facebook4j.FacebookFactory;
import facebook4j.Reading;
import facebook4j.auth.AccessToken;
import facebook4j.conf.Configuration;
import facebook4j.conf.ConfigurationBuilder;

public class FacebookFileSystem extends AccountFileSystem {

    @Override
    public ImmutableSet<String> getSchemes() {
        return ImmutableSet.of("facebook");
    }

    /**
     * The order of these constants matters. buildUriMatcher registers their ordinals as match
     * codes, and getUriType indexes values() with the match, so reordering or inserting a constant
     * changes which type a path resolves to.
     */
    public static enum UriType
    {
        ROOT,
        ALBUMS,
        ALBUM_ID,
        PHOTOS,
        PHOTOS_UPLOADED,
        PHOTOS_TAGGED,
        PHOTO_ID,
        VIDEOS,
        VIDEOS_UPLOADED,
        VIDEOS_TAGGED,
        VIDEO_ID
    }

    /**
     * Built once in the constructor from buildConfiguration, and used by getClient to create the
     * authenticated Facebook instance.
     */
    public final FacebookFactory factory;

    public FacebookFileSystem()
    {
        Configuration configuration = buildConfiguration().build();
        factory = new FacebookFactory(configuration);
    }

    /**
     * Locking on this makes concurrent callers share a single client. The first call loads the
     * credential, so it can throw AuthenticationException unchecked, and nothing in this class
     * clears the cached client afterwards.
     */
    public FacebookClient getClient() {
        synchronized (this) {
            Logs.info(this, "getAuthenticatedClient");
            if (client == null) {
                FacebookCredential credential = loadCredential();
                AccessToken facebookToken = FacebookCredential.convertOAuthTokenToFacebook4J(credential.oauthToken);
                Facebook facebook = factory.getInstance(facebookToken);
                client = new FacebookClient(facebook);
            }

            return client;
        }
    }
    /**
     * Gzip is on and HTTP retries are set to one. SSL follows the REST base URL, so an http
     * override turns it off, while the video base URL stays fixed whatever the property says.
     */
    public static ConfigurationBuilder buildConfiguration() {
        // The system property "facebook.rest.url" points the api elsewhere, e.g. at a local server.
        String restBaseUrl = System.getProperty("facebook.rest.url", "https://graph.facebook.com/v2.9/");
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setGZIPEnabled(true)
                .setDebugEnabled(false)
                .setPrettyDebugEnabled(false)
                .setHttpRetryCount(1)
                .setRestBaseURL(restBaseUrl)
                .setVideoBaseURL("https://graph-video.facebook.com/v2.9/")
                .setUseSSL(restBaseUrl.startsWith("https:"))
                .setOAuthAppId("YOUR_FACEBOOK_APP_ID")
                .setOAuthAppSecret("NONE")
                .setAppSecretProofEnabled(false);

        return configurationBuilder;
    }
    private FacebookClient client;

    public UriType getUriType(Uri uri) throws UnsupportedUriException {
        validateUri(uri);
        if (uri.getLastPathSegment() == null) {
            return UriType.ROOT;
        }

        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new UnsupportedUriException(uri);
        }
        return UriType.values()[match];
    }

    @Override
    protected AbstractFacebookFile createNode(Uri uri) {
        try {
            Logs.info(this, "createFile uri: ", uri);
            // With no authority, the user's name is fetched and set as the authority. Otherwise
            // loadCredential runs only so that a missing or corrupted credential fails here,
            // before any node is built.
            if(Strings.isNullOrEmpty(uri.getAuthority()))
                uri = withUserName(uri);
            else
                loadCredential();
            FacebookFileSystem.UriType type = getUriType(uri);
            // ROOT, PHOTOS and VIDEOS become fixed folders with the listed child names, and each
            // id type becomes a single file node. Photos reached through albums/#/# also arrive
            // here as PHOTO_ID.
            switch (type) {
                case ROOT:
                    return new FacebookFolder(uri, this, R.string.facebook_root, ImmutableList.of("albums", "photos", "videos"));
                case ALBUMS:
                    return new FacebookAlbumsFolder(uri, this);
                case ALBUM_ID:
                    return new FacebookAlbumFile(uri, this);
                case VIDEOS_UPLOADED:
                case VIDEOS_TAGGED:
                    return new FacebookVideosFolder(uri, this, type);
                case VIDEO_ID:
                    return new FacebookVideoFile(uri, this);
                case PHOTOS:
                    return new FacebookFolder(uri, this, R.string.facebook_photos, ImmutableList.of("tagged", "uploaded"));
                case PHOTOS_UPLOADED:
                case PHOTOS_TAGGED:
                    return new FacebookPhotosFolder(uri, this, type);
                case PHOTO_ID:
                    return new PhotoBitmapLoader(uri, this);
                case VIDEOS:
                    return new FacebookFolder(uri, this, R.string.facebook_videos, ImmutableList.of("tagged", "uploaded"));
            }
            throw new UnsupportedUriException(uri);
        } catch (Throwable t) {
            // sneakyThrow rethrows t as it is, without wrapping, and writing throw in front of it
            // satisfies the compiler's need for a thrown value.
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean logOut(Uri uri) {
        try {
            // getClient() may rethrow an undeclared AuthenticationException
            if (false) {
                throw (AuthenticationException) null;
            }
            ShortcutManager.registerLocation(FacebookAuthHelper.getLocation(), FacebookAuthHelper.rootUri.toString());
            getClient().revokeAllPermissions();
        } catch (AuthenticationException | FacebookException e) {
            Logs.error(this, e.getMessage(), e);
        }

        return true;
    }


    /**
     * Only the "name" field is requested. An empty name or a FacebookException returns the URI
     * unchanged, while authentication failures from getClient propagate unchecked.
     */
    public Uri withUserName(Uri uri)
    {
        try {
            FacebookClient client = getClient();

            Reading reading = new Reading();
            reading.fields("name");
            String userName = client.getMe(reading).getName();
            if (!Strings.isNullOrEmpty(userName)) {
                return uri.buildUpon()
                        .authority(userName)
                        .build();
            }
        } catch (FacebookException e) {
            Logs.debug(this, e, "Error trying to get user's name");
        }
        return uri;
    }

    /**
     * A missing credential throws AuthenticationException. A CacheMissException first clears the
     * stored credential, so the next attempt starts without it, and then throws with the cause
     * attached.
     */
    public static FacebookCredential loadCredential()
    {
        try {
            try {
                Optional<FacebookCredential> opt = FacebookCredential.load();
                if(!opt.isPresent())
                {
                    throw new AuthenticationException("No access token found");
                }
                opt.get().checkExpired();
                return opt.get();
            }
            catch (CacheMissException e)
            {
                Logs.warn(FacebookFileSystem.class, e, "Credentials are corrupted");
                Logs.debug(FacebookFileSystem.class, "Deleting corrupted credential");
                FacebookCredentialStore.clearCredential();
                throw new AuthenticationException("Stored credential is corrupted", e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The "*" authority accepts any user name. Three patterns map to PHOTO_ID, one under albums
     * and two under photos, so a photo resolves the same way whichever folder it is reached from.
     */
    static UriMatcher buildUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("*", "albums", UriType.ALBUMS.ordinal());
        uriMatcher.addURI("*", "albums/#", UriType.ALBUM_ID.ordinal());
        uriMatcher.addURI("*", "albums/#/#", UriType.PHOTO_ID.ordinal());
        uriMatcher.addURI("*", "photos", UriType.PHOTOS.ordinal());
        uriMatcher.addURI("*", "photos/uploaded", UriType.PHOTOS_UPLOADED.ordinal());
        uriMatcher.addURI("*", "photos/uploaded/#", UriType.PHOTO_ID.ordinal());
        uriMatcher.addURI("*", "photos/tagged", UriType.PHOTOS_TAGGED.ordinal());
        uriMatcher.addURI("*", "photos/tagged/#", UriType.PHOTO_ID.ordinal());
        uriMatcher.addURI("*", "videos", UriType.VIDEOS.ordinal());
        uriMatcher.addURI("*", "videos/uploaded", UriType.VIDEOS_UPLOADED.ordinal());
        uriMatcher.addURI("*", "videos/uploaded/#", UriType.VIDEO_ID.ordinal());
        uriMatcher.addURI("*", "videos/tagged", UriType.VIDEOS_TAGGED.ordinal());
        uriMatcher.addURI("*", "videos/tagged/#", UriType.VIDEO_ID.ordinal());

        return uriMatcher;
    }

    public final UriMatcher uriMatcher = buildUriMatcher();


    @Override
    protected final int getMaxConcurrency() {
        return 4;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is, and
        // the RuntimeException return type is never actually produced.
        throw (T) thrown;
    }

}
