// Stand-in for the consent SDK's debug flag: the system property "consentsdk.debug", or the given
// default while it is not set.
package consentsdk;

public final class DebugFlag {
    public static final String PROPERTY = "consentsdk.debug";

    private DebugFlag() {
    }

    public static boolean isSet(boolean defaultValue) {
        String value = System.getProperty(PROPERTY);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
