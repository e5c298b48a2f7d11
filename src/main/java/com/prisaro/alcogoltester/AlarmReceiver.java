/*
 * Turns each received broadcast into a status-bar notification. The notification opens
 * ActivityMain through a PendingIntent, shows the app name as its title and the alarm message as
 * its ticker and text, and plays the default notification ringtone.
 */
package com.prisaro.alcogoltester;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/*
	Posts a notification with sound when the alarm fires.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, ActivityMain.class), 0);
		
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher)
            .setTicker(context.getString(R.string.alarm_message)).setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.alarm_message))
            .setWhen(System.currentTimeMillis())
            .setSound(alarmSound);
		
		// The id is the fixed resource value R.string.app_name, so each new alarm replaces the
		// previous notification instead of adding another.
		manager.notify(R.string.app_name, builder.build());
	}

}
