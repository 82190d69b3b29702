package com.evveza.androidmatkaa;

/**
 * Receives the outcome of a payment started with UPIPayment.startPayment.
 */
public interface UPIPaymentListener {
    void onPaymentSuccess(UPIPaymentResponse paymentResponse);

    void onPaymentError(String message);
}
