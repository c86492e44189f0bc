/*
 * Copies text to the system clipboard from any thread: the copy runs on the UI thread, the caller
 * blocks on a latch until it is done, and then the caller gets whether it worked.
 */
package com.calrolin.tools;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;

public class Clipboard 
{
	/**
	 * Written on the UI thread and read by the caller after await, which the latch's
	 * countDown/await pairing makes visible.
	 */
	static boolean result = false;
	
	
	@SuppressLint("NewApi") 
	public static boolean copyToClipboard(final String text)
	{
		// result is shared static state. It is reset here and set by the task posted to the UI
		// thread, which this call waits for before it returns result.
		result = false;
		final CountDownLatch done = new CountDownLatch(1);
		
		// If called on the UI thread itself, runOnUiThread runs the task at once, so the latch is
		// already zero when await is reached.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{ 
			public void run() 
			{  
				try
				{
					
					// Before Honeycomb only the android.text manager exists; later versions take a
					// labelled ClipData.
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){  
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);  
						clipboard.setText(text);  
					}else{  
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);  
						ClipData clip = ClipData.newPlainText("Copied Text", text);
						clipboard.setPrimaryClip(clip);  
					}  
					
					result = true;
				}
				catch(Exception e)
				{
					Log.e("Clipboard", e.getMessage());
					result = false;
				}
				done.countDown();
			} 
		});
		
		try
		{
			done.await();
		}
		catch(InterruptedException e)
		{
			// On interrupt the flag is restored and result is returned as it stands, possibly
			// still false.
			Thread.currentThread().interrupt();
		}
		return result;
	}
}
