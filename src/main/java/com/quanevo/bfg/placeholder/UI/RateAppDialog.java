/*
 * Builds the rating prompt as a dialog fragment. Rate now and Never both store never_rate_dialog =
 * 1 in GameActivity's shared preferences, and Rate now then opens the store through
 * GameActivity.rateApp. Later only closes the dialog and stores nothing, so the prompt can come
 * back.
 */
package com.quanevo.bfg.placeholder.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.quanevo.bfg.placeholder.GameActivity;

/** Asks the player to rate the game: now, later or never. Now and never are recorded for isAppRated. */
public class RateAppDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Rate the game")
                .setMessage("If you enjoy playing, please take a moment to rate the game. Thanks for your support!")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    // The flag is stored before rateApp, so it is in place before the app is left
                    // for the store.
                    neverAgain();
                    GameActivity.getGameActivity().rateApp();
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("Never", (dialog, which) -> neverAgain())
                .create();
    }

    private static void neverAgain() {
        // commit writes synchronously and blocks until the value is stored.
        GameActivity.m_SharedPreferences.edit().putInt("never_rate_dialog", 1).commit();
    }
}
