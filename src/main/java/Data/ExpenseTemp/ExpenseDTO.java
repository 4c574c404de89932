/*
 * Gson maps a reply onto this class: the employee's transactions as TransactionDTO entries, plus
 * an ErrorDTO.
 */
package Data.ExpenseTemp;

import Data.ExpenseInstance.ErrorDTO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExpenseDTO {

    @SerializedName("TransactionList")
    public List<TransactionDTO> TransactionList;

    @SerializedName("Err")
    public ErrorDTO Err;

    @SerializedName("EmployeeID")
    public String EmployeeID;

}
