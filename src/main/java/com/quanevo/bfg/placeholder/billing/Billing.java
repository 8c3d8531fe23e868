/*
 * Base for the store flavours. It wraps one StoreBilling named by the subclass, connects it in
 * onCreate with itself as listener and disconnects it in onDestroy. purchase and getPurchases pass
 * straight to the store, and the SKUs the store reports come back through onPurchasesUpdated to
 * the game activity. The other lifecycle hooks do nothing here and are left for subclasses.
 */
package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;
import android.content.Intent;

import com.quanevo.bfg.placeholder.GameActivity;

import appstore.StoreBilling;

/**
 * In-app store of a flavour. Bought and owned items reach GameActivity.UnlockMessage. Sees the
 * activity's lifecycle through ActivityObservable.
 */
public abstract class Billing implements StoreBilling.Listener {
    protected final StoreBilling m_Store;

    protected Billing(String store) {
        m_Store = new StoreBilling(store);
    }

    public void purchase(String sku, String payload) {
        m_Store.purchase(sku, payload);
    }

    public void getPurchases() {
        m_Store.queryPurchases();
    }

    @Override
    public void onPurchasesUpdated(String[] skus) {
        GameActivity.getGameActivity().UnlockMessage(skus);
    }

    public void onCreate(Activity activity) {
        m_Store.connect(activity, this);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        m_Store.disconnect();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
