package com.alvovo.vadb.upnpclient.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.util.Log;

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

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * Nothing is cached between calls apart from the grouping lists, so every browse call queries
 * MediaStore again and picks up media added since the previous call.
 */
public class BrowseLocalMedia {
    /**
     * These are used as the parent id of every object a listing emits: music.all for
     * browseMusicAll tracks, video.all for videos, and music.albums or music.artists for the
     * grouping containers.
     */
    private static final String MUSIC_ALBUMS="music.albums";
    private static final String MUSIC_ALL="music.all";
    private static final String VIDEO_ALL="video.all";
    private static final String MUSIC_ARTISTS="music.artists";
    
    
    /**
     * Supplies the ContentResolver for every MediaStore query and the Wi-Fi and connectivity
     * system services read by getIpAddress.
     */
    Activity mContext;
    
    /**
     * Holds one map per distinct album, with keys id, album and num, where num is the track count
     * kept as a decimal string. browseMusicAlbums clears and refills it, and findIndexByName
     * searches it.
     */
    private ArrayList<HashMap<String, Object>> mMusicAlbumsList = new ArrayList<HashMap<String, Object>>();
    /**
     * Holds the containers built from mMusicAlbumsList, in the same order; its size is reported as
     * both counts of the album BrowseResult.
     */
    private ArrayList<Container> mAlbumsMusic =new ArrayList<Container>();
    
    /**
     * Holds one map per distinct artist, with keys id, artist and num, filled the same way as the
     * album list but by browseMusicArtists.
     */
    private ArrayList<HashMap<String, Object>> mMusicArtistsList = new ArrayList<HashMap<String, Object>>();
    /**
     * Holds the artist containers, whose size gives both counts of the artist BrowseResult.
     */
    private ArrayList<Container> mArtistsMusic =new ArrayList<Container>();
    
