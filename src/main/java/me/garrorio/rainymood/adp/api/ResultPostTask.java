/*
 * Parses the ration key into the owner's adData when run by the scheduler. If the status is "0"
 * and the decor view exists, it posts a ResultDispatchTask through that view's Handler so the next
 * step runs on the main thread. Otherwise the request is left to its timeout.
 */
package me.garrorio.rainymood.adp.api;

import android.os.Handler;

import me.garrorio.rainymood.model.obj.Ration;

final class ResultPostTask implements Runnable {

    private APIAdapter owner;
    private APIAdapter target;
    private Ration ration;

    public ResultPostTask(APIAdapter owner, APIAdapter target, Ration ration) {
        this.owner = owner;
        this.target = target;
        this.ration = ration;
    }

    @Override
    public final void run() {
        owner.parseAdData(ration.key);

        if (owner.adData.status.equals("0") && null != owner.adView) {
            Handler handler = owner.adView.getHandler();
            // The decor view has no Handler while it is detached, and then nothing is posted.
            if (null == handler) {
                return;
            }
            handler.post(new ResultDispatchTask(owner, target));
        }
    }
}
