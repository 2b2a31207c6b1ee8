// Stand-in for iFlytek MSC's SpeechListener (answers to a login).
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onEvent(int eventType, Bundle params);

	void onData(byte[] data);

	void onCompleted(SpeechError error);
}
