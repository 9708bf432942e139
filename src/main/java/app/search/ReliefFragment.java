/*
 * Shows a disclaimer whose agree and disagree buttons stay hidden behind a countdown run on the
 * activity's handler. CountdownTask keeps its run count in count and reposts itself every TIME ms
 * while it shows MAX_COUNT minus count. Once count passes MAX_COUNT, it reveals the buttons.
 * onResume starts the countdown only when count is zero, and onPause stops it and resets an
 * unfinished one. ReliefClickListener stores the choice as a boolean under the relief flag key,
 * then either passes 24 to Utils.sendMsg or exits the app.
 */
package app.search;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import base.BaseFragment;
import app.util.MultiTypeHolder;
import com.android.hellotv.mobile.R;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.Utils;
import com.models.vod.base.BaseActivity;

/**
 * description: 免责说明
 */
public final class ReliefFragment extends BaseFragment {

    public View rootView;
    public TextView countText;
    public Button agreeButton;
    public Button disagreeButton;
    public ReliefClickListener clickListener;
    /**
     * Created once in onCreateView. onResume reads its count without a null check, so it must
     * exist before the fragment resumes.
     */
    public CountdownTask countdownTask;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (null == rootView)
            rootView = inflater.inflate(R.layout.cr_vod_relief_fragment, container,
                    false);
        if (null == agreeButton)
            agreeButton = rootView.findViewById(R.id.relief_agree_v);
        if (null == disagreeButton)
            disagreeButton = rootView.findViewById(R.id.relief_disagree_v);
        // The label starts at MAX_COUNT (3) only on first lookup. Later resets to 3 happen in
        // onPause.
        if (null == countText) {
            countText = rootView.findViewById(R.id.relief_count_v);
            countText.setText(String.valueOf(CountdownTask.MAX_COUNT));
        }
        // The listener is attached only when first created, since the buttons are cached along
        // with it.
        if (null == clickListener) {
            clickListener = new ReliefClickListener(this);
            agreeButton.setOnClickListener(clickListener);
            disagreeButton.setOnClickListener(clickListener);
        }
        if (null == countdownTask) countdownTask = new CountdownTask(this);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A count of 0 means the countdown has not started or was reset by onPause. A finished
        // countdown keeps count at MAX_COUNT + 1, so resuming later does not restart it.
        if (countdownTask.count <= 0) {
            BaseActivity activity = (BaseActivity) getActivity();
            Handler handler = activity.getHandler();
            if (null != handler)
                handler.postDelayed(countdownTask, CountdownTask.TIME);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (null != countdownTask) {
            //若未计数完成，则直接停止
            if (countdownTask.count <= CountdownTask.MAX_COUNT) {
                countdownTask.count = 0;
                countText.setText(String.valueOf(CountdownTask.MAX_COUNT));
            }
            BaseActivity activity = (BaseActivity) getActivity();
            Handler handler = activity.getHandler();
            // Removes any pending tick so that run() cannot fire while the fragment is paused.
            if (null != handler) handler.removeCallbacks(countdownTask);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        MultiTypeHolder.getInstance().removeFragment(this);
        if (null != countdownTask) {
            // Clearing the back references makes any tick or click that still arrives return
            // early.
            countdownTask.fragment = null;
            countdownTask = null;
        }
        if (null != clickListener) {
            clickListener.fragment = null;
            clickListener = null;
        }
    }

    /**
     * description: 倒计时任务
     */
    public static final class CountdownTask implements Runnable {

        //最大计数
        public static final int MAX_COUNT = 3;
        /**
         * Delay between ticks, in milliseconds.
         */
        public static final int TIME = 1000 * 3;
        public int count;
        public ReliefFragment fragment;

        public CountdownTask(ReliefFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            if (null == fragment) return;
            // count rises before the test, so counts 1 to MAX_COUNT show 2, 1 and 0. MAX_COUNT + 1
            // ends the countdown without a repost.
            count = count + 1;
            if (count > MAX_COUNT) {
                fragment.countText.setVisibility(View.GONE);
                fragment.agreeButton.setVisibility(View.VISIBLE);
                fragment.disagreeButton.setVisibility(View.VISIBLE);
                fragment.agreeButton.requestFocus();
            } else {
                fragment.countText.setVisibility(View.VISIBLE);
                fragment.agreeButton.setVisibility(View.GONE);
                fragment.disagreeButton.setVisibility(View.GONE);
                fragment.countText.setText(String.valueOf(MAX_COUNT - count));
                Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
                // The task reposts only while counting. A null handler stops the countdown where
                // it is.
                if (null != handler) handler.postDelayed(this, TIME);
            }
        }
    }

    /**
     * description: 点击事件
     */
    public static final class ReliefClickListener implements View.OnClickListener {

        public ReliefFragment fragment;

        public ReliefClickListener(ReliefFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            if (null == fragment) return;
            // Both buttons write this key: true for agree and false for any other view id, so a
            // disagree is also recorded before the app exits.
            String reliefFlag = v.getContext().getString(R.string.cr_vod_relief_flag);
            BaseActivity activity = (BaseActivity) fragment.getActivity();
            // Returns without saving anything if the fragment is no longer attached to an
            // activity.
            if (null == activity) return;
            boolean agree = v.getId() == R.id.relief_agree_v;
            AppAdapter.getInstance().saveB(reliefFlag, agree);
            if (agree) {
                //通知监听者
                Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
                // Agreeing passes 24 to Utils.sendMsg only when the activity has a handler.
                // Otherwise the choice is saved and nothing else happens.
                if (null != handler)
                    Utils.sendMsg(handler, 24, 0L);
            }
            else activity.exitApp();
        }
    }
}
