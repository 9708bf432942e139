/*
 * Robolectric tests for helper classes: AppUtils focus, duration, locale and toast helpers;
 * MultiTypeHolder, whose constructor arguments choose its role as a bounded int stack, an EPG JSON
 * reader, a stream-to-file writer backed by a byte array pool, a composite timeline, a database
 * wrapper or a handler wrapper; generated data-binding classes for several layouts; and
 * List2StrConverter. Every test starts from TestEnv.reset so saved preferences from other tests do
 * not change the locale checks. The binding checks share one helper that waits for the main looper
 * to run each pending bind.
 */
package library;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;

import com.android.hellotv.mobile.R;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.datas.playback.EpgObj;
import com.google.gson.stream.JsonReader;
import com.linklib.utils.AppAdapter;
import com.models.vod.datas.db.converters.List2StrConverter;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.util.AppUtils;
import app.util.MultiTypeHolder;
import databinding.*;
import loader.Timeline;
import start.TestEnv;
import storage.Statement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first commit's helpers: AppUtils, MultiTypeHolder, the bindings, List2StrConverter. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.reset();
    }

    @Test
    public void appUtilsFocusDurationLocaleAndToast() {
        View v = new View(ctx);
        // The second flag sets focusable and focusable in touch mode, the third asks for focus;
        // true,false makes the view focusable without focusing it.
        AppUtils.setFocusState(v, true, false);
        assertTrue(v.isFocusable() && v.isFocusableInTouchMode() && !v.isFocused());
        AppUtils.setFocusState(v, true, true);
        assertTrue(v.isFocused());
        AppUtils.setFocusState(v, false, true);
        assertFalse(v.isFocusable() || v.isFocusableInTouchMode());

        String times = "";
        // 0 gives 00:00:00, 65 gives 00:01:05, 3725 = 1 h 2 min 5 s gives 01:02:05, and 360000 s
        // is capped at 99:59:59.
        for (int sec : new int[]{0, 65, 3725, 100 * 3600}) {
            times += AppUtils.formatDuration(sec) + " ";
        }
        assertEquals("00:00:00 00:01:05 01:02:05 99:59:59 ", times);

        // With no saved language the default locale comes back.
        assertEquals(Locale.getDefault(), AppUtils.getAppLocale(ctx));
        AppAdapter.getInstance().saveStr(ctx.getString(R.string.app_language), "zh-TW");
        assertEquals(Locale.TAIWAN, AppUtils.getAppLocale(ctx));
        // on a device older than Lollipop a bare language code is that language
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is set by reflection and restored in finally so that
        // later tests see the real value even if the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        AppAdapter.getInstance().saveStr(ctx.getString(R.string.app_language), "zh");
        try {
            assertTrue(AppUtils.isChinese(ctx));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // The toast uses a custom view whose toast_text holds the message, with the given gravity
        // and y offset.
        AppUtils.showToast(ctx, "Saved", Gravity.TOP, 0, 40, 22);
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast.getView().findViewById(R.id.toast_text);
        assertEquals("Saved", text.getText().toString());
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals(40, toast.getYOffset());
    }

    /** A loader that loads 100 us per step up to its end, and only up to the given time. */
    static final class Part implements Timeline {
        long start;
        final long end;
        /**
         * -1 means seekTo has not been called.
         */
        long seek = -1;

        Part(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getMinStart() {
            return start;
        }

        public long getMinEnd() {
            return end;
        }

        /**
         * Long.MIN_VALUE marks a finished part; with start 0 and end 200 the steps go 0, 100, then
         * Long.MIN_VALUE because 200 reaches the end.
         */
        public boolean advanceTo(long timeUs) {
            if (start == Long.MIN_VALUE || start > timeUs) {
                return false;
            }
            start = start + 100 >= end ? Long.MIN_VALUE : start + 100;
            return true;
        }

        public void seekTo(long timeUs) {
            seek = timeUs;
        }
    }

    @Test
    public void multiTypeHolderStackEpgStreamTimelineDatabaseAndHandler() throws Exception {
        MultiTypeHolder stack = new MultiTypeHolder();
        // Capacity is 256: values 0 to 255 fit, the 257th push is refused, and pops come back
        // last-in first-out.
        for (int i = 0; i < 256; i++) {
            assertTrue(stack.push(i));
        }
        assertFalse(stack.push(256));
        assertEquals(255, stack.pop());
        assertEquals(254, stack.pop());

        // The (2, null) constructor makes a reader of EPG entries into a SparseArray.
        MultiTypeHolder epg = new MultiTypeHolder(2, null);
        JsonReader reader = new JsonReader(new StringReader(("[{'title':'News','playtimes':'100','x':[1],"
                + "'endtimes':'200','playtime':'10:00','endtime':'10:30'},{'title':'Cut','playtimes':'200'},"
                + "{'title':'Film','playtimes':'200','endtimes':'300'}]").replace('\'', '"')));
        reader.beginArray();
        while (reader.hasNext()) {
            epg.readEpg(reader);
        }
        // The unchecked cast matches the SparseArray that the EPG role fills.
        SparseArray<EpgObj> epgs = (SparseArray<EpgObj>) epg.target;
        // "Cut" has no endtimes and is not stored, so "Film" gets key 1; the unknown "x" array is
        // skipped without breaking the read.
        assertEquals(2, epgs.size());
        EpgObj news = epgs.get(0);
        assertEquals(Arrays.asList("News", "100", "200", "10:00", "10:30"), Arrays.asList(
                news.title, news.playTimestamp, news.endTimestamp, news.showPlayTime, news.showEndTime));
        assertEquals("Film", epgs.get(1).title);

        ArrayList<Object> lent = new ArrayList<>();
        // The pool hands out fresh byte arrays and records each one given back in lent.
        MultiTypeHolder writer = new MultiTypeHolder(new ArrayPool() {
            public <T> T get(int size, Class<T> arrayClass) {
                return arrayClass.cast(new byte[size]);
            }

            public <T> T getExact(int size, Class<T> arrayClass) {
                return get(size, arrayClass);
            }

            public <T> void put(T array) {
                lent.add(array);
            }

            public <T> void put(T array, Class<T> arrayClass) {
                put(array);
            }

            public void clearMemory() {
            }

            public void trimMemory(int level) {
            }
        }, 0);
        File file = new File(ctx.getCacheDir(), "epg.json");
        byte[] data = new byte[100000];
        Arrays.fill(data, (byte) 7);
        // All 100000 bytes are copied unchanged to the file.
        assertTrue(writer.encode(new ByteArrayInputStream(data), file, null));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        File dir = ctx.getCacheDir();
        // Writing to a directory fails, and lent holding two arrays shows the buffer comes back
        // after both the good and the failed write.
        assertFalse(writer.encode(new ByteArrayInputStream(data), dir, null));
        assertEquals(2, lent.size());

        // a covers 0 to 200, b covers 500 to 600, and none is finished from the start.
        Part a = new Part(0, 200);
        Part b = new Part(500, 600);
        Part none = new Part(Long.MIN_VALUE, Long.MIN_VALUE);
        MultiTypeHolder timeline = new MultiTypeHolder(new Timeline[]{a, b, none}, 0);
        // none reports Long.MIN_VALUE yet the minimum is 0, so finished parts are left out of
        // getMinStart and getMinEnd.
        assertEquals(0, timeline.getMinStart());
        assertEquals(200, timeline.getMinEnd());
        // advanceTo(250) keeps stepping a until it finishes, 0 to 100 to Long.MIN_VALUE, while b
        // is not stepped because it starts at 500.
        assertTrue(timeline.advanceTo(250));
        assertEquals(Long.MIN_VALUE, a.start);
        assertEquals(500, timeline.getMinStart());
        // Only b is left and it starts after 250, so nothing advances.
        assertFalse(timeline.advanceTo(250));
        // The seek reaches every part, finished ones included.
        timeline.seekTo(42);
        assertTrue(a.seek == 42 && b.seek == 42 && none.seek == 42);

        // A null path gives an in-memory database, closed again at the end through the wrapper.
        SQLiteDatabase sqlDb = SQLiteDatabase.create(null);
        MultiTypeHolder db = new MultiTypeHolder(sqlDb, 11);
        db.execSql("CREATE TABLE movie (title TEXT, year INTEGER)");
        db.beginTransaction();
        // The wrapper reports the database as locked inside the transaction.
        assertTrue(db.isLocked());
        Statement insert = db.compile("INSERT INTO movie VALUES (?, ?)");
        insert.bindString(1, "Up");
        insert.bindLong(2, 2009);
        // insert returns the new row id, 1 for the first row.
        assertEquals(1, insert.insert());
        insert.clearBindings();
        insert.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        Statement year = db.compile("SELECT year FROM movie WHERE title = ?");
        year.bindString(1, "Up");
        assertEquals(2009, year.queryLong());
        year.close();
        try (Cursor cursor = db.rawQuery("SELECT title FROM movie WHERE year = ?",
                new String[]{"2009"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Up", cursor.getString(0));
        }
        assertSame(sqlDb, db.getDatabase());
        db.close();
        assertFalse(sqlDb.isOpen());

        Handler handler = new Handler(Looper.getMainLooper());
        MultiTypeHolder messages = new MultiTypeHolder(handler, 0);
        // sendEmpty returns true once a message is queued.
        assertTrue(messages.sendEmpty(2) && messages.sendEmpty(3));
        messages.clearMessages();
        // clearMessages removes what 2 but leaves what 3, so it does not empty the queue.
        assertFalse(handler.hasMessages(2));
        assertTrue(handler.hasMessages(3));
        // A String argument lands in obj, an int in arg1, and the message targets the wrapped
        // handler.
        assertEquals("x", messages.obtainMessage(5, "x").obj);
        assertEquals(9, messages.obtainMessage(6, 9).arg1);
        assertSame(handler, messages.obtainMessage(6, 9).getTarget());
    }

    private View inflate(int layout) {
        return LayoutInflater.from(ctx).inflate(layout, null);
    }

    /** The binding tags its roots, clears their layout tags, and its rebind clears the pending state. */
    private static void bound(ViewDataBinding binding, View... roots) {
        for (View root : roots) {
            // The data-binding tag id comes from the library's R, not the app's.
            assertSame(binding, root.getTag(androidx.databinding.library.R.id.dataBinding));
        }
        assertNull(roots[0].getTag());
        assertTrue(binding.hasPendingBindings());
        // Idling the main looper runs the posted rebind.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
    }

    @Test
    public void bindingsHoldTheirLayoutsViews() {
        View root = inflate(R.layout.channel_item);
        // A null component is passed to each binding.
        bound(new ChannelItemBindingImpl(null, root), root);
        root = inflate(R.layout.kind_name);
        bound(new KindNameBindingImpl(null, root), root);

        root = inflate(R.layout.channel_page);
        ChannelPageBinding page = new ChannelPageBindingImpl(null, root);
        bound(page, root);
        assertSame(root.findViewById(R.id.chal_list), page.channelListView);
        assertSame(root.findViewById(R.id.kind_list), page.kindListView);
        assertSame(root.findViewById(R.id.kind_layout), page.kindLayout);
        assertSame(root, page.rootLayout);

        root = inflate(R.layout.kind_item);
        KindItemBinding kind = new KindItemBindingImpl(null, root);
        bound(kind, root);
        assertSame(root, kind.rootLayout);
        root = inflate(R.layout.kind_item);
        // The Alt binding works on the same kind_item layout as the normal one.
        kind = new KindItemBindingAltImpl(null, root);
        bound(kind, root);
        assertSame(root, kind.rootLayout);

        root = inflate(R.layout.load_text);
        LoadTextBinding load = new LoadTextBindingImpl(null, root);
        bound(load, root);
        assertSame(root, load.rootLayout);

        root = inflate(R.layout.loading_layout);
        LoadingLayoutBinding loading = new LoadingLayoutBindingImpl(null, root);
        bound(loading, root);
        assertSame(root.findViewById(R.id.buffer_speed), loading.speedView);
        assertSame(root.findViewById(R.id.loading_img), loading.loadingImageView);
        assertSame(root, loading.rootLayout);

        root = inflate(R.layout.preview_bottom_bar);
        PreviewBottomBarBinding bar = new PreviewBottomBarBindingImpl(null, root);
        bound(bar, root);
        assertSame(root.findViewById(R.id.bottom_chal_id_v), bar.chalIdView);
        assertSame(root.findViewById(R.id.bottom_chal_name_v), bar.chalNameView);
        assertSame(root.findViewById(R.id.bottom_speed_v), bar.speedView);
        assertSame(root, bar.rootLayout);

        ViewGroup parent = new FrameLayout(ctx);
        // Attaching to a parent leaves live_player's three top-level views as its children, the
        // third being a ViewStub.
        LayoutInflater.from(ctx).inflate(R.layout.live_player, parent, true);
        View[] roots = {parent.getChildAt(0), parent.getChildAt(1), parent.getChildAt(2)};
        LivePlayerBinding player = new LivePlayerBindingImpl(null, roots);
        bound(player, roots);
        assertSame(roots[0], player.videoView);
        assertSame(roots[1], player.titleView);
        // inflating the stub rebinds the player binding at once
        player.invalidateAll();
        ((ViewStub) roots[2]).inflate();
        assertFalse(player.hasPendingBindings());
        // After inflating, the stub is replaced by a layout holding the load_text TextView.
        assertTrue(parent.findViewById(R.id.load_text) instanceof TextView);
    }

    @Test
    public void list2StrConverterBothWays() {
        List2StrConverter converter = new List2StrConverter();
        ArrayList<String> kinds = new ArrayList<>(Arrays.asList("Drama", "Sci Fi", "War"));
        // Items are joined with ';', keeping the space inside "Sci Fi".
        assertEquals("Drama;Sci Fi;War", converter.convertToDatabaseValue(kinds));
        assertEquals(kinds, converter.convertToEntityProperty("Drama;Sci Fi;War"));
        // The untyped entry points of the greenDAO interface.
        PropertyConverter untyped = converter;
        // null maps to an empty string, and an empty string maps back to an empty list rather than
        // a list with one empty item.
        assertEquals("", untyped.convertToDatabaseValue(null));
        assertEquals(new ArrayList<>(), untyped.convertToEntityProperty(""));
    }
}
