package Data.Projects;

import com.google.gson.annotations.SerializedName;

/**
 * One location entry in a project's list. Gson maps each field from the key of the same name.
 */
public class LocationDTO {
    @SerializedName("ID")
    public int ID;

    @SerializedName("N")
    public String N;

    @SerializedName("A")
    public String A;

    @SerializedName("C")
    public String C;

    @SerializedName("S")
    public String S;

    @SerializedName("Z")
    public String Z;

    @SerializedName("D")
    public String D;

    /**
     * Like ID, this is an int, so it is 0 when its key is missing.
     */
    @SerializedName("LID")
    public int LID;
}
