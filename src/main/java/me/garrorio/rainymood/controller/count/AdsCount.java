/*
 * Copies, at construction, the app id and the ration's network id, type, and impression and click
 * URL lists. The lists are the ration's own objects, not copies, and actionTag starts as null.
 */
package me.garrorio.rainymood.controller.count;

import java.util.List;

import me.garrorio.rainymood.model.obj.Ration;

// What a count reports: the app id and the counted ration.
public final class AdsCount {
    private final String aid;
    private final String nid;
    private final int type;
    private String actionTag;
    private final List<String> impList;
    private final List<String> clickList;

    public AdsCount(String aid, Ration ration) {
        this.aid = aid;
        this.nid = ration.nid;
        this.type = ration.type;
        this.impList = ration.impList;
        this.clickList = ration.clickList;
    }

    public String getAid() {
        return aid;
    }

    public String getNid() {
        return nid;
    }

    public int getType() {
        return type;
    }

    public String getActionTag() {
        return actionTag;
    }

    public List<String> getImpList() {
        return impList;
    }

    public List<String> getClickList() {
        return clickList;
    }
}
