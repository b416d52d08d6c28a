/*
 * Checks RecordStorage2 against the emulator's record store. A key that was never saved loads as
 * null. A saved record keeps all its fields only while retries is below the last argument.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import test.Emulator;

public class RecordStorage2Test {

    @BeforeClass
    public static void emulator() {
        // The emulator is started once for the class with a blank MIDlet, so the record-store
        // calls have a running platform.
        Emulator.start(Emulator.Blank.class);
    }

    @Test
    public void emptyStoreGivesNull() {
        // Key "1" is never saved in this class, so the load finds nothing.
        assertNull(RecordStorage2.loadData("1", "m", "00", "a", 2));
    }

    @Test
    public void keepsFullFieldsOnlyWhileRetriesIsBelowIndex() {
        ServiceDetails details = new ServiceDetails();
        details.setRetries(1);
        details.setNumber("10086");
        details.setPrice(6);
        details.setFlag(true);
        details.setAttempts(3);
        details.setTimestamp(42L);
        // a null carrier is the "00" store
        RecordStorage2.saveData(details, "2", "m", null, "a", 2);
        // The load passes "00" where the save passed null, and it finds the record that was just
        // written.
        ServiceDetails loaded = RecordStorage2.loadData("2", "m", "00", "a", 2);
        assertEquals(1, loaded.getRetries());
        assertEquals("10086", loaded.getNumber());
        assertEquals(6, loaded.getPrice());
        assertEquals(true, loaded.isFlag());
        assertEquals(3, loaded.getAttempts());
        assertEquals(42L, loaded.getTimestamp());

        details.setRetries(2);
        // Saving again with the same key arguments replaces the earlier record.
        RecordStorage2.saveData(details, "2", "m", "00", "a", 2);
        loaded = RecordStorage2.loadData("2", "m", "00", "a", 2);
        // Retries is now 2, equal to the last argument, so the reload keeps retries but gives an
        // empty number and zero attempts.
        assertEquals(2, loaded.getRetries());
        assertEquals("", loaded.getNumber());
        assertEquals(0, loaded.getAttempts());
    }
}
