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
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

/**
 * Content Directory service that builds DIDL-Lite browse results for shared music straight from
 * the Android MediaStore on each request. Track resources point at an HTTP URL on this device's
 * address and UpnpClientService.SERVER_PORT.
 */
public class TmContentDirectoryService extends AbstractContentDirectoryService {
    /**
     * These static root containers are read by browseShareMusicRoot without null checks, so they
     * must be assigned before the first browse.
     */
    private static Container mMusicRoot=null;
    private static Container mMusicAll=null;
    private static Container mMusicAlbums=null;
    private static Container mMusicAritists=null;
    private static Container mMusicGenres=null;
    private static Container mMusicPlaylists=null;
    /**
     * Each list of HashMaps pairs with the Container list after it. Lists are rebuilt on a browse,
     * so their contents last only until the next rebuild.
     */
    private ArrayList< HashMap<String,Object> > mVideoFoldersList = new ArrayList<>();
    private ArrayList< Container > mFoldersVideo = new ArrayList<>();
    private ArrayList< HashMap<String,Object> > mVideoDateYearsList = new ArrayList<>();
    private ArrayList< Container > mDateYearsVideo = new ArrayList<>();
    private ArrayList< HashMap<String,Object> > mVideoDateMonthsList = new ArrayList<>();
    private ArrayList< Container > mDateMonthsVideo = new ArrayList<>();
    private ArrayList< HashMap<String,Object> > mVideoDateDaysList = new ArrayList<>();
    private ArrayList< Container > mDateDaysVideo = new ArrayList<>();

    private ArrayList< HashMap<String,Object> >  mMusicAlbumsList = new ArrayList<>();
    private ArrayList< Container > mAlbumsMusic = new ArrayList<>();

    private ArrayList< HashMap<String,Object> >  mMusicArtistsList = new ArrayList<>();
    private ArrayList< Container > mArtistsMusic = new ArrayList<>();

    private ArrayList< HashMap<String,Object> >  mPhotoDateYearsList = new ArrayList<>();
    private ArrayList< Container > mDateYearsPhoto = new ArrayList<>();
    private ArrayList< HashMap<String,Object> >  mPhotoDateMonthsList = new ArrayList<>();
    private ArrayList< Container > mDateMonthsPhoto = new ArrayList<>();
    private ArrayList< HashMap<String,Object> >  mPhotoDateDaysList = new ArrayList<>();
    private ArrayList< Container > mDateDaysPhoto = new ArrayList<>();

