package dev.shreyaspatil.easyupipayment.model;

/**
 * Stand-in for the EasyUpiPayment library, which no registry serves. It never takes a payment.
 *
 * The UPI app a payment is meant for, with its package name. ALL leaves the pick to any
 * installed UPI app, so it has no package name.
 */
public enum PaymentApp {
    ALL(null),
    GOOGLE_PAY("com.google.android.apps.nbu.paisa.user"),
    PHONE_PE("com.phonepe.app");

    private final String packageName;

    PaymentApp(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
