/*
 * One image attached to a transaction. The image is carried as a string with an id and a name, and
 * Gson maps the UUID to and from its text form.
 */
package Data.ExpenseInstance;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class TransactionImageDTO {

    @SerializedName("TransID")
    public int TransID;

    /**
     * Has no annotation, so Gson uses the key index. It is 0 when that key is absent.
     */
    public int index;

    @SerializedName("ImageID")
    public UUID ImageID;

    @SerializedName("Image")
    public String Image;

    /**
     * A Boolean wrapper, so a missing key gives null, which is not the same as false.
     */
    @SerializedName("IsSent")
    public Boolean IsSent;

    @SerializedName("Name")
    public String Name;


}
