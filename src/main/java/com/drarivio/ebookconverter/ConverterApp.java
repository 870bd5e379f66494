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

/**
 * Process-wide holder for converter state, persisted settings, ad setup and references to the
 * current fragments and views. Most UI setters must be called before updateVisibility,
 * setOutputFormat or setResizeOptionsEnabled, which dereference those views without null checks.
 */
public class ConverterApp extends Application {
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
     * Static, so the limit is shared across the process; onCreate raises it to 1000 for pro builds
     * or subscribers, and setSubscribed raises it to 1000 even when passed false.
     */
    private static int fileLimit = 100;

    private static boolean subscribed;

    private boolean tracking = true;

    private static String appName;

    /**
     * Read from R.integer.pro_mode in onCreate; isPro treats 1 as pro and isFree treats 0 as free,
     * so any other value makes an install neither pro nor free unless subscribed.
     */
    public static int proMode;

    private boolean adLoaded = false;

    private static String destinationDir;

    private CheckBox resizeOption;

    private EditText widthEdit;
    private EditText heightEdit;

    private String targetFormat;

    private LinearLayout pdfLayout;

    private FirebaseAnalytics analytics;

    private int retryLimit;

    private static String converterType;

    private static String script;

    private int pendingFiles;

    private CheckBox imageCheckBox;

    private CheckBox pdfCheckBox;
    private EditText pdfEditText;

    private Button primaryButton;

    private Button secondaryButton;

    private LinearLayout optionsLayout;

    private LinearLayout ebookTopLayout;
    private LinearLayout ebookMidLayout;

    private LinearLayout ebookBottomLayout;

    private LinearLayout ebookExtraLayout;

    private String bannerAdId;

    private String pageAdId;

    private String lastPage;

    private String outputFormat;

    private static String appId;

    private boolean supported = true;

    private boolean notification = false;
    private int countFiles = 0;

    private ArrayAdapter<ConvertFile> fileAdapter;

    private SharedPreferences.Editor editor;

    private int pageLimit = 5;
    private InterstitialAd interstitial;

    private String lastUrl = "";

    private int selectedIndex = 0;

    private ImageSettings imageSettings;

    private String appAdId;

    private List<String> formatNames = new ArrayList<>();
    private List<ConvertFile> convertFiles = new ArrayList<ConvertFile>();
    private List<ConvertFile> fileQueue = new ArrayList<ConvertFile>();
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
     * Pro and free are not exact opposites: with proMode 2 and no subscription, both isPro and
     * isFree return false.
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

    public List<String> getFormatNames() {
        return formatNames;
    }

    public List<ConvertFile> getConvertFiles() {
        return convertFiles;
    }

    public ArrayAdapter<ConvertFile> getFileAdapter() {
        return fileAdapter;
    }

