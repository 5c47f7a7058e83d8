/*
 * Builds the set of values that accompany every report: the app version, the SDK version and, when
 * one is given, the config version. The constructor fills the map once, and toJSON copies whatever
 * it holds into a fresh JSON object on each call.
 */
package com.eltenix.core.data;

import android.content.Context;

import com.eltenix.core.ElteNix;
import com.eltenix.core.utils.ApplicationInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonParams
{

  private HashMap<String, Object> params = new HashMap<String, Object>();

  public CommonParams(final Context context, final String configVersion)
  {
    params.put("appVersion", ApplicationInfoUtils.getAppVersion(context));
    params.put("sdkVersion", ElteNix.getSdkVersion());

    // A null or empty config version leaves the key out entirely instead of sending an empty
    // value.
    if (configVersion != null && !configVersion.equals(""))
    {
      params.put("configVersion", configVersion);
    }
  }

  public JSONObject toJSON()
  {
    JSONObject obj = new JSONObject();
    try
    {
      for (Map.Entry<String, Object> mapEntry : params.entrySet())
      {
        obj.put(mapEntry.getKey(), mapEntry.getValue());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return obj;
  }

}
