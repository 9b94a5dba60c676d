package com.jv.bobby.utils;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.jv.bobby.helpers.UiHelper;
import com.jv.bobby.model.Alert;

import java.util.HashMap;

public class SpeechUtils {

	private static SpeechUtils instance;
	private Context context;

	public static SpeechUtils getInstance() {

		if (instance == null) {
			instance = new SpeechUtils();
		}

		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Creates a new engine on each call, which speaks only this text and is shut down once it is
	 * spoken. Speaking happens later in onInit, after this method returns.
	 */
	public void speak(final Alert alert, final String text) {

		final TextToSpeech[] tts = new TextToSpeech[1];
		tts[0] = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(int status) {
				try {
					if (status == TextToSpeech.ERROR) {
						BobbyLog.debug("ERROR status TTS");
					}
					else if (status == TextToSpeech.SUCCESS) {
						BobbyLog.debug("SUCCESS status TTS");
						tts[0].setOnUtteranceProgressListener(new UtteranceProgressListener() {
							@Override
							public void onStart(String utteranceId) {
							}

							@Override
							public void onDone(String utteranceId) {
								tts[0].shutdown();
							}

							@Override
							public void onError(String utteranceId) {
								tts[0].shutdown();
							}
						});
						// From Lollipop the call goes through UiHelper; older versions use the
						// three-argument speak. Both name the utterance, so its end is reported.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							UiHelper.speak(tts[0], text);
						}
						else {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UiHelper.UTTERANCE_ID);
							tts[0].speak(text, TextToSpeech.QUEUE_ADD, params);
						}

						// Marked read once the text is queued, not when speech ends. On an error
						// or unknown status it stays unread.
						alert.m_readed = true;
					}
					else {
						BobbyLog.debug("UNKNOWN status TTS");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Analytics.getInstance().trackEvent("Debug", "TTS Speak",
							e.getLocalizedMessage());
				}
			}
		});
	}
}
