/*
 * Prints a success or failure message to the console, chosen by the boolean the payment callback
 * receives.
 */
package unnamed;

public final class PaymentResultListener implements PaymentCallback {

    public final void onPaymentResult(boolean ok) {
        if (ok) {
            System.out.println("callback-----Платёж успешен");
        } else {
            System.out.println("callback-----Платёж не прошёл");
        }
        
    }

}
