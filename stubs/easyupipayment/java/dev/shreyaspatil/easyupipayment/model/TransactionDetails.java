package dev.shreyaspatil.easyupipayment.model;

/**
 * Stand-in for the EasyUpiPayment library, which no registry serves. It never takes a payment.
 *
 * The outcome of a payment. The stand-in makes one only from what a test passes to
 * EasyUpiPayment.setOutcomeForTest, hence the public constructor. transactionId may be null.
 */
public class TransactionDetails {
    private String transactionId,transactionRefId;
    private TransactionStatus transactionStatus;

    public TransactionDetails(String transactionId, String transactionRefId, TransactionStatus transactionStatus) {
        this.transactionId = transactionId;
        this.transactionRefId = transactionRefId;
        this.transactionStatus = transactionStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }
}
