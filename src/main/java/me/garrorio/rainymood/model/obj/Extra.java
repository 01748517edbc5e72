/*
 * Holds the timestamp string parsed from a config's extra object.
 */
package me.garrorio.rainymood.model.obj;

public class Extra {
    public String timestamp;
}
