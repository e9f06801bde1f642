/*
 * Gives every text toast a plain TextView with the id android.R.id.message as its view, so code
 * that reads or finds the toast's message view gets one.
 */
package com.qualedex.game.recorder.service;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

// A device gives a text toast of a target-SDK-29 app its standard message view.
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The toast itself is still built by ShadowToast, so its text stays readable through
        // ShadowToast.getTextOfLatestToast.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        toast.setView(message);
        return toast;
    }
}
