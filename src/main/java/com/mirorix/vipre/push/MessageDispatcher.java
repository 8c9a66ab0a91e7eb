package com.mirorix.vipre.push;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.caldabex.vipre.common.FileUtil;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.DatabaseUpgrade;
import com.mirorix.vipre.hotspot.HotspotManager;
import com.mirorix.vipre.provider.BlockedPhrasesSyncProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.PhoneNumberSyncProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.task.AbstractTask;
import com.mirorix.vipre.task.DeviceConfigurationTask;
import com.mirorix.vipre.task.GpsListenerTask;
import com.mirorix.vipre.task.RunningService;
import com.mirorix.vipre.task.SoundAlarmTask;
import com.mirorix.vipre.task.Task;
import com.mirorix.vipre.utils.DeviceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Extracts a command and device ID from the Bundle object passed in to its constructor, and acts
 * on the command as long as the command targets this device.
 */
public class MessageDispatcher extends AbstractTask {
  final private static String TAG = MessageDispatcher.class.getName();
  final private Bundle extras;
  final private ComponentName adminComponent;
  final private String command, deviceId;

  public MessageDispatcher(Context context, Bundle extras, ComponentName adminComponent) {
    super(context, TAG);
    logDebug("C2DMessageTask() - enter");
    this.extras = extras;
    // assign the command and device_id from the message to local variables.
    if (this.extras.containsKey("command")) {
      command = this.extras.getString("command");
    } else {
      command = "";
    }

    if (this.extras.containsKey("device_id")) {
      deviceId = this.extras.getString("device_id");
    } else {
      deviceId = "";
    }

    this.adminComponent = adminComponent;
    logDebug("C2DMessageTask() - exit");
  }

  @Override
  public final Task runTask() {
    logDebug("runTask() - enter");
    String autoLogTag = null;
    Context context = getContext();
    // the service supports admin actions when the administrator component has been activated.
    DevicePolicyManager devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    // Admin state is read once per message. With admin inactive, lock, unlock, wipe and alarm_now
    // match no branch and end as "Unhandled command".
    boolean isAdminActive = devicePolicyManager.isAdminActive(adminComponent);
    if (!TextUtils.isEmpty(command)) {
      logDebug("command=" + command);
      // An empty device_id applies the command to any device. A non-empty one must equal the local
      // device record's id, or the command is dropped.
      if (!TextUtils.isEmpty(deviceId)) {
        // check that the command is intended for the current device or some other device.
        DeviceProvider device = DeviceProvider.getFirst(context.getContentResolver());
        if (!deviceId.equals(device.getDeviceId())) {
          logDebug("command targets device=" + deviceId + " but this device=" + device.getDeviceId());
          return this;
        }
      }
      // process the push commands supported by the application.
      if (!TextUtils.isEmpty(command)) {
        // The "_now" and plain forms of each command are handled the same way. The command string
        // only serves as the log tag.
        if ("locate_now".equals(command) || "locate".equals(command)) {
          autoLogTag = locateDevice(command);
        } else if ((("lock_now".equals(command)) || ("lock".equals(command))) &&
            (isAdminActive)) {
          autoLogTag = lockDevice(command, devicePolicyManager);
        } else if ((("unlock_now".equals(command)) || ("unlock".equals(command))) &&
            (isAdminActive)) {
          autoLogTag = unlockDevice(command, devicePolicyManager);
        } else if ((("wipe_now".equals(command)) || ("wipe".equals(command))) &&
            (isAdminActive)) {
          // Media files are deleted before wipeData because flag 0 leaves external storage intact,
          // and the device is reset once wipeData runs.
          autoLogTag = command;
          // wipe the internal files.
          wipeMediaFiles(command);
          // The 0 flag here here indicates a simple wipe -- it does not wipe the external storage.
          devicePolicyManager.wipeData(0);
        } else if ("deleted".equals(command)) {
          // Local only: no delete request goes to the server.
          autoLogTag = clearLocalData(command);
        } else if ("update_device_configuration".equals(command)) {
          autoLogTag = syncDeviceConfiguration(command);
        } else if ("update_user".equals(command)) {
          autoLogTag = syncUser(command);
        } else if ("update_device".equals(command)) {
          autoLogTag = syncDevice(command);
        } else if ("update_phone_numbers_list".equals(command)) {
          autoLogTag = syncPhoneNumbers(command);
        } else if ("update_blocked_phrases_list".equals(command)) {
          autoLogTag = syncBlockedPhrases(command);
        } else if (("alarm_now".equals(command)) && (isAdminActive)) {
          autoLogTag = soundAlarm(command, devicePolicyManager);
        } else if ("copy_db".equals(command)) {
          autoLogTag = copyDatabaseToSdCard(command);
        } else if ("update_wifi_config".equals(command)) {
          autoLogTag = updateWifiConfig(command);
        } else {
          logDebug("Unhandled command: " + command);
        }
        // For an unhandled command autoLogTag is still null, so this logs "null".
        logDebug("runTask() - " + autoLogTag);
      }
    }
    logDebug("runTask() - exit");
    return this;
  }

