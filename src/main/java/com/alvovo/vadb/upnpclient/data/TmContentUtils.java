/*
 * Builds a fixed, static tree of DIDL containers for a local media server and serves its top level
 * as a browse result. The static initializer calls initContentContainers on class load, and
 * mIsInited makes any later call do nothing, so the containers are created once. Root "0" holds
 * Video, Music and Photo roots, which hold subcontainers such as "All", "Folders", "By Date" and
 * "Albums", each reporting no children. browse answers only the root id, generating DIDL XML for
 * the three top containers with the library's DIDLParser.
 */
package com.alvovo.vadb.upnpclient.data;

import android.util.Log;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;

public class TmContentUtils {
	/**
	 * ID of the top container; browse compares the requested object id against it.
	 */
	private final static String ROOT_ID = "0";
	private final static String VIDEO_ROOT = "video.root";
	private final static String MUSIC_ROOT = "music.root";
	private final static String PHOTO_ROOT = "photo.root";
	private final static String VIDEO_ALL = "video.all";
	private final static String VIDEO_FOLDERS = "video.folders";
	private final static String VIDEO_BYDATE = "video.bydate";
	private final static String MUSIC_ALL = "music.all";
	private final static String MUSIC_ALBUMS = "music.albums";
	private final static String MUSIC_ARTISTS = "music.artists";
	private final static String MUSIC_GENRES = "music.genres";
	private final static String MUSIC_PLAYLISTS = "music.playlists";
	private final static String PHOTO_ALL = "photo.all";
	private final static String PHOTO_BYDATE = "photo.bydate";
	/**
	 * These containers are static and shared by every caller; they are filled by
	 * initContentContainers, which the static initializer runs before any static method here can
	 * be called.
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
	private BrowseResult mBrowseResult = null;

	/**
	 * Guards initContentContainers so a second call keeps the existing containers instead of
	 * building new ones.
	 */
	private static boolean mIsInited = false;

	static {
		initContentContainers();
	}

	/**
	 * Any id other than "0" gives null, so callers must handle a null result; a null objectID
	 * throws NullPointerException from equals.
	 */
	public static BrowseResult browse(String objectID) {
		Log.d("Utils", "onBrowse");
		if (objectID.equals(ROOT_ID)) {
			return browseRoot();
		}
		return null;
	}

	/**
	 * Both the number returned and the total matches in the result come from mRoot's child count,
	 * which is 3.
	 */
	private static BrowseResult browseRoot() {
		Log.d("Utils", "onBrowseRoot");
		BrowseResult browseResult = null;
		if (mVideoRoot == null) {
			Log.d("Utils", "Container is null");
		}
		DIDLContent didl = new DIDLContent();
		didl.addContainer(mVideoRoot);
		didl.addContainer(mMusicRoot);
		didl.addContainer(mPhotoRoot);
		// If generating the XML throws, the exception is logged and browseResult stays null, which
		// is what the method returns.
		try {
			browseResult = new BrowseResult(
					new DIDLParser().generate(didl),
					mRoot.getChildCount().intValue(),
					mRoot.getChildCount().intValue());
			// The XML is generated a second time only for this log line.
			Log.d("Resutl is :--", new DIDLParser().generate(didl));
			if (browseResult != null) {
				return browseResult;
			} else
				Log.d("Utils", "BrowseResult is null");
		} catch (Exception e) {
			Log.d("Utils", "browse error!");
			e.printStackTrace();
		}
		if (browseResult == null) {
			Log.d("BrowseResult", "browseResult is null");
		}
		return browseResult;
	}

