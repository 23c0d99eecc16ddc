/*
 * Checks that AudioController still releases its MediaRecorder when stopping throws, as a device
 * recorder does after capturing nothing. The shadow is installed through @Config, and it throws
 * from stop and counts release calls.
 */
package com.brilanex.app_sdk.utils;

import static org.junit.Assert.assertEquals;

import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioControllerTest.NothingCapturedRecorder.class)
public class AudioControllerTest {
    /** A recorder that captured nothing: stop throws, as a device's does. */
    @Implements(MediaRecorder.class)
    public static class NothingCapturedRecorder extends ShadowMediaRecorder {
        /**
         * Static, so the count can be read from the test method; exactly one release is expected.
         */
        static int released;

        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }

        @Implementation
        protected void release() {
            released++;
        }
    }

    @Test
    public void releasingAfterARecordingThatCapturedNothingStillReleasesTheRecorder() {
        AudioController.getInstance().startRecording("note.amr");
        AudioController.getInstance().releaseResources();
        // Exactly one release means the stop failure neither skipped the release nor caused it to
        // run twice.
        assertEquals(1, NothingCapturedRecorder.released);
    }
}
