/*
 * Maps VODMovieUrl to the VODMOVIE_URL table: one row per stored episode, holding the movie id,
 * the episode index, its url and two progress values. Unlike VODMOVIE, no column here is UNIQUE,
 * so the table itself accepts several rows for the same movie and episode; keeping one row per
 * pair is left to the code that saves them. The Properties ordinals, the CREATE TABLE list, the
 * bind indexes (ordinal + 1) and the cursor offsets (offset + ordinal) all follow the same column
 * order.
 */
package com.models.vod.datas;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VODMOVIE_URL": the play progress of each movie episode (written by hand as
 * greenDAO's generator would).
 */
public class VODMovieUrlDao extends AbstractDao<VODMovieUrl, Long> {

    public static final String TABLENAME = "VODMOVIE_URL";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property UrlIndex = new Property(2, int.class, "urlIndex", false, "URL_INDEX");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property PlayProgress = new Property(4, int.class, "playProgress", false, "PLAY_PROGRESS");
        public final static Property PlayTotalProgress = new Property(5, int.class, "playTotalProgress", false, "PLAY_TOTAL_PROGRESS");
    }

    public VODMovieUrlDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // URL_INDEX and both progress columns are NOT NULL ints, always bound from the entity's
        // primitives; MID and URL may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE_URL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MID\" TEXT," +
                "\"URL_INDEX\" INTEGER NOT NULL ," +
                "\"URL\" TEXT," +
                "\"PLAY_PROGRESS\" INTEGER NOT NULL ," +
                "\"PLAY_TOTAL_PROGRESS\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE_URL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovieUrl entity) {
        // The statement is reused, so old values are cleared. A skipped null id, mid or url then
        // goes in as NULL, and a null id lets SQLite assign the key on insert.
        stmt.clearBindings();
        if (entity.id != null)
            stmt.bindLong(1, entity.id);
        if (entity.mid != null)
            stmt.bindString(2, entity.mid);
        // Ints are bound as longs and read back with getInt, which holds because the values come
        // from int fields.
        stmt.bindLong(3, entity.urlIndex);
        if (entity.url != null)
            stmt.bindString(4, entity.url);
        stmt.bindLong(5, entity.playProgress);
        stmt.bindLong(6, entity.playTotalProgress);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovieUrl entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public VODMovieUrl readEntity(Cursor cursor, int offset) {
        VODMovieUrl entity = new VODMovieUrl();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VODMovieUrl entity, int offset) {
        // offset is where this entity's columns start in the cursor: offset + 2 is URL_INDEX, and
        // offset + 4 and + 5 are the two progress values.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.mid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.urlIndex = cursor.getInt(offset + 2);
        entity.url = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.playProgress = cursor.getInt(offset + 4);
        entity.playTotalProgress = cursor.getInt(offset + 5);
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovieUrl entity, long rowId) {
        // Storing the new row id lets later updates of this object address its row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(VODMovieUrl entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(VODMovieUrl entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
