package crmenu;

import android.view.View;

import com.renbevia.MainActivity;
import com.renbevia.crlive.CRLiveAct;

/** The "18+" menu's live button: opens the adult live screen. */
public final class CrLiveClickListener implements View.OnClickListener {
    public MainActivity activity;

    public CrLiveClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.launchActivity(CRLiveAct.class, null);
    }
}
