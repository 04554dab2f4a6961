package com.alvovo.vadb.upnpclient.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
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
 * Content directory that groups the device's external image store by date taken, year then month
 * then day, and lists the images of one day. Each level queries the media store again.
 */
public class TmContentDirectoryService extends AbstractContentDirectoryService {
	/**
	 * Each level keeps a list of maps holding a key, the object id and the count as a decimal
	 * string. It also keeps the containers built from them, in first-seen cursor order.
	 */
	private ArrayList<HashMap<String, Object>> mPhotoDateYearsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateYearsPhoto = new ArrayList<Container>();
	
	private ArrayList<HashMap<String, Object>> mPhotoDateMonthsList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateMonthsPhoto = new ArrayList<Container>();
	
	private ArrayList<HashMap<String, Object>> mPhotoDateDaysList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Container> mDateDaysPhoto = new ArrayList<Container>();
	
	

	/**
	 * Builds the top level: one container per year, titled with its photo count, for example
	 * "2014(37)".
	 */
	private BrowseResult browsePhotoByDate() {
		BrowseResult result = null;
		Context context = null;
		
		// Uses whichever activity context is available. If neither is, the method returns null.
		if((context = UpnpClient.getActivityContext())==null){
			context = SelectRenderActivity.getActivityContext();
		}
		
		// A fresh top-level browse also clears the month and day levels, since they were derived
		// from an earlier pass.
		mPhotoDateYearsList.clear();
		mDateYearsPhoto.clear();
		mPhotoDateMonthsList.clear();
		mDateMonthsPhoto.clear();
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		
		Cursor cur = null;
		String[] columns = new String[] { Media.DATE_TAKEN };

		if (context == null) {
			Log.d("ContentDirectory", "context is null");
			return result;
		}

		DIDLContent didl = new DIDLContent();
		ContentResolver cr = context.getContentResolver();
		try {
			cur = cr.query(Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, null);
			int photoTakenCol = cur.getColumnIndexOrThrow(Media.DATE_TAKEN);
			if (cur.moveToFirst()) {
				do {
					long takenDate = cur.getLong(photoTakenCol);
					SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
					String year = yearFormat.format(new Date(takenDate));
					// A missing or zero taken time reads as the epoch, so these photos are grouped
					// under "Unknown" rather than 1970.
					if (year.equals("1970")) {
						year = "Unknown";
					}
					int index;
					// -1 means this key has no entry yet; the first photo starts the count at "1".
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
						// The count is kept as a string, so it is parsed, incremented and written
						// back: "4" becomes "5".
						map.put("num",
								Integer.toString(Integer.parseInt((String) map
										.get("num")) + 1));
					}

				} while (cur.moveToNext());
			}
		} finally {
			// The cursor is closed even when reading a column throws.
			if (cur != null)
				cur.close();
		}

		for (HashMap<String, Object> map : mPhotoDateYearsList) {
			String id = (String) map.get("id");
			String year = (String) map.get("year");
			String num_str = (String) map.get("num");
			Container folder = new Container();
			folder.setId(id);
			folder.setParentID("photo.bydate");
			folder.setClazz(new DIDLObject.Class("object.container"));
			folder.setRestricted(true);
			folder.setWriteStatus(WriteStatus.NOT_WRITABLE);
			folder.setChildCount(0);
			folder.setTitle(year + "(" + num_str + ")");
			didl.addContainer(folder);
			mDateYearsPhoto.add(folder);
		}

