package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * The first list element is the top. Tasks run from the top. Only the items are parcelled, so the
 * counters start at zero after restore.
 */
public class TaskStack implements Parcelable, Serializable {
	/** Restores a stack and its tasks from a parcel. */
	public static final Creator<TaskStack> CREATOR = new ParcelUtils.ParcelCreator<TaskStack>(TaskStack.class) {
		@Override
		protected TaskStack createFromParcel(Parcel in, ClassLoader classLoader) {
			TaskStack taskStack = new TaskStack();
			taskStack.readFromParcel(in, classLoader);
			return taskStack;
		}
	};
	/**
	 * Counts the step calls.
	 * A step that changed the stack size is not counted when a listener is given.
	 * */
	private long historyCount = 0L;
	long progressDone = 0L;
	long pendingProgressTotal  = 0L;
	private int sizeBeforeStep = 0;
	private final LinkedList<TransferTask> items = new LinkedList<TransferTask>();

	void readFromParcel(Parcel in, ClassLoader classLoader) {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			TransferTask task = in.readParcelable(classLoader);
			items.add(task);
		}
	}

	/** Returns the bottom item, or null if the stack is empty. */
	public TransferTask peekBottom() {
		try {
			return items.getLast();
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	/** Returns the top item, or null if the stack is empty. */
	public TransferTask peekTop() {
		try {
			return items.getFirst();
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	/** Removes and returns the bottom item, or null if the stack is empty. */
	public TransferTask popBottom() {
		try {
			return items.removeLast();
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	/** Removes and returns the top item, or null if the stack is empty. */
	public TransferTask popTop() {
		try {
			return items.removeFirst();
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	/**
	 * Index 0 is the top. An index outside 0 to size throws IndexOutOfBoundsException.
	 */
	public void pushAt(int index, TransferTask task) {
		items.add(index, task);
	}

	/** Pushes an item on the bottom of the stack. */
	public void pushBottom(TransferTask task) {
		items.addLast(task);
	}

	public void pushTop(TransferTask task) {
		items.addFirst(task);
	}

	public void run(FileSystemManager FileSystemManager, ProgressListener listener, TransferTask.ResultCallback resultCallback) throws
			com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException, IOException, AccessDeniedException, AuthException, NoConnectionException,
            NotSupportedException, OperationFailedException, DuplicateNameException, CannotWriteException {
		// Loops until the stack is empty, including any tasks added during a step.
		while (items.size() > 0) {
			step(FileSystemManager, listener, resultCallback);
		}
	}

	/** Returns the number of performed tasks. */
	public long stackHistory() {
		return historyCount;
	}

	/** Returns the current number of tasks on the stack. */
	public long stackSize() {
		return items.size();
	}

	public void step(FileSystemManager FileSystemManager, ProgressListener listener, TransferTask.ResultCallback resultCallback) throws
			com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException, IOException, AccessDeniedException, AuthException, NoConnectionException,
            NotSupportedException, OperationFailedException, DuplicateNameException, CannotWriteException {
		// The task is popped before the size is read, so sizeBeforeStep and the pending total
		// count only the tasks still waiting, not the one about to run.
		TransferTask nextTask = popTop();
		sizeBeforeStep = items.size();
		++historyCount;
		if (nextTask != null) {
			try {
				pendingProgressTotal = 0;
				for (TransferTask it : items) {
					pendingProgressTotal += it.getProgressTotal();
				}
				long start = SystemClock.elapsedRealtime();
				// The task receives this stack, so the stack size can change while it runs.
				nextTask.run(this, FileSystemManager, listener, resultCallback);
				long end = SystemClock.elapsedRealtime();
				long duration = end - start;
				// Logs the task's progress total and its run time in milliseconds.
				Logs.verbose(this, "PLOT ", nextTask.getProgressTotal(), " ", duration);
				progressDone += nextTask.getProgressTotal();
				if (listener != null) {
					if (items.size() != sizeBeforeStep) {
						--historyCount;
					}
					// Total is done plus what was waiting before this task ran. For example, 30
					// done and 70 pending reports (30, 100).
					listener.onProgress(progressDone, progressDone + pendingProgressTotal);
				}
			} catch (DocumentFileException e) {
				// Push the task back on the stack.
				pushTop(nextTask);
				--historyCount; // step did not really finish.
				// Only this exception type puts the task back. Any other exception propagates with
				// the task already removed and the step still counted.
				throw e;
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes the count, then each task from top to bottom. readFromParcel appends in that same
		// order, which keeps the top on top.
		out.writeInt(items.size());
		for (TransferTask it : items) {
			out.writeParcelable(it, flags);
		}
	}

}
