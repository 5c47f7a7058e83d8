/*
 * Aggregates person-property updates into an ordered list of entries that is always non-empty.
 * Consecutive updates merge into a single entry, while a reset entry replaces everything stored
 * except the cheater flag. toJSON writes each entry with its data, timestamp and record
 * parameters.
 */
package com.eltenix.core.data.metrics.aggregated.people;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleMetric extends AggregatedMetric
{
  private CopyOnWriteArrayList<PeopleData> entries;

  @Override
  public boolean addEntry(Metric entry)
  {
    // The entry must be a PeopleMetric; any other Metric fails the cast.
    return merge((PeopleMetric) entry);
  }

  public PeopleMetric(HashMap<String, Object> nameValueOrData)
  {
    super("People", "pl");
    // The constructor always adds one entry and a reset re-adds entries right after clearing, so
    // get(size - 1) in merge never sees an empty list.
    entries = new CopyOnWriteArrayList<>();

    entries.add(new PeopleData(nameValueOrData));

  }

  @Override
  public int size()
  {
    return entries.size();
  }

  /**
   * Applies the other metric's entries in order. A null-data entry replaces all stored entries.
   * Other data merges into the last entry, or is appended if that entry is a reset. Returns false
   * only for a null other metric.
   */
  public boolean merge(PeopleMetric other)
  {
    boolean result = false;
    if (other != null)
    {
      result = true;
      for (PeopleData newData : other.entries)
      {
        PeopleData currentData = entries.get(entries.size() - 1);
        if (newData.getData() == null)
        {
          // A null data entry resets the stored entries, keeping only the cheater flag
          PeopleData cheaterData = null;
          // Each pass overwrites cheaterData, so only the last stored entry's flag survives. If
          // the last entry is itself a reset, no flag is carried.
          for (PeopleData entry : entries)
          {
            cheaterData = entry.copyCheaterData();
          }

          entries.clear();
          // The reset entry goes first and the carried flag after it, so later data merges into
          // that flag entry.
          entries.add(newData);

          if (cheaterData != null)
          {
            entries.add(cheaterData);
          }
        }
        else
        {
          // Data arriving after a reset becomes a new entry, because it cannot be merged into null
          // data.
          if (currentData.getData() == null)
          {
            entries.add(newData);
          }
          else
          {
            currentData.setData(newData.getData());
          }
        }
      }
    }
    return result;
  }

  @Override
  public void addRecordParameter(String key, Object value)
  {
    // The parameter is applied to every entry, reset entries included.
    for (PeopleData data : entries)
    {
      data.addRecordParameter(key, value);
    }
  }

  @Override
  public JSONObject toJSON()
  {
    JSONObject obj = new JSONObject();
    try
    {
      JSONArray entriesArray = new JSONArray();
      for (PeopleData data : entries)
      {
        JSONObject dataObj = new JSONObject();
        if (data.getData() == null)
        {
          // A reset entry is sent with an explicit JSON null rather than an empty object.
          dataObj.put("data", JSONObject.NULL);
        }
        else
        {

          HashMap<String, Object> propMap = data.getData();
          HashMap<String, Object> sentData = new HashMap<>();

          for (Map.Entry<String, Object> pair : propMap.entrySet())
          {
            // The null marker is sent as a JSON null
            if (pair.getValue().equals("[eltenix_null]"))
            {
              sentData.put(pair.getKey(), JSONObject.NULL);
            }
            else
            {
              sentData.put(pair.getKey(), pair.getValue());
            }
          }
          dataObj.put("data", new JSONObject(sentData));
        }
        dataObj.put("timestamp", data.getTimestamp());

        putDataProperties(dataObj, data.getRecordParameters());

        entriesArray.put(dataObj);
      }

      obj.put("entries", entriesArray);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return obj;
  }
}
