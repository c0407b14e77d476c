/*
 * String helpers: empty and whitespace tests, six-character random ids drawn from one shared
 * Random, copying to the clipboard, and tying a clear button to an EditText. The clear-button
 * binding keeps the button's visibility in step with the text and the focus through three
 * listeners, and bindClearView adapts the second listener interface onto it.
 */
package com.fenvolio.wxapp.frame.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Random;

/**
 * 功能作用：字符串相关的常用方法
 */
public class StringUtil {

    /**
     * The id alphabet has 36 characters, so a six-character id is one of 36^6 = 2,176,782,336
     * strings.
     */
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final int RANDOM_LENGTH = 6;
    private static final Random random = new Random();

    /**
     * Null or "" is empty; whitespace is not.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Whether the text holds any whitespace character. Null holds none.
     */
    public static boolean hasSpace(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Six random lower-case letters and digits, used inside message packet ids and item names.
     */
    public static String generateRandom() {
        StringBuilder sb = new StringBuilder(RANDOM_LENGTH);
        // Holding the lock keeps one call's six draws together when several threads build ids at
        // once.
        synchronized (random) {
            for (int i = 0; i < RANDOM_LENGTH; i++) {
                // nextInt(36) returns 0 to 35, always a valid index into RANDOM_CHARS.
                sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
            }
        }
        return sb.toString();
    }

    public static String generateId() {
        return generateRandom();
    }

    public static String randomSuffix() {
        return generateRandom();
    }

    public static void copyToClipboard(String text, Context context) {
        if (context == null || text == null) {
            return;
        }
        // getSystemService can return null; the check below then skips the copy.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // "text" is only the clip's label; the copied content is the text argument.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public interface OnInputChangedListener {
        void onInputChanged();
    }

    public interface OnTextChangeListener {
        void onTextChange();
    }

    /**
     * The clear view shows while the input has text and it has focus; tapping it empties the input.
     * The listener hears every change of the text.
     */
    public static void bindClearableInput(final EditText input, final View clearView, final OnInputChangedListener listener) {
        // The listeners react only to later changes, so the starting state is set here, e.g.
        // pre-filled text in an unfocused input leaves the button hidden.
        clearView.setVisibility(input.getText().length() > 0 && input.hasFocus() ? View.VISIBLE : View.GONE);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text always hides the button, while text typed without focus leaves its
                // visibility unchanged.
                if (s.length() == 0) {
                    clearView.setVisibility(View.GONE);
                } else if (input.hasFocus()) {
                    clearView.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onInputChanged();
                }
            }
        });
        // This replaces any focus listener already set on the input.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clearView.setVisibility(hasFocus && input.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the button and notifies
                // the listener.
                input.setText("");
            }
        });
    }

    public static void bindClearView(EditText input, View clearView, final OnTextChangeListener listener) {
        // A null listener is allowed, since the wrapper checks it before calling.
        bindClearableInput(input, clearView, new OnInputChangedListener() {
            @Override
            public void onInputChanged() {
                if (listener != null) {
                    listener.onTextChange();
                }
            }
        });
    }
}
