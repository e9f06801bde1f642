/*
 * Callback interface with one method for a found Record and one for none.
 */
package app.data.callback;

import app.data.model.Record;

public interface RecordCallback {
    void onRecord(Record record);
    void onNoRecord();
}