  /**
   * Queries the device configuration record by its id.
   *
   * @param cmd is the command that initiates this action.
   * @return the value in cmd.
   */
  private String syncDeviceConfiguration(String cmd) {
    ContentResolver contentResolver = getContext().getContentResolver();
    DeviceConfigurationProvider configuration = DeviceConfigurationProvider.findFirst(contentResolver);
    // The record's content URI is queried only for the provider's handling of the query. The
    // cursor is closed unread.
    Uri uri = DeviceConfigurationProvider.contentUri.buildUpon().appendPath(Long.toString(configuration.getId())).
        build();
    Cursor c = contentResolver.query(uri, null, null, null, null);
    if (c != null) {
      c.close();
    }
    return cmd;
  }

  /**
   * Queries the user record by its id.
   *
   * @param cmd is the command that initiates this action.
   * @return the value in cmd.
   */
  private String syncUser(String cmd) {
    ContentResolver contentResolver = getContext().getContentResolver();
    UserProvider user = UserProvider.getLocal(contentResolver);
    Uri uri = UserProvider.CONTENT_URI.buildUpon().appendPath(Long.toString(user.getId())).build();
    Cursor c = contentResolver.query(uri, null, null, null, null);
    if (c != null) {
      c.close();
    }
    return cmd;
  }

  /**
   * Queries the device record and, if present, the subscription record by their ids.
   *
   * @param cmd is the command that initiates this action.
   * @return the value in cmd.
   */
  private String syncDevice(String cmd) {
    ContentResolver contentResolver = getContext().getContentResolver();
    DeviceProvider device = DeviceProvider.getFirst(contentResolver);
    Uri uri = DeviceProvider.detailUri.buildUpon().appendPath(Long.toString(device.getId())).build();
    Cursor c = contentResolver.query(uri, null, null, null, null);
    if (c != null) {
      c.close();
    }
    // query the device subscription as well.
    SubscriptionDataProvider subscriptionData = SubscriptionDataProvider.loadLocal(contentResolver);
    // Ids of 0 or less are treated as no stored subscription, so only the device record is
    // queried.
    if (subscriptionData.getId() > 0) {
      uri = SubscriptionDataProvider.CONTENT_URI.buildUpon().
          appendPath(Long.toString(subscriptionData.getId())).build();
      c = contentResolver.query(uri, null, null, null, null);
      if (c != null) {
        c.close();
      }
    }
    return cmd;
  }

  /**
   * Queries the phone number list.
   *
   * @param cmd is the command that initiates this action.
   * @return the value in cmd.
   */
  private String syncPhoneNumbers(String cmd) {
    ContentResolver contentResolver = getContext().getContentResolver();
    Cursor c = contentResolver.query(PhoneNumberSyncProvider.contentUri, null, null, null, null);
    if (c != null) {
      c.close();
    }
    return cmd;
  }

  /**
   * Queries the blocked phrases list.
   *
   * @param cmd is the command that initiates this action.
   * @return the value in cmd.
   */
  private String syncBlockedPhrases(String cmd) {
    ContentResolver contentResolver = getContext().getContentResolver();
    Cursor c = contentResolver.query(BlockedPhrasesSyncProvider.CONTENT_URI, null, null, null, null);
    if (c != null) {
      c.close();
    }
    return cmd;
  }

  /**
   * Delete all writable video, image and audio files on external storage, the Downloads directory
   * and the app's directory on external storage.
   *
   * @return the command that was processed.
   */
  private String wipeMediaFiles(String cmd) {
    Context context = getContext().getApplicationContext();
    ContentResolver cr = context.getContentResolver();
    Cursor videos = cr.query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
    if (videos != null) {
      try {
        int columnIndex = videos.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
        while (videos.moveToNext()) {
          String filePath = videos.getString(columnIndex);
          if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // Only existing, writable files are deleted. Entries the app cannot write are skipped
            // rather than stopping the wipe.
            if (file.exists() && file.canWrite()) {
              FileUtil.deleteFile(file);
            }
          }
        }
      } finally {
        videos.close();
      }
    }

