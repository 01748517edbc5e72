/*
 * Plain holder for one API ad, with public fields plus setters that only assign, so the fields can
 * be filled either way.
 */
package me.garrorio.rainymood.model.obj;

// The ad data of the API adapter.
public class APIAd {
    public String id;
    public String status;
    public String text;
    public String img;
    public String link_Url;
    public String apk;
    public int type;
    public int link_Type;

    /**
     * The setters do no checks or conversion, so a null string is stored as given.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLink_Url(String link_Url) {
        this.link_Url = link_Url;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLink_Type(int link_Type) {
        this.link_Type = link_Type;
    }
}
