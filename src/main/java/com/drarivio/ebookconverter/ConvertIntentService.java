/*
 * Receives conversion requests as intents, queues them and runs them on the IntentService worker
 * thread. The static helpers store the ConverterApp in a static field and start the service.
 * onHandleIntent turns START_CONVERT extras into PendingFile entries, and processQueue turns those
 * into tasks in the app's task list, uploads each through OnlineConverter with retries, and writes
 * each outcome to the Firebase database. EXTERNAL_DOWNLOAD polls until no task is still
 * downloading. Broadcasts after each state change keep the UI in sync, and updateNotification
 * shows progress when the app is not visible.
 */
package com.drarivio.ebookconverter;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.drarivio.djvutopdfconverter.R;
import com.drarivio.ebookconverter.utils.ConversionRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvertIntentService extends IntentService {

  @SuppressLint("StaticFieldLeak")
  private static ConverterApp app;
  /**
   * Guards against starting processQueue twice and selects the in-progress notification text.
   */
  private boolean running = false;
  private com.google.firebase.database.DatabaseReference database;
  private   NotificationManager notificationManager;
  /**
   * Filled by onHandleIntent and emptied by processQueue once each entry has become a task.
   */
  private List<PendingFile> pendingFiles = new ArrayList<>();
  public ConvertIntentService() {
    super("ConvertIntentService");
  }

  public static void startExternalDownload(Context context) {
    // The context must be the ConverterApp instance; any other context fails this cast with
    // ClassCastException.
    app = (ConverterApp) context;
    Intent mIntent = new Intent(context, ConvertIntentService.class);
    mIntent.setAction(".action.EXTERNAL_DOWNLOAD");
    context.startService(mIntent);
  }

  public static void removeFile(Context context, String inFile) {
    app = (ConverterApp) context;
    app.removeFile(inFile);
  }

  public static void startConvert(Context context, ArrayList<String> inFiles, String outFormats) {

    app = (ConverterApp) context;
    Intent mIntent = new Intent(context, ConvertIntentService.class);
    mIntent.setAction(".action.START_CONVERT");
    mIntent.putExtra(".extra.FILES", inFiles);
    mIntent.putStringArrayListExtra(".extra.FILES", inFiles);
    mIntent.putExtra(".extra.FORMATS", outFormats);
    context.startService(mIntent);
  }

  private void removeTask(ConvertFile mTask) {
    // Matching is by substring, so the first picked file whose path contains the task's path is
    // dropped. The loop breaks right after removing it, before the iterator can advance.
    for (ConvertFile task : app.getPickedFiles()) {
      if (task.getPath().contains(mTask.getPath())) {
        app.getPickedFiles().remove(task);
        sendUpdateBroadcasts();
        break;
      }
    }
    // The path leaves the picked set whether or not a picked file matched.
    app.getPickedPaths().remove(mTask.getPath());
    sendUpdateBroadcasts();
  }

  private void reportResult(ConvertFile task) {
    // Status starts as error. A null error, or one starting with "android", stays error unless the
    // file was not found. Other errors map by exact text; for example "try" gives Server_broken.
    String status = "error";
    if ((task.getError() == null) || task.getError().startsWith("android")) {
      if (task.isFileNotFound()) status = "not_found";
    } else {
      if (task.getError().equals("not support")) {
        status = "not_support";
      } else if (task.getError().equals("not file e-book in archive")) {
        status = "empty_archive";
      } else if (task.getError().equals("DRMError")) {
        status = "DRMError";
      } else if (task.getError().equals("try")) {
        status = "Server_broken";
      } else if (task.getError().equals("error;Terminated")) {
        status = "Terminated";
      } else if (task.getError().equals("error;filecorrupt")) {
        status = "filecorrupt";
      } else if(task.getError().equals("server error")){
        status = "Server_error";
      }

    }
    // A task that succeeded reports success whatever its error text.
    if (task.isSucceeded()) {
      app.getRepository().onGoodRating();
      status = "success";
    }
    // Firebase keys may not contain dots, so dots become underscores; the record itself keeps the
    // raw name.
    String app_name = ConverterApp.getAppName().replace('.', '_');
    // push() only generates a unique key here. Nothing is written until the updateChildren call
    // below.
    String key = database.child(app_name).child(status).push().getKey();
    ConversionRecord mConversionRecord = new ConversionRecord(ConverterApp.getAppName(), task.getName(), task.getOutputFormat(), status, task.getError(), task.getStep(), app.getCount());
    Map<String, Object> childUpdates = new HashMap<>();
    Map<String, Object> postValues = mConversionRecord.toMap();
    // The record is stored under a path grouped by app name and status and ending with the
    // generated key.
    childUpdates.put(Integer.toString(143) + "/" + app_name + "/" + status + "/" + key, postValues);
    database.updateChildren(childUpdates);
  }

  private void waitForExternalDownloads() {
    boolean stillWaiting;
    // Polls once per second. A task stops counting as downloading when its output file appears,
    // and the loop ends only when a full pass finds none still downloading, so a file that never
    // appears keeps the worker here indefinitely.
    do {
      sendUpdateBroadcasts();
      SystemClock.sleep(1000);
      stillWaiting = false;
      for (ConvertFile task : app.getTasks()) {
        if (task.isDownloading()) {
          stillWaiting = true;
          if ((new File(task.getOutputPath())).exists()) {
            task.setDownloading(false);
            task.setDownloadRequested(false);
            sendUpdateBroadcasts();
          }
        }
      }
    } while (stillWaiting);
    sendUpdateBroadcasts();
  }

  private void startIfIdle() {
    // While a run is flagged, nothing starts, and any newly queued files wait for the next
    // processQueue call.
    if (!running) {
      processQueue();
    }
  }

  public void processQueue() {
    running = true;
    String outputDir = app.getDestination();
    String uploadPath = ConverterApp.getScript();
    // Each pending file becomes a task that carries the app's current form settings and replaces
    // any existing task for the same path.
    for (PendingFile pendingFile : pendingFiles) {
      ConvertFile mTask = new ConvertFile(pendingFile.path);
      mTask.setOutputFormat(pendingFile.format);
      mTask.setPageRangeEnabled(app.getPageRangeCheckBox().isChecked());
      mTask.setPageRange(app.getPageRangeText().getText().toString());
      mTask.setAuthor(app.getAuthorEdit().getText().toString());
      mTask.setTargetFormat(app.getTargetFormat());
      mTask.setBookTitle(app.getTitleEdit().getText().toString());
      mTask.setCoverEnabled(app.getCoverCheckBox().isChecked());
      mTask.setHeuristics(app.isHeuristics());
      mTask.setRemoveFirstImage(app.isRemoveFirstImage());
      mTask.setCoverSource(app.getCoverSource());
      // Only the first task with an equal path is replaced. The break right after the removal
      // stops iteration over the changed list.
      for (ConvertFile mTaskin : app.getTasks()) {
        if (mTaskin.getPath().equals(pendingFile.path)) {
          app.getTasks().remove(mTaskin);
          break;
        }
      }
      app.getTasks().add(mTask);
    }
    pendingFiles.clear();
    sendUpdateBroadcasts();
    OnlineConverter onlineConverter = new OnlineConverter(outputDir, uploadPath);
    onlineConverter.setService(this);
    // With the server unreachable, every task ends failed with retry disabled, and nothing is
    // uploaded.
    if (!onlineConverter.isReachable()) {
      running = false;
      for (ConvertFile task : app.getTasks()) {
        task.setSucceeded(false);
        task.setState(ConvertFile.ConvertState.end);
        task.disableRetry();
        updateNotification();
      }
      return;
    }
    // Only newly added tasks are promoted to run; tasks that have already ended keep their state
    // and are skipped below.
    for (ConvertFile task : app.getTasks()) {
      if (task.getState() == ConvertFile.ConvertState.add) {
        task.setState(ConvertFile.ConvertState.run);
      }
    }
    if (app.getTasks().size() > 0) {
      updateNotification();
    }
    boolean stillWorking = true;
    // Each pass handles the first add or run task, then breaks and rescans, because removeTask and
    // state changes alter the list. The loop ends on a pass that finds no such task.
    while (stillWorking) {
      stillWorking = false;
      for (ConvertFile task : app.getTasks()) {
        // Free users have a size cap. With a limit of 10, any file over 10485760 bytes is marked
        // oversize and skipped.
        if (ConverterApp.isFree() && (task.getFileSize() > (ConverterApp.getFileLimit() * 1024 * 1024))) {
          task.setState(ConvertFile.ConvertState.file_oversize);
        }
        if ((task.getState() == ConvertFile.ConvertState.add) || (task.getState() == ConvertFile.ConvertState.run)) {
          boolean taskFinished = false;
          // Retry the upload until it succeeds or the attempt limit is reached
          while (!taskFinished) {
            // The counter is read before incrementing, so an upload runs only while the value read
            // is at most 1. Beyond that the task is marked failed.
            if ((task.attempts++) > 1) {
              // Out of attempts: with the network up, the task finishes as failed; without it,
              // retry is disabled as well.
              task.setSucceeded(false);
              taskFinished = app.isNetworkAvailable();
              if (!taskFinished) {
                task.disableRetry();
                break;
              }
            } else {
              task.setState(ConvertFile.ConvertState.upload);
              sendUpdateBroadcasts();
              String[][] options = null;
              String[][] resizeOptions;
              // Only the image converter sends options; for any other converter type, options
              // stays null.
              if (ConverterApp.getConverterType().equals("image")) {
                options = app.getImageSettings().getFormatOptions(task.getOutputFormat());
                if ((app.getImageSettings().isResizeEnabled())) {
                  resizeOptions = app.getImageSettings().getResizeParams();
                  if (options != null) {
                    String[][] tmp = options;
                    // Format options come first and resize options after: 3 + 2 rows give a 5-row array.
                    options = new String[options.length + resizeOptions.length][2];
                    int index = 0;
                    for (String[] str : tmp) {
                      options[index] = str;
                      index++;
                    }
                    for (String[] str : resizeOptions) {
                      options[index] = str;
                      index++;
                    }
                  } else {
                    options = resizeOptions;
                  }
                }
              }
              String uploadResult = onlineConverter.uploadFile(task, options);
              task.setDownloadRequested(onlineConverter.isBusy());
              task.setState(ConvertFile.ConvertState.end);
              sendUpdateBroadcasts();
              Log.e("a", uploadResult);
              if (uploadResult.equals("error;Terminated") || uploadResult.equals("error;filecorrupt") || uploadResult.equals("not support")) {
                removeTask(task);
              } else if ((uploadResult.length() == 0) || uploadResult.startsWith("error")) {
                task.setSucceeded(false);
                taskFinished = app.isNetworkAvailable();
                if (!taskFinished) {
                  task.disableRetry();
                  break;
                }
              } else {
                // "not found file" fails without ending the loop, and "try" changes nothing, so
                // both upload again until the attempts run out.
                if (uploadResult.equals("not found file")) {
                  task.setSucceeded(false);
                } else if (!uploadResult.equals("try")) {

                    droidninja.filepicker.utils.b_2.a(app.getBaseContext(), task.getOutputPath());

                    // On success the app's count goes up, the file adapter is cleared, the task
                    // leaves the picked files and the retry loop ends.
                    task.setSucceeded(true);
                    app.setFileAdapter(null);
                    app.incrementCount();
                    removeTask(task);
                    break;

                }
              }
            }
          }
          // Any handled task triggers another scan and is reported to the database once its retry
          // loop ends.
          stillWorking = true;
          updateNotification();
          reportResult(task);
          break;
        }
      }
    }
    running = false;
    updateNotification();
  }

  public void sendUpdateBroadcasts() {
    sendBroadcast(new Intent("fragmentupdater"));
    sendBroadcast(new Intent("fragmentfiles"));
    sendBroadcast(new Intent("update_menu"));
  }

  public void updateNotification() {
    sendUpdateBroadcasts();
    // Before Jelly Bean, or while the app is on screen, only the broadcasts go out and no
    // notification is shown.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;
    if (app.isAppVisible()) return;
    int inWork = 0;
    int succeeded = 0;
    int failed = 0;
    int tasks = app.getTasks().size();
    for (ConvertFile task : app.getTasks()) {
      switch (task.getState()) {
        case run:
          inWork++;
          break;
        case end:
          if (task.isSucceeded()) {
            succeeded++;
          } else {
            failed++;
          }
          break;
        default:
          break;
      }
    }
    String message;
    // The text prefers in-progress, then success, then failure. With 2 of 5 running it shows 2;
    // with none running, 3 succeeded and 2 failed, it reports only the 3 successes.
    if ((inWork != 0) || running) {
      message = getString(R.string.notifi_process) + inWork + getString(R.string.notifi_of) + tasks + getString(R.string.notofi_files);
    } else if (succeeded > 0) {
      message = getString(R.string.notifi_success) + succeeded + getString(R.string.notifi_of) + tasks + getString(R.string.notofi_files);
    } else {
      message = getString(R.string.notifi_error) + failed + getString(R.string.notifi_of) + tasks + getString(R.string.notofi_files);
    }
    Intent notificationIntent = new Intent(this, MainActivity.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    Notification mNotification = null;
    // A finished batch gets an auto-cancelling notification with sound. While work remains, it
    // shows an indeterminate progress bar and no sound.
    if (inWork == 0) {
      Notification.Builder mBuilder = new Notification.Builder(getApplicationContext())
          .setContentTitle(ConverterApp.getAppName())
          .setContentText(message)
          .setTicker(getString(R.string.notifi_ticker))
          .setAutoCancel(true)
          .setSmallIcon(R.mipmap.ic_launcher)
          .setContentIntent(intent)
          .setDefaults(Notification.DEFAULT_SOUND);
      mNotification = mBuilder.build();
    } else {
      Notification.Builder mBuilder = new Notification.Builder(getApplicationContext())
          .setContentTitle(ConverterApp.getAppName())
          .setContentText(message)
          .setTicker(getString(R.string.notifi_ticker))
          .setSmallIcon(R.mipmap.ic_launcher)
          .setProgress(tasks, tasks - inWork, true)
          .setContentIntent(intent);
      mNotification = mBuilder.build();
    }
    // Id 1 is reused, so each call replaces the previous notification.
    if (notificationManager != null) notificationManager.notify(1, mNotification);
  }


  @Override
  public void onCreate() {
    super.onCreate();
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (".action.START_CONVERT".equals(action)) {
        // Every path gets the same format extra. A missing file list returns null here, and the
        // loop then throws.
        ArrayList<String> inputs = intent.getStringArrayListExtra(".extra.FILES");
        for (String src : inputs) {
          PendingFile file = new PendingFile();
          file.format = intent.getStringExtra(".extra.FORMATS");
          file.path = src;
          pendingFiles.add(file);
        }
        startIfIdle();
      } else if (".action.EXTERNAL_DOWNLOAD".equals(action)) {
        waitForExternalDownloads();
      }
    }
  }

}
