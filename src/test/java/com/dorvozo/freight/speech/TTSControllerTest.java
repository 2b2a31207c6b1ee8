/*
 * Checks that TTSController speaks queued texts in turn: three calls, the first text given twice,
 * must reach the synthesizer stub as those two texts, once each.
 */
package com.dorvozo.freight.speech;

import static org.junit.Assert.assertEquals;

import com.iflytek.cloud.speech.SpeechSynthesizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TTSControllerTest {

	@Test
	public void queuedTextsAreSpokenOnceEachInTurn() {
		// spoken is a static list, so it is emptied first so texts from other tests are not left
		// in it.
		SpeechSynthesizer.spoken.clear();
		TTSController tts = TTSController.getInstance(RuntimeEnvironment.getApplication());
		tts.init("test");
		tts.playText("前方路口右转");
		tts.playText("前方路口右转");
		tts.playText("到达目的地");
		// Runs the work posted to the main looper, so the queued texts have been handed over
		// before the check.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("前方路口右转", "到达目的地"), SpeechSynthesizer.spoken);
	}
}