		// No paging: returned and total counts are both the container count.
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
	 * The text after the first ':' of the id is the year key, for example "2014" or "Unknown". An
	 * id without ':' throws.
	 */
	private BrowseResult browsePhotoByYear(String objectId) {
		BrowseResult result = null;
		String year = objectId.split(":")[1];
		mPhotoDateMonthsList.clear();
		mDateMonthsPhoto.clear();
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		Cursor cur = null;
		String[] columns = new String[] { Media.DATE_TAKEN };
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
			int photoTakenCol = cur.getColumnIndexOrThrow(Media.DATE_TAKEN);
			if (cur.moveToFirst()) {
				do {
					long takenDate = cur.getLong(photoTakenCol);
					SimpleDateFormat yearFormat = new SimpleDateFormat(
							"yyyy-MM");
					String month = yearFormat.format(new Date(takenDate));
					// Uses the same 1970 to "Unknown" mapping as the year level, so "Unknown-01"
					// still contains the key "Unknown".
					month = month.replace("1970", "Unknown");
					// Substring match on "yyyy-MM". The month part is always two digits, so only
					// the year part can match a four-character key.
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
	 * Same as the year level one step down. The key after ':' is "yyyy-MM", matched against each
	 * photo's "yyyy-MM-dd".
	 */
	private BrowseResult browsePhotoByMonth(String objectId) {
		BrowseResult result = null;
		String month = objectId.split(":")[1];
		mPhotoDateDaysList.clear();
		mDateDaysPhoto.clear();
		Cursor cur = null;
		String[] columns = new String[] { Media.DATE_TAKEN };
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
			int audioTakenCol = cur.getColumnIndexOrThrow(Media.DATE_TAKEN);
			if (cur.moveToFirst()) {
				do {
					long takenDate = cur.getLong(audioTakenCol);
					SimpleDateFormat monthFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					String day = monthFormat.format(new Date(takenDate));
					day = day.replace("1970", "Unknown");
					if (day.contains(month)) {
						int index;
						if (-1 == (index = findIndexByName(day, "day",
								mPhotoDateDaysList))) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("day", day);
							// The text after ':' becomes the day key that browsePhotoByDay
							// compares against.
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
	 * Lists the images whose formatted taken date equals the day key exactly. Each image is served
	 * over HTTP from this device's address.
	 */
	private BrowseResult browsePhotoByDay(String objectId) {
		BrowseResult result = null;
		String day = objectId.split(":")[1];
		String ipaddr = getIpAddress();
		// Without a local address no resource URI can be built, so nothing is returned.
		if (ipaddr == null)
			return result;
		Context context = null;
		
		if((context = UpnpClient.getActivityContext())==null){
			context = SelectRenderActivity.getActivityContext();
		}

		String[] columns = new String[] { Media._ID, Media.TITLE, Media.DATA,
				Media.MIME_TYPE, Media.SIZE, Media.DATE_TAKEN };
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
			int audioIdCol = cur.getColumnIndexOrThrow(Media._ID);
			int audioTitleCol = cur.getColumnIndexOrThrow(Media.TITLE);
			int audioDataCol = cur.getColumnIndexOrThrow(Media.DATA);
			int audioSizeCol = cur.getColumnIndexOrThrow(Media.SIZE);
			int audioMineTypeCol = cur.getColumnIndexOrThrow(Media.MIME_TYPE);
			int photoTakenCol = cur.getColumnIndexOrThrow(Media.DATE_TAKEN);
			if (cur.moveToFirst()) {
				do {
					long takenDate = cur.getLong(photoTakenCol);
					SimpleDateFormat monthFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					String this_day = monthFormat.format(new Date(takenDate));
					this_day = this_day.replace("1970", "Unknown");
					if (this_day.equals(day)) {
						// Counts the items added; it is reported as both returned and total
						// matches.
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
						// The MIME type is split at its first '/': "image/jpeg" gives type "image"
						// and subtype "jpeg".
						Res audioRes = new Res(
								new MimeType(
										audioMimeType.substring(0,
												audioMimeType.indexOf('/')),
										audioMimeType.substring(
												audioMimeType.indexOf('/') + 1,
												audioMimeType.length())),
								Long.valueOf(audioSize), uri.toString());
						audioRes.setImportUri(uri);

						// The media store row id becomes the item id, and the day container's id
						// becomes its parent.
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

}
