/*
 * Routes an exception raised by a task to a handler picked by the exception's class. If no handler
 * matches, a default handler shows an unknown-error dialog on the current activity and passes the
 * task's future along.
 */
package unnamed;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.futures.TaskFuture;

import java.util.HashMap;
import java.util.Map;

public class ExceptionHandler {

    public static final Map<Class<? extends Exception>, ExceptionHandlerInterface> handlers = new HashMap<>( );
    static final ExceptionHandlerInterface defaultHandler = new DefaultExceptionHandler( );


    public static void handle( final Exception ex, TaskFuture<?> future ) {
        // The lookup uses the exact runtime class, so a handler registered for a superclass does
        // not catch its subclasses. Those go to the default handler.
        final ExceptionHandlerInterface handler = handlers.get( ex.getClass( ) );
        if (handler != null) {
            handler.handle( ex, future );
        }
        else {
            defaultHandler.handle( ex, future );
        }
    }

    public static final class DefaultExceptionHandler implements ExceptionHandlerInterface {

        @Override
        public void handle( Exception ex, TaskFuture<?> future ) {
            final Optional<BaseActivity2> op = ASTRO.getInstance( ).getCurrentActivity( );
            // With no current activity, nothing is shown and the exception goes no further.
            if (op.isPresent( )) {
                final BaseActivity2 activity = op.get( );
                UnknownExceptionDialog.newInstance( future ).show( activity.getSupportFragmentManager( ), "UnknownException" );
            }
        }
    }
}
