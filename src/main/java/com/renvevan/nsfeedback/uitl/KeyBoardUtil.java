/*
 * Helpers that watch, hide and show the soft keyboard. Each call to checkKeyboard adds its own
 * layout listener to the root's tree, which is never removed and keeps its own last state. The
 * hide and show helpers go through InputMethodManager.
 */
package com.renvevan.nsfeedback.uitl;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtil {

    public interface CallBackKeyboard {
        void Show();

        void Hide();
    }

    /**
     * The keyboard counts as shown when it covers more than 15% of the root view's height.
     * The callback fires only when that changes.
     */
    public static void checkKeyboard(Context context, final View root, final CallBackKeyboard callBack) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts as false, so a keyboard that is already open at the first layout still
            // triggers Show.
            private boolean isShow;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                int screenHeight = root.getRootView().getHeight();
                // The hidden height is the gap below the visible frame. For example, with a root
                // of 2000 px the limit is 300 px. A visible bottom of 1100 gives a gap of 900, so
                // the keyboard counts as shown. A bottom of 1950 gives 50, so it counts as hidden.
                boolean show = screenHeight - rect.bottom > screenHeight * 0.15;
                if (show != isShow) {
                    isShow = show;
                    if (show) {
                        callBack.Show();
                    } else {
                        callBack.Hide();
                    }
                }
            }
        });
    }

    public static void closeKeyBord(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window, because its token tells the system which window
        // to hide the keyboard from.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openKeyBord(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a soft request that the system may ignore, and the view needs focus for
        // it to work.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
