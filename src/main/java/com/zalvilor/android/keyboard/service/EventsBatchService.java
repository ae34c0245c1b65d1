/*
 * Uploads the stored analytics events in one JSON batch and clears the store when the server
 * confirms. Each start hands an UpdateHandler to NetworkServices. Its doUpdateNow serializes the
 * events from EventDbOperator and posts them, and doUpdateSuccess deletes them when the body
 * reports status 200. Both the success and the fail callback stop the service for that start id.
 */
package com.zalvilor.android.keyboard.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvilor.android.keyboard.network.Network;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.palettes.sticker.Event;
import com.zalvilor.android.keyboard.palettes.sticker.EventDbOperator;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsBatchService extends Service {

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    dispatchEvents(startId, this);
    return super.onStartCommand(intent, flags, startId);
  }

  protected void dispatchEvents(final int startId, final Context context) {
    UpdateHandler handler = new UpdateHandler(context) {
      public static final String URL = "https://events.example/partners/v1/batches";
      protected String mResponse;

      @Override
      public boolean doUpdateNow() {
        try {
          Map<String, String> headers = new HashMap<>();
          headers.put("Content-type", "application/json");
          headers.put("Accept", "application/json");
          headers.put("Content-Encoding", "gzip");
          String data = dataParse();
          // An empty store gives "", so nothing is posted, mResponse stays null and doUpdateNow
          // returns false.
          if (!TextUtils.isEmpty(data)) {
            mResponse = Network.doHttpPost(context, URL, headers, data);
          }
        } catch (IOException | JSONException e) {
          e.printStackTrace();
        }
        // True means only that a non-empty body came back; the status inside it is checked in
        // doUpdateSuccess.
        return mResponse != null && !mResponse.isEmpty();
      }

      @Override
      public void doUpdateSuccess() {
        super.doUpdateSuccess();
        try {
          // A body that is not JSON is swallowed by the empty catch, so the events stay and the
          // service still stops.
          JSONObject response = new JSONObject(mResponse);
          int status = response.optInt("status");
          // Only a body status of 200 clears the database; otherwise events stay for the next run.
          if (status == 200) {
            //delete all events
            EventDbOperator.deleteEvents(context);
          }
        } catch (JSONException e) {

        }
        // stopSelf(int) stops only if startId is the latest start, so a newer start keeps the
        // service running.
        stopSelf(startId);
      }

      @Override
      public void doUpdateFail() {
        stopSelf(startId);
      }
    };
    NetworkServices.getInstance().updateServices(handler);
  }

  protected List<Event> prepareEvents() {
    return EventDbOperator.queryEvents(this);
  }

  protected String dataParse() throws JSONException {
    List<Event> events = prepareEvents();
    if (events.size() == 0) return "";
    JSONArray jsonArray = new JSONArray();
    for (Event event : events) {
      JSONObject object = new JSONObject();
      // Each stored event becomes one element of
      // {"events":[{"id","collection","created_at","data":{...}}]}, in the order the query returns
      // them.
      object.put("id", event.getId());
      object.put("collection", event.getCollection());
      object.put("created_at", event.getCreate_at());
      // Stored data must be a JSON object string. One that fails to parse throws JSONException,
      // which doUpdateNow catches, so the whole batch is skipped.
      object.put("data", new JSONObject(event.getData()));

      jsonArray.put(object);
    }
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("events", jsonArray);

    return jsonObject.toString();
  }

}
