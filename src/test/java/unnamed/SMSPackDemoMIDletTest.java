/*
 * Runs the demo MIDlet from its splash to the billing form and presses pay. It then checks that
 * the failure callback is printed and that the attempt is saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import test.Emulator;

public class SMSPackDemoMIDletTest {

    @Test
    public void confirmedPaymentFailsAndTheAttemptIsKept() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured so the printed callback text can be searched. It is restored
        // in finally, so a failed wait does not leave it redirected.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Emulator.start(SMSPackDemoMIDlet.class);
            Emulator.waitFor(SplashCanvas.class, 1000);
            // the logo stays for 2 s
            Emulator.waitFor(InfoForm.class, 4000);
            Emulator.command("Оплатить");
            // After the payment answer the MIDlet returns to the splash canvas.
            Emulator.waitFor(SplashCanvas.class, 1000);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("callback-----Платёж не прошёл"));
        // An attempt count of 1 and a nonzero timestamp show that the failed payment was written
        // under these key arguments.
        ServiceDetails kept = RecordStorage2.loadData("128", "002", "00", "000", 2);
        assertEquals(1, kept.getAttempts());
        assertTrue(kept.getTimestamp() > 0);
    }
}
