/*
 * Shows a finished conversion for the path in the "filename" extra, with its size and name, and
 * lets the user open, share, rename or rate it. Open and Share hand the file to other apps through
 * a content URI, Rename opens a dialog that later calls renameFile, and renameFile keeps the app's
 * task list and this screen pointing at the new path. For free users with an interstitial ready,
 * leaving through back or the up arrow shows the ad first and finishes when it closes.
 */
package com.drarivio.ebookconverter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivio.djvutopdfconverter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;

public class ResultViewActivity extends AppCompatActivity
{

    private ConverterApp app;
    private String filePath = "";

    /**
     * The extension is lowercased before the MIME lookup, so "BOOK.PDF" is matched as "pdf".
     */
    public void Open(View view)
    {
        File f = new File( filePath  );

        if( f.exists() )
        {

            String extension = filePath.substring( filePath.lastIndexOf("." ) + 1 , filePath.length()  ).toLowerCase();
            String mimetype  = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Intent intent = new Intent(Intent.ACTION_VIEW );
            Uri uri;

            // Below KitKat a file URI is used; otherwise a FileProvider content URI under the
            // app's authority.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                uri = Uri.fromFile(f);
            else
                uri = FileProvider.getUriForFile(getBaseContext(), "com.drarivio.djvutopdfconverter.provider", f);

            intent.setDataAndType( uri , mimetype);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Without a matching app a toast is shown; markPrompted is still called whenever the
            // file exists.
            if( intent.resolveActivity(getBaseContext().getPackageManager() ) != null )
                startActivity(intent);
            else
                Toast.makeText(getBaseContext(), R.string.no_open_file, Toast.LENGTH_LONG).show();

            app.getRepository().markPrompted();

        }
        else
            Toast.makeText(getBaseContext(), R.string.file_not_found, Toast.LENGTH_LONG).show();
    }

    public void Rate(View view)
    {
        app.getRepository().buildFeedbackDialog(this).show();
    }



    public void Rename(View view)
    {
        // The path is stored in the app as well as passed to the dialog.
        app.setRenamePath(filePath);

        RenameFileDialog dialog = RenameFileDialog.newInstance( filePath );
        dialog.show(getFragmentManager() , "rename_dialog");
    }

    public void Share(View view)
    {
        File f = new File(filePath);
        if(f.exists()) {

            if(f.exists()) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);

                // A content URI, as for Open: a file URI leaving the app throws on recent Android.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getBaseContext(), "com.drarivio.djvutopdfconverter.provider", f));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType("*/*");
                try {
                    startActivity(Intent.createChooser(share, getString(R.string.send_to)));
                }
                catch(Exception ignore) {
                    Toast.makeText(getBaseContext(), R.string.no_open_file, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {

            Toast.makeText(getBaseContext(), R.string.file_not_found, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Uses 1024-based units with one decimal: 1536 gives "1.5 KB", 5000000 gives "4.8 MB".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    public static String formatFileSize(long fileSize)
    {
        String retStr = "";
        if (fileSize < 1024L)
        {
            retStr = String.format("%d B", fileSize);
        }
        else if (fileSize < 1048576L)
        {
            retStr = String.format("%.1f KB", fileSize / 1024.F);
        }
        else if (fileSize < 1073741824L)
        {
            retStr = String.format("%.1f MB", fileSize / 1024.F / 1024.F);
        }
        else
        {
            retStr = String.format("%.1f GB", fileSize / 1024.F / 1024.F / 1024.F);
        }
        return retStr;
    }




    public void renameFile(String newPath)
    {
        ((TextView)findViewById(R.id.textViewFN)).setText(getString(R.string.result_filename) + newPath );

        // Every task whose output still equals the old path is moved to the new one; filePath must
        // change only afterwards, since it is the old path being matched.
        for( ConvertFile entry : app.getTasks() )
        {
            if( entry.getOutputPath().equals( filePath ) )
                entry.setOutputPath( newPath );

        }

        filePath = newPath;
    }


    /**
     * Returns true when the caller may leave now; false means an ad is showing and its close
     * handler finishes the activity.
     */
    private boolean confirmLeave()
    {

        if( ConverterApp.isFree() && app.getInterstitial() != null)
        {
            app.getInterstitial().setAdListener( new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    // Reloads only when no ad is loading or ready, so the next exit can show one.
                    if (!app.getInterstitial().isLoading() && !app.getInterstitial().isLoaded())
                    {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        app.getInterstitial().loadAd(adRequest);
                    }
                    super.onAdClosed();
                    ResultViewActivity.this.finish();
                }
            });

            if (app.getInterstitial().isLoaded())
            {
                app.getInterstitial().show();
                return false;
            }
        }

        return true;
    }


    @Override
    public void onBackPressed()
    {

        if( confirmLeave() )
            super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_view);

        Toolbar toolbar = findViewById(R.id.toolbarV);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (toolbar != null)
        {
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // When the ad is shown instead, closing it finishes this screen rather than
                    // starting MainActivity.
                    if( confirmLeave() )
                    {
                        Intent intent = new Intent(ResultViewActivity.this.getApplicationContext(), MainActivity.class);
                        ResultViewActivity.this.startActivity(intent);
                    }
                }
            });
        }

        Bundle extra = getIntent().getExtras();
        if(extra != null)
        {
            this.filePath = extra.getString("filename");
        }

        this.app = (ConverterApp) getApplication();

        // A null or empty path cannot be shown, so the user is sent back to MainActivity.
        if(filePath == null || filePath.equals("") || filePath.length() == 0)
        {
            Intent intent = new Intent(ResultViewActivity.this.getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            File f = new File(filePath);
            long fileSize = 0L;
            // A file that no longer exists is shown as "0 B".
            if(f.exists())
            {
                fileSize = f.length();
            }

            TextView textViewSaveOk = findViewById(R.id.textViewSaveOK);
            TextView textViewFileInfo = findViewById(R.id.textViewFileInfo);
            TextView textViewFileName = findViewById(R.id.textViewFN);

            Button buttonRename = findViewById(R.id.buttonRename);
            Button buttonOpen   = findViewById(R.id.buttonOpen);
            Button buttonShare  = findViewById(R.id.buttonShare);

            textViewSaveOk.setText(R.string.result_succesfull);
            textViewFileInfo.setText(getString(R.string.result_filesize) + formatFileSize(fileSize));
            textViewFileName.setText(getString(R.string.result_filename) + filePath );

        }

    }

}
