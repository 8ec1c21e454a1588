/*
 * Manager that supports only the Bluetooth protocol. Connect(activity, classname) reads the
 * manifest switch. When it is enabled, it loads the input map for classname, configures each
 * factory, then sets the callback and starts scanning. When it is disabled, nothing is connected.
 */
package com.cyveto.mojing.input;

import android.app.Activity;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.MojingInputConfig;
import com.cyveto.mojing.input.base.MojingInputDeviceFactory;
import com.cyveto.mojing.input.bluetooth.MojingBluetoothFactory;

public class MojingInputManagerForNormal extends MojingInputManagerBaseClass {

	public MojingInputManagerForNormal()
	{

	}
	
	@Override
	public void AddProtocal( String protocal )
	{
		// Any protocol other than Protocol_Bluetooth is ignored.
		if( Protocol_Bluetooth.equals( protocal ) )
			AddDeviceFactory( MojingBluetoothFactory.getMojingBluetoothFactory() );
	}
	
	@Override
	protected boolean Connect( Activity activity )
	{
		boolean result = false;
		if ( this.setCallback( activity ) ){
			Connect();
			result = true;
		}
		
		return result;
	}

	@Override
	public void Connect( Activity activity , String classname ) {

		MojingSDK.LogTrace( "MojingInputManagerForNormal::Connect>>>>>>>>>>>" );

		ParseMetaData( activity);

		if( isEnableInputManager ) {
			MojingInputConfig.getMojingInputConfig().LoadMap(classname);

			for (MojingInputDeviceFactory factory : mFactoryList) {
				factory.ConfigFactory();
			}

			Connect( activity );

			MojingSDK.LogTrace("MojingInputManagerForNormal::Connect activity: " + activity.getComponentName());
			MojingSDK.LogTrace("MojingInputManagerForNormal::Connect<<<<<<<<<<");
		}
	}
}
