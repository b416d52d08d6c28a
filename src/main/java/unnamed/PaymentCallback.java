package unnamed;

/**
 * Told the outcome of a payment: true when it went through.
 */
public interface PaymentCallback {

    public void onPaymentResult(boolean ok);
}
