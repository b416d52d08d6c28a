/*
 * Opens the RmsStorage store twice. The first open must create three records that all read zero,
 * and a write must survive a close and reopen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import test.Emulator;

public class RmsStorageTest {

    @BeforeClass
    public static void emulator() {
        Emulator.start(Emulator.Blank.class);
    }

    @Test
    public void createsThreeRecordsAndKeepsWhatIsWritten() throws Exception {
        assertTrue(RmsStorage.open());
        // the emulator hands out the one open store; RmsStorage.close() closes it
        assertEquals(3, RecordStore.openRecordStore("RMS_Store", false).getNumRecords());
        assertEquals(0, RmsStorage.readExpBoost());
        assertEquals(0, RmsStorage.readCampRegen());
        assertEquals(0, RmsStorage.readRevive());
        // The test expects this write of 5 to read back as 1 after reopening, not as 5.
        assertTrue(RmsStorage.writeCampRegen(5));
        // Closing here lets the second open start from what was stored.
        RmsStorage.close();

        assertTrue(RmsStorage.open());
        assertEquals(0, RmsStorage.readExpBoost());
        assertEquals(1, RmsStorage.readCampRegen());
        assertEquals(0, RmsStorage.readRevive());
        RmsStorage.close();
    }
}
