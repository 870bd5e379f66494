/*
 * Holds application-wide converter state. onCreate reads build resources and the "settings"
 * SharedPreferences into static and instance fields, and fragments and activities then read and
 * change that state through getters and setters. The setters for formats, destination,
 * notifications, subscription and ad ids write back through one shared editor, so their values
 * survive a restart. Widgets are handed in through setters and later driven by setOutputFormat,
 * setResizeOptionsEnabled and updateVisibility, which expect those widgets to have been set first.
 * Picked files, paths and tasks are shared mutable lists, and removeFile and refreshAdapter keep
 * the file list view in step with them.
 */
package com.drarivio.ebookconverter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.drarivio.djvutopdfconverter.R;
import com.drarivio.ebookconverter.utils.ImageSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;

public class ConverterApp extends Application {
    /**
     * Records which picker or configuration step is in progress so a later callback can act on it;
     * NO_ACTION is the resting state.
     */
    public enum PendingAction {
        NO_ACTION, ADD_FILES, SELECT_DEST_DIR,
        CONFIG,
        RESIZE,
        ACTION_SYSTEM_PICTURE,
        ACTION_ADD_DIRECTORY
    }
    private static final String CONVERTER_TYPE_EBOOK = "ebook";
    private static final String CONVERTER_TYPE_TO_PDF = "ebook2pdf";
    private static final String CONVERTER_TYPE_PDF = "pdf";
    private static final String CONVERTER_TYPE_IMAGE = "image";

    /**
     * Keys into the "settings" preferences opened in onCreate; each persisting setter writes under
     * one of these and onCreate reads them back.
     */
    private final String outputFormatKey = "output_format";
    private final String targetFormatKey = "target_format";
    private final String destinationKey = "destination";
    private final String leftFilesKey = "left_files";
    private final String countFilesKey = "count_files";
    private final String notificationKey = "notification";
    private final String subsKey = "subs";
    private final String appIdKey = "app_id";
    private final String bannerKey = "banner";
    private final String pageKey = "page";

    /**
     * Static so callers can read it without the instance; onCreate and setSubscribed raise it to
     * 1000 for pro users.
     */
    private static int fileLimit = 100;

    private static boolean subscribed;

    private boolean tracking = true;

    private static String appName;

    /**
     * Read from the pro_mode integer resource in onCreate; isPro treats 1 as pro and isFree treats
     * 0 as free.
     */
    public static int proMode;

    private boolean adLoaded = false;

    /**
     * Static; starts as a Converter folder on external storage and may be replaced by the saved
     * destination in onCreate.
     */
    private static String destinationDir;

    private CheckBox coverCheckBox;

    private EditText authorEdit;
    private EditText titleEdit;

    private String targetFormat;

    private LinearLayout pageRangeLayout;

    private FirebaseAnalytics analytics;

    private int retryLimit;

    private static String converterType;

    private static String script;

    private int pendingFiles;

    private CheckBox resizeCheckBox;

    private CheckBox pageRangeCheckBox;
    private EditText pageRangeText;

    private Button configureImageButton;

    private Button configureResizeButton;

    private LinearLayout resizeLayout;

    private LinearLayout authorLayout;
    private LinearLayout titleLayout;

    private LinearLayout targetLayout;

    private LinearLayout coverLayout;

    private String bannerAdId;

    private String pageAdId;

    private String renamePath;

    private String outputFormat;

    private static String appId;

    private boolean supported = true;

    private boolean notification = false;
    private int countFiles = 0;

    private ArrayAdapter<ConvertFile> fileAdapter;

    /**
     * One editor from the settings file, shared by every persisting setter; each write ends with
     * apply, which commits asynchronously.
     */
    private SharedPreferences.Editor editor;

    private int pageLimit = 5;
    private InterstitialAd interstitial;

    private String coverSource = "";

    private int selectedIndex = 0;

    private ImageSettings imageSettings;

