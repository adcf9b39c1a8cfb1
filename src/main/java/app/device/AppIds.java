/*
 * Holds two fixed UUIDs, parsed once when the class loads, and returns those same instances from
 * its two static getters.
 */
package app.device;

import java.util.UUID;

public abstract class AppIds {

    private static final UUID secondaryUuid = UUID.fromString(
            "ff59a48b-ceed-4610-97af-a65599d1f11a");

    private static final UUID primaryUuid = UUID.fromString(
            "72c9c20c-3135-43a3-9eed-2d91e5c43593");

    public static final UUID getPrimaryUuid() {
        return primaryUuid;
    }

    public static final UUID getSecondaryUuid() {
        return secondaryUuid;
    }

}
