// Stand-in for iFlytek MSC's SpeechError.
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;

	SpeechError(String description) {
		super(description);
	}

	public String getErrorDescription() {
		return getMessage();
	}
}
