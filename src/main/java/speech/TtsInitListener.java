package speech;

import android.speech.tts.TextToSpeech;

import com.linklib.utils.MLog;

import voice.SpeechPlayer;

/**
 * Marks the player's TTS engine ready and gives it the app's language once it has started.
 */
public class TtsInitListener implements TextToSpeech.OnInitListener {
    public static final String TAG = TtsInitListener.class.getSimpleName();

    public SpeechPlayer player;

    public TtsInitListener(SpeechPlayer player) {
        this.player = player;
    }

    @Override
    public void onInit(int status) {
        MLog.d(TAG, "onInit " + status);
        if (status == TextToSpeech.SUCCESS && player.tts != null) {
            player.ttsReady = true;
            if (player.locale != null) {
                player.tts.setLanguage(player.locale);
            }
        }
    }
}
