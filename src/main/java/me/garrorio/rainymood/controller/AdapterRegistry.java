/*
 * Maps ration types to adapter classes in one process-wide instance and creates an adapter by
 * reflection for each ration the core handles. Type 66 is preset to APIAdapter, and register can
 * add or replace any type, with the latest registration winning. A separate static concurrent map
 * holds adapters by key until their link page finishes.
 */
package me.garrorio.rainymood.controller;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.garrorio.rainymood.adp.RainymoodAdapter;
import me.garrorio.rainymood.adp.api.APIAdapter;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.model.obj.Ration;
import me.garrorio.rainymood.util.L;

// The adapter class of each ration type; the app registers its custom-event adapters here.
public final class AdapterRegistry {

    private static final AdapterRegistry instance = new AdapterRegistry();
    // adapters waiting for their link page, by key
    private static final Map<String, RainymoodAdapter> adapters = new ConcurrentHashMap<String, RainymoodAdapter>();
    /**
     * Guarded by the instance's lock, since register and newAdapter are both synchronized.
     */
    private final Map<Integer, Class<? extends RainymoodAdapter>> types = new HashMap<Integer, Class<? extends RainymoodAdapter>>();

    private AdapterRegistry() {
        register(66, APIAdapter.class);
    }

    public static AdapterRegistry getInstance() {
        return instance;
    }

    public static Map<String, RainymoodAdapter> getAdapters() {
        return adapters;
    }

    public synchronized void register(int type, Class<? extends RainymoodAdapter> adapterClass) {
        types.put(type, adapterClass);
    }

    // null for an unknown type
    public synchronized RainymoodAdapter newAdapter(RainymoodConfigInterface config, Ration ration) {
        Class<? extends RainymoodAdapter> adapterClass = types.get(ration.type);
        if (adapterClass == null) {
            L.e("Rainymood SDK", "no adapter for type " + ration.type);
            return null;
        }
        try {
            // The class needs a public constructor taking exactly (RainymoodConfigInterface,
            // Ration). If it has none, or the constructor throws, the error is logged and null is
            // returned, which the core treats as a failed request.
            return adapterClass.getConstructor(RainymoodConfigInterface.class, Ration.class).newInstance(config, ration);
        } catch (Exception e) {
            L.e("Rainymood SDK", "adapter for type " + ration.type + " failed: " + e);
            return null;
        }
    }
}
