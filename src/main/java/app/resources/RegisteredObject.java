/*
 * Gives each registered instance a random non-zero long id in one static map shared by all
 * instances, so findById can find it; an id of 0 means unregistered.
 */
package app.resources;

import java.util.HashMap;
import java.util.Random;

public class RegisteredObject {
    private long id = 0;
    private static final HashMap<Long, RegisteredObject> registry = new HashMap<>();

    public static RegisteredObject findById(long id) {
        return registry.get(id);
    }

    /**
     * Repeated calls return the same id; the map keeps the object until unregister().
     */
    public long register() {
        if (registry.containsKey(id)) {
            return id;
        }

        // Draw random ids until one is non-zero and not yet taken.
        long id;
        Random generator = new Random();
        do {
            id = generator.nextLong();
        } while (registry.containsKey(id) || id == 0);

        registry.put(id, this);
        this.id = id;

        return this.id;
    }

    public void unregister() {
        registry.remove(id);
        id = 0;
    }
}
