// Stand-in for iFlytek MSC's SpeechSynthesizer: plays no sound. startSpeaking answers the
// listener in the order the SDK does (begin, buffer and speak progress, completed), each step
// posted on the main looper; stopSpeaking or a new startSpeaking drops the steps still pending.
// Texts spoken to the end are kept in spoken, as a device's speaker would have said them.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
	public static final List<String> spoken = new ArrayList<String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> parameters = new HashMap<String, String>();
	/** Bumped by every start and stop; a step of an older text does not run. */
	private int utterance;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer();
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public void startSpeaking(final String text, final SynthesizerListener listener) {
		final int current = ++utterance;
		if (listener == null) {
			return;
		}
		if (text == null || text.length() == 0) {
			step(current, new Runnable() {
				@Override
				public void run() {
					listener.onCompleted(new SpeechError("empty text"));
				}
			});
			return;
		}
		final int length = text.length();
		step(current, new Runnable() {
			@Override
			public void run() {
				listener.onSpeakBegin();
			}
		});
		step(current, new Runnable() {
			@Override
			public void run() {
				listener.onBufferProgress(100, 0, length, null);
			}
		});
		step(current, new Runnable() {
			@Override
			public void run() {
				listener.onSpeakProgress(100, 0, length);
			}
		});
		step(current, new Runnable() {
			@Override
			public void run() {
				spoken.add(text);
				listener.onCompleted(null);
			}
		});
	}

	public void stopSpeaking() {
		utterance++;
	}

	private void step(final int forUtterance, final Runnable step) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (forUtterance == utterance) {
					step.run();
				}
			}
		});
	}
}
