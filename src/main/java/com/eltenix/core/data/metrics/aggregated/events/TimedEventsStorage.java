/*
 * Keeps the open timed events, keyed by event name and then by a numeric slot id from 0 to 99.
 * addTimedEvent opens a record in a free slot, or in the oldest slot when all are taken.
 * updateDurations adds an elapsed interval to every open record. endCustomEvent closes one record
 * and removes it from the storage, returning it to the caller.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

public final class TimedEventsStorage implements Serializable
{
  private static final long serialVersionUID = 5L;

  private static final String TAG = TimedEventsStorage.class.getSimpleName();

  public static final String NAME = TimedEventsStorage.class.getSimpleName();

  private HashMap<String, HashMap<Integer, CustomEventRecord>> timedEvents = new HashMap<String, HashMap<Integer, CustomEventRecord>>();

  /**
   * Returns the slot id the caller must pass to endCustomEvent later, or -1 when no slot could be
   * chosen.
   */
  public int addTimedEvent(String customEventName, CustomEventParams params)
  {
    int result;
    HashMap<Integer, CustomEventRecord> records = timedEvents.get(customEventName);
    if (records == null)
    {
      records = new HashMap<Integer, CustomEventRecord>();
      records.put(0, new CustomEventRecord(params, true));
      timedEvents.put(customEventName, records);
      result = 0;
    }
    else
    {
      int freeId = getFreeId(records);
      if ((freeId >= 0) && (freeId < 100))
      {
        // When getFreeId returns an occupied slot, this put replaces the oldest record, which is
        // then lost without being ended.
        records.put(freeId, new CustomEventRecord(params, true));
        result = freeId;
      }
      else
      {
        result = -1;
      }
    }
    return result;
  }

  /**
   * The slot is freed even when no record is stored under the id. For an unknown name or id this
   * returns null.
   */
  public CustomEventRecord endCustomEvent(String customEventName, int id, CustomEventParams params)
  {
    CustomEventRecord record = null;

    HashMap<Integer, CustomEventRecord> records = timedEvents.get(customEventName);
    if (records != null)
    {
      record = records.get(id);
      if (record != null)
      {
        record.endEvent(params);
      }

      records.remove(id);
    }
    return record;
  }

  /**
   * Every open record, whatever its event name, receives the same interval.
   */
  public void updateDurations(long _startTime, long _endTime)
  {
    try
    {
      if ((timedEvents != null) && (timedEvents.size() > 0))
      {
        for (HashMap<Integer, CustomEventRecord> timedRecords : timedEvents.values())
        {
          for (CustomEventRecord record : timedRecords.values())
          {
            record.updateDuration(_startTime, _endTime);
          }
        }
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // Returns the first free id, otherwise the id of the oldest record, or -1
  public int getFreeId(HashMap<Integer, CustomEventRecord> records)
  {
    int result = -1;
    long minTime = DeviceUtils.getCurrentUnixTime();

    for (int i = 0; i < 100; i++)
    {
      CustomEventRecord record = records.get(i);
      if (record == null)
      {
        result = i;
        break;
      }
      if (minTime > record.getStartTime())
      {
        result = i;
        minTime = record.getStartTime();
      }

    }
    return result;
  }
}
