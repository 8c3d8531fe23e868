package appstore;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * STAND-IN for the app stores' billing services (Google Play Billing and the Amazon Appstore's
 * in-app purchasing), which are not rebuilt here. It answers unpaid: no purchase is paid and
 * nothing is owned, unless a test's own call to setOwned marks an item as owned.
 */
public class StoreBilling {
    public interface Listener {
        void onPurchasesUpdated(String[] skus);
    }

    private static final Set<String> s_Owned = new HashSet<>();

    private final String m_Store;
    private Listener m_Listener;

    public StoreBilling(String store) {
        m_Store = store;
    }

    /** For tests only: marks an item of a store as owned (paid for) or not. */
    public static void setOwned(String store, String sku, boolean owned) {
        if (owned) {
            s_Owned.add(store + "/" + sku);
        } else {
            s_Owned.remove(store + "/" + sku);
        }
    }

    /** The real services take the app's context; purchases then reach the listener. */
    public void connect(Context context, Listener listener) {
        m_Listener = listener;
    }

    public void disconnect() {
        m_Listener = null;
    }

    /** An unpaid purchase ends with nothing bought, and the listener hears nothing. */
    public void purchase(String sku, String payload) {
        if (m_Listener != null && s_Owned.contains(m_Store + "/" + sku)) {
            m_Listener.onPurchasesUpdated(new String[] {sku});
        }
    }

    public void queryPurchases() {
        List<String> owned = new ArrayList<>();
        for (String item : s_Owned) {
            if (item.startsWith(m_Store + "/")) {
                owned.add(item.substring(m_Store.length() + 1));
            }
        }
        if (m_Listener != null) {
            m_Listener.onPurchasesUpdated(owned.toArray(new String[0]));
        }
    }
}
