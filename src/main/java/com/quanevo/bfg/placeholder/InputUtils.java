/*
 * Shows and removes the single text field that native code types through. ShowTextInputTask first
 * removes any field left over, then adds a new EditText holding the given text to the activity's
 * layout, focuses it and opens the soft keyboard. Its watcher turns each edit into force inputs on
 * the game view's input processor. HideTextInputTask closes the keyboard and takes the field out,
 * and the static field ties the two tasks together, so both must run on the UI thread.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

/** Text input asked for by native code. Runs on the UI thread, posted on commandHandler. */
public class InputUtils {
    /**
     * The field shown now, or null; at most one exists at a time.
     */
    private static EditText s_TextInput;

    private static InputMethodManager inputMethodManager() {
        return (InputMethodManager) GameActivity.getGameActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static class ShowTextInputTask implements Runnable {
        private final String m_Text;

        public ShowTextInputTask(String text) {
            m_Text = text;
        }

        @Override
        public void run() {
            // Removing the old field first keeps one at a time; otherwise it would stay in the
            // layout with its watcher still sending input.
            new HideTextInputTask().run();
            GameActivity activity = GameActivity.getGameActivity();
            final GameInputProcessor input = activity.mView.getInputProcessor();
            s_TextInput = new EditText(activity);
            s_TextInput.setText(m_Text);
            // The cursor goes to the end, so typing appends; m_Text must not be null.
            s_TextInput.setSelection(m_Text.length());
            // Each deletion and each typed character reaches native code as one force input.
            s_TextInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The before characters replaced at start are sent as that many deletions,
                    // then the count new characters follow. For example, appending a to Name gives
                    // start 4, before 0, count 1: one force input with a. Deleting the last
                    // character gives before 1, count 0: one KEYCODE_DEL.
                    for (int i = 0; i < before; i++) {
                        input.sendForceInput(KeyEvent.KEYCODE_DEL, 0);
                    }
                    for (int i = start; i < start + count; i++) {
                        input.sendForceInput(0, s.charAt(i));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            activity.getLayout().addView(s_TextInput);
            s_TextInput.requestFocus();
            inputMethodManager().showSoftInput(s_TextInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static class HideTextInputTask implements Runnable {
        @Override
        public void run() {
            if (s_TextInput == null) {
                return;
            }
            // The window token is read while the field is still attached, so the keyboard is
            // hidden before the removal.
            inputMethodManager().hideSoftInputFromWindow(s_TextInput.getWindowToken(), 0);
            ((ViewGroup) s_TextInput.getParent()).removeView(s_TextInput);
            // Cleared so that a second hide does nothing.
            s_TextInput = null;
        }
    }
}
