/*
 * Folds a batch of incoming progression records into the current per-name record lists and returns
 * the current map, changed in place. merge first runs removeOpenedCurrent, then walks each
 * incoming name. Names already present go through mergeRecords. New names are added unless their
 * first record is Closing, which is logged and dropped. Both maps come from the caller, so
 * incoming lists also lose the records that get absorbed.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

import com.eltenix.core.utils.log.CoreLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("Convert2Diamond")
public class ProgressionMerger {
    @SuppressWarnings("Convert2Diamond")
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> current;
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> incoming;

    public ProgressionMerger(ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> current, ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> incoming) {
        this.current = current;
        this.incoming = incoming;
    }

    public ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> merge() {
        // This must run before the loop: any incoming Opened record first clears the Opened
        // records already in current.
        removeOpenedCurrent();
        for (Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> record : incoming.entrySet()) {
            String key = record.getKey();
            CopyOnWriteArrayList<ProgressionEventRecord> newValue = record.getValue();
            CopyOnWriteArrayList<ProgressionEventRecord> oldValue = current.get(key);

            if (oldValue != null) {
                CopyOnWriteArrayList<ProgressionEventRecord> newRecords = mergeRecords(key, oldValue, newValue);
                current.put(key, newRecords);
            } else {
                // An empty incoming list adds nothing. Only the first record's state is checked,
                // so a list starting with Opened is stored whole, including any later Closing
                // records.
                if (newValue.size() > 0) {
                    ProgressionEventRecord newRecord = newValue.get(0);
                    if (newRecord.getState() != ProgressionState.Closing) {
                        current.put(key, newValue);
                    } else {
                        CoreLog.d("ElteNix", "Progression event '" + key + "' could not be finished. There is no active progression event '" + key + "'");
                    }
                }
            }
        }
        return current;
    }

    /**
     * For every Opened record in incoming, under any name, this strips Opened records from every
     * list in current and drops the lists left empty. One new Opened event therefore clears open
     * events of all names, keeping Closed and Closing ones. Passes after the first find nothing
     * more to remove.
     */
    private void removeOpenedCurrent() {
        for (Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> newRecordEntry : incoming.entrySet()) {
            for (ProgressionEventRecord newRecord : newRecordEntry.getValue()) {
                if (newRecord.getState() == ProgressionState.Opened) {
                    Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> iterator = current.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> oldRecordEntry = iterator.next();
                        ArrayList<ProgressionEventRecord> recordsForDelete = new ArrayList<ProgressionEventRecord>();
                        for (ProgressionEventRecord oldRecord : oldRecordEntry.getValue()) {
                            if (oldRecord.getState() == ProgressionState.Opened) {
                                recordsForDelete.add(oldRecord);
                            }
                        }
                        oldRecordEntry.getValue().removeAll(recordsForDelete);
                        if (oldRecordEntry.getValue().size() == 0) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Closed old records carry over. An old Opened record absorbs the incoming Opened and Closing
     * records: Opened overwrites it, Closing finishes it. It is appended once; incoming Closed
     * records are kept as they are.
     */
    private CopyOnWriteArrayList<ProgressionEventRecord> mergeRecords(String key, CopyOnWriteArrayList<ProgressionEventRecord> oldValue,
                                                                      CopyOnWriteArrayList<ProgressionEventRecord> newValue) {
        CopyOnWriteArrayList<ProgressionEventRecord> newRecords = new CopyOnWriteArrayList<ProgressionEventRecord>();
        // Old records that are neither Closed nor Opened, that is Closing, are not copied to the
        // result and disappear.
        for (ProgressionEventRecord oldRecord : oldValue) {
            if (oldRecord.getState() == ProgressionState.Closed) {
                newRecords.add(oldRecord);
            } else if (oldRecord.getState() == ProgressionState.Opened) {
                ArrayList<ProgressionEventRecord> recordsForDelete = new ArrayList<ProgressionEventRecord>();
                // Incoming records apply in list order. For example, old Opened A with incoming
                // [Opened B, Closing C] first takes B's state, params and start, then C closes it,
                // giving a single Closed A.
                for (ProgressionEventRecord newRecord : newValue) {
                    if (newRecord.getState() == ProgressionState.Opened) {
                        oldRecord.copyFrom(newRecord);
                    } else if (newRecord.getState() == ProgressionState.Closing) {
                        oldRecord.finish(newRecord);
                        CoreLog.i("ElteNix", "Progression event '" + key + "' is Finished");
                    } else {
                        continue;
                    }
                    recordsForDelete.add(newRecord);
                }
                newRecords.add(oldRecord);
                // Absorbed records leave newValue so the trailing loop does not add them again; a
                // second old Opened record would then find none left.
                newValue.removeAll(recordsForDelete);
            }
        }
        // What remains are incoming records no old Opened record absorbed. Leftover Closing
        // records have nothing to finish and are only logged.
        for (ProgressionEventRecord newValueRecord : newValue) {
            if (newValueRecord.getState() != ProgressionState.Closing) {
                newRecords.add(newValueRecord);
            } else {
                CoreLog.i("ElteNix", "Progression event '" + key + "' could not be finished. There is no active progression event '" + key + "'");
            }
        }
        return newRecords;
    }
}
