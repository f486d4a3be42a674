/*
 * Records one mediation event per interstitial request and fills it in as loaders load, fail, time
 * out, show, are clicked and are dismissed, then uploads finished events to the server. Events are
 * held in a list capped at 256, sorted by creation timestamp on load and appended as they are
 * created. Only events in the TIMED_OUT or FINISHED state are written to the ab_mediation_evs
 * preferences, keyed by event id, and getInstance reloads them. A flush sends the sendable events
 * in a background task, and onSent removes those the server accepted. A flush requested while one
 * is in flight is queued through flushPending.
 */
package com.appbrain.mediation;

import android.content.SharedPreferences;
import android.util.Base64;

import com.appbrain.AdId;
import com.appbrain.internal.ServerApi;
import com.appbrain.messages.MediationProtos.MediationEvent;
import com.appbrain.messages.MediationProtos.MediationEventBatch;
import com.appbrain.messages.MediationProtos.MediationResult;
import com.appbrain.messages.MediationProtos.ResultStatus;
import com.appbrain.proto.ByteBlob;
import com.appbrain.proto.MessageParseException;
import com.appbrain.protocol.AdProtos.AdSpec;
import com.appbrain.protocol.AdProtos.AdSpec.AdType;
import com.appbrain.rpc.RpcException;
import com.appbrain.util.AppContext;
import com.appbrain.util.BackgroundTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialEventTracker {
    private static final String TAG = InterstitialEventTracker.class.getSimpleName();
  private static InterstitialEventTracker instance;

    private final List events = new ArrayList();
    private final SharedPreferences prefs = AppContext.get().getSharedPreferences(
            "ab_mediation_evs", 0);
    private final ServerApi network = ServerApi.getInstance();
    /**
     * Set when a flush is requested while a send is running; onSent then starts one more flush.
     */
    private boolean flushPending;
    private boolean sending;

    private InterstitialEventTracker() {
    }

    public static synchronized InterstitialEventTracker getInstance() {
        if (instance == null) {
            instance = new InterstitialEventTracker();
            instance.loadEvents();
        }
        return instance;
    }

    /**
     * NEW and READY events are kept only in memory. A FINISHED event also triggers a flush so that
     * it is sent right away.
     */
    private void persist(CachedEvent event) {
        if (event.state == EventState.TIMED_OUT
                || event.state == EventState.FINISHED) {
            String serialized = event.serialize();
            if (serialized != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(event.id, serialized);
                editor.apply();
            }
            if (event.state == EventState.FINISHED) {
                flushEvents();
            }
        }
    }

    /**
     * Sent ids are removed from storage and memory, and expired events are dropped from memory at
     * the same time. Ids from batches that failed are not in the set, so those events stay stored
     * and are tried again by the next flush.
     */
    private synchronized void onSent(Set/*String*/ sentEventIds) {
        sending = false;
        SharedPreferences.Editor editor = prefs.edit();
        for (String id : (Set<String>) sentEventIds) {
            editor.remove(id);
        }
        editor.apply();
        Iterator i = events.iterator();
        while (i.hasNext()) {
            CachedEvent e = (CachedEvent) i.next();
            if (e.isExpired() || sentEventIds.contains(e.id)) {
                i.remove();
            }
        }
        if (flushPending) {
            flushPending = false;
            flushEvents();
        }
    }

    /**
     * Drains eventsToSend in batches of at most 32; for example, 70 events go out as 32, 32 and 6.
     * A batch that throws IOException or RpcException is skipped, and its ids are left out of the
     * result.
     */
    private static Set/*String*/ sendEvents(ServerApi network,
                                            List/*PendingEvent*/ eventsToSend) {
        Set ret = new HashSet();
        while (eventsToSend.size() > 0) {
            MediationEventBatch.Builder batch = MediationEventBatch.newBuilder();
            List ids = new ArrayList();
            int size = Math.min(eventsToSend.size(), 32);
            for (int i = 0; i < size; i++) {
                PendingEvent event = (PendingEvent) eventsToSend.remove(0);
                batch.addEvent(event.event);
                ids.add(event.id);
            }
            try {
                network.sendMediationEvents((MediationEventBatch) batch.build());
                ret.addAll(ids);
            } catch (IOException ignored) {
            } catch (RpcException ignored) {
            }
        }
        return ret;
    }

    /**
     * Stored events that cannot be parsed or have expired are deleted. The rest are sorted by
     * timestamp, and above 256 the oldest are deleted, so 300 valid events lose the first 44.
     * Anything already sendable is then flushed.
     */
    private synchronized void loadEvents() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry e : prefs.getAll().entrySet()) {
            CachedEvent event = CachedEvent.parse((String) e.getKey(),
                    (String) e.getValue());
            if (event == null || event.isExpired()) {
                editor.remove((String) e.getKey());
            } else {
                events.add(event);
            }
        }
        Collections.sort(events);
        if (events.size() > 256) {
            List subList = events.subList(0, events.size() - 256);
            for (Object aSubList : subList) {
                editor.remove(((CachedEvent) aSubList).id);
            }
            subList.clear();
        }
        editor.apply();

        flushEvents();
    }

    private void flushEvents() {
        if (sending) {
            flushPending = true;
        } else {
            List eventsToSend = new ArrayList();
            for (Object event1 : events) {
                final CachedEvent event = (CachedEvent) event1;
                // FINISHED events go out at once. TIMED_OUT events wait until they are older than
                // 1 hour for interstitials, or 4 hours for other ad types.
                if (event.state == EventState.FINISHED
                        || (event.state == EventState.TIMED_OUT && event.getAgeMillis() > TimeUnit.HOURS.toMillis(event.proto.getAdSpec().getType() == AdType.INTERSTITIAL ? 1 : 4))) {
                    new StringBuilder("Sending event: ").append(event.id);
                    eventsToSend.add(new PendingEvent((MediationEvent)
                            event.proto.build(), event.id));
                }
            }
            if (!eventsToSend.isEmpty()) {
                // Set before the task starts so that overlapping flushes queue through
                // flushPending until onSent clears it.
                sending = true;

                final List finalEvents = eventsToSend;
                new BackgroundTask() {
                    @Override
                    protected final Object doInBackground() {
                        return sendEvents(network, finalEvents);
                    }

                    @Override
                    protected final void onPostExecute(Object result) {
                        Set sentIds = (Set) result;
                        onSent(sentIds);
                    }
                }.execute(new Void[0]);


            }
        }
    }

    private CachedEvent findEvent(String requestId) {
        // Searches from the end of the list, where new events are appended. A null requestId
        // matches nothing, so every mark call made with it does nothing.
        for (int i = events.size() - 1; i >= 0; --i) {
            if (((CachedEvent) events.get(i)).id.equals(requestId)) {
                return (CachedEvent) events.get(i);
            }
        }
        return null;
    }

    /**
     * Returns null when MediationAdapters gives no AdSpec for the id. Otherwise, when the list
     * already holds 256 events, it drops the first one and its stored copy before appending the
     * new event.
     */
    synchronized String createEvent(AdId adId, AdType adType) {
        AdSpec cps = MediationAdapters.getAdSpec(adId, adType);
        if (cps == null) {
            return null;
        } else {
            if (events.size() == 256) {
                prefs.edit().remove(((CachedEvent) events.remove(0)).id).apply();
            }
            CachedEvent event = CachedEvent.create(cps);
            events.add(event);
            persist(event);
            return event.id;
        }
    }

    synchronized void markFinished(String requestId) {
        CachedEvent e = findEvent(requestId);
        if (e != null) {
            e.state = EventState.FINISHED;
            persist(e);
        }
    }

    synchronized void markLoaded(String requestId, ByteBlob mediation) {
        CachedEvent e = findEvent(requestId);
        if (e != null) {
            // READY events expire after two days, instead of the one hour allowed for NEW events.
            e.state = EventState.READY;
            e.setResult(mediation, ResultStatus.LOADED);
            persist(e);
        }
    }

    synchronized void markFailed(String requestId, ByteBlob mediation, MediationError reason) {
        CachedEvent e = findEvent(requestId);
        if (e != null) {
            e.setResult(mediation, reason.toStatus());
            persist(e);
        }
    }

    synchronized void setData(String requestId, String data) {
        CachedEvent e = findEvent(requestId);
        if (e != null) {
            e.proto.setConfigId(data);
            persist(e);
        }
    }

    synchronized void markReady(String requestId) {
        CachedEvent e = findEvent(requestId);
        if (e != null) {
            // The show delay is the time in milliseconds from event creation to the successful
            // show call, narrowed to int. The state then becomes TIMED_OUT, which stores the event
            // and lets a flush send it once it is old enough, even if no dismissal arrives.
            e.proto.setShowDelayMs((int) (System.currentTimeMillis() - e.proto.getTimestamp()));
            e.state = EventState.TIMED_OUT;
            persist(e);
        }
    }

    synchronized void markShown(String requestId, ByteBlob mediation) {
        CachedEvent e = findEvent(requestId);
        if (e != null) {
            e.setResult(mediation, ResultStatus.SHOWN);
            persist(e);
        }
    }

    synchronized void markError(String requestId, ByteBlob mediation, MediationError reason) {
        CachedEvent e = findEvent(requestId);
        if (e != null) {
            e.setResult(mediation, reason.toStatus());
            e.state = EventState.FINISHED;
            persist(e);
        }
    }

    synchronized void recordClosed(String requestId) {
        CachedEvent e = findEvent(requestId);
        if (e != null) {
            // Rebuilds the show time from the creation timestamp plus the stored show delay, and
            // measures the click delay from that point.
            long shownTimestamp = e.proto.getTimestamp() + e.proto.getShowDelayMs();
            e.proto.setClickDelayMs((int) (System.currentTimeMillis() - shownTimestamp));
            persist(e);
        }
    }

    synchronized void markTimedOut(String requestId, ByteBlob mediation) {
        CachedEvent e = findEvent(requestId);
        if (e != null) {
            e.setResult(mediation, ResultStatus.TIMEOUT);
            persist(e);
        }
    }

    synchronized void markDone(String requestId) {
        CachedEvent e = findEvent(requestId);
        if (e != null) {
            // Display time is counted in whole seconds from the show time. For example, a show
            // delay of 2000 ms and a dismissal 9500 ms after creation give (9500 - 2000) / 1000 =
            // 7.
            long shownTimestamp = e.proto.getTimestamp() + e.proto.getShowDelayMs();
            e.proto.setDisplaySeconds((int) ((System.currentTimeMillis()
                    - shownTimestamp) / 1000));
            e.state = EventState.FINISHED;
            persist(e);
        }
    }

    /**
     * State codes start at 1. They are stored minus one and read back through VALUES, so FINISHED
     * (4) is saved as 3 and VALUES[3] restores 4.
     */
    private static final class EventState {
        public static final int NEW = 1;
        public static final int READY = 2;
        public static final int TIMED_OUT = 3;
        public static final int FINISHED = 4;

        private static final int[] VALUES = {NEW, READY, TIMED_OUT, FINISHED};

        public static int[] values() {
            return VALUES.clone();
        }
    }

    private static final class CachedEvent implements Comparable {
        private static Random random = new Random();
        final MediationEvent.Builder proto;
        int state = EventState.NEW;
        final String id;

        private CachedEvent(MediationEvent.Builder proto, String id) {
            this.proto = proto;
            this.id = id;
        }

        static CachedEvent create(AdSpec adSpec) {
            long timestamp = System.currentTimeMillis();
            MediationEvent.Builder event = MediationEvent.newBuilder()
                    .setAdSpec(adSpec)
                    .setTimestamp(timestamp);
            // An id is the creation time in milliseconds, an underscore, and a random int in hex.
            return new CachedEvent(event, timestamp + "_"
                    + Integer.toHexString(random.nextInt()));
        }

        /**
         * Returns null when the JSON or the proto bytes cannot be parsed, which makes loadEvents
         * delete the entry.
         */
        static CachedEvent parse(String id, String serialized) {
            try {
                JSONObject obj = new JSONObject(serialized);
                byte[] bytes = Base64.decode(obj.getString("proto"), 0);
                MediationEvent.Builder proto = (MediationEvent.Builder)
                        MediationEvent.newBuilder().merge(bytes, bytes.length);
                CachedEvent ret = new CachedEvent(proto, id);
                ret.state = EventState.values()[obj.getInt("state")];
                return ret;
            } catch (JSONException e) {
            } catch (MessageParseException e) {
            }
            return null;
        }

        /**
         * A timestamp later than the current time is reset to now, so the age is never negative.
         */
        final long getAgeMillis() {
            long now = System.currentTimeMillis();
            long ageMillis = now - proto.getTimestamp();
            if (ageMillis < 0) {
                proto.setTimestamp(now);
                ageMillis = 0;
            }
            return ageMillis;
        }

        final void setResult(ByteBlob mediation, ResultStatus status) {
            proto.addResult(
                    MediationResult.newBuilder()
                            .setData(mediation)
                            .setStatus(status));
        }

        /**
         * NEW events expire after an hour and READY events after two days. TIMED_OUT and FINISHED
         * events never expire here; they leave the list only by being sent or by the 256 cap.
         */
        final boolean isExpired() {
            long hrInMillis = TimeUnit.HOURS.toMillis(1);
            long twoDaysInMillis = TimeUnit.DAYS.toMillis(2);
            if (state == EventState.NEW) {
                return getAgeMillis() > hrInMillis;
            } else if (state == EventState.READY) {
                return getAgeMillis() > twoDaysInMillis;
            }
            return false;
        }

        final String serialize() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("proto", android.util.Base64.encodeToString(
                        ((MediationEvent) proto.build()).toBytes(), 0));
                obj.put("state", state - 1);
                return obj.toString();
            } catch (JSONException e) {
            }
            return null;
        }

        @Override
        public final int compareTo(Object another) {
            CachedEvent that = (CachedEvent) another;
            long diff = this.proto.getTimestamp() - that.proto.getTimestamp();
            // We don't want to truncate to int so just compare the sign:
            return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
        }
    }

    /**
     * Pairs a built event with its id so that sendEvents can report which ids each successful
     * batch covered.
     */
    private static final class PendingEvent {
        final MediationEvent event;
        final String id;

        PendingEvent(MediationEvent event, String id) {
            this.event = event;
            this.id = id;
        }
    }
}