    private String appAdId;

    private List<String> pickedPaths = new ArrayList<>();
    private List<ConvertFile> tasks = new ArrayList<ConvertFile>();
    private List<ConvertFile> pickedFiles = new ArrayList<ConvertFile>();
    private PendingAction pendingAction = PendingAction.NO_ACTION;

    private List<String> extraNames = new ArrayList<>();
    private FilesFragment filesFragment;
    private ConvertFragment convertFragment;
    private ResultFragment resultFragment;
    private WebFragment webFragment;

    private int threadCount;
    private ConverterRepository repository;

    public static int getFileLimit() {
        return fileLimit;
    }

    public static String getAppName() {
        return appName;
    }


    public static String getConverterType() {
        return converterType;
    }


    /**
     * With proMode 2 and no subscription, isPro and isFree both return false, so neither pro nor
     * ad behaviour applies.
     */
    public static boolean isPro() {
        return subscribed || proMode == 1;
    }

    public static boolean isFree() {
        return !subscribed && proMode == 0;
    }

    public static String getScript() {
        return script;
    }

    public static String getAppId() {
        return appId;
    }

    public ConvertFragment getConvertFragment() {
        return convertFragment;
    }

    public FilesFragment getFilesFragment() {
        return filesFragment;
    }

    public ResultFragment getResultFragment() {
        return resultFragment;
    }

    public List<String> getPickedPaths() {
        return pickedPaths;
    }

    public List<ConvertFile> getTasks() {
        return tasks;
    }

    public ArrayAdapter<ConvertFile> getFileAdapter() {
        return fileAdapter;
    }

    public List<ConvertFile> getPickedFiles() {
        return pickedFiles;
    }

