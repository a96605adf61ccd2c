// Stand-in for the store billing service, which no registry here serves (see README).
package app.billing;

/** Stand-in for a store purchase. */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
