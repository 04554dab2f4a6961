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
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

/**
 * Serves the device's MediaStore audio as a UPnP ContentDirectory. Each item's resource is an HTTP
 * URI on this device's IP and UpnpClientService.SERVER_PORT, with the file's MediaStore path as
 * the URI path.
 */
public class TmContentDirectoryService extends AbstractContentDirectoryService {
    /**
     * Shared by all instances. browseMusicRoot lists the five child containers and takes its
     * counts from mMusicRoot, so these must be set before the root is browsed.
     */
    private static Container mMusicRoot = null;
    private static Container mMusicAll = null;
    private static Container mMusicAlbums = null;
    private static Container mMusicAritists = null;
    private static Container mMusicGenres = null;
    private static Container mMusicPlaylists = null;
    /**
     * Each HashMap list holds grouped rows (name, count, id), and the Container list next to it
     * holds the containers built from those rows. They are cleared together.
     */
    private ArrayList<HashMap<String, Object>> mVideoFoldersList = new ArrayList<>();
    private ArrayList<Container> mFoldersVideo = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> mVideoDateYearsList = new ArrayList<>();
    private ArrayList<Container> mDateYearsVideo = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> mVideoDateMonthsList = new ArrayList<>();
    private ArrayList<Container> mDateMonthsVideo = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> mVideoDateDaysList = new ArrayList<>();
    private ArrayList<Container> mDateDaysVideo = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> mMusicAlbumsList = new ArrayList<>();
    private ArrayList<Container> mAlbumsMusic = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> mMusicArtistsList = new ArrayList<>();
    private ArrayList<Container> mArtistsMusic = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> mPhotoDateYearsList = new ArrayList<>();
    private ArrayList<Container> mDateYearsPhoto = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> mPhotoDateMonthsList = new ArrayList<>();
    private ArrayList<Container> mDateMonthsPhoto = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> mPhotoDateDaysList = new ArrayList<>();
    private ArrayList<Container> mDateDaysPhoto = new ArrayList<>();


    /**
     * Returns the track whose MediaStore DATA path equals musicPath exactly. It returns null for
     * "http" paths, when there is no IP address or context, and when the match count is not
     * exactly 1.
     */
    public MusicTrack queryMusic(String musicPath){

        MusicTrack musicTrack = null;
        String ipAddress = null;
        // Only local file paths are looked up. Anything starting with "http" returns null before
        // MediaStore is touched.
        if (musicPath.startsWith("http")){
            return musicTrack;
        }
        else{
            ipAddress = getIpAddress();
            if (ipAddress == null){
                return musicTrack;
            }
        }
        // The activity contexts are used in turn to reach a ContentResolver. If neither is
        // available, nothing can be queried.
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
        // The path is passed as a selection argument rather than spliced into the clause, so
        // quotes or other special characters in it do not change the query.
        String sWhereClause =  MediaStore.Audio.Media.DATA + "=?";
        ContentResolver resolver = context.getContentResolver();

        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    sWhereClause, new String[] {musicPath}, null);

            count = cursor.getCount();
            Log.d("@@@@@@@@@@@@ queryMusic", "count ==" + count);
            // Zero matches and several matches both return null, so a path indexed twice counts as
            // not found.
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

