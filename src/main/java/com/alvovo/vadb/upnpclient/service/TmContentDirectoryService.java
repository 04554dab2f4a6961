/*
 * Serves a UPnP ContentDirectory tree built from the Android MediaStore: video, music and photo
 * roots, each with fixed sub-views (all items, folders, date levels, albums, artists), returned as
 * DIDL-Lite text produced by Cling's DIDLParser. browse maps an object ID to a handler and, for
 * each media type, reads a share setting through DLNAinfo: "1" lists everything, "2" lists only
 * entries whose ID flag is set unless that ID's "select all sub id" flag is set; browseLocal
 * ignores these settings. Fixed containers are static and built once at class load. Grouped
 * sub-containers are rebuilt into per-instance lists when their parent is browsed, and only IDs in
 * those lists are routable. Item URLs are http on the address from getIpAddress, at
 * UpnpClientService.SERVER_PORT, with the file path as the URL path.
 */
package com.alvovo.vadb.upnpclient.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore;
import android.util.Log;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.DLNAinfo;
import com.alvovo.vadb.upnpclient.SelectRenderActivity;
import com.alvovo.vadb.upnpclient.UpnpClient;
import com.alvovo.vadb.upnpclient.UpnpClientService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.teleal.cling.support.contentdirectory.ContentDirectoryException;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * Extends Cling's AbstractContentDirectoryService and overrides only browse. Each handler queries
 * the MediaStore anew on every call and keeps no cache of items, so results always reflect the
 * provider's current rows.
 */
public class TmContentDirectoryService extends AbstractContentDirectoryService {
    /**
     * Fixed object IDs of the tree. The same literals are also written out by hand in
     * initContentContainers, in the three-argument browseLocal and as parent IDs inside several
     * handlers. Changing a constant here therefore means changing those strings too, or routing
     * and parent links stop agreeing.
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
    // Root containers.
    private static Container mRoot = null;
    /**
     * They start as null and are added to results exactly as they stand.
     */
    private static Container mVideoRoot = null;
    /**
     * browseMusicRoot lists the five child containers and takes its counts from mMusicRoot, and
     * browseShareMusicRoot reads these without null checks, so they must be set before the root
     * is browsed.
     */
    private static Container mMusicRoot = null;
    /**
     * These must be non-null before browseSharePhotoRoot runs, since it calls getId and
     * getChildCount on them.
     */
    private static Container mPhotoRoot = null; /* photo root container */
    // Video containers.
    private static Container mVideoAll = null;
    /**
     * Fixed children of the video root, built in initContentContainers with a child count of 0.
     * browseVideoRoot lists all three, and browseShareVideoRoot lists each one whose ID flag is
     * set.
     */
    private static Container mVideoFolders = null;
    private static Container mVideoBydate = null;
    // Music containers.
    private static Container mMusicAll = null;
    /**
     * Fixed children of the music root. mMusicGenres and mMusicPlaylists are listed like the
     * others, but browse has no handler that lists their children.
     */
    private static Container mMusicAlbums = null;
    private static Container mMusicAritists = null;
    private static Container mMusicGenres = null;
    private static Container mMusicPlaylists = null;
    // Photo containers.
    private static Container mPhotoAll = null; /* "all photos" sub container */
    /**
     * Both photo sub-containers are listed by browsePhotoRoot, and browseSharePhotoRoot filters
     * them by their ID flags.
     */
    private static Container mPhotoBydate = null; /* "photos by date" sub container */


    // Browser containers.
    /**
     * Each level keeps a list of maps with "id", "num" and a name key (grouped rows), and the
     * Container list just below it holds the containers built from those rows; they are cleared
     * and rebuilt together on each browse of that level or a level above it. Routing in browse
     * and browseLocal matches incoming IDs only against the Container lists. Because these are
     * instance fields, containers added on one instance are not seen by another instance's browse.
     */
    /* Video(Folders) */
    private ArrayList<HashMap<String, Object>> mVideoFoldersList = new ArrayList<HashMap<String, Object>>();
    /** stores video folders as upnp containers */
    private ArrayList<Container> mFoldersVideo = new ArrayList<Container>();
    /* Video(DateYear) */
    private ArrayList<HashMap<String, Object>> mVideoDateYearsList = new ArrayList<HashMap<String, Object>>();
    /** stores video years as upnp containers */
    private ArrayList<Container> mDateYearsVideo = new ArrayList<Container>();
    /* Video(DateMonth) */
    private ArrayList<HashMap<String, Object>> mVideoDateMonthsList = new ArrayList<HashMap<String, Object>>();
    /** stores video months as upnp containers */
    private ArrayList<Container> mDateMonthsVideo = new ArrayList<Container>();
    /* Video(DateDay) */
    private ArrayList<HashMap<String, Object>> mVideoDateDaysList = new ArrayList<HashMap<String, Object>>();
    /** stores video days as upnp containers */
    private ArrayList<Container> mDateDaysVideo = new ArrayList<Container>();

    /* Music(Album) */
    private ArrayList<HashMap<String, Object>> mMusicAlbumsList = new ArrayList<HashMap<String, Object>>();
    /** stores all music album objects in upnp type */
    private ArrayList<Container> mAlbumsMusic = new ArrayList<Container>();
    /* Music(Artist) */
    private ArrayList<HashMap<String, Object>> mMusicArtistsList = new ArrayList<HashMap<String, Object>>();
    /** stores all artists as upnp containers */
    private ArrayList<Container> mArtistsMusic = new ArrayList<Container>();
    /* Music(Genre) */
    private ArrayList<HashMap<String, Object>> mMusicGenresList = new ArrayList<HashMap<String, Object>>();
    /** stores all genres as upnp containers */
    private ArrayList<Container> mGenresMusic = new ArrayList<Container>();


    /* Photo(DateYear) */
    private ArrayList<HashMap<String, Object>> mPhotoDateYearsList = new ArrayList<HashMap<String, Object>>();
    /**
     * Photo year containers, filled by browsePhotoByDate or browseSharePhotoByDate. browse routes
     * an incoming "PHOTO_DATE_YEAR:<year>" ID here only while the matching container is in this
     * list.
     */
    private ArrayList<Container> mDateYearsPhoto = new ArrayList<Container>();
    /* Photo(DateMonth) */
    private ArrayList<HashMap<String, Object>> mPhotoDateMonthsList = new ArrayList<HashMap<String, Object>>();
    /**
     * Photo month containers, rebuilt by browsePhotoByYear or browseSharePhotoByYear from the
     * month rows in mPhotoDateMonthsList.
     */
    private ArrayList<Container> mDateMonthsPhoto = new ArrayList<Container>();
    /* Photo(DateDay) */
    private ArrayList<HashMap<String, Object>> mPhotoDateDaysList = new ArrayList<HashMap<String, Object>>();
    /**
     * Photo day containers, rebuilt by the by-month photo handlers. browse checks the video lists
     * before this one when matching an ID.
     */
    private ArrayList<Container> mDateDaysPhoto = new ArrayList<Container>();

    static {
        // Runs once when the class loads. Whether the fixed containers get localized titles or
        // English fallbacks depends on whether an activity context is reachable at that moment;
        // the titles are not refreshed later.
        initContentContainers();
    }

