/*
 * Keeps field-visit records keyed by their UUID. It starts empty, and as a Hashtable it refuses
 * null keys and values.
 */
package Data.Log;

import java.util.Hashtable;
import java.util.UUID;

public class LogSentFV {
    public Hashtable<UUID, FieldVisitInformation> FieldVisits = new Hashtable<>();
}
