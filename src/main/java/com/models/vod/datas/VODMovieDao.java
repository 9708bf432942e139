/*
 * Maps VODMovie to the VODMOVIE table for greenDAO: createTable and dropTable manage the table,
 * bindValues turns an entity into statement parameters, and readEntity turns a cursor row back
 * into an entity. Four things must agree on the column order: the Properties ordinals, the CREATE
 * TABLE column list, the 1-based bind indexes (ordinal + 1) and the cursor offsets (offset +
 * ordinal). MID is UNIQUE, so the table holds at most one row per non-null movie id.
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
 * DAO for table "VODMOVIE": the favourites and history rows, one per movie (written by hand as
 * greenDAO's generator would).
 */
public class VODMovieDao extends AbstractDao<VODMovie, Long> {

    public static final String TABLENAME = "VODMOVIE";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Img = new Property(3, String.class, "img", false, "IMG");
        public final static Property IsFav = new Property(4, boolean.class, "isFav", false, "IS_FAV");
        public final static Property PlayPos = new Property(5, int.class, "playPos", false, "PLAY_POS");
        public final static Property FavTime = new Property(6, long.class, "favTime", false, "FAV_TIME");
        public final static Property PlayTime = new Property(7, long.class, "playTime", false, "PLAY_TIME");
    }

    public VODMovieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, the row ids of deleted rows are not handed out again. A plain insert
        // of a second row with the same non-null MID fails on the UNIQUE constraint, while SQLite
        // lets several rows have a null MID.
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MID\" TEXT UNIQUE ," +
                "\"TITLE\" TEXT," +
                "\"IMG\" TEXT," +
                "\"IS_FAV\" INTEGER NOT NULL ," +
                "\"PLAY_POS\" INTEGER NOT NULL ," +
                "\"FAV_TIME\" INTEGER NOT NULL ," +
                "\"PLAY_TIME\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovie entity) {
        // The statement is reused, so the previous entity's values are cleared first and an
        // unbound parameter is written as NULL. A null id left unbound lets SQLite choose the key
        // on insert.
        stmt.clearBindings();
        if (entity.id != null)
            stmt.bindLong(1, entity.id);
        if (entity.mid != null)
            stmt.bindString(2, entity.mid);
        if (entity.title != null)
            stmt.bindString(3, entity.title);
        if (entity.img != null)
            stmt.bindString(4, entity.img);
        // Booleans are stored as 0 or 1, and readEntity treats any non-zero value as true.
        stmt.bindLong(5, entity.isFav ? 1L : 0L);
        stmt.bindLong(6, entity.playPos);
        stmt.bindLong(7, entity.favTime);
        stmt.bindLong(8, entity.playTime);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovie entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public VODMovie readEntity(Cursor cursor, int offset) {
        VODMovie entity = new VODMovie();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VODMovie entity, int offset) {
        // offset is the cursor column where this entity's columns begin, so offset + 4 is IS_FAV.
        // Nullable text columns check isNull first; the NOT NULL number columns are read directly.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.mid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.title = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.img = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.isFav = cursor.getShort(offset + 4) != 0;
        entity.playPos = cursor.getInt(offset + 5);
        entity.favTime = cursor.getLong(offset + 6);
        entity.playTime = cursor.getLong(offset + 7);
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovie entity, long rowId) {
        // Writing the new row id into the entity makes hasKey true, so later update and delete
        // calls on the same object find its row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(VODMovie entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(VODMovie entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
