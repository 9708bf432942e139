/*
 * A general-purpose wrapper whose target field holds a different backing object depending on the
 * constructor used: a collection, a fixed array stack, Resources, an ArrayPool, a database, a
 * compiled statement, a Handler or a Timeline array. Each method casts target to the type it
 * expects, so a holder must only be used through methods that match what it wraps; any other
 * pairing throws ClassCastException. The count field serves as a type code in some holders
 * (close() reads it to choose between database and statement) and as an element count or next key
 * in others. Database holders produce statement holders through compile().
 */
package app.util;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import events.Observer;

import loader.Timeline;

import com.datas.playback.EpgObj;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import storage.Database;
import storage.Statement;

/**
 * Shared holder whose backing object (collection, handler, database, statement, ...)
 * depends on the constructor used and the type code it is given.
 */
public class MultiTypeHolder implements Encoder<InputStream>,
        ResourceTranscoder<Bitmap, BitmapDrawable>, Timeline, Database, Statement {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built object.
     */
    public static volatile MultiTypeHolder instance;

    public Object target;
    /**
     * Holds the type code given to the constructor, or the stack size for the array stack, the
     * next key for EPG entries, or the list size for fragments.
     */
    public int count;


    /**
     * Wraps an existing object; the type stored in count decides close(), where 11 means a
     * database and compile() uses 12 for statements.
     */
    public MultiTypeHolder(Object target, int type) {
        count = type;
        this.target = target;
    }

    public MultiTypeHolder(int type, Object tag) {
        // Type 2 creates a SparseArray for readEpg, with count as the next key starting at 0; any
        // other type creates the ArrayList used by addFragment and removeFragment.
        if (type != 2) {
            this.target = new ArrayList<>();
            return;
        }
        this.target = new SparseArray<>();
        count = 0;
    }

    /**
     * Type 3 wraps Resources for transcode().
     */
    public MultiTypeHolder(Resources resources) {
        count = 3;
        this.target = resources;
    }

    /**
     * Type 8 creates the LinkedHashSet that unregister() expects, types 4 and 13 leave target
     * null, and 7 or any unlisted code creates an ArrayDeque; count keeps the type code.
     */
    public MultiTypeHolder(int type) {
        count = type;
        switch (type) {
            case 1:
                this.target = new HashMap<Integer, Integer>();
                break;
            case 6:
                this.target = new SparseArray<>();
                break;
            case 4:
                break;
            case 8:
                this.target = new LinkedHashSet<>();
                break;
            case 13:
                break;
            case 7:
            default:
                this.target = new ArrayDeque<>();
        }
    }

    public MultiTypeHolder() {
        // A fixed stack of 256 slots for push() and pop(), with count as the number of filled
        // slots.
        target = new Object[256];

    }

    public static MultiTypeHolder getInstance() {
        // Double-checked locking creates the shared holder once; type 0 gives it an ArrayList.
        if (instance == null) {
            synchronized (MultiTypeHolder.class) {
                if (instance == null) instance = new MultiTypeHolder(0, null);
            }
        }
        return instance;
    }

    public Object pop() {
        Object rs = null;
        // An empty stack returns null, and the popped slot is cleared so the array stops holding
        // the reference.
        if (count > 0) {
            count = count - 1;
            rs = ((Object[]) target)[count];
            ((Object[]) target)[count] = null;
        }
        return rs;
    }

    public synchronized void unregister(Observer obs) {
        ((Set) this.target).remove(obs);
    }

    public boolean push(Object o) {
        // Post-increment stores at the current size, so with count 0 the object goes to slot 0 and
        // count becomes 1; with all 256 slots filled the push is refused and false returned.
        if (count < ((Object[]) target).length) {
            ((Object[]) target)[count++] = o;
            return true;
        }
        return false;
    }

    /**
     * count tracks the list size only through addFragment and this method, so it is decremented
     * only when an element was actually removed.
     */
    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            if (((ArrayList) target).contains(fragment)) {
                ((ArrayList) target).remove(fragment);
                count--;
            }
        }
    }

    @Override
    public long getMinStart() {
        // Long.MIN_VALUE means a child has no start; for children returning 5, MIN_VALUE and 3 the
        // result is 3, and if every child returns MIN_VALUE the result is MIN_VALUE.
        long max = Long.MAX_VALUE;
        for (Timeline s : ((Timeline[]) target)) {
            long newStart = s.getMinStart();
            if (newStart != Long.MIN_VALUE) {
                max = Math.min(max, newStart);
            }
        }
        return max == Long.MAX_VALUE ? Long.MIN_VALUE : max;
    }

    @Override
    public long getMinEnd() {
        // Same reduction as getMinStart over each child's end, with MIN_VALUE again meaning none.
        long max = Long.MAX_VALUE;
        for (Timeline s : ((Timeline[]) target)) {
            long newEnd = s.getMinEnd();
            if (newEnd != Long.MIN_VALUE) {
                max = Math.min(max, newEnd);
            }
        }
        return max == Long.MAX_VALUE ? Long.MIN_VALUE : max;
    }

    @Override
    public boolean advanceTo(long timeUs) {
        boolean advancedAll = false;
        boolean progressed;
        // Each pass advances the children at the earliest start plus any whose start is set and
        // not after timeUs, and passes repeat until none reports progress. For children starting
        // at 10 and 50 with timeUs 30, only the first moves; the loop then runs again from the new
        // earliest start.
        do {
            progressed = false;
            long syncPositionUs = getMinStart();
            if (syncPositionUs == Long.MIN_VALUE) {
                break;
            }

            for (Timeline r : ((Timeline[]) target)) {
                long d = r.getMinStart();
                if (d == syncPositionUs || d != Long.MIN_VALUE && d <= timeUs) {
                    progressed = r.advanceTo(timeUs) | progressed;
                }
            }

            // The result is true if any pass made progress, even when the final pass made none.
            advancedAll |= progressed;
        } while (progressed);

        return advancedAll;
    }

    @Override
    public void seekTo(long timeUs) {
        for (Timeline r : ((Timeline[]) target)) {
            r.seekTo(timeUs);
        }
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> resource, Options options) {
        // Requires the Resources-backed holder of type 3; the drawable wraps the given bitmap
        // resource.
        return LazyBitmapDrawableResource.obtain((Resources) target, resource);
    }

    @Override
    public boolean encode(InputStream stream, File file, Options options) {
        // The input stream stays open, because the caller owns it.
        // A 64 KiB buffer is borrowed from the pool and returned in finally on every path.
        byte[] buffer = ((ArrayPool) target).get(ArrayPool.STANDARD_BUFFER_SIZE_BYTES, byte[].class);
        boolean success = false;
        OutputStream os = null;
        // The stream is copied in buffer-sized chunks, and true is returned only once every byte
        // was written and the file closed.
        try {
            os = new FileOutputStream(file);
            int read;
            while ((read = stream.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.close();
            success = true;
        } catch (IOException e) {
            // A failed write is reported through the return value.
        } finally {
            // Closing again in finally also covers the path where an exception skipped the first
            // close; a second close on the stream has no effect.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                    // Do nothing.
                }
            }
            ((ArrayPool) target).put(buffer);
        }
        return success;
    }

    @Override
    public void close() {
        // Type 11 wraps a database, every other type a compiled statement.
        switch (count) {
            case 11:
                ((SQLiteDatabase) target).close();
                break;
            default:
                ((SQLiteStatement) target).close();
                break;
        }
    }

    @Override
    public long insert() {
        // Returns the new row ID, or -1 when the insert fails.
        return ((SQLiteStatement) target).executeInsert();
    }

    @Override
    public Statement compile(String sql) {
        // The new holder gets type 12, so its own close() takes the statement branch.
        return new MultiTypeHolder(((SQLiteDatabase) target).compileStatement(sql), 12);
    }

    @Override
    public void bindString(int position, String s) {
        ((SQLiteStatement) target).bindString(position, s);
    }

    @Override
    public void execSql(String sql) {
        ((SQLiteDatabase) target).execSQL(sql);
    }

    @Override
    public long queryLong() {
        // The statement must return one row with one column; a query with no rows throws.
        return ((SQLiteStatement) target).simpleQueryForLong();
    }

    @Override
    public void beginTransaction() {
        ((SQLiteDatabase) target).beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        ((SQLiteDatabase) target).setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        ((SQLiteDatabase) target).endTransaction();
    }

    @Override
    public boolean isLocked() {
        // True only when the calling thread itself holds the database lock.
        return ((SQLiteDatabase) target).isDbLockedByCurrentThread();
    }

    @Override
    public void bindDouble(double value) {
        ((SQLiteStatement) target).bindDouble(20,value);
    }

    @Override
    public Object getDatabase() {
        return (SQLiteDatabase) target;
    }

    @Override
    public void execute() {
        ((SQLiteStatement) target).execute();
    }

    @Override
    public void clearBindings() {
        ((SQLiteStatement) target).clearBindings();
    }

    @Override
    public Object getStatement() {
        return (SQLiteStatement) target;
    }

    @Override
    public Cursor rawQuery(String s, String[] strings) {
        return ((SQLiteDatabase) target).rawQuery(s, strings);
    }

    @Override
    public void bindLong(int position, long value) {
        ((SQLiteStatement) target).bindLong(position, value);
    }

    public void clearMessages() {
        ((Handler) target).removeMessages(2);
    }

    public boolean sendEmpty(int what) {
        return ((Handler) target).sendEmptyMessage(what);
    }

    public Message obtainMessage(int what, Object obj) {
        // The message is only obtained, not sent; the caller must send it.
        return ((Handler) target).obtainMessage(what, obj);
    }

    public Message obtainMessage(int what, int arg1) {
        // arg2 is always 0.
        return ((Handler) target).obtainMessage(what, arg1, 0);
    }

    /**
     * Parses one JSON object and keeps it only if complete. Known keys go to EpgObj setters, every
     * value is read as a string, and other keys are skipped. Any parse error is printed and stops
     * the loop, and whatever fields were set so far are still checked by isDataOk().
     */
    public void readEpg(JsonReader jsonReader) {
        EpgObj epgObj = new EpgObj();
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken type = jsonReader.peek();
                if (JsonToken.NAME.equals(type)) {
                    String key = jsonReader.nextName();
                    if (key.equals("title")) {
                        epgObj.setTitle(jsonReader.nextString());
                        continue;
                    }
                    if (key.equals("playtimes")) {
                        epgObj.setPlayTimestamp(jsonReader.nextString());
                        continue;
                    }
                    if (key.equals("endtime")) {
                        epgObj.setShowEndTime(jsonReader.nextString());
                        continue;
                    }
                    if (key.equals("playtime")) {
                        epgObj.setShowPlayTime(jsonReader.nextString());
                        continue;
                    }
                    if (key.equals("endtimes")) {
                        epgObj.setEndTimestamp(jsonReader.nextString());
                        continue;
                    }
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the object in finally lets the reader continue after a normal parse;
                // after an error this step may fail, and that failure is ignored.
                jsonReader.endObject();
            } catch (Exception e) {
            }
        }
        // Accepted entries get keys 0, 1, 2 and so on in arrival order, and rejected ones use no
        // key, so the keys stay consecutive.
        if (epgObj.isDataOk()) {
            ((SparseArray) target).put(count++, epgObj);
        }
    }

    public void addFragment(Fragment fragment) {
        if (fragment != null) {
            // Duplicates are ignored, so count always equals the list size when only these two
            // methods change the list.
            if (!((ArrayList) target).contains(fragment)) {
                ((ArrayList) target).add(fragment);
                count++;
            }
        }
    }

}
