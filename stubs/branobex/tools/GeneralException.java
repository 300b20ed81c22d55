/*
 * Stand-in for the host program's general checked exception.
 */
package branobex.tools;

public class GeneralException extends Exception {

    public GeneralException(String message) {
        super(message);
    }

    public GeneralException(Throwable cause) {
        super(cause);
    }

    public GeneralException(String message, Throwable cause) {
        super(message, cause);
    }
}
