/*
 * Maps VODMovieDetail to the VODMOVIE_DETAIL table: nine text columns, a play-url count and the
 * page titles, kept as one text column. bindValues writes the page-title list through
 * List2StrConverter, and readEntity turns the text back into a list with the same converter, so
 * the two directions must stay inverse to each other. The Properties ordinals, the CREATE TABLE
 * list, the bind indexes (ordinal + 1) and the cursor offsets (offset + ordinal) share one column
 * order.
 */
package com.models.vod.datas;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.db.converters.List2StrConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VODMOVIE_DETAIL": the detail shown by the detail page (written by hand as
 * greenDAO's generator would; PAGE_TITLES goes through List2StrConverter).
 */
public class VODMovieDetailDao extends AbstractDao<VODMovieDetail, Long> {

    public static final String TABLENAME = "VODMOVIE_DETAIL";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Area = new Property(2, String.class, "area", false, "AREA");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property Year = new Property(4, String.class, "year", false, "YEAR");
        public final static Property Duration = new Property(5, String.class, "duration", false, "DURATION");
        public final static Property Director = new Property(6, String.class, "director", false, "DIRECTOR");
        public final static Property Actor = new Property(7, String.class, "actor", false, "ACTOR");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property ImgUrl = new Property(9, String.class, "imgUrl", false, "IMG_URL");
        public final static Property PlayUrlNum = new Property(10, int.class, "playUrlNum", false, "PLAY_URL_NUM");
        /**
         * Typed String because the column holds the converted text, not the list.
         */
        public final static Property PageTitles = new Property(11, String.class, "pageTitles", false, "PAGE_TITLES");
    }

    /**
     * One converter per DAO instance; it is called only with non-null values in both directions.
     */
    private final List2StrConverter pageTitlesConverter = new List2StrConverter();

    public VODMovieDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE_DETAIL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TITLE\" TEXT,\"AREA\" TEXT,\"LANGUAGE\" TEXT,\"YEAR\" TEXT,\"DURATION\" TEXT," +
                "\"DIRECTOR\" TEXT,\"ACTOR\" TEXT,\"CONTENT\" TEXT,\"IMG_URL\" TEXT," +
                "\"PLAY_URL_NUM\" INTEGER NOT NULL ,\"PAGE_TITLES\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE_DETAIL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovieDetail entity) {
        stmt.clearBindings();
        if (entity.id != null)
            stmt.bindLong(1, entity.id);
        // The array follows the column order TITLE to IMG_URL, so texts[i] goes to parameter i +
        // 2: title (i = 0) to 2, imgUrl (i = 8) to 10. Reordering the array or the columns shifts
        // every text into the wrong column.
        String[] texts = {entity.title, entity.area, entity.language, entity.year, entity.duration,
                entity.director, entity.actor, entity.content, entity.imgUrl};
        for (int i = 0; i < texts.length; i++) {
            // Null texts are skipped and, after clearBindings, stored as NULL.
            if (texts[i] != null)
                stmt.bindString(i + 2, texts[i]);
        }
        // Parameter 11 follows the nine texts at 2 to 10. PLAY_URL_NUM is NOT NULL, so the int is
        // always bound.
        stmt.bindLong(11, entity.playUrlNum);
        // A null list is left unbound and stored as NULL, so the converter never sees null.
        if (entity.pageTitles != null)
            stmt.bindString(12, pageTitlesConverter.convertToDatabaseValue(entity.pageTitles));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovieDetail entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public VODMovieDetail readEntity(Cursor cursor, int offset) {
        VODMovieDetail entity = new VODMovieDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VODMovieDetail entity, int offset) {
        // Offsets follow the columns: offset + 1 is TITLE through offset + 9 for IMG_URL, offset +
        // 10 is the count and offset + 11 the page titles.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.title = cursor.getString(offset + 1);
        entity.area = cursor.getString(offset + 2);
        entity.language = cursor.getString(offset + 3);
        entity.year = cursor.getString(offset + 4);
        entity.duration = cursor.getString(offset + 5);
        entity.director = cursor.getString(offset + 6);
        entity.actor = cursor.getString(offset + 7);
        entity.content = cursor.getString(offset + 8);
        entity.imgUrl = cursor.getString(offset + 9);
        entity.playUrlNum = cursor.getInt(offset + 10);
        // A NULL column gives a null list without calling the converter, matching bindValues, so a
        // detail saved without page titles reads back with none.
        entity.pageTitles = cursor.isNull(offset + 11) ? null
                : pageTitlesConverter.convertToEntityProperty(cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovieDetail entity, long rowId) {
        // The new row id goes into the entity so it can be updated or deleted later.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(VODMovieDetail entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(VODMovieDetail entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
