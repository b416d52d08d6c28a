/*
 * Keeps three one-byte values in a MIDP record store named "RMS_Store", shared through the single
 * static store field. open must succeed before any read or write; when the store does not exist
 * yet, it is created and seeded. Record 1 holds the exp boost, record 2 camp regen and record 3
 * revive. Reads return the stored byte or -1 on failure, writes report success as a boolean, and
 * close releases the handle.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RmsStorage {

    private static RecordStore store;
    
    public static boolean open() {
        try {
            // With false the call throws RecordStoreNotFoundException instead of creating the
            // store, which routes a first run to createStore.
            store = RecordStore.openRecordStore("RMS_Store",false);
            return true;
            
        } catch (RecordStoreNotFoundException e){
            e.printStackTrace();
            // The result of creating and seeding becomes open's own result.
            return createStore();
            
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return false;
    }
    
    public static void close() {
        try {
            // If open never set store, this throws a NullPointerException, which the catch only
            // prints.
            store.closeRecordStore();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // creates the store with three one-byte records
    private static boolean createStore() {
        try {
            store = RecordStore.openRecordStore("RMS_Store",true);
            
            // A new array is zero-filled, so each seeded record starts at 0; a fresh store numbers
            // them 1, 2 and 3, matching the IDs used below.
            byte[] data = new byte[1];
            for (int i = 0; i < 3; i++) {
                store.addRecord(data, 0,1);
            }
            return true;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    // always stores 1; the argument is not used
    public static boolean writeExpBoost(int newLevel) {
        try {
            byte[] data = new byte[1];
            data[0] = (byte) 1;
            // setRecord only replaces an existing record, so this relies on createStore having
            // added record 1.
            store.setRecord(1, data, 0, data.length);
            return true;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static int readExpBoost() {
        try {
            byte[] data = store.getRecord(1);
            // The byte is widened to int: a seeded record reads 0 and a written one reads 1.
            return data[0];
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 marks any failure, such as the store not being open or the record being absent.
        return -1;
    }
    

    // always stores 1; the argument is not used
    public static boolean writeCampRegen(int newLevel) {
        try {
            byte[] data = new byte[1];
            data[0] = (byte) 1;
            store.setRecord(2, data, 0, data.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int readCampRegen() {
        try {
            byte[] data = store.getRecord(2);
            return data[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    
    // always stores 1; the argument is not used
    public static boolean writeRevive(int newLevel) {
        try {
            byte[] data = new byte[1];
            data[0] = (byte) 1;
            store.setRecord(3, data, 0, data.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int readRevive() {
        try {
            byte[] data = store.getRecord(3);
            return data[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
