// Stand-in for the store billing service, which no registry here serves (see README).
package app.billing;

/** Stand-in for the store's record of what was bought: nothing is. */
public class Inventory {
    public boolean hasPurchase(String sku) {
        return false;
    }
}
