/*
 * Downloads entity data over HTTP off the main thread and reports progress through mEntityHandler,
 * which subclasses create. Rest fetches the given URLs and joins the text of their responses into
 * one string; on completion it sends FINISH_LOAD_LISTENTITY and stores that string in xmlDati,
 * where the subclass handler reads it to parse.
 */
package it.evnovex.borghiandsagre.Entities;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BaseEntities {

	

	class Rest extends AsyncTask<String , Void ,String>{	
		@Override
		protected String doInBackground(String... urls) {
			if(mEntityHandler != null)
				mEntityHandler.sendEmptyMessage(START_LOAD_LISTENTITY);
			//PRELEVA I DATI
			String result ="";
			for (String url:urls){
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				InputStream inputStream = null;
				try {
					HttpResponse response = httpclient.execute(get);
					inputStream = response.getEntity().getContent();
					BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
					String line = "";
					while ((line = rd.readLine()) != null) 
					{
						// Lines are appended with no separator, so line breaks are dropped: the
						// lines "<a>" and "</a>" become "<a></a>", and the text from several URLs
						// runs together in one string.
						result+=line;
					}
				} catch (Exception e) {
					if(mEntityHandler != null)
						mEntityHandler.sendEmptyMessage(ABORT_LOAD_LISTENTITY);
					e.printStackTrace();
				}finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					httpclient.getConnectionManager().shutdown();
				}
				}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			
			// The message is only queued, not handled here; when mEntityHandler runs on the main
			// looper it is handled after this method returns, so the handler already sees the new
			// xmlDati.
			if(mEntityHandler != null)
				mEntityHandler.sendEmptyMessage(FINISH_LOAD_LISTENTITY);
			xmlDati = result;
		}

	}



	
	
	// COSTANTI PER RICEZIONE NOTIFICHE

	// IMPOSTATI NELLE ENTITA' - HANDLER PRIMARIO
	protected final int FINISH_LOAD_LISTENTITY = 0;
	protected final int START_LOAD_LISTENTITY = 1;
	protected final int ABORT_LOAD_LISTENTITY = 2;


	protected Handler mEntityHandler;
	protected Handler mainHandler;
	protected String xmlDati;

	
}
