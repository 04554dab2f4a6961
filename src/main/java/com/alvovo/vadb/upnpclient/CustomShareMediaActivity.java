/*
 * Lets the user browse one local media tree (video, music or picture) and tick entries for
 * sharing, keeping each tick as a boolean in DLNAinfo keyed by object id. onCreate picks a root id
 * from the "media" extra and calls browseLocalMediaContainer, which fetches direct children,
 * parses the DIDL result and hands it to an addMediaContent worker thread. The worker builds one
 * row map per container, then per item, and posts the rows to mHandler, which swaps them into the
 * list the adapter shows. Clicking a container descends into it, and clicking an item toggles its
 * flag. The back key pops mIdList and re-browses the previous container. mIsBack is shared between
 * the back handler and the worker, so rows built after a back press read stored flags instead of
 * applying select-all or the caller's check.
 */
package com.alvovo.vadb.upnpclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Toast;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.data.MediaShareAdapter;
import com.alvovo.vadb.upnpclient.service.TmContentDirectoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.teleal.cling.support.contentdirectory.ContentDirectoryException;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class CustomShareMediaActivity extends Activity {
    private final static String TAG = "@@@@@@@@@CustomShareMediaActivity";
    private LinearLayout mViewContainer;
    private TmContentDirectoryService mTmcds;
    private ArrayList<HashMap<String, Object>> mAdapterData = new ArrayList<HashMap<String, Object>>();
    private ListView mMediaListView;
    private MediaShareAdapter mAdapter;
    private Context mContext;
    /**
     * After each browse this holds at most the newest worker, because older ones are interrupted
     * and cleared first.
     */
    private ArrayList<Thread> mThreads;
    /**
     * Stack of container ids browsed forward, whose last entry is the container on screen. An id
     * is pushed only after a browse that returned children and only when not navigating back.
     */
    private ArrayList<String> mIdList = new ArrayList<String>();
    /**
     * Set by a back press and cleared by the worker once its rows are built. While set, rows take
     * their check from stored flags and the browsed id is not pushed again.
     */
    private boolean mIsBack = false;
    /**
     * Message what 1 is sent by addMediaContent with the rows it built. mAdapterData is replaced
     * and refreshed here, on the thread that owns this Handler, rather than on the worker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mAdapterData.clear();
                    mAdapterData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate...");
        mContext = this;
        mAdapterData.clear();
        mAdapter = new MediaShareAdapter(this, mAdapterData);
        mTmcds = new TmContentDirectoryService();
        mThreads = new ArrayList<Thread>();
        setContentView(R.layout.custom_share_media);
        buildContentView();
        CharSequence data = getIntent().getCharSequenceExtra("media");
        String mediaType = (String) data;
        if ("video".equals(mediaType)) {
            browseVideoLocalRoot();
        } else if ("music".equals(mediaType)) {
            browseMusicLocalRoot();
        } else if ("picture".equals(mediaType)) {
            browsePictureLocalRoot();
        }
    }

    private void browsePictureLocalRoot() {
        // Roots are passed with check true so their rows show the flags stored from earlier
        // sessions.
        String objectID = "photo" + ".root";
        browseLocalMediaContainer(objectID, true);
    }

    private void browseMusicLocalRoot() {
        String objectID = "music" + ".root";
        browseLocalMediaContainer(objectID, true);
    }

    private void browseVideoLocalRoot() {
        String objectID = "video" + ".root";
        browseLocalMediaContainer(objectID, true);

    }

    /**
     * Browses the direct children of id and starts a worker to turn them into rows. check is
     * forwarded to the worker: when true, rows show stored flags; when false, they start unticked
     * unless the parent has select-all set. A null or empty result, or a failed browse, shows a
     * toast and returns before id is pushed, so the stack and the shown list stay unchanged.
     */
    private void browseLocalMediaContainer(String id, boolean check) {
        if (mTmcds == null) {
            mTmcds = new TmContentDirectoryService();
        }

        BrowseResult result = null;
        Object lock = new Object();
        try {
            synchronized (lock) {
                result = mTmcds.browseLocal(id, BrowseFlag.DIRECT_CHILDREN, "");
            }

            synchronized (lock) {
                if (result == null || result.getCountLong() <= 0) {
                    Log.e(TAG, "browse result...null");
                    Toast.makeText(mContext, "No content!", 3000).show();
                    return;
                }
                // A positive count with an empty result string starts no worker but still pushes
                // id below.
                if (result.getCountLong() > 0 && result.getResult().length() > 0) {
                    try {
                        DIDLParser didlParser = new DIDLParser();
                        DIDLContent didl = didlParser.parse(result.getResult());
                        // Interrupting the previous worker stops it from posting its rows, because
                        // it checks its interrupt flag just before sending. This way a slow older
                        // browse cannot overwrite the newer list.
                        for (Thread thread : mThreads) {
                            if (thread.isAlive() == true) {
                                thread.interrupt();
                            }
                        }

                        mThreads.clear();
                        Thread thread = new Thread(new addMediaContent(didl,
                                check));
                        thread.start();
                        mThreads.add(thread);
                    } catch (Exception e) {
                        Toast.makeText(mContext, "Browse failed!", 3000).show();
                        return;
                    }

                }
            }

        } catch (ContentDirectoryException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Browse failed!", 3000).show();
            return;
        }
        // On a back navigation the id is already the top of the stack, so it is not pushed twice.
        if (!mIsBack) {
            mIdList.add(id);
        }
    }

    /**
     * Runs off the UI thread and only builds row maps. The shared list is changed later, through
     * mHandler, on the thread that owns the Handler. Each row holds type, title, id, parentId and
     * a Boolean "check".
     */
    private class addMediaContent implements Runnable {
        private DIDLContent mDidlContent;
        boolean check = false;

        public addMediaContent(DIDLContent didlContent, boolean value) {
            mDidlContent = didlContent;
            check = value;
        }

        @Override
        public void run() {
            Log.e("browse", "browse thread begin --:");
            ArrayList<Container> containers;
            ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
            String type, title, id, parentId;
            containers = (ArrayList<Container>) mDidlContent.getContainers();
            for (Iterator<Container> iterator = containers.iterator(); iterator
                    .hasNext();) {
                Container container = (Container) iterator.next();
                type = container.getClazz().getValue();
                title = container.getTitle();
                id = container.getId();
                parentId = container.getParentID();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("type", type);
                hashMap.put("title", title);
                hashMap.put("id", id);
                hashMap.put("parentId", parentId);
                // The select-all key is the parent id plus " select all sub id". For parent
                // "music.root" that is "music.root select all sub id". When it is set, the row is
                // ticked and both the child and parent flags are stored as true.
                if (!mIsBack) {
                    if (DLNAinfo.getParaBoolean(parentId + " select all sub id")) {
                        hashMap.put("check", true);
                        DLNAinfo.putParaBoolean(id, true);
                        DLNAinfo.putParaBoolean(parentId, true);
                    } else {
                        // With check false, a row starts unticked even if its own id was stored as
                        // shared.
                        if (check) {
                            hashMap.put("check", DLNAinfo.getParaBoolean(id));
                        } else {
                            hashMap.put("check", false);
                        }
                    }
                } else {
                    // After a back press, rows mirror exactly what is stored, so ticks made deeper
                    // down show up.
                    hashMap.put("check", DLNAinfo.getParaBoolean(id));
                }
                rows.add(hashMap);
            }
            // Items are added after all containers, so containers always head the list.
            ArrayList<Item> items;
            items = (ArrayList<Item>) mDidlContent.getItems();
            for (Iterator<Item> iterator = items.iterator(); iterator
                    .hasNext();) {
                Item item = (Item) iterator.next();
                type = item.getClazz().getValue();
                title = item.getTitle();
                id = item.getId();
                parentId = item.getParentID();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("type", type);
                hashMap.put("title", title);
                hashMap.put("id", id);
                hashMap.put("parentId", parentId);
                if (!mIsBack) {
                    if (DLNAinfo.getParaBoolean(parentId + " select all sub id")) {
                        hashMap.put("check", true);
                        DLNAinfo.putParaBoolean(id, true);
                        DLNAinfo.putParaBoolean(parentId, true);
                    } else {
                        if (check) {
                            hashMap.put("check", DLNAinfo.getParaBoolean(id));
                        } else {
                            hashMap.put("check", false);
                        }
                    }
                } else {
                    hashMap.put("check", DLNAinfo.getParaBoolean(id));
                }
                rows.add(hashMap);
            }
            // Cleared here so the next forward browse applies the select-all and check rules
            // again.
            mIsBack = false;
            // A worker stopped for a newer browse leaves the list to that one.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            Message msg = new Message();
            msg.what = 1;
            msg.obj = rows;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy...");
        for (Thread thread : mThreads) {
            if (thread.isAlive() == true) {
                thread.interrupt();
            }
        }
        super.onDestroy();
    }

    /**
     * Inflates the list layout and adds it to custom_view_container, which must already exist from
     * setContentView, so that it fills the whole container.
     */
    private void buildContentView() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.media_items_fragment, null, false);
        mViewContainer = (LinearLayout) findViewById(R.id.custom_view_container);
        mMediaListView = (ListView) view.findViewById(R.id.media_items);
        mMediaListView.setAdapter(mAdapter);
        mMediaListView.setOnItemClickListener(mItemClickListener);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mViewContainer.addView(view, params);
    }

    /**
     * Container rows descend, passing their checkbox state as check, so an unticked folder opens
     * with its children unticked. Item rows toggle their own share flag.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            HashMap<String, Object> hashMap = mAdapterData.get(position);
            if (hashMap != null) {
                String type = (String) hashMap.get("type");
                if (type != null) {
                    if (type.contains("object.container")) {
                        CheckBox checkBox = (CheckBox) view
                                .findViewById(R.id.checkBox_share);
                        browseLocalMediaContainer((String) hashMap.get("id"),
                                checkBox.isChecked());
                    } else {
                        CheckBox checkBox = (CheckBox) view
                                .findViewById(R.id.checkBox_share);
                        // Unticking clears only the item's flag; the parent flag and the parent's
                        // select-all key stay as they were.
                        if (checkBox.isChecked()) {
                            hashMap.put("check", false);
                            checkBox.setChecked(false);
                            DLNAinfo.putParaBoolean((String) hashMap.get("id"),
                                    false);
                        } else {
                            // Ticking marks both the item and its parent as shared and clears the
                            // parent's select-all key.
                            hashMap.put("check", true);
                            checkBox.setChecked(true);
                            DLNAinfo.putParaBoolean((String) hashMap.get("id"),
                                    true);
                            DLNAinfo.putParaBoolean(
                                    (String) hashMap.get("parentId"), true);
                            DLNAinfo.putParaBoolean(
                                    (String) hashMap.get("parentId")
                                            + " select all sub id", false);
                        }
                        // Redraws from the updated "check" value in the row map.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!onBackKeyDown()) {
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Returns false at the root, meaning the stack holds fewer than two ids. For example, with
     * [video.root, A, B] it removes B and browses A with check false. Because mIsBack is set, A is
     * not pushed again and the stack ends as [video.root, A].
     */
    private boolean onBackKeyDown() {
        boolean back = false;
        if (mIdList.size() < 2) {
            back = false;
        } else {
            mIsBack = true;
            mIdList.remove(mIdList.size() - 1);
            String id = mIdList.get(mIdList.size() - 1);
            int count = 0;
            // Counts ticked rows in the container being left. If any row is unticked, the
            // select-all key is cleared, using the first row's parentId. An empty list gives 0
            // equal to size 0, so get(0) is never reached.
            for (HashMap<String, Object> hashMap : mAdapterData) {
                if ((Boolean) hashMap.get("check")) {
                    count++;
                }
            }
            if (count != mAdapterData.size()) {
                DLNAinfo.putParaBoolean((String) mAdapterData.get(0).get("parentId") + " select all sub id", false);
                Log.e(TAG, (String) mAdapterData.get(0).get("parentId") + " select all sub id" + "false");
            }
            browseLocalMediaContainer(id, false);
            back = true;
        }
        return back;
    }
}
