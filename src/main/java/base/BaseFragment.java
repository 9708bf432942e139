package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.linklib.utils.MLog;
import com.voiceprj.datas.MeanParser;

/**
 * Base of every screen fragment. Subclasses build their view in the 2-argument onCreateView. The
 * hosting BaseActivity calls execExStop when another fragment covers this one and execExDestroy
 * when it is popped off the fragment stack.
 */
public abstract class BaseFragment extends Fragment {
    public static final String BASE_TAG = "BaseFragment";

    // Set once the fragment has been stopped, so a later onStart knows it is a restart.
    public boolean restarted;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    @Override
    public void onStop() {
        super.onStop();
        restarted = true;
    }

    // Covered by another fragment.
    public void execExStop() {
        MLog.d(BASE_TAG, "execExStop " + this);
    }

    // Popped off the fragment stack.
    public void execExDestroy() {
        MLog.d(BASE_TAG, "execExDestroy " + this);
    }

    // A voice meaning for the fragment on top; fragments that take voice input override it.
    public void handleMean(MeanParser parser) {
        MLog.d(BASE_TAG, "handleMean " + parser);
    }
}
