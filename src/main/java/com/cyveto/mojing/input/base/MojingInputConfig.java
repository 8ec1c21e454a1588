/*
 * Holds the input mapping loaded from a JSON file. ParseMap turns each JoyStickTypeList entry into
 * an InputDeviceConfig with its key map, optional axis map, device names and usage settings, and
 * appends it to a shared list. The single instance from getMojingInputConfig is read through
 * getConfig, getKeyMap and getConfigList. Each config builds the axis translation chain a device
 * uses. Lookups return the first match in load order, so loading twice keeps the earlier entries
 * in front.
 */
package com.cyveto.mojing.input.base;

import android.util.SparseIntArray;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MojingInputConfig {
    /**
     * One key mapping entry: a source key code reported by the device and the code it is
     * translated to.
     */
    public class KeyCode{
        public int iDesCode = 0;
        public int iSrcCode = 0;
        public String keyName;
    }
    
    
    /**
     * Settings for one device class on one connection; deviceList holds the device names these
     * settings apply to.
     */
    public class InputDeviceConfig{
    	public static final int TRANSLATION_TYPE_NO_TRANSLATION = 0;
    	public static final int TRANSLATION_TYPE_PRIVATE_TRANSLATION = 1;
    	public String mClassName = new String();
    	public String mConnection = new String();
    	
        public int mTranslationType = TRANSLATION_TYPE_NO_TRANSLATION;
        public ArrayList<KeyCode> keyMap = new ArrayList<KeyCode>();
        
        // mTranslationType == PrivateTranslation - - - - - - - - - - - - - - - -
        public ArrayList<AxisSet> mAxisSetList = new ArrayList<AxisSet>();
        public ArrayList<AxisSingle> mAxisList = new ArrayList<AxisSingle>(); 
        public ArrayList<String>  deviceList = new ArrayList<String>();
        
        public InputUsage inputUsage = new InputUsage();
        /**
         * Builds a fresh list on each call. It adds one gamepad or normal translation per axis set
         * in list order, then one axis-to-axis translation per single axis, and
         * AxisTranslationOriginal last, so the list is never empty.
         */
        public ArrayList<AxisTranslation> getAxisTranslaotionList(){
        	ArrayList<AxisTranslation> l = new ArrayList<AxisTranslation>();
        	
    		for(AxisSet joys:mAxisSetList){
    			// A positive JoystickToGamepad value makes the stick act as a directional pad, and
    			// that translation takes its long-press and repeat settings from this config's
    			// InputUsage.
    			if(joys.mIsJoystickToGamepad > 0){
    				AxisTranslationGamepad g = new AxisTranslationGamepad();
    				g.mlongPressTime = inputUsage.mLongPressMS;
    				g.mIsRepeat = inputUsage.isRepeatSendKeyEvent();
    				g.mRepeatInterval = inputUsage.getRepeatInterval();

    				g.mDPAD_KEYTYPE = joys.mIsJoystickToGamepad;
    				g.mIS_USE_DPAD_CENTER = joys.mIS_USE_DPAD_CENTER;
    				g.mDPAD_CENTER_DesCode = joys.mDPAD_CENTER_DesCode;
    				g.mAxisXSrcCode = joys.mAxisXSrcCode;
    				g.mAxisYSrcCode = joys.mAxisYSrcCode;
    				g.mDPAD_UP = joys.mDPAD_UP;
    				g.mDPAD_DOWN = joys.mDPAD_DOWN;
    				g.mDPAD_LEFT = joys.mDPAD_LEFT;
    				g.mDPAD_RIGHT = joys.mDPAD_RIGHT;
    				g.mDPAD_LEFT_UP = joys.mDPAD_LEFT_UP;
    				g.mDPAD_RIGHT_UP = joys.mDPAD_RIGHT_UP;
    				g.mDPAD_LEFT_DOWN = joys.mDPAD_LEFT_DOWN;
    				g.mDPAD_RIGHT_DOWN = joys.mDPAD_RIGHT_DOWN;
    				g.mDesCode = joys.mDesCode;
    				g.mRangeMax = joys.mRangeMax;
    				g.mRangeMin = joys.mRangeMin;
    				l.add(g);
    			}else{
    				AxisTranslationNormal g = new AxisTranslationNormal();
    				g.mDesCode = joys.mDesCode;
    				g.mAxisXSrcCode = joys.mAxisXSrcCode;
    				g.mAxisYSrcCode = joys.mAxisYSrcCode;
    				g.mAxisZSrcCode = joys.mAxisZSrcCode;
    				g.mRangeMax = joys.mRangeMax;
    				g.mRangeMin = joys.mRangeMin;
    				l.add(g);
    			}
    		}
        	
    		for(AxisSingle s:mAxisList){
    			AxisTranslationAxisToAxis gg = new AxisTranslationAxisToAxis();
    			gg.mSrcCode = s.mSrcCode;
    			gg.mDesCode = s.mDesCode;
    			gg.mRangeMax = s.mRangeMax;
    			gg.mRangeMin = s.mRangeMin;
    			l.add(gg);
    		}
    		
    		l.add(new AxisTranslationOriginal());
        	return l;
        }
    }
    
    /**
     * Set from Usage.EnableAllHidDevice in ParseMap.
     */
    public boolean bEnableAllHidDevice = true;
    
    public boolean bUseAxisAsDirection = true;
    public boolean bEnableAxisCoordinate = true;
    
    /**
     * Per-config behaviour settings. Its setters clamp values to a lower bound instead of
     * rejecting them.
     */
    public class InputUsage{
    	public static final int USAGE_JOYSTICK = 0;
    	public static final int USAGE_GAMEPAD_5KEY = 1;
    	public static final int USAGE_GAMEPAD_9KEY = 2;
    	public final int USAGE_LAST = 3;
    	
    	private int mLongPressMS = 3000;
    	public int getLongPressTime(){return mLongPressMS;}
    	/**
    	 * Any value of 50 or less becomes 50; for example, 30 ms is stored as 50.
    	 */
    	public void setLongPressTime(int ms){ 
    		if(ms > 50)
    			mLongPressMS = ms;
    		else
    			mLongPressMS = 50;
    	}
    	
    	//  特性: 重复发送指定按键事件
    	private boolean mRepeatEvent = false;
    	private int mRepeatInterval = 15;
    	public boolean isRepeatSendKeyEvent(){return mRepeatEvent;}
    	public int getRepeatInterval(){return mRepeatInterval;}
    	/**
    	 * Any interval of 3 or less becomes 3; for example, 2 is stored as 3. The repeat flag is
    	 * stored as given.
    	 */
    	public void setRepeat(boolean b,int Interval){
    		mRepeatEvent = b;
    	
    		if(Interval > 3)
    			mRepeatInterval = Interval;
    		else
    			mRepeatInterval = 3;
    	}
    	
    	private boolean mIsSendPadCenterKeyEvent = false;
    	public boolean isUsePadCenterKey(){return mIsSendPadCenterKeyEvent;}
    	public void setUsePadCenterKey(boolean b ){mIsSendPadCenterKeyEvent = b;}
    	
    	//  USAGE_GAMEPAD_9KEY
    	public boolean isUsePad8Direction(){
    		return mUsage==USAGE_GAMEPAD_9KEY;
    	}
    	
    	public int mUsage = USAGE_GAMEPAD_5KEY;
    	/**
    	 * Accepts only 0 to 2. For example, setUsage(3) returns false and keeps the previous
    	 * usage.
    	 */
    	public boolean setUsage(int u){
    		if(u < 0 || u >= USAGE_LAST)
    			return false;
    		else{
    			mUsage = u;
    			return true;
    		}
    	}
    }
    
    private ArrayList<InputDeviceConfig>  mConfigList = new ArrayList<InputDeviceConfig>();
    private static MojingInputConfig mConfig = null; 
    /**
     * Creates the single shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static MojingInputConfig getMojingInputConfig(){
            if(mConfig == null){
                    mConfig = new MojingInputConfig();
            }
            return mConfig;
    }
    
    /**
     * Reads the whole file into memory and passes the text to ParseMap. A read error is printed,
     * and ParseMap is still called.
     */
    public void LoadMap(String path) {  
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        String text = "";
        try {
                InputStream is = new FileInputStream(path);

                // read returns -1 at end of stream; until then, each chunk of up to 1024 bytes is
                // appended.
                for (int length; (length = is.read(buffer, 0, buffer.length)) != -1;) {
                       bos.write(buffer, 0, length);
                }
                // Decodes the bytes with the platform default charset.
                text = new  String(bos.toByteArray());
                is.close();
         } catch (IOException e) {
                 e.printStackTrace();
        }
        
        ParseMap(text);
    }
    
    public void LoadMap(int path) {  
    	
    }
    
    
    /**
     * Appends to the existing list rather than replacing it. A missing JoyStickTypeList, or any
     * JSON error while walking it, stops parsing: entries added so far are kept and the Usage
     * block is skipped.
     */
    public void ParseMap(String text){
    	JSONObject json;
    	try {
    		 
			json = new JSONObject(text);

        	JSONArray jsArray0 = json.getJSONArray("JoyStickTypeList");

        	for(int index0 = 0; index0 < jsArray0.length();index0++){
        		JSONObject jsonJoyStickType = jsArray0.getJSONObject(index0);
        		
        		InputDeviceConfig newJoyStickType = new InputDeviceConfig();
        		ReadJoyStickClass(jsonJoyStickType, newJoyStickType);
        		// The config is added even when ReadJoyStickClass stopped partway, so an entry can
        		// lack later fields.
        		mConfigList.add(newJoyStickType);
        	}
			
        	JSONObject jsonUsage = json.getJSONObject("Usage");
        	if(jsonUsage != null){
        		bEnableAllHidDevice = jsonUsage.getBoolean("EnableAllHidDevice");
        	}
        	
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	
    }

	/**
	 * Fills one config in place. ClassName, Connection and KeyMap are required; if one is missing,
	 * reading ends and the later fields keep their defaults. AxisMap is optional and read under
	 * its own catch, so a bad axis map leaves partly filled axis lists while reading continues
	 * with JoyStickList and InputUsage.
	 */
	private void ReadJoyStickClass(JSONObject jsonJoyStickClass,InputDeviceConfig newJoyStickType) throws JSONException {
		if(jsonJoyStickClass==null) 
			return;
		try{
	    	newJoyStickType.mClassName = jsonJoyStickClass.getString("ClassName");
	    	newJoyStickType.mConnection = jsonJoyStickClass.getString("Connection");

        	JSONArray jsArray1 = jsonJoyStickClass.getJSONArray("KeyMap");
        	for(int i = 0;i < jsArray1.length();i++){
        		JSONObject joyStickKey = jsArray1.getJSONObject(i);
        		KeyCode iKey = new KeyCode();
        		iKey.keyName = joyStickKey.getString("KeyName");
        		iKey.iDesCode = joyStickKey.getInt("DesCode");
        		iKey.iSrcCode = joyStickKey.getInt("SrcCode");
        		newJoyStickType.keyMap.add(iKey);
        	}
        	
        	//可有	
        	try{
        		JSONObject jsonAxisMap = jsonJoyStickClass.getJSONObject("AxisMap");
        		
        		newJoyStickType.mTranslationType = jsonAxisMap.getInt("TranslationType");
				// The axis set and single axis lists are read only when TranslationType is
				// nonzero.
				if(newJoyStickType.mTranslationType
						!= InputDeviceConfig.TRANSLATION_TYPE_NO_TRANSLATION){

					JSONArray jsArray1Joy = jsonAxisMap.getJSONArray("AxisSetList");
					for (int i = 0; i < jsArray1Joy.length(); i++) {
						JSONObject jsonAxisSet = jsArray1Joy.getJSONObject(i);
						AxisSet pAxisSet = new AxisSet();

						pAxisSet.mIsJoystickToGamepad = jsonAxisSet.getInt("JoystickToGamepad");
						pAxisSet.mDesCode = jsonAxisSet.getInt("DesCode");

						pAxisSet.mAxisXSrcCode = jsonAxisSet.getInt("AxisX");
						pAxisSet.mAxisYSrcCode = jsonAxisSet.getInt("AxisY");
						pAxisSet.mRangeMax = jsonAxisSet.getInt("AxisValueRangeMax");
						pAxisSet.mRangeMin = jsonAxisSet.getInt("AxisValueRangeMin");

						// Gamepad mode has no Z axis, so its Z source is set to -1. In normal
						// mode, AxisZ may be absent, which also yields -1.
						if (pAxisSet.mIsJoystickToGamepad > 0) {
							pAxisSet.mDPAD_UP = jsonAxisSet.getInt("DPAD_UP");
							pAxisSet.mDPAD_DOWN = jsonAxisSet.getInt("DPAD_DOWN");
							pAxisSet.mDPAD_LEFT = jsonAxisSet.getInt("DPAD_LEFT");
							pAxisSet.mDPAD_RIGHT = jsonAxisSet.getInt("DPAD_RIGHT");

							// A value of 2 adds the four diagonal directions to the four basic
							// ones.
							if (2 == pAxisSet.mIsJoystickToGamepad) {
								pAxisSet.mDPAD_RIGHT_UP = jsonAxisSet.getInt("DPAD_RIGHT_UP");
								pAxisSet.mDPAD_RIGHT_DOWN = jsonAxisSet.getInt("DPAD_RIGHT_DOWN");
								pAxisSet.mDPAD_LEFT_UP = jsonAxisSet.getInt("DPAD_LEFT_UP");
								pAxisSet.mDPAD_LEFT_DOWN = jsonAxisSet.getInt("DPAD_LEFT_DOWN");
							}

							pAxisSet.mAxisZSrcCode = -1;
							pAxisSet.mIS_USE_DPAD_CENTER = jsonAxisSet.getInt("USEDPAD_CENTER");
							// DPAD_CENTER is read only when USEDPAD_CENTER is exactly 1.
							if (1 == pAxisSet.mIS_USE_DPAD_CENTER) {
								pAxisSet.mDPAD_CENTER_DesCode = jsonAxisSet.getInt("DPAD_CENTER");
							}

							newJoyStickType.mAxisSetList.add(pAxisSet);
						} else {
							pAxisSet.mAxisZSrcCode = getDispensableValue(jsonAxisSet,"AxisZ");
							
							newJoyStickType.mAxisSetList.add(pAxisSet);
						}
					}

					JSONArray jsArray2 = jsonAxisMap.getJSONArray("AxisList");
					for (int i = 0; i < jsArray2.length(); i++) {
						JSONObject jsonAxis = jsArray2.getJSONObject(i);
						AxisSingle axis = new AxisSingle();
						
						axis.mName = jsonAxis.getString("AxisName");
						axis.mDesCode = jsonAxis.getInt("AxisDesCode");
						axis.mSrcCode = jsonAxis.getInt("AxisSrcCode");
						axis.mRangeMax = jsonAxis.getInt("AxisValueRangeMax");
						axis.mRangeMin = jsonAxis.getInt("AxisValueRangeMin");
						newJoyStickType.mAxisList.add(axis);
					}
				}
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	
        	JSONArray jsArray2 = jsonJoyStickClass.getJSONArray("JoyStickList");
        	for(int i = 0;i < jsArray2.length();i++){
        		newJoyStickType.deviceList.add(jsArray2.getString(i));
        	}
        	
        	// Each optional usage key goes through the clamping setters; for example, LongPressMS
        	// 20 is stored as 50.
        	JSONObject jsonInputUsage = jsonJoyStickClass.getJSONObject("InputUsage");
        	if(jsonInputUsage != null){
        		if(jsonInputUsage.has("LongPressMS"))
        			newJoyStickType.inputUsage.setLongPressTime(jsonInputUsage.getInt("LongPressMS"));
        		
        		if(jsonInputUsage.has("UsageType"))
        			newJoyStickType.inputUsage.setUsage(jsonInputUsage.getInt("UsageType"));
        		
        		if(jsonInputUsage.has("IsSendPadCenterKeyEvent")){
        			newJoyStickType.inputUsage.setUsePadCenterKey(jsonInputUsage.getBoolean("IsSendPadCenterKeyEvent"));
        		}
        		
        		// Either repeat key alone is merged with the current value of the other. For
        		// example, RepeatInterval 10 on its own keeps repeat off and sets the interval to
        		// 10.
        		if(jsonInputUsage.has("RepeatSentKeyEvent") || jsonInputUsage.has("RepeatInterval")){
        			boolean repeat = newJoyStickType.inputUsage.isRepeatSendKeyEvent();
        			if(jsonInputUsage.has("RepeatSentKeyEvent"))
        				repeat = jsonInputUsage.getBoolean("RepeatSentKeyEvent");
        			
        			int Interval = newJoyStickType.inputUsage.getRepeatInterval();
        			if(jsonInputUsage.has("RepeatInterval"))
        				Interval = jsonInputUsage.getInt("RepeatInterval");
        			
        			newJoyStickType.inputUsage.setRepeat(repeat, Interval);
        		}
        	
        	}
        	
        }catch(JSONException e) { 
        	e.printStackTrace();
        }
	}
    
	// Reads an optional integer item; returns -1 when it is absent
	private int getDispensableValue(JSONObject jsonAxisSet, String itemName) {
		int v = -1;
		try {
			v = jsonAxisSet.getInt(itemName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Maps source codes to destination codes for the first config whose deviceList contains the
	 * name, ignoring the connection. The map is empty when no config lists the name. A source code
	 * listed twice keeps the later destination.
	 */
	public SparseIntArray getKeyMap(String name){
    	SparseIntArray map = new SparseIntArray();
    	
    	boolean bfound = false;
    	for(int j = 0; j < mConfigList.size() ; j++){
    		InputDeviceConfig dt = mConfigList.get(j);
    		if(dt == null)
    			continue;
    		for(int i = 0; i < dt.deviceList.size() ; i++){
    			if(name.equals(dt.deviceList.get(i))){
    				bfound = true;
    				break;
    			}
    		}
    		if(bfound){
    			for(int i =  0; i < dt.keyMap.size();i++){
    				KeyCode k = dt.keyMap.get(i);
    				map.put(k.iSrcCode, k.iDesCode);
    			}
    			return map;
    		}
    	}
    	return map;
    }
	
    public SparseIntArray getAxisMap(String name){
    	SparseIntArray map = new SparseIntArray();
    	
    	boolean bfound = false;
    	for(int j = 0; j < mConfigList.size() ; j++){
    		InputDeviceConfig dt = mConfigList.get(j);
    		if(dt == null)
    			continue;
    		for(int i = 0; i < dt.deviceList.size() ; i++){
    			if(name.equals(dt.deviceList.get(i))){
    				bfound = true;
    				break;
    			}
    		}
    		if(bfound){
    			// find!
    			for(int i =  0; i < dt.mAxisList.size();i++){
    			}
    			return map;
    		}
    	}
    	return map;
    }
    
    
 	/**
 	 * Returns the first config, in load order, whose connection matches and whose deviceList
 	 * contains the name, or null if there is none.
 	 */
 	public InputDeviceConfig getConfig(String name , String connection){
 		for(InputDeviceConfig device:mConfigList){
 			if(connection.equals(device.mConnection)){
	 			for(String devicename:device.deviceList){
	 				if(devicename.equals(name))
	 					return device;
	 			}
 			}
 		}
 		return null;
 	}
 	
 	
 	/**
 	 * Returns every config for the connection in load order, or an empty list when none match.
 	 */
 	public List<InputDeviceConfig> getConfigList(String connection){
 		List<InputDeviceConfig>  l = new ArrayList<InputDeviceConfig>();

 		for(InputDeviceConfig device:mConfigList)
 			if(device.mConnection.equals(connection))
 				l.add(device);
 		
 		return l;
 	}
}
