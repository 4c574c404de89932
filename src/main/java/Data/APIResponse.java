/*
 * Gson maps a JSON reply onto this class, taking the ErrorDTO entries listed under the
 * ResponseList key.
 */
package Data;

import Data.ExpenseInstance.ErrorDTO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class APIResponse {
    @SerializedName("ResponseList")
    public List<ErrorDTO> ResponseList;
}
