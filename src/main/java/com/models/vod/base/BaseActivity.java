package com.models.vod.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.hellotv.mobile.R;
import com.bumptech.glide.RequestManager;
import com.linklib.utils.MLog;
import com.views.MGlideModule;
import com.voiceprj.datas.MeanParser;

import base.BaseFragment;
import events.EventBusHelper;

/**
 * Base of every activity. Fragments are shown in R.id.fragment_container, which each activity
 * layout holds, and are kept on the EventBusHelper stack: Back pops the top one while more than
 * one is stacked. execExStop runs on every stop, execExDestroy when the activity exits (exitApp).
 */
public abstract class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";

    private Handler msgHandler;

    public Handler getHandler() {
        return msgHandler;
    }

    public void setMsgHandler(Handler handler) {
        msgHandler = handler;
    }

    public void execExStop() {
        MLog.d(TAG, "execExStop " + this);
    }

    public void execExDestroy() {
        MLog.d(TAG, "execExDestroy " + this);
    }

    // true when the activity starts, false when it stops.
    public void onExStateChanged(boolean currSt) {
        MLog.d(TAG, "onExStateChanged " + currSt);
    }

    public boolean handleAppLunch(MeanParser parser, Bundle bundle) {
        return false;
    }

    // Shows the fragment in the container on top of the current one and pushes it on the stack.
    public void changeFragment(BaseFragment fragment) {
        EventBusHelper helper = EventBusHelper.getInstance();
        Fragment top = helper.count == 0 ? null : helper.fragments.get(helper.count - 1);
        if (top instanceof BaseFragment) {
            ((BaseFragment) top).execExStop();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
        helper.push(fragment);
    }

    // Pops every stacked fragment.
    public void clearFragments() {
        EventBusHelper helper = EventBusHelper.getInstance();
        while (helper.count > 0) {
            helper.popFragment(this);
        }
    }

    // Leaving this screen: the application's image loads pause until MGlideModule.resumeLoad.
    public void leaveAct() {
        synchronized (MGlideModule.class) {
            MGlideModule.paused = true;
            if (MGlideModule.requestHolder != null) {
                ((RequestManager) MGlideModule.requestHolder).pauseRequests();
            }
        }
    }

    // 退出应用
    public void exitApp() {
        execExDestroy();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && EventBusHelper.getInstance().count > 1) {
            EventBusHelper.getInstance().popFragment(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Each start replays the state to the screen: the fragments are created by now.
    @Override
    protected void onStart() {
        super.onStart();
        onExStateChanged(true);
    }

    // The stop reaches this activity's fragment on top of the stack too.
    @Override
    protected void onStop() {
        super.onStop();
        onExStateChanged(false);
        EventBusHelper helper = EventBusHelper.getInstance();
        Fragment top = helper.count == 0 ? null : helper.fragments.get(helper.count - 1);
        if (top instanceof BaseFragment && top.getActivity() == this) {
            ((BaseFragment) top).execExStop();
        }
        execExStop();
    }
}
