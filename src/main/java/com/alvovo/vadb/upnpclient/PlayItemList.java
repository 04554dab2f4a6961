/*
 * Keeps one shared playlist of UPnP Items with a cursor, so playback code can step forward and
 * back through it. getinstance hands out a lazily created shared instance, though the public
 * constructor can still make separate ones. setlist and setlist1 replace the list and cursor
 * together. The move methods change the cursor and return the item there, and movenext and
 * moveprev wrap at the ends. Every item-returning method returns null until a list has been set.
 */
package com.alvovo.vadb.upnpclient;

import android.util.Log;

import com.alvovo.vadb.upnpclient.data.TmContentItem;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.item.Item;

public class PlayItemList
{
	private static final String TAG = "@@@@@@@@@ PlayItemList";
	
    /**
     * The shared instance is created on the first getinstance call and then reused for the life of
     * the process.
     */
    private static PlayItemList hlist = null;
    private List<Item> hfilelist = null;
    /**
     * Index into hfilelist of the current item. The navigation methods keep it in range, but
     * setlist stores startpos without checking it.
     */
    private int pos;
    
    protected String rootPath;

    public static PlayItemList getinstance() {
        if (hlist == null)
            hlist = new PlayItemList();
        return hlist;
    }

    public PlayItemList()
    {
    	rootPath = null;
        hfilelist = null;
        pos = 0;
    }

    public void setlist(List<Item> filelist, int startpos)
    {
        // The caller's list is stored by reference, so later changes the caller makes to it show
        // up here.
        hfilelist = filelist;
        pos = startpos;
    }

    /**
     * Builds a new list of the items among the contents (a folder's containers are left out),
     * starting at the item that stood at startpos.
     */
    public void setlist1(List<TmContentItem> filelist, int startpos)
    {
    	List<Item> tem_list = new ArrayList<Item>();
    	int itemPos = 0;
    	
    	for (int i = 0; i < filelist.size(); i++) {
    		if (filelist.get(i).getContent() instanceof Item) {
    			// Maps startpos, an index into the mixed contents, to the item's index in the
    			// filtered list. For example, contents [container, A, B] with startpos 2 give B at
    			// index 1. If startpos points at a container, the cursor stays at 0.
    			if (i == startpos) {
    				itemPos = tem_list.size();
    			}
    			tem_list.add((Item) filelist.get(i).getContent());
    		}
        }
    	
    	hfilelist = tem_list;
        pos = itemPos;
    }

    public Item movenext()
    {
        Item item;
        
        if (hfilelist == null)
            item = null;
        else
        {
            // Wraps past the end: with 3 items, pos 2 moves to 0.
            if (pos < hfilelist.size() - 1)
                pos++;
            else
                pos = 0;
            Log.e(TAG, "move next pos:" + pos);
            item = hfilelist.get(pos);
        }
        return item;
    }

    public Item moveprev()
    {
        Item item;
        
        if (hfilelist == null)
            item = null;
        else
        {
            // Wraps before the start: pos 0 moves to size-1.
            if (pos > 0)
                pos--;
            else
                pos = hfilelist.size() - 1;
            
            Log.e(TAG, "move previous pos:" + pos);
            item = hfilelist.get(pos);
        }
        return item;
    }

    public Item getcur()
    {
        Item item;
        
        if (hfilelist == null)
            item = null;
        else
        {
        	Log.e(TAG, "get current pos:" + pos);
            item = hfilelist.get(pos);
        }
        return item;
    }

    public Item movehead()
    {
        Item item;
        
        if (hfilelist == null)
            item = null;
        else
        {
            pos = 0;
            item = hfilelist.get(pos);
        }
        return item;
    }

    public Item movelast()
    {
        Item item;
        
        if (hfilelist == null)
            item = null;
        else
        {
            pos = hfilelist.size() - 1;
            Log.e(TAG, " move last pos:" + pos);
            item = hfilelist.get(pos);
        }
        return item;
    }
    
    public int getindex() 
    {
    	Log.e(TAG, "get current pos:" + pos);
    	return pos;
    }
    
    public void setIndex(int value)
    {
    	Log.e(TAG, "set pos:" + value);
    	// Values outside 0..size-1, and any call made before a list is set, leave pos unchanged.
    	if (hfilelist == null) 
    		return;
    	else if ((value >= 0) && (value <= hfilelist.size() - 1)) 
    		pos = value;    	
    }
    
    public int getSize() 
    {
    	// Returns -1 when no list is set, so callers can tell that case apart from an empty list,
    	// which gives 0.
    	int size = -1;
    	
    	if (hfilelist != null) 
    		size = hfilelist.size();
    	
    	return size;
    }
    
    public Item getByIndex(int index)
    {
    	Item item;
    	
        if (hfilelist == null)
            item = null;
        else
        {
        	item = null;
            // An out-of-range index returns null rather than reaching the list.
            if ((index >= 0) && (index <= hfilelist.size() - 1))
            	item = hfilelist.get(index);
        }
        return item;
    }
    
    /*
     * return the index of the item with the same id. If it does not exist, return -1
     */
    public int getIndexByName(Item item) 
    {
    	if (hfilelist == null)
    		return -1;
    	
    	for (int i=0; i<hfilelist.size(); i++) {
    		// Matches on getId, not on title, and returns the first index whose id is equal.
    		if (hfilelist.get(i).getId().equals(item.getId())) {
    			return i;
    		}
    	}
    	
    	return -1;
    }
}