    public List<ConvertFile> getFileQueue() {
        return fileQueue;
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
        // Any exception from the connectivity service is treated as "connected", so callers
        // proceed rather than block on a failed check.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // An active network that is merely available, not connecting, already counts as
                // online.
                if (activeNetworkInfo != null && (activeNetworkInfo.isConnectedOrConnecting()
                        || activeNetworkInfo.isAvailable())) {
                    return true;
                } else {
                    // Without a usable active network, mobile then Wi-Fi are probed separately,
                    // using the legacy per-type lookup.
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) return true;
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    return networkInfo != null && networkInfo.isConnectedOrConnecting();
                }
            }
        } catch (Exception ignored) {
            return true;
        }
        // Reached only when the connectivity service itself is null.
        return false;
    }

    public WebFragment getWebFragment() {
        return webFragment;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }


    /**
     * Not clamped; repeated calls can push the stored count below zero. The editor is created in
     * onCreate, so calling this earlier throws.
     */
    public void decrementLeftFiles() {
        pendingFiles--;
        editor.putInt(leftFilesKey, pendingFiles);
        editor.apply();
    }

    public void incrementCount() {
        countFiles++;
        editor.putInt(countFilesKey, countFiles);
        editor.apply();
    }

    public int getCount() {
        return countFiles;
    }


    /**
     * mkdirs returns false both on failure and when the folder already exists, so the error log
     * also appears on every call after the first; the path is returned either way.
     */
    public String getDownloadDir() {
        File downloadDir;
        downloadDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Converter");

        if (!downloadDir.mkdirs()) {
            Log.e("APP", "Directory not created");
        }
        return downloadDir.getAbsolutePath();

    }

    /**
     * Falls back to the files fragment when no adapter has been registered; that fragment must
     * already be set or this throws.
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



    private List<String> formatList = new ArrayList<>();
    private boolean removeFirstImage = false;
    private boolean heuristics = false;

    SharedPreferences prefs = null;


    /**
     * Does nothing until setPrefs has supplied a preferences object; both flags keep their false
     * defaults until then.
     */
    protected void loadPreferenceFlags() {
        if (prefs != null)
        {
            heuristics = prefs.getBoolean("enable_heuristics", false);
            removeFirstImage = prefs.getBoolean("remove_first_image", false);
        }
    }

    /**
     * Only free installs build an ad request and interstitial; for pro or subscribed users
     * getAdRequest and getInterstitial stay null.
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
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        proMode = getResources().getInteger(R.integer.pro_mode);
        appId = getResources().getString(R.string.app_id);
        script = getResources().getString(R.string.script);
        converterType = getResources().getString(R.string.type_converter);
        appName = getResources().getString(R.string.app_name);
        analytics = FirebaseAnalytics.getInstance(this);
        // This default applies only when no destination is stored; it is replaced by the saved
        // value below.
        destinationDir = Environment.getExternalStorageDirectory() + "/Converter";
        imageSettings = new ImageSettings(getBaseContext());
        repository = new ConverterRepository(appId, getBaseContext());
        threadCount = 1;
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        editor = settings.edit();
        // A stored format always wins. Without one, image builds default to JPG and every other
        // type defaults to PDF.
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
            // A saved destination outside external storage is discarded and replaced by the
            // default folder.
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
        // Ad IDs saved by saveAdIds override the IDs bundled as resources.
        appAdId = settings.contains(appIdKey) ? settings.getString(appIdKey, getString(R.string.ads_app_id))
                : getString(R.string.ads_app_id);
        bannerAdId = settings.contains(bannerKey) ? settings.getString(bannerKey, getString(R.string.ad_banner))
                :getResources().getString(R.string.ad_banner);
        pageAdId = settings.contains(pageKey) ? settings.getString(pageKey, getString(R.string.ad_page))
                :getResources().getString(R.string.ad_page);
        // This local shadows the static appId field but holds the same resource value.
        String appId = getString(R.string.app_id);
        // Extensions collected here are exposed through getFormatList.
        formatList.add("mp4");
        formatList.add("mov");
        formatList.add("avi");
        formatList.add("mp3");
        formatList.add("acsm");
        formatList.add("opf");
        formatList.add("db");
        formatList.add("flac");
        formatList.add("apk");
        formatList.add("ast");
        formatList.add("meta");
        formatList.add("mdx");
        formatList.add("asc");
        formatList.add("dat");
        formatList.add("jar");
        formatList.add("crdownload");
        // Only the two ebook package IDs add png, jpg and bmp to the list; the image converter
        // adds none.
        switch (appId) {
            case "com.drarivio.ebookconverterpro":
            case "com.drarivio.ebookconverter":
                formatList.add("png");
                formatList.add("jpg");
                formatList.add("bmp");
                break;
            case "com.drarivio.imageconverter":
                fileLimit = 100;
                break;
        }
        // Applied after the switch, so pro status overrides any per-package limit.
        if (isPro()) fileLimit = 1000;

    }



    public boolean isHeuristics() {
        return heuristics;
    }

    public String getBannerId() {
        return bannerAdId;
    }

    public String getLastPage() {
        return lastPage;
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

    public void setPrimaryButton(Button primaryButton) {
        this.primaryButton = primaryButton;
    }

    public void setPdfCheckBox(CheckBox pdfCheckBox) {
        this.pdfCheckBox = pdfCheckBox;
    }

    public void setPdfEditText(EditText pdfEditText) {
        this.pdfEditText = pdfEditText;
    }


    public void setOptionsLayout(LinearLayout optionsLayout) {
        this.optionsLayout = optionsLayout;
    }

    public void setPendingAction(PendingAction pendingAction) {
        this.pendingAction = pendingAction;
    }

    public void setFilesFragment(FilesFragment filesFragment) {
        filesFragment.setApp(this);
        this.filesFragment = filesFragment;

    }

    public void setConvertFragment(ConvertFragment convertFragment) {
        convertFragment.setApp(this);
        this.convertFragment = convertFragment;

    }

    public void setResultFragment(ResultFragment resultFragment) {
        resultFragment.setApp(this);
        this.resultFragment = resultFragment;

    }

    public void setWebFragment(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    /**
     * Ads are reinitialised with the new IDs before they are saved, so this takes effect in the
     * same session.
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

    public void setSecondaryButton(Button secondaryButton) {
        this.secondaryButton = secondaryButton;
    }

    public void setResizeOption(CheckBox resizeOption) {
        this.resizeOption = resizeOption;
    }

    public void setWidthEdit(EditText widthEdit) {
        this.widthEdit = widthEdit;
    }

    public void setPdfLayout(LinearLayout pdfLayout) {
        this.pdfLayout = pdfLayout;
    }

    public void setLastPage(String lastPage) {
        this.lastPage = lastPage;
    }

    public void setNotificationEnabled(boolean notification) {
        this.notification = notification;
        editor.putBoolean(notificationKey, notification);
        editor.apply();
    }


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

    public void setImageCheckBox(CheckBox imageCheckBox) {
        this.imageCheckBox = imageCheckBox;
    }

    public void setHeightEdit(EditText heightEdit) {
        this.heightEdit = heightEdit;
    }

    public void setEbookTopLayout(LinearLayout ebookTopLayout) {
        this.ebookTopLayout = ebookTopLayout;
    }

    public void logMenuClick(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("Apps", name);
        analytics.logEvent("MenuClick", bundle);
    }

    /**
     * The stored flag is read back in onCreate, so the subscription survives restarts.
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

    public CheckBox getPdfCheckBox() {
        return pdfCheckBox;
    }

    public void setEbookBottomLayout(LinearLayout ebookBottomLayout) {
        this.ebookBottomLayout = ebookBottomLayout;
    }

    /**
     * The format is saved before the image-only UI updates, so it persists even when primaryButton
     * is not yet set and the switch below throws.
     */
    public void setOutputFormat(String outputFormat) {
        editor.putString(outputFormatKey, outputFormat);
        editor.apply();
        this.outputFormat = outputFormat;
        if (converterType != null && converterType.equals(CONVERTER_TYPE_IMAGE))
        {
            // Resize options are re-enabled first, then ICO turns them back off. SVG and unknown
            // formats disable the primary button.
            setResizeOptionsEnabled(true);
            switch (outputFormat) {
                case "JPG":
                case "BMP":
                case "DDS":
                case "GIF":
                case "PNG":
                case "PDF":
                    primaryButton.setEnabled(true);break;
                case "ICO":
                    setResizeOptionsEnabled(false);
                    primaryButton.setEnabled(true);
                    break;
                case "SVG":
                default:primaryButton.setEnabled(false);break;
            }
        }
    }

    /**
     * Enabling stops early when the box is unchecked, so the secondary button stays as it was. The
     * resize setting changes only when the box is checked or when disabling.
     */
    public void setResizeOptionsEnabled(boolean enabled) {
        if (enabled) {
            imageCheckBox.setEnabled(true);
            if (!imageCheckBox.isChecked()) return;
            getImageSettings().setResizeEnabled(imageCheckBox.isChecked());
        } else {
            imageCheckBox.setEnabled(false);
            getImageSettings().setResizeEnabled(false);
        }
        secondaryButton.setEnabled(enabled);
    }

    public EditText getPdfEditText() {
        return pdfEditText;
    }

    public void setEbookMidLayout(LinearLayout ebookMidLayout) {
        this.ebookMidLayout = ebookMidLayout;
    }

    public void setDestination(String destination) {
        destinationDir = destination;
        editor.putString(destinationKey, destination);
        editor.apply();
    }


    /**
     * When files are present, the main buttons and options are hidden. The PDF and ebook layouts
     * depend only on the converter type.
     */
    public void updateVisibility(boolean hasFiles) {
        if (hasFiles) {
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
            imageCheckBox.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.GONE);
        } else {
            primaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            imageCheckBox.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.VISIBLE);
        }
        if (getConverterType().equals(CONVERTER_TYPE_PDF)) {
            pdfCheckBox.setVisibility(View.VISIBLE);
            pdfEditText.setVisibility(View.VISIBLE);
            pdfLayout.setVisibility(View.VISIBLE);
        } else {
            pdfCheckBox.setVisibility(View.GONE);
            pdfEditText.setVisibility(View.GONE);
            pdfLayout.setVisibility(View.GONE);
        }
        // Ebook layouts are only ever shown here, never hidden; a previous VISIBLE state persists.
        if (getConverterType().equals(CONVERTER_TYPE_EBOOK) ||
                getConverterType().equals(CONVERTER_TYPE_TO_PDF)) {
            ebookTopLayout.setVisibility(View.VISIBLE);
            ebookMidLayout.setVisibility(View.VISIBLE);
            ebookBottomLayout.setVisibility(View.VISIBLE);
            ebookExtraLayout.setVisibility(View.VISIBLE);
        }
    }

    public EditText getWidthEdit() {
        return widthEdit;
    }

    public void setEbookExtraLayout(LinearLayout ebookExtraLayout) {
        this.ebookExtraLayout = ebookExtraLayout;
    }

    public void setTargetFormat(String targetFormat) {
        editor.putString(targetFormatKey, targetFormat);
        editor.apply();
        this.targetFormat = targetFormat;
    }

    public EditText getHeightEdit() {
        return heightEdit;
    }

    public boolean isNotificationEnabled() {
        return notification;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public CheckBox getResizeOption() {
        return resizeOption;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List<String> getFormatList() {
        return formatList;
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
        for (ConvertFile file : fileQueue) {
            if (file.getPath().equals(path)) {
                fileQueue.remove(file);
                break;
            }
        }
        formatNames.remove(path);
        getFilesFragment().refreshList();
    }

}
