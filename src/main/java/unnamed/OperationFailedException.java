/*
 * Exception whose message is the localized operation_failed string resource; the second super
 * argument is null.
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;

public class OperationFailedException extends DetailedException {

    public OperationFailedException() {
		super(ASTRO.getInstance().getString(R.string.operation_failed),null);
	}
}
