package com.alvovo.vadb.upnpclient.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Video.Media;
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
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * Serves the video part of a content directory as a tree: folders, or dates split into year, month
 * and day, with the videos as leaves. Each level is rebuilt from a fresh MediaStore query on every
 * browse.
 */
public class TmContentDirectoryService extends
		AbstractContentDirectoryService {

	/**
	 * Each level keeps a list of maps with "id", "num" and a name key, plus the containers built
	 * from it. All of these are instance state, replaced on each browse of that level or a level
	 * above it.
	 */
	private ArrayList<HashMap<String, Object>> mVideoFoldersList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mFoldersVideo = new ArrayList<Container>();
	private ArrayList<HashMap<String, Object>> mVideoDateYearsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateYearsVideo = new ArrayList<Container>();
	private ArrayList<HashMap<String, Object>> mVideoDateMonthsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateMonthsVideo = new ArrayList<Container>();
	private ArrayList<HashMap<String, Object>> mVideoDateDaysList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateDaysVideo = new ArrayList<Container>();

	private BrowseResult browseShareVideoFolders() {
		// clear the list
		mVideoFoldersList.clear();
		// The folder and date roots clear all eight lists, so nothing from an earlier browse of
		// either tree stays behind.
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

		// Falls back to the second activity's context. Without either context there is nothing to
		// query, so the browse returns null.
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
			// Throws IllegalArgumentException if the column is missing from the result.
			int dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);

			if (cursor.moveToFirst()) {
				do {
					// Get the field values
					String path = cursor.getString(dataColumn);
					// get the paths of the files
					String[] allPaths = path.split("/");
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
						// -1 means this name is not listed yet. The first file starts the count at
						// "1".
						if (idx == -1) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("folder", folders);
							item.put("id", "VIDEO_FOLDER:" + folders);
							item.put("num", "1");
							String temp = "";
							// With a single segment there is no parent name, so the title stays
							// empty. For "/sdcard/Movies/a.mp4" it is "Movies".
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
			// Only ids for which DLNAinfo.getParaBoolean returns true become containers. The
			// others are still counted in the list.
			if (DLNAinfo.getParaBoolean(id)) {
				// construct folders
				Container container = new Container();
				container.setId(id);
				container.setParentID("video.folders");
				container.setClazz(new DIDLObject.Class("object.container"));
				container.setRestricted(true);
				container.setWriteStatus(WriteStatus.NOT_WRITABLE);
				container.setChildCount(0);
				// The title shows the name and the file count, e.g. "Movies(3)".
				container.setTitle(name + "(" + num + ")");
				folderContent.addContainer(container);
				mFoldersVideo.add(container);
			}
		}

		// Any failure to build the DIDL gives null, the same as a missing context or IP address.
		try {
			// Both totals count every folder found, including those left out of the DIDL above.
			BrowseResult browseResult = new BrowseResult(new DIDLParser().generate(folderContent),
					mVideoFoldersList.size(), mVideoFoldersList.size());
			result = browseResult;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private BrowseResult browseShareVideoFolder(String objectID) {

		// Uses the second colon-separated segment, which is the folder string after the
		// "VIDEO_FOLDER:" prefix.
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
						// The count includes every file in the folder, even ones the DLNAinfo
						// check below leaves out of the DIDL.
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
								// The multi-argument URI constructor quotes characters such as
								// spaces in the file path.
								uri = new URI("http", null, ipAddress,
										UpnpClientService.SERVER_PORT, path, null, null);
							} catch (URISyntaxException e) {
								uri = null;
								e.printStackTrace();
							}

							// Splits the MIME type at its first '/', so "video/mp4" becomes
							// "video" and "mp4".
							Res res = new Res(new MimeType(ptype.substring(0,
									ptype.indexOf('/')), ptype
									.substring(ptype.indexOf('/') + 1)),
									psize, uri.toString());

							// Set Stream Uri
							res.setImportUri(uri);

							// Set Duration
							long pd1 = pduration / (3600 * 1000);// 小时
							long pd2 = (pduration % (3600 * 1000)) / (60 * 1000);// 分钟
							long pd3 = ((pduration % (3600 * 1000)) % (60 * 1000)) / 1000;// 秒

							// Splits the millisecond duration into hours, minutes and seconds
							// without zero padding. 3723000 ms gives "1:2:3".
							res.setDuration(pd1 + ":" + pd2 + ":" + pd3);
							// The item's parent is the requested folder id, which places it under
							// that container.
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
					// DATE_TAKEN is in milliseconds since the epoch. The year comes from the
					// device's default time zone, so videos near a year boundary can group
					// differently on different devices.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
					String year = sdf.format(new Date(date));

					// find it in the year list
					int idx = findIndexByName(year, "year", mVideoDateYearsList);
					if (idx == -1) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("year", year);
						// The date ids carry the formatted value after the colon. Later levels
						// read it back with split(":")[1].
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
			// Unlike the folder root, these totals count only the containers that passed the
			// DLNAinfo check.
			BrowseResult browseResult = new BrowseResult(new DIDLParser().generate(folderContent),
					mDateYearsVideo.size(), mDateYearsVideo.size());
			result = browseResult;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private BrowseResult browseShareVideoByYear(String objectID) {
		String date = objectID.split(":")[1];
		// Browsing a year rebuilds the month level and drops the day level, which belonged to the
		// previous month.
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
					// A "yyyy-MM" string contains the requested "yyyy" only when its year matches,
					// so this keeps the months of that year.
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
			if (DLNAinfo.getParaBoolean(id)) {
				// construct folders
				Container container = new Container();
				container.setId(id);
				// Months point back at the year container that was browsed, not at a fixed root
				// id.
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

	private BrowseResult browseShareVideoByMonth(String objectID) {
		String date = objectID.split(":")[1];
		// clear the list
		mVideoDateDaysList.clear();
		// Only the day level below this month is reset. The year and month lists stay as the
		// client last browsed them.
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
					// A "yyyy-MM-dd" string contains the requested "yyyy-MM" when the month
					// matches, so only days of that month are counted.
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
					// The day level uses an exact match against "yyyy-MM-dd", formatted in the
					// same default time zone as the day containers.
					if (date.equals(selectDate)) {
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

}
