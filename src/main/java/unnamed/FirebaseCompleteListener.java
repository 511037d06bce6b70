/*
 * Task completion callback for Void Firebase tasks; it stores its FirebasePlatform, and onComplete
 * does nothing when the task finishes.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class FirebaseCompleteListener implements OnCompleteListener<Void> {
    final FirebasePlatform platform;

    FirebaseCompleteListener(FirebasePlatform firebasePlatform) {
        this.platform = firebasePlatform;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task<Void> task) {
    }
}
