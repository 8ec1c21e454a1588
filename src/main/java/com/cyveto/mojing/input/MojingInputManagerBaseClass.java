/*
 * Keeps track of input devices for one Activity and forwards their events to it. Registered device
 * factories scan for devices, and each device that connects is stored in deviceList under its
 * unique name. Key, motion, attach and detach notices are posted to the Activity's
 * MojingInputCallback on the UI thread. Connect starts each factory's scan, runs an initial Scan
 * and registers for Android input-device add, change and remove notices, and each notice triggers
 * another Scan that also drops devices the system no longer lists. Incoming KeyEvent and
 * MotionEvent objects go to the connected device whose unique name matches the event's device.
 * setCallback must run before Connect, because Connect uses mActivity; Disconnect undoes
 * everything and clears the activity and callback.
 */
package com.cyveto.mojing.input;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.hardware.input.InputManager;
import android.hardware.input.InputManager.InputDeviceListener;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputCallback;
import com.cyveto.mojing.input.base.MojingInputDeviceFactory;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public abstract class MojingInputManagerBaseClass implements InputDeviceListener {
    public static final String Protocol_Bluetooth = "Protocol_Bluetooth";
    /**
     * Set from the app manifest by ParseMetaData. It is static, so every manager instance shares
     * one value.
     */
    protected static boolean isEnableInputManager = true;

	/**
	 * Bluetooth adapter state replayed to each new callback in setCallback.
	 * onBluetoothAdapterStateChanged passes states on without storing them here.
	 */
	protected int mBluetoothState = BluetoothAdapter.STATE_OFF;
	/**
	 * Connected devices keyed by mUniqueName. onConnect fills it; onDisconnect,
	 * onDisconnectByDevice and Disconnect empty it.
	 */
	protected HashMap<String , MojingInputBase> deviceList = new HashMap<String, MojingInputBase>();
	/**
	 * Devices handed to ReadyToConnect, keyed by mUniqueName. ReadyToConnect,
	 * isInReadyToConnectList, RemoveFromReadyToConnectList and IsReadyToConnect take
	 * objsyncdeviceListReadyToConnect around their access.
	 */
	protected HashMap<String , MojingInputBase> deviceListReadyToConnect = new HashMap<String, MojingInputBase>();
	protected Object objsyncdeviceListReadyToConnect = new Object();
	
	/**
	 * Factories in the order they were added; Connect, Scan and Disconnect walk this list in that
	 * order.
	 */
	protected List<MojingInputDeviceFactory> mFactoryList = new ArrayList<MojingInputDeviceFactory>();
	
	protected Activity mActivity = null;
	protected MojingInputCallback mCallback = null;
	/**
	 * Held while calling into mCallback, so the UI-thread runnables and the replay in setCallback
	 * never call the callback at the same time.
	 */
	protected final Object mCallbackSync = new Object();

	
	/**
	 * Disconnect cancels and clears this under mTimerSync.
	 */
	Timer mTimer = null;
	public Object mTimerSync = new Object();
	
	public abstract void AddProtocal( String protocal );
	public abstract void Connect( Activity activity , String classname );
	protected abstract boolean Connect( Activity activity );

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller
	 * closes both.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }
    }
	
	public static String GetDefaultInputmapFile( Context context ){
		return GetDefaultInputmapFile(context, "InputMap_mojing_default.json");
	}

	public static String GetDefaultInputmapFileForUnreal(Context context){
			return GetDefaultInputmapFile(context, "InputMap_mojing_default_for_unreal.json");
	}

	/**
	 * Looks for an asset named exactly mapName in the "MojingSDK" asset folder and copies it into
	 * the cache directory, overwriting any earlier copy. Returns the absolute path of the copy.
	 * Returns null when the folder is empty, no name matches, or the copy throws an IOException,
	 * which is swallowed.
	 */
	private static String GetDefaultInputmapFile(Context context, String mapName){

		String path = null;
		String AppCacheFullPath = context.getCacheDir().getPath();

		try {
			Resources res = context.getResources();
			String assets[] = res.getAssets().list("MojingSDK");
			if ( assets.length > 0 ){
				AssetManager am = res.getAssets();

				for ( String subfile : assets ){

					if (subfile.compareTo(mapName) == 0){
						try{
							InputStream file = am.open("MojingSDK/" + subfile);
							File imapA = new File( context.getCacheDir() , subfile);
							OutputStream ops = new FileOutputStream(imapA);
							copyFile(file, ops);
							file.close();
							ops.flush();
							ops.close();
							// Set only after the copy and both closes succeed, so a failed copy
							// leaves path null.
							path = AppCacheFullPath + "/" + subfile;
						}
						catch( IOException ex ){

						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return  path;
	}
	
	public MojingInputManagerBaseClass()
	{
		
	}
	
	/**
	 * Stores the activity and, if it implements MojingInputCallback, uses it as the callback;
	 * otherwise mCallback becomes null and every notice is dropped. When there is a callback, it
	 * is sent the current Bluetooth state and an attach notice for each device already in
	 * deviceList, so a newly set Activity catches up. Always returns true.
	 */
	public synchronized boolean setCallback( Activity activity ) {
		
		MojingSDK.LogTrace( "MojingInputManagerBaseClass::setCallback>>>>>>>>>>>" );
		MojingInputCallback callback = null;
	    if (activity instanceof MojingInputCallback) {
	    	callback = ( MojingInputCallback )activity;
	    }
	    mCallback = callback;
	    mActivity = activity;
	    if ( activity != null )
	    {
			MojingSDK.LogTrace( "setCallback: callback is " + activity.getComponentName() );
	    }
	    else
	    {
	    	MojingSDK.LogTrace( "setCallback: callback is null" );
	    }
	    
	    synchronized ( mCallbackSync ) {
			if ( callback != null ) {
				mCallback.onBluetoothAdapterStateChanged( mBluetoothState );
				for (Map.Entry<String, MojingInputBase> entry : deviceList.entrySet()) {
					String key = entry.getKey();
	
					// On the UI thread, runOnUiThread runs the attach notice at once. Java locks
					// are reentrant, so the synchronized block inside onConnected does not block
					// on the lock held here.
					onConnected( key );
				}
			}
	    }
		MojingSDK.LogTrace( "MojingInputManagerBaseClass::setCallback<<<<<<<<<" );
	    return true;
	}

	/**
	 * Reads the boolean manifest meta-data "com.cyveto.mojing.joystick.use", default true. Any
	 * exception, including one thrown after a null metaData is logged, is caught and logged and
	 * leaves isEnableInputManager unchanged.
	 */
	protected void ParseMetaData( Activity activity ){
		try
		{
			ApplicationInfo applicationInfo = null;
			applicationInfo = activity.getPackageManager().getApplicationInfo( activity.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo == null) {
				MojingSDK.LogError( "Can not getActivityInfo : ComponentName = " + activity.getComponentName() );
			}

			if ( applicationInfo.metaData == null ){
				MojingSDK.LogError( "Can not get metaData , ComponentName = " + activity.getComponentName() );
			}

			isEnableInputManager = applicationInfo.metaData.getBoolean( "com.cyveto.mojing.joystick.use" , true );

		}
		catch( Exception exp ){
			MojingSDK.LogError("Get meta-data error: " + exp.toString());
		}

	}
	
	public MojingInputCallback getCallback(){
		return mCallback;
	}
	
    /**
     * Null factories are ignored. Duplicates are not checked, so a factory added twice also scans
     * twice.
     */
    protected void AddDeviceFactory( MojingInputDeviceFactory factory ){
    	if( factory != null ){
    		mFactoryList.add(factory);
    	}	
    }
    
    /**
     * Needs mActivity set by setCallback first. Factories start scanning, then Scan picks up
     * devices already present, then this object registers for device notices. The null handler
     * means Android delivers those notices on the calling thread's looper.
     */
    public void Connect()
    {
    	for( MojingInputDeviceFactory factory : mFactoryList ){
    		factory.StartScan(mActivity);
    	}
    	
    	Scan();

		InputManager manager =(InputManager)mActivity.getSystemService(Context.INPUT_SERVICE);
		manager.registerInputDeviceListener(this, null);
    }
    
    /**
     * Does nothing without an activity. The callback is read when the runnable runs, not when it
     * is posted. Exceptions from the callback are caught and logged, so a failing handler does not
     * break the UI thread.
     */
    protected void onConnected( final String deviceName )
    {
    	if ( mActivity != null ){
	    	mActivity.runOnUiThread(new Runnable() {
	        	@Override
	        	public void run() {
	                try {
	                	synchronized ( mCallbackSync ) {
	                		if ( mCallback != null ) {

	            				mCallback.onMojingDeviceAttached(deviceName);
	            				MojingSDK.LogTrace( "bluetooth devcie " + deviceName + " connected, callback is:" + mActivity.getComponentName() );
	            			}
	                	}
	                    
	                } catch (Exception e) {
	        			MojingSDK.LogError( e.toString() );
	                }
	                
	            }
	        });
    	}
    }
    
    /**
     * Starts the device's Connect and ignores the result; the device is recorded whether or not
     * that succeeds.
     */
    public void ReadyToConnect( MojingInputBase device )
    {
    	device.Connect();

    	synchronized ( objsyncdeviceListReadyToConnect ) {
			deviceListReadyToConnect.put( device.mUniqueName , device );
		}
    }
    
    /**
     * Matches by substring, unlike IsReadyToConnect. For example, "Pad" matches a key "Pad-01",
     * while IsReadyToConnect("Pad") returns false for it.
     */
    public boolean isInReadyToConnectList( String devicename ){

    	synchronized ( objsyncdeviceListReadyToConnect ) {
    		Set<String> keys = deviceListReadyToConnect.keySet();
    		for( String key : keys ){
    			if( key.contains(devicename) ){
    				return true;
    			}
    		}
		}

    	return false;
    }
    
    public void RemoveFromReadyToConnectList( String devicename )
    {
    	synchronized ( objsyncdeviceListReadyToConnect ) {
			deviceListReadyToConnect.remove( devicename );
		}
    }
    
    /**
     * The device is stored and an attach notice posted only if device.Connect returns true. It
     * replaces any entry with the same unique name.
     */
    public boolean onConnect( MojingInputBase device )
    {
    	boolean connected = false;
    	if ( device.Connect() ) {
    		deviceList.put( device.mUniqueName, device );
			onConnected( device.mUniqueName );
			connected = true;
		}
    	return connected;
    }
    
    private Object scanOjb = new Object();
    /**
     * Locks both this object and scanOjb. Factories scan only while an activity is set, but
     * removed devices are pruned either way.
     */
    protected synchronized void Scan(){

		synchronized (scanOjb) {
			if ( mActivity != null ){
				for (MojingInputDeviceFactory factory : mFactoryList) {
					factory.Scan();
				}
			}
			// 移除已不存在的设备
			ScanDisconnetDevices();
		}
    }
    
    /**
     * Checks only devices whose getType() is 0 against the system's input device list. Keys are
     * collected first and disconnected afterwards, because onDisconnect removes entries from
     * deviceList and would break the entrySet iteration.
     */
    protected synchronized void ScanDisconnetDevices()
    {
    	Iterator< Map.Entry< String , MojingInputBase> > iter = deviceList.entrySet().iterator();
    	List<String> keys = new ArrayList<String>();
    	while( iter.hasNext() ){
    		Map.Entry< String , MojingInputBase> entry = iter.next();
    		MojingInputBase device = entry.getValue();
    		if( device.getType() == 0 ){
	    		String key = entry.getKey();
	    		if( isRemoved( key ) ){
	    			keys.add( key );
	    		}
    		}
    	}
    	
    	for( String key : keys ){
    		onDisconnect( key );
    	}
    }
    
    /**
     * Order: tell the device to disconnect, post the detach notice, then remove it from the map.
     * An unknown name only logs.
     */
    public void onDisconnect( String deviceName )
    {
    	MojingSDK.LogTrace( "MojingInputManagerBaseClass::onDisconnect>>>>>>>>>>>" );
    	MojingInputBase device = deviceList.get( deviceName );
    	if ( device != null ) {
			device.Disconnect();
			onDisConnected( deviceName );
			deviceList.remove( deviceName );
	    	MojingSDK.LogTrace( "MojingInputManagerBaseClass::onDisconnect disconect device:" + deviceName );
    	}
    	MojingSDK.LogTrace( "MojingInputManagerBaseClass::onDisconnect<<<<<<<<<<<" );
    }
    
    /**
     * Same as onDisconnect but for the ready list, and it posts no detach notice.
     */
    public void onDisconnectReadToConnect( String deviceName )
    {
    	MojingSDK.LogTrace( "MojingInputManagerBaseClass::onDisconnectReadToConnect>>>>>>>>>>>" );
    	MojingInputBase device = deviceListReadyToConnect.get( deviceName );
    	if ( device != null ) {
			device.Disconnect();
			deviceListReadyToConnect.remove( deviceName );
	    	MojingSDK.LogTrace( "MojingInputManagerBaseClass::onDisconnectReadToConnect disconect device:" + deviceName );
    	}
    	MojingSDK.LogTrace( "MojingInputManagerBaseClass::onDisconnectReadToConnect<<<<<<<<<<<" );
    }
    
    /**
     * Returns 0 for any name that is not in deviceList.
     */
    public int getDeviceType( String deviceName ){
    	MojingInputBase device = deviceList.get(deviceName);
    	int type = 0;
    	if( device != null ){
    		type = device.mDeviceType;
    	}
    	
    	return type;
    }
    
    /**
     * Returns false as soon as a current InputDevice has the same unique name. With no matching
     * device, or no input devices at all, it returns true.
     */
    protected boolean isRemoved( String mojingdeviceName ){
    	int[] deviceIds = InputDevice.getDeviceIds();
    	for( int i=0; i<deviceIds.length; i++ ){
    		if( MojingInputDeviceHelper.getUniqueName( InputDevice.getDevice( deviceIds[i] ) ).equals( mojingdeviceName )  )
    			return false;
    	}
    	
    	return true;
    }

    /**
     * For a device that has already gone away: unlike onDisconnect, it does not call
     * device.Disconnect, and it removes the entry before posting the detach notice.
     */
    public void onDisconnectByDevice( String deviceName )
    {
    	MojingInputBase device = deviceList.get( deviceName );
    	if ( device != null ) {
			deviceList.remove( deviceName );
			onDisConnected( deviceName );
    	}
    }
    
    public boolean IsReadyToConnect( String deviceName )
    {
    	synchronized ( objsyncdeviceListReadyToConnect ) {
    		return deviceListReadyToConnect.containsKey( deviceName );
		}
    }

    public boolean IsConnected( String deviceName )
    {
    	return deviceList.containsKey( deviceName );
    }
    
    /**
     * Posting mirrors onConnected: nothing happens without an activity, and callback exceptions
     * are logged.
     */
    protected void onDisConnected( final String deviceName )
    {
    	if ( mActivity != null ){
	    	mActivity.runOnUiThread(new Runnable() {
	        	@Override
	        	public void run() {
	                try {
	                	synchronized ( mCallbackSync ) {
	                		if ( mCallback != null ) {
	            				mCallback.onMojingDeviceDetached( deviceName );
	            				MojingSDK.LogTrace( "bluetooth devcie " + deviceName + " disconnected!");
	            			}
	                	}
	                } catch (Exception e) {
	        			MojingSDK.LogError( e.toString() );
	                }
	                
	            }
	        });
    	}
    }
    
	/**
	 * Calls the callback on the caller's own thread instead of posting it.
	 */
	public void onBluetoothAdapterStateChanged( int state )
    {
    	synchronized ( mCallbackSync ) {
			if ( mCallback != null ) {
				mCallback.onBluetoothAdapterStateChanged( state );
			}
			MojingSDK.LogTrace( "bluetooth adpter state changed to " + state );
    	}
    }
    
    protected MojingInputBase getDevice( String deviceName ) {
    	return deviceList.get( deviceName );
    }
    
	/**
	 * Returns false when the event has no device or no connected device matches it, so the caller
	 * can treat the event as unhandled.
	 */
	public boolean dispatchKeyEvent( KeyEvent event ) {
        boolean result = false;
        InputDevice device = event.getDevice();
        if ( device != null ) {
        	MojingInputBase callback = getDevice( MojingInputDeviceHelper.getUniqueName( device ) );
        	if ( callback != null ) {
        		result = callback.dispatchKeyEvent( event );
        	}
        }
        return result;
    }
    
    /**
     * Same routing as dispatchKeyEvent, for generic motion events.
     */
    public boolean dispatchGenericMotionEvent( MotionEvent event ){
        boolean result = false;
        InputDevice device = event.getDevice();
        if ( device != null ) {
        	MojingInputBase callback = getDevice( MojingInputDeviceHelper.getUniqueName( device ) );
        	if ( callback != null ) {
        		result = callback.dispatchGenericMotionEvent( event );
        	}
        }
        return result;
    }
    
    /**
     * true means only that the notice was posted, not that a callback handled it. The result is
     * false only when there is no activity.
     */
    public boolean onKeyDown( final String deviceName , final int keyCode ) {
    	MojingSDK.LogTrace( "Key " + keyCode + " Down" );
		boolean result = false;
    	if ( mActivity != null ){
	    	mActivity.runOnUiThread(new Runnable() {
	        	@Override
	        	public void run() {
	                try {
	                	synchronized ( mCallbackSync ) {
	                		if ( mCallback != null ) {
	        					MojingSDK.LogTrace( "Key " + keyCode + " Down" + mActivity.getComponentName() );
	        					mCallback.onMojingKeyDown( deviceName, keyCode );
	        				}
	                	}
	                    
	                } catch (Exception e) {
	        			MojingSDK.LogError( e.toString() );
	                }
	                
	            }
	        });
	    	result = true;
    	}
    	return result;
    }
    
    /**
     * Same posting and result rules as onKeyDown.
     */
    public boolean onKeyUp( final String deviceName , final int keyCode ) {
    	MojingSDK.LogTrace( "Key " + keyCode + " Up" );
    	boolean result = false;
    	if ( mActivity != null ){
	    	mActivity.runOnUiThread(new Runnable() {
	        	@Override
	        	public void run() {
	                try {
	                	synchronized ( mCallbackSync ) {
	                		if ( mCallback != null ) {
	        					mCallback.onMojingKeyUp( deviceName, keyCode );
	        				}
	                	}
	                    
	                } catch (Exception e) {
	        			MojingSDK.LogError( e.toString() );
	                }
	                
	            }
	        });
	    	result = true;
    	}
    	return result;
    }
    
    /**
     * Same posting and result rules as onKeyDown.
     */
    public boolean onKeyLongPress( final String deviceName, final int keyCode ) {
    	MojingSDK.LogTrace( "Key " + keyCode + " LongPress" );
    	boolean result = false;
    	if ( mActivity != null ){
	    	mActivity.runOnUiThread(new Runnable() {
	        	@Override
	        	public void run() {
	                try {
	                	synchronized ( mCallbackSync ) {
	                		if ( mCallback != null ) {
	        					mCallback.onMojingKeyLongPress( deviceName, keyCode );
	        				}
	                	}
	                    
	                } catch (Exception e) {
	        			MojingSDK.LogError( e.toString() );
	                }
	                
	            }
	        });
	    	result = true;
    	}
    	return result;
    }
    
    /**
     * Three-value axis notice, with the same posting and result rules as onKeyDown.
     */
    public boolean onMove( final String deviceName, final int axis, final float x, final float y, final float z )
    {
    	boolean result = false;
    	if ( mActivity != null ){
	    	mActivity.runOnUiThread(new Runnable() {
	        	@Override
	        	public void run() {
	                try {
	                	synchronized ( mCallbackSync ) {
	                		if ( mCallback != null ) {
	        					mCallback.onMojingMove( deviceName , axis , x , y , z );
	        				}
	                	}
	                    
	                } catch (Exception e) {
	        			MojingSDK.LogError( e.toString() );
	                }
	                
	            }
	        });
	    	result = true;
    	}
    	return result;
    }
    
    /**
     * Single-value axis notice, with the same posting and result rules as onKeyDown.
     */
    public boolean onMove( final String deviceName, final int axis, final float x )
    {
    	boolean result = false;
    	if ( mActivity != null ){
	    	mActivity.runOnUiThread(new Runnable() {
	        	@Override
	        	public void run() {
	                try {
	                	synchronized ( mCallbackSync ) {
	                		if ( mCallback != null ) {
	        					mCallback.onMojingMove( deviceName, axis, x );
	        				}
	                	}
	                    
	                } catch (Exception e) {
	        			MojingSDK.LogError( e.toString() );
	                }
	                
	            }
	        });
	    	result = true;
    	}
    	return result;
    }

	/**
	 * Order: cancel the timer, unregister the device listener so no further notices trigger Scan,
	 * stop each factory, then disconnect every ready and connected device. Detach notices are
	 * posted while mActivity is still set, but each runnable reads mCallback only when it runs.
	 * Finally the activity and callback are cleared.
	 */
	public void Disconnect() {

		MojingSDK.LogTrace( "MojingInputManagerBaseClass::Disconnect>>>>>>>>>>>" );

		synchronized ( mTimerSync ) {
			try {
				if ( mTimer != null ) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
			}catch ( Exception e ) {
				MojingSDK.LogTrace( "MojingInputManagerBaseClass::Disconnect cancel timer error!" );
			}
		}
	    
	    if ( mActivity != null ) {
		    InputManager manager =(InputManager)mActivity.getSystemService(Context.INPUT_SERVICE);
			manager.unregisterInputDeviceListener(this);
	    }

		MojingSDK.LogTrace( "MojingInputManagerBaseClass::Disconnect after timer!" );
	    
	    for( MojingInputDeviceFactory factory : mFactoryList ){
	    	factory.StopScan( mActivity );
    	}

		MojingSDK.LogTrace( "MojingInputManagerBaseClass::Disconnect after stop factory!" );

		try {


			// Each pass takes a fresh iterator and handles the first entry;
			// onDisconnectReadToConnect removes it, so the map shrinks until the loop ends.
			while (!deviceListReadyToConnect.isEmpty()){
				Iterator< Map.Entry< String , MojingInputBase> > iter = deviceListReadyToConnect.entrySet().iterator();

				if ( iter.hasNext() ){
					Map.Entry< String , MojingInputBase> entry = iter.next();
					String counter = entry.getKey();
					onDisconnectReadToConnect(counter);
				}
			}

			// Same pattern: onDisconnect removes each first entry until deviceList is empty.
			while (!deviceList.isEmpty()) {
				Iterator<Map.Entry<String, MojingInputBase>> iter = deviceList.entrySet().iterator();
				if ( iter.hasNext() ) {
					Map.Entry<String, MojingInputBase> entry = iter.next();
					MojingSDK.LogTrace("MojingInputManagerBaseClass:: before disconnect: " + entry.getKey());
					onDisconnect(entry.getKey());
					MojingSDK.LogTrace( "MojingInputManagerBaseClass:: disconnect: " + entry.getKey() );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clears anything left over if one of the loops above threw.
		deviceList.clear();
		deviceListReadyToConnect.clear();

	    if(mActivity != null){
			MojingSDK.LogTrace("MojingInputManagerBaseClass::Disconnect activity: " + mActivity.getComponentName());
		}
		else{
			MojingSDK.LogTrace( "MojingInputManagerBaseClass::Disconnect activity: null" );
		}


	    
	    mActivity = null;
	    mCallback = null;

		MojingSDK.LogTrace( "MojingInputManagerBaseClass::Disconnect<<<<<<<<<<<<" );
	}	

	/**
	 * Any add, change or removal runs a full Scan; the device id is only logged.
	 */
	@Override
	public void onInputDeviceAdded(int arg0) {
		Log.d( "InputManager" , "onInputDeviceAdded" + arg0 );
		Scan();
	}

	@Override
	public void onInputDeviceChanged(int arg0) {
		Log.d( "InputManager" , "onInputDeviceChanged" + arg0 );
		Scan();
	}

	@Override
	public void onInputDeviceRemoved(int arg0) {
		Log.d( "InputManager" , "onInputDeviceRemoved" + arg0 );
		Scan();
	}

}
