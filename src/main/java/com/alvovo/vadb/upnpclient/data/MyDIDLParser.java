package com.alvovo.vadb.upnpclient.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;

/**
 * Reads DIDL-Lite with regular expressions, not an XML parser. Only the first item is extracted.
 */
public class MyDIDLParser
{
    private static final String TAG = "...MyDIDLParser...";
    
    /**
     * Throws on null or empty input. If no <item> matches, the result has no items.
     */
    public DIDLContent parse(String xml) {
        if (xml == null || xml.length() == 0) {
            throw new RuntimeException("Null or empty XML");
        }
        DIDLContent didlContent = new DIDLContent();
        parse(didlContent, xml);
        return didlContent;
    }
    
	/***********************************************************************
	 * parse
	 * :extracts the first item's title, creator and protocol info with regexes
	 ***********************************************************************/
    private void parse(DIDLContent didlContent, String xml)
    {
		// These patterns are reluctant and have no DOTALL, so "." stops at line breaks. Each match
		// runs from a tag to the nearest closing tag, so one line may hold several items.
		String str_item = "<item.+?>.+?</item>";
		String str_title = "<dc:title>(.+?)</dc:title>";
		String str_creator = "<dc:creator>(.+?)</dc:creator>";
		String str_res = "<res.+?>.+?</res>";
		// Takes the protocolInfo attribute of <res>, wherever it stands, with its closing quote.
		// For example, <res size="1" protocolInfo="http-get:*:audio/mpeg:*"> gives
		// http-get:*:audio/mpeg:*.
		String str_qot = "(?<=protocolInfo=\")[^\"]+\"";
		
    	List<Item> items = new ArrayList<Item>();
		Pattern pattern = Pattern.compile(str_item, Pattern.CASE_INSENSITIVE);   
		Matcher matcher = pattern.matcher(xml);
		if (matcher.find()){
			String matchItemStr = matcher.group(0);
			Item item = new Item();
			
			pattern = Pattern.compile(str_title, Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(matchItemStr);
			
			if (matcher.find()){
				Log.d(TAG + " title", matcher.group(1));
				item.setTitle(matcher.group(1));
			}
			
			pattern = Pattern.compile(str_creator, Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(matchItemStr);
			
			if (matcher.find()){
				Log.d(TAG + " creator", matcher.group(1));
				item.setCreator(matcher.group(1));
			}
			
			pattern = Pattern.compile(str_res, Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(matchItemStr);
			if (matcher.find()){
				Res res = new Res();
				pattern = Pattern.compile(str_qot, Pattern.CASE_INSENSITIVE);
				matcher = pattern.matcher(matcher.group());
				String info = "";
				if (matcher.find()){
					info = matcher.group(0).replace("\"", "");
					Log.d(TAG + " protocol info", info);
				}
				ProtocolInfo protocolInfo = new ProtocolInfo(info);
				res.setProtocolInfo(protocolInfo);
				item.addResource(res);
				item.setProperties(null);
			}
			
			items.add(item);
			didlContent.setItems(items);
		}else{
			Log.d("parse xml", "no item match...");
		}
    }
}
