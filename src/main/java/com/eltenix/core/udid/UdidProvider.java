/*
 * Supplies a persistent identifier for the install. It first reads the value from this app's own
 * file. If that gives nothing, it looks for a file with the same name at the same relative path in
 * other installed apps' data directories. If none is found, it generates a random UUID. The chosen
 * value is then saved to this app's own file, so later calls find it there.
 */
package com.eltenix.core.udid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.eltenix.core.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class UdidProvider
{
  public static final String TAG = UdidProvider.class.getSimpleName();

  public static String getUdid(final Context context)
  {
    String udid = readStoredString(context, "store_for_udid");
    if (udid == null)
    {
      udid = readStringFromOtherApps(context, "store_for_udid");
      if (udid == null)
      {
        udid = UUID.randomUUID().toString();
      }
      // The file is written only when a value had to be found or generated, so an existing stored
      // id is never rewritten.
      IOUtils.saveString(context, "store_for_udid", udid);
    }

    return udid;
  }

  private static String readStoredString(final Context context, final String fileName)
  {
    String storedString = null;
    File currentAppFile = context.getFileStreamPath(fileName);
    if (currentAppFile.exists())
    {
      storedString = IOUtils.loadString(currentAppFile);
    }
    return storedString;
  }

  // Looks for the same file at the same relative path in the data directories of the installed apps
  private static String readStringFromOtherApps(final Context context, final String fileName)
  {
    // This is the fallback file when no other app holds a match. getUdid calls this method only
    // after reading that file gave null.
    File currentAppFile = context.getFileStreamPath(fileName);
    ApplicationInfo ai = null;
    try
    {
      final String relativePath;

      final PackageManager pm = context.getPackageManager();
      try
      {
        ai = pm.getApplicationInfo(context.getPackageName(), 0);
      }
      catch (PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }

      // The path relative to the data directory is rebuilt under each app's directory. Example:
      // with a data directory of /data/data/p and a file at /data/data/p/files/store_for_udid,
      // every app is probed at its data directory plus /files/store_for_udid.
      String localFullPath = currentAppFile.getCanonicalPath();
      if ((ai != null) && localFullPath.startsWith(ai.dataDir))
      {
        relativePath = localFullPath.substring(ai.dataDir.length());
      }
      else
      {
        return null;
      }

      List<ApplicationInfo> applications = pm.getInstalledApplications(0);
      // The first existing file wins, in the order that getInstalledApplications returns the apps.
      for (ApplicationInfo application : applications)
      {
        File otherAppFile = new File(application.dataDir, relativePath);
        if (otherAppFile.exists())
        {
          currentAppFile = otherAppFile;
          break;
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // The return here overrides any return from the try block
      if (currentAppFile.exists())
      {
        return IOUtils.loadString(currentAppFile);
      }
    }
    return null;
  }
}
