/*
 * Wraps the iFlytek speech synthesizer as a process-wide singleton that speaks queued texts one at
 * a time. init logs in with the app id, creates the synthesizer and applies voice settings, using
 * defaults for any empty value. playText adds a text unless an equal one is already queued, and
 * starts the head of the queue when idle. onCompleted drops the finished text and calls playText
 * again for the next one. stopSpeaking halts output and empties the queue.
 */
package com.dorvozo.freight.speech;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.speech.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;

public class TTSController implements SynthesizerListener {

	private static TTSController ttsManager;
	private Context mContext;
	private SpeechSynthesizer mSpeechSynthesizer;
	/**
	 * True while nothing is speaking; playText only starts a new utterance when this is set.
	 */
	private boolean isfinish = true;
	/**
	 * Pending texts, with the head being the one currently spoken; equal texts are stored once.
	 */
	private List<String> txts=new ArrayList<String>();
	private String currTxt;

	private TTSController(Context context) {
		mContext = context;
	}

	/**
	 * The first caller's context is kept for the singleton's lifetime, and later contexts are
	 * ignored.
	 */
	public static TTSController getInstance(Context context) {
		if (ttsManager == null)
			ttsManager = new TTSController(context);
		return ttsManager;
	}

	public void init(String strDeveloperId) {
		init( strDeveloperId, null, null, null, null);
	}
	public void init(String strDeveloperId,String strVoiceType,String strSpeedType,
			String strVolumeType,String strPitchType) {
	
		// The login result arrives in listener, which only logs a failure.
		SpeechUser.getUser().login(mContext, null, null, "appid=" + strDeveloperId
				, listener );
		
		mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext);
		
		this.initSpeechSynthesizer( strVoiceType, strSpeedType, strVolumeType,
				 strPitchType);
	}

	private void initSpeechSynthesizer(String strVoiceType,String strSpeedType,
			String strVolumeType,String strPitchType) {
		// Each empty or null argument falls back to voice "xiaoyan" and to 50 for speed, volume
		// and pitch.
		String strVoice = "xiaoyan";
		if (!TextUtils.isEmpty(strVoiceType)) {
			strVoice = strVoiceType;
		}
		mSpeechSynthesizer.setParameter("voice_name", strVoice);

		String strSpeed = "50";
		if (!TextUtils.isEmpty(strSpeedType)) {
			strSpeed = strSpeedType;
		}
		mSpeechSynthesizer.setParameter("speed", strSpeed);
		String strVolume = "50";
		if (!TextUtils.isEmpty(strVolumeType)) {
			strVolume = strVolumeType;
		}
		mSpeechSynthesizer.setParameter("volume", strVolume);
		String strPitch = "50";
		if (!TextUtils.isEmpty(strPitchType)) {
			strPitch = strPitchType;
		}
		mSpeechSynthesizer.setParameter("pitch", strPitch);

	}

	private SpeechListener listener = new SpeechListener() {

		@Override
		public void onEvent(int eventType, Bundle params) {

		}

		@Override
		public void onData(byte[] data) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error != null) {
				Log.e("TTSController", error.getErrorDescription());
			}
		}
	};

	
	public void playText(String strText) {
		if(!txts.contains(strText)){
			txts.add(strText);
		}
		if (isfinish) {
			isfinish = false;
			// If init was never called, the synthesizer is created here with all default settings
			// and without the login step.
			if (mSpeechSynthesizer == null) {
				mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext);
				this.initSpeechSynthesizer( null, null, null, null);
			}
			if(txts.size()>0){
				currTxt = txts.get(0);
				mSpeechSynthesizer.startSpeaking(currTxt, this);
			}
		}
	}

	
	public void stopSpeaking() {
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.stopSpeaking();
		}
		isfinish = true;
		txts.clear();
		currTxt = null;
	}

	
	public void destroy() {
		this.stopSpeaking();
	}

	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
	}

	@Override
	public void onCompleted(SpeechError error) {
		isfinish = true;
		if(txts.contains(currTxt)){
			txts.remove(currTxt);
		}
		// Example: "A" speaking with "B" queued gives [A, B]; on completion A is removed, and
		// playText("B") finds B already queued, so it only starts it.
		if(txts.size()>0){
			this.playText(txts.get(0));
		}
	}

	@Override
	public void onSpeakBegin() {
		isfinish = false;
	}

	@Override
	public void onSpeakPaused() {
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
	}

	@Override
	public void onSpeakResumed() {
	}


}
