/*
 * Checks that CredentialCodec keeps credentials in memory, saves only the persisted ones to the
 * store's file, and saves removals too. A second codec over a new store shows that a persisted
 * value is read back from the file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.common.base.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Credentials kept through the codec: persisted ones reach the "hmam" file, the others stay in memory. */
@RunWith(RobolectricTestRunner.class)
public class CredentialStoreTest {

    @Test
    public void persistedCredentialsSurviveAndRemovalIsSaved() throws Exception {
        CredentialCodec codec = new CredentialCodec(new CredentialStore());
        try {
            // A missing key throws CacheMissException rather than returning an absent Optional.
            codec.get("dropbox://x");
            fail("a missing key was found");
        } catch (CacheMissException expected) {
        }
        codec.put("dropbox://x", "token-1", true);
        codec.put("dropbox://y", "token-2", false);
        // Saving is done on the main looper, so one second of it is run before the file is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("token-1", CredentialStore.loadCredentials().get("dropbox://x"));
        assertFalse(CredentialStore.loadCredentials().containsKey("dropbox://y"));
        CredentialCodec another = new CredentialCodec(new CredentialStore());
        // A fresh codec has an empty memory, so this value can only come from the saved file.
        assertEquals(Optional.of("token-1"), another.get("dropbox://x"));

        assertTrue(codec.remove("dropbox://x"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(CredentialStore.loadCredentials().containsKey("dropbox://x"));
        // The entry kept only in memory outlives the removal of the other key.
        assertEquals(Optional.of("token-2"), codec.get("dropbox://y"));
    }
}
