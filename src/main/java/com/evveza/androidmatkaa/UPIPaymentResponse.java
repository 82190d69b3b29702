/*
 * Holds the two references a payment app returns for a successful payment. Both fields are final
 * and set once. UPIPayment passes an empty approval number when the app sends none, and falls back
 * to its own tr value for the reference.
 */
package com.evveza.androidmatkaa;

/**
 * The references a UPI app returns for a successful payment.
 */
public class UPIPaymentResponse {
    private final String approvalRefNo;
    private final String transactionRefId;

    public UPIPaymentResponse(String approvalRefNo, String transactionRefId) {
        this.approvalRefNo = approvalRefNo;
        this.transactionRefId = transactionRefId;
    }

    public String getApprovalRefNo() {
        return approvalRefNo;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }
}
