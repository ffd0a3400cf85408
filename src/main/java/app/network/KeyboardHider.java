/*
 * Touch listener that hides the soft keyboard for whichever view currently holds focus in the
 * given Activity, then lets the touch go on to the view's normal handling.
 */
package app.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHider implements View.OnTouchListener {

    public final Activity activity;

    public KeyboardHider(Activity activity) {
        this.activity = activity;
    }

    // Hides the soft keyboard on touch without consuming the event.
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Any failure while getting the input service or hiding the keyboard is swallowed, so a
        // touch never throws from here.
        try {

            InputMethodManager manager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // With no focused view there is no window token, so nothing is hidden.
            if( activity.getCurrentFocus() != null )
                manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        0);
        }
        catch ( Exception ignored ) {
        }

        return false;

    }

}