	/**
	 * Containers are built leaves first, so each root can add children that already exist, and
	 * mRoot is built last. The child counts 3, 5, 2 and 3 are set by hand to match how many
	 * containers each root adds, and browseRoot reports mRoot's count, so adding a container means
	 * raising its count too.
	 */
	public static void initContentContainers() {
		Log.d("Utils", "on Init");
		if (!mIsInited) {
			// Each leaf is restricted, not writable and reports zero children; its parent id
			// matches the id its root gets further down.
			mVideoAll = new Container();
			mVideoAll.setId(VIDEO_ALL);
			mVideoAll.setParentID(VIDEO_ROOT);
			mVideoAll.setClazz(new DIDLObject.Class("object.container"));
			mVideoAll.setRestricted(true);
			mVideoAll.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mVideoAll.setChildCount(0);
			mVideoAll.setTitle("All");

			mVideoFolders = new Container();
			mVideoFolders.setId(VIDEO_FOLDERS);
			mVideoFolders.setParentID(VIDEO_ROOT);
			mVideoFolders.setClazz(new DIDLObject.Class("object.container"));
			mVideoFolders.setRestricted(true);
			mVideoFolders.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mVideoFolders.setChildCount(0);
			mVideoFolders.setTitle("Folders");

			mVideoBydate = new Container();
			mVideoBydate.setId(VIDEO_BYDATE);
			mVideoBydate.setParentID(VIDEO_ROOT);
			mVideoBydate.setClazz(new DIDLObject.Class("object.container"));
			mVideoBydate.setRestricted(true);
			mVideoBydate.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mVideoBydate.setChildCount(0);
			mVideoBydate.setTitle("By Date");

			mMusicAll = new Container();
			mMusicAll.setId(MUSIC_ALL);
			mMusicAll.setParentID(MUSIC_ROOT);
			mMusicAll.setClazz(new DIDLObject.Class("object.container"));
			mMusicAll.setRestricted(true);
			mMusicAll.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mMusicAll.setChildCount(0);
			mMusicAll.setTitle("All");

			mMusicAlbums = new Container();
			mMusicAlbums.setId(MUSIC_ALBUMS);
			mMusicAlbums.setParentID(MUSIC_ROOT);
			mMusicAlbums.setClazz(new DIDLObject.Class("object.container"));
			mMusicAlbums.setRestricted(true);
			mMusicAlbums.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mMusicAlbums.setChildCount(0);
			mMusicAlbums.setTitle("Albums");

			mMusicAritists = new Container();
			mMusicAritists.setId(MUSIC_ARTISTS);
			mMusicAritists.setParentID(MUSIC_ROOT);
			mMusicAritists.setClazz(new DIDLObject.Class("object.container"));
			mMusicAritists.setRestricted(true);
			mMusicAritists.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mMusicAritists.setChildCount(0);
			mMusicAritists.setTitle("Artists");

			mMusicGenres = new Container();
			mMusicGenres.setId(MUSIC_GENRES);
			mMusicGenres.setParentID(MUSIC_ROOT);
			mMusicGenres.setClazz(new DIDLObject.Class("object.container"));
			mMusicGenres.setRestricted(true);
			mMusicGenres.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mMusicGenres.setChildCount(0);
			mMusicGenres.setTitle("Genres");

			mMusicPlaylists = new Container();
			mMusicPlaylists.setId(MUSIC_PLAYLISTS);
			mMusicPlaylists.setParentID(MUSIC_ROOT);
			mMusicPlaylists.setClazz(new DIDLObject.Class("object.container"));
			mMusicPlaylists.setRestricted(true);
			mMusicPlaylists.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mMusicPlaylists.setChildCount(0);
			mMusicPlaylists.setTitle("Playlists");

			mPhotoAll = new Container();
			mPhotoAll.setId(PHOTO_ALL);
			mPhotoAll.setParentID(PHOTO_ROOT);
			mPhotoAll.setClazz(new DIDLObject.Class("object.container"));
			mPhotoAll.setRestricted(true);
			mPhotoAll.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mPhotoAll.setChildCount(0);
			mPhotoAll.setTitle("All");

			mPhotoBydate = new Container();
			mPhotoBydate.setId(PHOTO_BYDATE);
			mPhotoBydate.setParentID(PHOTO_ROOT);
			mPhotoBydate.setClazz(new DIDLObject.Class("object.container"));
			mPhotoBydate.setRestricted(true);
			mPhotoBydate.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mPhotoBydate.setChildCount(0);
			mPhotoBydate.setTitle("By Date");

			// Video root has parent "0" and three children: All, Folders and By Date.
			mVideoRoot = new Container();
			mVideoRoot.setId(VIDEO_ROOT);
			mVideoRoot.setParentID(ROOT_ID);
			mVideoRoot.setClazz(new DIDLObject.Class("object.container"));
			mVideoRoot.setRestricted(true);
			mVideoRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mVideoRoot.setChildCount(3);
			mVideoRoot.setTitle("Video");
			mVideoRoot.addContainer(mVideoAll);
			mVideoRoot.addContainer(mVideoFolders);
			mVideoRoot.addContainer(mVideoBydate);

			mMusicRoot = new Container();
			mMusicRoot.setId(MUSIC_ROOT);
			mMusicRoot.setParentID(ROOT_ID);
			mMusicRoot.setClazz(new DIDLObject.Class("object.container"));
			mMusicRoot.setRestricted(true);
			mMusicRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mMusicRoot.setChildCount(5);
			mMusicRoot.setTitle("Music");
			mMusicRoot.addContainer(mMusicAll);
			mMusicRoot.addContainer(mMusicAlbums);
			mMusicRoot.addContainer(mMusicAritists);
			mMusicRoot.addContainer(mMusicGenres);
			mMusicRoot.addContainer(mMusicPlaylists);

			mPhotoRoot = new Container();
			mPhotoRoot.setId(PHOTO_ROOT);
			mPhotoRoot.setParentID(ROOT_ID);
			mPhotoRoot.setClazz(new DIDLObject.Class("object.container"));
			mPhotoRoot.setRestricted(true);
			mPhotoRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mPhotoRoot.setChildCount(2);
			mPhotoRoot.setTitle("Photo");
			mPhotoRoot.addContainer(mPhotoAll);
			mPhotoRoot.addContainer(mPhotoBydate);

			// Parent id "-1" is the ContentDirectory convention for a root with no parent
			// container.
			mRoot = new Container();
			mRoot.setId(ROOT_ID);
			mRoot.setParentID("-1");
			mRoot.setClazz(new DIDLObject.Class("object.container"));
			mRoot.setTitle("10Moons MediaServer--LocalDevice");
			mRoot.setRestricted(true);
			mRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);
			mRoot.setChildCount(3);
			mRoot.addContainer(mVideoRoot);
			mRoot.addContainer(mMusicRoot);
			mRoot.addContainer(mPhotoRoot);

			// Set only after every container exists, so a half-built tree never counts as
			// initialized.
			mIsInited = true;

		}
	}

}
