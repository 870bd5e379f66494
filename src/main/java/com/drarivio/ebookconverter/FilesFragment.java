/*
 * Shows the app's picked files in a list and keeps that list current. refreshList copies the
 * picked files into a new ConvertListAdapter, stores that adapter in the app and sets it on the
 * list, or clears the list when nothing is picked. It runs when the view is created and again on
 * each start and resume. A receiver registered in onCreate for the "fragmentfiles" action, and
 * unregistered in onDestroy, asks the app to refresh its adapter whenever that broadcast arrives.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarivio.djvutopdfconverter.R;

import java.util.ArrayList;
import java.util.List;

public class FilesFragment extends Fragment {

	private ConverterApp app;
	private ListView listView;
	private BroadcastReceiver refreshReceiver;


	public FilesFragment self() {
		return this;
	}
	
	public void setHandler(Handler handler) {
	}

	public void setApp(ConverterApp app){
	    this.app = app;
    }

	/**
	 * Needs listView from onCreateView and an attached activity, and returns without change when
	 * there is no activity. The adapter gets its own list, so later changes to the app's list only
	 * appear after the next refreshList.
	 */
	public void refreshList() {
		if(app != null && app.getPickedFiles() != null && app.getPickedFiles() != null) {
			Activity activity = getActivity();
			if (activity == null)
				return;
			if(app.getPickedFiles().size() > 0) {
				List<ConvertFile> files = new ArrayList<>();
				files.addAll(app.getPickedFiles());
				app.setFileAdapter(new ConvertListAdapter(getActivity(), files));
				listView.setAdapter(app.getFileAdapter());
				app.refreshAdapter();
			} else {
				listView.setAdapter(null);
			}
		}
	}	    
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    if(app == null && getActivity() != null)
	    	app = (ConverterApp)getActivity().getApplicationContext();

        // Registered against the activity, so onDestroy must unregister it from the activity as
        // well.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(app != null)
                    app.refreshAdapter();
            }
        };
	    if(getActivity() != null)
            getActivity().registerReceiver(refreshReceiver, new IntentFilter("fragmentfiles"));

	  }

	
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    // get references
		if(getActivity() != null)
			app = (ConverterApp)getActivity().getApplicationContext();

	    View view = inflater.inflate(R.layout.fragment_files, container, false);
	    listView = view.findViewById(android.R.id.list);
	    refreshList();
	    return view;
	  }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = getActivity();
        if(activity != null)
            activity.unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
		super.onResume();
        refreshList();
        if(app.getFileAdapter() != null)
            app.refreshAdapter();
    }

	/**
	 * Unlike onResume, this notifies the adapter directly instead of going through the app.
	 */
	@Override
	public void onStart() {
		super.onStart();
		refreshList();
		if(app.getFileAdapter() != null)
			app.getFileAdapter().notifyDataSetChanged();
	}

}
