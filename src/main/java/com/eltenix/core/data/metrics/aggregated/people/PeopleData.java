/*
 * Stores one entry of person properties together with the time the entry was created and extra
 * record parameters. A null property map marks the entry as a reset. copyCheaterData builds a
 * fresh entry that carries only the "cheater" property across such a reset.
 */
package com.eltenix.core.data.metrics.aggregated.people;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

public class PeopleData implements Serializable
{
  private static final long serialVersionUID = 0L;

  private HashMap<String, Object> data;
  private long timestamp;

  private HashMap<String, Object> recordParameters;

  public PeopleData(HashMap<String, Object> data)
  {
    super();

    // The given map is stored as is rather than copied, and setData later writes into it.
    this.data = data;
    this.timestamp = DeviceUtils.getCurrentUnixTime();

    recordParameters = new HashMap<>();
  }

  public HashMap<String, Object> getData()
  {
    return data;
  }

  // Merges the given data into the current one; null clears it
  public void setData(HashMap<String, Object> data)
  {
    if (data == null) this.data = null;
    else
    {
      this.data.putAll(data);
    }
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  /**
   * Returns null when this entry is a reset. Otherwise it returns a new entry, with a new
   * timestamp, holding the "cheater" value if present, or an empty map.
   */
  public PeopleData copyCheaterData()
  {
    PeopleData result = null;

    if (this.data != null)
    {
      HashMap<String, Object> copyData = new HashMap<>();
      if (this.data.get("cheater") != null)
      {
        copyData.put("cheater", this.data.get("cheater"));
      }

      result = new PeopleData(copyData);
    }

    return result;
  }

  public void addRecordParameter(String key, Object value)
  {
    if (recordParameters == null)
    {
      recordParameters = new HashMap<>();
    }

    recordParameters.put(key, value);
  }

  /**
   * The map is created on demand, and the live map is returned so that callers' additions stick.
   */
  public HashMap<String, Object> getRecordParameters()
  {
    if (recordParameters == null)
    {
      recordParameters = new HashMap<>();
    }

    return recordParameters;
  }
}
