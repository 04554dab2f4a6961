package com.alvovo.vadb.upnpclient.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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

import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

// Content directory of the local media server: sets up the content containers,
// looks up the device's IP address and browses the video library.
public class TmContentDirectoryService extends AbstractContentDirectoryService 
{
	// Root containers. 
	private static Container mRoot = null;
	private static Container mVideoRoot = null;
	private static Container mMusicRoot = null;
	private static Container mPhotoRoot = null;
	
	// Video containers. 
	private static Container mVideoAll = null;
	private static Container mVideoFolders = null;
	private static Container mVideoBydate = null; 
	
	// Music containers.
	private static Container mMusicAll = null;
	private static Container mMusicAlbums = null;
	private static Container mMusicAritists = null;
	private static Container mMusicGenres = null;
	private static Container mMusicPlaylists = null;
	 
	// Photo containers.
	private static Container mPhotoAll = null;
	private static Container mPhotoBydate = null;
	
	// Browser containers.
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
	
	private ArrayList<HashMap<String, Object>> mPhotoDateYearsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateYearsPhoto = new ArrayList<Container>();
	private ArrayList<HashMap<String, Object>> mPhotoDateMonthsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateMonthsPhoto = new ArrayList<Container>();
	private ArrayList<HashMap<String, Object>> mPhotoDateDaysList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateDaysPhoto = new ArrayList<Container>();
	