    public ConverterRepository getRepository() {
        return repository;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public PendingAction getPendingAction() {
        return pendingAction;
    }

    public ImageSettings getImageSettings() {
        return imageSettings;
    }

    private AdRequest adRequest = null;
    public AdRequest getAdRequest() {
        return adRequest;
    }

    // Falls back to mobile and Wi-Fi state; assumes a connection if the check itself fails.
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no ConnectivityManager the method reaches the final return and reports no
            // network.
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // The active network counts if it is connecting or merely available.
                if (activeNetworkInfo != null && (activeNetworkInfo.isConnectedOrConnecting()
                        || activeNetworkInfo.isAvailable())) {
                    return true;
                } else {
                    // Checks mobile first and then Wi-Fi, each only if it is connected or
                    // connecting.
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) return true;
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    return networkInfo != null && networkInfo.isConnectedOrConnecting();
                }
            }
        } catch (Exception ignored) {
            return true;
        }
        return false;
    }

    public WebFragment getWebFragment() {
        return webFragment;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }


    /**
     * Saves the lowered pending count under leftFilesKey after each call.
     */
    public void decrementLeftFiles() {
        pendingFiles--;
        editor.putInt(leftFilesKey, pendingFiles);
        editor.apply();
    }

    /**
     * Running total of converted files; onCreate restores it from countFilesKey, so the count
     * carries across restarts.
     */
    public void incrementCount() {
        countFiles++;
        editor.putInt(countFilesKey, countFiles);
        editor.apply();
    }

    public int getCount() {
        return countFiles;
    }


    public String getDownloadDir() {
        File downloadDir;
        downloadDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Converter");

        // mkdirs also returns false when the folder already exists, so the error is logged on
        // every call after the first; the path is returned either way.
        if (!downloadDir.mkdirs()) {
            Log.e("APP", "Directory not created");
        }
        return downloadDir.getAbsolutePath();

    }

    /**
     * Notifies the adapter when one has been set; otherwise asks the files fragment to rebuild its
     * list, which needs setFilesFragment to have run.
     */
    public void refreshAdapter() {
        if (fileAdapter != null) {
            getFileAdapter().notifyDataSetChanged();
        } else {
            getFilesFragment().refreshList();
        }
    }

    public String getTargetFormat() {
        return targetFormat;
    }



    private List<String> excludedExtensions = new ArrayList<>();
    private boolean removeFirstImage = false;
    private boolean heuristics = false;

    SharedPreferences prefs = null;


    /**
     * Reads both flags from the prefs passed in through setPrefs; if it runs before setPrefs,
     * heuristics and removeFirstImage stay false.
     */
    protected void loadPreferenceFlags() {
        if (prefs != null)
        {
            heuristics = prefs.getBoolean("enable_heuristics", false);
            removeFirstImage = prefs.getBoolean("remove_first_image", false);
        }
    }

    /**
     * Only free users get ads: this builds the shared AdRequest, initialises MobileAds with
     * appAdId and binds an interstitial to pageAdId. For other users adRequest and interstitial
     * stay null, so callers must check for null.
     */
    public void initAds() {
        if (isFree()) {
            adRequest = new AdRequest.Builder().build();
            MobileAds.initialize(getApplicationContext(), appAdId);
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(pageAdId);
        }
    }


    public InterstitialAd getInterstitial() {
        return interstitial;
    }

    @Override
    public void onCreate() {
        // Order matters here: proMode and subscribed must be loaded before the isPro check at the
        // end sets the file limit.
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        proMode = getResources().getInteger(R.integer.pro_mode);
        appId = getResources().getString(R.string.app_id);
        script = getResources().getString(R.string.script);
        converterType = getResources().getString(R.string.type_converter);
        appName = getResources().getString(R.string.app_name);
        analytics = FirebaseAnalytics.getInstance(this);
        destinationDir = Environment.getExternalStorageDirectory() + "/Converter";
        imageSettings = new ImageSettings(getBaseContext());
        repository = new ConverterRepository(appId, getBaseContext());
        threadCount = 1;
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        editor = settings.edit();
        // A saved format wins; otherwise the first run gives "JPG" for the image converter type
        // and "PDF" for every other type.
        outputFormat = settings.contains(outputFormatKey) ?
                settings.getString(outputFormatKey, "PDF") :
                (getConverterType().equals(CONVERTER_TYPE_IMAGE) ?
                        "JPG" : "PDF");
        targetFormat =  settings.contains(targetFormatKey) ? settings.getString(targetFormatKey,
                "default") : "default";
        if (settings.contains(destinationKey)) {
            destinationDir = settings.getString(destinationKey,
                    Environment.getExternalStorageDirectory()
                            + "/Converter");
            // A saved destination outside the external storage root is reset to root +
            // "/Converter", e.g. a path under /data is dropped.
            if (!destinationDir.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()))
                destinationDir = Environment.getExternalStorageDirectory() + "/Converter";
        }
        if (settings.contains(countFilesKey)){
            countFiles = settings.getInt(countFilesKey, 0);
        }
        if (settings.contains(notificationKey)){
            notification = settings.getBoolean(notificationKey, false);
        }
        if (settings.contains(subsKey)){
            subscribed = settings.getBoolean(subsKey, false);
        }
        // Ad ids saved by saveAdIds take precedence over the built-in resource ids.
        appAdId = settings.contains(appIdKey) ? settings.getString(appIdKey, getString(R.string.ads_app_id))
                : getString(R.string.ads_app_id);
        bannerAdId = settings.contains(bannerKey) ? settings.getString(bannerKey, getString(R.string.ad_banner))
                :getResources().getString(R.string.ad_banner);
        pageAdId = settings.contains(pageKey) ? settings.getString(pageKey, getString(R.string.ad_page))
                :getResources().getString(R.string.ad_page);
        // This local shadows the static appId; it is read from the same resource and picks the
        // package-specific exclusions below.
        String appId = getString(R.string.app_id);
        // Extensions collected here are exposed through getExcludedExtensions.
        excludedExtensions.add("mp4");
        excludedExtensions.add("mov");
        excludedExtensions.add("avi");
        excludedExtensions.add("mp3");
        excludedExtensions.add("acsm");
        excludedExtensions.add("opf");
        excludedExtensions.add("db");
        excludedExtensions.add("flac");
        excludedExtensions.add("apk");
        excludedExtensions.add("ast");
        excludedExtensions.add("meta");
        excludedExtensions.add("mdx");
        excludedExtensions.add("asc");
        excludedExtensions.add("dat");
        excludedExtensions.add("jar");
        excludedExtensions.add("crdownload");
        // The two ebook converter packages also skip png, jpg and bmp; the image converter package
        // keeps the limit at 100.
        switch (appId) {
            case "com.drarivio.ebookconverterpro":
            case "com.drarivio.ebookconverter":
                excludedExtensions.add("png");
                excludedExtensions.add("jpg");
                excludedExtensions.add("bmp");
                break;
            case "com.drarivio.imageconverter":
                fileLimit = 100;
                break;
        }
        // Pro status from either proMode or a saved subscription raises the limit to 1000.
        if (isPro()) fileLimit = 1000;

    }



    public boolean isHeuristics() {
        return heuristics;
    }

    public String getBannerId() {
        return bannerAdId;
    }

    public String getRenamePath() {
        return renamePath;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public String getDestination() {
        return destinationDir;
    }


    public void setFormatIndex(int index) {
        this.selectedIndex = index;
    }

    public void setPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }


    public void setFileAdapter(ArrayAdapter<ConvertFile> fileAdapter) {
        this.fileAdapter = fileAdapter;
    }

    public void setConfigureImageButton(Button configureImageButton) {
        this.configureImageButton = configureImageButton;
    }

    public void setPageRangeCheckBox(CheckBox pageRangeCheckBox) {
        this.pageRangeCheckBox = pageRangeCheckBox;
    }

    public void setPageRangeText(EditText pageRangeText) {
        this.pageRangeText = pageRangeText;
    }


    public void setResizeLayout(LinearLayout resizeLayout) {
        this.resizeLayout = resizeLayout;
    }

    public void setPendingAction(PendingAction pendingAction) {
        this.pendingAction = pendingAction;
    }

    public void setFilesFragment(FilesFragment filesFragment) {
        // Gives the fragment its back-reference before storing it, so it can reach shared state as
        // soon as it is registered.
        filesFragment.setApp(this);
        this.filesFragment = filesFragment;

    }

    public void setConvertFragment(ConvertFragment convertFragment) {
        // Same back-reference step as setFilesFragment.
        convertFragment.setApp(this);
        this.convertFragment = convertFragment;

    }

    public void setResultFragment(ResultFragment resultFragment) {
        // Same back-reference step as setFilesFragment.
        resultFragment.setApp(this);
        this.resultFragment = resultFragment;

    }

    public void setWebFragment(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    public void setCoverSource(String coverSource) {
        this.coverSource = coverSource;
    }

    /**
     * Stores the new ids and reruns initAds so they take effect at once, then persists them so
     * onCreate prefers them on the next launch.
     */
    public void saveAdIds(String banner, String page, String appId) {
        this.bannerAdId = banner;
        this.pageAdId = page;
        this.appAdId = appId;
        initAds();
        editor.putString(appIdKey, this.appAdId);
        editor.putString(bannerKey, banner);
        editor.putString(pageKey, page);
        editor.apply();
    }

    public void setTracking(boolean t) {
        this.tracking = t;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setConfigureResizeButton(Button configureResizeButton) {
        this.configureResizeButton = configureResizeButton;
    }

    public void setCoverCheckBox(CheckBox coverCheckBox) {
        this.coverCheckBox = coverCheckBox;
    }

    public void setAuthorEdit(EditText authorEdit) {
        this.authorEdit = authorEdit;
    }

    public void setPageRangeLayout(LinearLayout pageRangeLayout) {
        this.pageRangeLayout = pageRangeLayout;
    }

    public void setRenamePath(String renamePath) {
        this.renamePath = renamePath;
    }

    /**
     * Persisted under notificationKey and restored in onCreate.
     */
    public void setNotificationEnabled(boolean notification) {
        this.notification = notification;
        editor.putBoolean(notificationKey, notification);
        editor.apply();
    }


    /**
     * Returns true only while supported holds and the converter type is one of the four known
     * strings; any other type from resources gives false.
     */
    public boolean isSupportedType() {
        if (!supported) return false;
        String converterType = getConverterType();
        switch (converterType) {
            case CONVERTER_TYPE_PDF:
            case CONVERTER_TYPE_EBOOK:
            case CONVERTER_TYPE_TO_PDF:
            case CONVERTER_TYPE_IMAGE:
                return true;
            default:
                return false;
        }
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public void setResizeCheckBox(CheckBox resizeCheckBox) {
        this.resizeCheckBox = resizeCheckBox;
    }

    public void setTitleEdit(EditText titleEdit) {
        this.titleEdit = titleEdit;
    }

    public void setAuthorLayout(LinearLayout authorLayout) {
        this.authorLayout = authorLayout;
    }

    /**
     * Sends a MenuClick analytics event that carries the name under the "Apps" parameter.
     */
    public void logMenuClick(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("Apps", name);
        analytics.logEvent("MenuClick", bundle);
    }

    /**
     * Raises the file limit to 1000 and saves the flag under subsKey, which onCreate reads back
     * before it computes isPro.
     */
    public void setSubscribed(boolean b) {
        subscribed = b;
        fileLimit = 1000;
        editor.putBoolean(subsKey, b);
        editor.apply();
    }

    public boolean isImageType() {
        String converterType = getConverterType();
        switch (converterType) {
            case CONVERTER_TYPE_IMAGE:
                return true;
            default:
                return false;
        }
    }

    public CheckBox getPageRangeCheckBox() {
        return pageRangeCheckBox;
    }

    public void setTargetLayout(LinearLayout targetLayout) {
        this.targetLayout = targetLayout;
    }

    /**
     * The format is saved before the image-only UI updates, so it persists even when
     * configureImageButton is not yet set and the switch below throws.
     */
    public void setOutputFormat(String outputFormat) {
        editor.putString(outputFormatKey, outputFormat);
        editor.apply();
        this.outputFormat = outputFormat;
        // The null check covers calls made before onCreate has loaded the static converter type.
        if (converterType != null && converterType.equals(CONVERTER_TYPE_IMAGE))
        {
            // Resize options are re-enabled first, so switching away from ICO restores them before
            // the switch decides.
            setResizeOptionsEnabled(true);
            // Raster formats and PDF enable the image settings button, ICO enables it but turns
            // resizing off, and SVG or any unknown format disables it. For example, "ICO" leaves
            // resize off and the button on.
            switch (outputFormat) {
                case "JPG":
                case "BMP":
                case "DDS":
                case "GIF":
                case "PNG":
                case "PDF":
                    configureImageButton.setEnabled(true);break;
                case "ICO":
                    setResizeOptionsEnabled(false);
                    configureImageButton.setEnabled(true);
                    break;
                case "SVG":
                default:configureImageButton.setEnabled(false);break;
            }
        }
    }

    public void setResizeOptionsEnabled(boolean enabled) {
        // When enabling with the box unchecked, this returns before image settings or
        // configureResizeButton are touched. For example, leaving ICO with the box unchecked keeps
        // the resize button disabled.
        if (enabled) {
            resizeCheckBox.setEnabled(true);
            if (!resizeCheckBox.isChecked()) return;
            getImageSettings().setResizeEnabled(resizeCheckBox.isChecked());
        } else {
            resizeCheckBox.setEnabled(false);
            getImageSettings().setResizeEnabled(false);
        }
        configureResizeButton.setEnabled(enabled);
    }

    public EditText getPageRangeText() {
        return pageRangeText;
    }

    public void setTitleLayout(LinearLayout titleLayout) {
        this.titleLayout = titleLayout;
    }

    /**
     * The path is saved as given; the external-storage prefix check runs only when onCreate
     * reloads it.
     */
    public void setDestination(String destination) {
        destinationDir = destination;
        editor.putString(destinationKey, destination);
        editor.apply();
    }


    /**
     * With hideImageOptions set, the image option buttons and the resize options are hidden. The
     * PDF and ebook layouts depend only on the converter type.
     */
    public void updateVisibility(boolean hideImageOptions) {
        // Every widget used here must have been passed in through its setter first, or the call
        // throws a NullPointerException.
        if (hideImageOptions) {
            configureImageButton.setVisibility(View.GONE);
            configureResizeButton.setVisibility(View.GONE);
            resizeCheckBox.setVisibility(View.GONE);
            resizeLayout.setVisibility(View.GONE);
        } else {
            configureImageButton.setVisibility(View.VISIBLE);
            configureResizeButton.setVisibility(View.VISIBLE);
            resizeCheckBox.setVisibility(View.VISIBLE);
            resizeLayout.setVisibility(View.VISIBLE);
        }
        // Page range controls are shown only for the "pdf" converter type.
        if (getConverterType().equals(CONVERTER_TYPE_PDF)) {
            pageRangeCheckBox.setVisibility(View.VISIBLE);
            pageRangeText.setVisibility(View.VISIBLE);
            pageRangeLayout.setVisibility(View.VISIBLE);
        } else {
            pageRangeCheckBox.setVisibility(View.GONE);
            pageRangeText.setVisibility(View.GONE);
            pageRangeLayout.setVisibility(View.GONE);
        }
        // The ebook layouts are only ever shown here, never hidden, so for other types they keep
        // the visibility they already have.
        if (getConverterType().equals(CONVERTER_TYPE_EBOOK) ||
                getConverterType().equals(CONVERTER_TYPE_TO_PDF)) {
            authorLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            targetLayout.setVisibility(View.VISIBLE);
            coverLayout.setVisibility(View.VISIBLE);
        }
    }

    public EditText getAuthorEdit() {
        return authorEdit;
    }

    public void setCoverLayout(LinearLayout coverLayout) {
        this.coverLayout = coverLayout;
    }

    public void setTargetFormat(String targetFormat) {
        editor.putString(targetFormatKey, targetFormat);
        editor.apply();
        this.targetFormat = targetFormat;
    }

    public EditText getTitleEdit() {
        return titleEdit;
    }

    public boolean isNotificationEnabled() {
        return notification;
    }

    public String getCoverSource() {
        return coverSource;
    }

    public CheckBox getCoverCheckBox() {
        return coverCheckBox;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List<String> getExcludedExtensions() {
        return excludedExtensions;
    }

    public boolean isRemoveFirstImage() {
        return removeFirstImage;
    }

    private boolean appVisible = false;

    public boolean isAppVisible() {
        return appVisible;
    }

    public void setAppVisible(boolean appVisible) {
        this.appVisible = appVisible;
    }

    /**
     * Drops a picked file from the picked files and paths, then rebuilds the Files list.
     */
    public void removeFile(String path) {
        // Removes only the first file with a matching path; breaking right after the remove avoids
        // a ConcurrentModificationException from the for-each iterator.
        for (ConvertFile file : pickedFiles) {
            if (file.getPath().equals(path)) {
                pickedFiles.remove(file);
                break;
            }
        }
        // The path list is updated separately, and only its first equal string is removed.
        pickedPaths.remove(path);
        // Rebuilds the list directly, so the files fragment must already be registered.
        getFilesFragment().refreshList();
    }

}
