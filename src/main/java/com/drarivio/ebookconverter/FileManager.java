/*
 * Lets the user browse storage and either pick a directory or collect files for conversion, then
 * returns the choice to the calling activity. A nonzero mode selects files, and mode 0 picks a
 * directory, hiding plain files and returning the toolbar title as "dir". loadRootStorages fills
 * the list with storage roots, openDirectory and the back handlers move through folders via a
 * history stack, and showFiles rebuilds the list for one folder. Checkbox state lives in the list
 * entries while selectedPaths keeps absolute paths across folders, so syncSelection must copy
 * entry state into selectedPaths before the entries are replaced or the result is sent.
 */
package com.drarivio.ebookconverter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.drarivio.djvutopdfconverter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class FileManager extends AppCompatActivity
{

    /**
     * Wraps a path or label in a list entry; showFiles uses it for both the ".." row and real
     * files.
     */
    public static ConvertFile newEntry(String text)
    {
        return new ConvertFile(text);
    }
    private ArrayAdapter<ConvertFile> adapter;
    private File currentDir = new File("/");
    private Button selectDirButton;
    /**
     * 0 means directory picking; any other value, read from the "Type" extra, means file selection
     * with checkboxes and select-all.
     */
    public int mode = 0;
    /**
     * Absolute paths chosen so far in any folder; it outlives the entries of the folder being
     * shown.
     */
    private List<String> selectedPaths = new ArrayList();
    /**
     * Rows of the list now on screen, shared with FileListAdapter, which receives this same list.
     */
    List<ConvertFile> entries = new ArrayList();
    /**
     * Folder shown most recently, or null while the storage list is shown; openDirectory pushes it
     * onto history.
     */
    private File previousDir;
    /**
     * Null until onCreateOptionsMenu runs, so earlier list loads skip touching the select-all
     * item.
     */
    private Menu menu = null;
    private ArrayList<HistoryEntry> history = new ArrayList<>();
    public ConverterApp app;


    /**
     * One step of back navigation; a null directory means going back to the storage list.
     */
    private class HistoryEntry
    {
        File directory;
    }

    /**
     * isSelectAll is true only after select-all has just filled selectedPaths: syncing then would
     * read the old, unchecked entries and remove the paths that were just added.
     */
    private void showFiles( File[] listFiles , boolean isSelectAll )
    {

        if( menu != null && mode != 0 )
        {
            MenuItem selectAllItem = menu.findItem(R.id.action_select_all);
            if(selectAllItem != null)
            {
                selectAllItem.setVisible(true);
                selectAllItem.setEnabled(true);
            }
        }

        if(! isSelectAll )
            syncSelection();

        this.entries.clear();
        Boolean isRootDirectory = false;
        final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // In directory mode the external storage root is the top level, so it gets no ".." row and
        // cannot itself be chosen.
        if(mode == 0 && currentDir.getAbsolutePath().equals(externalStoragePath) )
        {
            isRootDirectory = true;
            selectDirButton.setEnabled(false);
        }
        else
            selectDirButton.setEnabled(true);

        if((this.currentDir.getParent() != null) && (!isRootDirectory ))
            this.entries.add(newEntry(".."));

        if (listFiles != null)
        {

            // Directories come first, then names in case-insensitive order, e.g. folder "Zeta"
            // before file "alpha.djvu".
            Arrays.sort(listFiles, new Comparator()
            {
                public int compare(Object object, Object object2)
                {
                    return compareFiles((File)object, (File)object2);
                }

                public int compareFiles(File file, File file2)
                {
                    if (file.isDirectory() != file2.isDirectory())
                    {
                        if (file.isDirectory())
                        {
                            return -1;
                        }
                        return 1;
                    }
                    return file.getName().compareToIgnoreCase(file2.getName());
                }
            });
            // Checked state is restored from selectedPaths before filtering, so returning to a
            // folder shows earlier choices; excluded extensions, dot-directories and, in mode 0,
            // all plain files are dropped.
            for (File file : listFiles)
            {
                // get extension
                String extension = extensionOf(file.getName());
                // check if pass
                if(app.getExcludedExtensions().contains( extension ) )
                    continue;

                ConvertFile entry = newEntry(file.getAbsolutePath());
                // check if selected
                if(selectedPaths.contains(entry.getPath()))
                    entry.setChecked(true);

                if((entry.getName().startsWith(".") && file.isDirectory()))
                    continue;

                if( ! file.isDirectory() && mode == 0 )
                    continue;

                this.entries.add( entry );
            }

        }

        this.adapter = new FileListAdapter(this, this.entries , this );
        ((ListView)findViewById(R.id.ListFiles)).setAdapter(this.adapter);

    }

    /**
     * Takes the text after the last dot: "book.djvu" gives "djvu"; with no dot lastIndexOf gives
     * -1, so "README" comes back whole.
     */
    public static String extensionOf(String filePath)
    {
        return filePath.substring(filePath.lastIndexOf(".")+1,filePath.length() );
    }


    /**
     * File mode returns every selected path under "list_files" after a final sync; directory mode
     * returns the toolbar title, which openDirectory and the back handlers set to the folder's
     * path.
     */
    private void finishWithResult()
    {
        Intent intent = new Intent();
        if( mode != 0 )
        {
            syncSelection();
            intent.putStringArrayListExtra("list_files", (ArrayList<String>) selectedPaths  );
        }
        else if( getSupportActionBar() != null )
        {
            if( getSupportActionBar().getTitle() != null )
                intent.putExtra("dir", getSupportActionBar().getTitle().toString() );
        }

        setResult( RESULT_OK , intent);
        finish();
    }


    /**
     * Only paths of rows now shown change: an unchecked row removes its path, a checked one adds
     * it once, and paths from other folders are left as they are.
     */
    private void syncSelection( )
    {
        for(  ConvertFile entry : entries)
        {
            if( selectedPaths.contains( entry.getPath() ) && !entry.isChecked() )
                selectedPaths.remove ( (entry.getPath() ) );

            if( !selectedPaths.contains(  entry.getPath() ) && entry.isChecked() )
                selectedPaths.add( (entry.getPath()) );
        }

        app.setFormatIndex( selectedPaths.size() );
    }


    /**
     * In directory mode this simply opens external storage; in file mode it lists storage volumes
     * as entries instead of files and disables select-all, which showFiles enables again.
     */
    private void loadRootStorages()
    {

        if( menu != null && mode != 0 )
        {
            MenuItem selectAllItem = menu.findItem(R.id.action_select_all);
            if(selectAllItem != null)
                selectAllItem.setEnabled(false);
        }

        String title = getString(R.string.file_browser);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle( title );

        if( mode == 0 )
        {
            currentDir = Environment.getExternalStorageDirectory();
            showFiles(currentDir.listFiles() , false );
            previousDir = null;
            selectDirButton.setEnabled(false);
        }
        else
        {

            previousDir = null;
            // Checkbox state of the folder being left is saved before its entries go.
            syncSelection();
            entries.clear();

            // for singleton entry
            HashSet<String> addedStorage = new HashSet<>();

            String primarySDCard = Environment.getExternalStorageDirectory().getPath();
            String state = Environment.getExternalStorageState();
            // The primary volume is listed when mounted, even read-only.
            if ((state.equals(Environment.MEDIA_MOUNTED)) || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)))
            {

                ConvertFile entry = new ConvertFile();
                entry.title = Environment.isExternalStorageRemovable() ? getString(R.string.sdcard_) : getString(R.string.internal_storage  );
                entry.subtitle = primarySDCard;
                entry.file = Environment.getExternalStorageDirectory();
                this.entries.add( entry );

                addedStorage.add(primarySDCard);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                BufferedReader bufferedReader = null;
                try
                {
                    bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
                    String mountPoint;
                    while ( (mountPoint = bufferedReader.readLine()) != null  )
                    {
                        // Each /proc/mounts line has whitespace-separated fields; the second is
                        // the mount point.
                        if ((mountPoint.contains("vfat")) || (mountPoint.contains("/mnt")))
                        {
                            StringTokenizer stringTokenizer = new StringTokenizer(mountPoint, " ");

                            // filesystem name
                            stringTokenizer.nextToken();
                            // mount point
                            String mountPointNext = stringTokenizer.nextToken();

                            if (!addedStorage.contains(mountPointNext))
                            {
                                Log.e("sd" , mountPoint );

                                // A volume is taken only from vold block devices, skipping secure,
                                // asec, obb, mapper and tmpfs mounts and mount points that are not
                                // directories here; it is then looked up under /storage by its
                                // last path segment, e.g. "/mnt/media_rw/ABCD" becomes
                                // "/storage/ABCD".
                                if ((mountPoint.contains("/dev/block/vold"))
                                        && ( !mountPoint.contains("/mnt/secure"))
                                        && (!mountPoint.contains("/mnt/asec"))
                                        && ( !mountPoint.contains("/mnt/obb") )
                                        && ( !mountPoint.contains("/dev/mapper"))
                                        && ( !mountPoint.contains("tmpfs") )
                                        && ( !new File( mountPointNext ).isDirectory() ) )
                                {

                                    int slash = mountPointNext.lastIndexOf('/');
                                    if(slash != -1)
                                    {
                                        String str2 = "/storage/" + mountPointNext.substring(slash + 1);
                                        if (new File(str2).isDirectory())
                                        {
                                            ConvertFile entry = new ConvertFile();
                                            // A path containing "sd" in any case gets the SD card
                                            // label, others the external storage label.
                                            entry.title = ( str2.toLowerCase().contains("sd") ? getString(R.string.sdcard_) : getString(R.string.external_storage )  );
                                            entry.subtitle = str2;
                                            entry.file = new File(str2);
                                            this.entries.add(entry);

                                            addedStorage.add(mountPointNext);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }
                finally
                {
                    if (bufferedReader != null)
                    {
                        try
                        {
                            bufferedReader.close();
                        }
                        catch (Exception ignore)
                        {
                        }
                    }

                }

            }
            else
            {
                // Before Lollipop, look for additional storage under /mnt
                try
                {
                    File mnt = new File("/mnt");
                    if (mnt.isDirectory())
                    {

                        for (File file : mnt.listFiles())
                        {
                            // Matches siblings such as "/mnt/sdcard2" while skipping "/mnt/sdcard"
                            // itself.
                            if (file.isDirectory() && file.toString().contains("/mnt/sdcard") && (!file.toString().equals("/mnt/sdcard")))
                            {
                                // Holds full path to external device
                                String mount = file.toString();

                                try
                                {
                                    ConvertFile entry = new ConvertFile();
                                    entry.title = ( mount.toLowerCase().contains("sd") ? getString(R.string.sdcard_) : getString(R.string.external_storage ) );
                                    entry.subtitle = mount;
                                    entry.file = new File(mount);
                                    this.entries.add(entry);
                                }
                                catch (Exception ignore)
                                {
                                }

                            }
                        }
                    }
                }
                catch (Exception ignore)
                {
                }

            }

            this.adapter = new FileListAdapter(this, this.entries , this );
            ((ListView)findViewById(R.id.ListFiles)).setAdapter(adapter);

        }

    }

    /**
     * File mode shows the count, and for free users the limit too, e.g. 3 selected of 5 gives the
     * add label plus " (3/5)".
     */
    private void updateSelectButtonText()
    {
        String selectDirText = getString(R.string.select_directory);
        if(mode != 0 )
        {
            if( ConverterApp.isPro() )
            {
                selectDirText = getString(R.string.add) + " (" + app.getSelectedIndex()  + ")";
            }
            else
            {
                selectDirText = getString(R.string.add) + " (" + Integer.toString(app.getSelectedIndex()) + "/" + app.getPageLimit() + ")";
            }
        }

        selectDirButton.setText(selectDirText);
    }

    /**
     * Non-directories are ignored; the folder shown before is pushed, and a null push marks that
     * back returns to the storage list.
     */
    public void openDirectory(File dir)
    {

        if(dir.isDirectory())
        {
            this.currentDir =  dir ;
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(this.currentDir.getAbsolutePath());

            showFiles(this.currentDir.listFiles() , false );
            HistoryEntry historyEntry = new HistoryEntry();
            historyEntry.directory = previousDir;

            history.add( historyEntry );

            // Must follow the push so the next open records this folder as its way back.
            previousDir  = this.currentDir;
        }

    }


    // Returns true when the change is rejected and the checkbox must be unchecked.
    public boolean tryChangeSelection(boolean isChecked , long fileSize )
    {

        if(ConverterApp.isPro())
        {
            app.setFormatIndex( ( ! isChecked ? (app.getSelectedIndex() - 1) : app.getSelectedIndex() +1  )  );
            updateSelectButtonText();
            return false;
        }

        // Unchecking always succeeds; checking needs the count below the page limit and fileSize
        // within getFileLimit() megabytes, e.g. a limit of 10 allows up to 10485760 bytes.
        if( !isChecked )
            app.setFormatIndex( (app.getSelectedIndex() - 1) );
        else if( app.getSelectedIndex() < app.getPageLimit() )
        {
            if (fileSize <= ( ConverterApp.getFileLimit() * 1024 * 1024))
            {
                app.setFormatIndex( (app.getSelectedIndex() + 1) );
            }
            else
            {
                // Oversize files are refused without a toast and the button text is left
                // unchanged.
                return true;
            }
        }
        else
        {
            Toast.makeText(getBaseContext(), R.string.maximum_select_file, Toast.LENGTH_SHORT).show();
            return true;
        }

        updateSelectButtonText();

        return false;
    }


    /**
     * Layout click handler; it passes a size of 0, so only the count limit can refuse the change.
     */
    public void checkboxOnClick(View view)
    {
        CheckBox checkBox = (CheckBox) view;

        if( tryChangeSelection( checkBox.isChecked() , 0L   ) )
            checkBox.setChecked(false);
    }



    /**
     * Unlike onBackPressed, an empty history reloads the storage list instead of leaving.
     */
    public void goBack()
    {

        // Example: storage list, then /storage/X (pushes null), then /storage/X/books (pushes
        // /storage/X); back shows /storage/X, and back again pops null and reloads the storage
        // list.
        if( history.size() > 0 )
        {
            final HistoryEntry he = history.remove( history.size()-1 );
            if( he.directory != null )
            {
                if( this.getSupportActionBar() != null )
                    this.getSupportActionBar().setTitle( he.directory.getAbsolutePath() );
                currentDir = he.directory;
                showFiles( he.directory.listFiles() , false  );
                // Keeps previousDir equal to the folder shown, so the next openDirectory pushes
                // the right way back.
                previousDir = he.directory;
            }
            else
                loadRootStorages();
        }
        else
            loadRootStorages();

    }


    @Override
    public void onBackPressed()
    {

        // Same stack as goBack, but an empty history leaves the activity without sending a result.
        if( history.size() > 0 )
        {
            final HistoryEntry he = history.remove( history.size()-1 );
            if( he.directory != null )
            {
                if( this.getSupportActionBar() != null )
                    this.getSupportActionBar().setTitle( he.directory.toString() );
                currentDir = he.directory;
                showFiles( he.directory.listFiles() , false);
                previousDir = he.directory;

            }
            else
                loadRootStorages();
        }
        else
            super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_manager);

        Toolbar toolbar = findViewById(R.id.toolbar_filemanager);
        if (toolbar != null)
        {
            setSupportActionBar( toolbar );
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The toolbar's up arrow starts MainActivity rather than finishing with a
                    // result.
                    Intent intent = new Intent(FileManager.this.getApplicationContext(), MainActivity.class);
                    FileManager.this.startActivity(intent);
                }
            });
        }

        // Must be set before the extras are read and before updateSelectButtonText, which both
        // call into app.
        this.app = (ConverterApp) getApplicationContext();

        Bundle extra = getIntent().getExtras();
        if (extra != null)
        {
            // Paths passed in are preselected and their count is handed to the app, so the limits
            // in tryChangeSelection start from it.
            this.mode = extra.getInt("Type");
            selectedPaths.clear();
            ArrayList<String> passedPaths = extra.getStringArrayList("list_files");
            if (passedPaths != null)
            {
                selectedPaths.addAll(passedPaths);
                app.setFormatIndex( selectedPaths.size());
            }
        }

        // Found before loadRootStorages, whose list loads call setEnabled on it.
        this.selectDirButton = findViewById(R.id.button_seldir);
        updateSelectButtonText();

        loadRootStorages();

        selectDirButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Free users with an interstitial ready see it first; the result is sent only when
                // it closes. The listener is replaced on each click.
                if( ConverterApp.isFree() && app.getInterstitial() != null)
                {

                    app.getInterstitial().setAdListener( new AdListener(){
                        @Override
                        public void onAdClosed()
                        {
                            // To proceed, wait for the interstitial to close.
                            finishWithResult();
                            // Prepare the next interstitial.
                            if (!app.getInterstitial().isLoading() && !app.getInterstitial().isLoaded())
                            {
                                AdRequest adRequest = new AdRequest.Builder().build();
                                app.getInterstitial().loadAd(adRequest);
                            }

                        }
                    });

                    // Show the interstitial if it is loaded. If not, proceed directly.
                    if (app.getInterstitial().isLoaded())
                    {
                        app.getInterstitial().show();
                        return;
                    }
                }

                finishWithResult();

            }
        });


        if( ConverterApp.isFree() && app.getAdRequest() != null)
        {
            // Load an ad into the AdMob banner view.
            FrameLayout adContainerView = findViewById(R.id.bannersizes_fl_adframe_fm);
            AdView adView = new AdView(this);
            adView.setAdUnitId( app.getBannerId()  );
            adView.setAdSize(AdSize.SMART_BANNER);
            adContainerView.addView(adView);
            adView.loadAd( app.getAdRequest() );
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.file_manager_menu, menu);
        // Kept so showFiles and loadRootStorages can show, enable or disable select-all.
        this.menu = menu;
        return true;
    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Select-all is only handled in file mode, and only pro users may use it; others get a
        // toast.
        if( item.getItemId() == R.id.action_select_all &&  mode != 0 )
        {
            if(ConverterApp.isPro())
            {
                // add all files
                for( File f : currentDir.listFiles() )
                {
                    // get extension
                    String extension = extensionOf(f.getName());
                    // check if pass
                    if(app.getExcludedExtensions().contains( extension ))
                        continue;

                    // Adds each shown name not yet chosen, which includes directories that do not
                    // start with a dot and also plain files whose names do.
                    if( (!f.getName().startsWith(".") || ! f.isDirectory())  && ! selectedPaths.contains( f.getAbsolutePath() )  )
                        selectedPaths.add( f.getAbsolutePath() );
                }

                app.setFormatIndex( selectedPaths.size() );

                updateSelectButtonText();

                // true keeps showFiles from syncing the old, unchecked rows over the paths just
                // added.
                showFiles(currentDir.listFiles() , true);
            }
            else
            {
                Toast.makeText(getBaseContext(), R.string.limit_select_all , Toast.LENGTH_SHORT).show();
            }


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        Log.d("my","onRestoreInstanceState");
        // Runs after onCreate has shown the storage list; the selection is replaced, then the
        // saved folder is reopened with a null history entry, so back goes to the storage list.
        selectedPaths  = savedInstanceState.getStringArrayList("selected");

        String strDir = savedInstanceState.getString("currentDirectory");
        if( strDir != null )
            openDirectory( new File(strDir) );



    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        Log.d("my","onSaveInstanceState");


        savedInstanceState.putString("currentDirectory", this.currentDir.getAbsolutePath() );

        // Syncing first saves checkbox changes in the shown folder; a copy is stored so later
        // edits don't change the saved list.
        syncSelection();
        savedInstanceState.putStringArrayList("selected",new ArrayList(  selectedPaths  ) );
    }

}
