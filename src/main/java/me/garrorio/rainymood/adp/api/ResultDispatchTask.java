/*
 * Builds a page with one link that wraps the ad image and text from owner's ad data. It loads that
 * page through target's loadBanner, so owner and target may be different adapter instances.
 */
package me.garrorio.rainymood.adp.api;

// Runs on the main thread: builds the banner page from the ad data and loads it.
final class ResultDispatchTask implements Runnable {

    private final APIAdapter owner;
    private final APIAdapter target;

    ResultDispatchTask(APIAdapter owner, APIAdapter target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        String html = "<html><body style=\"margin:0\"><a href=\"" + owner.adData.link_Url + "\"><img src=\""
                + owner.adData.img + "\"/>" + owner.adData.text + "</a></body></html>";
        target.loadBanner(html);
    }
}