    /**
     * Main UPnP entry point. browseFlag, filter and orderby are not consulted, so every request
     * gets the children view. Fixed IDs are checked first, then each per-instance container list
     * in a fixed order: video folders, video years, months and days, music albums and artists,
     * then photo years, months and days. The first list that holds a container with an equal ID
     * picks the handler.
     */
    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag,
                               String filter, long firstResult, long maxResults,
                               SortCriterion[] orderby) throws ContentDirectoryException {
        BrowseResult browseResult = null;
        // Only logging; firstResult and maxResults are used further down, and only by the
        // all-items handlers.
        Log.d("FirstResult", "FirstResult is --:" + firstResult);
        Log.d("MaxResult", "MaxResult is --:" + maxResults);
        Log.d("TmContentDirectoryService", "OnBrowse");
        Log.d("ObjectID", "objectId is" + objectID);
        // The root listing also clears every grouping list, so any sub-container ID handed out
        // earlier stops being routable until its parent level is browsed again.
        if (objectID.equals(ROOT_ID)) {
            browseResult = browseRoot();
            return browseResult;
        } else {
            if (objectID.equals(VIDEO_ROOT)) {
                // Share value "1" shares the whole video library and "2" shares a selection. Any
                // other value leaves browseResult null here and control falls through to the
                // checks below, which no root ID matches.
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
            // These are the fixed sub-view IDs. In mode "2" each one first asks DLNAinfo for the
            // key formed from the ID plus " select all sub id"; for example, "video.all select all
            // sub id" being true sends the request to the unfiltered browseVideoAll.
            if (objectID.equals(VIDEO_ALL)) {
                if ("1".equals(DLNAinfo.getParaStr("video share value"))) {
                    // firstResult and maxResults go straight through as the start row and the page
                    // length of the cursor walk.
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
                    // Rebuilds mFoldersVideo from every video row, so folder IDs in later requests
                    // are matched against the containers made here.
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
                    // Rebuilds mDateYearsVideo; year IDs such as "VIDEO_DATE_YEAR:2015" become
                    // routable after this call.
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
                    // In mode "2" without the select-all flag, browseShareMusicAll instead skips
                    // tracks whose ID flag is not set.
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
                    // Rebuilds mAlbumsMusic and also clears the artist lists, so albums and
                    // artists cannot both be routable at the same time.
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
                    // Rebuilds mArtistsMusic and clears the album lists, the mirror of the album
                    // case above.
                    browseResult = browseMusicArtists();
                    return browseResult;
                } else if ("2".equals(DLNAinfo.getParaStr("music share value"))) {
                    if (DLNAinfo.getParaBoolean(objectID + " select all sub id")) {
                        browseResult = browseMusicArtists();
                        return browseResult;
                    } else {
                        browseResult = browseShareMusicArtists();
                        return browseResult;
                    }

                }
            } else if (objectID.equals(MUSIC_GENRES)) {
                return browseResult;
            } else if (objectID.equals(PHOTO_ALL)) {
                if ("1".equals(DLNAinfo.getParaStr("picture share value"))) {
                    // Photo paging uses the same firstResult and maxResults pair as video and
                    // music.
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
                    // Rebuilds mDateYearsPhoto; IDs have the form "PHOTO_DATE_YEAR:<year>", with
                    // "Unknown" standing for the year 1970.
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

            // A folder ID reaches here only if a folder listing on this same instance produced it
            // since the last clear. In mode "2" the select-all key uses the folder ID itself, as
            // in "VIDEO_FOLDER:<path> select all sub id".
            for (Container container : mFoldersVideo) {
                if (objectID.equals(container.getId())) {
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

            // Year containers come from browseVideoByDate or browseShareVideoByDate; their IDs
            // carry the year after the colon.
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

            // Month containers come from a year browse; the ID's text after the colon is a
            // "yyyy-MM" string.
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

            // Day containers come from a month browse; the handler compares each row's
            // "yyyy-MM-dd" date with the text after the colon.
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

            // Album containers hold "MUSIC_ALBUM:<album>" IDs; the handlers keep every character
            // after the first colon as the album name.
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

            // Artist containers hold "MUSIC_ARTIST:<artist>" IDs and are split the same way as
            // album IDs.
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

            // Photo year, month and day lists are checked last. A day ID matching a container in
            // mDateDaysVideo is handled by the video branch above before this point is reached.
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
        // Reached only when no branch returned: an unknown ID, an ID not in any current list, or a
        // share value other than "1" or "2". The caller then receives null.
        return browseResult;
    }

    /**
     * Unfiltered browse for the device's own use. It always lists everything, with no share
     * checks, and uses the paged handlers for the three all-items views. Routing of grouped IDs
     * still depends on the per-instance lists that earlier calls on this instance have filled.
     */
    public BrowseResult browseLocal(String objectID, BrowseFlag browseFlag,
                                    String filter, long firstResult, long maxResults) throws ContentDirectoryException {

        BrowseResult browseResult = null;
        Log.e("FirstResult", "FirstResult is --:" + firstResult);
        Log.e("MaxResult", "MaxResult is --:" + maxResults);
        Log.e("TmContentDirectoryService", "OnBrowse");
        Log.e("ObjectID", "objectId is" + objectID);
        if (objectID.equals(ROOT_ID)) {
            // Unlike browseRoot, browseLocalRoot always returns all three roots whatever the share
            // settings say.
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
            browseResult = browseMusicArtists();
        } else {
            // From here on each branch returns directly; the browseResult variable is only used
            // for the fixed IDs above.
            if (objectID.equals(PHOTO_ALL)) {
                return browsePhotoAll(firstResult, maxResults);
            } else if (objectID.equals(PHOTO_BYDATE)) {
                return browsePhotoByDate();
            }

            // The container lists are searched in the same order as in browse, so the same ID
            // resolves to the same handler in both entry points.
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
            // An ID not found in any list gives null, as in browse.
            return null;
        }
        return browseResult;
    }


	/**
	 * @Description Browses the local content directory by object ID
	 * 
	 * 
	 * @param objectID
	 *            Unique identifier of the object to browse
	 * @param browseFlag
	 *            Indicates whether metadata or children of the object should be
	 *            returned
	 * @param filter
	 *            Comma separated list of property names to filter in the result
	 * 
	 * @return The result of the browse operation, or null if the object is
	 *         unknown
	 * 
	 */
	public BrowseResult browseLocal(String objectID, BrowseFlag browseFlag,
			String filter) throws ContentDirectoryException {
		// Three-argument form with no paging. For video.all, music.all and photo.all it calls the
		// unpaged overloads, which walk every row of the MediaStore table.
		Log.e("TmContentDirectoryService", "OnBrowse");
		Log.e("ObjectID", "objectId is" + objectID);
		// The IDs are written as literals here rather than the class constants, so they must be
		// kept equal to those constants by hand.
		if (objectID.equals("0")) { // 根目录
			return browseLocalRoot();
		} else if (objectID.equals("video.root")) { // 视频
			return browseVideoRoot();
		} else if (objectID.equals("music.root")) { // 音乐
			return browseMusicRoot();
		} else if (objectID.equals("photo.root")) { 
			return browsePhotoRoot();
		} else if (objectID.equals("video.all")) {
			return browseVideoAll();
		} else if (objectID.equals("video.folders")) {
			return browseVideoFolders();
		} else if (objectID.equals("video.bydate")) {
			return browseVideoByDate();
		} else if (objectID.equals("music.all")) {
			return browseMusicAll();
		} else if (objectID.equals("music.albums")) {
			return browseMusicAlbums();
		} else if (objectID.equals("music.artists")) {
			return browseMusicArtists();
		} else if (objectID.equals("photo.all")) {
			return browsePhotoAll();
		} else if (objectID.equals("photo.bydate")) {
			return browsePhotoByDate();
		} else {
			// Same container-list search as the other entry points, written with raw iterators and
			// a cast for each element.
			Iterator<?> it = mFoldersVideo.iterator();
			while (it.hasNext()) {
				Container tmp = (Container) it.next();
				String tmpId = tmp.getId();
				if (objectID.equals(tmpId)) {
					return browseVideoFolder(objectID);
				}
			}
			it = mDateYearsVideo.iterator();
			while (it.hasNext()) {
				Container tmp = (Container) it.next();
				String tmpId = tmp.getId();
				if (objectID.equals(tmpId)) {
					return browseVideoByYear(objectID);
				}
			}
			it = mDateMonthsVideo.iterator();
			while (it.hasNext()) {
				Container tmp = (Container) it.next();
				String tmpId = tmp.getId();
				if (objectID.equals(tmpId)) {
					return browseVideoByMonth(objectID);
				}
			}
			it = mDateDaysVideo.iterator();
			while (it.hasNext()) {
				Container tmp = (Container) it.next();
				String tmpId = tmp.getId();
				if (objectID.equals(tmpId)) {
					return browseVideoByDay(objectID);
				}
			}
			it = mAlbumsMusic.iterator();
			while (it.hasNext()) {
				Container tmp = (Container) it.next();
				String tmpId = tmp.getId();
				if (objectID.equals(tmpId)) {
					return browseMusicAlbum(objectID);
				}
			}
			it = mArtistsMusic.iterator();
			while (it.hasNext()) {
				Container tmp = (Container) it.next();
				String tmpId = tmp.getId();
				if (objectID.equals(tmpId)) {
					return browseMusicArtist(objectID);
				}
			}
			it = mDateYearsPhoto.iterator();
			while (it.hasNext()) {
				Container tmp = (Container) it.next();
				String tmpId = tmp.getId();
				if (objectID.equals(tmpId)) {
					return browsePhotoByYear(objectID);
				}
			}
			it = mDateMonthsPhoto.iterator();
			while (it.hasNext()) {
				Container tmp = (Container) it.next();
				String tmpId = tmp.getId();
				if (objectID.equals(tmpId)) {
					return browsePhotoByMonth(objectID);
				}
			}
			it = mDateDaysPhoto.iterator();
			while (it.hasNext()) {
				Container tmp = (Container) it.next();
				String tmpId = tmp.getId();
				if (objectID.equals(tmpId)) {
					return browsePhotoByDay(objectID);
				}
			}
			return null;
		}
	}

	/**
	 * Clears every per-instance grouping list, then lists each media root whose share setting is
	 * "1" or "2". num counts the roots added, and that number is reported both as the returned
	 * count and as the total. The static root containers are added as built by
	 * initContentContainers.
	 */
	private BrowseResult browseRoot() {
		mVideoFoldersList.clear();
		mFoldersVideo.clear();
		mVideoDateYearsList.clear();
		mDateYearsVideo.clear();
		mVideoDateMonthsList.clear();
		mDateMonthsVideo.clear();
		mVideoDateDaysList.clear();
		mDateDaysVideo.clear();
		mMusicAlbumsList.clear();
		mAlbumsMusic.clear();
		mMusicArtistsList.clear();
		mArtistsMusic.clear();
		mPhotoDateYearsList.clear();
		mDateYearsPhoto.clear();
		mPhotoDateMonthsList.clear();
		mDateMonthsPhoto.clear();
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		// Example: video "1", music "2" and picture set to anything else gives two containers and
		// a result of (xml, 2, 2).
		DIDLContent didl = new DIDLContent();
		int num = 0;
		// Both share modes show the root in the same way; the mode only changes what happens below
		// it.
		if ("1".equals(DLNAinfo.getParaStr("video share value"))) {
			didl.addContainer(mVideoRoot);
			num++;
		} else if ("2".equals(DLNAinfo.getParaStr("video share value"))) {
			didl.addContainer(mVideoRoot);
			num++;
		}

		if ("1".equals(DLNAinfo.getParaStr("music share value"))) {
			didl.addContainer(mMusicRoot);
			num++;
		} else if ("2".equals(DLNAinfo.getParaStr("music share value"))) {
			didl.addContainer(mMusicRoot);
			num++;
		}

		if ("1".equals(DLNAinfo.getParaStr("picture share value"))) {
			didl.addContainer(mPhotoRoot);
			num++;
		} else if ("2".equals(DLNAinfo.getParaStr("picture share value"))) {
			didl.addContainer(mPhotoRoot);
			num++;
		}

		String result = null;
		BrowseResult browseResult = null;
		try {
			// Serialization problems are caught below and logged; the method then returns null
			// rather than throwing into the UPnP stack.
			result = new DIDLParser().generate(didl);
			browseResult = new BrowseResult(result, num, num);
			Log.d("Resutl is :--", result);
			if (browseResult == null) {
				Log.d("Utils", "BrowseResult is null");
			}
		} catch (Exception ex) {
			Log.d("Utils", "browse error!");
			ex.printStackTrace();
		}
		return browseResult;
	}

	/**
	 * Same clearing as browseRoot, but the three roots are always listed and the counts are fixed
	 * at 3.
	 */
	private BrowseResult browseLocalRoot() {
		mVideoFoldersList.clear();
		mFoldersVideo.clear();
		mVideoDateYearsList.clear();
		mDateYearsVideo.clear();
		mVideoDateMonthsList.clear();
		mDateMonthsVideo.clear();
		mVideoDateDaysList.clear();
		mDateDaysVideo.clear();
		mMusicAlbumsList.clear();
		mAlbumsMusic.clear();
		mMusicArtistsList.clear();
		mArtistsMusic.clear();
		mPhotoDateYearsList.clear();
		mDateYearsPhoto.clear();
		mPhotoDateMonthsList.clear();
		mDateMonthsPhoto.clear();
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		DIDLContent didl = new DIDLContent();
		didl.addContainer(mVideoRoot);
		didl.addContainer(mMusicRoot);
		didl.addContainer(mPhotoRoot);

		String result = null;
		BrowseResult browseResult = null;
		try {
			result = new DIDLParser().generate(didl);
			browseResult = new BrowseResult(result, 3, 3);
			Log.d("Resutl is :--", result);
			if (browseResult == null) {
				Log.d("Utils", "BrowseResult is null");
			}
		} catch (Exception ex) {
			Log.d("Utils", "browse error!");
			ex.printStackTrace();
		}
		return browseResult;
	}

	/**
	 * @Description 查询本地数据库，获取VideoItem
	 * @param ifileData
	 *            ，需要查询的VideoItem的路径
	 */
	public VideoItem queryVideo(String ifileData) {
		// Looks up one video by its absolute file path and wraps it as a VideoItem whose parent is
		// video.all. Without a network address or an activity context it returns null before
		// querying.
		VideoItem item = null;
		String ip = getIpAddress();
		if (ip == null) {
			return null;
		}
		final String[] columns = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.RESOLUTION };
		/** 初始化ContentResolver */
		Context mContext = UpnpClient.getActivityContext();
		// The context comes from UpnpClient when present, otherwise from SelectRenderActivity;
		// every MediaStore handler in this class uses the same fallback.
		if (mContext == null) {
			mContext = SelectRenderActivity.getActivityContext();
		}
		if (mContext == null) {
			return null;
		}
		// Exact match on the DATA column, so the path must be the same string the MediaStore
		// stores.
		String selection = MediaStore.Video.Media.DATA + "=?";
		String[] selectionArgs = { String.valueOf(ifileData) };
		ContentResolver mResolver = mContext.getContentResolver();

		Cursor cur = null;
		try {
			cur = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
					selection, selectionArgs, null);
			int count = cur.getCount();
			Log.d("@@@@@@@@@@@@ queryVideo", "count ==" + count);
			// Zero rows or more than one row both return null; only a unique match builds an item.
			if (count != 1) {
				return null;
			}
			int idColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			int titleColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
			int authorColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
			int dataColumn = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int size = cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			int durationColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
			int typeColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
			int dateColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
			if (cur.moveToFirst()) {
				do { // 遍历结果
					String id = cur.getString(idColumn);
					String title = cur.getString(titleColumn);
					String author = cur.getString(authorColumn);
					String data = cur.getString(dataColumn);
					long date = cur.getLong(dateColumn);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					String dateString = formatter.format(new Date(date));
					String type = cur.getString(typeColumn);
					long size_int = cur.getLong(size);
					long durationLong = cur.getLong(durationColumn);
					URI uri = null;
					try {
						// The multi-argument URI constructor quotes illegal characters, so
						// "/sdcard/My Clip.mp4" becomes path "/sdcard/My%20Clip.mp4" in the URL
						// string. The path must start with "/" because a host is given.
						uri = new URI("http", null, ip,
								UpnpClientService.SERVER_PORT, data, null, null);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					// The stored MIME string is split at its first '/': "video/mp4" gives type
					// "video" and subtype "mp4".
					Res res = new Res(new MimeType(type.substring(0,
							type.indexOf('/')), type.substring(type
							.indexOf('/') + 1)), size_int, uri.toString());
					res.setImportUri(uri);
					// DURATION is in milliseconds and is printed without zero padding. Example:
					// 3725000 gives 3725000/3600000 = 1 hour, 125000/60000 = 2 minutes and
					// 5000/1000 = 5 seconds, so "1:2:5".
					String duration = durationLong / 3600000 + ":"
							+ durationLong % 3600000 / 60000 + ":"
							+ durationLong % 60000 / 1000;

					res.setDuration(duration);
					// The MediaStore _ID becomes the item ID, so the same video gets the same ID
					// here and in browseVideoAll.
					item = new VideoItem(id, "video.all", title,
							author, res);
				} while (cur.moveToNext()); // 遍历,下一条记录
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return item;
	}

	/**
	 * Clears every grouping list, then lists the three fixed video sub-views with counts of 3,
	 * matching mVideoRoot's child count.
	 */
	private BrowseResult browseVideoRoot() {
		mVideoFoldersList.clear();
		mFoldersVideo.clear();
		mVideoDateYearsList.clear();
		mDateYearsVideo.clear();
		mVideoDateMonthsList.clear();
		mDateMonthsVideo.clear();
		mVideoDateDaysList.clear();
		mDateDaysVideo.clear();
		mMusicAlbumsList.clear();
		mAlbumsMusic.clear();
		mMusicArtistsList.clear();
		mArtistsMusic.clear();
		mPhotoDateYearsList.clear();
		mDateYearsPhoto.clear();
		mPhotoDateMonthsList.clear();
		mDateMonthsPhoto.clear();
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		DIDLContent didl = new DIDLContent();
		didl.addContainer(mVideoAll);
		didl.addContainer(mVideoFolders);
		didl.addContainer(mVideoBydate);

		String result = null;
		BrowseResult browseResult = null;
		try {
			result = new DIDLParser().generate(didl);
			browseResult = new BrowseResult(result, 3, 3);
			Log.d("Resutl is :--", result);
			if (browseResult == null) {
				Log.d("Utils", "BrowseResult is null");
			}
		} catch (Exception ex) {
			Log.d("Utils", "browse error!");
			ex.printStackTrace();
		}
		return browseResult;
	}

	/** 这个方法用来查找指定范围内的视频 */
	private BrowseResult browseVideoAll(long index, long length) {
		BrowseResult browseResult = null;
		// A negative start or a page length of zero or less returns null at once; 0 is not taken
		// to mean all rows here.
		if (index < 0 || length <= 0) {
			return null;
		}
		// The address is fetched once per browse and used in every item URL built below.
		String ip = getIpAddress();
		if (ip == null) {
			return null;
		}
		/** 如果没有得到IP地址，那也就不用查询了 */
		final String[] columns = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.RESOLUTION };
		/** 初始化ContentResolver */
		Context mContext = UpnpClient.getActivityContext();
		if (mContext == null) {
			mContext = SelectRenderActivity.getActivityContext();
		}
		if (mContext == null) {
			return null;
		}
		DIDLContent didl = new DIDLContent();
		ContentResolver mResolver = mContext.getContentResolver();
		Cursor cur = null;
		try {
			cur = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, null);

			int i = 0;

			int idColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			int titleColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
			int authorColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
			int dataColumn = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int size = cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			int durationColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
			int typeColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
			int dateColumn = cur
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
			// moveToPosition returns false when index is past the last row, so a start beyond the
			// table yields an empty listing with counts of 0.
			if (cur.moveToPosition((int) index)) {
				do { // 遍历结果
					String id = cur.getString(idColumn);
					Log.d("ContentDirect", "id is --:" + id);
					String title = cur.getString(titleColumn);
					String author = cur.getString(authorColumn);
					String data = cur.getString(dataColumn);
					long date = cur.getLong(dateColumn);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					String dateString = formatter.format(new Date(date));
					String type = cur.getString(typeColumn);
					long size_int = cur.getLong(size);
					long durationLong = cur.getLong(durationColumn);
					URI uri = null;
					try {
						uri = new URI("http", null, ip,
								UpnpClientService.SERVER_PORT, data, null, null);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					Res res = new Res(new MimeType(type.substring(0,
							type.indexOf('/')), type.substring(type
							.indexOf('/') + 1)), size_int, uri.toString());
					res.setImportUri(uri);
					String duration = durationLong / 3600000 + ":"
							+ durationLong % 3600000 / 60000 + ":"
							+ durationLong % 60000 / 1000;

					res.setDuration(duration);
					VideoItem item = new VideoItem(id, "video.all",
							title, author, res);
					didl.addItem(item);
					i++;
					// i counts items added to this page. Example: index 10, length 5 over 12 rows
					// adds rows 10 and 11 and stops when the cursor runs out, so i is 2.
					if (i >= length) {
						break;
					}
				} while (cur.moveToNext()); // 遍历,下一条记录
			}
			String result = null;
			browseResult = null;

			try {
				result = new DIDLParser().generate(didl);
				// The page size is reported both as the returned count and as the total.
				browseResult = new BrowseResult(result, i, i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return browseResult;
	}

	/** 遍历所有的视频 */
	private BrowseResult browseVideoAll() {
		// Unpaged form used by the three-argument browseLocal: every video row becomes an item and
		// the counts equal the number of rows.
		BrowseResult browseResult = null;

		String ip = getIpAddress();
		if (ip == null) {
			return null;
		}
		/** 如果没有得到IP地址，那也就不用查询了 */
		final String[] columns = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.RESOLUTION };
		/** 初始化ContentResolver */
		Context mContext = UpnpClient.getActivityContext();
		if (mContext == null) {
			mContext = SelectRenderActivity.getActivityContext();
		}
		if (mContext == null) {
			return null;
		}
		int i = 0;
		DIDLContent didl = new DIDLContent();
		ContentResolver cr = mContext.getContentResolver();
		// Here the cursor is opened outside any try block, and close is called after the loop.
		Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, null);

		int idColumn = cur
				.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
		int titleColumn = cur
				.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
		int authorColumn = cur
				.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
		int dataColumn = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		int size = cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
		int durationColumn = cur
				.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
		int typeColumn = cur
				.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
		int dateColumn = cur
				.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
		if (cur.moveToFirst()) {
			do { // 遍历结果
				String id = cur.getString(idColumn);
				Log.d("ContentDirect", "id is --:" + id);
				String title = cur.getString(titleColumn);
				String author = cur.getString(authorColumn);
				String data = cur.getString(dataColumn);
				long date = cur.getLong(dateColumn);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = formatter.format(new Date(date));
				String type = cur.getString(typeColumn);
				long size_int = cur.getLong(size);
				long durationLong = cur.getLong(durationColumn);
				URI uri = null;
				try {
					uri = new URI("http", null, ip,
							UpnpClientService.SERVER_PORT, data, null, null);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				Res res = new Res(new MimeType(type.substring(0,
						type.indexOf('/')), type.substring(type.indexOf('/') + 1)), size_int, uri.toString());
				res.setImportUri(uri);
				String duration = durationLong / 3600000 + ":"
						+ durationLong % 3600000 / 60000 + ":" + durationLong
						% 60000 / 1000;

				res.setDuration(duration);
				VideoItem item = new VideoItem(id, "video.all", title,
						author, res);
				didl.addItem(item);
				i++;
			} while (cur.moveToNext()); // 遍历,下一条记录
		}
		// Closing before serialization releases the cursor even if DIDL generation below fails.
		cur.close();
		String result = null;
		browseResult = null;

		try {
			result = new DIDLParser().generate(didl);
			browseResult = new BrowseResult(result, i, i);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return browseResult;
	}

    /**
     * Groups every video by its parent folder and lists one container per folder, titled with the
     * folder's last name and its file count. Clears all video grouping lists first, so folder and
     * date IDs from earlier calls stop routing until they are listed again.
     */
    private BrowseResult browseVideoFolders() {

        mVideoFoldersList.clear();
        mFoldersVideo.clear();
        mVideoDateYearsList.clear();
        mDateYearsVideo.clear();
        mVideoDateMonthsList.clear();
        mDateMonthsVideo.clear();
        mVideoDateDaysList.clear();
        mDateDaysVideo.clear();

        final String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED };
        Cursor cursor = null;

        Context context = UpnpClient.getActivityContext();
        if (context == null) {
            context = SelectRenderActivity.getActivityContext();
        }

        if (context == null) {
            Log.d("ContentDirectory", "context is null");
            return null;
        }

        DIDLContent didl = new DIDLContent();
        final ContentResolver cr = context.getContentResolver();

        try {
            // No selection or sort order is given, so folders appear in the order their first file
            // comes back from the provider.
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
            int cDATA = cursor.getColumnIndexOrThrow(proj[0]);

            if(cursor.moveToFirst())
            {
                do{
                    String path = cursor.getString(cDATA);

                    // put folder
                    String[] pathSplit = path.split("/");
                    int len = pathSplit.length;
                    if (len > 0) {
                        String folder = "";
                        for (int i = 0; i < len-1; i++) {
                            folder += "/" + pathSplit[i];
                        }

                        // Linear search by the joined folder string; a new folder gets an entry
                        // with num "1", and a known folder's num is incremented.
                        int index = findIndexByName(folder, "folder", mVideoFoldersList);
                        if (index == -1) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("folder", folder);
                            // The container ID is "VIDEO_FOLDER:" plus the joined folder string;
                            // browseVideoFolder rebuilds the same string from each row and
                            // compares it with the text after the colon.
                            map.put("id", "VIDEO_FOLDER:" + folder);
                            map.put("num", "1");
                            String title = "";
                            // The title is the part just before the file name, for example
                            // "Movies" above. A path with no "/" leaves the title empty.
                            if (len > 1) {
                                title = pathSplit[len - 2];
                            }

                            map.put("title", title);
                            mVideoFoldersList.add(map);
                        } else {
                            HashMap<String, Object> map = mVideoFoldersList.get(index);
                            int num = Integer.parseInt((String)map.get("num"));
                            num++;
                            map.put("num", Integer.toString(num));
                        }
                    }

                    Log.d("Content", "path --is: " + path);
                } while(cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Containers are built in the order the folders were first seen and also stored in
        // mFoldersVideo, which is what makes their IDs routable in browse.
        for (HashMap<String, Object> map: mVideoFoldersList) {
            String id = (String) map.get("id");
            String title = (String) map.get("title");
            String num = (String) map.get("num");
            Container container = new Container();
            container.setId(id);
            container.setParentID("video.folders");
            container.setClazz(new DIDLObject.Class("object.container"));
            container.setRestricted(true);
            container.setWriteStatus(WriteStatus.NOT_WRITABLE);
            container.setChildCount(0);
            // The file count is shown only in the title, as in "Movies(3)"; the container's child
            // count stays 0.
            container.setTitle(title + "(" + num + ")");
            didl.addContainer(container);

            mFoldersVideo.add(container);

        }

        BrowseResult result = null;
        try {

            // Both counts are the number of distinct folders found.
            result = new BrowseResult(new DIDLParser().generate(didl),
                    mVideoFoldersList.size(), mVideoFoldersList.size());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Lists the videos whose parent folder, rebuilt exactly as browseVideoFolders builds it,
     * equals the text after the first colon of objectId. The whole table is scanned, since no
     * selection is passed to the query.
     */
    private BrowseResult browseVideoFolder(final String objectId) {
        // split(":")[1] keeps only the text between the first and second colon.
        String folder = objectId.split(":")[1];

        String ip = getIpAddress();
        if (ip == null) {
            return null;
        }

        final String[] proj = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,
        };

        Cursor cursor = null;
        Context context = UpnpClient.getActivityContext();
        if (context == null) {
            context = SelectRenderActivity.getActivityContext();
        }

        if (context == null) {
            Log.d("ContentDirectory", "context is null");
            return null;
        }
        int numFile = 0;
        DIDLContent didl = new DIDLContent();
        final ContentResolver cr = context.getContentResolver();
        try {
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
            int cId = cursor.getColumnIndexOrThrow(proj[0]);
            int cTITLE = cursor.getColumnIndexOrThrow(proj[1]);
            int cArtist = cursor.getColumnIndexOrThrow(proj[3]);
            int cDATA = cursor.getColumnIndexOrThrow(proj[2]);
            int cSIZE = cursor.getColumnIndexOrThrow(proj[5]);
            int cDURATION = cursor.getColumnIndexOrThrow(proj[6]);
            int cMime = cursor.getColumnIndexOrThrow(proj[4]);

            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cDATA);

                    // put folder
                    String[] pathSplit = path.split("/");
                    String folderName = "";
                    if (pathSplit.length > 0) {
                        for (int i = 0; i < pathSplit.length - 1; i++) {
                            folderName += "/" + pathSplit[i];
                        }
                    }

                    Log.d("Content", "folder is --: " + folderName);

                    // Rows in other folders are skipped before any column is read except DATA.
                    if (!folderName.equals(folder)) {
                        continue;
                    }

                    // numFile counts the items added and becomes both counts of the result.
                    numFile += 1;

                    final String id = cursor.getString(cId);
                    final String title = cursor.getString(cTITLE);
                    final String artist = cursor.getString(cArtist);

                    final String mime = cursor.getString(cMime);
                    final long size = cursor.getLong(cSIZE);
                    final long duration = cursor.getLong(cDURATION);

                    URI u = null;
                    try {
                        u = new URI("http", null, ip, UpnpClientService.SERVER_PORT, path, null, null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    /********mime type********/
                    final MimeType mimeType = new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1));

                    Res res = new Res(mimeType, size, u.toString());
                    res.setImportUri(u);
                    res.setDuration(duration / 3600000 + ":" + (duration % 3600000) / 60000 + ":" + (duration % 60000) / 1000);

                    // Items take the folder container's ID as their parent, so the client can walk
                    // back up to the folder.
                    VideoItem item = new VideoItem(id,
                            objectId,
                            title,
                            artist,
                            res);
                    didl.addItem(item);
                } while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        BrowseResult result = null;
        try {
            result = new BrowseResult(new DIDLParser().generate(didl), numFile, numFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Groups videos by the year of DATE_TAKEN and lists one container per year, titled like
     * "2015(4)". Clears all video grouping lists first, which also drops any folder containers.
     */
    private BrowseResult browseVideoByDate() {
        mVideoFoldersList.clear();
        mFoldersVideo.clear();
        mVideoDateYearsList.clear();
        mDateYearsVideo.clear();
        mVideoDateMonthsList.clear();
        mDateMonthsVideo.clear();
        mVideoDateDaysList.clear();
        mDateDaysVideo.clear();

        final String[] proj = { MediaStore.Video.Media.DATE_TAKEN};
        Cursor cursor = null;

        Context context = UpnpClient.getActivityContext();
        if (context == null) {
            context = SelectRenderActivity.getActivityContext();
        }

        if (context == null) {
            Log.d("ContentDirectory", "context is null");
            return null;
        }

        DIDLContent didl = new DIDLContent();
        final ContentResolver cr = context.getContentResolver();

        try {
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
            int cDate = cursor.getColumnIndexOrThrow(proj[0]);

            if(cursor.moveToFirst())
            {
                do{
                    long dateTaken = cursor.getLong(cDate);
                    // SimpleDateFormat uses the device's default time zone, so a time near
                    // midnight on New Year's Eve can land in a different year on devices set to
                    // different zones.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
                    String dateString = formatter.format(new Date(dateTaken));

                    // Year strings are the grouping keys; the container ID becomes
                    // "VIDEO_DATE_YEAR:" plus the year.
                    int index = findIndexByName(dateString, "year", mVideoDateYearsList);
                    if (index == -1) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("year", dateString);
                        map.put("id", "VIDEO_DATE_YEAR:" + dateString);
                        map.put("num", "1");
                        mVideoDateYearsList.add(map);
                    } else {
                        HashMap<String, Object> map = mVideoDateYearsList.get(index);
                        int num = Integer.parseInt((String)map.get("num"));
                        num++;
                        map.put("num", Integer.toString(num));
                    }

                } while(cursor.moveToNext());

            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (HashMap<String, Object> map: mVideoDateYearsList) {
            String id = (String) map.get("id");
            String title = (String) map.get("year");
            String num = (String) map.get("num");
            Container container = new Container();
            container.setId(id);
            container.setParentID("video.bydate");
            container.setClazz(new DIDLObject.Class("object.container"));
            container.setRestricted(true);
            container.setWriteStatus(WriteStatus.NOT_WRITABLE);
            container.setChildCount(0);
            container.setTitle(title + "(" + num + ")");
            didl.addContainer(container);
            mDateYearsVideo.add(container);

        }

        BrowseResult result = null;
        try {

            result = new BrowseResult(new DIDLParser().generate(didl),
                    mDateYearsVideo.size(), mDateYearsVideo.size());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lists months of the chosen year. Only the month and day lists are cleared, so the year
     * containers stay routable and the client can open another year next.
     */
    private BrowseResult browseVideoByYear(String objectId) {
        // For "VIDEO_DATE_YEAR:2015" the year string is "2015".
        String year = objectId.split(":")[1];

        mVideoDateMonthsList.clear();
        mDateMonthsVideo.clear();
        mVideoDateDaysList.clear();
        mDateDaysVideo.clear();

        final String[] proj = { MediaStore.Video.Media.DATE_TAKEN};
        Cursor cursor = null;

        Context context = UpnpClient.getActivityContext();
        if (context == null) {
            context = SelectRenderActivity.getActivityContext();
        }

        if (context == null) {
            Log.d("ContentDirectory", "context is null");
            return null;
        }

        DIDLContent didl = new DIDLContent();
        final ContentResolver cr = context.getContentResolver();

        try {
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
            int cDate = cursor.getColumnIndexOrThrow(proj[0]);

            if(cursor.moveToFirst())
            {
                do{
                    long dateTaken = cursor.getLong(cDate);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
                    String dateString = formatter.format(new Date(dateTaken));

                    // The test is a substring check on the "yyyy-MM" text: "2015" matches
                    // "2015-03", and the month IDs become "VIDEO_DATE_MONTH:2015-03".
                    if (dateString.contains(year)) {
                        int index = findIndexByName(dateString, "month", mVideoDateMonthsList);
                        if (index == -1) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("month", dateString);
                            map.put("id", "VIDEO_DATE_MONTH:" + dateString);
                            map.put("num", "1");
                            mVideoDateMonthsList.add(map);
                        } else {
                            HashMap<String, Object> map = mVideoDateMonthsList.get(index);
                            int num = Integer.parseInt((String)map.get("num"));
                            num++;
                            map.put("num", Integer.toString(num));
                        }

                    }

                } while(cursor.moveToNext());

            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (HashMap<String, Object> map: mVideoDateMonthsList) {
            String id = (String) map.get("id");
            String title = (String) map.get("month");
            String num = (String) map.get("num");
            Container container = new Container();
            container.setId(id);
            // Month containers point back to the year container that was browsed.
            container.setParentID(objectId);
            container.setClazz(new DIDLObject.Class("object.container"));
            container.setRestricted(true);
            container.setWriteStatus(WriteStatus.NOT_WRITABLE);
            container.setChildCount(0);
            container.setTitle(title + "(" + num + ")");
            didl.addContainer(container);
            mDateMonthsVideo.add(container);

        }

        BrowseResult result = null;
        try {

            result = new BrowseResult(new DIDLParser().generate(didl),
                    mDateMonthsVideo.size(), mDateMonthsVideo.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lists days within the chosen month; only the day lists are cleared, so year and month
     * containers remain routable.
     */
    private BrowseResult browseVideoByMonth(String objectId) {
        String monthTest = objectId.split(":")[1];

        mVideoDateDaysList.clear();
        mDateDaysVideo.clear();

        final String[] proj = { MediaStore.Video.Media.DATE_TAKEN};
        Cursor cursor = null;

        Context context = UpnpClient.getActivityContext();
        if (context == null) {
            context = SelectRenderActivity.getActivityContext();
        }

        if (context == null) {
            Log.d("ContentDirectory", "context is null");
            return null;
        }

        DIDLContent didl = new DIDLContent();
        final ContentResolver cr = context.getContentResolver();

        try {
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
            int cDate = cursor.getColumnIndexOrThrow(proj[0]);

            if(cursor.moveToFirst())
            {
                do{
                    long dateTaken = cursor.getLong(cDate);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String dateString = formatter.format(new Date(dateTaken));

                    // Substring test on "yyyy-MM-dd": a month string of "2015-03" matches
                    // "2015-03-17", which becomes the day ID "VIDEO_DATE_DAY:2015-03-17".
                    if (dateString.contains(monthTest)) {
                        int index = findIndexByName(dateString, "day", mVideoDateDaysList);
                        if (index == -1) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("day", dateString);
                            map.put("id", "VIDEO_DATE_DAY:" + dateString);
                            map.put("num", "1");
                            mVideoDateDaysList.add(map);
                        } else {
                            HashMap<String, Object> map = mVideoDateDaysList.get(index);
                            int num = Integer.parseInt((String)map.get("num"));
                            num++;
                            map.put("num", Integer.toString(num));
                        }

                    }

                } while(cursor.moveToNext());

            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (HashMap<String, Object> map: mVideoDateDaysList) {
            String id = (String) map.get("id");
            String title = (String) map.get("day");
            String num = (String) map.get("num");
            Container container = new Container();
            container.setId(id);
            container.setParentID(objectId);
            container.setClazz(new DIDLObject.Class("object.container"));
            container.setRestricted(true);
            container.setWriteStatus(WriteStatus.NOT_WRITABLE);
            container.setChildCount(0);
            container.setTitle(title + "(" + num + ")");
            didl.addContainer(container);
            mDateDaysVideo.add(container);

        }

        BrowseResult result = null;
        try {

            result = new BrowseResult(new DIDLParser().generate(didl),
                    mDateDaysVideo.size(), mDateDaysVideo.size());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lists the videos taken on one day, by comparing each row's formatted "yyyy-MM-dd" date with
     * the text after the colon of objectId.
     */
    private BrowseResult browseVideoByDay(String objectId) {
        String dayTest = objectId.split(":")[1];

        String ip = getIpAddress();
        if (ip == null) {
            return null;
        }

        final String[] proj = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,
        };

        Cursor cursor = null;
        Context context = UpnpClient.getActivityContext();
        if (context == null) {
            context = SelectRenderActivity.getActivityContext();
        }

        if (context == null) {
            Log.d("ContentDirectory", "context is null");
            return null;
        }
        int numFile = 0;
        DIDLContent didl = new DIDLContent();
        final ContentResolver cr = context.getContentResolver();
        try {
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
            int cId = cursor.getColumnIndexOrThrow(proj[0]);
            int cTITLE = cursor.getColumnIndexOrThrow(proj[1]);
            int cArtist = cursor.getColumnIndexOrThrow(proj[3]);
            int cDATA = cursor.getColumnIndexOrThrow(proj[2]);
            int cDate = cursor.getColumnIndexOrThrow(proj[4]);
            int cSIZE = cursor.getColumnIndexOrThrow(proj[6]);
            int cDURATION = cursor.getColumnIndexOrThrow(proj[7]);
            int cMime = cursor.getColumnIndexOrThrow(proj[5]);

            if (cursor.moveToFirst()) {
                do {
                    long dateTaken = cursor.getLong(cDate);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String dateString = formatter.format(new Date(dateTaken));
                    String path = cursor.getString(cDATA);

                    // Exact equality here, unlike the substring tests used for years and months.
                    if (!dateString.equals(dayTest)) {
                        continue;
                    }

                    numFile += 1;

                    final String id = cursor.getString(cId);
                    final String title = cursor.getString(cTITLE);
                    final String artist = cursor.getString(cArtist);

                    final String mime = cursor.getString(cMime);
                    final long size = cursor.getLong(cSIZE);
                    final long duration = cursor.getLong(cDURATION);
                    URI u = null;
                    try {
                        u = new URI("http", null, ip, UpnpClientService.SERVER_PORT, path, null, null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    /********mime type********/
                    final MimeType mimeType = new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1));

                    Res res = new Res(mimeType, size, u.toString());
                    res.setImportUri(u);
                    res.setDuration(duration / 3600000 + ":" + (duration % 3600000) / 60000 + ":" + (duration % 60000) / 1000);

                    VideoItem item = new VideoItem(id,
                            objectId,
                            title,
                            artist,
                            res);
                    didl.addItem(item);
                } while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        BrowseResult result = null;
        try {
            result = new BrowseResult(new DIDLParser().generate(didl), numFile, numFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Finds one audio file by its absolute path and returns it as a MusicTrack with parent
     * music.all. Paths starting with "http" return null at once, as do a missing address or
     * context, or a path matching zero or several rows.
     */
    public MusicTrack queryMusic(String musicPath){

        MusicTrack musicTrack = null;
        String ipAddress = null;
        // Any "http" prefix is enough to skip the lookup.
        if (musicPath.startsWith("http")){
            return musicTrack;
        }
        else{
            ipAddress = getIpAddress();
            if (ipAddress == null){
                return musicTrack;
            }
        }
        Context context   = UpnpClient.getActivityContext();
        if (context == null){
            context = SelectRenderActivity.getActivityContext();
        }
        if (context == null){
            Log.d("ContentDirectory", "context is null");
            return musicTrack;
        }

        DIDLContent didl = new DIDLContent();
        Cursor cursor = null;
        int count = 0;

        String[] audioColumns = {MediaStore.Audio.Media._ID
                ,MediaStore.Audio.Media.TITLE
                ,MediaStore.Audio.Media.DATA
                ,MediaStore.Audio.Media.ARTIST
                ,MediaStore.Audio.Media.DATE_ADDED
                ,MediaStore.Audio.Media.MIME_TYPE
                ,MediaStore.Audio.Media.SIZE
                ,MediaStore.Audio.Media.DURATION
                ,MediaStore.Audio.Media.ALBUM};
        String sWhereClause =  MediaStore.Audio.Media.DATA + "=?";
        ContentResolver resolver = context.getContentResolver();

        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    sWhereClause, new String[] {musicPath}, null);

            count = cursor.getCount();
            Log.d("@@@@@@@@@@@@ queryMusic", "count ==" + count);
            // A path must match exactly one audio row; otherwise null is returned and the cursor
            // is still closed in the finally block.
            if (count != 1){
                return musicTrack;
            }

            int audioIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int audioTitleIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int audioArtistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int audioPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int audioSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int audioDurationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int audioTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
            int audioAlbumIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            int audioDateIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);

            if( cursor.moveToFirst() ){
                do{
                    String id = cursor.getString(audioIdIndex);
                    String title = cursor.getString(audioTitleIdIndex);
                    String creator = cursor.getString(audioArtistIndex);
                    String restricted = cursor.getString(audioPathIndex);
                    String album = cursor.getString(audioAlbumIndex);
                    long date = cursor.getLong(audioDateIndex);
                    Log.d("date","date seconds --:" + date);
                    // DATE_ADDED is in seconds, so it is multiplied by 1000 before Date, which
                    // takes milliseconds.
                    long dateLong = date*1000;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String dateSring =format.format(new Date(dateLong));
                    Log.d("Content", "date is --: " + dateSring);
                    String type = cursor.getString(audioTypeIndex);
                    long size = cursor.getLong(audioSizeIndex);
                    long duration = cursor.getLong(audioDurationIndex);

                    URI uriPath = null;
                    try {
                        uriPath = new URI("http",
                                null,
                                ipAddress,
                                UpnpClientService.SERVER_PORT,	// server port
                                restricted,
                                null,
                                null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    Res res = new Res(new MimeType(type.substring(0, type.indexOf('/')), type.substring(type.indexOf('/') +1)), size, uriPath.toString());
                    res.setImportUri(uriPath);
                    // duration as hours:minutes:seconds
                    res.setDuration((duration / (60 * 60 * 1000)) + ":" + ((duration % (60 * 60 * 1000)) / (60 * 1000)) + ":" + (duration % (60 * 1000)) / 1000 );

                    // The artist is passed as both artist and creator, and the album name comes
                    // from the ALBUM column.
                    musicTrack = new MusicTrack( id, "music.all", title, creator, album, creator, res );
                    didl.addItem(musicTrack);
                } while(cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return musicTrack;
    }

    /**
     * Clears every grouping list, then lists all five fixed music sub-views.
     */
    private BrowseResult browseMusicRoot(){

        // clear the list
        mVideoFoldersList.clear();
        mFoldersVideo.clear();
        mVideoDateYearsList.clear();
        mDateYearsVideo.clear();
        mVideoDateMonthsList.clear();
        mDateMonthsVideo.clear();
        mVideoDateDaysList.clear();
        mDateDaysVideo.clear();
        mMusicArtistsList.clear();
        mArtistsMusic.clear();
        mMusicAlbumsList.clear();
        mAlbumsMusic.clear();
        mPhotoDateYearsList.clear();
        mDateYearsPhoto.clear();
        mPhotoDateMonthsList.clear();
        mDateMonthsPhoto.clear();
        mPhotoDateDaysList.clear();
        mDateDaysPhoto.clear();

        DIDLParser didlParser = new DIDLParser();
        DIDLContent didl = new DIDLContent();

        didl.addContainer(mMusicAll);
        didl.addContainer(mMusicAlbums);
        didl.addContainer(mMusicAritists);
        didl.addContainer(mMusicGenres);
        didl.addContainer(mMusicPlaylists);

        BrowseResult browseResult = null;
        try {
            // Counts come from mMusicRoot's child count, 5 as set in initContentContainers, so a
            // change to the sub-views above must be matched there.
            browseResult = new BrowseResult(didlParser.generate(didl), mMusicRoot.getChildCount(), mMusicRoot.getChildCount());
            Log.d("Resutl is :--", didlParser.generate(didl));
            if (browseResult == null) {
                Log.d("Utils", "BrowseResult is null");
            }
        } catch (Exception ex) {
            Log.d("Utils", "browse error!");
            ex.printStackTrace();
        }

        return browseResult;
    }
    /**
     * Unpaged music listing used by the three-argument browseLocal. count covers only the tracks
     * added, since rows without a usable MIME type are skipped.
     */
    private BrowseResult browseMusicAll(){

        String ipAddress = getIpAddress();
        if (ipAddress == null){
            return null;
        }

        Context context = UpnpClient.getActivityContext();
        if (context == null){
            context = SelectRenderActivity.getActivityContext();
        }
        if (context == null){
            Log.d("ContentDirectory", "context is null");
            return null;
        }

        DIDLParser didlParser = new DIDLParser();
        DIDLContent didl = new DIDLContent();
        Cursor cursor = null;
        int count = 0;
        String[] audioColumns = {MediaStore.Audio.Media._ID
                ,MediaStore.Audio.Media.TITLE
                ,MediaStore.Audio.Media.DATA
                ,MediaStore.Audio.Media.ARTIST
                ,MediaStore.Audio.Media.DATE_ADDED
                ,MediaStore.Audio.Media.MIME_TYPE
                ,MediaStore.Audio.Media.SIZE
                ,MediaStore.Audio.Media.DURATION
                ,MediaStore.Audio.Media.ALBUM};
        ContentResolver resolver = context.getContentResolver();

        try {
            // The whole external audio table is read with no selection, so the order is whatever
            // the provider returns.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    null, null, null);
            int audioIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int audioTitleIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int audioArtistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int audioPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int audioSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int audioDurationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int audioTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
            int audioAlbumIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            int audioDateIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);

            if( cursor.moveToFirst() ){
                do{
                    String id = cursor.getString(audioIdIndex);
                    String title = cursor.getString(audioTitleIdIndex);
                    String creator = cursor.getString(audioArtistIndex);
                    String restricted = cursor.getString(audioPathIndex);
                    String album = cursor.getString(audioAlbumIndex);
                    long date = cursor.getLong(audioDateIndex);
                    Log.d("date","date seconds --:" + date);
                    long dateLong = date*1000;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String dateSring =format.format(new Date(dateLong));
                    Log.d("Content", "date is --: " + dateSring);
                    String type = cursor.getString(audioTypeIndex);
                    long size = cursor.getLong(audioSizeIndex);
                    long duration = cursor.getLong(audioDurationIndex);

                    URI uriPath = null;
                    try {
                        uriPath = new URI("http",
                                null,
                                ipAddress,
                                UpnpClientService.SERVER_PORT,	// server port
                                restricted,
                                null,
                                null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    // A row whose MIME type is missing or has no '/' is skipped, not the whole listing.
                    if (type == null || type.indexOf('/') < 0) {
                        continue;
                    }
                    Res res = new Res(new MimeType(type.substring(0, type.indexOf('/')), type.substring(type.indexOf('/') +1)), size, uriPath.toString());
                    res.setImportUri(uriPath);
                    // duration as hours:minutes:seconds
                    res.setDuration((duration / (60 * 60 * 1000)) + ":" + ((duration % (60 * 60 * 1000)) / (60 * 1000)) + ":" + (duration % (60 * 1000)) / 1000 );

                    MusicTrack musicTrack = new MusicTrack( id, "music.all", title, creator, album, creator, res );
                    didl.addItem(musicTrack);

                    count++;
                } while(cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        BrowseResult browseResult = null;
        try {
            browseResult = new BrowseResult(didlParser.generate(didl), count, count);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return browseResult;
    }
    /**
     * Paged music listing. offset is the cursor row to start from, counting every row including
     * ones skipped below, and limit caps the tracks added. Unlike browseVideoAll, no range check
     * is made on the arguments.
     */
    private BrowseResult browseMusicAll(long offset, long limit){

        String ipAddress = getIpAddress();
        if (ipAddress == null){
            return null;
        }

        Context context = UpnpClient.getActivityContext();
        if (context == null){
            context = SelectRenderActivity.getActivityContext();
        }
        if (context == null){
            Log.d("ContentDirectory", "context is null");
            return null;
        }

        DIDLParser didlParser = new DIDLParser();
        DIDLContent didl = new DIDLContent();
        Cursor cursor = null;
        int count = 0;
        int matches = 0;
        String[] audioColumns = {MediaStore.Audio.Media._ID
                ,MediaStore.Audio.Media.TITLE
                ,MediaStore.Audio.Media.DATA
                ,MediaStore.Audio.Media.ARTIST
                ,MediaStore.Audio.Media.DATE_ADDED
                ,MediaStore.Audio.Media.MIME_TYPE
                ,MediaStore.Audio.Media.SIZE
                ,MediaStore.Audio.Media.DURATION
                ,MediaStore.Audio.Media.ALBUM};
        ContentResolver resolver = context.getContentResolver();

        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    null, null, null);
            // matches is taken before any skipping and becomes the reported total.
            matches = cursor.getCount();
            int audioIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int audioTitleIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int audioArtistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int audioPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int audioSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int audioDurationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int audioTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
            int audioAlbumIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            int audioDateIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);

            // A negative or too-large offset makes moveToPosition return false, so the page is
            // empty while the total still reports every row.
            if( cursor.moveToPosition((int)offset) ){
                do{
                    String id = cursor.getString(audioIdIndex);
                    String title = cursor.getString(audioTitleIdIndex);
                    String creator = cursor.getString(audioArtistIndex);
                    String restricted = cursor.getString(audioPathIndex);
                    String album = cursor.getString(audioAlbumIndex);
                    long date = cursor.getLong(audioDateIndex);
                    Log.d("date","date seconds --:" + date);
                    long dateLong = date*1000;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String dateSring =format.format(new Date(dateLong));
                    Log.d("Content", "date is --: " + dateSring);
                    String type = cursor.getString(audioTypeIndex);
                    long size = cursor.getLong(audioSizeIndex);
                    long duration = cursor.getLong(audioDurationIndex);

                    URI uriPath = null;
                    try {
                        uriPath = new URI("http",
                                null,
                                ipAddress,
                                UpnpClientService.SERVER_PORT,	// server port
                                restricted,
                                null,
                                null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    // A row whose MIME type is missing or has no '/' is skipped, not the whole listing.
                    if (type == null || type.indexOf('/') < 0) {
                        continue;
                    }
                    Res res = new Res(new MimeType(type.substring(0, type.indexOf('/')), type.substring(type.indexOf('/') +1)), size, uriPath.toString());
                    res.setImportUri(uriPath);
                    // duration as hours:minutes:seconds
                    res.setDuration((duration / (60 * 60 * 1000)) + ":" + ((duration % (60 * 60 * 1000)) / (60 * 1000)) + ":" + (duration % (60 * 1000)) / 1000 );

                    MusicTrack musicTrack = new MusicTrack( id, "music.all", title, creator, album, creator, res );
                    didl.addItem(musicTrack);

                    count++;
                    // A limit of 0 asks for every row, as the protocol allows.
                    if (limit > 0 && count >= limit){
                        break;
                    }
                } while(cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        BrowseResult browseResult = null;
        try {
            // The returned count is the size of this page; the total is the number of audio rows.
            browseResult = new BrowseResult(didlParser.generate(didl), count, matches);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return browseResult;
    }

    /**
     * Groups audio rows by ALBUM into containers titled like "Album(12)". Both the album and
     * artist lists are cleared first, so only one of the two groupings is routable at a time.
     */
    private BrowseResult browseMusicAlbums(){
        mMusicArtistsList.clear();
        mArtistsMusic.clear();
        mMusicAlbumsList.clear();
        mAlbumsMusic.clear();

        Context context = UpnpClient.getActivityContext();
        if (context == null){
            context = SelectRenderActivity.getActivityContext();
        }

        if (context == null){
            Log.d("ContentDirectory", "context is null");
            return null;
        }

        DIDLParser didlParser = new DIDLParser();
        DIDLContent didl = new DIDLContent();

        Cursor cursor = null;
        String[] audioColumns = {MediaStore.Audio.Media.ALBUM};
        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    null, null, null);
            int audioAlbumIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            if( cursor.moveToFirst() ){
                do {
                    String album = cursor.getString(audioAlbumIndex);
                    // The album name itself is the grouping key, compared with String.equals, so
                    // albums that differ only in case stay separate.
                    int pos = findIndexByName(album, "album", mMusicAlbumsList);
                    if (pos == -1){
                        HashMap<String,Object> map = new HashMap<String,Object>();
                        // The ID embeds the raw album name; browseMusicAlbum later splits it with
                        // a limit of 2 so the name can hold colons.
                        map.put("id", "MUSIC_ALBUM" +":" + album);
                        map.put("album", album);
                        map.put("num", "1");
                        mMusicAlbumsList.add(map);
                    }
                    else{
                        HashMap<String,Object> map = mMusicAlbumsList.get(pos);
                        int num = Integer.parseInt((String)map.get("num"));
                        map.put("num",Integer.toString(++num));
                    }
                    Log.d("Content", "music album --: " + album);
                } while(cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Container order follows first appearance in the cursor, and each container is kept in
        // mAlbumsMusic for routing.
        for(HashMap<String,Object> hm: mMusicAlbumsList){
            Container subContainer = new Container();
            subContainer.setId((String)hm.get("id"));
            subContainer.setParentID("music.albums");

            subContainer.setClazz(new DIDLObject.Class("object.container"));
            subContainer.setRestricted(true);
            subContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
            subContainer.setChildCount(0);
            subContainer.setTitle((String)hm.get("album")+"("+hm.get("num")+")");
            didl.addContainer(subContainer);

            mAlbumsMusic.add(subContainer);
        }

        BrowseResult browseResult = null;
        try {
            // Both counts are the number of distinct albums.
            browseResult = new BrowseResult(didlParser.generate(didl), mAlbumsMusic.size(), mAlbumsMusic.size());
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return browseResult;
    }

    /**
     * Lists the tracks of one album by asking the provider for ALBUM equal to the name after the
     * first colon of objectId.
     */
    private BrowseResult browseMusicAlbum(String objectId)
    {
        // the album name itself may contain ':'
        String[] objectIdArray = objectId.split(":", 2);
        // With a limit of 2, "MUSIC_ALBUM:Live: Part 2" yields the album "Live: Part 2".
        String _album = objectIdArray[1];
        String ipAddress = getIpAddress();

        if (ipAddress == null){
            return null;
        }

        Cursor cursor = null;
        String[] audioColumns = {MediaStore.Audio.Media._ID
                ,MediaStore.Audio.Media.TITLE
                ,MediaStore.Audio.Media.DATA
                ,MediaStore.Audio.Media.ARTIST
                ,MediaStore.Audio.Media.MIME_TYPE
                ,MediaStore.Audio.Media.SIZE
                ,MediaStore.Audio.Media.DURATION
                ,MediaStore.Audio.Media.ALBUM};
        // A bound argument is used for the album name, so quotes or other SQL characters in the
        // name need no escaping.
        String where = MediaStore.Audio.Media.ALBUM +"=?";
        Context context = UpnpClient.getActivityContext();
        if (context == null){
            context = SelectRenderActivity.getActivityContext();
        }
        if (context == null){
            Log.d("ContentDirectory", "context is null");
            return null;
        }

        DIDLParser didlParser = new DIDLParser();
        DIDLContent didl = new DIDLContent();
        int count = 0;
        ContentResolver resolver = context.getContentResolver();

        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    where, new String[] {_album}, null);
            int audioIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int audioTitleIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int audioArtistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int audioPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int audioSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int audioDurationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int audioTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
            int audioAlbumIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);

            if( cursor.moveToFirst() ){
                do{
                    String album = cursor.getString(audioAlbumIndex);
                    // count is raised for every row the cursor returns.
                    count++;

                    String id = cursor.getString(audioIdIndex);
                    String title = cursor.getString(audioTitleIdIndex);
                    String creator = cursor.getString(audioArtistIndex);
                    String restricted = cursor.getString(audioPathIndex);
                    String type = cursor.getString(audioTypeIndex);
                    long size = cursor.getLong(audioSizeIndex);
                    long duration = cursor.getLong(audioDurationIndex);

                    URI uriPath = null;
                    try {
                        uriPath = new URI("http",
                                null,
                                ipAddress,
                                UpnpClientService.SERVER_PORT,	// server port
                                restricted,
                                null,
                                null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    // A row whose MIME type is missing or has no '/' is skipped, not the whole listing.
                    if (type == null || type.indexOf('/') < 0) {
                        continue;
                    }
                    Res res = new Res(new MimeType(type.substring(0, type.indexOf('/')), type.substring(type.indexOf('/') +1)), size, uriPath.toString());
                    res.setImportUri(uriPath);
                    // duration as hours:minutes:seconds
                    res.setDuration((duration / (60 * 60 * 1000)) + ":" + ((duration % (60 * 60 * 1000)) / (60 * 1000)) + ":" + (duration % (60 * 1000)) / 1000 );

                    // Tracks point back to the album container through objectId.
                    MusicTrack musicTrack = new MusicTrack( id, objectId, title, creator, album, creator, res );
                    didl.addItem(musicTrack);
                } while(cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        BrowseResult browseResult = null;
        try {
            browseResult = new BrowseResult(didlParser.generate(didl), count, count);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return browseResult;
    }

  /**
   * get all music artists,just title ,no real contents
   */
  private BrowseResult browseMusicArtists() {
    // Groups all audio rows by ARTIST into containers titled like "Artist(7)". Album lists are
    // cleared here too, as in browseMusicAlbums.
    BrowseResult browseResult = null;
	mMusicArtistsList.clear();
	mArtistsMusic.clear();
	mMusicAlbumsList.clear();
	mAlbumsMusic.clear();
	
	Context context = UpnpClient.getActivityContext();
    if (null == context)
        context = SelectRenderActivity.getActivityContext();
    if (null == context) {
        Log.d("ContentDirectory", "context is null");
        return browseResult;
    }

    DIDLContent didl = new DIDLContent();

    Cursor cursor = null;
    String artist; 
    int num;
    
    String[] cols = new String[] {
		    MediaStore.Audio.AudioColumns.ARTIST,             //0
    };
    ContentResolver musicResolver = context.getContentResolver();
    try {
	cursor = musicResolver.query(
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
			cols, null, null, null);
	
	int artist_colum = cursor.getColumnIndexOrThrow(
			MediaStore.Audio.AudioColumns.ARTIST);
	if(cursor.moveToFirst()){
		
	  do{ 
		artist = cursor.getString(artist_colum);
		// Exact-string grouping key; the ID becomes "MUSIC_ARTIST:" plus the name.
		int index = findIndexByName(artist, "artist", mMusicArtistsList);
		if (index == -1) {
		    HashMap<String,Object> h = new HashMap<String,Object>();
		    h.put("id", "MUSIC_ARTIST:"+artist);
		    h.put("artist", artist);
		    h.put("num", "1");
		    mMusicArtistsList.add(h);
		} else {
		    HashMap<String, Object> h = mMusicArtistsList.get(index);
		    num = Integer.parseInt((String) h.get("num"));
		    num++;
		    h.put("num", Integer.toString(num));
		}
        Log.d("Content", "music album --: "+artist);
	  } while(cursor.moveToNext());			
	}
    }
    finally {
	if (cursor != null) {
	    cursor.close();
	}
    }
    
    // Each container is also added to mArtistsMusic so browse can route its ID to
    // browseMusicArtist.
    for (HashMap<String,Object> h: mMusicArtistsList) {
	    Container container = new Container();
        container.setId((String)h.get("id"));
        container.setParentID("music.artists");
        container.setClazz(new DIDLObject.Class("object.container"));
        container.setRestricted(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        container.setChildCount(0);
        container.setTitle((String)h.get("artist")+"("+(String)h.get("num")+")");

	    didl.addContainer(container);
        mArtistsMusic.add(container);
    }
   
    try {
	browseResult = new BrowseResult(new DIDLParser().generate(didl),
				mArtistsMusic.size(), mArtistsMusic.size());
    } catch (Exception ex) {
	ex.printStackTrace();
    }
    
    return browseResult;	
  }
  
  /**
   * get all musics of the specific artist,title/id etc
   */
  private BrowseResult browseMusicArtist(String id) {
    BrowseResult browseResult = null;
    
    // The id must hold a colon, as in "MUSIC_ARTIST:name". All the text after the first colon is
    // the artist, and an id without a colon makes ids[1] throw.
    String[] ids = id.split(":", 2);
    // With "MUSIC_ARTIST:AC:DC" the split yields "AC:DC".
    String artist = ids[1];
    
    int count = 0;		
    String ipAddress = getIpAddress();
    if (ipAddress == null)
        return browseResult;

    Cursor cursor = null;
    String title;
    String uriString;
    String musicAlbum;
    String id1;
    String mime_type;
    long size; 
    long duration;
    
    String[] cols = new String[] {
    		MediaStore.Audio.Media._ID,                       //0
		    MediaStore.Audio.Media.TITLE,                     //1
		    MediaStore.Audio.Media.DATA,                      //2
		    MediaStore.Audio.Media.ARTIST,                    //3
		    MediaStore.Audio.Media.MIME_TYPE,			      //4
			MediaStore.Audio.Media.SIZE,                      //5
			MediaStore.Audio.Media.DURATION,				  //6
		    MediaStore.Audio.Media.ALBUM                      //7
    };
    
    Context context = UpnpClient.getActivityContext();
    if (null == context)
        context = SelectRenderActivity.getActivityContext();
    if (null == context) {
        Log.d("ContentDirectory", "context is null");
        return browseResult;
    }

    DIDLContent didl = new DIDLContent();
    ContentResolver musicResolver = context.getContentResolver();
    try {
		// The selection names the column as the literal "artist", the same column name used by
		// MediaStore.Audio.Media.ARTIST.
		cursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
	    		"artist=?", new String[] { artist }, null);
		
		int id_colum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		int title_colum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		int artist_colum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
		int fileURI_colum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		int size_colum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
		int duration_colum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
		int mime_colum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
		int album_colum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
		if(cursor.moveToFirst()){
		
	   	do{
			// The artist variable is reassigned from each row, which by the selection equals the
			// requested artist.
			artist = cursor.getString(artist_colum);
	    	++count;
	    	URI uri = null;
        	id1 = cursor.getString(id_colum);
	    	title = cursor.getString(title_colum);
	    	musicAlbum = cursor.getString(album_colum);
	    	uriString = cursor.getString(fileURI_colum);
	    	mime_type = cursor.getString(mime_colum);
	    	size =  cursor.getLong(size_colum);
	    	duration =  cursor.getLong(duration_colum);
	
					
			try { 
			    uri = new URI(
			    		"http", null, ipAddress, 
			    		UpnpClientService.SERVER_PORT,
			    		uriString, null, null);
			    } catch (URISyntaxException ex) {
			    ex.printStackTrace();
			}
			// The MIME type must contain '/'. For example, "audio/mpeg" splits into type "audio"
			// and subtype "mpeg".
			// A row whose MIME type is missing or has no '/' is skipped, not the whole listing.
			if (mime_type == null || mime_type.indexOf('/') < 0) {
			    continue;
			}
			Res res = new Res(
			    		new MimeType(
			    				mime_type.substring(0,mime_type.indexOf('/')), 
			    				mime_type.substring(mime_type.indexOf('/')+1)),
			    				Long.valueOf(size), 
			    				uri.toString());
			    res.setImportUri(uri);
			    // duration in milliseconds, shown as h:m:s
			    res.setDuration(""+duration/3600000+":"+(duration%3600000)/60000+":"+(duration%60000)/1000);
			
			// The parent is the artist container's own ID, and the artist fills both the artist
			// and creator fields.
			MusicTrack musicTrack = new MusicTrack(
			    		id1, 
			    		id, 
			    		title, //musicName 
			    		artist, //author
			    		musicAlbum, //album
			    		artist, //creator
			    		res);
			
			 
			 didl.addItem(musicTrack);
		  }while(cursor.moveToNext());
		}
    }
    finally {
	if (cursor != null) {
	    cursor.close();
	}
    }
   
    try {
	// Counts are the number of rows returned for that artist.
	browseResult = new BrowseResult(new DIDLParser().generate(didl),
				count, count);
    } catch (Exception ex) {
	ex.printStackTrace();
    }
    
    return browseResult;	
  }
  
  /**
   * get all music genres,title/id/num etc
   */
  private BrowseResult browseMusicGenres() {
    // Builds genre containers from the GENRE column in the same way as artists. It rebuilds
    // mMusicGenresList and mGenresMusic; browse has no branch that checks mGenresMusic when
    // matching IDs.
    BrowseResult browseResult = null;

    Log.d("Content", "on BrowseMusicGenres");
    
    mMusicGenresList.clear();
    mGenresMusic.clear();
    
    Context context = UpnpClient.getActivityContext();
    if (null == context)
        context = SelectRenderActivity.getActivityContext();
    if (null == context) {
        Log.d("ContentDirectory", "context is null");
        return browseResult;
    }

    DIDLContent didl = new DIDLContent();
    
    Cursor cursor = null;
    String genre;
    int num;
    
    // The GENRE column is read through MediaStore.Audio.AudioColumns; getColumnIndexOrThrow throws
    // IllegalArgumentException if the provider's cursor lacks that column.
    String[] cols = new String[] {
		    MediaStore.Audio.AudioColumns.GENRE,               //0
    };
    ContentResolver musicResolver = context.getContentResolver();

    try {
	cursor = musicResolver.query(
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
			cols, null, null, null);
	
	int genre_colum = cursor.getColumnIndexOrThrow(
			MediaStore.Audio.AudioColumns.GENRE);
	if(cursor.moveToFirst()){
		
      do{ 
		genre = cursor.getString(genre_colum);
		Log.d("Content", "Genre ---: "+genre);
		// Genre names are grouped by exact string, and each ID becomes "MUSIC_GENRE:" plus the
		// name.
		int index = findIndexByName(genre, "genre", mMusicGenresList);
		if (index == -1) {
		    HashMap<String,Object> h = new HashMap<String,Object>();
		    h.put("id", "MUSIC_GENRE:"+genre);
		    h.put("genre", genre);
		    h.put("num", "1");
		    mMusicGenresList.add(h);
		} else {
		    HashMap<String,Object> h = mMusicGenresList.get(index);
		    num = Integer.parseInt((String) h.get("num"));
		    num++;
		    h.put("num", Integer.toString(num));
		}
      } while(cursor.moveToNext());
	}
    }
    finally {
	if (cursor != null) {
	    cursor.close();
	}
    }

    for (HashMap<String,Object> h: mMusicGenresList) {
	    Container container = new Container();
        container.setId((String)h.get("id"));
        container.setParentID("music.genres");
        container.setClazz(new DIDLObject.Class("object.container"));
        container.setRestricted(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        container.setChildCount(0);
        container.setTitle((String)h.get("genre")+"("+(String)h.get("num")+")");

	    didl.addContainer(container);
        mGenresMusic.add(container);
    }
   
    try {
	browseResult = 
	    new BrowseResult(new DIDLParser().generate(didl),
			     mGenresMusic.size(), mGenresMusic.size());
    } catch (Exception ex) {
	ex.printStackTrace();
    }

    return browseResult;	
  }

  /**
   * find the specific local photo by its path
   */
  public ImageItem queryPhoto(String photoPath) {
    // Finds one image by its absolute path and returns it as an ImageItem with parent photo.all.
    // An "http" path, a missing address or context, or anything other than exactly one match
    // returns null.
    ImageItem imageItem = null;
    if (photoPath.startsWith("http")) {
        return imageItem;
    }
   
    String ipAddress = getIpAddress();
    if (ipAddress == null)
        return imageItem;

    Cursor cursor = null;
    String title;
    String mime_type;
	long size;    
	String path;
    String id;
    String[] cols = new String[]{
    		MediaStore.Images.Media._ID,                       //0
		    MediaStore.Images.Media.TITLE,                     //1
		    MediaStore.Images.Media.DATA,                      //2
		    MediaStore.Images.Media.MIME_TYPE,					//3
			MediaStore.Images.Media.SIZE,                      //4
    };
    Context context = UpnpClient.getActivityContext();
    if (null == context)
        context = SelectRenderActivity.getActivityContext();
    if (null == context) {
        Log.d("ContentDirectory", "context is null");
        return imageItem;
    }
    
    DIDLContent didl = new DIDLContent();
    ContentResolver imageResolver = context.getContentResolver();
    String selection = MediaStore.Images.Media.DATA + "=?";
    try {
    	cursor = imageResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols,
                selection, new String[] { photoPath }, null);
        int temp = cursor.getCount();
        Log.d("@@@@@@@@@@@@ queryPhoto", "count =="+ temp);
        // Requires a unique match, the same rule queryVideo and queryMusic use.
        if (temp != 1) {
           return imageItem;
        }

	    int id_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
	    int title_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
	    int fileURI_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    int size_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
	    int mime_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
	    if(cursor.moveToFirst()){
		  do{
		    URI uri = null;
	        id = cursor.getString(id_colum);
		    title = cursor.getString(title_colum);
		    path = cursor.getString(fileURI_colum);
		    mime_type = cursor.getString(mime_colum);
		    size =  cursor.getLong(size_colum);
		    
		    try { 
			    uri = new URI(
			    		"http", null, ipAddress, 
			    		UpnpClientService.SERVER_PORT,
			    		path, null, null);
			    } catch (URISyntaxException ex) {
				ex.printStackTrace();
			    }
			    Res res = new Res(
		    				new MimeType(
							mime_type.substring(0,mime_type.indexOf('/')), 
			    			mime_type.substring(mime_type.indexOf('/')+1)),
			    		Long.valueOf(size), 
			    		uri.toString());
			    res.setImportUri(uri);
			    
			    // The creator argument is null; images carry only ID, title and the resource.
			    imageItem = new ImageItem(
			    		id, "photo.all",
			    		title, null, res);
			    didl.addItem(imageItem);			    
			}while(cursor.moveToNext());
	    }
	}
    finally {
	if (cursor != null) {
	    cursor.close();
	}
    }
    
    return imageItem;	
  }
  
  /**
   * get the photo root directory ,just two child directories
   */
  private BrowseResult browsePhotoRoot() {
    // Clears the video and music grouping lists, then lists the two fixed photo sub-views. The
    // photo grouping lists are left as they are, so photo date IDs listed earlier stay routable.
    BrowseResult browseResult = null;
    mVideoFoldersList.clear();
    mFoldersVideo.clear();
    mVideoDateYearsList.clear();
    mDateYearsVideo.clear();
    mVideoDateMonthsList.clear();
    mDateMonthsVideo.clear();
    mVideoDateDaysList.clear();
    mDateDaysVideo.clear();
    mMusicAlbumsList.clear();
    mAlbumsMusic.clear();
    mMusicArtistsList.clear();
    mArtistsMusic.clear();
  
    DIDLContent didl = new DIDLContent();
    didl.addContainer(mPhotoAll);
    didl.addContainer(mPhotoBydate);
    try {
	// Counts come from mPhotoRoot's child count, 2 as set in initContentContainers.
	browseResult = 
	    new BrowseResult(
	    		new DIDLParser().generate(didl),
	    		mPhotoRoot.getChildCount(), mPhotoRoot.getChildCount());
	Log.d("Resutl is :--", new DIDLParser().generate(didl));
	if (browseResult != null) {
	} else {
	    Log.d("Utils", "BrowseResult is null");
	}
    } catch (Exception e) {
	Log.d("Utils", "browse error!");
	e.printStackTrace();
    }

    return browseResult;	
  }
  
  /**
   * get at most count photos in storage, starting at position index
   */
  private BrowseResult browsePhotoAll(long index, long count) {
    // Paged photo listing. A negative index or a count of zero or less returns null, the same
    // check browseVideoAll makes.
    BrowseResult browseResult = null;
    if (index < 0 || count <= 0) {
        return browseResult;
    }

    // Opening all photos clears the photo date lists, so date IDs must be listed again before they
    // route.
    mPhotoDateYearsList.clear();
    mPhotoDateMonthsList.clear();
    mPhotoDateDaysList.clear();
    mDateYearsPhoto.clear();
    mDateMonthsPhoto.clear();
    mDateDaysPhoto.clear();
    
    int total = 0;		
    int matches = 0;
    String ipAddress = getIpAddress();
    if (ipAddress == null) {
        return browseResult;
    }

    Cursor cursor = null;
    String title;
    String mime_type;
	long size;    
	String path;
    String id;
    String[] cols = new String[]{
    		MediaStore.Images.Media._ID,                       //0
		    MediaStore.Images.Media.TITLE,                     //1
		    MediaStore.Images.Media.DATA,                      //2
		    MediaStore.Images.Media.MIME_TYPE,					//3
			MediaStore.Images.Media.SIZE,                      //4
    };
    
    Context context = UpnpClient.getActivityContext();
    if (null == context)
        context = SelectRenderActivity.getActivityContext();
    if (null == context) {
        Log.d("ContentDirectory", "context is null");
        return browseResult;
    }

    DIDLContent didl = new DIDLContent();
    ContentResolver imageResolver = context.getContentResolver();
    try {
    	cursor = imageResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                cols, null, null, null);
    	// matches is the full number of image rows and is reported as the total, while the
    	// returned count is only the page size.
    	matches = cursor.getCount();

	    int id_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
	    int title_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
	    int fileURI_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    int size_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
	    int mime_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
	    // Starts at row index; past the end the page is empty but the total still reports every
	    // image.
	    if(cursor.moveToPosition((int)index)){
		  do{
		    URI uri = null;
	        id = cursor.getString(id_colum);
	        Log.d("ContentDirect", "id is --:" +id);
		    title = cursor.getString(title_colum);
		    path = cursor.getString(fileURI_colum);
		    mime_type = cursor.getString(mime_colum);
		    size =  cursor.getLong(size_colum);
		    
		    try { 
			    uri = new URI(
			    		"http", null, ipAddress, 
			    		UpnpClientService.SERVER_PORT,
			    		path, null, null);
			    } catch (URISyntaxException ex) {
				ex.printStackTrace();
			    }
			    Res res = new Res(
		    				new MimeType(
							mime_type.substring(0,mime_type.indexOf('/')), 
			    			mime_type.substring(mime_type.indexOf('/')+1)),
			    		Long.valueOf(size), 
			    		uri.toString());
			    res.setImportUri(uri);
			    
			    ImageItem imageItem = new ImageItem(
			    		id, "photo.all",
			    		title, null, res);
			    didl.addItem(imageItem);			    
			    // The loop condition checks total before moving on. Example: count 3 from index 0
			    // over 10 rows adds rows 0, 1 and 2 and then stops without advancing the cursor
			    // again.
			    ++total;
			}while((total < count) && (cursor.moveToNext()));
	    }
	}
    finally {
	if (cursor != null) {
	    cursor.close();
	}
    }
    
    try {
	// The returned count is the size of this page; the total is the number of photos in storage.
	browseResult = new BrowseResult(
			new DIDLParser().generate(didl), total, matches);
    } catch (Exception ex) {
	ex.printStackTrace();
    }
    
    return browseResult;	
  }
  
  /**
   * get all photoes in storage
   */
  private BrowseResult browsePhotoAll() {
    // Unpaged photo listing for the three-argument browseLocal; every image row becomes an item
    // and both counts equal the number of rows.
    BrowseResult browseResult = null;
    mPhotoDateYearsList.clear();
    mPhotoDateMonthsList.clear();
    mPhotoDateDaysList.clear();
    mDateYearsPhoto.clear();
    mDateMonthsPhoto.clear();
    mDateDaysPhoto.clear();
    
    int count = 0;		
    String ipAddress = getIpAddress();
    if (ipAddress == null)
        return browseResult;

    Cursor cursor = null;
    String title;
    String mime_type;
	long size;    
	String path;
    String id;
    String[] cols = new String[]{
    		MediaStore.Images.Media._ID,                       //0
		    MediaStore.Images.Media.TITLE,                     //1
		    MediaStore.Images.Media.DATA,                      //2
		    MediaStore.Images.Media.MIME_TYPE,					//3
			MediaStore.Images.Media.SIZE,                      //4
    };
    
    Context context = UpnpClient.getActivityContext();
    if (null == context)
        context = SelectRenderActivity.getActivityContext();
    if (null == context) {
        Log.d("ContentDirectory", "context is null");
        return browseResult;
    }

    DIDLContent didl = new DIDLContent();
    ContentResolver imageResolver = context.getContentResolver();
    try {
    	cursor = imageResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                cols, null, null, null);

	    int id_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
	    int title_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
	    int fileURI_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    int size_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
	    int mime_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
	    if(cursor.moveToFirst()){
		  do{
		    URI uri = null;
	        id = cursor.getString(id_colum);
	        Log.d("ContentDirect", "id is --:" +id);
		    title = cursor.getString(title_colum);
		    path = cursor.getString(fileURI_colum);
		    mime_type = cursor.getString(mime_colum);
		    size =  cursor.getLong(size_colum);
		    
		    try { 
			    uri = new URI(
			    		"http", null, ipAddress, 
			    		UpnpClientService.SERVER_PORT,
			    		path, null, null);
			    } catch (URISyntaxException ex) {
				ex.printStackTrace();
			    }
			    Res res = new Res(
		    				new MimeType(
							mime_type.substring(0,mime_type.indexOf('/')), 
			    			mime_type.substring(mime_type.indexOf('/')+1)),
			    		Long.valueOf(size), 
			    		uri.toString());
			    res.setImportUri(uri);
			    
			    ImageItem imageItem = new ImageItem(
			    		id, "photo.all",
			    		title, null, res);
			    didl.addItem(imageItem);			    
			    ++count;
			}while(cursor.moveToNext());
	    }
	}
    finally {
	if (cursor != null) {
	    cursor.close();
	}
    }
    
    try {
	browseResult = new BrowseResult(
			new DIDLParser().generate(didl), count, count);
    } catch (Exception ex) {
	ex.printStackTrace();
    }
    
    return browseResult;	
  }

	/**
	 * Groups images by the year of DATE_TAKEN into containers titled like "2014(30)". All photo
	 * grouping lists are cleared first, so month and day IDs from before stop routing.
	 */
	private BrowseResult browsePhotoByDate() {
		BrowseResult result = null;
		Context context = null;
		
		if((context = UpnpClient.getActivityContext())==null){
			context = SelectRenderActivity.getActivityContext();
		}
		
		mPhotoDateYearsList.clear();
		mDateYearsPhoto.clear();
		mPhotoDateMonthsList.clear();
		mDateMonthsPhoto.clear();
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		
		Cursor cur = null;
		String[] columns = new String[] { Images.Media.DATE_TAKEN };

		if (context == null) {
			Log.d("ContentDirectory", "context is null");
			return result;
		}

		DIDLContent didl = new DIDLContent();
		ContentResolver cr = context.getContentResolver();
		try {
			cur = cr.query(Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, null);
			int photoTakenCol = cur.getColumnIndexOrThrow(Images.Media.DATE_TAKEN);
			if (cur.moveToFirst()) {
				do {
					long takenDate = cur.getLong(photoTakenCol);
					SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
					String year = yearFormat.format(new Date(takenDate));
					// A year that formats as "1970" is shown and keyed as "Unknown", and the ID
					// becomes "PHOTO_DATE_YEAR:Unknown".
					if (year.equals("1970")) {
						year = "Unknown";
					}
					int index;
					// Lookup and insert are folded into one test: -1 creates a new year entry with
					// num "1"; otherwise the count string is parsed, incremented and stored back.
					if (-1 == (index = findIndexByName(year, "year",
							mPhotoDateYearsList))) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("year", year);
						map.put("id", "PHOTO_DATE_YEAR:" + year);
						map.put("num", "1");
						mPhotoDateYearsList.add(map);
					} else {
						HashMap<String, Object> map = mPhotoDateYearsList
								.get(index);
						map.put("num",
								Integer.toString(Integer.parseInt((String) map
										.get("num")) + 1));
					}

				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null)
				cur.close();
		}

		for (HashMap<String, Object> map : mPhotoDateYearsList) {
			String id = (String) map.get("id");
			String year = (String) map.get("year");
			String num_str = (String) map.get("num");
			Container folder = new Container();
			folder.setId(id);
			// Year containers point at photo.bydate and are kept in mDateYearsPhoto for routing.
			folder.setParentID("photo.bydate");
			folder.setClazz(new DIDLObject.Class("object.container"));
			folder.setRestricted(true);
			folder.setWriteStatus(WriteStatus.NOT_WRITABLE);
			folder.setChildCount(0);
			folder.setTitle(year + "(" + num_str + ")");
			didl.addContainer(folder);
			mDateYearsPhoto.add(folder);
		}

		try {
			result = new BrowseResult(new DIDLParser().generate(didl),
					mDateYearsPhoto.size(), mDateYearsPhoto.size());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Log.d("photo", "end browse photo");
		return result;
	}

	/**
	 * Lists months within the chosen year; only the month and day lists are cleared, so the year
	 * containers remain routable.
	 */
	private BrowseResult browsePhotoByYear(String objectId) {
		BrowseResult result = null;
		String year = objectId.split(":")[1];
		mPhotoDateMonthsList.clear();
		mDateMonthsPhoto.clear();
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		Cursor cur = null;
		String[] columns = new String[] { Images.Media.DATE_TAKEN };
		Context context = null;
		
		if((context = UpnpClient.getActivityContext())==null){
			context = SelectRenderActivity.getActivityContext();
		}

		if (context == null) {
			Log.d("ContentDirectory", "context is null");
			return result;
		}

		DIDLContent didl = new DIDLContent();
		ContentResolver cr = context.getContentResolver();
		try {
			cur = cr.query(Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, null);
			int photoTakenCol = cur.getColumnIndexOrThrow(Images.Media.DATE_TAKEN);
			if (cur.moveToFirst()) {
				do {
					long takenDate = cur.getLong(photoTakenCol);
					SimpleDateFormat yearFormat = new SimpleDateFormat(
							"yyyy-MM");
					String month = yearFormat.format(new Date(takenDate));
					// The same 1970 substitution as at the year level, so "1970-05" becomes
					// "Unknown-05" and is then matched by the year "Unknown".
					month = month.replace("1970", "Unknown");
					// Substring test, for example "2014" in "2014-08"; month IDs become
					// "PHOTO_DATE_MONTH:2014-08".
					if (month.contains(year)) {
						int index;
						if (-1 == (index = findIndexByName(month, "month",
								mPhotoDateMonthsList))) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("month", month);
							map.put("id", "PHOTO_DATE_MONTH:" + month);
							map.put("num", "1");
							mPhotoDateMonthsList.add(map);
						} else {
							HashMap<String, Object> map = mPhotoDateMonthsList
									.get(index);
							map.put("num",
									Integer.toString(Integer.parseInt((String) map
											.get("num")) + 1));
						}
					}
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null)
				cur.close();
		}

		for (HashMap<String, Object> map : mPhotoDateMonthsList) {
			String id = (String) map.get("id");
			String month = (String) map.get("month");
			String num_str = (String) map.get("num");
			Container folder = new Container();
			folder.setId(id);
			folder.setParentID(objectId);
			folder.setClazz(new DIDLObject.Class("object.container"));
			folder.setRestricted(true);
			folder.setWriteStatus(WriteStatus.NOT_WRITABLE);
			folder.setChildCount(0);
			folder.setTitle(month + "(" + num_str + ")");
			didl.addContainer(folder);
			mDateMonthsPhoto.add(folder);
		}

		try {
			result = new BrowseResult(new DIDLParser().generate(didl),
					mDateMonthsPhoto.size(), mDateMonthsPhoto.size());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Lists days within the chosen month; only the day lists are cleared.
	 */
	private BrowseResult browsePhotoByMonth(String objectId) {
		BrowseResult result = null;
		String month = objectId.split(":")[1];
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		Cursor cur = null;
		String[] columns = new String[] { Images.Media.DATE_TAKEN };
		Context context = null;
		
		if((context = UpnpClient.getActivityContext())==null){
			context = SelectRenderActivity.getActivityContext();
		}

		if (context == null) {
			Log.d("ContentDirectory", "context is null");
			return result;
		}

		DIDLContent didl = new DIDLContent();
		ContentResolver cr = context.getContentResolver();
		try {
			cur = cr.query(Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, null);
			int audioTakenCol = cur.getColumnIndexOrThrow(Images.Media.DATE_TAKEN);
			if (cur.moveToFirst()) {
				do {
					long takenDate = cur.getLong(audioTakenCol);
					SimpleDateFormat monthFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					String day = monthFormat.format(new Date(takenDate));
					// "1970-05-02" becomes "Unknown-05-02" and so matches the month string
					// "Unknown-05".
					day = day.replace("1970", "Unknown");
					if (day.contains(month)) {
						int index;
						if (-1 == (index = findIndexByName(day, "day",
								mPhotoDateDaysList))) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("day", day);
							// Day IDs take the form "VIDEO_DATE_DAY:<day>". browsePhotoByDay reads
							// only the text after the colon, so the prefix plays no part in which
							// photos it selects.
							map.put("id", "VIDEO_DATE_DAY:" + day);
							map.put("num", "1");
							mPhotoDateDaysList.add(map);
						} else {
							HashMap<String, Object> map = mPhotoDateDaysList
									.get(index);
							map.put("num",
									Integer.toString(Integer.parseInt((String) map
											.get("num")) + 1));
						}
					}

				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null)
				cur.close();
		}

		for (HashMap<String, Object> map : mPhotoDateDaysList) {
			String id = (String) map.get("id");
			String day = (String) map.get("day");
			String num_str = (String) map.get("num");
			Container folder = new Container();
			folder.setId(id);
			folder.setParentID(objectId);
			folder.setClazz(new DIDLObject.Class("object.container"));
			folder.setRestricted(true);
			folder.setWriteStatus(WriteStatus.NOT_WRITABLE);
			folder.setChildCount(0);
			folder.setTitle(day + "(" + num_str + ")");
			didl.addContainer(folder);
			mDateDaysPhoto.add(folder);
		}

		try {
			result = new BrowseResult(new DIDLParser().generate(didl),
					mDateDaysPhoto.size(), mDateDaysPhoto.size());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Lists the images whose formatted day, after the 1970 substitution, equals the text after the
	 * colon of objectId. num counts the matching rows and becomes both counts.
	 */
	private BrowseResult browsePhotoByDay(String objectId) {
		BrowseResult result = null;
		String day = objectId.split(":")[1];
		String ipaddr = getIpAddress();
		if (ipaddr == null)
			return result;
		Context context = null;
		
		if((context = UpnpClient.getActivityContext())==null){
			context = SelectRenderActivity.getActivityContext();
		}

		String[] columns = new String[] { Images.Media._ID, Images.Media.TITLE, Images.Media.DATA,
				Images.Media.MIME_TYPE, Images.Media.SIZE, Images.Media.DATE_TAKEN };
		int num = 0;
		Cursor cur = null;

		if (context == null) {
			Log.d("ContentDirectory", "context is null");
			return result;
		}

		DIDLContent didl = new DIDLContent();
		ContentResolver cr = context.getContentResolver();
		try {
			cur = cr.query(Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, null);
			int audioIdCol = cur.getColumnIndexOrThrow(Images.Media._ID);
			int audioTitleCol = cur.getColumnIndexOrThrow(Images.Media.TITLE);
			int audioDataCol = cur.getColumnIndexOrThrow(Images.Media.DATA);
			int audioSizeCol = cur.getColumnIndexOrThrow(Images.Media.SIZE);
			int audioMineTypeCol = cur.getColumnIndexOrThrow(Images.Media.MIME_TYPE);
			int photoTakenCol = cur.getColumnIndexOrThrow(Images.Media.DATE_TAKEN);
			if (cur.moveToFirst()) {
				do {
					long takenDate = cur.getLong(photoTakenCol);
					SimpleDateFormat monthFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					String this_day = monthFormat.format(new Date(takenDate));
					// The substitution must happen before the comparison, since the day ID itself
					// was built from the substituted string.
					this_day = this_day.replace("1970", "Unknown");
					if (this_day.equals(day)) {
						num++;
						String audioId = cur.getString(audioIdCol);
						String audioTitle = cur.getString(audioTitleCol);
						String audioData = cur.getString(audioDataCol);
						String audioMimeType = cur.getString(audioMineTypeCol);
						long audioSize = cur.getLong(audioSizeCol);
						URI uri = null;
						try {
							uri = new URI("http", null, ipaddr,
									UpnpClientService.SERVER_PORT, audioData,
									null, null);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
						Res audioRes = new Res(
								new MimeType(
										audioMimeType.substring(0,
												audioMimeType.indexOf('/')),
										audioMimeType.substring(
												audioMimeType.indexOf('/') + 1,
												audioMimeType.length())),
								Long.valueOf(audioSize), uri.toString());
						audioRes.setImportUri(uri);

						// Images point back to the day container through objectId.
						ImageItem item = new ImageItem(audioId, objectId,
								audioTitle, null, audioRes);
						didl.addItem(item);
					}
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null)
				cur.close();
		}

		try {
			result = new BrowseResult(new DIDLParser().generate(didl), num,
					num);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds the static container tree: three roots under ID "0", three video sub-views, five
	 * music sub-views and two photo sub-views. Titles come from string resources when an activity
	 * context is reachable, otherwise from English fallbacks. Calling it again replaces every
	 * static container with a new instance.
	 */
	public static void initContentContainers()
	{
		Log.d("Utils", "on Init");
		
		// At class-load time neither activity may have registered a context yet, in which case
		// every title below takes its fallback text.
		Context context = UpnpClient.getActivityContext();
		if (context == null) {
			context = SelectRenderActivity.getActivityContext();
		}

		// Every fixed sub-container is restricted, not writable and has a child count of 0; the
		// browse handlers work out the real contents on demand.
		mVideoAll = new Container();
		mVideoAll.setId("video.all");
		mVideoAll.setParentID("video.root");
		mVideoAll.setClazz(new DIDLObject.Class("object.container"));
		mVideoAll.setRestricted(true);
		mVideoAll.setWriteStatus(WriteStatus.NOT_WRITABLE);
		mVideoAll.setChildCount(0);
		if (context != null) {
			mVideoAll.setTitle(context.getResources().getString(R.string.video_all));
		} else {
			mVideoAll.setTitle("All");
		}

		mVideoFolders = new Container();
		mVideoFolders.setId("video.folders");
		mVideoFolders.setParentID("video.root");
		mVideoFolders.setClazz(new DIDLObject.Class("object.container"));
		mVideoFolders.setRestricted(true);
		mVideoFolders.setWriteStatus(WriteStatus.NOT_WRITABLE);
		mVideoFolders.setChildCount(0);
		if (context != null) {
			mVideoFolders.setTitle(context.getResources().getString(R.string.video_folder));
		} else {
			mVideoFolders.setTitle("Folders");
		}
		
		mVideoBydate = new Container();
		mVideoBydate.setId("video.bydate");
		mVideoBydate.setParentID("video.root");
		mVideoBydate.setClazz(new DIDLObject.Class("object.container"));
		mVideoBydate.setRestricted(true);
		mVideoBydate.setWriteStatus(WriteStatus.NOT_WRITABLE);
		mVideoBydate.setChildCount(0);
		if (context != null) {
			mVideoBydate.setTitle(context.getResources().getString(R.string.video_bydate));
		} else {
			mVideoBydate.setTitle("By Date");
		}
		
		mMusicAll = new Container();
		mMusicAll.setId("music.all");
		mMusicAll.setParentID("music.root");
		mMusicAll.setClazz(new DIDLObject.Class("object.container"));
		mMusicAll.setRestricted(true);
		mMusicAll.setWriteStatus(WriteStatus.NOT_WRITABLE);
		mMusicAll.setChildCount(0);
		if (context != null) {
			mMusicAll.setTitle(context.getResources().getString(R.string.music_all));
		} else {
			mMusicAll.setTitle("All");
		}

		mMusicAlbums = new Container();
		mMusicAlbums.setId("music.albums");
		mMusicAlbums.setParentID("music.root");
		mMusicAlbums.setClazz(new DIDLObject.Class("object.container"));
		mMusicAlbums.setRestricted(true);
		mMusicAlbums.setWriteStatus(WriteStatus.NOT_WRITABLE);
		mMusicAlbums.setChildCount(0);
		if (context != null) {
			mMusicAlbums.setTitle(context.getResources().getString(R.string.music_album));
		} else {
			mMusicAlbums.setTitle("Albums");
		}

		mMusicAritists = new Container();
		mMusicAritists.setId("music.artists");
		mMusicAritists.setParentID("music.root");
		mMusicAritists.setClazz(new DIDLObject.Class("object.container"));
		mMusicAritists.setRestricted(true);
		mMusicAritists.setWriteStatus(WriteStatus.NOT_WRITABLE);
		mMusicAritists.setChildCount(0);
		if (context != null) {
			mMusicAritists.setTitle(context.getResources().getString(R.string.music_artist));	
		} else {
			mMusicAritists.setTitle("Artists");			
		}

		mMusicGenres = new Container();
		mMusicGenres.setId("music.genres");
		mMusicGenres.setParentID("music.root");
		mMusicGenres.setClazz(new DIDLObject.Class("object.container"));
		mMusicGenres.setRestricted(true);
		mMusicGenres.setWriteStatus(WriteStatus.NOT_WRITABLE);
		mMusicGenres.setChildCount(0);
		if (context != null) {
			mMusicGenres.setTitle(context.getResources().getString(R.string.music_genre));
		} else {
			mMusicGenres.setTitle("Genres");
		}

		mMusicPlaylists = new Container();
		mMusicPlaylists.setId("music.playlists");
		mMusicPlaylists.setParentID("music.root");
		mMusicPlaylists.setClazz(new DIDLObject.Class("object.container"));
		mMusicPlaylists.setRestricted(true);
		mMusicPlaylists.setWriteStatus(WriteStatus.NOT_WRITABLE);
		mMusicPlaylists.setChildCount(0);
		if (context != null) {
			mMusicPlaylists.setTitle(context.getResources().getString(R.string.music_playlist));
		} else {
			mMusicPlaylists.setTitle("Playlists");	
		}
		
		mPhotoAll = new Container();
		mPhotoAll.setId("photo.all");
		mPhotoAll.setParentID("photo.root");
		mPhotoAll.setClazz(new DIDLObject.Class("object.container"));
		mPhotoAll.setRestricted(true);
		mPhotoAll.setWriteStatus(WriteStatus.NOT_WRITABLE);
		mPhotoAll.setChildCount(0);
		if (context != null) {
			mPhotoAll.setTitle(context.getResources().getString(R.string.photo_all));
		} else {
			mPhotoAll.setTitle("All");
		}

		mPhotoBydate = new Container();
		mPhotoBydate.setId("photo.bydate");
		mPhotoBydate.setParentID("photo.root");
		mPhotoBydate.setClazz(new DIDLObject.Class("object.container"));
		mPhotoBydate.setRestricted(true);
		mPhotoBydate.setWriteStatus(WriteStatus.NOT_WRITABLE);
		mPhotoBydate.setChildCount(0);
		if (context != null) {
			mPhotoBydate.setTitle(context.getResources().getString(R.string.photo_bydate));
		} else {
			mPhotoBydate.setTitle("By Date");	
		}

		// Roots are built after their children so the children can be attached with addContainer.
		mVideoRoot = new Container();
		mVideoRoot.setId("video.root");
		mVideoRoot.setParentID("0");
		mVideoRoot.setClazz(new DIDLObject.Class("object.container"));
		mVideoRoot.setRestricted(true);
		mVideoRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);
		// The child count of 3 matches the three containers attached below and the fixed counts in
		// browseVideoRoot.
		mVideoRoot.setChildCount(3);
		if (context != null) {
			mVideoRoot.setTitle(context.getResources().getString(R.string.video_root));
		} else {
			mVideoRoot.setTitle("Video");
		}
		mVideoRoot.addContainer(mVideoAll);
		mVideoRoot.addContainer(mVideoFolders);
		mVideoRoot.addContainer(mVideoBydate);

		mMusicRoot = new Container();
		mMusicRoot.setId("music.root");
		mMusicRoot.setParentID("0");
		mMusicRoot.setClazz(new DIDLObject.Class("object.container"));
		mMusicRoot.setRestricted(true);
		mMusicRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);
		// 5 is the value browseMusicRoot and browseShareMusicRoot report as both counts.
		mMusicRoot.setChildCount(5);
		if (context != null) {
			mMusicRoot.setTitle(context.getResources().getString(R.string.music_root));
		} else {
			mMusicRoot.setTitle("Music");
		}
		mMusicRoot.addContainer(mMusicAll);
		mMusicRoot.addContainer(mMusicAlbums);
		mMusicRoot.addContainer(mMusicAritists);
		mMusicRoot.addContainer(mMusicGenres);
		mMusicRoot.addContainer(mMusicPlaylists);
		
		mPhotoRoot = new Container();
		mPhotoRoot.setId("photo.root");
		mPhotoRoot.setParentID("0");
		mPhotoRoot.setClazz(new DIDLObject.Class("object.container"));
		mPhotoRoot.setRestricted(true);
		mPhotoRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);
		// 2 is the value both photo root handlers report.
		mPhotoRoot.setChildCount(2);
		if (context != null) {
			mPhotoRoot.setTitle(context.getResources().getString(R.string.photo_root));
		} else {
			mPhotoRoot.setTitle("Photo");
		}
		mPhotoRoot.addContainer(mPhotoAll);
		mPhotoRoot.addContainer(mPhotoBydate);
		
		mRoot = new Container();
		mRoot.setId("0");
		// "-1" is used as the parent of the root object "0".
		mRoot.setParentID("-1");
		mRoot.setClazz(new DIDLObject.Class("object.container"));
		mRoot.setTitle("10Moons MediaServer--LocalDevice");
		mRoot.setRestricted(true);
		mRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);	
		mRoot.setChildCount(3);
		mRoot.addContainer(mVideoRoot);
		mRoot.addContainer(mMusicRoot);
		mRoot.addContainer(mPhotoRoot);
	}
	
	/**
	 * Returns this device's IPv4 address as text, for building item URLs, or null when none can be
	 * found. At least one network must report as connected; then a Wi-Fi active network gives the
	 * Wi-Fi address and an Ethernet one gives the first non-loopback IPv4 address. With no
	 * connected network, a hotspot state check gives a fixed address, and otherwise null.
	 */
	public String getIpAddress()
	{
		Context context = UpnpClient.getActivityContext();
		if (context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		
		boolean netConnected = false;
		
		// Without either activity context there is no network to ask.
		if (context == null) {
			return null;
		}
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connect = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (null != connect)
		{
			// Any connected network sets netConnected; this only decides which branch runs below,
			// and the address itself comes from the active network.
			NetworkInfo[] infos = connect.getAllNetworkInfo();
			for(int i=0; i<infos.length; i++)
			{
				if (infos[i].isConnected() == true)
				{
					netConnected = true;
					break;
				}
			}
		}
		
		// Connected, but with an active network that is neither Wi-Fi nor Ethernet, the method
		// falls through to the final null.
		if (netConnected == true && null != connect)
		{
			NetworkInfo activeNetInfo = connect.getActiveNetworkInfo();
			// Wi-Fi must be both the active network and enabled in WifiManager.
			if (null != activeNetInfo && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && wifiManager.isWifiEnabled() == true)
			{
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// WifiInfo packs the address with its first part in the lowest byte, so each
				// shift-and-mask below pulls one part, lowest byte first. An int whose bytes from
				// low to high are a, b, c, d prints as "a.b.c.d".
				int ipAddress = wifiInfo.getIpAddress();
				InetAddress inetAddress = null;
				
				try {
					inetAddress = InetAddress.getByName(String.format("%d.%d.%d.%d",
                            (ipAddress & 0xff),
                            (ipAddress >> 8 & 0xff),
                            (ipAddress >> 16 & 0xff),
                            (ipAddress >> 24 & 0xff)));
					
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				
				// Returning getHostAddress of the parsed form yields the same dotted text; a
				// failed parse gives null.
				return (inetAddress == null ? null : inetAddress.getHostAddress());
			}
			else if (null != activeNetInfo && activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
			{
				// For Ethernet the interfaces are scanned in the order the platform lists them.
				Enumeration<NetworkInterface> interfaces = null;
				try {
					interfaces = NetworkInterface.getNetworkInterfaces();
				} catch (SocketException e) {
					e.printStackTrace();
				}
				
				if (null == interfaces) {
					return null;
				}
				
				InetAddress inetAddress = null;
				while(interfaces.hasMoreElements()) 
				{
					NetworkInterface netInterface = interfaces.nextElement();
					Enumeration<InetAddress> adds = netInterface.getInetAddresses();
					
					while (adds.hasMoreElements()) 
					{
						inetAddress = adds.nextElement();
						// An address containing ':' is IPv6 and is skipped, as is loopback; the
						// first remaining address ends the inner loop.
						if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(":") == -1) {
							break;
						} else {
							inetAddress = null;
						}
					}
					
					// inetAddress is reset to null for each rejected address, so a non-null value
					// here always means a usable match.
					if(inetAddress != null) {
						break;
					}
				}
				
				return (inetAddress == null ? null : inetAddress.getHostAddress());
			}
			
		}
		else 
		{
			// This branch runs only when no network reports as connected.
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// 13: Wi-Fi hotspot enabled
			if(13 == wifiManager.getWifiApState())
			{
				InetAddress inetAddress = null;
				try {
					inetAddress = InetAddress.getByName("192.168.43.1");
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				
				return (inetAddress == null ? null : inetAddress.getHostAddress());
			}
		}
		
		return null;
	}
	
	/**
	 * Linear search for the first map whose value under key equals name; returns its index or -1.
	 * The grouping loops call it once per cursor row, so the work grows with rows times distinct
	 * groups.
	 */
	private int findIndexByName(String name, String key, ArrayList<HashMap<String, Object>> list)
	{
		int pos = -1;
		for(int index=0; index<list.size(); index++)
		{
			// The map value is cast to String and equals is called on it.
			String temp = (String)list.get(index).get(key);
			if (temp.equals(name)) {
				pos = index;
				break;
			}
		}
		
		return pos;
	}
	
	/**************************************************************************************************************
	 ****************************************** browser video container ******************************************
	 **************************************************************************************************************/
	private BrowseResult browseShareVideoRoot()
	{
		// Share-mode video root. Clears every grouping list, then lists each fixed video sub-view
		// whose own ID flag is set, for example DLNAinfo's value for "video.all".
		mVideoFoldersList.clear();
		mFoldersVideo.clear();
		mVideoDateYearsList.clear();
		mDateYearsVideo.clear();
		mVideoDateMonthsList.clear();
		mDateMonthsVideo.clear();
		mVideoDateDaysList.clear();
		mDateDaysVideo.clear();
		
		mMusicAlbumsList.clear();
		mAlbumsMusic.clear();
		mMusicArtistsList.clear();
		mArtistsMusic.clear();
		
		mPhotoDateYearsList.clear();
		mDateYearsPhoto.clear();
		mPhotoDateMonthsList.clear();
		mDateMonthsPhoto.clear();
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		
		DIDLContent result = new DIDLContent();
		
		// The flag key is the container ID itself, the same key scheme used for items and grouped
		// containers.
		if(DLNAinfo.getParaBoolean(mVideoAll.getId()))
		{
			result.addContainer(mVideoAll);
		}
		
		if(DLNAinfo.getParaBoolean(mVideoFolders.getId()))
		{
			result.addContainer(mVideoFolders);
		}
		
		if(DLNAinfo.getParaBoolean(mVideoBydate.getId()))
		{
			result.addContainer(mVideoBydate);
		}
		
		BrowseResult re = null;
		
		try {
			// The counts stay at 3 whatever number of sub-views was added.
			re = new BrowseResult(new DIDLParser().generate(result), 3, 3);
			Log.d("Resutl is :--", new DIDLParser().generate(result));
			
			if (null != re) {
				return re;
			} else {
				Log.d("Utils", "BrowseResult is null");
			}
		} catch (Exception ex) {
			Log.d("Utils", "browse error!");
			ex.printStackTrace();
		}
		
		return re;
	}
	
	/**
	 * Share-mode video page. start is the cursor row to begin at and end is the most items to
	 * return; rows whose ID flag is false are passed over and not counted.
	 */
	private BrowseResult browseShareVideoAll(long start, long end)
	{
		// Same range check as browseVideoAll: a negative start or a non-positive end returns null.
		if(start < 0 || end <= 0)
		{
			return null;
		}
		
		String localIP = getIpAddress();
		if (localIP == null) {
			return null;
		}
		
		final String[] videoColumn = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DATA,
				MediaStore.Video.VideoColumns.ARTIST, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.MIME_TYPE,
				MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.RESOLUTION};
		
		BrowseResult videoRe = null;
		Context context = UpnpClient.getActivityContext();
		if (context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		if (context == null) {
			return null;
		}
		
		DIDLContent result = new DIDLContent();
		
		ContentResolver crvideo = context.getContentResolver();
		// As in the unpaged video listing, the cursor is opened outside any try block and closed
		// after the loop.
		Cursor videoCursor = crvideo.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumn, null, null, null);
		
		int idIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
		int titleIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
		int singerIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
		int pathIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		int sizeIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
		int albumIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
		int typeIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
		int dateIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
		
		int index = 0;
		
		// The start row counts every row, shared or not, so paging offsets refer to cursor
		// positions rather than to shared items.
		boolean findVideo = videoCursor.moveToPosition((int)start);
		if (findVideo) {
			do {
				VideoItem medio = null;
				
				String id = videoCursor.getString(idIndex);
				
				// continue in a do-while still runs moveToNext, so skipped rows advance the
				// cursor.
				if(!DLNAinfo.getParaBoolean(id)) {
					continue;
				}
				Log.d("ContentDirect", "id is --:" + id);
				
				String title = videoCursor.getString(titleIndex);
				String singer = videoCursor.getString(singerIndex);
				String path = videoCursor.getString(pathIndex);
				long dateToken = videoCursor.getLong(dateIndex);
				long nowTime = dateToken;

				SimpleDateFormat dataToKenFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				dataToKenFormat.format(new Date(nowTime));
				
				String mimeName = videoCursor.getString(typeIndex);
				long videoSize = videoCursor.getLong(sizeIndex);
				long dur = videoCursor.getLong(albumIndex);
				
				URI uri = null;
				try {
					uri = new URI("http", null, localIP, UpnpClientService.SERVER_PORT, path, null, null);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				Res resource = new Res(new MimeType(mimeName.substring(0, mimeName.indexOf('/')), mimeName.substring(mimeName.indexOf('/') + 1)),
						Long.valueOf(videoSize), uri.toString());
				resource.setImportUri(uri);
				resource.setDuration(dur / 3600000 + ":" + (dur % 3600000) / 60000 + ":" + (dur % 60000) / 1000);
				medio =  new VideoItem(id, "video.all", title, singer, resource);
				result.addItem(medio);
				index++;
				
				// index counts items added. Example: end 2 with rows 0 to 4 where only rows 1 and
				// 3 are shared returns those two and stops.
				if (index >= end) {
					break;
				}
			} while(videoCursor.moveToNext());
		}
		videoCursor.close();
		
		try {
			// Page size is reported both as the returned count and as the total.
			videoRe = new BrowseResult(new DIDLParser().generate(result), index, index);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return videoRe;
	}

	/**
	 * Share-mode folder listing. Folders are grouped exactly as in browseVideoFolders, then a
	 * container is built only for folders whose ID flag is set, and only those enter mFoldersVideo
	 * for routing.
	 */
	private BrowseResult browseShareVideoFolders() {
		// clear the list
		mVideoFoldersList.clear();
		mFoldersVideo.clear();
		mVideoDateYearsList.clear();
		mDateYearsVideo.clear();
		mVideoDateMonthsList.clear();
		mDateMonthsVideo.clear();
		mVideoDateDaysList.clear();
		mDateDaysVideo.clear();

		BrowseResult result = null;
		Cursor cursor = null;
		String[] columns = new String[] { Media.DATA, Media.DATE_ADDED };

		Context context = UpnpClient.getActivityContext();
		if (context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		if (context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}

		DIDLContent folderContent = new DIDLContent();
		ContentResolver cr = context.getContentResolver();

		try {
			// 在SDcard中寻找视频文件，并尝试赋值给cursor。
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
					null);
			int dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);

			if (cursor.moveToFirst()) {
				do {
					// Get the field values
					String path = cursor.getString(dataColumn);
					// get the paths of the files
					String[] allPaths = path.split("/");
					// Same joining as browseVideoFolders, so the same file yields the same folder
					// string and ID, and the flags stored under those IDs match across both paths.
					int i = 0;
					int len = allPaths.length;
					// get the folders
					if (len > 0) {
						String folders = "";
						while (i < len - 1) {
							folders = folders + "/" + allPaths[i];
							i++;
						}
						// find it in the folder list
						int idx = findIndexByName(folders, "folder", mVideoFoldersList);
						if (idx == -1) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("folder", folders);
							item.put("id", "VIDEO_FOLDER:" + folders);
							item.put("num", "1");
							String temp = "";
							if (len > 1) {
								temp = allPaths[len - 2];
							}
							item.put("title", temp);
							mVideoFoldersList.add(item);
						} else {
							HashMap<String, Object> item = mVideoFoldersList.get(idx);
							// path exist in list: add 1
							int num = Integer.parseInt((String) item.get("num"));
							num++;
							item.put("num", Integer.toString(num));
						}
					}

					Log.d("Content", "path --is: " + path);
				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		for (HashMap<String, Object> item : mVideoFoldersList) {
			// Name=name(xx);
			String id = (String) item.get("id");
			String name = (String) item.get("title");
			String num = (String) item.get("num");
			// The flag key is the whole ID, for example "VIDEO_FOLDER:" plus the joined folder
			// string.
			if (DLNAinfo.getParaBoolean(id)) {
				// construct folders
				Container container = new Container();
				container.setId(id);
				container.setParentID("video.folders");
				container.setClazz(new DIDLObject.Class("object.container"));
				container.setRestricted(true);
				container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				container.setChildCount(0);
				container.setTitle(name + "(" + num + ")");
				folderContent.addContainer(container);
				mFoldersVideo.add(container);
			}
		}

		try {
			BrowseResult browseResult = new BrowseResult(new DIDLParser().generate(folderContent),
					mVideoFoldersList.size(), mVideoFoldersList.size());
			result = browseResult;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Share-mode folder contents: videos whose rebuilt parent folder equals the text after the
	 * first colon and whose _ID flag is set become items.
	 */
	private BrowseResult browseShareVideoFolder(String objectID) {

		String selectFolder = objectID.split(":")[1];

		BrowseResult result;
		String ipAddress = getIpAddress();
		if (ipAddress == null) {
			// fail to get ip address
			return null;
		}

		Cursor cursor = null;
		String[] columns = new String[] { Media._ID, Media.TITLE, Media.DATA, Media.ARTIST, Media.MIME_TYPE,
				Media.SIZE, Media.DURATION, Media.RESOLUTION };

		Context context = UpnpClient.getActivityContext();
		if (context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		if (context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}

		DIDLContent videoContent = new DIDLContent();
		int childCount = 0;
		ContentResolver cr = context.getContentResolver();

		try {
			// 在SDcard中寻找视频文件，并尝试赋值给cursor。
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
					null);
			int idColumn = cursor.getColumnIndexOrThrow(Media._ID);
			int titleColumn = cursor.getColumnIndexOrThrow(Media.TITLE);
			int creatorColumn = cursor.getColumnIndexOrThrow(Media.ARTIST);
			int dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);
			int sizeColumn = cursor.getColumnIndexOrThrow(Media.SIZE);
			int durationColumn = cursor.getColumnIndexOrThrow(Media.DURATION);
			int typeColumn = cursor.getColumnIndexOrThrow(Media.MIME_TYPE);

			if (cursor.moveToFirst()) {
				do {
					// Get the field values
					String path = cursor.getString(dataColumn);
					String folder = "";
					// get the paths of the files
					String[] allPaths = path.split("/");

					if (allPaths.length > 0) {
						int i = 0;
						while (i < allPaths.length - 1) {
							folder = folder + "/" + allPaths[i];
							i++;
						}
					}
					Log.d("Content", "folder is --: " + folder);
					// get the files from the last folders in allPath
					if (folder.equals(selectFolder)) {
						// childCount is raised for each file in the folder before its _ID flag is
						// read, and that number is reported as both counts.
						childCount++;
						String pid = cursor.getString(idColumn);
						String pname = cursor.getString(titleColumn);
						String pcreator = cursor.getString(creatorColumn);

						// Shared status is per file, keyed by the MediaStore _ID string.
						if (DLNAinfo.getParaBoolean(pid)) {
							String ptype = cursor.getString(typeColumn);
							long psize = cursor.getLong(sizeColumn);
							long pduration = cursor.getLong(durationColumn);

							URI uri = null;
							try {
								uri = new URI("http", null, ipAddress,
										UpnpClientService.SERVER_PORT, path, null, null);
							} catch (URISyntaxException e) {
								// Setting uri to null here keeps the same value the variable
								// already had before the try block.
								uri = null;
								e.printStackTrace();
							}

							Res res = new Res(new MimeType(ptype.substring(0,
									ptype.indexOf('/')), ptype
									.substring(ptype.indexOf('/') + 1)),
									psize, uri.toString());

							// Set Stream Uri
							res.setImportUri(uri);

							// Set Duration
							long pd1 = pduration / (3600 * 1000);// 小时
							// Same arithmetic as the one-line duration format: 3725000 ms gives
							// pd1 1, pd2 2, pd3 5, so "1:2:5".
							long pd2 = (pduration % (3600 * 1000)) / (60 * 1000);// 分钟
							long pd3 = ((pduration % (3600 * 1000)) % (60 * 1000)) / 1000;// 秒

							res.setDuration(pd1 + ":" + pd2 + ":" + pd3);
							VideoItem item = new VideoItem(pid, objectID, pname,
									pcreator, res);
							videoContent.addItem(item);
						}
					}

				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		try {
			BrowseResult browseResult = new BrowseResult(
					new DIDLParser().generate(videoContent), childCount, childCount);
			result = browseResult;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Share-mode year listing: years are grouped as in browseVideoByDate, and only years whose ID
	 * flag is set become containers in mDateYearsVideo.
	 */
	private BrowseResult browseShareVideoByDate() {
		// clear the list
		mVideoFoldersList.clear();
		mFoldersVideo.clear();
		mVideoDateYearsList.clear();
		mDateYearsVideo.clear();
		mVideoDateMonthsList.clear();
		mDateMonthsVideo.clear();
		mVideoDateDaysList.clear();
		mDateDaysVideo.clear();

		BrowseResult result = null;
		Cursor cursor = null;
		String[] columns = new String[] { Media.DATE_TAKEN };

		Context context = UpnpClient.getActivityContext();
		if (context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		if (context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}

		DIDLContent folderContent = new DIDLContent();
		ContentResolver cr = context.getContentResolver();

		try {
			// 在SDcard中寻找视频文件，并尝试赋值给cursor。
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
					null);
			int timeColumn = cursor.getColumnIndexOrThrow(Media.DATE_TAKEN);

			// group by year
			if (cursor.moveToFirst()) {
				do {
					// Get the field values
					long date = cursor.getLong(timeColumn);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
					String year = sdf.format(new Date(date));

					// find it in the year list
					int idx = findIndexByName(year, "year", mVideoDateYearsList);
					if (idx == -1) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("year", year);
						item.put("id", "VIDEO_DATE_YEAR:" + year);
						item.put("num", "1");
						mVideoDateYearsList.add(item);
					} else {
						HashMap<String, Object> item = mVideoDateYearsList.get(idx);
						// year exist in list: add 1
						int num = Integer.parseInt((String) item.get("num"));
						num++;
						item.put("num", Integer.toString(num));
					}

				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		for (HashMap<String, Object> item : mVideoDateYearsList) {
			// Name=name(xx);
			String id = (String) item.get("id");
			String name = (String) item.get("year");
			String num = (String) item.get("num");
			// The flag key is "VIDEO_DATE_YEAR:" plus the year.
			if (DLNAinfo.getParaBoolean(id)) {
				// construct folders
				Container container = new Container();
				container.setId(id);
				container.setParentID("video.bydate");
				container.setClazz(new DIDLObject.Class("object.container"));
				container.setRestricted(true);
				container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				container.setChildCount(0);
				container.setTitle(name + "(" + num + ")");
				folderContent.addContainer(container);
				mDateYearsVideo.add(container);
			}
		}

		try {
			BrowseResult browseResult = new BrowseResult(new DIDLParser().generate(folderContent),
					mDateYearsVideo.size(), mDateYearsVideo.size());
			result = browseResult;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Share-mode month listing for one year; month and day lists are cleared so years stay
	 * routable.
	 */
	private BrowseResult browseShareVideoByYear(String objectID) {
		String date = objectID.split(":")[1];
		mVideoDateMonthsList.clear();
		mDateMonthsVideo.clear();
		mVideoDateDaysList.clear();
		mDateDaysVideo.clear();

		BrowseResult result = null;
		Cursor cursor = null;
		String[] columns = new String[] { Media.DATE_TAKEN };

		Context context = UpnpClient.getActivityContext();
		if (context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		if (context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}

		DIDLContent folderContent = new DIDLContent();
		ContentResolver cr = context.getContentResolver();

		try {
			// 在SDcard中寻找视频文件，并尝试赋值给cursor。
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
					null);
			int timeColumn = cursor.getColumnIndexOrThrow(Media.DATE_TAKEN);

			String month;
			if (cursor.moveToFirst()) {
				do {
					// Get the field values
					long time = cursor.getLong(timeColumn);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					month = sdf.format(new Date(time));
					// Rows whose "yyyy-MM" text does not contain the year are skipped before
					// grouping.
					if (!month.contains(date)) {
						continue;
					}
					// find it in the month list
					int idx = findIndexByName(month, "month", mVideoDateMonthsList);
					if (idx == -1) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("month", month);
						item.put("id", "VIDEO_DATE_MONTH:" + month);
						item.put("num", "1");
						mVideoDateMonthsList.add(item);
					} else {
						HashMap<String, Object> item = mVideoDateMonthsList.get(idx);
						int num = Integer.parseInt((String) item.get("num"));
						num++;
						item.put("num", Integer.toString(num));
					}

				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		for (HashMap<String, Object> item : mVideoDateMonthsList) {
			String id = (String) item.get("id");
			String name = (String) item.get("month");
			String num = (String) item.get("num");
			// Only months with a set flag become containers; IDs take the form
			// "VIDEO_DATE_MONTH:yyyy-MM".
			if (DLNAinfo.getParaBoolean(id)) {
				// construct folders
				Container container = new Container();
				container.setId(id);
				container.setParentID(objectID);
				container.setClazz(new DIDLObject.Class("object.container"));
				container.setRestricted(true);
				container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				container.setChildCount(0);
				container.setTitle(name + "(" + num + ")");
				folderContent.addContainer(container);
				mDateMonthsVideo.add(container);
			}
		}

		try {
			BrowseResult browseResult = new BrowseResult(new DIDLParser().generate(folderContent),
					mDateMonthsVideo.size(), mDateMonthsVideo.size());
			result = browseResult;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Share-mode day listing for one month; only day lists are cleared.
	 */
	private BrowseResult browseShareVideoByMonth(String objectID) {
		String date = objectID.split(":")[1];
		// clear the list
		mVideoDateDaysList.clear();
		mDateDaysVideo.clear();

		BrowseResult result = null;
		Cursor cursor = null;
		String[] columns = new String[] { Media.DATE_TAKEN };

		Context context = UpnpClient.getActivityContext();
		if (context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		if (context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}

		DIDLContent folderContent = new DIDLContent();
		ContentResolver cr = context.getContentResolver();

		try {
			// 在SDcard中寻找视频文件，并尝试赋值给cursor。
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
					null);
			int timeColumn = cursor.getColumnIndexOrThrow(Media.DATE_TAKEN);

			String day;
			if (cursor.moveToFirst()) {
				do {
					// Get the field values
					long time = cursor.getLong(timeColumn);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					day = sdf.format(new Date(time));
					// Substring test on "yyyy-MM-dd" against the month text, as in
					// browseVideoByMonth.
					if (!day.contains(date)) {
						continue;
					}
					// find it in the day list
					int idx = findIndexByName(day, "day", mVideoDateDaysList);
					if (idx == -1) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("day", day);
						item.put("id", "VIDEO_DATE_DAY:" + day);
						item.put("num", "1");
						mVideoDateDaysList.add(item);
					} else {
						HashMap<String, Object> item = mVideoDateDaysList.get(idx);
						int num = Integer.parseInt((String) item.get("num"));
						num++;
						item.put("num", Integer.toString(num));
					}
				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		for (HashMap<String, Object> item : mVideoDateDaysList) {
			String id = (String) item.get("id");
			String name = (String) item.get("day");
			String num = (String) item.get("num");
			// Each day ID, "VIDEO_DATE_DAY:yyyy-MM-dd", is its own flag key.
			if (DLNAinfo.getParaBoolean(id)) {
				// construct folders
				Container container = new Container();
				container.setId(id);
				container.setParentID(objectID);
				container.setClazz(new DIDLObject.Class("object.container"));
				container.setRestricted(true);
				container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				container.setChildCount(0);
				container.setTitle(name + "(" + num + ")");
				folderContent.addContainer(container);
				mDateDaysVideo.add(container);
			}
		}

		try {
			BrowseResult browseResult = new BrowseResult(new DIDLParser().generate(folderContent),
					mDateDaysVideo.size(), mDateDaysVideo.size());
			result = browseResult;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Share-mode day contents: videos whose formatted day equals the text after the colon and
	 * whose _ID flag is set become items.
	 */
	private BrowseResult browseShareVideoByDay(String objectID) {

		String selectDate = objectID.split(":")[1];

		BrowseResult result;
		String ipAddress = getIpAddress();
		if (ipAddress == null) {
			// fail to get ip address
			return null;
		}

		Cursor cursor = null;
		String[] columns = new String[] { Media._ID, Media.TITLE, Media.DATA, Media.ARTIST,
				Media.DATE_TAKEN, Media.MIME_TYPE, Media.SIZE, Media.DURATION, Media.RESOLUTION };

		Context context = UpnpClient.getActivityContext();
		if (context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		if (context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}

		DIDLContent videoContent = new DIDLContent();
		int childCount = 0;
		ContentResolver cr = context.getContentResolver();

		try {
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
			String date;
			int idColumn = cursor.getColumnIndexOrThrow(Media._ID);
			int titleColumn = cursor.getColumnIndexOrThrow(Media.TITLE);
			int creatorColumn = cursor.getColumnIndexOrThrow(Media.ARTIST);
			int dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);
			int sizeColumn = cursor.getColumnIndexOrThrow(Media.SIZE);
			int durationColumn = cursor.getColumnIndexOrThrow(Media.DURATION);
			int typeColumn = cursor.getColumnIndexOrThrow(Media.MIME_TYPE);
			int timeColumn = cursor.getColumnIndexOrThrow(Media.DATE_TAKEN);
			if (cursor.moveToFirst()) {
				do {
					// Get the field values
					long time = cursor.getLong(timeColumn);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					date = sdf.format(new Date(time));

					String path = cursor.getString(dataColumn);
					// Exact equality on "yyyy-MM-dd", formatted in the default time zone.
					if (date.equals(selectDate)) {
						// childCount is raised for each video on that day before the _ID flag is
						// read, and that number is reported as both counts.
						childCount++;
						String pid = cursor.getString(idColumn);
						String pname = cursor.getString(titleColumn);
						String pcreator = cursor.getString(creatorColumn);

						if (DLNAinfo.getParaBoolean(pid)) {
							String ptype = cursor.getString(typeColumn);
							long psize = cursor.getLong(sizeColumn);
							long pduration = cursor.getLong(durationColumn);

							URI uri = null;
							try {
								uri = new URI("http", null, ipAddress, UpnpClientService.SERVER_PORT, path,
										null, null);
							} catch (URISyntaxException e) {
								uri = null;
								e.printStackTrace();
							}

							Res res = new Res(new MimeType(ptype.substring(0, ptype.indexOf('/')),
									ptype.substring(ptype.indexOf('/') + 1)), psize, uri.toString());

							// Set Stream Uri
							res.setImportUri(uri);

							// Set Duration
							long pd1 = pduration / (3600 * 1000);// 小时
							long pd2 = (pduration % (3600 * 1000)) / (60 * 1000);// 分钟
							long pd3 = ((pduration % (3600 * 1000)) % (60 * 1000)) / 1000;// 秒

							res.setDuration(pd1 + ":" + pd2 + ":" + pd3);

							VideoItem item = new VideoItem(pid, objectID, pname, pcreator, res);
							videoContent.addItem(item);
						}
					}

				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		try {
			BrowseResult browseResult = new BrowseResult(
					new DIDLParser().generate(videoContent), childCount, childCount);
			result = browseResult;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

    //--------------------BROWSE MUSIC-----------------------------------
    private BrowseResult browseShareMusicRoot() {
        // Share-mode music root. Clears every grouping list, then adds each fixed music sub-view
        // whose own ID flag is set.
        mVideoFoldersList.clear();
        mFoldersVideo.clear();
        mVideoDateYearsList.clear();
        mDateYearsVideo.clear();
        mVideoDateMonthsList.clear();
        mDateMonthsVideo.clear();
        mVideoDateDaysList.clear();
        mDateDaysVideo.clear();
        mMusicArtistsList.clear();
        mArtistsMusic.clear();
        mMusicAlbumsList.clear();
        mAlbumsMusic.clear();
        mPhotoDateYearsList.clear();
        mDateYearsPhoto.clear();
        mPhotoDateMonthsList.clear();
        mDateMonthsPhoto.clear();
        mPhotoDateDaysList.clear();
        mDateDaysPhoto.clear();

        DIDLContent didl = new DIDLContent();
        // Flag keys are the fixed IDs, such as "music.albums".
        if(DLNAinfo.getParaBoolean(mMusicAll.getId())) didl.addContainer(mMusicAll);
        if(DLNAinfo.getParaBoolean(mMusicAlbums.getId())) didl.addContainer(mMusicAlbums);
        if(DLNAinfo.getParaBoolean(mMusicAritists.getId())) didl.addContainer(mMusicAritists);
        if(DLNAinfo.getParaBoolean(mMusicGenres.getId())) didl.addContainer(mMusicGenres);
        if(DLNAinfo.getParaBoolean(mMusicPlaylists.getId())) didl.addContainer(mMusicPlaylists);

        BrowseResult result = null;
        try {
            // Counts come from mMusicRoot's child count, 5, whatever number of sub-views was
            // added.
            result = new BrowseResult(
                    new DIDLParser().generate(didl), mMusicRoot.getChildCount(), mMusicRoot.getChildCount()
            );
            Log.d("Resutl is :--",new DIDLParser().generate(didl));
            if(result != null) {
                return result;
            }
            Log.d("Utils", "BrowseResult is null");
        } catch (Exception ex) {
            Log.d("Utils","browse error!");
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Share-mode music page. firstrslt is the cursor row to start at, counting unshared rows too;
     * maxrslt caps the shared tracks added.
     */
    private BrowseResult browseShareMusicAll(long firstrslt, long maxrslt) {
        String localhost=getIpAddress();
        if (localhost == null) {
            return null;
        }

        Context context = UpnpClient.getActivityContext();
        if(context == null) context = SelectRenderActivity.getActivityContext();

        if(context == null) {
            Log.d("ContentDirectory","context is null");
            return null;
        }

        DIDLContent didl = new DIDLContent();

        Cursor audioCursor = null;
        int cnt=0;
        int matches = 0;
        String[] audioColumns={MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM
        };

        ContentResolver audioResolver = context.getContentResolver();
        try {
            audioCursor = audioResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    null, null, null);
            // matches is every audio row and is reported as the total, as the existing comment on
            // the result notes.
            matches = audioCursor.getCount();

            int audioidColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int audiotitleColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int audioartistColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int audiodataColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int audiosizeColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int audiodurationColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int audiomimeTypeColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
            int audioalbumColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            int audiodateColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);

            // Past the last row the page is empty.
            if (audioCursor.moveToPosition((int) firstrslt)) {
                do {
                    String audioid = audioCursor.getString(audioidColumn);
                    String audiotitle = audioCursor.getString(audiotitleColumn);
                    String audioartist = audioCursor.getString(audioartistColumn);
                    String audiodata = audioCursor.getString(audiodataColumn);
                    String audioalbum = audioCursor.getString(audioalbumColumn);

                    // The _ID flag is checked before any other column is read, so unshared rows
                    // cost only a few column reads.
                    if (!DLNAinfo.getParaBoolean(audioid)) continue;

                    long dateseconds=audioCursor.getLong(audiodateColumn);
                    Log.d("date","date seconds --:"+dateseconds);
                    long datatest=dateseconds*1000;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String sd = sdf.format(new Date(datatest));
                    Log.d("Content","date is --: "+sd);

                    String audiomimeType=audioCursor.getString(audiomimeTypeColumn);
                    long audiosize=audioCursor.getLong(audiosizeColumn);
                    long audioduration=audioCursor.getLong(audiodurationColumn);


                    URI MusicAudioUri=null;
                    try {
                        MusicAudioUri=new URI("http",null,localhost, UpnpClientService.SERVER_PORT,audiodata,null,null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    // The MIME string must contain '/'. For example, "audio/mpeg" splits into type
                    // "audio" and subtype "mpeg".
                    // A row whose MIME type is missing or has no '/' is skipped, not the whole listing.
                    if (audiomimeType == null || audiomimeType.indexOf('/') < 0) {
                        continue;
                    }
                    Res MusicAudioRes=new Res(new MimeType(audiomimeType.substring(0,audiomimeType.indexOf('/')),audiomimeType.substring(audiomimeType.indexOf('/')+1)),audiosize,MusicAudioUri.toString());
                    MusicAudioRes.setImportUri(MusicAudioUri);
                    MusicAudioRes.setDuration(audioduration/3600000+":"+audioduration%3600000/60000+":"+audioduration%60000/1000);

                    MusicTrack musicTrack=new MusicTrack(audioid,"music.all",audiotitle,audioartist,audioalbum,audioartist,MusicAudioRes);
                    didl.addItem(musicTrack);
                    cnt++;

                    // cnt is incremented only for tracks that were added, so at most maxrslt items
                    // are returned; a maxrslt of 0 asks for every track, as the protocol allows.
                    if (maxrslt > 0 && cnt >= maxrslt) {
                        break;
                    }
                }
                while (audioCursor.moveToNext());
            }

        } finally {
            if (audioCursor != null) {
                audioCursor.close();
            }
        }

        BrowseResult result = null;
        try {
            // The returned count is the number of tracks in this page; the total is the number of
            // rows that the offset counts in.
            result = new BrowseResult(
                    new DIDLParser().generate(didl), cnt, matches
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Share-mode album listing: albums are grouped as in browseMusicAlbums, and only albums whose
     * ID flag is set are listed and kept in mAlbumsMusic. The artist lists are cleared here too.
     */
    private BrowseResult browseShareMusicAlbums() {
        mMusicArtistsList.clear();
        mArtistsMusic.clear();
        mMusicAlbumsList.clear();
        mAlbumsMusic.clear();

        Context context = UpnpClient.getActivityContext();
        if(context == null) context = com.alvovo.vadb.upnpclient.SelectRenderActivity.getActivityContext();

        if(context == null) {
            Log.d("ContentDirectory","context is null");
            return null;
        }

        DIDLContent didl = new DIDLContent();


        Cursor audioCursor = null;

        String[] audioColumns={MediaStore.Audio.Media.ALBUM};

        ContentResolver audioResolver = context.getContentResolver();
        try {
            audioCursor = audioResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    null, null, null);

            int audioalbumColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);

            if (audioCursor.moveToFirst()) {
                do {
                    String audioalbum = audioCursor.getString(audioalbumColumn);

                    // Grouping by exact album string with num kept as a decimal string.
                    int idx=findIndexByName(audioalbum, "album",mMusicAlbumsList);
                    if(idx == -1) {
                        HashMap<String,Object> map=new HashMap<String,Object>();
                        map.put("id","MUSIC_ALBUM:"+audioalbum);
                        map.put("album",audioalbum);
                        map.put("num","1");

                        mMusicAlbumsList.add(map);
                    } else {
                        HashMap<String,Object> map=mMusicAlbumsList.get(idx);

                        int tmp=Integer.parseInt((String)(map.get("num")));
                        map.put("num",Integer.toString(tmp+1));
                    }
                    Log.d("Content","music album --: "+audioalbum);
                }
                while (audioCursor.moveToNext());
            }

        } finally {
            if (audioCursor != null) {
                audioCursor.close();
            }
        }

        for(HashMap<String,Object> map : mMusicAlbumsList) {
            Container c=new Container();
            c.setId((String)(map.get("id")));
            // The flag key is the ID string, "MUSIC_ALBUM:" plus the album name.
            if(!DLNAinfo.getParaBoolean((String)(map.get("id")))) continue;
            c.setParentID("music.albums");
            c.setClazz(new DIDLObject.Class("object.container"));
            c.setRestricted(true);
            c.setWriteStatus(WriteStatus.NOT_WRITABLE);
            c.setChildCount(0);
            c.setTitle((String) (map.get("album"))+"("+(String)(map.get("num"))+")");
            didl.addContainer(c);
            mAlbumsMusic.add(c);
        }
        BrowseResult result = null;
        try {
            result = new BrowseResult(
                    new DIDLParser().generate(didl), mAlbumsMusic.size(), mAlbumsMusic.size()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Share-mode album contents: queries rows with ALBUM equal to the name after the first colon
     * and adds those whose _ID flag is set.
     */
    private BrowseResult browseShareMusicAlbum(final String parentmusicalbum) {
        String ma[]=parentmusicalbum.split(":", 2);
        // All the text after the first ':' is the album name, which may itself contain ':'.
        String album=ma[1];

        String localhost=getIpAddress();
        if (localhost == null)  return null;

        Cursor audioCursor = null;
        String[] audioColumns={MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM
        };
        Context context = UpnpClient.getActivityContext();
        if(context == null) context = SelectRenderActivity.getActivityContext();

        if(context == null) {
            Log.d("ContentDirectory","context is null");
            return null;
        }
        int cnt=0;
        DIDLContent didl = new DIDLContent();
        ContentResolver audioResolver = context.getContentResolver();
        try {
            // Album name passed as a bound argument, as in browseMusicAlbum.
            audioCursor = audioResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    MediaStore.Audio.Media.ALBUM+"=?", new String[]{album}, null);
            int audioidColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int audiotitleColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int audioartistColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int audiodataColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int audiosizeColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int audiodurationColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int audiomimeTypeColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
            int audioalbumColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);

            if (audioCursor.moveToFirst()) {
                do {
                    String audioalbum = audioCursor.getString(audioalbumColumn);

                    // cnt is raised for every row of the album before the _ID flag is read, and
                    // that number is reported as both counts.
                    cnt++;

                    String audioid = audioCursor.getString(audioidColumn);
                    if (!DLNAinfo.getParaBoolean(audioid)) continue;
                    String audiotitle = audioCursor.getString(audiotitleColumn);
                    String audioartist = audioCursor.getString(audioartistColumn);
                    String audiodata = audioCursor.getString(audiodataColumn);

                    String audiomimeType=audioCursor.getString(audiomimeTypeColumn);
                    long audiosize=audioCursor.getLong(audiosizeColumn);
                    long audioduration=audioCursor.getLong(audiodurationColumn);


                    URI MusicAudioUri=null;
                    try {
                        MusicAudioUri=new URI("http",null,localhost, UpnpClientService.SERVER_PORT,audiodata,null,null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    // A row whose MIME type is missing or has no '/' is skipped, not the whole listing.
                    if (audiomimeType == null || audiomimeType.indexOf('/') < 0) {
                        continue;
                    }
                    Res MusicAudioRes=new Res(new MimeType(audiomimeType.substring(0,audiomimeType.indexOf('/')),audiomimeType.substring(audiomimeType.indexOf('/')+1)),audiosize,MusicAudioUri.toString());
                    MusicAudioRes.setImportUri(MusicAudioUri);
                    MusicAudioRes.setDuration(audioduration/3600000+":"+audioduration%3600000/60000+":"+audioduration%60000/1000);

                    // Items point back to the album container through the ID passed in.
                    MusicTrack musicTrack=new MusicTrack(audioid,parentmusicalbum,audiotitle,audioartist,audioalbum,audioartist,MusicAudioRes);
                    didl.addItem(musicTrack);
                }
                while (audioCursor.moveToNext());
            }
        } finally {
            if (audioCursor != null) {
                audioCursor.close();
            }
        }

        BrowseResult result=null;
        try {
            result = new BrowseResult(
                    new DIDLParser().generate(didl), cnt, cnt
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Share-mode artist listing, grouping by ARTIST and keeping only artists whose ID flag is set.
     * Album lists are cleared too.
     */
    private BrowseResult browseShareMusicArtists() {
        mMusicArtistsList.clear();
        mArtistsMusic.clear();
        mMusicAlbumsList.clear();
        mAlbumsMusic.clear();

        Context context = UpnpClient.getActivityContext();
        if(context == null) context = com.alvovo.vadb.upnpclient.SelectRenderActivity.getActivityContext();

        if(context == null) {
            Log.d("ContentDirectory","context is null");
            return null;
        }

        DIDLContent didl = new DIDLContent();
        Cursor audioCursor = null;

        String[] audioColumns={MediaStore.Audio.Media.ARTIST};

        ContentResolver audioResolver = context.getContentResolver();
        try {
            audioCursor = audioResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    null, null, null);

            int audioartistColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);

            if (audioCursor.moveToFirst()) {
                do {
                    String audioartist = audioCursor.getString(audioartistColumn);

                    // Exact artist string is the key; the ID becomes "MUSIC_ARTIST:" plus the
                    // name.
                    int idx=findIndexByName(audioartist, "artist",mMusicArtistsList );
                    if(idx == -1) {
                        HashMap<String,Object> map=new HashMap<String,Object>();
                        map.put("id","MUSIC_ARTIST:"+audioartist);
                        map.put("artist",audioartist);
                        map.put("num","1");

                        mMusicArtistsList.add(map);
                    } else {
                        HashMap<String,Object> map=mMusicArtistsList.get(idx);

                        int tmp=Integer.parseInt((String)(map.get("num")));
                        map.put("num",Integer.toString(tmp+1));
                    }
                    Log.d("Content","music album --: "+audioartist);
                }
                while (audioCursor.moveToNext());
            }

        } finally {
            if (audioCursor != null) {
                audioCursor.close();
            }
        }

        for(HashMap<String,Object> map : mMusicArtistsList) {
            Container c=new Container();
            c.setId((String)(map.get("id")));
            // The flag key is that full ID.
            if(!DLNAinfo.getParaBoolean((String)(map.get("id")))) continue;
            c.setParentID("music.artists");
            c.setClazz(new DIDLObject.Class("object.container"));
            c.setRestricted(true);
            c.setWriteStatus(WriteStatus.NOT_WRITABLE);
            c.setChildCount(0);
            c.setTitle((String) (map.get("artist"))+"("+(String)(map.get("num"))+")");
            didl.addContainer(c);
            mArtistsMusic.add(c);
        }
        BrowseResult result = null;
        try {
            result = new BrowseResult(
                    new DIDLParser().generate(didl), mArtistsMusic.size(), mArtistsMusic.size()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Share-mode artist contents: queries rows with ARTIST equal to the name after the first colon
     * and adds those whose _ID flag is set.
     */
    private BrowseResult browseShareMusicArtist(final String parentmusicartist) {
        String ma[]=parentmusicartist.split(":", 2);
        // All the text after the first ':' is the artist name, which may itself contain ':'.
        String artist=ma[1];

        String localhost=getIpAddress();
        if (localhost == null)  return null;

        Cursor audioCursor = null;
        String[] audioColumns={MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM
        };

        Context context = UpnpClient.getActivityContext();
        if(context == null) context = SelectRenderActivity.getActivityContext();

        if(context == null) {
            Log.d("ContentDirectory","context is null");
            return null;
        }

        int cnt=0;
        DIDLContent didl = new DIDLContent();
        ContentResolver audioResolver = context.getContentResolver();
        try {
            // Artist name passed as a bound argument.
            audioCursor = audioResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    MediaStore.Audio.Media.ARTIST+"=?", new String[]{artist}, null);
            int audioidColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int audiotitleColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int audioartistColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int audiodataColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int audiosizeColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int audiodurationColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int audiomimeTypeColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
            int audioalbumColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);

            if (audioCursor.moveToFirst()) {
                do {
                    String audioartist = audioCursor.getString(audioartistColumn);

                    // cnt is raised for every row of the artist before the flag check, and that
                    // number is reported as both counts.
                    cnt++;

                    String audioid = audioCursor.getString(audioidColumn);
                    if (!DLNAinfo.getParaBoolean(audioid)) continue;
                    String audiotitle = audioCursor.getString(audiotitleColumn);
                    String audioalbum = audioCursor.getString(audioalbumColumn);
                    String audiodata = audioCursor.getString(audiodataColumn);

                    String audiomimeType=audioCursor.getString(audiomimeTypeColumn);
                    long audiosize=audioCursor.getLong(audiosizeColumn);
                    long audioduration=audioCursor.getLong(audiodurationColumn);


                    URI MusicAudioUri=null;
                    try {
                        MusicAudioUri=new URI("http",null,localhost, UpnpClientService.SERVER_PORT,audiodata,null,null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    // A row whose MIME type is missing or has no '/' is skipped, not the whole listing.
                    if (audiomimeType == null || audiomimeType.indexOf('/') < 0) {
                        continue;
                    }
                    Res MusicAudioRes=new Res(new MimeType(audiomimeType.substring(0,audiomimeType.indexOf('/')),audiomimeType.substring(audiomimeType.indexOf('/')+1)),audiosize,MusicAudioUri.toString());
                    MusicAudioRes.setImportUri(MusicAudioUri);
                    MusicAudioRes.setDuration(audioduration/3600000+":"+audioduration%3600000/60000+":"+audioduration%60000/1000);

                    // The artist ID passed in becomes the parent, and the artist fills both the
                    // artist and creator fields.
                    MusicTrack musicTrack=new MusicTrack(audioid,parentmusicartist,audiotitle,audioartist,audioalbum,audioartist,MusicAudioRes);
                    didl.addItem(musicTrack);
                }
                while (audioCursor.moveToNext());
            }
        } finally {
            if (audioCursor != null) {
                audioCursor.close();
            }
        }

        BrowseResult result=null;
        try {
            result = new BrowseResult(
                    new DIDLParser().generate(didl), cnt, cnt
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	/*  
	 * Brief:  Browse Music Genres.
	 */
	private BrowseResult browseShareMusicGenres() {
		// Share-mode genre listing, built like browseMusicGenres but listing only genres whose
		// "MUSIC_GENRE:<genre>" flag is set. It rebuilds mMusicGenresList and mGenresMusic.
		BrowseResult result = null;
		ContentResolver res = null;
		Cursor cursor = null;
		Context context = null;

		Log.d("Content", "on BrowseMusicGenres");
		mMusicGenresList.clear();
		mGenresMusic.clear();
		context = UpnpClient.getActivityContext();
		if(context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		if(context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}

		//构建统计专辑类型信息链表
		DIDLContent didl = new DIDLContent();
		/******************************************************************************/
		String genre;
		String[] columns = new String[] {MediaStore.Audio.Media.GENRE};
		try {
			res = context.getContentResolver();
			cursor = res.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
			// getColumnIndexOrThrow throws IllegalArgumentException if the GENRE column is absent
			// from the cursor.
			int nGenreColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.GENRE);
			if (cursor.moveToFirst()) {
				do {
					genre = cursor.getString(nGenreColumn);
					Log.d("Content", "Genre ---: " + genre);
					int nIndex = findIndexByName(genre, "genre", mMusicGenresList);
					if (nIndex == -1) {
						HashMap<String, Object> album = new HashMap<String, Object>();
						album.put("id", "MUSIC_GENRE:" + genre);
						album.put("genre", genre);
						album.put("num", "1");
						mMusicGenresList.add(album);
					} else {
						HashMap<String, Object> album = mMusicGenresList.get(nIndex);
						int num = Integer.parseInt((String) album.get("num"));
						album.put("num", Integer.toString(num + 1));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		for (HashMap<String, Object> album : mMusicGenresList) {
			String id = (String) album.get("id");
			boolean flag = DLNAinfo.getParaBoolean(id);

			// Only flagged genres get containers, and the counts below are the number added.
			if (flag == true) {
				Container container = new Container();
				container.setId((String) album.get("id"));
				container.setParentID("music.genres");
				container.setClazz(new DIDLObject.Class("object.container"));
				container.setRestricted(true);
				container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				container.setChildCount(0);
				container.setTitle((String) album.get("genre") + "("
						+ (String) album.get("num") + ")");
				didl.addContainer(container);
				mGenresMusic.add(container);
			}
		}
		/******************************************************************************/
		 
		try {
            result = new BrowseResult(new DIDLParser().generate(didl), mGenresMusic.size(), mGenresMusic.size());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
		return result;
	}
	
	/*  
	 * Brief:  Browse Photo Root. 
	 */
	private BrowseResult browseSharePhotoRoot() {
		/*clear all the list*/
		mVideoFoldersList.clear();
		// Share-mode photo root. Clears video and music grouping lists but not the photo lists,
		// then adds each fixed photo sub-view whose own ID flag is set.
		mFoldersVideo.clear();
		mVideoDateYearsList.clear();
		mDateYearsVideo.clear();
		mVideoDateMonthsList.clear();
		mDateMonthsVideo.clear();
		mVideoDateDaysList.clear();
		mDateDaysVideo.clear();
		mMusicAlbumsList.clear();
		mAlbumsMusic.clear();
		mMusicArtistsList.clear();
		mArtistsMusic.clear();
		
        DIDLContent didl = new DIDLContent();

		// Flag keys are "photo.all" and "photo.bydate", the fixed IDs.
		if(DLNAinfo.getParaBoolean(mPhotoAll.getId()))
			didl.addContainer(mPhotoAll); /*add sub item in photo root*/
		if(DLNAinfo.getParaBoolean(mPhotoBydate.getId()))
			didl.addContainer(mPhotoBydate);
        
        BrowseResult result = null;
		/*make DIDL content */
       try {
            // Counts come from mPhotoRoot's child count, 2, whatever number of sub-views was
            // added.
            result = new BrowseResult(new DIDLParser().generate(didl), mPhotoRoot.getChildCount(), mPhotoRoot.getChildCount());
            Log.d("Resutl is :--", new DIDLParser().generate(didl));

            if (result != null) {
				return result;
            } else {
				Log.d("Utils", "BrowseResult is null");
              return null;
            }
        } catch (Exception ex) {
			Log.d("Utils", "browse error!");
       		ex.printStackTrace();

            return null;
        }
	}
	
	/*  
	 * Brief:  Browse Photo All.
	 */
	private BrowseResult browseSharePhotoAll(long offset, long count) {
		// Share-mode photo page. offset is the cursor row to start at; count caps the shared
		// images added. Invalid arguments return null before the photo date lists are cleared.
		Cursor cursor = null;
		Context context = null;

		if(offset < 0 || count <= 0) {
			return null;
		}

		/*clear all the list*/
		mPhotoDateYearsList.clear();
		mPhotoDateMonthsList.clear();
		mPhotoDateDaysList.clear();
		mDateYearsPhoto.clear();
		mDateMonthsPhoto.clear();
		mDateDaysPhoto.clear();

		String ip = getIpAddress();
		if(ip == null) {
			return null;
		}
		
		context = UpnpClient.getActivityContext();
		if(context == null) {
			context = SelectRenderActivity.getActivityContext();
		}

		if(context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}

		DIDLContent didl = new DIDLContent();
		/*Query dataString value */
		String[] columns = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE
        };
		
        ContentResolver res = context.getContentResolver();
		int i =0;
		int matches = 0;
		try {
            cursor = res.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            // matches is every image row and becomes the reported total.
            matches = cursor.getCount();
	        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
	        int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
	        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
	        int mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

			// The start row counts unshared images too, so offsets are cursor positions.
			if (cursor.moveToPosition((int)offset)) {
				do {
					URI uri = null;
					
					String id = cursor.getString(idColumn);
					Log.d("ContentDirect", "id is --:" + id);

		            String title = cursor.getString(titleColumn);
		            String data = cursor.getString(dataColumn);
					boolean flag = DLNAinfo.getParaBoolean(id);
				
					// Only images with their _ID flag set are built and counted in i.
					if(flag == true){
			            String mime = cursor.getString(mimeTypeColumn);
			            long size = cursor.getLong(sizeColumn);
			            try {
							 uri = new URI("http", null, ip, UpnpClientService.SERVER_PORT, data, null, null);
						 } catch (URISyntaxException e1) {
							 e1.printStackTrace();
						 }
						final Res res1 = new Res(new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') +1)), Long.valueOf(size) , uri.toString());
						res1.setImportUri(uri);
						ImageItem image = new ImageItem(id, "photo.all", title, null, res1);
				            
						didl.addItem(image);
						i++;
						if(i >= count)
							break;
				
					}
		    	
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
        
       try {
            // The returned count is the number on this page; the total is the number of rows that
            // the offset counts in.
            BrowseResult result = new BrowseResult(new DIDLParser().generate(didl), i, matches);
            return result;
        } catch (Exception ex)  {
            ex.printStackTrace();
            return null;
        }       
	}
	
	/*  
	 * Brief:  Browse Photo Date.
	 */
	private BrowseResult browseSharePhotoByDate() {
		// Share-mode photo year listing: years are grouped with the 1970 substitution, and only
		// flagged years become containers in mDateYearsPhoto.
		Cursor cursor = null;
		String imageDate = null;
		Context context = null;
		
		context = UpnpClient.getActivityContext();
		if(context == null) {
			context = SelectRenderActivity.getActivityContext();
		}

		mPhotoDateYearsList.clear();
		mDateYearsPhoto.clear();
		mPhotoDateMonthsList.clear();
		mDateMonthsPhoto.clear();
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();

		String[] columns = new String[] {MediaStore.Images.Media.DATE_TAKEN};
		if(context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}
		DIDLContent didl = new DIDLContent();
		
        ContentResolver res = context.getContentResolver();
        try {
            cursor = res.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
	        int nImageDateTaken = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
			if (cursor.moveToFirst()) {
				do {
					long nImageDate = cursor.getLong(nImageDateTaken);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
					imageDate = sdf.format(new Date(nImageDate));
					// Same rule as browsePhotoByDate: a year of 1970 is keyed and shown as
					// "Unknown".
					if (imageDate.equals("1970"))
						imageDate = "Unknown";
					//统计相同日期的图片，把信息放入链表中
					int nIndex = findIndexByName(imageDate, "year", mPhotoDateYearsList);
					if (nIndex == -1) {
						HashMap<String, Object> year = new HashMap<String, Object>();
						year.put("year", imageDate);
						year.put("id", "PHOTO_DATE_YEAR:" + imageDate);
						year.put("num", "1");
						mPhotoDateYearsList.add(year);
					} else {
						HashMap<String, Object> folder = mPhotoDateYearsList.get(nIndex);
						int num = Integer.parseInt((String) folder.get("num"));
						folder.put("num", Integer.toString(num + 1));
					}
				} while (cursor.moveToNext());	
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		for (HashMap<String, Object> folder : mPhotoDateYearsList) {
			String id = (String) folder.get("id");
			String title = (String) folder.get("year");
			String num = (String) folder.get("num");
			boolean flag = DLNAinfo.getParaBoolean(id);
			
			// The flag key is "PHOTO_DATE_YEAR:" plus the year or "Unknown".
			if(flag == true){
				Container container = new Container();
				container.setId(id);
				container.setParentID("photo.bydate");
				container.setClazz(new DIDLObject.Class("object.container"));
				container.setRestricted(true);
				container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				container.setChildCount(0);
				container.setTitle(title + "(" + num + ")");
				didl.addContainer(container);
			
				mDateYearsPhoto.add(container);
			}
		}
		
		/*make DIDL content */
        BrowseResult result = null;
        try {
            result = new BrowseResult(new DIDLParser().generate(didl), mDateYearsPhoto.size(), mDateYearsPhoto.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d("photo", "end browse photo");

        return result;
	}
	
	/*  
	 * Brief:  Browse Photo Year.
	 */
	private BrowseResult browseSharePhotoByYear(String objectID) {
		// Share-mode photo month listing for one year; month and day lists are cleared so years
		// stay routable.
		Cursor cursor = null;
		String imageDate = null;
		
		// The year is the text between the first and second colon of the ID.
		String[] id = objectID.split(":");
		String index = id[1];

		mPhotoDateMonthsList.clear();
		mDateMonthsPhoto.clear();
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		
		String[] columns = new String[] {MediaStore.Images.Media.DATE_TAKEN};
		
		Context context = UpnpClient.getActivityContext();
		if(context == null) {
			context = SelectRenderActivity.getActivityContext();
		}

		if(context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}
		DIDLContent didl = new DIDLContent();
		
        ContentResolver res = context.getContentResolver();
        try {
            cursor = res.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
	        int nImageDateTaken = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
			if (cursor.moveToFirst()) {
				do {
					long nImageDate = cursor.getLong(nImageDateTaken);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					imageDate = sdf.format(new Date(nImageDate));
					imageDate = imageDate.replace("1970", "Unknown");
					
					// Substring test after the 1970 substitution, so "Unknown" matches
					// "Unknown-05".
					if(imageDate.contains(index))
					{
						//统计相同日期的图片，把信息放入链表中
						int nIndex = findIndexByName(imageDate, "month", mPhotoDateMonthsList);
						if (nIndex == -1) {
							HashMap<String, Object> month = new HashMap<String, Object>();
							month.put("month", imageDate);
							month.put("id", "PHOTO_DATE_MONTH:" + imageDate);
							month.put("num", "1");
							mPhotoDateMonthsList.add(month);
						} else {
							HashMap<String, Object> folder = mPhotoDateMonthsList.get(nIndex);
							int num = Integer.parseInt((String) folder.get("num"));
							folder.put("num", Integer.toString(num + 1));
						}
					}
				} while (cursor.moveToNext());	
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		for (HashMap<String, Object> month : mPhotoDateMonthsList) {
			String id1 = (String) month.get("id");
			String title = (String) month.get("month");
			String num = (String) month.get("num");
			boolean flag = DLNAinfo.getParaBoolean(id1);
			
			// Only months whose "PHOTO_DATE_MONTH:<month>" flag is set become containers.
			if(flag == true){
				Container container = new Container();
				container.setId(id1);
				container.setParentID(objectID);
				container.setClazz(new DIDLObject.Class("object.container"));
				container.setRestricted(true);
				container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				container.setChildCount(0);
				container.setTitle(title + "(" + num + ")");
				didl.addContainer(container);
			
				mDateMonthsPhoto.add(container);
			}
		}
		
		/*make DIDL content */
        try {
            BrowseResult result = new BrowseResult(new DIDLParser().generate(didl), mDateMonthsPhoto.size(), mDateMonthsPhoto.size());
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
	}

	/*  
	 * Brief:  Browse Photo Month.
	 */
	private BrowseResult browseSharePhotoByMonth(String objectID) {
		// Share-mode photo day listing for one month; only the day lists are cleared.
		Cursor cursor = null;
		String imageDate = null;
			
		String[] id = objectID.split(":");
		String index = id[1];

		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		
		String[] columns = new String[] {MediaStore.Images.Media.DATE_TAKEN};
		
		Context context = UpnpClient.getActivityContext();
		if(context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		if(context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}
		DIDLContent didl = new DIDLContent();
		
        ContentResolver res = context.getContentResolver();
        try {
            cursor = res.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
	        int nImageDateTaken = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
			if (cursor.moveToFirst()) {
				do {
					long nImageDate = cursor.getLong(nImageDateTaken);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					imageDate = sdf.format(new Date(nImageDate));
					imageDate = imageDate.replace("1970", "Unknown");
					
					if(imageDate.contains(index))
					{
						//统计相同日期的图片，把信息放入链表中
						int nIndex = findIndexByName(imageDate, "day", mPhotoDateDaysList);
						if (nIndex == -1) {
							HashMap<String, Object> day = new HashMap<String, Object>();
							day.put("day", imageDate);
							// Same ID format as browsePhotoByMonth, so a day's flag key is shared
							// by both paths.
							day.put("id", "VIDEO_DATE_DAY:" + imageDate);
							day.put("num", "1");
							mPhotoDateDaysList.add(day);
						} else {
							HashMap<String, Object> folder = mPhotoDateDaysList.get(nIndex);
							int num = Integer.parseInt((String) folder.get("num"));
							folder.put("num", Integer.toString(num + 1));
						}
					}
				} while (cursor.moveToNext());	
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		for (HashMap<String, Object> day : mPhotoDateDaysList) {
			String id1 = (String) day.get("id");
			String title = (String) day.get("day");
			String num = (String) day.get("num");
			boolean flag = DLNAinfo.getParaBoolean(id1);
			
			if(flag == true){
				Container container = new Container();
				container.setId(id1);
				container.setParentID(objectID);
				container.setClazz(new DIDLObject.Class("object.container"));
				container.setRestricted(true);
				container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				container.setChildCount(0);
				container.setTitle(title + "(" + num + ")");
				didl.addContainer(container);
			
				mDateDaysPhoto.add(container);
			}
		}
		
		/*make DIDL content */
        try {
            BrowseResult result = new BrowseResult(new DIDLParser().generate(didl), mDateDaysPhoto.size(), mDateDaysPhoto.size());
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
	}

	/*  
	 * Brief:  Browse Photo Day.
	 */
	private BrowseResult browseSharePhotoByDay(String objectID) {
		// Share-mode photo day contents: images whose substituted "yyyy-MM-dd" equals the text
		// after the colon and whose _ID flag is set become items.
		Cursor cursor = null;
		String imageDate = null;
		
		String[] id = objectID.split(":");
		String index = id[1];
		
		String[] columns = new String[] {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.TITLE,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.SIZE,
			MediaStore.Images.Media.DATE_TAKEN
		};
		
		String ip = getIpAddress();
		if(ip == null) {
			return null;
		}

		Context context = UpnpClient.getActivityContext();
		if(context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		if(context == null) {
			Log.d("ContentDirectory", "context is null");
			return null;
		}
		DIDLContent didl = new DIDLContent();
		
        ContentResolver res = context.getContentResolver();
        int i = 0;
        String id2 = null;
        
        try {
            cursor = res.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
	        int nIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
	        int nTitleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
	        int nDataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        int nSizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
	        int nMimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
	        int nImageDateTaken = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);

			if (cursor.moveToFirst()) {
				do {
					long nImageDate = cursor.getLong(nImageDateTaken);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					imageDate = sdf.format(new Date(nImageDate));
					imageDate = imageDate.replace("1970", "Unknown");
					
					// Exact equality, as in browsePhotoByDay.
					if(imageDate.equals(index))
					{
						// i is raised for every image on that day before its _ID flag is read, and
						// that number is reported as both counts.
						i++;
						
						URI uri = null;
						
			            id2 = cursor.getString(nIdColumn);
						boolean flag = DLNAinfo.getParaBoolean(id2);
					
						// Columns other than _ID are read only for shared images.
						if(flag == true){
				            String title = cursor.getString(nTitleColumn);
				            String data = cursor.getString(nDataColumn);
				            String mime = cursor.getString(nMimeTypeColumn);
				            long size = cursor.getLong(nSizeColumn);
							try {
								 uri = new URI("http", null, ip, UpnpClientService.SERVER_PORT, data, null, null);
							 } catch (URISyntaxException e1) {
								 e1.printStackTrace();
							 }
							final Res res1 = new Res(new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') +1)), Long.valueOf(size) , uri.toString());
							res1.setImportUri(uri);
							ImageItem image = new ImageItem(id2, objectID, title, null, res1);
						    didl.addItem(image);							
						}
					}
				} while (cursor.moveToNext());	
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		/*make DIDL content */
        try {
            BrowseResult result = new BrowseResult(new DIDLParser().generate(didl), i, i);
            return result;
        } catch (Exception ex) {
           ex.printStackTrace();
           return null;
        }
	}
}
