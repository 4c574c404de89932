/*
 * One expense category: a name and its allowed types, which Gson fills from a JSON array.
 */
package Data.Projects;

import com.google.gson.annotations.SerializedName;

public class ExpCatDTO {
    @SerializedName("Name")
    public String Name;

    @SerializedName("Type")
    public String[] Type;
}
