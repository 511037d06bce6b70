/*
 * Task failure callback that logs the exception message as a warning under the
 * FirebaseMobilePlatform tag; its FirebasePlatform argument is ignored.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

class FirebaseFailureListener implements OnFailureListener {
    FirebaseFailureListener(FirebasePlatform firebasePlatform) {
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        Logs.warn("FirebaseMobilePlatform", "onFailure. Exception: " + exc.getMessage());
    }
}
