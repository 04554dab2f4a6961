package com.alvovo.vadb.upnpclient.service;

import android.util.Log;

import com.alvovo.vadb.upnpclient.DLNAinfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.teleal.cling.support.contentdirectory.ContentDirectoryException;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;

/**
 * Content directory that maps each browse objectID to a handler. The objectID is either one of the
 * fixed string IDs below or the ID of a container held in one of the per-category lists.
 */
public class TmContentDirectoryService extends AbstractContentDirectoryService {
    /**
     * The UPnP ContentDirectory root object always has ID "0", so control points begin browsing
     * here.
     */
    private static final String ROOT_ID = "0";
    private static final String MUSIC_ALL = "music.all";
    private static final String MUSIC_ROOT = "music.root";
    private static final String VIDEO_ALL = "video.all";
    private static final String VIDEO_FOLDERS = "video.folders";
    private static final String VIDEO_BYDATE = "video.bydate";
    private static final String PHOTO_ALL = "photo.all";
    private static final String PHOTO_BYDATE = "photo.bydate";
    private static final String VIDEO_ROOT = "video.root";
    private static final String PHOTO_ROOT = "photo.root";
    private static final String MUSIC_ALBUMS = "music.albums";
    private static final String MUSIC_ARTISTS = "music.artists";
    private static final String MUSIC_GENRES = "music.genres";
    private static final String MUSIC_PLAYLISTS = "music.playlists";

    /**
     * These containers are static and shared by every instance of the service. The lists further
     * down belong to each instance.
     */
    private static Container mRoot = null;
    private static Container mVideoRoot = null;
    private static Container mMusicRoot = null;
    private static Container mPhotoRoot = null;
    private static Container mVideoAll = null;
    private static Container mVideoFolders = null;
    private static Container mVideoBydate = null;
    private static Container mMusicAll = null;
    private static Container mMusicAlbums = null;
    private static Container mMusicAritists = null;
    private static Container mMusicGenres = null;
    private static Container mMusicPlaylists = null;
    private static Container mPhotoAll = null;
    private static Container mPhotoBydate = null;


    /**
     * Each HashMap list is declared beside a Container list of the same category. Routing in
     * browse and browseLocal reads only the Container lists. Because these are instance fields,
     * containers added on one instance are not seen by another instance's browse.
     */
    private ArrayList<HashMap<String, Object>> mVideoFoldersList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Container> mFoldersVideo = new ArrayList<Container>();
    private ArrayList<HashMap<String, Object>> mVideoDateYearsList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Container> mDateYearsVideo = new ArrayList<Container>();
    private ArrayList<HashMap<String, Object>> mVideoDateMonthsList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Container> mDateMonthsVideo = new ArrayList<Container>();
    private ArrayList<HashMap<String, Object>> mVideoDateDaysList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Container> mDateDaysVideo = new ArrayList<Container>();

    private ArrayList<HashMap<String, Object>> mMusicAlbumsList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Container> mAlbumsMusic = new ArrayList<Container>();
    private ArrayList<HashMap<String, Object>> mMusicArtistsList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Container> mArtistsMusic = new ArrayList<Container>();
    private ArrayList<HashMap<String, Object>> mMusicGenresList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Container> mGenresMusic = new ArrayList<Container>();


    private ArrayList<HashMap<String, Object>> mPhotoDateYearsList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Container> mDateYearsPhoto = new ArrayList<Container>();
    private ArrayList<HashMap<String, Object>> mPhotoDateMonthsList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Container> mDateMonthsPhoto = new ArrayList<Container>();
    private ArrayList<HashMap<String, Object>> mPhotoDateDaysList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Container> mDateDaysPhoto = new ArrayList<Container>();

    static {
        // Runs once when the class is loaded, before any instance is constructed or any browse
        // call is made.
        initContentContainers();
    }

