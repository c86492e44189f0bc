/*
 * Loads a file's bytes from the APK assets, and if that throws for any reason, from the "assets/"
 * folder of the main expansion zip for the app's version code. The zip is opened once and kept in
 * a static field for later calls. When both sources fail, the caller gets an empty array rather
 * than null.
 */
package com.calrolin.tools;

import android.content.pm.PackageManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadAsset
{
	/**
	 * Set on the first successful open; it stays null while no expansion file is found, so each
	 * later call tries again.
	 */
	static ZipResourceFile expansionFile = null;
	
	public static byte[] readAssetData(String filePath) {
        
		byte[] buffer;
		
		try
		{
			InputStream fis = UnityPlayer.currentActivity .getAssets().open(filePath);
	        
	        buffer = readToEnd(fis);
	        fis.close();
		}
		catch(Exception e)
		{
			// Any failure here, a missing asset included, falls through to the expansion zip.
			return readZipData(filePath);
		}
		
		return buffer;
    }
	
	
	public static byte[] readZipData(String filePath)
	{
		String packageName = UnityPlayer.currentActivity.getPackageName();
        
        // If the package lookup fails, the version code stays 0 and 0 is passed on as the main
        // version.
        int versionCode = 0;
        try {
            versionCode = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            
        	if(expansionFile == null)
        		expansionFile  = APKExpansionSupport.getAPKExpansionZipFile(UnityPlayer.currentActivity.getApplicationContext(), versionCode, 0);

        } catch (IOException e) {
            e.printStackTrace();
        }
        
        
        byte[] buffer = new byte[0];
        
        if(expansionFile!=null)
        {
	        InputStream fis;
	        
	        try 
	        {
	        	// Entries keep the APK's assets prefix inside the zip, so "data/a.bin" is read as
	        	// "assets/data/a.bin".
	        	fis = expansionFile.getInputStream("assets/" + filePath);
		        buffer = readToEnd(fis);
		        fis.close();
	        	
	        } 
	        catch (Exception e1) 
	        {
	        	// Any read error gives an empty array, the same as a missing zip.
	        	buffer = new byte[0];
	        }
		}
        
        return buffer;
	}

	/**
	 * Reads the stream to its end: available() need not give the full length (a compressed
	 * entry's stream does not know it), and a single read may fill only part of a buffer.
	 */
	static byte[] readToEnd(InputStream fis) throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = fis.read(chunk)) != -1; )
			data.write(chunk, 0, n);
		return data.toByteArray();
	}

}