	/**
	 * Builds the static container tree that is shared by all instances. It must run before any
	 * browse method, because those dereference these fields. Leaf containers are created before
	 * their roots, so addContainer never receives null.
	 */
	public static void initContentContainers()
	{
		Log.d("Utils", "on Init");
		
		// Without either context, the titles fall back to the English literals below.
		Context context = UpnpClient.getActivityContext();
		if (context == null) {
			context = SelectRenderActivity.getActivityContext();
		}

		mVideoAll = new Container();
		mVideoAll.setId("video.all");
		mVideoAll.setParentID("video.root");
		mVideoAll.setClazz(new DIDLObject.Class("object.container"));
		mVideoAll.setRestricted(true);
		mVideoAll.setWriteStatus(WriteStatus.NOT_WRITABLE);
		// Leaf containers start with a child count of 0. Their contents are produced at browse
		// time.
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

		mVideoRoot = new Container();
		mVideoRoot.setId("video.root");
		mVideoRoot.setParentID("0");
		mVideoRoot.setClazz(new DIDLObject.Class("object.container"));
		mVideoRoot.setRestricted(true);
		mVideoRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);
		// This count must match the three containers added below.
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
		// This count must match the five containers added below.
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
		// This count must match the two containers added below.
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
		mRoot.setParentID("-1");
		mRoot.setClazz(new DIDLObject.Class("object.container"));
		mRoot.setTitle("10Moons MediaServer--LocalDevice");
		mRoot.setRestricted(true);
		mRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);	
		// The top of the tree has id "0" and parent "-1". The three section roots name "0" as
		// their parent.
		mRoot.setChildCount(3);
		mRoot.addContainer(mVideoRoot);
		mRoot.addContainer(mMusicRoot);
		mRoot.addContainer(mPhotoRoot);
	}
	
	/**
	 * Returns this device's address as text from Wi-Fi, Ethernet or the hotspot state. Returns
	 * null when none applies or the lookup fails.
	 */
	public String getIpAddress()
	{
		Context context = UpnpClient.getActivityContext();
		if (context == null) {
			context = SelectRenderActivity.getActivityContext();
		}
		
		boolean netConnected = false;
		
		// One of the two activity contexts must be available, because `context` is dereferenced
		// here without a null check.
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connect = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (null != connect)
		{
			NetworkInfo[] infos = connect.getAllNetworkInfo();
			// `netConnected` is set if any network reports connected, not only the active one.
			for(int i=0; i<infos.length; i++)
			{
				if (infos[i].isConnected() == true)
				{
					netConnected = true;
					break;
				}
			}
		}
		
		// If a network is connected but the active one is neither Wi-Fi nor Ethernet, no branch
		// returns, and the method falls through to return null.
		if (netConnected == true && null != connect)
		{
			NetworkInfo activeNetInfo = connect.getActiveNetworkInfo();
			if (null != activeNetInfo && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && wifiManager.isWifiEnabled() == true)
			{
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int ipAddress = wifiInfo.getIpAddress();
				InetAddress inetAddress = null;
				
				try {
					// WifiInfo packs the address with the first octet in the low byte, so the
					// bytes are read low to high. For example, 0x0A01A8C0 becomes 192.168.1.10.
					// Because the string is a numeric literal, getByName parses it without a name
					// lookup.
					inetAddress = InetAddress.getByName(String.format("%d.%d.%d.%d",
                            (ipAddress & 0xff),
                            (ipAddress >> 8 & 0xff),
                            (ipAddress >> 16 & 0xff),
                            (ipAddress >> 24 & 0xff)));
					
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				
				return (inetAddress == null ? null : inetAddress.getHostAddress());
			}
			else if (null != activeNetInfo && activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
			{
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
						// This takes the first address that is not loopback and whose text has no
						// ':', which keeps it to IPv4. The inner break keeps that address.
						if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(":") == -1) {
							break;
						} else {
							// This reset stops a rejected last address on one interface from
							// ending the outer search.
							inetAddress = null;
						}
					}
					
					// Once an interface yields an address, the remaining interfaces are not
					// examined.
					if(inetAddress != null) {
						break;
					}
				}
				
				return (inetAddress == null ? null : inetAddress.getHostAddress());
			}
			
		}
		else 
		{
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// 13: Wi-Fi hotspot enabled
			if(13 == wifiManager.getWifiApState())
			{
				InetAddress inetAddress = null;
				try {
					// This is a fixed address rather than one read from an interface.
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
	 * Returns the index of the first entry whose value under `key` equals `name`, or -1 if none
	 * does. Every entry must hold a non-null String under `key`.
	 */
	private int findIndexByName(String name, String key, ArrayList<HashMap<String, Object>> list)
	{
		int pos = -1;
		for(int index=0; index<list.size(); index++)
		{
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
		// Every browse of the video root empties all the folder, date, album and artist lists,
		// including the music and photo ones.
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
		
		// Each child container is listed only according to the DLNAinfo flag stored under that
		// container's id.
		if(DLNAinfo.getParaBoolean(mVideoAll.getId()))
		{
			result.addContainer(mVideoAll);
		}
		
		if(DLNAinfo.getParaBoolean(mVideoFolders.getId()))
		{
			result.addContainer(mVideoFolders);
		}
		
		if(!DLNAinfo.getParaBoolean(mVideoBydate.getId()))
		{
			result.addContainer(mVideoBydate);
		}
		
		BrowseResult re = null;
		
		try {
			// The generated DIDL is wrapped with fixed counts of 3 whichever containers were
			// added.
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
	 * Lists up to `end` shareable videos starting at cursor row `start`, each with an HTTP
	 * resource on this device. Returns null for a negative `start`, an `end` of 0 or less, no
	 * local address, or no context.
	 */
	private BrowseResult browseShareVideoAll(long start, long end)
	{
		if(start < 0 || end <= 0)
		{
			return null;
		}
		
		// No resource URL can be built without a local address, so nothing is listed.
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
		// No sort order is given, so paging by `start` depends on the provider returning rows in
		// the same order on each call.
		Cursor videoCursor = crvideo.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumn, null, null, null);
		
		// Every column looked up here is in the projection, so getColumnIndexOrThrow finds each
		// one. `albumIndex` holds the DURATION column.
		int idIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
		int titleIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
		int singerIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
		int pathIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		int sizeIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
		int albumIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
		int typeIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
		int dateIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
		
		int index = 0;
		
		// If `start` is at or past the row count, nothing is added and the result reports 0 items.
		boolean findVideo = videoCursor.moveToPosition((int)start);
		if (findVideo) {
			do {
				VideoItem medio = null;
				
				String id = videoCursor.getString(idIndex);
				
				// Only videos whose id has a true DLNAinfo flag are listed. The `continue` still
				// runs moveToNext, so the loop goes on to the next row.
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
					// The file's path becomes the URL path on this device's address and
					// SERVER_PORT. The multi-argument URI constructor quotes characters that are
					// illegal in a path, such as spaces.
					uri = new URI("http", null, localIP, UpnpClientService.SERVER_PORT, path, null, null);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				// The MIME string is split at its first '/' into type and subtype. For example,
				// "video/mp4" gives "video" and "mp4".
				Res resource = new Res(new MimeType(mimeName.substring(0, mimeName.indexOf('/')), mimeName.substring(mimeName.indexOf('/') + 1)),
						Long.valueOf(videoSize), uri.toString());
				resource.setImportUri(uri);
				// The duration is in milliseconds and is written as hours:minutes:seconds with no
				// zero padding. For example, 3725000 ms becomes "1:2:5".
				resource.setDuration(dur / 3600000 + ":" + (dur % 3600000) / 60000 + ":" + (dur % 60000) / 1000);
				medio =  new VideoItem(id, "video.all", title, singer, resource);
				result.addItem(medio);
				index++;
				
				// `end` is used as a count of items added, not as a cursor position. Rows skipped
				// by the DLNAinfo check do not count toward it, so more than `end` rows may be
				// read.
				if (index >= end) {
					break;
				}
			} while(videoCursor.moveToNext());
		}
		
		try {
			// Both counts equal the number of items in this page.
			videoRe = new BrowseResult(new DIDLParser().generate(result), index, index);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return videoRe;
	}
	
}
