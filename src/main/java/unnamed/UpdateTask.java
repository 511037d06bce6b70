package unnamed;

import android.content.Context;

/**
 * Timer task that asks the data usage engine to run one of its messages.
 */
public class UpdateTask implements Runnable {

    private final Context context;
    private final int message;

    public UpdateTask(Context context, int message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        DataUsageEngine.getInstance().sendMessage(message);
    }

    public Context getContext() {
        return context;
    }
}
