/*
 * Forwards activity resume and pause events to AdColony, but only while AdColony reports itself
 * configured.
 */
package com.velsavio.ads;

import com.jirbo.adcolony.AdColony;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;

class AdColonyActivityListener extends AbstractActivityListener {

    private boolean ignoreNextResume = false;

    @Override
    public void onResume() {
        // A resume is forwarded once per pause; further onResume calls are dropped until onPause
        // clears the flag.
        if (!ignoreNextResume) {
            ignoreNextResume = true;
            if (AdColony.isConfigured()) {
                AdColony.resume(Velsavio.getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        ignoreNextResume = false;
        if (AdColony.isConfigured()) {
            AdColony.pause();
        }
    }
}