    /**
     * Dispatch order matters. The fixed IDs are tested first, then each dynamic container list in
     * the order below, and the first match returns. A dynamic container whose ID equals a fixed
     * ID, or appears in two lists, is only reached through the earlier check. An objectID of null
     * throws NullPointerException at the first equals call.
     */
    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag,
                               String filter, long firstResult, long maxResults,
                               SortCriterion[] orderby) throws ContentDirectoryException {
        BrowseResult browseResult = null;
        // Only firstResult and maxResults are passed on, and only to the "all" listings. Folder,
        // date, album and artist browses return without paging.
        Log.d("FirstResult", "FirstResult is --:" + firstResult);
        Log.d("MaxResult", "MaxResult is --:" + maxResults);
        Log.d("TmContentDirectoryService", "OnBrowse");
        Log.d("ObjectID", "objectId is" + objectID);
        if (objectID.equals(ROOT_ID)) {
            browseResult = browseRoot();
            return browseResult;
        } else {
            if (objectID.equals(VIDEO_ROOT)) {
                // Every media branch follows the same rule. Share value "1" always uses the
                // unfiltered browse method. Value "2" uses the Share variant unless the flag
                // "<objectID> select all sub id" is true, for example "video.all select all sub
                // id". Any other value, including null, matches neither branch. The constant is on
                // the left so a null parameter cannot throw here.
                if ("1".equals(DLNAinfo.getParaStr("video share value"))) {
                    browseResult = browseVideoRoot();
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("video share value"))) {
                    browseResult = browseShareVideoRoot();
                    return browseResult;
                }
            } else if (objectID.equals(MUSIC_ROOT)) {
                if ("1".equals(DLNAinfo.getParaStr("music share value"))) {
                    browseResult = browseMusicRoot();
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("music share value"))) {
                    browseResult = browseShareMusicRoot();
                    return browseResult;
                }
            } else if (objectID.equals(PHOTO_ROOT)) {
                if ("1".equals(DLNAinfo.getParaStr("picture share value"))) {
                    browseResult = browsePhotoRoot();
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("picture share value"))) {
                    browseResult = browseSharePhotoRoot();
                    return browseResult;
                }
            }
            // This chain is reached when a root ID's share value is neither "1" nor "2". None of
            // its IDs equal a root ID, so such a request ends up in the container loops and
            // normally returns null.
            if (objectID.equals(VIDEO_ALL)) {
                if ("1".equals(DLNAinfo.getParaStr("video share value"))) {
                    // The paging arguments are passed unchanged. What negative or zero values do
                    // is decided by the called method.
                    browseResult = browseVideoAll(firstResult, maxResults);
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("video share value"))) {
                    if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                        browseResult = browseVideoAll(firstResult, maxResults);
                        return browseResult;
                    } else {
                        browseResult = browseShareVideoAll(firstResult, maxResults);
                        return browseResult;
                    }
                }
            } else if (objectID.equals(VIDEO_FOLDERS)) {
                if ("1".equals(DLNAinfo.getParaStr("video share value"))) {
                    browseResult = browseVideoFolders();
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("video share value"))) {
                    if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                        browseResult = browseVideoFolders();
                        return browseResult;
                    } else {
                        browseResult = browseShareVideoFolders();
                        return browseResult;
                    }

                }
            } else if (objectID.equals(VIDEO_BYDATE)) {
                if ("1".equals(DLNAinfo.getParaStr("video share value"))) {
                    browseResult = browseVideoByDate();
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("video share value"))) {
                    if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                        browseResult = browseVideoByDate();
                        return browseResult;
                    } else {
                        browseResult = browseShareVideoByDate();
                        return browseResult;
                    }

                }
            } else if (objectID.equals(MUSIC_ALL)) {
                if ("1".equals(DLNAinfo.getParaStr("music share value"))) {
                    browseResult = browseMusicAll(firstResult, maxResults);
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("music share value"))) {
                    if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                        browseResult = browseMusicAll(firstResult, maxResults);
                        return browseResult;
                    } else {
                        browseResult = browseShareMusicAll(firstResult, maxResults);
                        return browseResult;
                    }

                }
            } else if (objectID.equals(MUSIC_ALBUMS)) {
                if ("1".equals(DLNAinfo.getParaStr("music share value"))) {
                    browseResult = browseMusicAlbums();
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("music share value"))) {
                    if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                        browseResult = browseMusicAlbums();
                        return browseResult;
                    } else {
                        browseResult = browseShareMusicAlbums();
                        return browseResult;
                    }

                }
            } else if (objectID.equals(MUSIC_ARTISTS)) {
                if ("1".equals(DLNAinfo.getParaStr("music share value"))) {
                    // Here both share values and both flag outcomes call the same method, so the
                    // "select all sub id" flag has no effect for this ID.
                    browseResult = browseShareMusicArtists();
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("music share value"))) {
                    if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                        browseResult = browseShareMusicArtists();
                        return browseResult;
                    } else {
                        browseResult = browseShareMusicArtists();
                        return browseResult;
                    }

                }
            } else if (objectID.equals(MUSIC_GENRES)) {
                // This ID always returns null from this method, whatever the share settings.
                return browseResult;
            } else if (objectID.equals(PHOTO_ALL)) {
                if ("1".equals(DLNAinfo.getParaStr("picture share value"))) {
                    browseResult = browsePhotoAll(firstResult, maxResults);
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("picture share value"))) {
                    if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                        browseResult = browsePhotoAll(firstResult, maxResults);
                        return browseResult;
                    } else {
                        browseResult = browseSharePhotoAll(firstResult, maxResults);
                        return browseResult;
                    }

                }
            } else if (objectID.equals(PHOTO_BYDATE)) {
                if ("1".equals(DLNAinfo.getParaStr("picture share value"))) {
                    browseResult = browsePhotoByDate();
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("picture share value"))) {
                    if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                        browseResult = browsePhotoByDate();
                        return browseResult;
                    } else {
                        browseResult = browseSharePhotoByDate();
                        return browseResult;
                    }

                }
            }

            // The loops look up only the Container lists. The matching HashMap lists are never
            // consulted when resolving an ID. A container is browsable only after it has been
            // added to its list on this instance.
            for (Container container : mFoldersVideo) {
                if (objectID.equals(container.getId())) {
                    // If the ID matches but the share value is neither "1" nor "2", nothing
                    // returns here. The loop continues and later lists are still searched for the
                    // same ID.
                    if ("1".equals(DLNAinfo.getParaStr("video share value"))) {
                        browseResult = browseVideoFolder(objectID);
                        return browseResult;
                    } else if ("2".equals(DLNAinfo.getParaStr("video share value"))) {
                        if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                            browseResult = browseVideoFolder(objectID);
                            return browseResult;
                        } else {
                            browseResult = browseShareVideoFolder(objectID);
                            return browseResult;
                        }

                    }
                }

            }

            for (Container container : mDateYearsVideo) {
                if (objectID.equals(container.getId())) {
                    if ("1".equals(DLNAinfo.getParaStr("video share value"))) {
                        browseResult = browseVideoByYear(objectID);
                        return browseResult;
                    } else if ("2".equals(DLNAinfo.getParaStr("video share value"))) {
                        if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                            browseResult = browseVideoByYear(objectID);
                            return browseResult;
                        } else {
                            browseResult = browseShareVideoByYear(objectID);
                            return browseResult;
                        }

                    }
                }
            }

            for (Container container : mDateMonthsVideo) {
                if (objectID.equals(container.getId())) {
                    if ("1".equals(DLNAinfo.getParaStr("video share value"))) {
                        browseResult = browseVideoByMonth(objectID);
                        return browseResult;
                    } else if ("2".equals(DLNAinfo.getParaStr("video share value"))) {
                        if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                            browseResult = browseVideoByMonth(objectID);
                            return browseResult;
                        } else {
                            browseResult = browseShareVideoByMonth(objectID);
                            return browseResult;
                        }

                    }
                }

            }

            for (Container container : mDateDaysVideo) {
                if (objectID.equals(container.getId())) {
                    if ("1".equals(DLNAinfo.getParaStr("video share value"))) {
                        browseResult = browseVideoByDay(objectID);
                        return browseResult;
                    } else if ("2".equals(DLNAinfo.getParaStr("video share value"))) {
                        if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                            browseResult = browseVideoByDay(objectID);
                            return browseResult;
                        } else {
                            browseResult = browseShareVideoByDay(objectID);
                            return browseResult;
                        }

                    }
                }
            }

            for (Container container : mAlbumsMusic) {
                if (objectID.equals(container.getId())) {
                    if ("1".equals(DLNAinfo.getParaStr("music share value"))) {
                        browseResult = browseMusicAlbum(objectID);
                        return browseResult;
                    } else if ("2".equals(DLNAinfo.getParaStr("music share value"))) {
                        if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                            browseResult = browseMusicAlbum(objectID);
                            return browseResult;
                        } else {
                            browseResult = browseShareMusicAlbum(objectID);
                            return browseResult;
                        }

                    }
                }
            }

            for (Container container : mArtistsMusic) {
                if (objectID.equals(container.getId())) {
                    if ("1".equals(DLNAinfo.getParaStr("music share value"))) {
                        browseResult = browseMusicArtist(objectID);
                        return browseResult;
                    } else if ("2".equals(DLNAinfo.getParaStr("music share value"))) {
                        if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                            browseResult = browseMusicArtist(objectID);
                            return browseResult;
                        } else {
                            browseResult = browseShareMusicArtist(objectID);
                            return browseResult;
                        }

                    }
                }
            }

            for (Container container : mDateYearsPhoto) {
                if (objectID.equals(container.getId())) {
                    if ("1".equals(DLNAinfo.getParaStr("picture share value"))) {
                        browseResult = browsePhotoByYear(objectID);
                        return browseResult;
                    } else if ("2".equals(DLNAinfo.getParaStr("picture share value"))) {
                        if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                            browseResult = browsePhotoByYear(objectID);
                            return browseResult;
                        } else {
                            browseResult = browseSharePhotoByYear(objectID);
                            return browseResult;
                        }

                    }
                }
            }
            for (Container container : mDateMonthsPhoto) {
                if (objectID.equals(container.getId())) {
                    if ("1".equals(DLNAinfo.getParaStr("picture share value"))) {
                        browseResult = browsePhotoByMonth(objectID);
                        return browseResult;
                    } else if ("2".equals(DLNAinfo.getParaStr("picture share value"))) {
                        if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                            browseResult = browsePhotoByMonth(objectID);
                            return browseResult;
                        } else {
                            browseResult = browseSharePhotoByMonth(objectID);
                            return browseResult;
                        }

                    }
                }
            }
            for (Container container : mDateDaysPhoto) {
                if (objectID.equals(container.getId())) {
                    if ("1".equals(DLNAinfo.getParaStr("picture share value"))) {
                        browseResult = browsePhotoByDay(objectID);
                        return browseResult;
                    } else if ("2".equals(DLNAinfo.getParaStr("picture share value"))) {
                        if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                            browseResult = browsePhotoByDay(objectID);
                            return browseResult;
                        } else {
                            browseResult = browseSharePhotoByDay(objectID);
                            return browseResult;
                        }

                    }
                }
            }


        }
        // Reached for unknown IDs and for known IDs whose share value is neither "1" nor "2". The
        // caller then receives null rather than an exception.
        return browseResult;
    }

    /**
     * Same ID routing as browse, but with no share-value or "select all sub id" checks, so every
     * branch uses the unfiltered browse method. The root uses browseLocalRoot instead of
     * browseRoot. Paging values reach only the "all" listings.
     */
    public BrowseResult browseLocal(String objectID, BrowseFlag browseFlag,
                                    String filter, long firstResult, long maxResults) throws ContentDirectoryException {

        BrowseResult browseResult = null;
        Log.e("FirstResult", "FirstResult is --:" + firstResult);
        Log.e("MaxResult", "MaxResult is --:" + maxResults);
        Log.e("TmContentDirectoryService", "OnBrowse");
        Log.e("ObjectID", "objectId is" + objectID);
        if (objectID.equals(ROOT_ID)) {
            browseResult = browseLocalRoot();
        } else if (objectID.equals(VIDEO_ROOT)) {
            browseResult = browseVideoRoot();
        } else if (objectID.equals(MUSIC_ROOT)) {
            browseResult = browseMusicRoot();
        } else if (objectID.equals(PHOTO_ROOT)) {
            browseResult = browsePhotoRoot();
        } else if (objectID.equals(VIDEO_ALL)) {
            browseResult = browseVideoAll(firstResult, maxResults);
        } else if (objectID.equals(VIDEO_FOLDERS)) {
            browseResult = browseVideoFolders();
        } else if (objectID.equals(VIDEO_BYDATE)) {
            browseResult = browseVideoByDate();
        } else if (objectID.equals(MUSIC_ALL)) {
            browseResult = browseMusicAll(firstResult, maxResults);
        } else if (objectID.equals(MUSIC_ALBUMS)) {
            browseResult = browseMusicAlbums();
        } else if (objectID.equals(MUSIC_ARTISTS)) {
            // Unlike browse, this ID goes to browseMusicArtists here. MUSIC_GENRES has no branch
            // and falls into the loops, which return null unless a dynamic container shares that
            // ID.
            browseResult = browseMusicArtists();
        } else {
            // Fixed IDs above assign and fall through to the final return. From here on every
            // match returns directly, and no match returns null.
            if (objectID.equals(PHOTO_ALL)) {
                return browsePhotoAll(firstResult, maxResults);
            } else if (objectID.equals(PHOTO_BYDATE)) {
                return browsePhotoByDate();
            }

            // Dynamic lists are searched in the same order as in browse, so the first list
            // containing an ID wins here too.
            for (Container container : mFoldersVideo) {
                if (objectID.equals(container.getId())) {
                    return browseVideoFolder(objectID);
                }
            }

            for (Container container : mDateYearsVideo) {
                if (objectID.equals(container.getId())) {
                    return browseVideoByYear(objectID);
                }
            }

            for (Container container : mDateMonthsVideo) {
                if (objectID.equals(container.getId())) {
                    return browseVideoByMonth(objectID);
                }
            }

            for (Container container : mDateDaysVideo) {
                if (objectID.equals(container.getId())) {
                    return browseVideoByDay(objectID);
                }
            }

            for (Container container : mAlbumsMusic) {
                if (objectID.equals(container.getId())) {
                    return browseMusicAlbum(objectID);
                }
            }

            for (Container container : mArtistsMusic) {
                if (objectID.equals(container.getId())) {
                    return browseMusicArtist(objectID);
                }
            }

            for (Container container : mDateYearsPhoto) {
                if (objectID.equals(container.getId())) {
                    return browsePhotoByYear(objectID);
                }
            }
            for (Container container : mDateMonthsPhoto) {
                if (objectID.equals(container.getId())) {
                    return browsePhotoByMonth(objectID);
                }
            }
            for (Container container : mDateDaysPhoto) {
                if (objectID.equals(container.getId())) {
                    return browsePhotoByDay(objectID);
                }
            }
            // Any ID not matched by the fixed constants or any container list yields null.
            return null;
        }
        return browseResult;
    }

}
