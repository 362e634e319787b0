/*
 * Keeps one byte array per named record store, always in record 1. saveRecord creates the store
 * when it is missing and overwrites that record. loadRecord reads the record back and returns null
 * for a missing store or an empty one.
 */
package app.core;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreUtil {
   public static void saveRecord(byte[] data, String name) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         if (store != null) {
            // make sure record 1 exists before overwriting it
            for (int count = store.getNumRecords(); count <= 0; ++count) {
               // Runs only when the store holds no records, adding one empty record so that
               // setRecord(1, ...) has a record to replace.
               store.addRecord(null, 0, 0);
            }
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            return;
         }
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
   }

   public static byte[] loadRecord(String name) {
      try {
         // Passing false keeps a missing store from being created; that case raises
         // RecordStoreNotFoundException, which becomes null below.
         RecordStore store = RecordStore.openRecordStore(name, false);
         if (store != null && store.getNumRecords() > 0) {
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            return record;
         }
         return null;
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         return null;
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
      return null;
   }
}
