package com.alvovo.vadb.upnpclient.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import com.alvovo.vadb.upnpclient.DLNAinfo;
import com.alvovo.vadb.upnpclient.SelectRenderActivity;
import com.alvovo.vadb.upnpclient.UpnpClient;
import com.alvovo.vadb.upnpclient.UpnpClientService;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.teleal.common.util.MimeType;

/**
 * This content directory builds DIDL results from MediaStore queries on every browse. Each
 * grouping keeps a list of counting maps, each with "id", a name key and a decimal "num" string,
 * plus the containers actually published. Only ids that DLNAinfo.getParaBoolean enables are
 * published.
 */
public class TmContentDirectoryService extends AbstractContentDirectoryService {
	
    /* Video(Folders) */
	private ArrayList<HashMap<String, Object>> mVideoFoldersList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mFoldersVideo = new ArrayList<Container>();    
    /* Video(DateYear) */
	private ArrayList<HashMap<String, Object>> mVideoDateYearsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateYearsVideo = new ArrayList<Container>();
    /* Video(DateMonth) */
	private ArrayList<HashMap<String, Object>> mVideoDateMonthsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateMonthsVideo = new ArrayList<Container>();
    /* Video(DateDay) */
	private ArrayList<HashMap<String, Object>> mVideoDateDaysList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateDaysVideo = new ArrayList<Container>();

    /* Music(Album) */
	private ArrayList<HashMap<String, Object>> mMusicAlbumsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mAlbumsMusic = new ArrayList<Container>();
    /* Music(Artist) */
	private ArrayList<HashMap<String, Object>> mMusicArtistsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mArtistsMusic = new ArrayList<Container>();
    /* Music(Genre) */
	private ArrayList<HashMap<String, Object>> mMusicGenresList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mGenresMusic = new ArrayList<Container>();

    /* Photo(DateYear) */
	private ArrayList<HashMap<String, Object>> mPhotoDateYearsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateYearsPhoto = new ArrayList<Container>();
    /* Photo(DateMonth) */
	private ArrayList<HashMap<String, Object>> mPhotoDateMonthsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateMonthsPhoto = new ArrayList<Container>();
    /* Photo(DateDay) */
	private ArrayList<HashMap<String, Object>> mPhotoDateDaysList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateDaysPhoto = new ArrayList<Container>();
    
	/**
	 * These static containers are shared by every instance. They must be non-null before
	 * browseSharePhotoRoot runs, since it calls getId and getChildCount on them.
	 */
	private static Container mPhotoRoot = null; /* photo root container */

	private static Container mPhotoAll = null; /* "all photos" sub container */

	private static Container mPhotoBydate = null; /* "photos by date" sub container */
	
