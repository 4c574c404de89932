/*
 * Update passes the received name to GetFile as the download URL, which starts a DownloadApp task
 * and returns without waiting for it.
 */
package com.lansaria.expense.classes;

import android.content.Context;

import com.lansaria.expense.MyApplication;

public class Updater 
{
	public static void Update(String receivedFilename, MyApplication myApp, Context thisContext) 
	{	
		GetFile(myApp,thisContext,receivedFilename);
	}
	
	public static void GetFile(MyApplication myApp,Context thisContext,String downloadURL) {
		//create a thread that runs in background
		DownloadApp downloadapp = new DownloadApp(thisContext,myApp,downloadURL);
		downloadapp.execute();
	}

}
