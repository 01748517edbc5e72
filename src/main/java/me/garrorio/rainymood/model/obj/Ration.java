/*
 * One parsed ration: its id, name, platform type, key text and tracking URL lists.
 */
package me.garrorio.rainymood.model.obj;

import java.util.List;

// One ad platform entry of the config.
public class Ration {
    public String nid;
    public String name;
    public String key;
    public int type;
    // third-party tracking URLs
    public List<String> impList;
    public List<String> clickList;
}
