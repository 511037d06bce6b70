package unnamed;

public class ErrorLogger {

    // Only reads the error message; nothing is written anywhere.
    public static void logError(Throwable error) {
        Object[] args = new Object[1];
        // error must not be null, or getMessage throws NullPointerException.
        args[0] = error.getMessage();
    }
}
