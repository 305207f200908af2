// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) { super(message); }
}
