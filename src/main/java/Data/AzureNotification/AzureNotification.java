/*
 * Gson maps a push-registration reply onto this class. The ids, expiration time and tags stay as
 * raw strings, and any errors go into a nested Errors object.
 */
package Data.AzureNotification;

import com.google.gson.annotations.SerializedName;

public class AzureNotification {

    @SerializedName("RegistrationId")
    public String RegistrationId;

    @SerializedName("ExpirationTime")
    public String ExpirationTime;

    @SerializedName("FcmRegistrationId")
    public String FcmRegistrationId;

    @SerializedName("Tags")
    public String Tags;

    @SerializedName("ETag")
    public String ETag;

    /**
     * The type is written in full, so this field uses com.lansaria.expense.classes.Error and not
     * any other class named Error.
     */
    @SerializedName("Errors")
    public com.lansaria.expense.classes.Error Errors;
}
