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
 * Card payment: a card number and its password go to the login server through the manager. The
 * dialog stays open while the answer is awaited; a refused card closes it (the home screen then
 * offers another try), a paid one is closed by the home screen.
 */
public class CardPayDialog extends Dialog {
    private static final String TAG = "CardPayDialog";

    public interface OnResultListener {
        default void onResult(boolean paid, String msg) {
        }
    }

    public OnResultListener resultListener;
    public EditText numV;
    public EditText psV;
    public PayWatcher watcher = new PayWatcher(this);

    public CardPayDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_pay_dialog);
        numV = findViewById(R.id.card_num_v);
        psV = findViewById(R.id.card_ps_v);
        findViewById(R.id.card_ok_v).setOnClickListener(v -> submit());
        findViewById(R.id.card_cancel_v).setOnClickListener(v -> dismiss());
        setOnDismissListener(d -> ExActManager.getInstance().delActListener(watcher));
    }

    public void setOnResultListener(OnResultListener listener) {
        resultListener = listener;
    }

    /** An empty field is refused and marked; otherwise the card goes to the server. */
    public void submit() {
        String num = numV.getText().toString().trim();
        String ps = psV.getText().toString().trim();
        EditText empty = TextUtils.isEmpty(num) ? numV : TextUtils.isEmpty(ps) ? psV : null;
        if (empty != null) {
            empty.setError(getContext().getString(R.string.input_empty));
            empty.requestFocus();
            return;
        }
        MLog.d(TAG, "pay card " + num);
        ExActManager manager = ExActManager.getInstance();
        manager.addActListener(watcher);
        manager.payCard(getContext(), num, ps);
    }

    public static class PayWatcher extends OnSimpleActListener {
        public CardPayDialog dialog;

        public PayWatcher(CardPayDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onPay(boolean paid, String msg) {
            if (dialog.resultListener != null) {
                dialog.resultListener.onResult(paid, msg);
            }
            if (!paid) {
                dialog.dismiss();
            }
        }
    }
}
