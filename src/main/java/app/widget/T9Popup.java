package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.hellotv.mobile.R;
import com.linklib.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * The T9 popup of the search screens: the characters of one T9 key in five slots (centre, left,
 * up, right, down; the host fills them). Clicking a slot types its character with the character's
 * index in the full keyboard it belongs to (pinyin_key_full or zhuyin_key_full), the index the
 * host's buffer arrays are read with; the host's message 14 then closes the popup.
 */
public class T9Popup {

    public interface KeyHost {
        void onKeyPressed(View view, String key, int index);

        Context getContext();

        /** The host's handler: message 14 closes the popup. */
        Handler getHandler();
    }

    public KeyHost owner;
    public PopupWindow popupWindow;
    public View contentView;
    public TextView[] charViews;
    public int offsetX, offsetY;
    public ClickListener clickListener;
    private final List<String> pinyinKeys, zhuyinKeys;

    public T9Popup(KeyHost owner) {
        this.owner = owner;
        Context context = owner.getContext();
        Resources res = context.getResources();
        pinyinKeys = Arrays.asList(res.getStringArray(R.array.pinyin_key_full));
        zhuyinKeys = Arrays.asList(res.getStringArray(R.array.zhuyin_key_full));
        contentView = LayoutInflater.from(context).inflate(R.layout.t9_popup_layout, null);
        charViews = new TextView[]{contentView.findViewById(R.id.t9_char_center), contentView.findViewById(R.id.t9_char_left),
                contentView.findViewById(R.id.t9_char_up), contentView.findViewById(R.id.t9_char_right),
                contentView.findViewById(R.id.t9_char_down)};
        clickListener = new ClickListener(this);
        for (TextView view : charViews) {
            view.setOnClickListener(clickListener);
        }
        // Each showing starts on the centre slot.
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (charViews != null) charViews[0].requestFocus();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        int size = res.getDimensionPixelSize(R.dimen.t9_popup_size);
        popupWindow = new PopupWindow(contentView, size, size, true);
        // The host shows the popup at the key's corner minus these offsets: centred on the key.
        offsetX = offsetY = (size - res.getDimensionPixelSize(R.dimen.search_key_t9_size)) / 2;
    }

    public static class ClickListener implements View.OnClickListener {
        public T9Popup owner;

        public ClickListener(T9Popup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            String key = ((TextView) v).getText().toString();
            if (owner == null || owner.owner == null || key.isEmpty()) return;
            int index = owner.pinyinKeys.indexOf(key);
            if (index < 0) index = owner.zhuyinKeys.indexOf(key);
            owner.owner.onKeyPressed(v, key, index);
            Utils.sendMsg(owner.owner.getHandler(), 14, 200L);
        }
    }
}
