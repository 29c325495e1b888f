/*
 * Asks AdPrivacy for ad consent, using the shared application instance, whenever it is run.
 */
package com.sellalix.tvstreams;

import app.ui.AdPrivacy;

public final class ConsentInitTask implements Runnable {
   @Override
   public final void run() {
       AdPrivacy.requestConsent(TVStreamsApplication.instance);
   }
}
