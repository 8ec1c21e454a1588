/*
 * Starts a specific external player app on a file. It checks that the player package is installed,
 * asks the package manager which activity handles the player's custom action, and launches that
 * activity directly with the path in an extra. It returns true once the activity has been started
 * and false otherwise.
 */
package com.valrador.camera3d.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExternalPlayerLauncher {

	public static boolean launchExternalPlayer(Context context, String filepath) {
		try{
			PackageInfo info = context.getPackageManager().getPackageInfo("com.gartalia.player", 0);
			final Intent i = new Intent("com.gartalia.player.openExternal", null);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setPackage(info.packageName);
			List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(i, 0);
			// Only the first matching activity is used; with no match, control falls through to
			// return false.
			if(!result.isEmpty()) {
				Iterator<ResolveInfo> iter = result.iterator();
				ResolveInfo reso = iter.next();
				if(null != reso) {
					String packageName = reso.activityInfo.packageName;
					String className = reso.activityInfo.name;
					Log.i("TAG", "The className is " + className);
					ComponentName comp = new ComponentName(packageName, className);
					Intent intent = new Intent("com.gartalia.player.openExternal");
					ArrayList<String> externalParams = new ArrayList<String>();
					//添加文件路径
					externalParams.add(filepath);
					// The extra list holds the path at index 0 and the string "true" at index 1.
					externalParams.add("true");
					intent.putStringArrayListExtra("externalOpenParams", externalParams);
					intent.setComponent(comp);
					// This replaces the custom action with ACTION_VIEW; the explicit component set
					// just before still fixes which activity opens.
					intent.setAction(Intent.ACTION_VIEW);
					context.startActivity(intent);
					return true;
				}
			}
		}catch (PackageManager.NameNotFoundException e1) {
			// A missing player package is only logged and ends in false.
			e1.printStackTrace();
		}
		return false;
	}

}
