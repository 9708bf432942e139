/*
 * Shows a password screen that either checks a stored password or sets a new one, chosen by
 * whether AppAdapter returns a non-empty string for the password key. onCreateView reads that
 * value into savedPassword, inflates and caches the views, shows either the single input row or
 * the new and confirm rows, and binds one shared PasswordClickListener to both buttons. The
 * listener tells the two modes apart by whether the input row is shown and writes errors into
 * tipsView. On success it passes 25 to Utils.sendMsg on the activity's handler, and cancel exits
 * the app.
 */
package app.search;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseFragment;
import app.util.MultiTypeHolder;
import com.android.hellotv.mobile.R;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.Utils;
import com.models.vod.base.BaseActivity;

/**
 * description: 密码输入界面
 */
public final class PasswordFragment extends BaseFragment {

    /**
     * Views are cached in these fields and looked up only while null, so a recreated view reuses
     * the earlier instances.
     */
    public View rootView;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public EditText inputPasswordEdit;
    public Button okButton;
    public Button cancelButton;
    public PasswordClickListener clickListener;
    public TextView tipsView;
    public TextView titleView;
    public LinearLayout newPasswordRoot;
    public LinearLayout confirmPasswordRoot;
    public LinearLayout inputPasswordRoot;
    /**
     * Read from AppAdapter on every onCreateView. The listener compares typed input against it, so
     * a password saved after this read is not seen here until the view is created again.
     */
    public String savedPassword;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Read before the layout so that hasSavedPassword can pick the mode below. A null or empty
        // result counts as no password set.
        savedPassword =
                AppAdapter.getInstance().getStr(getString(R.string.cr_vod_password_key));
        boolean hasSavedPassword = !TextUtils.isEmpty(savedPassword);
        if (null == rootView)
            rootView = inflater.inflate(R.layout.cr_vod_password_fragment,
                    container, false);
        if (null == titleView)
            titleView = rootView.findViewById(R.id.password_title_v);
        if (null == tipsView)
            tipsView = rootView.findViewById(R.id.password_tips_v);
        if (null == newPasswordEdit)
            newPasswordEdit = rootView.findViewById(R.id.new_password_edit_v);
        if (null == confirmPasswordEdit)
            confirmPasswordEdit = rootView.findViewById(R.id.confirm_password_edit_v);
        if (null == inputPasswordEdit)
            inputPasswordEdit = rootView.findViewById(R.id.input_password_edit_v);
        if (null == okButton) okButton = rootView.findViewById(R.id.password_ok_v);
        if (null == cancelButton)
            cancelButton = rootView.findViewById(R.id.password_cancel_v);
        if (null == newPasswordRoot)
            newPasswordRoot = rootView.findViewById(R.id.new_password_root_v);
        if (null == confirmPasswordRoot)
            confirmPasswordRoot = rootView.findViewById(R.id.confirm_password_root_v);
        if (null == inputPasswordRoot)
            inputPasswordRoot = rootView.findViewById(R.id.input_password_root_v);
        // Input mode makes only the single entry row visible. The listener relies on this
        // visibility to choose which check to run.
        if (hasSavedPassword) {
            titleView.setText(getString(R.string.cr_vod_please_input_password));
            newPasswordRoot.setVisibility(View.GONE);
            confirmPasswordRoot.setVisibility(View.GONE);
            inputPasswordRoot.setVisibility(View.VISIBLE);
            inputPasswordEdit.requestFocus();
        } else {
            titleView.setText(getString(R.string.set_ps));
            newPasswordRoot.setVisibility(View.VISIBLE);
            confirmPasswordRoot.setVisibility(View.VISIBLE);
            inputPasswordRoot.setVisibility(View.GONE);
            newPasswordEdit.requestFocus();
        }
        // One listener serves both buttons and tells them apart by view id. It survives view
        // recreation and is rebound to the current buttons.
        if (null == clickListener) clickListener = new PasswordClickListener(this);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops this fragment from MultiTypeHolder and cuts the listener's back reference, so a
        // click that arrives after the view is gone returns at the null check in onClick.
        MultiTypeHolder.getInstance().removeFragment(this);
        if (null != clickListener) {
            clickListener.fragment = null;
            clickListener = null;
        }
    }

    /**
     * description: 点击监听
     */
    public static final class PasswordClickListener implements View.OnClickListener {

        /**
         * Set by the constructor and cleared in onDestroyView. While it is null, the listener does
         * nothing.
         */
        public PasswordFragment fragment;

        public PasswordClickListener(PasswordFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            if (null == fragment) return;
            String newPassword;
            String confirmPassword;
            switch(view.getId()) {
                case R.id.password_ok_v:
                    // isShown() is true only when the row and all its ancestors are visible, which
                    // here marks input mode.
                    if (fragment.inputPasswordRoot.isShown()) {
                        //输入验证
                        String inputPassword = fragment.inputPasswordEdit.getText().
                                toString();
                        // Empty input gets its own message. Any other input is compared exactly
                        // and case-sensitively with savedPassword.
                        if (TextUtils.isEmpty(inputPassword)) {
                            fragment.tipsView.setText(fragment.getString(R.string.cr_vod_password_not_is_empty));
                        }
                        else if (inputPassword.equals(fragment.savedPassword)) {
                            //密码校验成功，通知Activity
                            BaseActivity activity = (BaseActivity) fragment.getActivity();
                            // If the activity has no handler, a correct password leaves the screen
                            // unchanged and sends no message.
                            Handler handler = activity.getHandler();
                            if (null != handler)
                                Utils.sendMsg(handler, 25, 0L);
                        } else {
                            fragment.tipsView.setText(fragment.getString(R.string.cr_vod_input_error_please_again));
                        }
                    } else {
                        newPassword = fragment.newPasswordEdit.getText().toString();
                        confirmPassword =
                                fragment.confirmPasswordEdit.getText().toString();
                        // The checks run in order: empty new password, then empty confirmation,
                        // then mismatch. For example, new "1234" with confirm "" shows the confirm
                        // prompt, and new "1234" with confirm "1243" shows the mismatch message.
                        boolean hasNewPassword = !TextUtils.isEmpty(newPassword);
                        boolean hasConfirmPassword = !TextUtils.isEmpty(confirmPassword);
                        if (!hasNewPassword) {
                            fragment.tipsView.setText(fragment.getString(R.string.cr_vod_password_not_is_empty));
                        }
                        else if (!hasConfirmPassword) {
                            fragment.tipsView.setText(fragment.getString(R.string.cr_vod_please_input_confirm_password));
                        }
                        else if (newPassword.equals(confirmPassword)) {
                            //密码保存到本地
                            AppAdapter.getInstance().saveStr(fragment.getString(R.string.cr_vod_password_key), newPassword);
                            //密码设置成功，通知Activity
                            BaseActivity activity = (BaseActivity) fragment.getActivity();
                            // The password is saved before this point, so it is already stored
                            // when the message with 25 is sent.
                            Handler handler = activity.getHandler();
                            if (null != handler)
                                Utils.sendMsg(handler, 25, 0L);
                        } else {
                            fragment.tipsView.setText(fragment.getString(R.string.cr_vod_password_error_twice));
                        }
                    }
                    break;
                case R.id.password_cancel_v:
                    //取消，退出应用
                    BaseActivity activity = (BaseActivity) fragment.getActivity();
                    // Cancel in either mode exits the app rather than only closing this fragment.
                    activity.exitApp();
                    break;
            }
        }
    }
}
