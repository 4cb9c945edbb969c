// Stand-in for Cashfree's payment gateway, which no registry here serves and which can't be reached:
// a payment is answered unpaid, through the registered callback on the main thread. Only a test's own
// call to setVerifyPayments(true) makes it answer verified.
package com.cashfree.pg.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.base.exception.CFException;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment;

public class CFPaymentGatewayService {
    private static final CFPaymentGatewayService instance = new CFPaymentGatewayService();

    private CFCheckoutResponseCallback callback;
    private boolean verifyPayments;

    public static CFPaymentGatewayService getInstance() {
        return instance;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) throws CFException {
        if (callback == null) {
            throw new CFException("checkout callback is missing");
        }
        this.callback = callback;
    }

    public void setVerifyPayments(boolean verifyPayments) {
        this.verifyPayments = verifyPayments;
    }

    public void doPayment(Activity activity, CFWebCheckoutPayment payment) throws CFException {
        if (activity == null || payment == null || payment.getSession() == null) {
            throw new CFException("activity and payment with a session are needed");
        }
        final CFCheckoutResponseCallback answer = callback;
        final String orderId = payment.getSession().getOrderId();
        final boolean verified = verifyPayments;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer == null) {
                return;
            }
            if (verified) {
                answer.onPaymentVerify(orderId);
            } else {
                answer.onPaymentFailure(new CFErrorResponse("Payment for order " + orderId + " was not completed"), orderId);
            }
        });
    }
}
