/*
 * Static helpers that start an activity with a scene transition animation and queue text on a
 * TextToSpeech engine under a fixed utterance id.
 */
package com.jv.bobby.helpers;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

public class UiHelper {

    public static final String UTTERANCE_ID = "bobby";

    public static void startActivityWithTransition(Activity activity, Intent intent) {
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
    }

    public static void speak(TextToSpeech textToSpeech, String message) {
        // QUEUE_ADD puts the message after any speech already queued instead of interrupting it.
        textToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null, UTTERANCE_ID);
    }
}
