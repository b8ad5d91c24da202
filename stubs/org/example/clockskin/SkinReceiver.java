/*
 * Stand-in for a skin package, a separate app that can't be installed here (its manifest,
 * resources and assets are in stubs/skin). It answers the app's ordered broadcast by adding its
 * package name under "package" + nb to the result extras and counting itself in "nb".
 */
package org.example.clockskin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SkinReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle results = getResultExtras(true);
		int nb = results.getInt("nb");
		results.putString("package" + nb, SkinReceiver.class.getPackage().getName());
		results.putInt("nb", nb + 1);
	}
}