    Cursor images = cr.query(Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
    if (images != null) {
      try {
        int columnIndex = images.getColumnIndex(Images.ImageColumns.DATA);
        while (images.moveToNext()) {
          String filePath = images.getString(columnIndex);
          if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.canWrite()) {
              FileUtil.deleteFile(file);
            }
          }
        }
      } finally {
        images.close();
      }
    }

    Cursor audios = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
    if (audios != null) {
      try {
        int columnIndex = audios.getColumnIndex(Audio.AudioColumns.DATA);
        while (audios.moveToNext()) {
          String filePath = audios.getString(columnIndex);
          if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.canWrite()) {
              FileUtil.deleteFile(file);
            }
          }
        }
      } finally {
        audios.close();
      }
    }

    // also delete the Downloads directory
    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // This removes the whole public Downloads directory, including files that are not indexed as
    // video, image or audio.
    FileUtil.deleteFile(downloadDir);

    // also delete the app's directory on external storage
    File baseDir = DeviceUtil.getExternalStorageDir();
    // The app's folder under external storage takes its relative path from a string resource.
    File kbBackupDir = new File(baseDir, context.getResources().getString(R.string.vipre_relative_path));
    FileUtil.deleteFile(kbBackupDir);

    return cmd;
  }

  /**
   * Delete local application data but do not send a delete action request to the server.
   *
   * @param cmd is the command that initiates this action.
   * @return the value in cmd.
   */
  private String clearLocalData(String cmd) {
    Context context = getContext();
    // deactivate the device admin
    DeviceAdmin.deactivate(context);
    // truncate the database tables
    SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase();
    DatabaseUpgrade creator = new DatabaseUpgrade(db, context);
    creator.truncateTables();
    return cmd;
  }

  private String locateDevice(String cmd) {
    GpsListenerTask task = GpsListenerTask.create(getContext());
    task.setRunInThread(false);
    task.runTask();
    return cmd;
  }

  private String unlockDevice(String cmd, DevicePolicyManager devicePolicyManager) {
    try {
      ComponentName cn = this.adminComponent;
      // The letter, numeric, symbol and expiry limits are only set on Honeycomb and later. Older
      // versions reset only length, the wipe threshold and quality.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        devicePolicyManager.setPasswordMinimumLetters(cn, 0);
        devicePolicyManager.setPasswordMinimumNumeric(cn, 0);
        devicePolicyManager.setPasswordMinimumSymbols(cn, 0);
        devicePolicyManager.setPasswordExpirationTimeout(cn, 0);
      }
      // reset the password requirements to their defaults
      devicePolicyManager.setPasswordMinimumLength(cn, 0);
      // 0 removes the failed-attempts limit, so wrong entries no longer trigger a wipe.
      devicePolicyManager.setMaximumFailedPasswordsForWipe(cn, 0);
      // downgrade the password quality
      devicePolicyManager.setPasswordQuality(cn, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
      // set a blank password
      boolean bool = devicePolicyManager.resetPassword("",
          DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
      logDebug("resetPassword returned: " + bool);
    } catch (SecurityException se) {
      // A SecurityException is only logged, and cmd is still returned as if handled.
      logDebug("unlockDevice() - resetPassword() threw exception", se);
    }
    return cmd;
  }


  private String lockDevice(String cmd, DevicePolicyManager devicePolicyManager) {
    // doesn't wipe the device
    devicePolicyManager.lockNow();
    return cmd;
  }

  private String copyDatabaseToSdCard(String cmd) {
    // Copies the fixed database file to the root of external storage as shim-copy.db. A missing
    // source does nothing, and IO errors are only logged.
    File source = new File(getContext().getApplicationInfo().dataDir + "/databases/shim.db");
    File dest = new File(Environment.getExternalStorageDirectory().getPath() + "/shim-copy.db");
    if (source.exists()) {
      try {
        FileUtil.fastCopy(new FileInputStream(source), new FileOutputStream(dest));
      } catch (IOException e) {
        logDebug("copyVipreDbFileToSDCard() - exception", e);
      }
    }
    return cmd;
  }

  private String soundAlarm(String cmd, DevicePolicyManager devicePolicyManager) {
    // lock the device first
    lockDevice("lock_now", devicePolicyManager);
    // sound the alarm
    RunningService service = RunningService.ALARM;
    // RunningService.ALARM prevents a second alarm. A repeated alarm_now while one is sounding
    // only locks the device again.
    if (!service.isRunning()) {
      SoundAlarmTask soundAlarm = new SoundAlarmTask(getContext(), R.raw.lost_device_alert);
      service.setTask(soundAlarm);
      // turn off after 2 minutes
      soundAlarm.setDuration(120L, TimeUnit.SECONDS);
      soundAlarm.execute();
    }
    return cmd;
  }

  /**
   * Refresh the device configuration and add its network configurations to this device.
   *
   * @param cmd is the command that initiates this action.
   * @return the value in cmd.
   */
  private String updateWifiConfig(String cmd) {
    // refresh the device configuration
    Task task = new DeviceConfigurationTask(getContext());
    // Running in the current thread lets the refresh finish before the configuration is read
    // below.
    task.setRunInThread(false);
    task.execute();
    // add the network configurations to android
    DeviceConfigurationProvider configuration = DeviceConfigurationProvider.findFirst(getContext().getContentResolver());
    HotspotManager mHotspotManager = new HotspotManager(getContext(), null);
    mHotspotManager.updateConfigurations(configuration.getWifiConfigs());
    return cmd;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("C2DMessageTask");
    sb.append("{");
    // Only the extras bundle is shown. The command, device id and admin component are left out.
    sb.append("_bundle=");
    sb.append(this.extras.toString());
    sb.append("}");
    return sb.toString();
  }
}
