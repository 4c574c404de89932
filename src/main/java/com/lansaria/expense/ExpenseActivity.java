/*
 * Logs the user in and opens MainMenu. onCreate ends any session, stamps the background time,
 * records device details in myApp and builds the form. A tap with both fields filled runs
 * LoginTask. Its background step sets up the user's folders and files, then either fetches the
 * token, manifest and projects from the server or, offline, checks the stored password and loads
 * the saved copies. onPostExecute then shows the error text, starts an update, or marks the user
 * valid and opens MainMenu.
 */
package com.lansaria.expense;

import Data.JSONParser;
import Data.Login.Login;
import Data.Token.Token;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lansaria.expense.classes.Constants;
import com.lansaria.expense.classes.Updater;

import java.io.File;

import org.joda.time.DateTime;

/**
 * Login page (page 1) and the launcher. Online it gets the token, the manifest and the projects
 * from the server; offline it checks the stored password and loads the saved files.
 */
public class ExpenseActivity extends PageTemplate {

	TextView txtUser, txtPassword;
	EditText edtUser, edtPassword;
	Button btnLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Opening the login page ends the session, so GetPage shows page 1.
			((MyApplication) getApplication()).IsValidUser = false;
			super.onCreate(savedInstanceState);
			// A session starts here, so the background time is measured from now on.
			PreferenceManager.SaveLongPreferences(this, Constants.APPLICATION_BACKGROUND_TIME, getCurrentTimeStamp());

			myApp.DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			myApp.AndroidVersion = Build.VERSION.SDK_INT;
			myApp.DeviceModel = Build.MODEL;
			myApp.DeviceProduct = Build.PRODUCT;
			myApp.DeviceManufacturer = Build.MANUFACTURER;
			// getPackageInfo can throw NameNotFoundException. Like any setup failure, it is only
			// logged by the catch below, and the form may then be missing.
			myApp.currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			RenderPage();
			SetEventHandlers();