            // Since the count is exactly 1 here, the loop body runs once and musicTrack ends up as
            // that single row.
            if( cursor.moveToFirst() ){
                do{
                    String id = cursor.getString(audioIdIndex);
                    String title = cursor.getString(audioTitleIdIndex);
                    String creator = cursor.getString(audioArtistIndex);
                    String restricted = cursor.getString(audioPathIndex);
                    String album = cursor.getString(audioAlbumIndex);
                    long date = cursor.getLong(audioDateIndex);
                    Log.d("date","date seconds --:" + date);
                    // DATE_ADDED is in seconds and Date takes milliseconds. For example,
                    // 1,500,000,000 s becomes 1,500,000,000,000 ms. The result is only logged.
                    long dateLong = date*1000;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String dateSring =format.format(new Date(dateLong));
                    Log.d("Content", "date is --: " + dateSring);
                    String type = cursor.getString(audioTypeIndex);
                    long size = cursor.getLong(audioSizeIndex);
                    long duration = cursor.getLong(audioDurationIndex);

                    URI uriPath = null;
                    try {
                        // The multi-argument URI constructor percent-encodes characters that are
                        // illegal in a path. For example, "/sdcard/a b.mp3" becomes
                        // "/sdcard/a%20b.mp3". Because a host is given, the path must start with
                        // '/'.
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

                    // The MIME type is split at its first '/', so "audio/mpeg" gives type "audio"
                    // and subtype "mpeg". A value with no '/' makes substring(0, -1) throw
                    // StringIndexOutOfBoundsException.
                    Res res = new Res(new MimeType(type.substring(0, type.indexOf('/')), type.substring(type.indexOf('/') +1)), size, uriPath.toString());
                    // The duration below has no zero padding. For example, 3,725,000 ms gives
                    // "1:2:5", and 59,999 ms gives "0:0:59".
                    res.setImportUri(uriPath);
                    // duration as hours:minutes:seconds
                    res.setDuration((duration / (60 * 60 * 1000)) + ":" + ((duration % (60 * 60 * 1000)) / (60 * 1000)) + ":" + (duration % (60 * 1000)) / 1000 );

                    // The ARTIST column fills both the creator and the artist arguments. The
                    // parent id is the fixed "music.all" container.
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
     * Returns the five fixed music containers in the order they are added. Every cached video,
     * music and photo list is cleared first, so later sub-browses start from empty lists.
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
            // Total and matched counts both come from mMusicRoot's child count, not from the
            // number of containers added above. If generate throws, the error is logged and null
            // is returned.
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
     * Lists every audio row in external storage as an item under "music.all". Both returned counts
     * equal the number of rows emitted. It returns null when there is no IP address or context.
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
            // No selection and no sort order are given, so rows come in whatever order the
            // provider returns them.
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
     * Paged variant: offset is a cursor row position and limit caps the number of items. Pages fit
     * together only if the provider returns rows in the same order on each fresh query.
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
            int audioIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int audioTitleIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int audioArtistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int audioPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int audioSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int audioDurationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int audioTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
            int audioAlbumIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            int audioDateIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);

            // For a negative offset, or one at or beyond the row count, moveToPosition fails and
            // the result is empty with both counts 0. For example, offset 10 with limit 5 yields
            // rows 10 to 14.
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

                    Res res = new Res(new MimeType(type.substring(0, type.indexOf('/')), type.substring(type.indexOf('/') +1)), size, uriPath.toString());
                    res.setImportUri(uriPath);
                    // duration as hours:minutes:seconds
                    res.setDuration((duration / (60 * 60 * 1000)) + ":" + ((duration % (60 * 60 * 1000)) / (60 * 1000)) + ":" + (duration % (60 * 1000)) / 1000 );

                    MusicTrack musicTrack = new MusicTrack( id, "music.all", title, creator, album, creator, res );
                    didl.addItem(musicTrack);

                    count++;
                    // The check comes after the increment, so a limit of 0 still returns one item
                    // when the offset is valid.
                    if (count >= limit){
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
            // Both counts are the size of this page, not the total number of audio rows.
            browseResult = new BrowseResult(didlParser.generate(didl), count, count);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return browseResult;
    }

    /**
     * Groups all audio rows by album name into one container each. The artist and album caches are
     * cleared first because both are rebuilt from fresh queries.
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
                    // A result of -1 is taken to mean no entry exists yet for this album name.
                    int pos = findIndexByName(album, "album", mMusicAlbumsList);
                    if (pos == -1){
                        HashMap<String,Object> map = new HashMap<String,Object>();
                        // Everything after the first ':' of this id is what browseMusicAlbum reads
                        // back as the album name.
                        map.put("id", "MUSIC_ALBUM" +":" + album);
                        map.put("album", album);
                        // The count is stored as a String, so each repeat parses it and writes it
                        // back. For example, "2" becomes "3".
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

        for(HashMap<String,Object> hm: mMusicAlbumsList){
            Container subContainer = new Container();
            subContainer.setId((String)hm.get("id"));
            subContainer.setParentID("music.albums");

            subContainer.setClazz(new DIDLObject.Class("object.container"));
            subContainer.setRestricted(true);
            subContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
            // The child count is left at 0 instead of the track total, which appears only in the
            // title.
            subContainer.setChildCount(0);
            // An album with three tracks is titled, for example, "Live(3)".
            subContainer.setTitle((String)hm.get("album")+"("+hm.get("num")+")");
            didl.addContainer(subContainer);

            mAlbumsMusic.add(subContainer);
        }

        BrowseResult browseResult = null;
        try {
            // Both counts equal the number of distinct album names found.
            browseResult = new BrowseResult(didlParser.generate(didl), mAlbumsMusic.size(), mAlbumsMusic.size());
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return browseResult;
    }

    /**
     * Lists the tracks of one album, taking the name from an id shaped like "MUSIC_ALBUM:<album>".
     */
    private BrowseResult browseMusicAlbum(String objectId)
    {
        // the album name itself may contain ':'
        String[] objectIdArray = objectId.split(":", 2);
        // "MUSIC_ALBUM:Best: Live" splits into "MUSIC_ALBUM" and "Best: Live". An id with no ':'
        // gives a one-element array, and index 1 throws ArrayIndexOutOfBoundsException.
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
        // Only exact, case-sensitive matches on the stored album name are returned. This is the
        // same value that went into the container id.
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

                    Res res = new Res(new MimeType(type.substring(0, type.indexOf('/')), type.substring(type.indexOf('/') +1)), size, uriPath.toString());
                    res.setImportUri(uriPath);
                    // duration as hours:minutes:seconds
                    res.setDuration((duration / (60 * 60 * 1000)) + ":" + ((duration % (60 * 60 * 1000)) / (60 * 1000)) + ":" + (duration % (60 * 1000)) / 1000 );

                    // The parent is the album container's own id, so these items point back to the
                    // container that was browsed rather than to "music.all".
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
            // Both counts equal the number of tracks found for this album.
            browseResult = new BrowseResult(didlParser.generate(didl), count, count);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return browseResult;
    }


}
