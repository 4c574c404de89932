package com.lansaria.Biometric;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import com.lansaria.expense.MyApplication;
import com.lansaria.expense.PreferenceManager;

import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class BiometricUtils {

    private static final String TAG = "BiometricUtils";
    Context context;
    String uName;
    String pass;
    AppCompatActivity activity =null;
    MyApplication myApplication =null;

    public BiometricUtils(Context context, String uName, String pass, AppCompatActivity activity, MyApplication myApplication ) {
        this.context = context;
        this.uName =uName;
        this.pass =pass;
        this.activity =activity;
        this.myApplication =myApplication;
    }

    /**
     * Every call makes a new key under "Key", so the values saved here are the only ones that can
     * still be decrypted. Any exception, including the RuntimeException from createKey, is caught
     * and printed. In that case the four preference entries keep whatever they held before.
     */
    public void storePasswordAndLogin(String userName, String password) {
        try{
            // Generate a new SecretKey.

            SecretKey secretKey  = createKey();

            // Because we use CBC we need to save and use the same iv during decryption
            Cipher passwordCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // Store the initialization vector. It's not necessary to encrypt the ivBytes
            passwordCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // The cipher was started without an IV, so it picks a new random one. That IV must be
            // stored next to this ciphertext, because decryption cannot work without it.
            byte[] ivBytes = passwordCipher.getIV();
            // Encrypt the user password using the symmetric key.
            byte[] encryptedPasswordBytes = passwordCipher.doFinal(password.getBytes("UTF-8"));

            Cipher usernameCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // Store the initialization vector. It's not necessary to encrypt the ivBytes
            usernameCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // This is a second, separate IV for the user name. It is saved under "encryptionIv_2",
            // while the password's IV goes under "encryptionIv". Mixing up the pair makes
            // decryption fail or give wrong bytes.
            byte[] ivBytes2 = usernameCipher.getIV();
            // Encrypt the user name using the symmetric key.
            byte[] encryptedUserNameBytes = usernameCipher.doFinal(userName.getBytes("UTF-8"));

            // Save the ivs, user name and password to the SharedPreferences
            String encryptedUserNameBase64 = Base64.encodeToString(encryptedUserNameBytes, Base64.DEFAULT);
            // The getters decode with Base64.DEFAULT too, so the flags on both sides must match.
            PreferenceManager.SaveStringPreferences(context,"username",encryptedUserNameBase64);
            String encryptionIv2 = Base64.encodeToString(ivBytes2, Base64.DEFAULT);
            PreferenceManager.SaveStringPreferences(context,"encryptionIv_2",encryptionIv2);
            String encrPassBase64 = Base64.encodeToString(encryptedPasswordBytes, Base64.DEFAULT);
            PreferenceManager.SaveStringPreferences(context,"password",encrPassBase64);
            String encrIv = Base64.encodeToString(ivBytes, Base64.DEFAULT);
            PreferenceManager.SaveStringPreferences(context,"encryptionIv",encrIv);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Generates a symmetrical AES/CBC key in the Android Key Store under the alias "Key",
     * replacing any existing key with that alias.
     */
    private SecretKey createKey() {
        try {
            // AES-CBC with PKCS7 padding must match the transformation string used in the encrypt
            // and decrypt methods. A key limited to other modes would be rejected at Cipher.init.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,"AndroidKeyStore");

            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            keyGenerator.init(new KeyGenParameterSpec.Builder("Key",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            );
            return keyGenerator.generateKey();

        } catch (Exception e) {
            // The cause is dropped here, so only this message reaches the caller.
            throw new RuntimeException("Failed to create a symmetric key");
        }
    }



    private void verifyBiometricsFirstTimeDialog(){

        ExecutorService newExecutor = Executors.newSingleThreadExecutor();
        // The callbacks run on this single-thread executor, not the UI thread. That means
        // storePasswordAndLogin and the runBiometricDialog writes happen off the main thread.
        BiometricPrompt myBiometricPrompt = new BiometricPrompt(activity, newExecutor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            //onAuthenticationError is called when a fatal error occurs
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Every error code clears runBiometricDialog the same way. The branches only mark
                // which codes are expected.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    myApplication.runBiometricDialog = false;
                } else if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                    myApplication.runBiometricDialog = false;
                } else {
                    myApplication.runBiometricDialog = false;
                }
            }
            @Override
            //onAuthenticationSucceeded is called when a fingerprint is matched successfully
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                myApplication.runBiometricDialog = false;
                storePasswordAndLogin(uName,pass);
            }

            @Override
            //onAuthenticationFailed is called when the fingerprint doesn't match with any of the fingerprints registered on the device
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });
        //PromptInfo instance is required build options for your Dialog
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Expense Login.")
                .setSubtitle("Biometrics Login.")
                .setDescription("Register biometric authentication to reduce typing for "+ uName)
                .setNegativeButtonText("Cancel")
                .build();
        //call authenticate method on myBiometricPrompt object
        myBiometricPrompt.authenticate(promptInfo);

    }

    public boolean checkFirstTimeLogin(){
        boolean returnBoolean =firstTimeVerifyBiometrics();
        if (returnBoolean){
            // This encrypts empty strings under a new key. The stored user name then decrypts to
            // "", so firstTimeVerifyBiometrics keeps returning true until the prompt succeeds.
            storePasswordAndLogin("","");//seed empty key chain
            // This returns at once. The real name and password are only stored later, in
            // onAuthenticationSucceeded.
            verifyBiometricsFirstTimeDialog();//on successful verification stores uName and pass
        }
        else{
            // Both getters run before storePasswordAndLogin, so they decrypt with the current key
            // before createKey replaces it. If either returns null, nothing new is saved, but
            // createKey has still run by then.
            storePasswordAndLogin(getUserNameFromKeyChain(),getPasswordFromKeyChain() );//re-encrypt the existing values with a new key
        }
        return returnBoolean;
    }

    /**
     * This returns false only when a stored user name decrypts to a non-empty value equal to
     * myApplication.User. It returns true if nothing is stored, decryption fails, myApplication or
     * User is null or empty, or the names differ.
     */
    private boolean firstTimeVerifyBiometrics(){
        String s=getUserNameFromKeyChain();

        if(s==null||s.isEmpty()){
            return true;//no stored user name: treat as a new user
        }else{
            if(myApplication!=null && myApplication.User!=null && !myApplication.User.isEmpty() ){
                if(myApplication.User.equals(s)){
                    return false;//stored user name matches the current user
                }
            }
        }
        return true;

    }

    public String getUserNameFromKeyChain() {
        try {
            // Get the text from SharedPreferences
            String textFromSharedPreferences = PreferenceManager.LoadStringPreferences(context,"username");
            String ivFromSharedPreferences2 = PreferenceManager.LoadStringPreferences(context,"encryptionIv_2");
            byte[] encryptionIvBytes2 = Base64.decode(ivFromSharedPreferences2, Base64.DEFAULT);
            byte[] encryptedUserNameBytes = Base64.decode(textFromSharedPreferences, Base64.DEFAULT);
            // Load the android keystore and retrieve the symmetrical key
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // If the key alias is missing, this yields null. Cipher.init then throws, and the
            // method returns null.
            SecretKey key = (SecretKey)keyStore.getKey("Key", null);
            // Decrypt the text and create a string with the result
            Cipher c = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encryptionIvBytes2));
            byte[] decryptedBytes = c.doFinal(encryptedUserNameBytes);

            String decodedUserName = new String(decryptedBytes, "UTF-8");
            return decodedUserName;

        } catch (Exception e) {
            e.printStackTrace();
            // A null here covers missing preferences, a missing key and a bad IV or padding alike.
            // Callers cannot tell these cases apart.
            return null;
        }
    }

    public String getPasswordFromKeyChain() {

        try {
            // Get the text from SharedPreferences
            String textFromSharedPreferences = PreferenceManager.LoadStringPreferences(context,"password");
            String ivFromSharedPreferences = PreferenceManager.LoadStringPreferences(context,"encryptionIv");
            byte[] encryptionIvBytes = Base64.decode(ivFromSharedPreferences, Base64.DEFAULT);
            byte[] encryptedPasswordBytes = Base64.decode(textFromSharedPreferences, Base64.DEFAULT);

            // Load the android keystore and retrieve the symmetrical key
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            SecretKey key = (SecretKey)keyStore.getKey("Key", null);

            // Decrypt the text and create a string with the result
            Cipher c = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encryptionIvBytes));
            byte[] decryptedBytes = c.doFinal(encryptedPasswordBytes);//password

            String decodedPassword = new String(decryptedBytes, "UTF-8");
            return decodedPassword;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }

}