			// The logged-out notice is shown only when the starting intent carries SHOW_DIALOG as
			// true.
			if (getIntent().getBooleanExtra("SHOW_DIALOG", false)) {
				ShowMessage("You were logged out after 30 minutes in the background. Please log in again.");
			}
		} catch (Exception e) {
			Log.e(ERROR_TAG, Log.getStackTraceString(e));
		}
	}

	public void RenderPage() {
		CreateContentSection();
		txtUser = CreateTextView(txtUser, "User Name");
		edtUser = CreateEditText(edtUser, "");
		edtUser.setInputType(InputType.TYPE_CLASS_TEXT);
		txtPassword = CreateTextView(txtPassword, "Password");
		edtPassword = CreateEditText(edtPassword, "");
		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		LayoutContent.addView(txtUser);
		LayoutContent.addView(edtUser);
		LayoutContent.addView(txtPassword);
		LayoutContent.addView(edtPassword);

		btnLogin = AddBottomButton(btnLogin, "Log In", 1, 0, 0);
	}

	@Override
	public void SetEventHandlers() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name is trimmed but the password is not, so a name of only spaces counts as
				// empty, while spaces in a password are kept.
				String user = edtUser.getText().toString().trim();
				String password = edtPassword.getText().toString();
				if (user.length() == 0 || password.length() == 0) {
					ShowMessage("Please enter your User Name and Password.");
				} else {
					new LoginTask(user, password).execute();
				}
			}
		});
	}

	public void ShowMessage(String message) {
		new AlertDialog.Builder(this).setTitle(Constants.TITLE_LOGIN_PAGE).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Runs the log-in off the UI thread. doInBackground returns null on success, or the message
	 * to show.
	 */
	private class LoginTask extends AsyncTask<Void, Void, String> {
		String user, password;
		/**
		 * The dialog is built together with the task, so each click's new LoginTask has its own
		 * dialog.
		 */
		ProgressDialog progress = new ProgressDialog(ExpenseActivity.this);

		LoginTask(String user, String password) {
			this.user = user;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("Logging in...");
			progress.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			myApp.User = user;
			myApp.Login = new Login(user, password);
			// Each Constants path has "@" replaced by the user name, which gives every user
			// separate folders. The results of mkdirs are not checked.
			new File(Constants.DMANIFEST.replace("@", user)).mkdirs();
			new File(Constants.DProjects.replace("@", user)).mkdirs();
			new File(Constants.DExpense.replace("@", user)).mkdirs();
			myApp.ftoken = new File(Constants.FTOKEN.replace("@", user));
			myApp.fmanifest = new File(Constants.FMANIFEST.replace("@", user));
			myApp.FincomExpense = new File(Constants.FIncomExpense.replace("@", user));
			File fprojects = new File(Constants.FProjects.replace("@", user));
			myApp.parser = new JSONParser("", user, myApp);

			// Any connection, Wi-Fi or not, takes the online branch. A server failure there
			// returns a message and does not fall back to the saved files.
			if (NetworkUtil.getConnectivityStatus(getApplicationContext()) != 0) {
				Token token = myApp.parser.getToken(myApp.Login, myApp.ftoken);
				if (token == null) {
					return "No answer from the server. Please try again later.";
				}
				// A token object without a Token value is a refusal. Its Errors message is shown
				// when present, and a generic one otherwise.
				if (token.Token == null) {
					return token.Errors != null ? token.Errors.Message : "Login failed.";
				}
				myApp.T = token;
				myApp.Manifest = myApp.parser.getExpense(myApp.fmanifest);
				myApp.projStoreTemp = myApp.parser.getProjects(fprojects);
				if (myApp.Manifest == null || myApp.projStoreTemp == null) {
					return "No answer from the server. Please try again later.";
				}
				// Password and sign-on date are saved only after the token, manifest and projects
				// have all arrived, so the offline check compares against the last fully
				// successful online log-in.
				myApp.SetPassword(user, password);
				myApp.SetLastSignonDate(user, new DateTime().toString());
			} else {
				String stored = null;
				try {
					// If GetPassword fails, as for a user who never logged in online on this
					// device, stored stays null and the offline mismatch message follows.
					stored = myApp.GetPassword(user);
				} catch (Exception e) {
					Log.i(ERROR_TAG, "No stored password for " + user);
				}
				if (stored == null || !stored.equals(password)) {
					return "You are offline and the User Name or Password does not match the last log-in.";
				}
				// Only the manifest and the projects are checked, so a missing saved token does
				// not stop an offline log-in.
				myApp.T = myApp.parser.loadToken(myApp.ftoken);
				myApp.Manifest = myApp.parser.loadManifest(myApp.fmanifest);
				myApp.projStoreTemp = myApp.parser.loadProjects(fprojects);
				if (myApp.Manifest == null || myApp.projStoreTemp == null) {
					return "You are offline and no saved data was found. Please connect and log in.";
				}
			}

			// Both branches reach this point only with a non-null Manifest, so Expense can be read
			// here. checkIncomExpense also runs on the background thread.
			myApp.ExpenseTemp = myApp.Manifest.Expense;
			myApp.checkIncomExpense();
			return null;
		}

		@Override
		protected void onPostExecute(String message) {
			progress.dismiss();
			if (message != null) {
				ShowMessage(message);
				return;
			}
			// Boolean.TRUE.equals treats a null IsUpdateRequired as false. When an update is
			// required, the page stays open and MainMenu is not started.
			if (Boolean.TRUE.equals(myApp.Manifest.IsUpdateRequired)) {
				ShowMessage(Constants.APP_FUPDATE);
				Updater.Update(myApp.Manifest.AppUrl, myApp, ExpenseActivity.this);
				return;
			}
			// IsValidUser becomes true only here, after every check has passed.
			myApp.HasExpense = true;
			myApp.IsValidUser = true;
			Intent intent = new Intent(ExpenseActivity.this, MainMenu.class);
			intent.putExtra("USER_NAME", user);
			intent.putExtra("PASSWORD", password);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.left2);
		}
	}
}
