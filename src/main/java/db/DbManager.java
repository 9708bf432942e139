package db;

import android.content.Context;

import com.linklib.utils.MLog;
import com.models.vod.datas.DaoMaster;
import com.models.vod.datas.DaoSession;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDao;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.datas.VODMovieUrlDao;
import com.utils.AppMain;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 类描述: 本地数据库. Holds the detail shown by the detail page, the play progress of each
 * episode, and the favourites and history lists (rows of VODMovieDao: isFav, playTime > 0).
 */
public class DbManager {
    private static final String TAG = "DbManager";
    private static DbManager ins;
    public DbHelper dbHelper;

    private DbManager(Context context) {
        dbHelper = new DbHelper(context);
    }

    public static synchronized DbManager getInstance() {
        if (ins == null)
            ins = new DbManager(AppMain.ctx());
        return ins;
    }

    public static class DbHelper extends DaoMaster.OpenHelper {
        public DaoSession daoSession;

        public DbHelper(Context context) {
            super(context, "hellotv_vod.db");
            // No identity scope: rows read here are handed to the screens, which change them.
            daoSession = new DaoMaster(getWritableDb()).newSession(IdentityScopeType.None);
        }
    }

    /**
     * Stores an episode's play progress (the row keeps its id, so one row per episode).
     */
    public void saveProgress(VODMovieUrl movieUrl) {
        MLog.d(TAG, "saveProgress " + movieUrl.getMid() + " " + movieUrl.getUrlIndex() + " " + movieUrl.getPlayProgress());
        dbHelper.daoSession.getVODMovieUrlDao().insertOrReplace(movieUrl);
    }

    /**
     * The stored progress row of an episode, or null.
     */
    public VODMovieUrl findUrl(String mid, int urlIndex) {
        List<VODMovieUrl> urls = dbHelper.daoSession.getVODMovieUrlDao().queryBuilder()
                .where(VODMovieUrlDao.Properties.Mid.eq(mid), VODMovieUrlDao.Properties.UrlIndex.eq(urlIndex))
                .limit(1).list();
        return urls.isEmpty() ? null : urls.get(0);
    }

    /**
     * The detail page reads the first row, so the table holds only the last loaded detail.
     */
    public void saveDetail(VODMovieDetail detail) {
        dbHelper.daoSession.getVODMovieDetailDao().deleteAll();
        dbHelper.daoSession.getVODMovieDetailDao().insert(detail);
    }

    /**
     * The stored favourites/history row of a movie, or null.
     */
    public VODMovie findMovie(String mid) {
        return dbHelper.daoSession.getVODMovieDao().queryBuilder()
                .where(VODMovieDao.Properties.Mid.eq(mid)).unique();
    }

    public void saveFavorite(VODMovie movie, boolean fav) {
        VODMovie row = rowOf(movie);
        row.setIsFav(fav);
        row.setFavTime(fav ? System.currentTimeMillis() : 0);
        store(row);
    }

    /**
     * Puts the movie first in the history, with the episode being played.
     */
    public void saveHistory(VODMovie movie) {
        VODMovie row = rowOf(movie);
        row.setPlayPos(movie.getPlayPos());
        row.setPlayTime(System.currentTimeMillis());
        store(row);
    }

    public List<VODMovie> queryMovies(boolean fav, int offset, int limit) {
        return listQuery(fav).orderDesc(fav ? VODMovieDao.Properties.FavTime : VODMovieDao.Properties.PlayTime)
                .limit(limit).offset(offset).list();
    }

    public long countMovies(boolean fav) {
        return listQuery(fav).buildCount().count();
    }

    /**
     * Takes one movie (or, with null, all of them) out of the favourites or the history. Leaving
     * the history also drops the movie's play progress.
     */
    public void deleteMovies(boolean fav, VODMovie movie) {
        List<VODMovie> rows = listQuery(fav).list();
        for (VODMovie row : rows) {
            if (movie != null && !row.getMid().equals(movie.getMid()))
                continue;
            if (fav) {
                row.setIsFav(false);
                row.setFavTime(0);
            } else {
                row.setPlayTime(0);
                dbHelper.daoSession.getVODMovieUrlDao().queryBuilder()
                        .where(VODMovieUrlDao.Properties.Mid.eq(row.getMid()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
            store(row);
        }
    }

    private QueryBuilder<VODMovie> listQuery(boolean fav) {
        return dbHelper.daoSession.getVODMovieDao().queryBuilder()
                .where(fav ? VODMovieDao.Properties.IsFav.eq(true) : VODMovieDao.Properties.PlayTime.gt(0));
    }

    private VODMovie rowOf(VODMovie movie) {
        VODMovie row = findMovie(movie.getMid());
        if (row == null) {
            row = new VODMovie();
            row.setMid(movie.getMid());
            row.setTitle(movie.getTitle());
            row.setImg(movie.getImg());
        }
        return row;
    }

    /**
     * A row in neither list is deleted.
     */
    private void store(VODMovie row) {
        VODMovieDao dao = dbHelper.daoSession.getVODMovieDao();
        if (row.getIsFav() || row.getPlayTime() > 0)
            dao.insertOrReplace(row);
        else if (dao.hasKey(row))
            dao.delete(row);
    }
}
