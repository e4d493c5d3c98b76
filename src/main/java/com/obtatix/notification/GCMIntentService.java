/*
 * Handles incoming Google Cloud Messaging intents and turns regular push messages into a
 * status-bar notification. onHandleIntent filters by message type, then mostrarNotification reads
 * the "msg", "tittle", "id" and "tipo" extras and picks a branch. An event or message push reads
 * the local record, requests newer records from the server, and notifies only if that record's
 * status is below 3. A "3" push refreshes procedure statuses, and any other kind shows nothing.
 * The fields oeventos, omensaje and tipo carry state from the branch step to the notify step
 * within one call.
 */
package com.obtatix.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.obtatix.micampus.DetalleEventos_Activity;
import com.obtatix.micampus.DetalleMensajes_Activity;
import com.obtatix.micampus.Main_Activity;
import com.obtatix.micampus.R;
import com.obtatix.objetos.Eventos;
import com.obtatix.objetos.Mensajes;
import com.obtatix.objetos.TramiteSolicitado;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

	/**
	 * Every notification uses this same ID, so a new push replaces the one already shown instead
	 * of stacking.
	 */
	private static final int NOTIF_ALERTA_ID = 1;
	
	
	Eventos oeventos;
	Mensajes omensaje;
	
	/**
	 * Set per call to 0 (no notification), 1 (event) or 2 (message), and read by the notify step.
	 */
	int tipo;
	
	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	
		GoogleCloudMessaging gcm=GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

        Bundle extras = intent.getExtras();
        try {
            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
                  // Only regular GCM messages are shown as notifications
                  if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
                	  mostrarNotification(extras);
            }
        } finally {
            // Release the wake lock provided by the WakefulBroadcastReceiver, even when the message fails.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
	}

	
	private void mostrarNotification(Bundle prExtras)
	{
		String sMensaje=prExtras.getString("msg");
		String sTitulo=prExtras.getString("tittle");
		// Integer.parseInt throws NumberFormatException if "id" is missing or not numeric; the
		// exception leaves mostrarNotification, but onHandleIntent's finally still releases the
		// wake lock.
		int nId= Integer.parseInt(prExtras.getString("id"));
		String sTipo=prExtras.getString("tipo");
		
		
		NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification dismisses it (auto-cancel), and the light blinks blue for 500
		// ms on and 500 ms off.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(sTitulo).setAutoCancel(true)
				.setLights(Color.BLUE, 500, 500)
				.setVibrate(new long[] { 500, 0, 500, 0, 500, 0, 500, 0, 500 })
				.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				.setContentText(sMensaje);


		Intent notIntent;
		// Each message starts with no kind, so a status push never reuses the previous record.
		tipo=0;
		
		// Kinds are matched ignoring case, so "evento" and "EVENTO" both take this branch.
		if (sTipo.equalsIgnoreCase("Evento")) {
	
			try {
				oeventos=Eventos.getEventos(nId,getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			notIntent = new Intent(this, DetalleEventos_Activity.class);
			notIntent.putExtra("id", nId);
		  	// Asks the server for events newer than the highest ID stored locally; the status
		  	// check below uses the record read before this request.
		  	Eventos.DescargarEventos(Eventos.getMaxID(this),this);
		  	tipo=1;
		} 
		else if(sTipo.equalsIgnoreCase("Mensaje")) { 

			try {
				omensaje=Mensajes.getMensajes(nId, getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			notIntent = new Intent(this, DetalleMensajes_Activity.class);
			notIntent.putExtra("id", nId);
		  	Mensajes.DescargarMensajes(Mensajes.getMaxID(this),this);
		  	tipo=2;
		}
		else if(sTipo.equalsIgnoreCase("3")){
			notIntent = new Intent(this, Main_Activity.class);
			TramiteSolicitado.ActualizarEstatus(getApplicationContext());
		}
		else
			notIntent = new Intent(this, Main_Activity.class);
		
		
		if (tipo==1)
		{
			// Status 3 or higher suppresses the notification; for messages, Mensajes stores 3 when
			// already read and 4 when deleted.
			if (oeventos.getStatus()<3)
			{
				// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so
				// a tap opens the detail for the latest "id" rather than a stale one.
				PendingIntent contIntent = PendingIntent.getActivity(this, 0, notIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				mBuilder.setContentIntent(contIntent);
				mNotificationManager.notify(NOTIF_ALERTA_ID, mBuilder.build());	
			}
		}
		else if(tipo==2)
		{
			if (omensaje.getStatus()<3)
			{
				PendingIntent contIntent = PendingIntent.getActivity(this, 0, notIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				mBuilder.setContentIntent(contIntent);
				mNotificationManager.notify(NOTIF_ALERTA_ID, mBuilder.build());
			}
		}
	}
	
}
