/*
 * Wraps the EvteNo metering client and acts as its delegate, deciding whether a content uuid may
 * be opened. checkEvteNo takes one of three paths. A uuid that was approved earlier succeeds at
 * once. With no network it reports that there is no connection. Otherwise it starts a tick and
 * shows a progress dialog if the tick runs long. The tick callbacks hide the dialog, post an
 * EvteNoStates value to the caller's Handler under the caller's message id, and set the state back
 * to idle. Approved uuids are kept in a serialized list on external storage; the list is read when
 * the singleton is built and written only when writeApprovedUuids is called.
 */
package com.evteno.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.util.NetworkUtilities;
import com.evteno.android.BaseEvteNoDelegate;
import com.evteno.android.EvteNo;
import com.evteno.android.EvteNoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class EvteNoWrapper extends BaseEvteNoDelegate
{
	/**
	 * Values are sent as Message.obj to the caller's handler; PP_IDLE and PP_BUSY are only used
	 * internally to block overlapping checks.
	 */
	public enum EvteNoStates
	{
		PP_IDLE,
		PP_BUSY,
		PP_ERROR,
		PP_FAILED,
		PP_NO_CONNECTION,
		PP_SUCCESS
	}

	/**
	 * Built when the class loads; the constructor registers this object as the EvteNo delegate, so
	 * tick callbacks reach it.
	 */
	private static final EvteNoWrapper instance = new EvteNoWrapper();
	private BaseMarket market = null;
	private Context mContext = null;
	private String mUuid = null;
	private Handler mHandler = null;
	private int mCallbackMessageID = 0;
	private ProgressDialog mDialog = null;
	private Runnable showDialogRunner;
	private Runnable hideDialogRunner;
	/**
	 * Set by cancel() or by cancelling the dialog; it stops the dialog from showing, suppresses
	 * the success message and makes shouldPresentLightbox return false.
	 */
	private boolean mDidCancel = false;
	private EvteNoStates mState = EvteNoStates.PP_IDLE;
	/**
	 * Remembered so that tickSucceeded does not add an already approved uuid to the list a second
	 * time.
	 */
	private boolean mUuidPreApproved = false;
	private ApprovedUUIDs mApprovedUuids = new ApprovedUUIDs();
	/**
	 * Cleared by every tick callback, so the delayed dialog thread skips the dialog when the tick
	 * finished within its one-second wait.
	 */
	private boolean mNeedsDialog = true;
	
	private final String DemoAPIKey = "demo_API_key";
	public final String METER_URL = "http://h.ppjol.com/hecate";
	public final String API_URL = "https://api.ppjol.com/";

	/**
	 * In-memory list of uuids whose tick succeeded, persisted as a serialized ArrayList in
	 * ".uuids" under the external storage root plus the market's storage directory path.
	 */
	static class ApprovedUUIDs
	{
		ArrayList<String> uuids = null;
		boolean needsWrite = false;
		BaseMarket market = AppProperties.getSingleInstance().getMarket();
				
		public ApprovedUUIDs()
		{
			// readUuids returns false when storage is not mounted, the file is absent or
			// unreadable, or it holds anything other than a list of strings; in every such case
			// the list starts empty.
			if (!readUuids()) {
				uuids = new ArrayList<String>();
			}
		}
		
		/**
		 * Duplicates are not checked here; the caller avoids them by skipping pre-approved uuids.
		 */
		public void add(String uuid) {
			uuids.add(uuid);
			needsWrite = true;
		}

		public boolean readUuids()
		{
			boolean retVal = false;
			if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
				String         filepath = Environment.getExternalStorageDirectory().toString() + market.getStorageDirectoryPath();
				String         filename = ".uuids";
		    	File           f = new File(filepath + filename);
				 
		    	if (f.exists()) {
		    		try {
		    			FileInputStream fileIn = new FileInputStream(filepath + filename);
		    			ObjectInputStream in = new ObjectInputStream(fileIn)
		    			{
		    				@Override
		    				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
		    				{
		    					String name = desc.getName();
		    					// Only ArrayList and String may be deserialized; any other class
		    					// in the stream throws InvalidClassException, which the
		    					// IOException catch turns into a false return.
		    					if (!ArrayList.class.getName().equals(name) && !String.class.getName().equals(name)) {
		    						throw new InvalidClassException(name, "Unexpected class in uuid list");
		    					}
		    					return super.resolveClass(desc);
		    				}
		    			};
		    			Object stored = in.readObject();
		    			in.close();
		    			// Elements are copied one by one, and a single non-String element,
		    			// including null, rejects the whole file rather than keeping part of it.
		    			if (stored instanceof ArrayList) {
		    				ArrayList<String> list = new ArrayList<String>();
		    				boolean valid = true;
		    				for (Object item : (ArrayList<?>) stored) {
		    					if (!(item instanceof String)) {
		    						valid = false;
		    						break;
		    					}
		    					list.add((String) item);
		    				}
		    				if (valid) {
		    					uuids = list;
		    					retVal = true;
		    				}
		    			}
		    		} catch (IOException i) {
		    			// Do nothing, just return false and create a new uuids array.
		    		} catch (ClassNotFoundException c) {
		    			// Do nothing, just return false and create a new uuids array.
		    	    }
		    	}
			}
	    	return retVal;
		}
		
		/**
		 * Writes only when the list is non-empty and has changed since it was loaded or last
		 * written. The work runs on a new thread so the caller never blocks on file I/O.
		 * needsWrite is cleared only after a successful close, so a failed write is tried again on
		 * the next call.
		 */
		public synchronized void writeUuids()
		{
			if (uuids.size() != 0 && needsWrite) {
				new Thread(new Runnable()
				{
					public void run()
					{
						if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
							String filepath = Environment.getExternalStorageDirectory().toString() + market.getStorageDirectoryPath();
							String filename = ".uuids";
							
							try
							{
								// The file is overwritten with the whole list on every write.
								FileOutputStream fileOut = new FileOutputStream(filepath + filename);
								ObjectOutputStream out = new ObjectOutputStream(fileOut);
								out.writeObject(uuids);
								out.close();
								fileOut.close();
								needsWrite = false;
							}
							catch(FileNotFoundException fnfe) {
								// Ignored; needsWrite stays set.
							}
							catch (IOException i) {
								// Ignored; needsWrite stays set.
							}
						}
					}
				}).start();
			}
		}
		
		public boolean isApproved(String uuid)
		{
			return uuids.contains(uuid);
		}
	}

	public EvteNoWrapper()
	{
		market = AppProperties.getSingleInstance().getMarket();
		EvteNo.GetInstance().setDelegate(this);		
	}
	
	public static EvteNoWrapper getInstance() {
		return instance;
	}

	/**
	 * The hide runnable is posted only when a dialog exists and is showing; a dialog exists only
	 * after a checkEvteNo call that also set mHandler.
	 */
	public void cancel()
	{
		mDidCancel = true;
		if (mDialog != null && mDialog.isShowing()) {
			mHandler.post(hideDialogRunner);
		}
	}
	
	public void writeApprovedUuids()
	{
		mApprovedUuids.writeUuids();
	}

	/**
	 * Silently ignored, with no message to the handler, when the market disables EvteNo or a check
	 * is already in flight. The request's context, uuid, handler and message id are stored in
	 * fields because the result arrives later through the delegate callbacks.
	 */
	public void checkEvteNo(Context context, String uuid, String zoneID, Handler handler, int callbackMessageID)
	{
		if (market.useEvteNo() && mState != EvteNoStates.PP_BUSY) {
			mState = EvteNoStates.PP_BUSY;
			mDidCancel = false;
			mContext = context;
			mUuid = uuid;
			mHandler = handler;
			mCallbackMessageID = callbackMessageID;
			mUuidPreApproved = mApprovedUuids.isApproved(uuid);
			// The pre-approved path calls tickSucceeded directly, so PP_SUCCESS is sent before
			// checkEvteNo returns and no tick is made.
			if (mUuidPreApproved) {
				tickSucceeded(uuid, zoneID);
			}
			else if (!NetworkUtilities.isOnline(context)) {
				handler.sendMessage(handler.obtainMessage(callbackMessageID, EvteNoStates.PP_NO_CONNECTION));
				// The state returns to idle here because no tick callback will follow.
				mState = EvteNoStates.PP_IDLE;
			}
			else {
				// A new cancelable dialog is made for each request; backing out of it only sets
				// mDidCancel and does not stop the tick.
				mDialog = new ProgressDialog(mContext);
				mDialog.setMessage("Loading...");
				mDialog.setIndeterminate(true);
				mDialog.setCancelable(true);
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface arg0)
					{
						mDidCancel = true;
					}
				});
		
				showDialogRunner = new Runnable()
				{
					public void run()
					{
						if (!mDidCancel) {
							mDialog.show();
						}
					}
				};
		
				hideDialogRunner = new Runnable()
				{
					public void run()
					{
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				};
							
				mDidCancel = false;
				mNeedsDialog = true;
				// The result comes back through tickSucceeded, tickFailed or tickError.
				EvteNo.GetInstance().tick(mContext, uuid, zoneID);
				
				// Show the dialog only if the tick has not finished after one second.
				new Thread(new Runnable()
				{
					public void run()
					{
						try {
						    Thread.sleep(1000);
						} catch (InterruptedException ie) {
						}
						
						// Example: if the tick ends after 300 ms, its callback has already cleared
						// mNeedsDialog, so nothing is posted; if it is still running at 1000 ms,
						// the dialog is shown unless the user has cancelled.
						if (mNeedsDialog) {
							mHandler.post(showDialogRunner);
						}
					}
				}).start();
			}
		}
	}
		
	/**
	 * The success message is sent only if contentID is the same String object as the requested
	 * uuid and the user has not cancelled. The uuid is still added to the approved list after a
	 * cancel.
	 */
	public void tickSucceeded(String contentID, String zoneID)
	{
		mNeedsDialog = false;
		mHandler.post(hideDialogRunner);
    	if (mUuid == contentID && !mDidCancel) {
    		mHandler.sendMessage(mHandler.obtainMessage(mCallbackMessageID, EvteNoStates.PP_SUCCESS));
    	}
    	
    	if (!mUuidPreApproved) {
    		mApprovedUuids.add(contentID);
    	}
    	mState = EvteNoStates.PP_IDLE;
	}
	
	/**
	 * Unlike success, failure and error are reported even after a cancel; both return the state to
	 * idle.
	 */
	public void tickFailed(String contentID, String zoneID)
	{
		mNeedsDialog = false;
		mHandler.post(hideDialogRunner);
		mHandler.sendMessage(mHandler.obtainMessage(mCallbackMessageID, EvteNoStates.PP_FAILED));
		mState = EvteNoStates.PP_IDLE;
	}
	
	public void tickError(String contentID, String zoneID, EvteNoException exception)
	{
		mNeedsDialog = false;
		mHandler.post(hideDialogRunner);
		mHandler.sendMessage(mHandler.obtainMessage(mCallbackMessageID, EvteNoStates.PP_ERROR));
		mState = EvteNoStates.PP_IDLE;
	}

	public String ppActivityPackageName()
	{
		return "com.evteno.activities";
	}

	public String getZoneID()
	{
		return market.getEvteNoZoneID();
	}

	public String getAPIKey()
	{
		return DemoAPIKey;
	} 	

	public String getAPIURL()
	{
		return API_URL;
	}

	public String getMeterURL()
	{
		return METER_URL;
	}

	/**
	 * Always true, so every tick goes ahead without a local check.
	 */
	public boolean tickPreCheck(String contentID)
	{
		return true;
	}

	/**
	 * After a cancel the lightbox is not presented.
	 */
	public boolean shouldPresentLightbox()
	{
		return !mDidCancel;
	}
	
	/**
	 * Empty hooks; nothing happens around the lightbox.
	 */
	public void willPresentLightbox()
	{
	}
	   
	public void didPresentLightbox()
	{
	}}
