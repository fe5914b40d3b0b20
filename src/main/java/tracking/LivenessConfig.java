/*
 * Holds the liveness type read from the stored config.
 */
package tracking;

public class LivenessConfig {
    public int livenessType;
}
