package dev.shreyaspatil.easyupipayment.model;

/**
 * Stand-in for the EasyUpiPayment library, which no registry serves. It never takes a payment.
 */
public enum TransactionStatus {
    SUCCESS,
    FAILURE,
    SUBMITTED
}
