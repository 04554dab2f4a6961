package com.alvovo.vadb.upnpclient.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import com.alvovo.vadb.upnpclient.SelectRenderActivity;
import com.alvovo.vadb.upnpclient.UpnpClient;
import com.alvovo.vadb.upnpclient.UpnpClientService;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

public class TmContentDirectoryService extends AbstractContentDirectoryService {
  /**
   * These are static, so every instance of this service shares them.
   */
  private static Container mPhotoRoot = null;
  private static Container mPhotoAll = null;
  private static Container mPhotoBydate = null;

  /**
   * The map lists keep grouping data, and the Container list declared after each holds the same
   * groups as UPnP containers.
   */
  private ArrayList<HashMap<String, Object>> mVideoFoldersList = new ArrayList<HashMap<String, Object>>();
  /** stores video folders as upnp containers */
  private ArrayList<Container> mFoldersVideo = new ArrayList<Container>();

  private ArrayList<HashMap<String, Object>> mVideoDateYearsList = new ArrayList<HashMap<String, Object>>();
  /** stores video years as upnp containers */
  private ArrayList<Container> mDateYearsVideo = new ArrayList<Container>();

  private ArrayList<HashMap<String, Object>> mVideoDateMonthsList = new ArrayList<HashMap<String, Object>>();
  /** stores video months as upnp containers */
  private ArrayList<Container> mDateMonthsVideo = new ArrayList<Container>();

  private ArrayList<HashMap<String, Object>> mVideoDateDaysList = new ArrayList<HashMap<String, Object>>();
  /** stores video days as upnp containers */
  private ArrayList<Container> mDateDaysVideo = new ArrayList<Container>();

  private ArrayList<HashMap<String, Object>> mMusicAlbumsList = new ArrayList<HashMap<String, Object>>();
  /** stores all music album objects in upnp type */
  private ArrayList<Container> mAlbumsMusic = new ArrayList<Container>();

  private ArrayList<HashMap<String, Object>> mMusicArtistsList = new ArrayList<HashMap<String, Object>>();
  /** stores all artists as upnp containers */
  private ArrayList<Container> mArtistsMusic = new ArrayList<Container>();

  private ArrayList<HashMap<String, Object>> mMusicGenresList = new ArrayList<HashMap<String, Object>>();
  /** stores all genres as upnp containers */
  private ArrayList<Container> mGenresMusic = new ArrayList<Container>();
  
  private ArrayList<HashMap<String, Object>> mPhotoDateYearsList = new ArrayList<HashMap<String, Object>>();
  private ArrayList<Container> mDateYearsPhoto = new ArrayList<Container>();

  private ArrayList<HashMap<String, Object>> mPhotoDateMonthsList = new ArrayList<HashMap<String, Object>>();
  private ArrayList<Container> mDateMonthsPhoto = new ArrayList<Container>();

  private ArrayList<HashMap<String, Object>> mPhotoDateDaysList = new ArrayList<HashMap<String, Object>>();
  private ArrayList<Container> mDateDaysPhoto = new ArrayList<Container>();

