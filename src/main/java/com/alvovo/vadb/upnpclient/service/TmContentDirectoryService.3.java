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
 * Content directory that exposes MediaStore videos in two trees: by folder, and by date as year,
 * then month, then day. Each browse re-queries MediaStore and rebuilds the cached lists for its
 * level.
 */
public class TmContentDirectoryService extends AbstractContentDirectoryService {
    private ArrayList<HashMap<String,Object>> mVideoFoldersList = new ArrayList<HashMap<String,Object>>();
    private ArrayList<Container> mFoldersVideo = new ArrayList<Container>();

    private ArrayList<HashMap<String,Object>> mVideoDateYearsList = new ArrayList<HashMap<String,Object>>();
    private ArrayList<Container> mDateYearsVideo = new ArrayList<Container>();

    private ArrayList<HashMap<String,Object>> mVideoDateMonthsList = new ArrayList<HashMap<String,Object>>();
    private ArrayList<Container> mDateMonthsVideo = new ArrayList<Container>();

    private ArrayList<HashMap<String,Object>> mVideoDateDaysList = new ArrayList<HashMap<String,Object>>();
    private ArrayList<Container> mDateDaysVideo = new ArrayList<Container>();

    /**
     * Lists one container per distinct folder that holds videos, titled "name(count)". It returns
     * null when no context is available or the DIDL text cannot be generated.
     */
    private BrowseResult browseVideoFolders() {

        // The folder and date views share this cached state, so a top-level browse resets every
        // level, not only its own.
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

        // The context is taken from UpnpClient first and from SelectRenderActivity if that is
        // null. Without either, there is no ContentResolver and the browse returns null.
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
            int cDATA = cursor.getColumnIndexOrThrow(proj[0]);

            if(cursor.moveToFirst())
            {
                do{
                    String path = cursor.getString(cDATA);

                    // put folder
                    String[] pathSplit = path.split("/");
                    int len = pathSplit.length;
                    // A path made only of slashes splits into an empty array, and that row is
                    // skipped. A path with no slash gives length 1, so its folder and title are
                    // both empty.
                    if (len > 0) {
                        String folder = "";
                        // Joins every segment except the file name, each with a leading slash. For
                        // "/sdcard/Movies/a.mp4" the split is ["", "sdcard", "Movies", "a.mp4"],
                        // so folder becomes "//sdcard/Movies" and the title below becomes
                        // "Movies".
                        for (int i = 0; i < len-1; i++) {
                            folder += "/" + pathSplit[i];
                        }

                        // A result of -1 means this folder has no entry yet. Otherwise the
                        // existing entry's count is raised.
                        int index = findIndexByName(folder, "folder", mVideoFoldersList);
                        if (index == -1) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("folder", folder);
                            map.put("id", "VIDEO_FOLDER:" + folder);
                            // Counts are kept as strings and parsed on every increment. The title
                            // later shows them, as in "Movies(3)".
                            map.put("num", "1");
                            String title = "";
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

        for (HashMap<String, Object> map: mVideoFoldersList) {
            String id = (String) map.get("id");
            String title = (String) map.get("title");
            String num = (String) map.get("num");
            Container container = new Container();
            container.setId(id);
            // Folder containers all share this fixed parent id. The item ids start with
            // "VIDEO_FOLDER:" followed by the folder path.
            container.setParentID("video.folders");
            container.setClazz(new DIDLObject.Class("object.container"));
            container.setRestricted(true);
            container.setWriteStatus(WriteStatus.NOT_WRITABLE);
            container.setChildCount(0);
            container.setTitle(title + "(" + num + ")");
            didl.addContainer(container);

            mFoldersVideo.add(container);

        }

        BrowseResult result = null;
        try {

            // Every container goes into one response, so the returned and total counts are the
            // same. No paging is done.
            result = new BrowseResult(new DIDLParser().generate(didl),
                    mVideoFoldersList.size(), mVideoFoldersList.size());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Lists the videos whose parent folder equals the folder named in objectId. Each item points
     * at an HTTP URL on this device's address and SERVER_PORT, with the file path as the URL path.
     */
    private BrowseResult browseVideoFolder(final String objectId) {
        // The folder is the text between the first and second colon of the id built in
        // browseVideoFolders.
        String folder = objectId.split(":")[1];

        String ip = getIpAddress();
        // Without a local address no item URL can be built, so the browse returns null.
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
            // Each index is looked up by the projection entry it names, so the proj order and
            // these proj[n] references must change together. A missing column throws
            // IllegalArgumentException.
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
                        // This uses the same joining loop as browseVideoFolders, so the result
                        // matches the text stored after "VIDEO_FOLDER:" character for character,
                        // including the doubled leading slash.
                        for (int i = 0; i < pathSplit.length - 1; i++) {
                            folderName += "/" + pathSplit[i];
                        }
                    }

                    Log.d("Content", "folder is --: " + folderName);

                    if (!folderName.equals(folder)) {
                        // Inside a do-while, continue jumps to the loop condition, so moveToNext
                        // still runs and rows from other folders are skipped without ending the
                        // loop.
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
                        // The file path goes into the URI as its path component, with scheme http,
                        // the local ip and SERVER_PORT, and no query or fragment.
                        u = new URI("http", null, ip, UpnpClientService.SERVER_PORT, path, null, null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    /********mime type********/
                    final MimeType mimeType = new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1));

                    Res res = new Res(mimeType, size, u.toString());
                    res.setImportUri(u);
                    // DURATION is in milliseconds and is written as h:m:s without zero padding.
                    // For example, 3723000 gives "1:2:3".
                    res.setDuration(duration / 3600000 + ":" + (duration % 3600000) / 60000 + ":" + (duration % 60000) / 1000);

                    // Items take objectId as their parent, so a client can return to the container
                    // it browsed.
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
            // numFile counts only the rows that passed the filter, which equals the number of
            // items added.
            result = new BrowseResult(new DIDLParser().generate(didl), numFile, numFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Groups all videos by the year of DATE_TAKEN and returns one "yyyy(count)" container per
     * year, parented under "video.bydate".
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
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
                    // DATE_TAKEN is in epoch milliseconds. SimpleDateFormat uses the default time
                    // zone, so the bucket a video falls into depends on the device's zone setting.
                    String dateString = formatter.format(new Date(dateTaken));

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
     * Groups videos into "yyyy-MM" containers for the year named in objectId. Each container is a
     * child of that year's id.
     */
    private BrowseResult browseVideoByYear(String objectId) {
        String year = objectId.split(":")[1];

        // Only the levels below the year are reset, so the cached year list from browseVideoByDate
        // stays as it was.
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

                    // The match is a substring test on the "yyyy-MM" text, not a comparison of the
                    // year field alone.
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
     * Groups videos into "yyyy-MM-dd" containers for the month named in objectId. Each container
     * is a child of that month's id.
     */
    private BrowseResult browseVideoByMonth(String objectId) {
        String monthTest = objectId.split(":")[1];

        // Only the day level is reset. Year and month lists remain from the earlier browses.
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

                    // The match is a substring test on the "yyyy-MM-dd" text against the "yyyy-MM"
                    // part of the month id.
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
     * Lists the videos whose DATE_TAKEN, formatted as yyyy-MM-dd, equals the day named in
     * objectId. Item URLs are built the same way as in browseVideoFolder.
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

                    // Day items need an exact match on the formatted date. Rows from other days
                    // still advance the cursor through the while condition.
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
}
