/*
 * A dialog reads a user id and password and, on submit, registers its ActWatcher with ExActManager
 * before asking it to change the user. The login answer reaches onAct, which hands it to the
 * result listener and closes the dialog. Any dismissal, by the cancel button or by an answer,
 * removes the watcher from the manager.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;

import com.android.hellotv.mobile.R;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.MLog;

import manager.ExActManager;

/**
 * User change: another user id and password log in at the login server through the manager. The
 * dialog closes on the server's answer, which the home screen shows like any login.
 */
public class UsrChangeDialog extends Dialog {
    private static final String TAG = "UsrChangeDialog";

    public interface OnResultListener {
        default void onResult(boolean acted, String msg) {
        }
    }

    public OnResultListener resultListener;
    public EditText idV;
    public EditText psV;
    /**
     * The same watcher object is added on submit and removed on dismiss, so both calls refer to
     * one listener.
     */
    public ActWatcher watcher = new ActWatcher(this);

    public UsrChangeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.usr_change_dialog);
        idV = findViewById(R.id.usr_id_v);
        psV = findViewById(R.id.usr_ps_v);
        findViewById(R.id.usr_ok_v).setOnClickListener(v -> submit());
        findViewById(R.id.usr_cancel_v).setOnClickListener(v -> dismiss());
        // Removing the watcher here keeps a closed dialog from being told of later logins.
        setOnDismissListener(d -> ExActManager.getInstance().delActListener(watcher));
    }

    public void setOnResultListener(OnResultListener listener) {
        resultListener = listener;
    }

    /** An empty field is refused and marked; otherwise the user goes to the server. */
    public void submit() {
        String id = idV.getText().toString().trim();
        String ps = psV.getText().toString().trim();
        // The id is checked first, so when both fields are empty only the id field is marked.
        EditText empty = TextUtils.isEmpty(id) ? idV : TextUtils.isEmpty(ps) ? psV : null;
        if (empty != null) {
            empty.setError(getContext().getString(R.string.input_empty));
            empty.requestFocus();
            return;
        }
        MLog.d(TAG, "change user " + id);
        ExActManager manager = ExActManager.getInstance();
        // The watcher is registered before the login starts, so the running task's answer is not
        // missed.
        manager.addActListener(watcher);
        manager.changeUsr(getContext(), id, ps);
    }

    public static class ActWatcher extends OnSimpleActListener {
        public UsrChangeDialog dialog;

        public ActWatcher(UsrChangeDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onAct(boolean acted, String msg) {
            if (dialog.resultListener != null) {
                dialog.resultListener.onResult(acted, msg);
            }
            // Both success and failure close the dialog, and closing it fires the dismiss listener
            // that unregisters this watcher.
            dialog.dismiss();
        }
    }
}
