/*
 * Holds a username and password pair that only the constructor sets. No other shown code reads
 * them.
 */
package Data.Login;

public class Login {

    private String Username;
    private String Password;

    public Login(String user, String pw) {
        Username = user;
        Password = pw;
    }
    
}
