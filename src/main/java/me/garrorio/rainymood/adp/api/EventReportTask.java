/*
 * Sends one GET to the event URL, filled from the template with the type, the app id and the id.
 * It only logs the status code or the exception, so a failed report never reaches the caller. The
 * request blocks for up to the helper's timeouts.
 */
package me.garrorio.rainymood.adp.api;

import me.garrorio.rainymood.controller.RainymoodNetWorkHelper;
import me.garrorio.rainymood.util.L;

// Reports an event of the ad (type "2": click) to the ad service.
final class EventReportTask implements Runnable {

    private final APIAdapter owner;
    private final String type;
    private final String id;

    EventReportTask(APIAdapter owner, String type, String sessionId, String id) {
        this.owner = owner;
        this.type = type;
        this.id = id;
    }

    @Override
    public void run() {
        String url = String.format(APIAdapter.eventUrlTemplate, type, owner.configCenter.getAppid(), id);
        try {
            int code = new RainymoodNetWorkHelper().getStatusCodeByGetType(url);
            L.i("Rainymood SDK", "API event " + type + " reported: " + code);
        } catch (Exception e) {
            L.e("Rainymood SDK", "API event report failed: " + e);
        }
    }
}
