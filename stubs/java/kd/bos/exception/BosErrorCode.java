// Stand-in for the platform's kd.bos.exception.BosErrorCode: the platform's common error codes.
package kd.bos.exception;

public final class BosErrorCode {
    public static final ErrorCode bOS = new ErrorCode("bOS", "%s");
    public static final ErrorCode sQL = new ErrorCode("sQL", "%s");

    private BosErrorCode() {
    }
}
