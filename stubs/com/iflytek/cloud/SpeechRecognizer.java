// Stand-in for the iFlytek speech recognizer (no registry serves the SDK). Recognition is not
// rebuilt: the audio written between startListening and stopListening (16-bit PCM at the
// "sample_rate" parameter) is measured, and the listener gets a plain result built from it,
// "(<seconds> s)", or error 10118 when no sample rises above silence.
package com.iflytek.cloud;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class SpeechRecognizer {

    private static final int SILENCE = 512;

    private final HashMap<String, String> parameters = new HashMap<String, String>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (SpeechUtility.utility == null) {
            return null;
        }
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key)) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener recognizerListener) {
        listener = recognizerListener;
        audio.reset();
        listener.onBeginOfSpeech();
        return 0;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        if (listener == null) {
            return 21004;
        }
        audio.write(buffer, offset, length);
        return 0;
    }

    public void stopListening() {
        RecognizerListener current = listener;
        listener = null;
        if (current == null) {
            return;
        }
        current.onEndOfSpeech();
        byte[] pcm = audio.toByteArray();
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        if (peak < SILENCE) {
            current.onError(new SpeechError(10118, "no speech"));
            return;
        }
        String rate = parameters.get("sample_rate");
        int sampleRate = rate == null ? 16000 : Integer.parseInt(rate);
        float seconds = pcm.length / 2f / sampleRate;
        current.onResult(new RecognizerResult(String.format(Locale.US, "(%.1f s)", seconds)), true);
    }
}
