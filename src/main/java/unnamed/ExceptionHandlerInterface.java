package unnamed;

import com.bramerel.filebrowser.filemanagers.futures.TaskFuture;

/**
 * Deals with an exception of a failed future; registered per exception class in ExceptionHandler.
 */
public interface ExceptionHandlerInterface {

    void handle(Exception ex, TaskFuture<?> future);
}
