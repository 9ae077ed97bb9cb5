package dev.shreyaspatil.easyupipayment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import dev.shreyaspatil.easyupipayment.listener.PaymentStatusListener;
import dev.shreyaspatil.easyupipayment.model.PaymentApp;
import dev.shreyaspatil.easyupipayment.model.TransactionDetails;

/**
 * Stand-in for the EasyUpiPayment library, which no registry serves. It never takes a payment:
 * no UPI app is started, and startPayment reports onTransactionCancelled() (unpaid) unless a
 * test has set another outcome with setOutcomeForTest.
 */
public class EasyUpiPayment {
    // Set only by a test's own call; used by the next startPayment, then cleared.
    private static TransactionDetails outcomeForTest;

    private PaymentStatusListener paymentStatusListener;

    private EasyUpiPayment() {
    }

    /**
     * The outcome the next startPayment reports. null means cancelled.
     */
    public static void setOutcomeForTest(TransactionDetails details) {
        outcomeForTest = details;
    }

    public void setPaymentStatusListener(PaymentStatusListener paymentStatusListener) {
        this.paymentStatusListener = paymentStatusListener;
    }

    /**
     * Reports on the main looper, after the caller has returned, as a UPI app's answer would.
     */
    public void startPayment() {
        final TransactionDetails details = outcomeForTest;
        outcomeForTest = null;
        final PaymentStatusListener listener = paymentStatusListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (details != null) {
                    listener.onTransactionCompleted(details);
                } else {
                    listener.onTransactionCancelled();
                }
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private PaymentApp paymentApp = PaymentApp.ALL;
        private String payeeVpa,payeeName,transactionId,transactionRefId,payeeMerchantCode,description,amount;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder with(PaymentApp paymentApp) {
            this.paymentApp = paymentApp;
            return this;
        }

        public Builder setPayeeVpa(String payeeVpa) {
            this.payeeVpa = payeeVpa;
            return this;
        }

        public Builder setPayeeName(String payeeName) {
            this.payeeName = payeeName;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setTransactionRefId(String transactionRefId) {
            this.transactionRefId = transactionRefId;
            return this;
        }

        public Builder setPayeeMerchantCode(String payeeMerchantCode) {
            this.payeeMerchantCode = payeeMerchantCode;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        /**
         * Throws IllegalStateException with "No UPI app" in its message when no installed
         * activity answers the upi://pay intent (for GOOGLE_PAY and PHONE_PE, in that app's package).
         */
        public EasyUpiPayment build() {
            // The library also checks the payee, ids and amount before building. This stub checks
            // only that an app answers the intent.
            Uri uri = new Uri.Builder()
                    .scheme("upi")
                    .authority("pay")
                    .appendQueryParameter("pa", payeeVpa)
                    .appendQueryParameter("pn", payeeName)
                    .appendQueryParameter("tr", transactionRefId)
                    .appendQueryParameter("tid", transactionId)
                    .appendQueryParameter("mc", payeeMerchantCode)
                    .appendQueryParameter("tn", description)
                    .appendQueryParameter("am", amount)
                    .appendQueryParameter("cu", "INR")
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (paymentApp != PaymentApp.ALL) {
                intent.setPackage(paymentApp.getPackageName());
            }
            List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(intent, 0);
            if (apps.isEmpty()) {
                if (paymentApp != PaymentApp.ALL) {
                    throw new IllegalStateException("No UPI app with package name '" + paymentApp.getPackageName() + "' exists on this device to perform this transaction.");
                }
                throw new IllegalStateException("No UPI app exists on this device to perform this transaction.");
            }
            return new EasyUpiPayment();
        }
    }
}
