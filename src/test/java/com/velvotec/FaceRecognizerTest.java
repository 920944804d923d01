/*
 * Checks FaceRecognizer's call order. recognize throws IllegalArgumentException before init, and
 * init reports its start through the callback before returning. After setMode(0), an 8 by 8 white
 * bitmap with one black pixel answers 1, while a flat grey one answers 0.
 */
package com.velvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The real-person check library's public calls, through OptimizationRecognize to the face engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceRecognizerTest {

    @Test
    public void recognizeAnswersThroughTheEngineAfterInit() {
        Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.WHITE);
        face.setPixel(3, 3, Color.BLACK);
        Bitmap flat = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.GRAY);

        assertThrows(IllegalArgumentException.class, () -> FaceRecognizer.recognize(face));

        AtomicBoolean started = new AtomicBoolean();
        FaceRecognizer.init(RuntimeEnvironment.getApplication(), started::set);
        // started is read right after init returns, so the callback must already have run by then,
        // not later on another thread.
        assertTrue(started.get());
        assertTrue(FaceRecognizer.isReady());
        FaceRecognizer.setMode(0);
        assertEquals(1, FaceRecognizer.recognize(face));
        assertEquals(0, FaceRecognizer.recognize(flat));
    }
}
