/*
 * Manages app files on external storage: it saves bitmaps as JPEGs into the market's photo folder,
 * checks for them and loads them back, and purges old photos and tweet files. Every path is the
 * external storage root plus a folder name from the market object, and checkMakeDir creates that
 * folder on demand before use. The read and write state checks gate saving and loading. The purge
 * work runs on a new thread so the caller is not blocked.
 */
package com.cyvarix.next.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.SyncingGlobals;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.filefilter.AgeFileFilter;

public class StorageUtils {
	/**
	 * Resolved once when the class loads; every path below comes from this market's folder
	 * getters.
	 */
	private static AppProperties appProperties           = AppProperties.getSingleInstance();
	private static BaseMarket market                     = appProperties.getMarket();
	
	String      TAG                                      = StorageUtils.class.getName();
	/**
	 * Milliseconds per day, 86,400,000; this fits in an int, and the purge multiplies it by a long
	 * day count.
	 */
	private static int MILLI_SECONDS_IN_DAY              = 24*60*60*1000;
	
	//*** This method will make the directory
	public static boolean checkMakeDir(String sdPath) {
    	// Returns true only when this call created the folder; an existing folder or a failed
    	// mkdirs gives false, and callers here use it only to make sure the folder exists.
    	boolean bValue = false;		
		File dir = new File(sdPath);
    	if (dir.exists() == false){
    		bValue = dir.mkdirs();
    	}	
		return bValue;
	}
	
	//***Delete old photo files from SDcard
	public static void deleteOldPhotosFromSDCard() {
		
		new Thread() {
	    	public void run() {
	    		String 		fullpath;
	    		String 		sdPath  			= Environment.getExternalStorageDirectory().toString();
	    		fullpath 						= sdPath + market.getStorageDirectoryPhotos();
	    		checkMakeDir(fullpath);
	    		File 		directory 			= new File(fullpath);
	    		
	    		long 		purgeAgeInDays 		= SyncingGlobals.DAYS_BACK_TO_PURGE_PHOTOS;
	    		
	    		Calendar   	cal            		= Calendar.getInstance();
	    		// The day count is long, so the product is computed in long; for example, 30 days
	    		// gives 2,592,000,000 ms, which is beyond int range.
	    		long purgeBackTime 				= purgeAgeInDays * MILLI_SECONDS_IN_DAY;
	    		cal.setTimeInMillis(System.currentTimeMillis() - purgeBackTime);
	    		Date cutOffDate 				= cal.getTime();
	    		// AgeFileFilter accepts only files whose last-modified time is not newer than the
	    		// cutoff, so only those reach purgeFiles and are deleted.
	    		purgeFiles(directory, new AgeFileFilter(cutOffDate));
	    		// Also clean the tweet folder
	    		remove_old_twitter_content_from_sdcard();
	    	}
	    }.start();
		
	}
	
	//*** Delete tweet files older than a week
	private static void remove_old_twitter_content_from_sdcard() {
		try{
	    	String sdPath  	= Environment.getExternalStorageDirectory().toString();
			String fullpath = sdPath + market.getStorageDirectoryTwitterFeeds();
			checkMakeDir(fullpath);
			File dir 				= new File(fullpath);
			Calendar calendar 		= Calendar.getInstance();
			long currentTime 		= calendar.getTimeInMillis();
			// A file is deleted only if it is strictly more than seven days old (604,800,000 ms);
			// a file modified exactly seven days ago stays.
			long bufferreqtime 		= 7 * 24 * 60 * 60 * 1000L; // 7 days in ms
			File[] files 			= dir.listFiles();
			for (int i = 0 ; i < files.length ; i++){
				File currentFile 	= files[i];
				long lastModified 	= currentFile.lastModified();
				if (currentTime - lastModified > bufferreqtime){
					currentFile.delete();
				}
			}
		}catch (Exception e){
			// Any exception ends the sweep early; files not yet visited stay until the next call.
			e.printStackTrace();
		}
	}
	
	// Purge files older than a derived date
    public static void purgeFiles(File directory, FileFilter fileFilter) {
        // A null listing means the folder is missing or unreadable, so there is nothing to delete.
        File files[] 			= directory.listFiles(fileFilter);
        if(files != null) {
            for(File file : files) {
            	file.delete();
            }
        }
    }
    
    //*** This method will save the bitmap
	public static void save_photo(Bitmap bitmap, String image_file_name) {	
		// The media must be mounted read-write; a null bitmap or any I/O error leaves no file and
		// is only logged.
		if (canReadExternalStorageState() && (canWriteExternalStorageState())){	
			if (bitmap != null){
				try{
					FileOutputStream fos  	= null;
					File destination 		= null;
			    	String sdPath  			= Environment.getExternalStorageDirectory().toString();
					String fullpath 		= sdPath + market.getStorageDirectoryPhotos();
					checkMakeDir(fullpath);
					destination 			= new File(fullpath, image_file_name);
					fos                     = new FileOutputStream(destination);
					// JPEG at quality 75, written under the given name; any existing file with
					// that name is replaced.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
					fos.flush(); 
					fos.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
    //*** This method will check if the photo already exists returns true if it does exist
    public static Boolean photo_saved(String image_file_name){
    	Boolean return_value = false;
    	File f;
    	if (canReadExternalStorageState()){
    		String sdPath   	= Environment.getExternalStorageDirectory().toString();
    		String fullpath 	= sdPath + market.getStorageDirectoryPhotos();
    		// Checking also creates the photos folder if it is absent.
    		checkMakeDir(fullpath);
			
			f 					= new File(fullpath, image_file_name);
			return_value 		= f.exists();
    	}
    	return return_value;
    }
    
    //*** This method will get the photo passed into this method
    public static Bitmap get_photo_from_sdcard(String image_file_name){
		Bitmap return_value = null;
		if (canReadExternalStorageState()){
			String sdPath  		= Environment.getExternalStorageDirectory().toString();
			String fullpath     = sdPath + market.getStorageDirectoryPhotos();
			return_value=decodeBitmapFromFile(fullpath+"/"+image_file_name,1);
		}
		return return_value;
	}
	
	private static Bitmap decodeBitmapFromFile(String fullpath, int sampleSize) {
		Bitmap return_value;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return_value=BitmapFactory.decodeFile(fullpath,options); 
		} catch(java.lang.OutOfMemoryError e) {
			e.printStackTrace();
		    // On OutOfMemoryError it retries with double the sample size, so the sizes go 1, 2, 4,
		    // 8 until decoding fits; a missing or undecodable file gives null.
		    return_value=decodeBitmapFromFile(fullpath,sampleSize*2);
		}
		return return_value;
    }
	
    public static boolean canReadExternalStorageState() {
        String state = Environment.getExternalStorageState();

        // Read-only media still counts as readable; the write check accepts only MEDIA_MOUNTED, so
        // any writable state is also readable.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can read the media
            return true;
        }
        return false;
    }

    public static boolean canWriteExternalStorageState() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can write to the media
            return true;
        }
        return false;
    }

}
