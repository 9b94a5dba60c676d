package com.jv.bobby.utils;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.jv.bobby.helpers.UiHelper;
import com.jv.bobby.model.Alert;

public class SpeechUtils {

	private static SpeechUtils instance;
	private Context context;
	private TextToSpeech tts;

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
	 * Creates a new engine on each call. Speaking happens later in onInit, after this method
	 * returns.
	 */
	public void speak(final Alert alert, final String text) {

		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(int status) {
				try {
					if (status == TextToSpeech.ERROR) {
						BobbyLog.debug("ERROR status TTS");
					}
					else if (status == TextToSpeech.SUCCESS) {
						BobbyLog.debug("SUCCESS status TTS");
						// From Lollipop the call goes through UiHelper; older versions use the
						// three-argument speak.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							UiHelper.speak(tts, text);
						}
						else {
							tts.speak(text, TextToSpeech.QUEUE_ADD, null);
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
