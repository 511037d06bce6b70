/*
 * Drives two activities through Robolectric's lifecycle and watches the application's
 * current-activity reference. Setting up a second activity makes it current. A later pause of the
 * first activity must leave it in place, and pausing the current activity empties the reference.
 */
package com.bramerel.filebrowser.filemanagers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.BaseActivity2;

/** The application follows the resumed activity; a late pause of another one does not clear it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ASTRO.class)
public class ASTROTest {

    @Test
    public void tracksTheResumedActivity() {
        ActivityController<BaseActivity2> first = Robolectric.buildActivity(BaseActivity2.class).setup();
        assertSame(first.get(), ASTRO.getInstance().getCurrentActivity().get());

        ActivityController<BaseActivity2> second = Robolectric.buildActivity(BaseActivity2.class).setup();
        // The first activity is paused only after the second has resumed, so this pause arrives
        // late and must not clear the second.
        first.pause();
        assertSame(second.get(), ASTRO.getInstance().getCurrentActivity().get());

        second.pause();
        assertFalse(ASTRO.getInstance().getCurrentActivity().isPresent());
    }
}
