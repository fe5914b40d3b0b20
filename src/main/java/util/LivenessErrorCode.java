/*
 * The result codes the SDK reports, 1000 to 1006, each paired with its message.
 */
package util;

public enum LivenessErrorCode {
    LIVENESS_FINISH(1000, "LIVENESS_FINISH"),
    /**
     * String.format fills the %s with the name of the bad parameter.
     */
    ILLEGAL_PARAMETER(1001, "ILLEGAL_PARAMETER: %s"),
    MOBILE_PHONE_NOT_SUPPORT(1002, "MOBILE_PHONE_NOT_SUPPORT"),
    REQUEST_FREQUENTLY(1003, "REQUEST_FREQUENTLY"),
    NETWORK_ERROR(1004, "NETWORK_ERROR"),
    LICENSE_REFUSED(1005, "LICENSE_REFUSED"),
    LIVENESS_UNKNOWN_ERROR(1006, "LIVENESS_UNKNOWN_ERROR");

    public final int code;
    public final String message;

    LivenessErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
