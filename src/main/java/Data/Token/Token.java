package Data.Token;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps a token reply onto this class: the token string plus the app's Error object.
 */
public class Token {
    @SerializedName("Token")
    public String Token;

    @SerializedName("Errors")
    public com.lansaria.expense.classes.Error Errors;
}