	/*  
	 * Brief:  Browse Music Genres.
	 */
	private BrowseResult browseShareMusicGenres() {
		BrowseResult result = null;
		ContentResolver res = null;
		Cursor cursor = null;
		Context context = null;

		Log.d("Content", "on BrowseMusicGenres");
		mMusicGenresList.clear();
		mGenresMusic.clear();
		// The activity context is tried first, then the renderer-selection context. If both are
		// null the method returns null after the lists have already been cleared.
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
			// getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the
			// column. The finally block still closes the cursor.
			int nGenreColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.GENRE);
			if (cursor.moveToFirst()) {
				do {
					genre = cursor.getString(nGenreColumn);
					Log.d("Content", "Genre ---: " + genre);
					// -1 means this genre has no entry yet, so a new counter starts at "1".
					int nIndex = findIndexByName(genre, "genre", mMusicGenresList);
					if (nIndex == -1) {
						HashMap<String, Object> album = new HashMap<String, Object>();
						album.put("id", "MUSIC_GENRE:" + genre);
						album.put("genre", genre);
						album.put("num", "1");
						mMusicGenresList.add(album);
					} else {
						HashMap<String, Object> album = mMusicGenresList.get(nIndex);
						// "num" is stored as a String, so each hit parses it and writes it back
						// incremented.
						int num = Integer.parseInt((String) album.get("num"));
						album.put("num", Integer.toString(num + 1));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			// The cursor is closed on every path, including exceptions raised while iterating.
			if (cursor != null)
				cursor.close();
		}

		for (HashMap<String, Object> album : mMusicGenresList) {
			String id = (String) album.get("id");
			// Genres that are switched off are still counted but are not published as containers.
			boolean flag = DLNAinfo.getParaBoolean(id);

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
            // Both counts equal the number of published containers, and no paging is applied.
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
		// This clears only the video and music caches. The photo date lists and genre lists are
		// left as they are and are cleared by their own browse methods.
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

		if(DLNAinfo.getParaBoolean(mPhotoAll.getId()))
			didl.addContainer(mPhotoAll); /*add sub item in photo root*/
		if(DLNAinfo.getParaBoolean(mPhotoBydate.getId()))
			didl.addContainer(mPhotoBydate);
        
        BrowseResult result = null;
		/*make DIDL content */
       try {
            // The reported counts come from mPhotoRoot's child count, whichever of the two sub
            // containers passed the DLNAinfo check.
            result = new BrowseResult(new DIDLParser().generate(didl), mPhotoRoot.getChildCount(), mPhotoRoot.getChildCount());
            // The DIDL is generated a second time only for the log.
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
		Cursor cursor = null;
		Context context = null;

		// A negative offset or a non-positive count returns null rather than an empty result.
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

		// Image URLs need this host's IP, so without it no items can be built.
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
		try {
            cursor = res.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
	        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
	        int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
	        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
	        int mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

			// The offset is applied to raw cursor rows before the DLNAinfo filter, so it skips
			// rows, not published items. With offset 20 and count 10, reading starts at row 20 and
			// stops after ten enabled images. moveToPosition returns false when the offset is past
			// the last row, which gives an empty result with zero counts.
			if (cursor.moveToPosition((int)offset)) {
				do {
					URI uri = null;
					
					String id = cursor.getString(idColumn);
					Log.d("ContentDirect", "id is --:" + id);

		            String title = cursor.getString(titleColumn);
		            String data = cursor.getString(dataColumn);
					boolean flag = DLNAinfo.getParaBoolean(id);
				
					if(flag == true){
			            String mime = cursor.getString(mimeTypeColumn);
			            long size = cursor.getLong(sizeColumn);
			            try {
							 // DATA is used as the URL path under this host's IP and SERVER_PORT.
							 // With a host present, the path must start with '/' for the URI to be
							 // built.
							 uri = new URI("http", null, ip, UpnpClientService.SERVER_PORT, data, null, null);
						 } catch (URISyntaxException e1) {
							 e1.printStackTrace();
						 }
						// The MIME string must contain '/'. It is split at the first one, so
						// "image/jpeg" becomes type "image" and subtype "jpeg".
						final Res res1 = new Res(new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') +1)), Long.valueOf(size) , uri.toString());
						res1.setImportUri(uri);
						// Items are parented to "photo.all" whatever offset was requested.
						ImageItem image = new ImageItem(id, "photo.all", title, null, res1);
				            
						didl.addItem(image);
						// i counts only items actually added, so disabled rows never use up the
						// requested count.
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
            // The total matches figure is the number returned on this page, not the total number
            // of images.
            BrowseResult result = new BrowseResult(new DIDLParser().generate(didl), i, i);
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
					// DATE_TAKEN is in milliseconds and is formatted in the default time zone. A
					// value of 0 formats to "1970" and is grouped as "Unknown", along with any
					// photo really taken in 1970.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
					imageDate = sdf.format(new Date(nImageDate));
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
        // If generation fails, result stays null and is returned after the log line.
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
		Cursor cursor = null;
		String imageDate = null;
		
		// objectID must contain ':'. The text after the first colon is the key, so
		// "PHOTO_DATE_YEAR:2012" gives "2012", and an id without a colon throws here.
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
					// This keeps month keys consistent with the year level: a 1970 month becomes
					// "Unknown-03", and it is matched by the year index "Unknown".
					imageDate = imageDate.replace("1970", "Unknown");
					
					// This is a substring test. Index "2012" taken from "PHOTO_DATE_YEAR:2012"
					// selects every "2012-MM" key.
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
			
			if(flag == true){
				Container container = new Container();
				container.setId(id1);
				// Month containers are parented to the year id that was browsed.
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
		Cursor cursor = null;
		String imageDate = null;
			
		// The same rule applies here: "PHOTO_DATE_MONTH:2012-05" gives "2012-05".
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
					
					// Month index "2012-05" selects day keys such as "2012-05-17" by substring.
					if(imageDate.contains(index))
					{
						//统计相同日期的图片，把信息放入链表中
						int nIndex = findIndexByName(imageDate, "day", mPhotoDateDaysList);
						if (nIndex == -1) {
							HashMap<String, Object> day = new HashMap<String, Object>();
							day.put("day", imageDate);
							// Photo day ids carry the VIDEO_DATE_DAY prefix. browseSharePhotoByDay
							// only reads the part after ':', but DLNAinfo is looked up with this
							// exact id.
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
		Cursor cursor = null;
		String imageDate = null;
		
		// The day key is taken from an id like "VIDEO_DATE_DAY:2012-05-17".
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
					
					// Only images whose formatted day equals the index exactly are listed, for
					// example "2012-05-17".
					if(imageDate.equals(index))
					{
						// i counts every image dated that day, including those the DLNAinfo check
						// below leaves out, and it is what the BrowseResult reports.
						i++;
						
						URI uri = null;
						
			            id2 = cursor.getString(nIdColumn);
						boolean flag = DLNAinfo.getParaBoolean(id2);
					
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
							// Items are parented to the requested day container.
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
