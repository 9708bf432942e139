package crmenu;

import android.view.View;

import com.renbevia.MainActivity;

/** The "18+" menu's VOD button: opens the adult VOD screen. */
public final class CrVodClickListener implements View.OnClickListener {
    public MainActivity activity;

    public CrVodClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.launchActivity(com.models.crvod.newvod.MainActivity.class, null);
    }
}
