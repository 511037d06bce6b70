/*
 * Exception whose first detail is the localized network-path-not-found text.
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;

public class NetworkPathNotFoundException extends DetailedException {
    public NetworkPathNotFoundException() {
        super(ASTRO.getContext().getString(R.string.network_path_not_found), null);
    }

    /**
     * The wrapped exception contributes only its message, not itself as a cause.
     */
    public NetworkPathNotFoundException(Exception e) {
        super(ASTRO.getContext().getString(R.string.network_path_not_found), e.getMessage());
    }
}
