// Stand-in for the store billing service, which no registry here serves (see README).
package app.billing;

/** Stand-in for the store billing service's result. */
public class BillingResult {
    private final boolean success;
    private final String message;

    public BillingResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    public String getMessage() {
        return message;
    }
}
