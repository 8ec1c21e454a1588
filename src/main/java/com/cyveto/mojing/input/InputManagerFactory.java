/*
 * Maps an integer type code to a new input manager: 1 gives the normal variant, 2 the Unreal
 * variant, and any other value yields null.
 */
package com.cyveto.mojing.input;

public class InputManagerFactory {
	
	public static final int InputManager_Type_Normal = 1;
	public static final int InputManager_Type_For_Unreal = 2;

	static MojingInputManagerBaseClass getInputManager(int type){
		MojingInputManagerBaseClass mimbc = null;
		switch (type) {
		case InputManager_Type_Normal:
			mimbc = new MojingInputManagerForNormal();
			break;
		case InputManager_Type_For_Unreal:
			mimbc = new MojingInputManagerForUnreal();
			break;
		default:
			break;
		}
		
		return mimbc;
	}
}