    public BrowseLocalMedia(Activity act){
    	mContext = act;
    }
    /**
     * Lists all local videos as DIDL items
     * return a BrowseResult object, or null if there is no IP address
     * **/
    public BrowseResult browseVideoAll(){
    	// Without a device address no resource URL can be built, so the whole listing returns null
    	// instead of items without links.
    	String urlAddress =getIpAddress();
    	if (urlAddress ==null ){
    		return null;
    	}
    	   
    	String[] projection ={ 
    			MediaStore.Video.Media._ID,  
                MediaStore.Video.Media.TITLE,   
                MediaStore.Video.Media.DATA,  
                MediaStore.Video.Media.ARTIST, 
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION
    			};
        
      
        DIDLContent didl = new DIDLContent();
        int videoCount=0;
        ContentResolver cr = mContext.getContentResolver(); 
        
        // There is no selection and no sort order, so every video on external storage is listed in
        // the provider's default order.
        Cursor cursor = cr.query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
                                 projection, null, null, null);    
        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);  
        int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
        int artistColumn=cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST); 
        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore
                        .Video.Media.DATA); 
        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);  
        int durationColumn=cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);  
        int mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
        int dateColumn=cursor.getColumnIndexOrThrow( MediaStore.Video.Media.DATE_TAKEN); 
         
       // On an empty table moveToFirst returns false, which leaves didl empty and videoCount at 0;
       // the result is then a valid empty listing.
       if (cursor.moveToFirst()) {  
            do {   
            	URI url =null;
                String id = cursor.getString(idColumn);
                Log.d("ContentDirect","id is --:"+id);
                String title = cursor.getString(titleColumn);
                String artist = cursor.getString(artistColumn);
                String path = cursor.getString(pathColumn);
                long datel = cursor.getLong(dateColumn);  
                Date date = new Date(datel);  
                SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd"); 
                String strDate = format.format(date);
                String mimetype = cursor.getString(mimeColumn);
                long size = cursor.getLong(sizeColumn); 
                long duration = cursor.getLong(durationColumn); 
               
                try {
                	 // The seven-argument URI constructor quotes characters that are illegal in a
                	 // path, so a space becomes %20. Because a host is given, a path that does not
                	 // start with a slash makes it throw URISyntaxException.
                	 url =new URI("http",null,urlAddress,UpnpClientService.SERVER_PORT,path, null,null);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
                // The MIME string is split at its first slash: video/mp4 becomes type video and
                // subtype mp4. The row's size becomes the resource's size attribute.
                Res res = new Res(new MimeType(
                 		mimetype.substring(0,mimetype.indexOf('/')),
                 		mimetype.substring(mimetype.indexOf('/')+1)),
                 		size, url.toString());
                res.setImportUri(url);
                // The duration in milliseconds becomes h:m:s without zero padding. For example,
                // 3725000 gives 3725000/3600000 = 1 hour, 125000/60000 = 2 minutes and 5000/1000 =
                // 5 seconds, so the result is 1:2:5.
                res.setDuration(duration/3600000 + ":" + duration%3600000/60000+":"+duration%60000/1000);
                // The MediaStore row _ID becomes the DIDL item id under parent video.all, and the
                // artist column is passed as the item's creator.
                VideoItem item = new VideoItem( id,VIDEO_ALL, title,
                		artist, res);
                didl.addItem(item);
                videoCount++;
                                 
            }while (cursor.moveToNext());  
        }  
       cursor.close();
         
       BrowseResult result =null;
       try{
    	   // generate serialises the DIDL tree to XML. All rows are returned in one page, so
    	   // videoCount serves as both the number returned and the total matches. Any
    	   // serialisation failure makes the method return null.
    	   result = new BrowseResult(new DIDLParser().generate(didl),videoCount, videoCount);
       }catch(Exception e){
    	   e.printStackTrace();
    	   return null;		  
       }
      
       return result;
    }
    
    
    /**
     * Lists all local music tracks as DIDL items
     * return a BrowseResult object, or null if there is no IP address
     * **/
    public BrowseResult browseMusicAll(){
    	Log.e("$$$$$$$$$$","browseMusicAll...");
    	String urlAddress =getIpAddress();
    	if (urlAddress ==null){
    		return null;
    	}
    	
    	DIDLContent didl = new DIDLContent();
    	
    	int musicCount= 0;
    	Cursor cursor=null;
    	String[] projection={ 
    			MediaStore.Audio.Media._ID,  
                MediaStore.Audio.Media.TITLE,   
                MediaStore.Audio.Media.DATA,  
                MediaStore.Audio.Media.ARTIST, 
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM
                };
        ContentResolver cr = mContext.getContentResolver();     
        
        try{
            // This is the same full scan as browseVideoAll, but over the audio table. The finally
            // block releases the cursor even when a column lookup throws.
            cursor = cr.query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                    projection, null, null, null);            
		       int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);  
		       int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		       int artistColumn=cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST); 
		       int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA); 
		       int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);  
		       int durationColumn=cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);  
		       int mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
		       int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
		       // The date column is taken from the video constants; the audio and video DATE_ADDED
		       // constants both name the shared media column date_added.
		       int dateColumn=cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
		       		       
		       if (cursor.moveToFirst()) {  
		           do {   
		        	   URI url =null;  
		               String id = cursor.getString(idColumn);
		               String title = cursor.getString(titleColumn);
		               String artist = cursor.getString(artistColumn);
		               String path = cursor.getString(pathColumn);
		               String album =cursor.getString(albumColumn);
		               
		               long datel = cursor.getLong(dateColumn);
		               Log.d("date","date seconds --:"+datel);
		               // DATE_ADDED holds seconds while Date expects milliseconds, hence the
		               // factor of 1000. The formatted date only goes to the log.
		               datel *=1000;
		               SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd"); 
		               String strDate = format.format(new Date(datel));  
		               Log.d("Content","date is --: "+strDate);
		               
		               String mimetype = cursor.getString(mimeColumn);
		               long size = cursor.getLong(sizeColumn); 
		               long duration = cursor.getLong(durationColumn); 
		                try {		                	
		                	url =new URI("http",null,urlAddress,UpnpClientService.SERVER_PORT,path, null,null);
		                	//Each object has a resource. The resource is the source from which the object can be retrieved
		    			} catch (URISyntaxException e) {
		    				e.printStackTrace();
		    			}		               
		               Res res = new Res(new MimeType(
		                		mimetype.substring(0,mimetype.indexOf('/')),
		                		mimetype.substring(mimetype.indexOf('/')+1)),
		                		size, url.toString());
		               res.setImportUri(url);
		               // This uses the same unpadded h:m:s formula as browseVideoAll.
		               res.setDuration(duration/3600000 + ":" + duration%3600000/60000+":"+duration%60000/1000);
		               
		               //A MusicTrack represents a single MP3 song, or any other kind of song
		               MusicTrack item = new MusicTrack( id, MUSIC_ALL,title,
		               		artist,album,artist, res);
					       		   
		               // MusicTrack receives the artist both as creator and as artist, the album
		               // name as album, and music.all as its parent id.
		               didl.addItem(item);		               
		               musicCount++; 
		                           
		           } while (cursor.moveToNext());  
		       }  

        }finally{
        	if (cursor !=null){
        		cursor.close();
        	}
        }
       
       BrowseResult result =null; 
       try{
    	   // The result is built after the finally block has closed the cursor, and musicCount
    	   // serves as both counts.
    	   result = new BrowseResult(new DIDLParser().generate(didl),musicCount, musicCount);
       }catch(Exception e){
    	   e.printStackTrace();
    	   return null;
       }        
       
       return result;
        
    }
    
    /**
     * Lists one container per album, titled with the number of its tracks
     * return a BrowseResult object
     * **/
    public BrowseResult browseMusicAlbums(){
    	// Both lists are cleared first so that repeated calls do not carry albums or counts over
    	// from earlier scans.
    	mMusicAlbumsList.clear(); 
    	mAlbumsMusic.clear();		
    	DIDLContent didl = new DIDLContent();
    	
    	Cursor cursor=null;
    	String[] projection={    			
                MediaStore.Audio.Media.ALBUM                
                };
        ContentResolver cr = mContext.getContentResolver();     
        
        try{
            // Only the ALBUM column is fetched, one row per track, so each album name appears as
            // many times as it has tracks.
            cursor = cr.query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                    projection, null, null, null);            
		      
		       int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
		       if (cursor.moveToFirst()) {  
		           do {   		               
		               String album =cursor.getString(albumColumn);
		               
		               // A name not yet seen gets a new map with num 1. For a known name, num is
		               // parsed, incremented and stored back, so three tracks of one album leave
		               // num at 3. Albums keep the order in which they first appear.
		               int  index=findIndexByName(album, "album",mMusicAlbumsList);
		               if (index ==-1){
		            	   HashMap<String, Object> map = new HashMap<String, Object>();
		            	   map.put("id", "MUSIC_ALBUM:"+album);
		            	   map.put("album", album);
		            	   map.put("num","1");		            	   
				           mMusicAlbumsList.add(map); 
		               }else{
		            	   HashMap<String,Object> map= mMusicAlbumsList.get(index);
		            	   int num = Integer.parseInt((String)map.get("num"));
		            	   map.put("num",Integer.toString(num+1));
		               }
		               
		               Log.d("Content","music album --: "+album);		                           
		           } while (cursor.moveToNext());  
		       }  

        }finally{
        	if (cursor !=null){
        		cursor.close();
        	}
        }
     
       for( HashMap<String, Object> item:mMusicAlbumsList){
    	   Container container = new Container();
           container.setId((String)item.get("id"));
           container.setParentID(MUSIC_ALBUMS);
           container.setClazz(
                           new DIDLObject.Class("object.container"));
           container.setRestricted(true);
           container.setWriteStatus (WriteStatus.NOT_WRITABLE);
           // The child count attribute stays 0, and the track count appears only in the title. For
           // example, an album Blue with 3 tracks gets id MUSIC_ALBUM:Blue and title Blue(3).
           container.setChildCount(0);
           container.setTitle((String)item.get("album")+"("+(String) item.get("num")+")");
            
           didl.addContainer(container);
           mAlbumsMusic.add(container);
       }
    
       BrowseResult result =null;
       try{
    	   // No device address is needed here because containers carry no resource URL. On a
    	   // serialisation failure the exception is printed and result stays null.
    	   result = new BrowseResult(new DIDLParser().generate(didl),mAlbumsMusic.size(), mAlbumsMusic.size());
       }catch(Exception e){
    	   e.printStackTrace();
       }
       return result;
    }
    
    
    
    /**
     * @param objectId album container id, "MUSIC_ALBUM:" followed by the album name
     * return a BrowseResult object, or null if there is no IP address
     * **/
    public BrowseResult browseMusicAlbum(String objectId){
    	// split with limit 2 cuts only at the first colon, so MUSIC_ALBUM:Live: Tour yields Live:
    	// Tour. An id with no colon throws ArrayIndexOutOfBoundsException.
    	String _album = objectId.split(":", 2)[1];
        String urlAddress =getIpAddress();
        if (urlAddress ==null ){
        	return null;
        }
        
        Cursor cursor=null;
        String[] projection={ 
    			MediaStore.Audio.Media._ID,  
                MediaStore.Audio.Media.TITLE,   
                MediaStore.Audio.Media.DATA,  
                MediaStore.Audio.Media.ARTIST, 
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM                
                };
        DIDLContent didl = new DIDLContent();
        int musicCount=0;
        // The album name is bound to the ? placeholder as a selection argument, so rows are
        // matched by exact equality and the name is not inserted into the SQL text.
        String selection =MediaStore.Audio.Media.ALBUM+"=?";
        ContentResolver cr = mContext.getContentResolver(); 
        
        try{
            cursor = cr.query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                    projection, selection, new String[]{_album}, null); 
            
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);  
		       int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		       int artistColumn=cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST); 
		       int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA); 
		       int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);  
		       int durationColumn=cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);  
		       int mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
		       int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
		       
		       if (cursor.moveToFirst()) {  
		           do {    
		               String album =cursor.getString(albumColumn);
		               // The counter advances once per matching row, so musicCount always equals
		               // the number of items added to didl.
		               musicCount++; 
		               
		               URI url =null;
		               String id = cursor.getString(idColumn);
		               String title = cursor.getString(titleColumn);
		               String artist = cursor.getString(artistColumn);
		               String path = cursor.getString(pathColumn);
		               String mimetype = cursor.getString(mimeColumn);
		               long size = cursor.getLong(sizeColumn); 
		               long duration = cursor.getLong(durationColumn); 
		                
		           try {
		           	    url =new URI("http",null,urlAddress,UpnpClientService.SERVER_PORT,path, null,null);
		   			} catch (URISyntaxException e) {
		   				e.printStackTrace();
		   			}		                
		            Res res = new Res(new MimeType(
		                    		mimetype.substring(0,mimetype.indexOf('/')),
		                    		mimetype.substring(mimetype.indexOf('/')+1)),
		                    		size, url.toString());
		            res.setImportUri(url);
		           
		            res.setDuration(duration/3600000 + ":" + duration%3600000/60000+":"+duration%60000/1000);
		                   
		            //A MusicTrack represents a single MP3 song, or any other kind of song
		            MusicTrack item = new MusicTrack( id, objectId,title,
		                   		artist,album,artist, res);
       		   
		            // Each track gets the incoming container id as its parent, which ties it back
		            // to the album container the client browsed.
		            didl.addItem(item);       
		           }while (cursor.moveToNext()) ;             
		       }   
		       
        }finally{
        	if (cursor !=null){
        		cursor.close();
        	}  
        }
        
        
        BrowseResult result =null; 
        try{
    	   // An album with no matching tracks produces an empty listing with both counts 0. A
    	   // serialisation failure leaves result null.
    	   result = new BrowseResult(new DIDLParser().generate(didl),musicCount,musicCount);
        }catch(Exception e){
    	   e.printStackTrace();

        }  
       
        return result;
    }
    
    /**
     * Lists one container per artist, titled with the number of their tracks
     * return a BrowseResult object
     * **/
    public BrowseResult browseMusicArtists(){
    	// The artist lists are cleared so that each call recounts from scratch.
    	mMusicArtistsList.clear(); 
    	mArtistsMusic.clear();		
    	DIDLContent didl = new DIDLContent();
    	
    	Cursor cursor=null;
    	String[] projection={    			
                MediaStore.Audio.Media.ARTIST                                                          
                };
        ContentResolver cr = mContext.getContentResolver();     
        
        try{
            cursor = cr.query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                    projection, null, null, null);            
		      
		       int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
		       if (cursor.moveToFirst()) {  
		           do {   		               
		               String artist =cursor.getString(artistColumn);
		               
		               // This counts tracks per artist with the same find-or-add logic as the
		               // album grouping, keeping first-appearance order.
		               int  index=findIndexByName(artist, "artist",mMusicArtistsList);
		               if (index ==-1){
		            	   HashMap<String, Object> map = new HashMap<String, Object>();
		            	   map.put("id", "MUSIC_ARTIST:"+artist);
		            	   map.put("artist", artist);
		            	   map.put("num","1");		            	   
		            	   mMusicArtistsList.add(map); 
		               }else{
		            	   HashMap<String,Object> map= mMusicArtistsList.get(index);
		            	   int num = Integer.parseInt((String)map.get("num"));
		            	   map.put("num",Integer.toString(num+1));
		               }
		               
		               Log.d("Content","music album --: "+artist);		                           
		           } while (cursor.moveToNext());  
		       }  

        }finally{
        	if (cursor !=null){
        		cursor.close();
        	}
        }
     
       for( HashMap<String, Object> item:mMusicArtistsList){
    	   Container container = new Container();
           container.setId((String)item.get("id"));
           container.setParentID(MUSIC_ARTISTS);
           container.setClazz(
                           new DIDLObject.Class("object.container"));
           container.setRestricted(true);
           container.setWriteStatus (WriteStatus.NOT_WRITABLE);
           container.setChildCount(0);
           // The title is the artist followed by the track count in parentheses, and the id is
           // MUSIC_ARTIST:<artist>, which browseMusicArtist expects.
           container.setTitle((String)item.get("artist")+"("+(String) item.get("num")+")");
            
           didl.addContainer(container);
           mArtistsMusic.add(container);
       }
    
       BrowseResult result =null;
       try{
    	   // Both counts equal the number of distinct artists found.
    	   result = new BrowseResult(new DIDLParser().generate(didl),mArtistsMusic.size(), mArtistsMusic.size());
       }catch(Exception e){
    	   e.printStackTrace();
       }
       return result;
    }
    
    
    
    /**
     * @param objectId artist container id, "MUSIC_ARTIST:" followed by the artist name
     * return a BrowseResult object, or null if there is no IP address
     * **/
    public BrowseResult browseMusicArtist(String objectId){
    	// Only the first colon separates the prefix, so artist names that contain colons survive
    	// intact.
    	String _artist = objectId.split(":", 2)[1];
        String urlAddress =getIpAddress();
        if (urlAddress ==null ){
        	return null;
        }
        
        Cursor cursor=null;
        String[] projection={ 
    			MediaStore.Audio.Media._ID,  
                MediaStore.Audio.Media.TITLE,   
                MediaStore.Audio.Media.DATA,  
                MediaStore.Audio.Media.ARTIST, 
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM                
                };
        DIDLContent didl = new DIDLContent();
        int musicCount=0;
        // The artist name is bound as a selection argument and must equal the ARTIST column
        // exactly.
        String selection =MediaStore.Audio.Media.ARTIST+"=?";
        ContentResolver cr = mContext.getContentResolver(); 
        
        try{
            cursor = cr.query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                    projection, selection, new String[]{_artist}, null); 
            
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);  
		       int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		       int artistColumn=cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST); 
		       int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA); 
		       int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);  
		       int durationColumn=cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);  
		       int mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
		       int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
		       
		       if (cursor.moveToFirst()) {  
		           do {    
		               String artist =cursor.getString(artistColumn);
		               musicCount++; 
		               
		               URI url =null;
		               String id = cursor.getString(idColumn);
		               String title = cursor.getString(titleColumn);
		               String album = cursor.getString(albumColumn);
		               String path = cursor.getString(pathColumn);
		               String mimetype = cursor.getString(mimeColumn);
		               long size = cursor.getLong(sizeColumn); 
		               long duration = cursor.getLong(durationColumn); 
		                
		           try {
		           	    url =new URI("http",null,urlAddress,UpnpClientService.SERVER_PORT,path, null,null);
		   			} catch (URISyntaxException e) {
		   				e.printStackTrace();
		   			}		                
		            Res res = new Res(new MimeType(
		                    		mimetype.substring(0,mimetype.indexOf('/')),
		                    		mimetype.substring(mimetype.indexOf('/')+1)),
		                    		size, url.toString());
		            res.setImportUri(url);
		           
		            res.setDuration(duration/3600000 + ":" + duration%3600000/60000+":"+duration%60000/1000);
		                   
		            //A MusicTrack represents a single MP3 song, or any other kind of song
		            MusicTrack item = new MusicTrack( id, objectId,title,
		                   		artist,album,artist, res);
       		   
		            // Items take the artist container id as their parent, mirroring
		            // browseMusicAlbum.
		            didl.addItem(item);       
		           }while (cursor.moveToNext()) ;             
		       }   
		       
        }finally{
        	if (cursor !=null){
        		cursor.close();
        	}  
        }
        
        
        BrowseResult result =null; 
        try{
    	   result = new BrowseResult(new DIDLParser().generate(didl),musicCount,musicCount);
        }catch(Exception e){
    	   e.printStackTrace();

        }
       
        return result;
    }
    
    
    
    /**
     * Returns the device's IPv4 address as dotted text, chosen by the active network type, or null
     * when none can be found. An active network of any type other than Wi-Fi or Ethernet, or a
     * null active network, leads to null.
     */
    public String getIpAddress(){         	 
        boolean bNetDataEnable =false;
        
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
     
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE) ;
        
        // This first pass only decides whether any network reports being connected, and it checks
        // all networks, not just the active one.
        if(mConnectivityManager != null) {
			NetworkInfo[] nets = mConnectivityManager.getAllNetworkInfo();
			for (int i=0;i<nets.length;i++){
				if (nets[i].isConnected() ){
					//at least one network is connected
					bNetDataEnable = true;
					break;
				}
			}			
		}
     
        if( bNetDataEnable && mConnectivityManager != null) {
			NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
			if(info != null) {
				// The Wi-Fi branch needs both an active Wi-Fi network and the Wi-Fi radio enabled.
				if(info.getType() == ConnectivityManager.TYPE_WIFI && mWifiManager.isWifiEnabled()) {
					WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
					// The int holds the first octet in its lowest byte, so the shifts read the
					// bytes from low to high. For example, 0x0101A8C0 yields 192.168.1.1.
					int ipAdd = wifiInfo.getIpAddress();
					InetAddress address = null;
					try {
						address = InetAddress.getByName(
								String.format("%d.%d.%d.%d",(ipAdd & 0xff), (ipAdd >> 8 & 0xff),(ipAdd >> 16 & 0xff),
							                             (ipAdd >> 24 & 0xff)));		
					} catch (UnknownHostException e) {						
						e.printStackTrace();
					}
	    			
					// getByName parses a numeric string without a name lookup. If it throws,
					// address stays null and null is returned.
					return (address == null)?null:address.getHostAddress();
				} else if(info.getType() == ConnectivityManager.TYPE_ETHERNET) {					
					Enumeration<NetworkInterface> interfaces=null;
					try {
						interfaces = NetworkInterface.getNetworkInterfaces();
					} catch (SocketException e) {						
						e.printStackTrace();
					}
					// If the interface list cannot be read, no address is reported.
					if (interfaces == null) return null;
					//first non-loopback IPv4 address
	    			InetAddress address1 = null;
	    			while (interfaces.hasMoreElements()) {
	    				NetworkInterface networkInterface = interfaces.nextElement();
	    				Enumeration<InetAddress> adds = networkInterface.getInetAddresses();
	    				while (adds.hasMoreElements()) {
	    					address1 = adds.nextElement();
	    					// An address qualifies when it is not loopback and its text has no
	    					// colon, which excludes IPv6 forms. A non-qualifying address resets
	    					// address1 to null, so address1 is non-null after the inner loop only
	    					// on a match.
	    					if(!address1.isLoopbackAddress() &&
	    							address1.getHostAddress().indexOf(":") == -1) {
	    						break;
	    					} else {
	    						address1 = null;
	    					}
	    				}
	    				
	    				// The search stops at the first interface with a qualifying address, in
	    				// the order getNetworkInterfaces gives.
	    				if(address1 != null) {
	    					break;
	    				}
	    			}
    				return (address1 == null)?null:address1.getHostAddress();
				}
			}
       
        }else {
            // This branch is reached only when no network reports connected or there is no
            // ConnectivityManager. Then the access-point state decides: a match returns the fixed
            // literal address as text, and any other state falls through to null.
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            //13: the device is acting as a Wi-Fi hotspot
            if (13 == wifi.getWifiApState()){
           	
           	    InetAddress ip=null;
           	    try {
           		     ip =InetAddress.getByName("192.168.43.1");
           	    } catch (UnknownHostException e) {
           		     e.printStackTrace();           		
                }
           	
           	return (ip == null) ? null : ip .getHostAddress();
           }
        }
		// Null is also returned when Wi-Fi is active but disabled, and when the active network is
		// of another type.
		return null;	
    }
    
    /**
     * A linear search that returns the first index whose map value under key equals name, or -1 if
     * there is none. With n rows and m distinct names, a full grouping scan makes up to n times m
     * comparisons.
     */
    private int findIndexByName(String name, String key, ArrayList<HashMap<String, Object>> list){	
    	String folderPath;
    	for( int i=0;i<list.size();i++){
    		folderPath = (String)list.get(i).get(key);
    		if( folderPath.equals(name))
    			return i;
    	}
    	return -1;
    }
}
