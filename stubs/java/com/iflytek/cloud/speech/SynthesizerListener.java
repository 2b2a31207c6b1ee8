// Stand-in for iFlytek MSC's SynthesizerListener (progress of one spoken text).
package com.iflytek.cloud.speech;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onSpeakPaused();

	void onSpeakResumed();

	void onCompleted(SpeechError error);
}
