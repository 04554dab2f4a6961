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
import java.util.Iterator;

import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.teleal.cling.support.contentdirectory.ContentDirectoryException;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * @Description ContentDirectory service that exposes the local video, music
 *              and photo media as UPnP containers and items
 */

public class TmContentDirectoryService extends
		AbstractContentDirectoryService {
	/**
	 * Static, so these containers are shared by every instance of the service. They start as null
	 * and are added to results exactly as they stand.
	 */
	private static Container mVideoRoot = null;
	private static Container mMusicRoot = null;
	private static Container mPhotoRoot = null;

	private static Container mVideoAll = null;
	private static Container mVideoFolders = null;
	private static Container mVideoBydate = null;

	/**
	 * Each HashMap list is paired with the Container list just below it. browseLocal matches
	 * incoming IDs only against the Container lists.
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
	private ArrayList<HashMap<String, Object>> mPhotoDateYearsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateYearsPhoto = new ArrayList<Container>();
	private ArrayList<HashMap<String, Object>> mPhotoDateMonthsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateMonthsPhoto = new ArrayList<Container>();
	private ArrayList<HashMap<String, Object>> mPhotoDateDaysList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateDaysPhoto = new ArrayList<Container>();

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
		// Dispatches only on objectID. browseFlag and filter are not consulted, so metadata and
		// children requests receive the same listing.
		Log.e("TmContentDirectoryService", "OnBrowse");
		Log.e("ObjectID", "objectId is" + objectID);
		// "0" is the root object ID of the UPnP ContentDirectory. The fixed IDs are tested before
		// the generated lists, so a generated container whose ID equals one of these strings is
		// never reached.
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
			// Any other ID is looked up among the generated child containers, in this order: video
			// folders, video years, months, days, music albums, artists, then photo years, months,
			// days. The first list holding a matching ID decides the handler, so an ID shared by
			// two lists always goes to the earlier one.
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
			// An unknown ID yields null rather than an exception. This includes child IDs whose
			// lists were emptied by a later root or video-root browse.
			return null;
		}
	}

	private BrowseResult browseRoot() {
		// Every child-container list is emptied here. Any folder, date, album or artist ID handed
		// out earlier stops resolving in browseLocal until those lists are filled again.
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
		int num = 0;
		// A share value of "1" or "2" lists the category. Any other value, or none, leaves it out.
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
			result = new DIDLParser().generate(didl);
			// num counts the containers actually added, from 0 to 3. It is passed as both the
			// returned count and the total match count.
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
	 * Unlike browseRoot, this always lists all three category roots and ignores the share
	 * settings.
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
			// The 3 matches the three containers added above and must change with them.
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
		// Returns a single VideoItem only when exactly one MediaStore row has DATA equal to the
		// given path. Zero or several matches give null, as does a missing IP address or Context.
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
		// The Context comes from UpnpClient first, then SelectRenderActivity. If neither has one,
		// nothing can be queried.
		if (mContext == null) {
			mContext = SelectRenderActivity.getActivityContext();
		}
		if (mContext == null) {
			return null;
		}
		String selection = MediaStore.Video.Media.DATA + "=?";
		String[] selectionArgs = { String.valueOf(ifileData) };
		ContentResolver mResolver = mContext.getContentResolver();

		Cursor cur = null;
		try {
			cur = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
					selection, selectionArgs, null);
			int count = cur.getCount();
			Log.d("@@@@@@@@@@@@ queryVideo", "count ==" + count);
			// The finally block below still closes the cursor on this early return.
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
						// The file path becomes the URI path on this host's server port. Because a
						// host is given, the path must begin with '/' or the constructor throws
						// URISyntaxException.
						uri = new URI("http", null, ip,
								UpnpClientService.SERVER_PORT, data, null, null);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					// The MIME type is split at its first '/': "video/mp4" gives type "video" and
					// subtype "mp4". A value without '/' throws StringIndexOutOfBoundsException.
					Res res = new Res(new MimeType(type.substring(0,
							type.indexOf('/')), type.substring(type
							.indexOf('/') + 1)), size_int, uri.toString());
					res.setImportUri(uri);
					// Builds an H:M:S duration from milliseconds, without zero padding and with
					// seconds truncated. For example, 3723500 ms gives "1:2:3".
					String duration = durationLong / 3600000 + ":"
							+ durationLong % 3600000 / 60000 + ":"
							+ durationLong % 60000 / 1000;

					res.setDuration(duration);
					// The parent ID is always "video.all", whatever container the item is reached
					// through.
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
			// The 3 matches the three video sub-containers added above.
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
		// Pages through all videos. A negative index or a length of zero or less returns null
		// before any query is made.
		BrowseResult browseResult = null;
		if (index < 0 || length <= 0) {
			return null;
		}
		// Without an IP address no item URI can be built, so the query is skipped.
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
			// If index is at or past the row count, moveToPosition fails and an empty result with
			// a count of 0 is returned. The long index is cast to int here.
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
					// Stops after length items. With 10 rows, index 8 and length 5, only rows 8
					// and 9 are returned, and i ends at 2.
					if (i >= length) {
						break;
					}
				} while (cur.moveToNext()); // 遍历,下一条记录
			}
			String result = null;
			browseResult = null;

			try {
				result = new DIDLParser().generate(didl);
				// i is the number of items in this page. It is reported as both the returned count
				// and the total, not the full row count.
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
		// Lists every video row with no paging. Each item's URI points at this device's IP and
		// UpnpClientService.SERVER_PORT.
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
		// The cursor is closed as soon as the rows are read, before the DIDL is generated.
		cur.close();
		String result = null;
		browseResult = null;

		try {
			result = new DIDLParser().generate(didl);
			// i equals the number of rows read, so the total matches the items returned.
			browseResult = new BrowseResult(result, i, i);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return browseResult;
	}

}
