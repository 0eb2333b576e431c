/*
 * Wraps the field values of one create or update after checking them in the constructor: the map
 * must be non-empty, and every key must be a column of the given object's SyncObject. SDKObject
 * then reads the values back through getData.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.RecordOperation;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Field values for a create or update, checked against the object's columns.
 */
public class RecordRequest {

    private final HashMap<String, Object> data;

    private RecordOperation operation;

    public RecordRequest(HashMap<String, Object> data, SDKObject sdkObject) throws OfflineObjectsException {
        if (data == null || data.isEmpty()) {
            throw new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", "record data cannot be null or empty"));
        }
        // Any one unknown key rejects the whole request with 2300, so no partial data is ever
        // kept.
        for (String column : data.keySet()) {
            if (!sdkObject.getSyncObject().getColumns().containsKey(column)) {
                throw new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s",
                        "An error occurred in the ORM operation", column + " is not a column of " + sdkObject.getName()));
            }
        }
        // The caller's map is kept as given, so later changes to it show through getData.
        // createRecordsInDatabase copies it before adding the sync columns.
        this.data = data;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public void setOperation(RecordOperation operation) {
        this.operation = operation;
    }
}
