package com.renbevia.crlive;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.linklib.utils.MLog;

/** A launch target of the home screen; it takes the extras it is started with. */
public class CRLiveAct extends FragmentActivity {
    private static final String TAG = "CRLiveAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "extras " + getIntent().getExtras());
    }
}
