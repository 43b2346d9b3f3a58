/*
 * Adapts Supersonic's offerwall callbacks to static methods of NativeSupersonicListener,
 * forwarding each callback one-for-one and flattening errors to their code and message.
 */
package com.velsavio.ads;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;

class SupersonicListenerProxy implements OfferwallListener {

    @Override
    public void onOfferwallInitSuccess() {
        NativeSupersonicListener.onOfferwallInitSuccess();
    }

    @Override
    public void onOfferwallInitFail(SupersonicError error) {
        // The receiving side sees only the error code and message, not the SupersonicError itself.
        NativeSupersonicListener.onOfferwallInitFail(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void onOfferwallOpened() {
        NativeSupersonicListener.onOfferwallOpened();
    }

    @Override
    public void onOfferwallShowFail(SupersonicError error) {
        NativeSupersonicListener.onOfferwallShowFail(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        // The returned boolean is handed back to the SDK unchanged, so NativeSupersonicListener
        // decides the answer to the credit callback.
        return NativeSupersonicListener.onOfferwallAdCredited(credits, totalCredits, totalCreditsFlag);
    }

    @Override
    public void onGetOfferwallCreditsFail(SupersonicError error) {
        NativeSupersonicListener.onGetOfferwallCreditsFail(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void  onOfferwallClosed() {
        NativeSupersonicListener.onOfferwallClosed();
    }
}