    //--------------------BROWSE MUSIC-----------------------------------
    private BrowseResult browseShareMusicRoot() {
        // Browsing the root empties every cached grouping, so each category's next browse starts
        // from empty lists.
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
        // A top-level container is listed only when DLNAinfo.getParaBoolean is true for its id.
        // Hidden ones are still counted in the child count passed below.
        if(DLNAinfo.getParaBoolean(mMusicAll.getId())) didl.addContainer(mMusicAll);
        if(DLNAinfo.getParaBoolean(mMusicAlbums.getId())) didl.addContainer(mMusicAlbums);
        if(DLNAinfo.getParaBoolean(mMusicAritists.getId())) didl.addContainer(mMusicAritists);
        if(DLNAinfo.getParaBoolean(mMusicGenres.getId())) didl.addContainer(mMusicGenres);
        if(DLNAinfo.getParaBoolean(mMusicPlaylists.getId())) didl.addContainer(mMusicPlaylists);

        BrowseResult result = null;
        try {
            // The Cling BrowseResult takes the DIDL XML, then the number returned, then the total
            // matches. Both counts here come from mMusicRoot.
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
     * Returns up to maxrslt tracks starting at row firstrslt of the unsorted MediaStore audio
     * query. Returns null if there is no local address or Activity context.
     */
    private BrowseResult browseShareMusicAll(long firstrslt, long maxrslt) {
        String localhost=getIpAddress();
        if (localhost == null) {
            return null;
        }

        // The Context is only needed to reach the ContentResolver. The UpnpClient activity is
        // tried first, then SelectRenderActivity.
        Context context = UpnpClient.getActivityContext();
        if(context == null) context = SelectRenderActivity.getActivityContext();

        if(context == null) {
            Log.d("ContentDirectory","context is null");
            return null;
        }

        DIDLContent didl = new DIDLContent();

        Cursor audioCursor = null;
        int cnt=0;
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

            int audioidColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int audiotitleColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int audioartistColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int audiodataColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int audiosizeColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int audiodurationColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int audiomimeTypeColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
            int audioalbumColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            int audiodateColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);

            // If firstrslt is at or past the end of the cursor, moveToPosition fails and the
            // result is empty, with a count of 0.
            if (audioCursor.moveToPosition((int) firstrslt)) {
                do {
                    String audioid = audioCursor.getString(audioidColumn);
                    String audiotitle = audioCursor.getString(audiotitleColumn);
                    String audioartist = audioCursor.getString(audioartistColumn);
                    String audiodata = audioCursor.getString(audiodataColumn);
                    String audioalbum = audioCursor.getString(audioalbumColumn);

                    // In a do/while, continue still runs moveToNext(), so a skipped track advances
                    // the cursor without counting toward maxrslt.
                    if (!DLNAinfo.getParaBoolean(audioid)) continue;

                    long dateseconds=audioCursor.getLong(audiodateColumn);
                    Log.d("date","date seconds --:"+dateseconds);
                    // DATE_ADDED is stored in seconds and Date expects milliseconds. For example,
                    // 1,000,000 s becomes 1,000,000,000 ms. The formatted date is only logged.
                    long datatest=dateseconds*1000;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String sd = sdf.format(new Date(datatest));
                    Log.d("Content","date is --: "+sd);

                    String audiomimeType=audioCursor.getString(audiomimeTypeColumn);
                    long audiosize=audioCursor.getLong(audiosizeColumn);
                    long audioduration=audioCursor.getLong(audiodurationColumn);


                    URI MusicAudioUri=null;
                    try {
                        // The path is the file's absolute path from DATA. This multi-argument URI
                        // constructor percent-encodes characters that are illegal in a path, such
                        // as spaces.
                        MusicAudioUri=new URI("http",null,localhost, UpnpClientService.SERVER_PORT,audiodata,null,null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    // The MIME string must contain '/'. For example, "audio/mpeg" splits into type
                    // "audio" and subtype "mpeg".
                    Res MusicAudioRes=new Res(new MimeType(audiomimeType.substring(0,audiomimeType.indexOf('/')),audiomimeType.substring(audiomimeType.indexOf('/')+1)),audiosize,MusicAudioUri.toString());
                    MusicAudioRes.setImportUri(MusicAudioUri);
                    // The duration is in milliseconds and is written as H:M:S without zero
                    // padding. For example, 3,725,000 ms gives "1:2:5".
                    MusicAudioRes.setDuration(audioduration/3600000+":"+audioduration%3600000/60000+":"+audioduration%60000/1000);

                    // The parent id is the fixed string "music.all". The artist value fills both
                    // the creator and artist arguments.
                    MusicTrack musicTrack=new MusicTrack(audioid,"music.all",audiotitle,audioartist,audioalbum,audioartist,MusicAudioRes);
                    didl.addItem(musicTrack);
                    cnt++;

                    // cnt is incremented only for tracks that were added, so at most maxrslt items
                    // are returned once maxrslt is at least 1.
                    if (cnt >= maxrslt) {
                        break;
                    }
                }
                while (audioCursor.moveToNext());
            }

        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws for a missing column.
            if (audioCursor != null) {
                audioCursor.close();
            }
        }

        BrowseResult result = null;
        try {
            // Both the returned and total counts are the number of tracks in this page, not the
            // size of the whole library.
            result = new BrowseResult(
                    new DIDLParser().generate(didl), cnt, cnt
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Groups every audio row by ALBUM and lists one container per album, with the track count
     * shown in its title.
     */
    private BrowseResult browseShareMusicAlbums() {
        // The album and artist lists are both cleared so counts do not build up across repeated
        // browses.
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

                    // An index of -1 means the list has no entry for this album yet, so a new
                    // entry starts at "1". Otherwise the stored string count is parsed and
                    // increased, for example "3" becomes "4".
                    int idx=findIndexByName(audioalbum, "album",mMusicAlbumsList);
                    if(idx == -1) {
                        HashMap<String,Object> map=new HashMap<String,Object>();
                        // The container id is "MUSIC_ALBUM:" plus the album name.
                        // browseShareMusicAlbum splits this id on ':' to get the name back.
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
            // Albums that fail the DLNAinfo check are left out of both the DIDL and mAlbumsMusic,
            // so the size reported below counts only albums that are shown.
            if(!DLNAinfo.getParaBoolean((String)(map.get("id")))) continue;
            c.setParentID("music.albums");
            c.setClazz(new DIDLObject.Class("object.container"));
            c.setRestricted(true);
            c.setWriteStatus(WriteStatus.NOT_WRITABLE);
            c.setChildCount(0);
            // For example, an album "Live" with 4 tracks gets the title "Live(4)".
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
     * Lists the tracks of one album, given a container id of the form "MUSIC_ALBUM:<name>".
     */
    private BrowseResult browseShareMusicAlbum(final String parentmusicalbum) {
        String ma[]=parentmusicalbum.split(":");
        // Only the text between the first ':' and any following ':' is used as the album name.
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

                    // cnt is incremented before the DLNAinfo check, so it counts every row that
                    // matches the album.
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
                    Res MusicAudioRes=new Res(new MimeType(audiomimeType.substring(0,audiomimeType.indexOf('/')),audiomimeType.substring(audiomimeType.indexOf('/')+1)),audiosize,MusicAudioUri.toString());
                    MusicAudioRes.setImportUri(MusicAudioUri);
                    MusicAudioRes.setDuration(audioduration/3600000+":"+audioduration%3600000/60000+":"+audioduration%60000/1000);

                    // The track's parent id is the album container id that was passed in, which
                    // ties it to the container being browsed.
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
     * Same grouping as browseShareMusicAlbums, but keyed on ARTIST, with container ids of the form
     * "MUSIC_ARTIST:<name>".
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

                    // An index of -1 starts a new artist entry with a count of "1". Otherwise the
                    // stored string count is increased by one.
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
            // Artists that fail the DLNAinfo check are not added to mArtistsMusic, so they are not
            // included in the reported size.
            if(!DLNAinfo.getParaBoolean((String)(map.get("id")))) continue;
            c.setParentID("music.artists");
            c.setClazz(new DIDLObject.Class("object.container"));
            c.setRestricted(true);
            c.setWriteStatus(WriteStatus.NOT_WRITABLE);
            c.setChildCount(0);
            // For example, an artist "Band" with 2 tracks gets the title "Band(2)".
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
     * Lists the tracks of one artist, given a container id of the form "MUSIC_ARTIST:<name>".
     */
    private BrowseResult browseShareMusicArtist(final String parentmusicartist) {
        String ma[]=parentmusicartist.split(":");
        // Only the text between the first ':' and any following ':' is used as the artist name.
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

                    // cnt is incremented before the DLNAinfo check, so it counts every row that
                    // matches the artist.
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
                    Res MusicAudioRes=new Res(new MimeType(audiomimeType.substring(0,audiomimeType.indexOf('/')),audiomimeType.substring(audiomimeType.indexOf('/')+1)),audiosize,MusicAudioUri.toString());
                    MusicAudioRes.setImportUri(MusicAudioUri);
                    MusicAudioRes.setDuration(audioduration/3600000+":"+audioduration%3600000/60000+":"+audioduration%60000/1000);

                    // The track's parent id is the artist container id that was passed in, and the
                    // artist value again fills both the creator and artist arguments.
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
}
