/*
 * Exposes one shared manager object whose instance methods all forward to a single backend chosen
 * on first access. The first getMojingInputManager call, with or without a type, builds both the
 * wrapper and the backend. Later calls return the existing wrapper and ignore any type argument,
 * so the backend type stays fixed afterwards.
 */
package com.cyveto.mojing.input;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.input.base.MojingInputCallback;

public class MojingInputManager {

	/**
	 * Backend built by the factory; it stays null if the first requested type was neither 1 nor 2,
	 * and the forwarding methods then throw NullPointerException.
	 */
	static MojingInputManagerBaseClass mInputManagerSlave = null;
	private static MojingInputManager mManager = null;

	static public final int InputManager_Type_Normal = InputManagerFactory.InputManager_Type_Normal;
	static public final int InputManager_Type_For_Unreal = InputManagerFactory.InputManager_Type_For_Unreal;

	public static MojingInputManager getMojingInputManager(int type) { // 这里提供了一个供外部访问本class的静态方法，可以直接访问
		if (mManager == null) {
			mManager = new MojingInputManager();
			mInputManagerSlave = InputManagerFactory.getInputManager(type);
		}

		return mManager;
	}

	/**
	 * Uses the normal type when this is the first call.
	 */
	public static MojingInputManager getMojingInputManager() { // 这里提供了一个供外部访问本class的静态方法，可以直接访问
		if (mManager == null) {
			mManager = new MojingInputManager();
			mInputManagerSlave = InputManagerFactory.getInputManager(InputManagerFactory.InputManager_Type_Normal);
		}

		return mManager;
	}

	
	/**
	 * Returns null until some getMojingInputManager call has run.
	 */
	public static MojingInputManagerBaseClass getCurrentMojingInputManagerSlave() {
		return mInputManagerSlave;
	}
	
	public static String GetDefaultInputmapFile(Context context){
		return MojingInputManagerBaseClass.GetDefaultInputmapFile(context);
	}

	public static String GetDefaultInputmapFileForUnreal(Context context){
		return MojingInputManagerBaseClass.GetDefaultInputmapFileForUnreal(context);
	}
	
	/**
	 * Protocol name that callers can pass to AddProtocal or Connect.
	 */
	final public static String Protocol_Bluetooth = "Protocol_Bluetooth";

	public void AddProtocal(String protocol){
		mInputManagerSlave.AddProtocal(protocol);		
	}

	/**
	 * Only this forwarder is synchronized, locking on the shared wrapper instance.
	 */
	synchronized public boolean setCallback(Activity activity){
		return mInputManagerSlave.setCallback(activity);		
	}
	
	public MojingInputCallback getCallback(){
		return mInputManagerSlave.getCallback();
	}


	public void Connect(Activity activity, String protocol){
		mInputManagerSlave.Connect(activity, protocol);		
	}

	public void Disconnect(){
		mInputManagerSlave.Disconnect();		
	}

	public boolean dispatchKeyEvent(KeyEvent event){		
		return mInputManagerSlave.dispatchKeyEvent(event);
	}

	public boolean dispatchGenericMotionEvent(MotionEvent event){
		return mInputManagerSlave.dispatchGenericMotionEvent(event);		
	}

	public boolean onKeyLongPress(String btstr, int keycode){
		return mInputManagerSlave.onKeyLongPress(btstr, keycode);
	}
	
}
