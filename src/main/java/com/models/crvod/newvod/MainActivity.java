package com.models.crvod.newvod;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.android.hellotv.mobile.R;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.models.vod.base.BaseActivity;

import app.search.FavHistoryFragment;
import app.search.PasswordFragment;
import app.search.ReliefFragment;
import app.search.SearchFragment;
import app.util.MultiTypeHolder;
import base.BaseFragment;
import events.EventBusHelper;

/**
 * The adult VOD screen: the disclaimer (skipped once agreed), then the password, then the search
 * screen, whose MENU key opens favourites/history. Each passed gate leaves the stack, so Back from
 * the search screen ends this screen.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "CrVod/Main";

    public MsgHandler msgHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_vod_activity_main);
        msgHandler = new MsgHandler(this);
        setMsgHandler(msgHandler);
        if (AppAdapter.getInstance().getB(getString(R.string.cr_vod_relief_flag))) {
            changeFragment(new PasswordFragment());
        } else {
            changeFragment(new ReliefFragment());
        }
    }

    // Every fragment of this screen also goes on MultiTypeHolder's list, which the cr fragments
    // leave in onDestroyView.
    @Override
    public void changeFragment(BaseFragment fragment) {
        MultiTypeHolder.getInstance().addFragment(fragment);
        super.changeFragment(fragment);
    }

    // Replaces the gate on top with the next screen.
    public final void passGate(BaseFragment next) {
        EventBusHelper.getInstance().popFragment(this);
        changeFragment(next);
    }

    @Override
    public void execExDestroy() {
        MLog.d(TAG, "execExDestroy");
        clearFragments();
        msgHandler.removeCallbacksAndMessages(null);
        msgHandler.activity = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        EventBusHelper helper = EventBusHelper.getInstance();
        if (keyCode == KeyEvent.KEYCODE_BACK && helper.count <= 1) {
            exitApp();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && helper.count > 0
                && helper.fragments.get(helper.count - 1) instanceof SearchFragment) {
            changeFragment(new FavHistoryFragment());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static final class MsgHandler extends Handler {
        public MainActivity activity;

        public MsgHandler(MainActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity == null) return;
            switch (msg.what) {
                // disclaimer agreed
                case 24:
                    activity.passGate(new PasswordFragment());
                    break;
                // password checked or set
                case 25:
                    activity.passGate(new SearchFragment());
                    break;
                default:
                    break;
            }
        }
    }
}
