/*
 * Makes MediaRecorder.stop behave as on a device: it throws when the output file is still empty
 * and otherwise falls through to Robolectric's normal stop.
 */
package com.qualedex.game.recorder.service;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

// A device's recorder: stop() fails when nothing has been recorded into the output file yet.
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {
    @Implementation
    protected void stop() {
        // An output file that does not exist also has length 0, so it throws too.
        if (new File(getOutputPath()).length() == 0) {
            throw new RuntimeException("stop failed.");
        }
        super.stop();
    }
}
