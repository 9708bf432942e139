package voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import com.android.hellotv.mobile.R;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODMovie;
import com.voiceprj.datas.MeanParser;
import com.voiceprj.db.datas.TitleData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.util.AppUtils;
import loader.ResourceLoader;
import speechdata.JumpApp;
import speechdata.MeanType;

/**
 * Voice in and out: Android's speech recognizer (request code 65534, answered to the screen's
 * onActivityResult, which hands the texts to handleResults) and TextToSpeech. The titles voice
 * searches in are the catalogue's, loaded by InitDatasTask after activation.
 */
public class SpeechPlayer {
    public static final String TAG = SpeechPlayer.class.getSimpleName();
    public static final int REQUEST_CODE = 65534;

    public static SpeechPlayer ins;

    public TextToSpeech tts;
    public volatile boolean ttsReady;
    public volatile Locale locale;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Future<?> initFuture;
    public Future<?> initDatasFuture;
    // null until InitDatasTask has loaded them
    public volatile List<TitleData> titles;

    public static synchronized SpeechPlayer getInstance() {
        if (ins == null) {
            ins = new SpeechPlayer();
        }
        return ins;
    }

    public boolean isInitDatas() {
        return titles != null;
    }

    public void stop() {
        if (tts != null) {
            tts.stop();
        }
    }

    public void start(Activity activity) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (locale != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toLanguageTag());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void speak(String text) {
        MLog.d(TAG, "speak " + text);
        if (tts != null && ttsReady) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, TAG);
        }
    }

    /**
     * Takes the first candidate text (best first) that names an app or titles, else the first one,
     * and posts its meaning to the screen's handler: 45 to open an app, 44 to say that the titles
     * are not loaded yet, 41 for the rest, with the title named exactly when there is one.
     */
    public void handleResults(Activity activity, JumpApp scope, Handler handler, ArrayList<String> results) {
        MeanParser parser = null;
        if (results != null) {
            for (String text : results) {
                MeanParser mean = new MeanParser(activity, scope, text, titles);
                MeanType type = mean.getMeanType();
                if (parser == null) {
                    parser = mean;
                }
                if (type == MeanType.MEAN_TITLE || type == MeanType.MEAN_JUMP
                        || type == MeanType.MEAN_LIVE || type == MeanType.MEAN_SELF) {
                    parser = mean;
                    break;
                }
            }
        }
        if (parser == null) {
            parser = new MeanParser(activity, scope, null, titles);
        }
        MLog.d(TAG, "handleResults " + results + " -> " + parser);
        Bundle bundle = new Bundle();
        bundle.putParcelable(activity.getString(R.string.speech_mean_parser), parser);
        switch (parser.getMeanType()) {
            case MEAN_NO_DATA:
                bundle.putString(activity.getString(R.string.speech_final_speak),
                        activity.getString(R.string.speech_not_work_no_init_over));
                Utils.sendMsg(handler, bundle, 44);
                break;
            case MEAN_JUMP:
            case MEAN_SELF:
                Utils.sendMsg(handler, bundle, 45);
                break;
            default:
                bundle.putParcelable(activity.getString(R.string.speech_oth_app_submit_titledata), parser.exactTitle);
                Utils.sendMsg(handler, bundle, 41);
                break;
        }
    }

    /**
     * Gives voice in and out the app's language.
     */
    public static class InitTask implements Runnable {
        public SpeechPlayer player;
        public Context context;

        // The screen's handler gets nothing from this task.
        public InitTask(SpeechPlayer player, Context context, Handler handler) {
            this.player = player;
            this.context = context;
        }

        @Override
        public void run() {
            player.locale = AppUtils.getAppLocale(context);
            if (player.ttsReady) {
                player.tts.setLanguage(player.locale);
            }
            MLog.d(TAG, "InitTask locale " + player.locale);
        }
    }

    /**
     * Loads the catalogue's titles for voice search and tells the screen (42).
     */
    public static class InitDatasTask implements Runnable {
        public SpeechPlayer player;
        public Context context;
        public Handler handler;

        public InitDatasTask(SpeechPlayer player, Context context, Handler handler) {
            this.player = player;
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            List<VODMovie> movies = ResourceLoader.getInstance().loadAllMovies(context);
            if (movies == null) {
                MLog.e(TAG, "InitDatasTask: no catalogue");
                return;
            }
            ArrayList<TitleData> list = new ArrayList<>();
            for (VODMovie movie : movies) {
                list.add(new TitleData(movie.getTitle(), movie.getMid(), movie.getImg()));
            }
            player.titles = list;
            MLog.d(TAG, "InitDatasTask " + list.size() + " titles");
            Utils.sendMsg(handler, 42);
        }
    }
}
