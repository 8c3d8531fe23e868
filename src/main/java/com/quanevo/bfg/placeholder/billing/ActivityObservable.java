/*
 * Fans the owning activity's lifecycle callbacks out to Billing observers. The activity calls each
 * method from its matching callback, and onCreate passes the activity along so each Billing can
 * connect its store. An observer added after onCreate misses that call, and adding one during a
 * dispatch makes the ArrayList iteration throw ConcurrentModificationException.
 */
package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Hands each lifecycle event of its activity to every observer, in the order they were added. */
public class ActivityObservable {
    private final Activity m_Activity;
    /**
     * Observers are never removed, and one added twice gets every event twice.
     */
    private final List<Billing> m_Observers = new ArrayList<>();

    public ActivityObservable(Activity activity) {
        m_Activity = activity;
    }

    public void addObserver(Billing observer) {
        m_Observers.add(observer);
    }

    public void onCreate() {
        for (Billing o : m_Observers) o.onCreate(m_Activity);
    }

    public void onStart() {
        for (Billing o : m_Observers) o.onStart();
    }

    public void onResume() {
        for (Billing o : m_Observers) o.onResume();
    }

    public void onPause() {
        for (Billing o : m_Observers) o.onPause();
    }

    public void onStop() {
        for (Billing o : m_Observers) o.onStop();
    }

    public void onDestroy() {
        for (Billing o : m_Observers) o.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        for (Billing o : m_Observers) o.onNewIntent(intent);
    }

    public void onBackPressed() {
        for (Billing o : m_Observers) o.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Billing o : m_Observers) o.onActivityResult(requestCode, resultCode, data);
    }
}
