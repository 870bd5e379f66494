/*
 * Shows the app's conversion tasks as a result list and lets the user open or download a finished
 * output. refreshList copies the tasks from the ConverterApp into items, drops at most one
 * succeeded entry whose output has vanished, and installs a new ResultListAdapter. It runs on
 * start, resume, view creation and every "fragmentupdater" broadcast, which the receiver
 * registered in onCreate listens for until onDestroy. A click on a succeeded row either opens
 * ResultViewActivity for an existing output file or, when a download was requested, queues a
 * DownloadManager request into the app's download dir and starts the external download service.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarivio.djvutopdfconverter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultFragment extends Fragment {
    ArrayAdapter<ConvertFile> adapter = null;
    private ConverterApp app;
    private String filename;
    private BroadcastReceiver resultReceiver;
    private Activity activity = null;
    /**
     * This is its own list, so removals in refreshList leave the app's task list intact. It holds
     * the same ConvertFile objects, though, so setter calls on them reach the app's tasks too.
     */
    List<ConvertFile> items = new ArrayList<>();
    private ListView listView;
    /**
     * Set by openResult just before openResultActivity reads and clears it.
     */
    String pendingPath = "";
    Handler handler;

    /**
     * Replaces items with a fresh copy of app.getTasks(); does nothing while the app is
     * unset or its list is null, and clears the list view when the copy is empty.
     */
    public void refreshList() {
        if (app == null) {
            return;
        }
        if (app.getTasks() == null) {
            return;
        }

        items.clear();
        items.addAll(app.getTasks());

        if (items.size() > 0) {
            // The activity is fetched only when there is something to show; if there is none yet,
            // items is refreshed but the adapter is not replaced.
            if (activity == null) {
                activity = getActivity();
            }
            if (activity == null) {
                return;
            }
            // only the first item that succeeded is checked for a missing output file
            Iterator<ConvertFile> iterator = items.listIterator();
            while (iterator.hasNext()) {
                ConvertFile cf = iterator.next();
                if (!cf.isSucceeded()) continue;
                // A missing output is dropped unless a download was requested for it; an existing
                // output clears the request flag, since nothing is left to download.
                if (!new File(cf.getOutputPath()).exists()) {
                    if (!cf.isDownloadRequested())
                        iterator.remove();
                } else {
                    cf.setDownloadRequested(false);
                }
                break;
            }
            adapter = new ResultListAdapter(activity, items);
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(null);
        }
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    public void setApp(ConverterApp ca) {
        app = ca;
    }

    /**
     * When the file is missing, the list is refreshed instead, which may drop the entry.
     */
    public void openResult(String file) {
        if (!new File(file).exists()) {
            refreshList();
        } else {
            pendingPath = file;
            openResultActivity();
        }
    }

    /**
     * Returns this same instance; no new fragment is created.
     */
    public ResultFragment newInstance() {
        Log.e("FragmentResult", "newInstance");
        return this;
    }

    public void openResultActivity() {
        if (getActivity() != null) {
            // Nothing starts while the host is finishing, and pendingPath then keeps its path.
            if (getActivity().isFinishing()) return;
            filename = pendingPath;
            pendingPath = "";
            Intent intent = new Intent(getActivity().getBaseContext(), ResultViewActivity.class);
            intent.putExtra("filename", filename);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshList();
            }
        };

        getActivity().registerReceiver(resultReceiver,
                new IntentFilter("fragmentupdater"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("FragmentResult", "onCreateView");
        app = (ConverterApp) getActivity().getApplicationContext();

        View rootView = inflater.inflate(R.layout.fragment_result, container, false);
        listView = rootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (app.getTasks() == null) {
                    return;
                }
                // Positions index the shown items, which refreshList may have filtered.
                if (position >= items.size())
                    return;
                ConvertFile cf = items.get(position);

                if (!cf.isSucceeded()) {
                    return;
                }

                // An output already on disk cancels any pending download request, so the branch
                // below opens it instead.
                if (new File(cf.getOutputPath()).exists()) {
                    cf.setDownloadRequested(false);
                    cf.setSucceeded(true);
                }

                if (cf.isDownloadRequested()) {
                    DownloadManager dm = (DownloadManager) getActivity().getSystemService(
                            Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(cf.getDownloadUrl());
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The output path is rewritten to the download dir plus the current file name,
                    // so "/out/book.pdf" with dir "/dl" becomes "/dl/book.pdf" and a later click
                    // looks for the downloaded file there.
                    cf.setOutputPath(app.getDownloadDir() + "/" + cf.getFileName());
                    request.setDestinationUri(Uri.parse("file://" + cf.getOutputPath()));

                    dm.enqueue(request);
                    cf.setDownloading(true);
                    ConvertIntentService.startExternalDownload(app);

                } else if (cf.isSucceeded()) {
                    openResult(cf.getOutputPath());
                }
            }
        });
        refreshList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume() {
        Log.e("FragmentResult", "onResume");
        super.onResume();
        refreshList();
    }

    @Override
    public void onStart() {
        Log.e("FragmentResult", "onStart");
        super.onStart();

        refreshList();
    }
}
