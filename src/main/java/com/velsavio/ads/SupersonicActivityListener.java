/*
 * Forwards activity resume and pause to the Supersonic SDK instance, passing the current Velsavio
 * activity.
 */
package com.velsavio.ads;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

class SupersonicActivityListener extends AbstractActivityListener {

    private boolean ignoreNextResume = false;

    @Override
    public void onResume() {
        // Resumes are forwarded once per pause; later onResume calls are dropped until onPause
        // clears the flag.
        if (!ignoreNextResume) {
            ignoreNextResume = true;
            SupersonicFactory.getInstance().onResume(Velsavio.getActivity());
        }
    }

    @Override
    public void onPause() {
        ignoreNextResume = false;
        SupersonicFactory.getInstance().onPause(Velsavio.getActivity());
    }
}
