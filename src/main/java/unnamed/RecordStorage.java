/*
 * Saves the game's slots, counters and flags in one MIDP record store under fixed record IDs. A
 * caller opens the store, uses the save and load pairs, then closes it. Each pair maps a slot to
 * its record ID the same way in both directions. Ints are stored as 4 big-endian bytes, items as 7
 * signed bytes each, and counters as a single byte. The public methods catch their own exceptions
 * and print the trace. They then return false, null or -1, and closeStore only prints.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import test.Util;
import test.GameConfig;
import test.Item;

/**
 * All data lives in one RMS store with fixed record IDs. For slots 0, 1 and 2: the save state goes
 * in 1/5/9, the inventory in 2/6/10, the equipment in 3/7/11 and the save date in 4/8/12. Record 13
 * holds the last save slot, 14 the sent count and 15 the used slot count. Records 16 to 18 hold the
 * unlocked skills, and 19 to 21 the tutorial flags. Every method uses the static store, so openStore must
 * succeed first.
 */
public final class RecordStorage {
    /**
     * Set by openStore or createStore. closeStore closes it but keeps the reference, so any later
     * read or write needs openStore to succeed again.
     */
    private static RecordStore store;

    /**
     * The store is opened without the create flag. Only a missing store leads to createStore, so a
     * first run returns createStore's result. Any other failure returns false.
     */
    public static boolean openStore() {
        try {
            store = RecordStore.openRecordStore("RMS_General2", false);
            return true;
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
            return createStore();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * SmsSender pairs this with each successful openStore. Errors here are only printed.
     */
    public static void closeStore() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Creates the store with 21 placeholder records and writes the default values into them.
    private static boolean createStore() {
        try {
            store = RecordStore.openRecordStore("RMS_General2", true);
            byte[] empty = new byte[1];
            // A new store gives out record IDs from 1 upward, so these records become IDs 1 to 21.
            // setRecord fails on any ID that was not added here.
            for (int i = 0; i < 21; i++) {
                store.addRecord(empty, 0, 1);
            }

            saveUsedSlotCount(GameConfig.usedSlotCount);
            saveLastSaveSlot(GameConfig.lastSaveSlot);

            // Only state, inventory and equipment are seeded for the three slots. Dates, skills,
            // tutorial flags and the sent count keep their one-byte placeholders, so loadSentCount
            // reads 0 and loadSkills returns an empty array.
            for (int i = 0; i < 3; i++) {
                saveState(GameConfig.defaultStats, i);
                saveInventory(new Item[20], i);
                saveEquipment(new Item[7], i);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Slot 0, 1 or 2 maps to record 4, 8 or 12, and any other value is used as the record ID
     * itself. Util.getDate() is stored as 4 big-endian bytes per int.
     */
    public static boolean saveDate(int slotIndex) {
        try {
            switch (slotIndex) {
                case 0:
                    slotIndex = 4;
                    break;
                case 1:
                    slotIndex = 8;
                    break;
                case 2:
                    slotIndex = 12;
                    break;
            }
            int[] ints = Util.getDate();
            byte[] buffer = new byte[ints.length * 4];
            for (int i = 0; i < ints.length; i++) {
                byte[] part = intToBytes(ints[i]);
                System.arraycopy(part, 0, buffer, i * 4, 4);
            }
            // An ID that createStore never added makes setRecord throw, and the catch returns
            // false.
            store.setRecord(slotIndex, buffer, 0, buffer.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Uses the same ID mapping as saveDate. The int count is record length / 4, so a one-byte
     * placeholder gives an empty array. Returns null on any store error.
     */
    public static int[] loadDate(int index) {
        try {
            switch (index) {
                case 0:
                    index = 4;
                    break;
                case 1:
                    index = 8;
                    break;
                case 2:
                    index = 12;
                    break;
            }

            byte[] record = store.getRecord(index);
            // Only whole 4-byte groups are decoded. A 13-byte record gives 3 ints, and its last
            // byte is ignored.
            int[] intArray = new int[record.length / 4];
            byte[] temp = new byte[4];

            for (int i = 0; i < intArray.length; i++) {
                System.arraycopy(record, i * 4, temp, 0, 4);
                intArray[i] = bytesToInt(temp);
            }
            return intArray;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Writes to record offset + 16, so offset 2 lands in record 18. Offsets above 2 reach the
     * tutorial flag records.
     */
    public static boolean saveSkills(int[] values, int offset) {
        offset += 16;
        try {
            // The whole record is replaced, so its length becomes 4 × values.length.
            byte[] buffer = new byte[values.length * 4];
            byte[] intBytes = null;

            for (int i = 0; i < values.length; i++) {
                intBytes = intToBytes(values[i]);
                System.arraycopy(intBytes, 0, buffer, i * 4, 4);
            }

            store.setRecord(offset, buffer, 0, buffer.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Reads record recordId + 16, mirroring saveSkills. Returns null on error.
     */
    public static int[] loadSkills(int recordId) {
        recordId += 16;
        try {
            byte[] record = store.getRecord(recordId);
            // With the one-byte placeholder this gives an empty array until saveSkills has written
            // the record.
            int[] result = new int[record.length / 4];
            byte[] temp = new byte[4];

            for (int i = 0; i < result.length; i++) {
                System.arraycopy(record, i * 4, temp, 0, 4);
                result[i] = bytesToInt(temp);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stored as one signed byte. SmsSender caps the count at 4, which is well inside the byte
     * range.
     */
    public static boolean saveSentCount(int count) {
        try {
            byte[] data = new byte[1];
            data[0] = (byte) count;
            store.setRecord(14, data, 0, data.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The byte is returned sign-extended, and the seeded placeholder reads as 0. A failed read
     * returns -1.
     */
    public static int loadSentCount() {
        try {
            byte[] data = store.getRecord(14);
            return data[0];
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * createStore seeds this from GameConfig.usedSlotCount.
     */
    public static boolean saveUsedSlotCount(int count) {
        try {
            byte[] data = new byte[1];
            // The cast keeps the low 8 bits, so counts 0 to 3 come back unchanged.
            data[0] = (byte) count;
            store.setRecord(15, data, 0, data.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int loadUsedSlotCount() {
        try {
            byte[] data = store.getRecord(15);
            return data[0];
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * createStore seeds this from GameConfig.lastSaveSlot (-1, so the first save goes to slot 0).
     */
    public static boolean saveLastSaveSlot(int index) {
        try {
            byte[] data = new byte[1];
            // -1 is stored as the byte 0xFF, and loadLastSaveSlot sign-extends it back to -1.
            data[0] = (byte) index;
            store.setRecord(13, data, 0, data.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * A failed read also returns -1, the same value createStore seeds.
     */
    public static int loadLastSaveSlot() {
        try {
            byte[] data = store.getRecord(13);
            return data[0];
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Slot 0, 1 or 2 maps to record 19, 20 or 21, and any other id is used as the record ID
     * itself. Each int becomes 4 big-endian bytes, and the whole record is replaced.
     */
    public static boolean saveTutorialFlags(int[] values, int id) {
        switch (id) {
            case 0:
                id = 19;
                break;
            case 1:
                id = 20;
                break;
            case 2:
                id = 21;
                break;
        }
        try {
            byte[] buffer = new byte[values.length * 4];
            byte[] intBytes = null;

            for (int i = 0; i < values.length; i++) {
                intBytes = intToBytes(values[i]);
                System.arraycopy(intBytes, 0, buffer, i * 4, 4);
            }

            store.setRecord(id, buffer, 0, buffer.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Uses the same mapping as saveTutorialFlags. Returns null on error.
     */
    public static int[] loadTutorialFlags(int id) {
        switch (id) {
            case 0:
                id = 19;
                break;
            case 1:
                id = 20;
                break;
            case 2:
                id = 21;
                break;
        }
        try {
            byte[] record = store.getRecord(id);
            int[] result = new int[record.length / 4];
            byte[] temp = new byte[4];

            for (int i = 0; i < result.length; i++) {
                System.arraycopy(record, i * 4, temp, 0, 4);
                result[i] = bytesToInt(temp);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Slot 0, 1 or 2 maps to record 1, 5 or 9, and other values are used directly as record IDs.
     * createStore seeds each slot with GameConfig.defaultStats.
     */
    public static boolean saveState(int[] values, int slot) {
        switch (slot) {
            case 0:
                slot = 1;
                break;
            case 1:
                slot = 5;
                break;
            case 2:
                slot = 9;
                break;
        }
        try {
            byte[] data = new byte[values.length * 4];
            byte[] intBytes = null;

            for (int i = 0; i < values.length; i++) {
                intBytes = intToBytes(values[i]);
                System.arraycopy(intBytes, 0, data, i * 4, 4);
            }
            store.setRecord(slot, data, 0, data.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same mapping as saveState. Returns null on error.
     */
    public static int[] loadState(int slot) {
        switch (slot) {
            case 0:
                slot = 1;
                break;
            case 1:
                slot = 5;
                break;
            case 2:
                slot = 9;
                break;
        }
        try {
            byte[] record = store.getRecord(slot);
            // Gives length / 4 ints, so a seeded slot returns as many values as
            // GameConfig.defaultStats holds.
            int[] result = new int[record.length / 4];
            byte[] temp = new byte[4];

            for (int i = 0; i < result.length; i++) {
                System.arraycopy(record, i * 4, temp, 0, 4);
                result[i] = bytesToInt(temp);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each Item packs into 7 bytes: type, level, property 0, property 1, force bonus, agility
     * bonus and enhancement, each cut to a byte. A null entry becomes seven -1 bytes. For example, 7 items make a
     * 49-byte record.
     */
    public static boolean saveEquipment(Item[] items, int slot) {
        switch (slot) {
            case 0:
                slot = 3;
                break;
            case 1:
                slot = 7;
                break;
            case 2:
                slot = 11;
                break;
        }
        try {
            // Entry i fills bytes i*7 to i*7+6. For example, the entry at index 2 starts at byte
            // 14.
            byte[] data = new byte[items.length * 7];
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    // Each value is cut to a signed byte. Type, level and property 0 must stay
                    // within 0 to 127, or loading treats the entry as empty.
                    data[i * 7] = (byte) items[i].getType();
                    data[i * 7 + 1] = (byte) items[i].getLevel();
                    data[i * 7 + 2] = (byte) items[i].getProperty(0);
                    data[i * 7 + 3] = (byte) items[i].getProperty(1);
                    data[i * 7 + 4] = (byte) items[i].getForceBonus();
                    data[i * 7 + 5] = (byte) items[i].getAgilityBonus();
                    data[i * 7 + 6] = (byte) items[i].getEnhancement();
                } else {
                    data[i * 7] = -1;
                    data[i * 7 + 1] = -1;
                    data[i * 7 + 2] = -1;
                    data[i * 7 + 3] = -1;
                    data[i * 7 + 4] = -1;
                    data[i * 7 + 5] = -1;
                    data[i * 7 + 6] = -1;
                }
            }
            // loadEquipment reads the record back into a fixed 7-entry array.
            store.setRecord(slot, data, 0, data.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Slot 0, 1 or 2 maps to record 3, 7 or 11, as in saveEquipment. Entries are decoded while i <
     * data.length / 7, so a 49-byte record fills all 7. A record shorter than 7 bytes gives seven
     * nulls, and a read error returns null.
     */
    public static Item[] loadEquipment(int slot) {
        switch (slot) {
            case 0:
                slot = 3;
                break;
            case 1:
                slot = 7;
                break;
            case 2:
                slot = 11;
                break;
        }
        try {
            Item[] items = new Item[7];
            byte[] data = store.getRecord(slot);

            if (data != null && data.length >= 7) {
                for (int i = 0; i < data.length / 7; i++) {
                    byte type = 0;
                    byte level = 0;
                    byte property0 = 0;
                    byte property1 = 0;
                    byte forceBonus = 0;
                    byte agilityBonus = 0;
                    byte enhancement = 0;

                    type = data[i * 7];
                    level = data[i * 7 + 1];
                    System.out.println("Ур. оружия level = " + level);
                    property0 = data[i * 7 + 2];
                    property1 = data[i * 7 + 3];
                    forceBonus = data[i * 7 + 4];
                    agilityBonus = data[i * 7 + 5];
                    enhancement = data[i * 7 + 6];

                    // The null marker puts -1 in every byte, so this check leaves that entry null.
                    // The other four fields are passed on even when they are negative.
                    if (type >= 0 && level >= 0 && property0 >= 0) {
                        items[i] = new Item(type, level, property0, property1, forceBonus, agilityBonus, enhancement);
                    }
                }
                return items;
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same 7-byte layout as saveEquipment, in record 2, 6 or 10. createStore writes 20
     * nulls here, a 140-byte record.
     */
    public static boolean saveInventory(Item[] items, int slot) {
        switch (slot) {
            case 0:
                slot = 2;
                break;
            case 1:
                slot = 6;
                break;
            case 2:
                slot = 10;
                break;
        }
        try {
            byte[] data = new byte[items.length * 7];
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    data[i * 7] = (byte) items[i].getType();
                    data[i * 7 + 1] = (byte) items[i].getLevel();
                    data[i * 7 + 2] = (byte) items[i].getProperty(0);
                    data[i * 7 + 3] = (byte) items[i].getProperty(1);
                    data[i * 7 + 4] = (byte) items[i].getForceBonus();
                    data[i * 7 + 5] = (byte) items[i].getAgilityBonus();
                    data[i * 7 + 6] = (byte) items[i].getEnhancement();
                } else {
                    data[i * 7] = -1;
                    data[i * 7 + 1] = -1;
                    data[i * 7 + 2] = -1;
                    data[i * 7 + 3] = -1;
                    data[i * 7 + 4] = -1;
                    data[i * 7 + 5] = -1;
                    data[i * 7 + 6] = -1;
                }
            }
            // An empty array leaves the record unchanged but still returns true.
            if (items.length > 0) {
                store.setRecord(slot, data, 0, data.length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Works like loadEquipment, using record 2, 6 or 10 and a 20-entry result. The 140-byte seed
     * record gives 20 nulls, and an entry is built only when type, level and property 0 are
     * non-negative.
     */
    public static Item[] loadInventory(int slot) {
        switch (slot) {
            case 0:
                slot = 2;
                break;
            case 1:
                slot = 6;
                break;
            case 2:
                slot = 10;
                break;
        }
        try {
            Item[] items = new Item[20];
            byte[] data = store.getRecord(slot);

            if (data != null && data.length >= 7) {
                for (int i = 0; i < data.length / 7; i++) {
                    byte type = 0;
                    byte level = 0;
                    byte property0 = 0;
                    byte property1 = 0;
                    byte forceBonus = 0;
                    byte agilityBonus = 0;
                    byte enhancement = 0;

                    type = data[i * 7];
                    level = data[i * 7 + 1];
                    property0 = data[i * 7 + 2];
                    property1 = data[i * 7 + 3];
                    forceBonus = data[i * 7 + 4];
                    agilityBonus = data[i * 7 + 5];
                    enhancement = data[i * 7 + 6];

                    if (type >= 0 && level >= 0 && property0 >= 0) {
                        items[i] = new Item(type, level, property0, property1, forceBonus, agilityBonus, enhancement);
                    }
                }
                return items;
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Writes the most significant byte first. For example, 258 becomes 0, 0, 1, 2.
     */
    private static byte[] intToBytes(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) (value >> 24);
        result[1] = (byte) (value >> 16);
        result[2] = (byte) (value >> 8);
        result[3] = (byte) value;
        return result;
    }

    /**
     * Masking each byte with 0xFF stops sign extension. Bytes 0, 0, 0, -1 give 255, while -1 in
     * all four give -1.
     */
    private static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xFF) << 24 |
                (bytes[1] & 0xFF) << 16 |
                (bytes[2] & 0xFF) << 8 |
                bytes[3] & 0xFF;
    }

}
