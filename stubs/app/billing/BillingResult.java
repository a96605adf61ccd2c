// Stand-in for the store billing service, which no registry here serves (see README).
package app.billing;

/** Stand-in for the store billing service's result. */
public class BillingResult {
    private final boolean success;

    public BillingResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
