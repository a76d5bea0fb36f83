/*
 * Static helpers that give the rest of the program device and app facts, file and network
 * utilities, crypto routines, and a pass-through to Game2Activity for UI and platform actions. The
 * queries that need a Context take it from Game2Activity.getContext(), so they rely on that
 * activity having supplied one before they are called. Downloads flow through cacheURL, which
 * writes a temp file beside the destination, feeds the response through decompressStream to unwrap
 * gzip, and renames the result into place. clearCacheFolder calls trimCache, which hands the cache
 * directory to the recursive deleteDir. Caught failures mostly become return values (false, null
 * or an empty string), while sha1SignString rethrows them as SignatureException.
 */
package com.pridaria.game2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AndroidHelper {
    /**
     * Algorithm name used by sha1SignString both for the key spec and to obtain the Mac, so the
     * two always agree.
     */
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    /**
     * Absolute path of the app's internal cache directory, the same directory that trimCache
     * empties.
     */
    public static String getCacheDir() 
    {
        return Game2Activity.getContext().getCacheDir().getAbsolutePath();
    }
    
    /**
     * Reads the compile-time constant from BuildConfig, whereas getBuildName asks PackageManager
     * at run time.
     */
    public static String getVersionName()
    {
    	return BuildConfig.VERSION_NAME;
    }
    
    /**
     * Returns the installed package's versionCode as a decimal string, so a versionCode of 85
     * gives "85". If the package lookup throws, the stack trace is printed and the empty string is
     * returned.
     */
    public static String getBuildName()
    {
    	Context context = Game2Activity.getContext();
    	PackageInfo packageInfo = null;

    	String packname = context.getPackageName();
    	try {
    	packageInfo = context.getPackageManager().getPackageInfo(packname , 0);
    	} catch (PackageManager.NameNotFoundException e) {
    	e.printStackTrace();
    	}

    	String buildName = "";
    	if (packageInfo != null)
    	{
    	buildName = Integer.toString(packageInfo.versionCode);
    	}
    	return buildName;
    }
    
    public static String getFacebookAppId()
    {
    	return Game2Activity.getFacebookAppId();                                                                              
    }
    
    /**
     * Returns the Settings.Secure.ANDROID_ID value as the system reports it, without any
     * transformation.
     */
    public static String getUniqueId() 
    {
        return Settings.Secure.getString(Game2Activity.getContext().getContentResolver(),
        		Settings.Secure.ANDROID_ID);
    }
    
    public static String getExternalFilesDir()
    {
    	Context context = Game2Activity.getContext();
    	return context.getExternalFilesDir(null).getAbsolutePath();
    }
    
    /**
     * Joins the downloader library's save folder with the expansion file name built from the flag
     * true and ObbFileInfo.version, giving a full path to that file.
     */
    public static String getExpansionFileName()
    {
    	Context context = Game2Activity.getContext();
    	String apkFolder = Helpers.getSaveFilePath(context);
    	return apkFolder+"/"+Helpers.getExpansionAPKFileName(context, true, ObbFileInfo.version);
    }
    
    /**
     * Creates or truncates the file and writes the whole buffer, and the finally block closes the
     * stream even when the write fails. Any open or write error is printed and reported as false.
     */
    public static boolean writeData(String strFileName, byte[] byBuffer)
	{
		try
		{
			OutputStream out = new FileOutputStream(strFileName);
			try {
				out.write(byBuffer);
			} finally {
				out.close();
			}
		}
		catch (FileNotFoundException e1) {e1.printStackTrace(); return false;}	
		catch (IOException e1) {e1.printStackTrace(); return false;}

		return true;
	}

	/**
	 * Issues a single read into the caller's buffer and returns true once the file opened and was
	 * read without an exception, whatever number of bytes that read delivered. Bytes past those
	 * read keep their previous contents, and a missing file or I/O error gives false.
	 */
	public static boolean readData(String strFileName, byte[] buffer)
	{
		try
		{
			InputStream in = new FileInputStream(strFileName);
			try {
				in.read(buffer);
			} finally {
				in.close();
			}
			return true;
		}
		catch (FileNotFoundException e1) {e1.printStackTrace(); return false;}	
		catch (IOException e1) {e1.printStackTrace(); return false;}					
	}
	
	/**
	 * Peeks at the first two bytes without consuming them and returns either a GZIPInputStream or
	 * the plain stream, so callers read decoded bytes either way. For example, a stream starting
	 * 0x1f 0x8b gives head = 0x1f | (0x8b << 8) = 0x8b1f, which matches and selects gzip.
	 */
	public static InputStream decompressStream(InputStream inStream) 
	{
	    // GZIP header bytes 0x1f 0x8b read as a little-endian short
	    final int magic = 0x8b1f;
	    byte[] buffer = new byte[2];
	    // A pushback capacity of two is exactly what the unread below needs.
	    PushbackInputStream pushInStream = new PushbackInputStream(inStream, 2);
	    try 
	    {
	    	// On an empty stream, read returns -1 and the buffer stays zero, so head is 0, nothing
	    	// is pushed back and the plain stream is returned.
	    	int count = pushInStream.read(buffer);
	    	int head = (0xff & buffer[0]) | ((0xff & buffer[1]) << 8);
	    	// Pushing the bytes back lets GZIPInputStream see its header and lets plain data start
	    	// from its first byte.
	    	if (count > 0) pushInStream.unread(buffer, 0, count);
	    	
	    	if(head == magic) 
	    	{
	    		return new GZIPInputStream(pushInStream);
	    	} 
	    	else 
	    	{
	    		return pushInStream;
	    	}
	    } 
	    catch(IOException e) 
	    {
	    	e.printStackTrace(System.err);
	    }
	    // Reached only when the peek throws, in which case the pushback stream is returned
	    // undecoded.
	    return pushInStream;
	}
	
	/**
	 * Downloads strURL to strDestination unless that file already exists, and deleteIfExist forces
	 * a fresh download. Returns true only when the copy finished and the temp file was renamed
	 * onto the destination, and false when the destination was kept or anything failed. For
	 * example, an existing file with deleteIfExist false returns false at once, with no network
	 * access.
	 */
	public static boolean cacheURL( String strURL, String strDestination, boolean deleteIfExist)
	{
		File cache = new File(strDestination);
		// The delete result is not checked, so if the delete fails, the exists test below is still
		// true and the method returns false without downloading.
		if(deleteIfExist && cache.exists())
		{
			cache.delete();
		}
		if(!cache.exists()) 
		{
			File temp = null;
			OutputStream out = null;
			InputStream ins = null;
			try 
			{
				// Written beside its destination, so that the rename stays on one filesystem.
				temp = File.createTempFile("temp_", "tmp", cache.getAbsoluteFile().getParentFile());
				out = new FileOutputStream(temp);
			
				BufferedOutputStream bos = new BufferedOutputStream(out);
				
				URL url = new URL(strURL); 
				
				ByteArrayOutputStream content = new ByteArrayOutputStream(); 
				byte[] contents = new byte[4096];
				
				// Passing the response through decompressStream stores a gzip body in decoded form
				// and any other body as received.
				ins = decompressStream(url.openStream());
				int bytesRead = 0; 
				
				// Copies in 4096-byte chunks until read signals the end of the stream.
				while((bytesRead = ins.read(contents)) > 0)
				{
					bos.write(contents, 0, bytesRead);
				}
				
				// Closing the buffered stream flushes its last bytes to the temp file. This has to
				// happen before the rename, or the destination could be incomplete.
				bos.close();
				out.close();
				
				// The finally block still runs after this return. Once the rename has succeeded,
				// the temp path no longer exists, so the delete there removes nothing.
				return temp.renameTo(cache);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			finally
			{
				// The streams are closed and a temp file that was not renamed is removed, whatever
				// happened.
				try
				{
					if (ins != null) ins.close();
				}
				catch (IOException e) {e.printStackTrace();}
				try
				{
					if (out != null) out.close();
				}
				catch (IOException e) {e.printStackTrace();}
				if (temp != null) temp.delete();
			}
		}
		
		// Reached when the destination already existed or the download threw.
		return false;
	}
	
	/**
	 * Empties the cache directory of Game2Activity's context, and any exception is printed instead
	 * of propagated.
	 */
	public static void clearCacheFolder() 
	{
	    try 
	    {
	        trimCache(Game2Activity.getContext());
    	} 
	    catch (Exception e) 
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Passes false for deleteSelf, so the cache directory itself stays while its contents go. Any
	 * exception, and deleteDir's result, are ignored.
	 */
	public static void trimCache(Context context) 
	{
		try 
		{
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) 
			{
			     deleteDir(dir, false);
			}
		} 
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * Deletes depth-first: each child is removed with deleteSelf true before its parent, and the
	 * first child that can't be deleted stops the walk with false, leaving later entries in place.
	 * For example, for cache/a/b.txt, deleteDir(cache, false) deletes b.txt, then a, keeps cache
	 * and returns true. A plain file skips the loop and is deleted only if deleteSelf is true.
	 */
	public static boolean deleteDir(File dir, boolean deleteSelf) 
	{
        if (dir != null && dir.isDirectory()) 
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) 
            {
                boolean success = deleteDir(new File(dir, children[i]), true);
                if (!success) 
                {
                    return false;
                }
            }
        }
        
        // The directory is now empty so delete it
        if(deleteSelf) return dir.delete();
        else return true;
    } 
    
    
    
    /**
     * The search box methods from here to setSearchBoxMaxLength hand their arguments to
     * Game2Activity's static method of the same name.
     */
    public static void setSearchBoxHidden(boolean hidden, boolean animated)
    {
    	Game2Activity.setSearchBoxHidden(hidden, animated);
    }
    
    public static void setSearchBoxPosition(int x1, int y1, int x2, int y2)
    {
    	Game2Activity.setSearchBoxPosition(x1, y1, x2, y2);  
    }
    
    /**
     * Decodes the caller's UTF-8 bytes into a Java String before handing the text on.
     */
    public static void setSearchBoxText(byte[] buffer) 
    {
    	Game2Activity.setSearchBoxText(new String(buffer, Charset.forName("UTF-8")));
    }
    
    public static void setSearchBoxTextColour(int r, int g, int b, int a)
    {
    	Game2Activity.setSearchBoxTextColour(r, g, b, a);
    }
    
    public static void setSearchBoxBackgroundColour(int r, int g, int b, int a)
    {
    	Game2Activity.setSearchBoxBackgroundColour(r, g, b, a);
    }

    public static void setSearchBoxStyleSettings(int textSize, int autocapitalizationType, 
			int textColorRed, int textColorGreen, int textColorBlue,int textColorAlpha, 
			int backgroundColorRed, int backgroundColorGreen, int backgroundColorBlue, 
			int backgroundColorAlpha, int paddingLeft, int paddingTop, int paddingRight, 
			int paddingBottom) {

    	Game2Activity.setSearchBoxStyleSettings(
                textSize, autocapitalizationType,
                textColorRed, textColorGreen, textColorBlue, textColorAlpha,
                backgroundColorRed, backgroundColorGreen, backgroundColorBlue, backgroundColorAlpha,
                paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    
    public static void setSearchBoxManualReturn()
    {
    	Game2Activity.setSearchBoxManualReturn();
    }
    
    public static void setSearchBoxMaxLength(int value)
    {
    	Game2Activity.setSearchBoxMaxLength(value);
    }
    
    public static void setDatePickerHidden(boolean hidden)
    {
    	Game2Activity.setDatePickerHidden(hidden);
    }
    
    public static void setDatePickerPosition(int x1, int y1, int x2, int y2)
    {
    	Game2Activity.setDatePickerPosition(x1, y1, x2, y2);
    }
    
    public static void setDatePickerDate(int day, int month, int year)
    {
    	Game2Activity.setDatePickerDate(day, month, year);
    }

    public static void setCPUCoreUpdateEnable(boolean enable)
    {
        Game2Activity.setCPUCoreUpdateEnable(enable);
    }

    public static void showKeyboard()
    {
    	Game2Activity.showKeyboard();
    }
    
    public static void hideKeyboard()
    {
    	Game2Activity.hideKeyboard();
    }
    
    public static void dialNumber(String number) 
    {
    }
    
    public static void enableVR() {
    	Game2Activity.enableVR();
    }
    
    public static void disableVR() {
    	Game2Activity.disableVR();
    }

    public static void launchBrowser(String url)
    {
    	Game2Activity.launchBrowser(url);
    }

    public static void launchAppPage()
    {
    	Game2Activity.launchAppPage();
    }

    public static void launchAppPageForPackage(String packageName)
    {
    	Game2Activity.launchAppPageForPackage(packageName);
    }

    public static void composeEmail(String addresses, String subject, String body)
    {
    	Game2Activity.composeEmail(addresses, subject, body);
    }
    
    /**
     * Unlike the forwarders around it, this calls an instance method on the object returned by
     * Game2Activity.getInstance().
     */
    public static void exitApplication()
   	{
   		Game2Activity.getInstance().exitApplication();
   	}
    
    /**
     * Encrypts the platform-default bytes of plainText with AES in ECB mode with PKCS5 padding,
     * and returns null on any exception. PKCS5 pads to the next multiple of 16, so 5 bytes of text
     * give 16 bytes of output and 16 bytes give 32.
     */
    public static byte[] aesEncryptWithKey(String plainText, String secretKey)
    {
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
			// The key's bytes are copied to the front of this array. A key longer than 16 makes
			// arraycopy throw, which the catch turns into null.
			byte[] keyInBytes = new byte[16]; //128bit key.
			System.arraycopy(secretKey.getBytes(), 0, keyInBytes, 0, secretKey.length());

			SecretKeySpec secretKeySpec = new SecretKeySpec(keyInBytes, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			return cipher.doFinal(plainText.getBytes());
		}
		catch(Exception e)
		{
			return null;
		}
    }
    
    /**
     * Decrypts AES/ECB ciphertext using the same 16-byte key layout as aesEncryptWithKey and
     * decodes the result with the platform default charset. With pkcs7Padding false, no padding is
     * stripped, so the input must be a whole number of 16-byte blocks, or
     * IllegalBlockSizeException yields null, and any padding bytes stay in the returned string.
     * Each failure returns null, and only the final catch-all also logs.
     */
    public static String aesDecryptWithKey(byte[] encryptedBytes, String secretKey, boolean pkcs7Padding)
    {
		try
		{
			Cipher cipher;
			if(pkcs7Padding)
				cipher = Cipher.getInstance("AES/ECB/PKCS7PADDING");
			else
				cipher = Cipher.getInstance("AES/ECB/NoPadding");

			byte[] keyInBytes = new byte[16]; //128bit key.
			System.arraycopy(secretKey.getBytes(), 0, keyInBytes, 0, secretKey.length());

			SecretKeySpec secretKeySpec = new SecretKeySpec(keyInBytes, "AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
			return new String(decryptedBytes);
		}
		catch(NoSuchPaddingException e)
		{
			return null;
		}
		catch(BadPaddingException e)
		{
			return null;
		}
		catch(NoSuchAlgorithmException e)
		{
			return null;
		}
		catch(InvalidKeyException e)
		{
			return null;
		}
		catch(IllegalBlockSizeException e)
		{
			return null;
		}
		catch(Exception e)
		{
			Log.d("Error!", "Error!");
			return null;
		}
	}

    /**
     * True only when an active network exists and reports itself both available and connected, so
     * no network gives false.
     */
    public static boolean isOnline() 
    {
        ConnectivityManager cm = (ConnectivityManager) Game2Activity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) 
        {
            return true;
        }
        return false;
    }
    
    /**
     * Applies the same checks as isOnline and also requires the active network to be of type
     * TYPE_WIFI, so a connected mobile network gives false.
     */
    public static boolean isWifi() 
    {
        ConnectivityManager cm = (ConnectivityManager) Game2Activity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) 
        {
		    if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) 
    	    {
            	return true;
            }
        }
        return false;
    }

    /**
     * Computes an HMAC-SHA1 of data's platform-default bytes under key, giving a 20-byte result.
     * Any failure is rethrown as SignatureException carrying the original message.
     */
    public static byte[] sha1SignString(final String data, final byte[] key) throws SignatureException {
        try {
            final SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1_ALGORITHM);
            final Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);
            return mac.doFinal(data.getBytes());
        } catch (final Exception e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }

    public static String getPushNotificationToken()
    {
        return Game2Activity.getPushNotificationToken();
    }



    /**
     * Language code of the default locale, such as "en".
     */
    public static String getLanguage() 
    {
        return Locale.getDefault().getLanguage();
    }    

    /**
     * Decimal separator of the default locale's number format, for example "," under a German
     * locale.
     */
    public static String getDecimalSeparator()
    {
        DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        return Character.toString(symbols.getDecimalSeparator());
    }

    /**
     * Grouping separator of the same format, for example "." under a German locale.
     */
    public static String getThousandsSeparator()
    {
        DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        return Character.toString(symbols.getGroupingSeparator());
    }

    /**
     * Country code of the default locale, such as "US", or an empty string when the locale names
     * no country.
     */
    public static String getCountryCode()
    {
        return Locale.getDefault().getCountry();
    }

    /**
     * Country name spelled out in the default locale's own language.
     */
    public static String getCountryDisplay()
    {
        return Locale.getDefault().getDisplayCountry();
    }

    public static void nonFatalException(String message)
    {
        Game2Activity.nonFatalException(message);
    }
    
    public static void setKeepScreenOn(boolean keepOn)
    {
        Game2Activity.setKeepScreenOn(keepOn);
    }

    /**
     * Hex MD5 of input. BigInteger(1, ...) treats the digest as unsigned, and %032x left-pads with
     * zeros so the result is always 32 characters; a digest starting with byte 0x0a would
     * otherwise lose its leading zero and give 31. Returns null if MD5 is unavailable.
     */
    public static String md5(byte[] input)
    {
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input);
            return String.format("%1$032x", new BigInteger(1, messageDigest.digest()));
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
