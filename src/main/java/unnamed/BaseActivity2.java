package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities; the application follows the resumed one as its current activity.
 */
public class BaseActivity2 extends AppCompatActivity {
}
