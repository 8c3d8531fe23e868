/*
 * Billing flavour that selects the store named google and adds nothing else.
 */
package com.quanevo.bfg.placeholder.billing;

/** Google Play billing. */
public class BillingGoogle extends Billing {
    public BillingGoogle() {
        super("google");
    }
}
