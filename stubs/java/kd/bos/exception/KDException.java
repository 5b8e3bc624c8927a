// Stand-in for the platform's kd.bos.exception.KDException: an error with an ErrorCode whose message is formatted with the arguments.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;
    private final Object[] args;

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
        this.args = args;
    }

    public KDException(String message) {
        super(message);
        this.errorCode = new ErrorCode("", message);
        this.args = new Object[0];
    }

    static String format(ErrorCode errorCode, Object... args) {
        if (errorCode == null) {
            return null;
        }
        String pattern = errorCode.getMessage();
        if (pattern == null) {
            return args != null && args.length > 0 ? String.valueOf(args[0]) : null;
        }
        try {
            return args == null || args.length == 0 ? pattern : String.format(pattern, args);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object[] getArgs() {
        return args;
    }
}
