/*
 * Billing flavour that selects the store named amazon and adds nothing else.
 */
package com.quanevo.bfg.placeholder.billing;

/** Amazon Appstore in-app purchasing. */
public class BillingAmazon extends Billing {
    public BillingAmazon() {
        super("amazon");
    }
}
