/*
 * Holds one occurrence of a custom event, with its start time, optional end time, accumulated
 * duration and the parameters given at start and at end, and serializes it to compact JSON. Timed
 * records gain duration in two ways: updateDuration adds whole intervals while the event stays
 * open, and endEvent adds the final stretch from the later of the record start and the client's
 * current start time. toJSON makes the end parameters match the start parameters key for key, so
 * both parameter sets always share the same keys in the output.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomEventRecord implements Serializable
{
  private int recordId;
  private long startTime;
  private long endTime;
  /**
   * Accumulated seconds, or whatever unit DeviceUtils.getCurrentUnixTime uses. It is written to
   * JSON only when non-zero.
   */
  private int duration;
  /**
   * Only timed records record an end time, end parameters and duration in endEvent.
   */
  private boolean timed;

  private CustomEventParams startParams;
  private CustomEventParams endParams;

  private HashMap<String, Object> recordParameters;

  /**
   * The start time is taken at construction, so a record's start is the moment it was created.
   */
  public CustomEventRecord(CustomEventParams params, boolean isTimed)
  {
    startParams = params;
    startTime = DeviceUtils.getCurrentUnixTime();
    timed = isTimed;

    recordParameters = new HashMap<>();
  }

  /**
   * The map is created on demand if it is null, so callers can always add to it.
   */
  public void addRecordParameter(String key, Object value)
  {
    if (recordParameters == null)
    {
      recordParameters = new HashMap<>();
    }

    recordParameters.put(key, value);
  }

  /**
   * Returns the live map rather than a copy, so callers' changes are kept in the record.
   */
  public HashMap<String, Object> getRecordParameters()
  {
    if (recordParameters == null)
    {
      recordParameters = new HashMap<>();
    }

    return recordParameters;
  }

  /**
   * Adds the part of [intervalStart, intervalEnd] after this record began. Example: a record
   * started at 105 gains 25 for the interval 100–130; one started at 90 gains 30.
   */
  public void updateDuration(long intervalStart, long intervalEnd)
  {

    if (startTime > intervalStart)
    {
      duration += intervalEnd - startTime;
    }
    else
    {
      duration += intervalEnd - intervalStart;
    }
  }

  /**
   * Untimed records ignore this call, so their end time and duration stay zero and are left out of
   * the JSON.
   */
  public void endEvent(CustomEventParams params)
  {
    if (timed)
    {
      endTime = DeviceUtils.getCurrentUnixTime();
      endParams = params;
      // If the record began before the client's current start time, only the time since that start
      // is added here; earlier time is expected to arrive through updateDuration. Example: start
      // 90, client start 100, now 130 adds 30; start 105 with the same client start adds 25.
      long resumeTime = SDKClient.getInstance().getStartTime();
      if (startTime < resumeTime)
      {
        duration += DeviceUtils.getCurrentUnixTime() - resumeTime;
      }
      else
      {
        duration += DeviceUtils.getCurrentUnixTime() - startTime;
      }
    }
  }

  /**
   * Keys t2 and d are written only when non-zero, and p only when it holds at least one group.
   */
  public JSONObject toJSON()
  {
    JSONObject obj = new JSONObject();
    try
    {
      obj.put("t1", startTime);
      if (endTime != 0)
      {
        obj.put("t2", endTime);
      }
      if (duration != 0)
      {
        obj.put("d", duration);
      }
      JSONObject paramsObj = new JSONObject();
      // End parameters are written only when start parameters exist, so an event started without
      // parameters never sends end parameters.
      if ((startParams != null) && (startParams.getParamsCount() > 0))
      {
        paramsObj.put("t1", paramsToJson(startParams));

        // This step mutates endParams itself, so later calls see the already aligned set. Example:
        // start {a: 1, b: "x"} and end {a: 5, c: 2} become end {a: 5, b: ""}.
        if (isTimed())
        {
          // End params get the same keys as the start params
          if (endParams == null)
          {
            endParams = new CustomEventParams();
          }
          // Start keys missing from the end get a zero or empty default of the matching type.
          for (String key : startParams.getNumberParams().keySet())
          {
            if (!endParams.getNumberParams().containsKey(key))
            {
              endParams.getNumberParams().put(key, 0);
            }
          }
          for (String key : startParams.getStringParams().keySet())
          {
            if (!endParams.getStringParams().containsKey(key))
            {
              endParams.getStringParams().put(key, "");
            }
          }
          for (String key : startParams.getDateParams().keySet())
          {
            if (!endParams.getDateParams().containsKey(key))
            {
              endParams.getDateParams().put(key, (long) 0);
            }
          }

          // End keys that have no start counterpart are removed through the iterator, which avoids
          // a concurrent modification error.
          for (Iterator<String> keys = endParams.getNumberParams().keySet().iterator(); keys.hasNext();)
          {
            if (!startParams.getNumberParams().containsKey(keys.next()))
            {
              keys.remove();
            }
          }
          for (Iterator<String> keys = endParams.getStringParams().keySet().iterator(); keys.hasNext();)
          {
            if (!startParams.getStringParams().containsKey(keys.next()))
            {
              keys.remove();
            }
          }
          for (Iterator<String> keys = endParams.getDateParams().keySet().iterator(); keys.hasNext();)
          {
            if (!startParams.getDateParams().containsKey(keys.next()))
            {
              keys.remove();
            }
          }

        }
        if ((endParams != null) && (endParams.getParamsCount() > 0))
        {
          paramsObj.put("t2", paramsToJson(endParams));
        }
      }

      if ((paramsObj != null) && (paramsObj.length() > 0))
      {
        obj.put("p", paramsObj);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return obj;
  }

  /**
   * Groups the values under "double", "string" and "date". A group is written only if it is
   * non-empty, and each group has its own try block, so one failing group does not drop the
   * others.
   */
  private JSONObject paramsToJson(CustomEventParams params)
  {
    JSONObject eventParams = new JSONObject();
    HashMap<String, Number> numbers = params.getNumberParams();
    if (numbers.size() > 0)
    {
      JSONObject doubleObj = new JSONObject();
      try
      {
        for (Map.Entry<String, Number> numberEntry : numbers.entrySet())
        {
          doubleObj.put(numberEntry.getKey(), numberEntry.getValue());
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }

      try
      {
        eventParams.put("double", doubleObj);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    HashMap<String, String> strings = params.getStringParams();
    if (strings.size() > 0)
    {
      JSONObject stringObj = new JSONObject();
      try
      {
        for (Map.Entry<String, String> stringEntry : strings.entrySet())
        {
          stringObj.put(stringEntry.getKey(), stringEntry.getValue());
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      try
      {
        eventParams.put("string", stringObj);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    HashMap<String, Long> dates = params.getDateParams();
    if (dates.size() > 0)
    {
      JSONObject dateObj = new JSONObject();
      try
      {
        for (Map.Entry<String, Long> dateEntry : dates.entrySet())
        {
          dateObj.put(dateEntry.getKey(), dateEntry.getValue());
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      try
      {
        eventParams.put("date", dateObj);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return eventParams;
  }

  public boolean isTimed()
  {
    return timed;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public void setId(int recordId)
  {
    this.recordId = recordId;
  }

  public int getId()
  {
    return recordId;
  }

  public long getEndTime()
  {
    return endTime;
  }

  @Override
  public String toString()
  {
    String result = "Record Id: " + recordId;
    result += " StartTime: " + startTime;
    result += " EndTime: " + endTime;
    result += " Duration: " + duration;
    result += " IsTimed: " + timed;
    return result;
  }

}
