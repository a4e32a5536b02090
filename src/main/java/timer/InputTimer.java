package timer;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;

/**
 * Voice typing for the keyboard service: startVoiceInput asks Android's speech recogniser for the
 * spoken text and commits the best result into the service's current field. When the recogniser
 * is done (result or error) the callback fires while the helper still counts as running, so the
 * owner can tell a finished session from an idle helper and cancel it.
 */
public class InputTimer {

    public interface Callback {
        void onTrigger();
    }

    private final Context context;
    private Callback callback;
    private SpeechRecognizer recognizer;
    private boolean running;

    /** context is the keyboard service; results are typed into its current input connection. */
    public InputTimer(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    public void startVoiceInput(String languageTag) {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            throw new IllegalStateException("No speech recogniser on this device");
        }
        cancel();
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(new Listener());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        running = true;
        recognizer.startListening(intent);
    }

    public void cancel() {
        if (running && recognizer != null) {
            recognizer.cancel();
        }
        running = false;
    }

    /** A new field is being edited: a session started in the previous one is dropped. */
    public void reset() {
        cancel();
    }

    /** The service is going away: the recogniser is freed. */
    public void release(Context ctx) {
        cancel();
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    private void finish() {
        if (callback != null) {
            callback.onTrigger();
        }
    }

    private class Listener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (running && texts != null && !texts.isEmpty() && context instanceof InputMethodService) {
                InputConnection ic = ((InputMethodService) context).getCurrentInputConnection();
                if (ic != null) {
                    ic.commitText(texts.get(0) + " ", 1);
                }
            }
            finish();
        }

        @Override
        public void onError(int error) {
            finish();
        }

        @Override public void onReadyForSpeech(Bundle params) {}
        @Override public void onBeginningOfSpeech() {}
        @Override public void onRmsChanged(float rmsdB) {}
        @Override public void onBufferReceived(byte[] buffer) {}
        @Override public void onEndOfSpeech() {}
        @Override public void onPartialResults(Bundle partialResults) {}
        @Override public void onEvent(int eventType, Bundle params) {}
    }
}