  /**
   * get all music artists,just title ,no real contents
   */
  private BrowseResult browseMusicArtists() {
    BrowseResult browseResult = null;
	// The album lists are cleared as well as the artist lists, so album containers from an earlier
	// browse are dropped.
	mMusicArtistsList.clear();
	mArtistsMusic.clear();
	mMusicAlbumsList.clear();
	mAlbumsMusic.clear();
	
	// The UpnpClient context is tried first, then SelectRenderActivity's. With neither, the method
	// returns null.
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
		int index = findIndexByName(artist, "artist", mMusicArtistsList);
		// A result of -1 means the artist has not been seen yet. Otherwise its count grows by one.
		if (index == -1) {
		    HashMap<String,Object> h = new HashMap<String,Object>();
		    h.put("id", "MUSIC_ARTIST:"+artist);
		    h.put("artist", artist);
		    h.put("num", "1");
		    mMusicArtistsList.add(h);
		} else {
		    HashMap<String, Object> h = mMusicArtistsList.get(index);
		    // Counts are stored as strings in the map, so each repeat parses the count, adds one
		    // and stores it back.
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
    
    for (HashMap<String,Object> h: mMusicArtistsList) {
	    Container container = new Container();
        container.setId((String)h.get("id"));
        container.setParentID("music.artists");
        container.setClazz(new DIDLObject.Class("object.container"));
        container.setRestricted(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        // The child count stays 0. The tracks are built separately by browseMusicArtist from this
        // container's id.
        container.setChildCount(0);
        // The title carries the number of tracks, e.g. "ArtistA(3)".
        container.setTitle((String)h.get("artist")+"("+(String)h.get("num")+")");

	    didl.addContainer(container);
        mArtistsMusic.add(container);
    }
   
    try {
	// The returned and total counts both equal the number of distinct artists. If generating the
	// DIDL XML fails, the result stays null.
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
    
    // The id must hold a colon, as in "MUSIC_ARTIST:name". Only the text between the first colon
    // and any second colon is used as the artist, and an id without a colon makes ids[1] throw.
    String[] ids = id.split(":");
    String artist = ids[1];
    
    int count = 0;		
    // Without an address no resource URL can be built, so the method returns null.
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
			artist = cursor.getString(artist_colum);
	    	// One per track row; it becomes both counts of the result.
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
			    // The multi-argument URI constructor quotes characters that are illegal in a path,
			    // so a space in a file path becomes %20. The file path is served over HTTP at this
			    // device's address on SERVER_PORT.
			    uri = new URI(
			    		"http", null, ipAddress, 
			    		UpnpClientService.SERVER_PORT,
			    		uriString, null, null);
			    } catch (URISyntaxException ex) {
			    ex.printStackTrace();
			}
			// The MIME type must contain '/'. For example, "audio/mpeg" splits into type "audio"
			// and subtype "mpeg".
			Res res = new Res(
			    		new MimeType(
			    				mime_type.substring(0,mime_type.indexOf('/')), 
			    				mime_type.substring(mime_type.indexOf('/')+1)),
			    				Long.valueOf(size), 
			    				uri.toString());
			    res.setImportUri(uri);
			    // duration in milliseconds, shown as h:m:s
			    res.setDuration(""+duration/3600000+":"+(duration%3600000)/60000+":"+(duration%60000)/1000);
			
			// The browsed container id becomes the parent of every track, and the artist fills
			// both author and creator.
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
    BrowseResult browseResult = null;

    Log.d("Content", "on BrowseMusicGenres");
    
    // Only the genre lists are reset here. Artist and album containers are kept.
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
		// A result of -1 means the genre is new. Otherwise its count grows by one.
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
        // The title carries the number of tracks, e.g. "Jazz(4)".
        container.setTitle((String)h.get("genre")+"("+(String)h.get("num")+")");

	    didl.addContainer(container);
        mGenresMusic.add(container);
    }
   
    // Both counts equal the number of distinct genres. If generating the DIDL XML fails, null is
    // returned.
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
    ImageItem imageItem = null;
    // Paths starting with "http" are not looked up and give null.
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
        // No match, or more than one row for the same path, gives null. The early return still
        // closes the cursor through the finally block.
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
			    
			    // The photo is parented under "photo.all". With exactly one row, the loop runs
			    // once.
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
    BrowseResult browseResult = null;
    // The video and music caches are reset here. The photo year, month and day caches are left as
    // they are.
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
    // mPhotoAll, mPhotoBydate and mPhotoRoot are static and must be built before this call. The
    // reported count comes from mPhotoRoot's child count, not from the two containers added here.
    didl.addContainer(mPhotoAll);
    didl.addContainer(mPhotoBydate);
    try {
	browseResult = 
	    new BrowseResult(
	    		new DIDLParser().generate(didl),
	    		mPhotoRoot.getChildCount(), mPhotoRoot.getChildCount());
	// This generates the XML a second time, only for the log.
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
    BrowseResult browseResult = null;
    // A negative start or a non-positive count returns null without querying.
    if (index < 0 || count <= 0) {
        return browseResult;
    }

    // Browsing photos discards any cached photo year, month and day containers.
    mPhotoDateYearsList.clear();
    mPhotoDateMonthsList.clear();
    mPhotoDateDaysList.clear();
    mDateYearsPhoto.clear();
    mDateMonthsPhoto.clear();
    mDateDaysPhoto.clear();
    
    int total = 0;		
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

	    int id_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
	    int title_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
	    int fileURI_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    int size_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
	    int mime_colum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
	    // moveToPosition fails when index is at or past the last row, so an out-of-range page
	    // gives an empty result with zero counts rather than null.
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
			    // The loop stops after count items or at the last row. For example, with 10
			    // photos, index 8 and count 5, photos 8 and 9 are returned and total is 2.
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
	// Both counts are the size of this page, not the number of photos in storage.
	browseResult = new BrowseResult(
			new DIDLParser().generate(didl), total, total);
    } catch (Exception ex) {
	ex.printStackTrace();
    }
    
    return browseResult;	
  }
  
  /**
   * get all photoes in storage
   */
  private BrowseResult browsePhotoAll() {
    // Unlike the paged overload, this puts every photo into one result.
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
			    // The count of returned photos is reported as both the returned and the total
			    // count.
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
}
