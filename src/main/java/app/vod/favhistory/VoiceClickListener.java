/*
 * Starts a new speech session on click when SpeechPlayer reports its data initialised, stopping
 * any current session first; otherwise it speaks a string resource instead of starting.
 */
package app.vod.favhistory;

import android.view.View;

import com.android.hellotv.mobile.R;

import voice.SpeechPlayer;

public final class VoiceClickListener implements View.OnClickListener {

    public final VodMainFragment fragment;

    public VoiceClickListener(VodMainFragment fragment) {

        this.fragment = fragment;

    }
    @SuppressWarnings("All")
    @Override
    public final void onClick(View view) {

        if(SpeechPlayer.getInstance().isInitDatas()) {

            SpeechPlayer.getInstance().stop();
            SpeechPlayer.getInstance().start(fragment.requireActivity());

        }else {

            SpeechPlayer.getInstance().speak(fragment.requireActivity().getString(R.string.speech_not_work_no_init_over));

        }

    }

}
