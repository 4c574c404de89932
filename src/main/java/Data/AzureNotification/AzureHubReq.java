/*
 * Holds the five values of a device registration request. The constructor sets them once, and no
 * other shown code reads or changes them.
 */
package Data.AzureNotification;

public class AzureHubReq {
    private String Platform;
    private String PushNotificationId;
    private String UserId;
    private String DeviceId;
    private String AppName;

    /**
     * Each argument is copied unchecked into the field of the same name, so null arguments stay
     * null.
     */
    public AzureHubReq(String platform, String pushNotificationId, String userId, String deviceId, String appName) {
        Platform = platform;
        PushNotificationId = pushNotificationId;
        UserId = userId;
        DeviceId = deviceId;
        AppName = appName;
    }
}
