/*
 * Sends an offer wall impression request to the server in the background and applies any server
 * settings that come back. The response is parsed from the bytes that ApiClient returns; any
 * failure is printed and ends as null, so onPostExecute does nothing.
 */
package com.appbrain.offerwall;

import ads.ui.AdProvider;
import core.ConfigValues;

import net.ApiClient;

import proto.EventResponse;
import proto.RequestMessage;
import proto.ServerSettings;

import app.cache.AsyncTaskBase;

/**
 * Task for sending offer wall impression information.
 */
public final class ImpressionFetchTask extends AsyncTaskBase {
  public final RequestMessage request;

  public ImpressionFetchTask(RequestMessage request) {
    this.request = request;
  }

  /**
   * Returns null when the client returns no bytes or anything throws, so a failed send never
   * reaches onPostExecute as a partial response.
   */
  @Override
  public final Object doInBackground() {
    EventResponse response = null;
    try {
      ApiClient client = AdProvider.getClient();
      v1.a0_2 parser = EventResponse.DEFAULT_INSTANCE.p();
      byte[] bytes = client.send(request, "ai");
      response = (EventResponse) (bytes == null ? null : parser.a(bytes));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return response;
  }

  @Override
  public final void onPostExecute(Object result) {
    EventResponse response = (EventResponse) result;
    // Settings are applied only when the response's lowest presence bit is set; if that bit is set
    // but settings is null, the default ServerSettings are applied instead.
    if (response != null && (response.presenceBits & 1) == 1) {
      ServerSettings settings = response.settings;
      ConfigValues.SharedInstance.INSTANCE.applySettings(
          settings == null ? ServerSettings.DEFAULT_INSTANCE : settings);
    }
  }
}
