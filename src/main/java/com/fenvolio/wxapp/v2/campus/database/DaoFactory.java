/*
 * Hands out one shared DAO per DaoType, created lazily on first request. Each type has its own
 * volatile field, checked once without the class lock and once with it, so concurrent first calls
 * build a single instance. The context is used only for that first construction and ignored
 * afterwards. The typed getters cast the result of getDao to the matching class.
 */
package com.fenvolio.wxapp.v2.campus.database;

import android.content.Context;

public class DaoFactory {

    private static final String TAG = DaoFactory.class.getSimpleName();

    private static volatile ClassDao classDao = null;
    private static volatile SearchDao searchDao = null;
    private static volatile PodcastDao podcastDao = null;

    public enum DaoType {
        ClASS_DAO,
        SESTCH_HISTORY,
        PODCAST_HISTORY_DAO
    }

    public static void init(Context context) {
    }

    /**
     * according to the dao type to get the dao
     *
     * @param context can send a application context
     */
    public static BaseDao getDao(Context context, DaoType type) {
        BaseDao dao = null;
        // A null type throws NullPointerException here, since switching on an enum dereferences
        // it.
        switch (type) {
            case ClASS_DAO:
                if (classDao == null) {
                    // One lock guards all three fields, so creating one DAO briefly blocks the
                    // creation of another.
                    synchronized (DaoFactory.class) {
                        if (classDao == null) {
                            classDao = new ClassDao(context);
                        }
                    }
                }
                dao = classDao;
                break;

            case SESTCH_HISTORY:
                if (searchDao == null) {
                    synchronized (DaoFactory.class) {
                        if (searchDao == null) {
                            searchDao = new SearchDao(context);
                        }
                    }
                }
                dao = searchDao;
                break;

            case PODCAST_HISTORY_DAO:
                if (podcastDao == null) {
                    synchronized (DaoFactory.class) {
                        if (podcastDao == null) {
                            podcastDao = new PodcastDao(context);
                        }
                    }
                }
                dao = podcastDao;
                break;

            default:
                break;
        }
        return dao;
    }

    public static ClassDao getClassDao(Context context) {
        return (ClassDao) getDao(context, DaoType.ClASS_DAO);
    }

    public static SearchDao getSearchDao(Context context) {
        return (SearchDao) getDao(context, DaoType.SESTCH_HISTORY);
    }

    public static PodcastDao getPodcastDao(Context context) {
        return (PodcastDao) getDao(context, DaoType.PODCAST_HISTORY_DAO);
    }

}
