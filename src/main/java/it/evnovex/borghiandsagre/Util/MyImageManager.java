/*
 * Builds the remote image URLs for event types and points of interest, prefetches those images
 * into UrlImageViewHelper's cache, and turns them into Bitmaps, falling back to drawables bundled
 * in the app. The cache methods and the bitmap lookups build URLs with the same path methods, so a
 * URL built by one is the cache key the other looks up. The lookups only read the cache and never
 * download, so remote images appear only after a cache call has finished loading them. The static
 * helpers render a View to a bitmap, download an image on the calling thread, and convert between
 * dp and pixels.
 */
package it.evnovex.borghiandsagre.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.evnovex.borghiandsagre.Entities.Pois;
import it.evnovex.borghiandsagre.Entities.TipologieManifestazioni;
import it.evnovex.borghiandsagre.R;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyImageManager {

	/**
	 * Shared root for the event-type and POI image folders; the default-image URLs below are built
	 * from these paths once, when the class is initialised.
	 */
	private static String remotePathUrl = "http://api.events.example/rest/img/";
	private static String remotePathUrlTipologieManifestazioni = remotePathUrl
			+ "TipologieManifestazioni/";
	private static String remotePathUrlPois = remotePathUrl + "Pois/";
	private static String prefissoImgTipologie = "Ann_";
	private static String estensioneoImgTipologie = ".png";
	/**
	 * URL of the generic event-type image, used when no image exists for a specific code.
	 */
	private static String ImgTipologieDefault = remotePathUrlTipologieManifestazioni
			+ prefissoImgTipologie + "000.png";

	private static String estensioneoImgPoi = ".png";
	private static String ImgPoiDefault = remotePathUrlPois + "000.png";

	/**
	 * Mette in cache le immagini del elenco delle tipologie manifestazioni
	 * 
	 * @param tipologieManifestazioni
	 */
	public void CacheImmaginiTipologieManifestazioni(
			List<TipologieManifestazioni> tipologieManifestazioni) {
		// The default image is requested first, with a one-week cache duration, so the lookups can
		// fall back on it before any specific image has loaded.
		UrlImageViewHelper.loadUrlDrawable(
				MyApplication.getAppContext(), ImgTipologieDefault, DateUtils.WEEK_IN_MILLIS);
		for (TipologieManifestazioni tipologiaManifestazione : tipologieManifestazioni) {
			// Only images not already in the cache are requested, each with a sixty-second cache
			// duration.
			if (UrlImageViewHelper
					.getCachedBitmap(GetPathImageTipologiaManifestazione(tipologiaManifestazione)) == null) {
				UrlImageViewHelper.loadUrlDrawable(MyApplication.getAppContext(),
						GetPathImageTipologiaManifestazione(tipologiaManifestazione),
                        DateUtils.SECOND_IN_MILLIS*60);
			}
		}
	}

	/**
	 * path completo dell'immagine della tipologia manifestazione
	 * 
	 * @param tipologiaManifestazione
	 * @return
	 */
	private String GetPathImageTipologiaManifestazione(
			TipologieManifestazioni tipologiaManifestazione) {
		return GetPathImageTipologiaManifestazione(tipologiaManifestazione.getCodice());
	}

	/**
	 * path completo dell'immagine della tipologia manifestazione
	 * 
	 * @param codTipologiaManifestazione
	 * @return
	 */
	public String GetPathImageTipologiaManifestazione(
			String codTipologiaManifestazione) {
		// The code is uppercased for the remote file name, so code "abc" gives
		// ".../TipologieManifestazioni/Ann_ABC.png".
		return   remotePathUrlTipologieManifestazioni
				+ prefissoImgTipologie + codTipologiaManifestazione.toUpperCase(Locale.getDefault()) + estensioneoImgTipologie;
	}

	/**
	 * Restituisce la bitmap dell'immagine della tipologia manifestazione
	 * 
	 * @param codTipologia
	 * @return
	 */
	public Bitmap GetBitMapTipologia(String codTipologia, String formato, Float density) {

		int imgLocale;
		Bitmap bmp = null;
		// formato must not be null, since it is lowercased before any other check; only "mini" in
		// any case picks the small variant.
		String s = formato.toLowerCase(Locale.getDefault());
		
		bmp = UrlImageViewHelper.getCachedBitmap(GetPathImageTipologiaManifestazione(codTipologia));
		
		if (bmp == null) {

			// Fallback order: the cached remote image, then a bundled drawable named from the
			// lowercased code, such as "miniann_abc_local", then the cached default remote image,
			// then the bundled miniann_000.
			if (s.equals("mini")) {

				imgLocale = MyApplication.getAppContext().getResources().getIdentifier(
						"miniann_" + codTipologia.toLowerCase(Locale.getDefault())+ "_local", "drawable",
						MyApplication.getAppContext().getPackageName());

				// getIdentifier returns 0 when no drawable has that name; a bundled drawable is
				// returned as is and never rescaled.
				if ((imgLocale != 0)){
					return BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(),imgLocale);	
				}
				else{
					
					bmp = UrlImageViewHelper.getCachedBitmap(ImgTipologieDefault);	
					if (bmp == null){
						return BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(),
								R.drawable.miniann_000);
					}
					
				}					

			} else{
				
				// Same fallback chain as the mini branch, using "ann_" names and the bundled
				// ann_000.
				imgLocale = MyApplication.getAppContext().getResources().getIdentifier(
						"ann_" + codTipologia.toLowerCase(Locale.getDefault())+ "_local", "drawable",
						MyApplication.getAppContext().getPackageName());

				if ((imgLocale != 0)){
					return BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(),imgLocale);	
				}	
				else{
					
					bmp = UrlImageViewHelper.getCachedBitmap(ImgTipologieDefault);	
					if (bmp == null){
						return BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(),
								R.drawable.ann_000);
					}
					
				}					

					
			}				
			
		} 
		
		// Only bitmaps taken from the cache reach this point; a null or zero density returns them
		// unscaled.
		if ((density != null)&&(density != 0)){
			
			if (s.equals("mini")){
				// For example, density 2.0 becomes 1.6 for a mini image.
				density = density * 0.8f;//riduce l'ampiezza del bitmap se siamo in presenza di un immagine mini		
			}
		
			return GetBitmapDensity(bmp,density);
		}
		else{
			return bmp;
		}		

	}
	
	/**
	 * Imposta una diversa densità dell'immagine
	 * 
	 * @param bmp
	 * @param density
	 * @return
	 */
	private Bitmap GetBitmapDensity (Bitmap bmp , Float density){
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		
		// Both axes scale by the same factor, so a 40x40 bitmap at density 1.5 becomes 60x60; the
		// true argument asks for filtering while scaling.
		float scaleWidth = density;
		float scaleHeight = density;
		Bitmap resizedBitmap;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,
		                             width, height, matrix, true);
		return resizedBitmap;
	}

	

	
	
	/**
	 * Mette in cache le immagini del elenco dei poi
	 * 
	 * @param pois
	 */
	public void CacheImmaginiPois(List<Pois> pois) {
		// Same prefetch pattern as for event types: the default POI image is kept for one week,
		// then each missing POI image is requested with a cache duration of zero.
		UrlImageViewHelper.loadUrlDrawable(
				MyApplication.getAppContext(), ImgPoiDefault, DateUtils.WEEK_IN_MILLIS );
		for (Pois poi : pois) {
			if (UrlImageViewHelper
					.getCachedBitmap(GetPathImagePoi(poi)) == null) {
				UrlImageViewHelper.loadUrlDrawable(MyApplication.getAppContext(),
						GetPathImagePoi(poi), 0L);
			}
		}
	}

	/**
	 * path completo dell'immagine del poi
	 * 
	 * @param poi
	 * @return
	 */
	private String GetPathImagePoi(
			Pois poi) {
		return GetPathImagePoi(poi.getCodPoi());
	}

	/**
	 * path completo dell'immagine del poi
	 * 
	 * @param codPoi
	 * @return
	 */
	public String GetPathImagePoi(
			String codPoi) {
		// POI file names have no prefix, so code "abc" gives ".../Pois/ABC.png".
		return   remotePathUrlPois
				 + codPoi.toUpperCase(Locale.getDefault()) + estensioneoImgPoi;
	}
	
	
	/**
	 * Restituisce la bitmap dell'immagine della poi
	 * 
	 * @param codPoi
	 * @param density
	 * 
	 * @return
	 */
	public Bitmap GetBitMapPoi(String codPoi, Float density) {

		int imgLocale;
		Bitmap bmp = null;
		bmp = UrlImageViewHelper.getCachedBitmap(GetPathImagePoi(codPoi));
		
		if (bmp == null) {

			// Same fallback chain as GetBitMapTipologia, except the bundled drawable name is just
			// the lowercased code plus "_local", and the final fallback is defaultpoi.
			imgLocale = MyApplication.getAppContext().getResources().getIdentifier(
					codPoi.toLowerCase(Locale.getDefault())+ "_local", "drawable",
					MyApplication.getAppContext().getPackageName());

			if ((imgLocale != 0)){
				return BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(),imgLocale);	
			}					

				bmp = UrlImageViewHelper.getCachedBitmap(ImgPoiDefault);	
				if (bmp == null){
					return BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(),
							R.drawable.defaultpoi);
				}
			
		}					
			
		
		if ((density != null)&&(density != 0)){
		
			return GetBitmapDensity(bmp,density);
		}
		else{
			return bmp;
		}		

	}

	
	

	/**
	 * Metodo che restituisce la bitmap a partire da una View
	 * 
	 * @param context
	 * @param view	
	 * @return
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
		// The context is cast to Activity to read the display size, so any other kind of Context
		// throws ClassCastException.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The view is measured and laid out against the full display size, then drawn onto an
		// ARGB_8888 bitmap of its measured width and height.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	public static Bitmap loadImageFromWeb(String url) {
		// Above Gingerbread the thread policy is relaxed to permitAll, so the network call below
		// can run on the calling thread without StrictMode stopping it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Bitmap bitmap = null;
		BitmapDrawable d;
		try {
			HttpGet httpRequest = null;
			try {
				httpRequest = new HttpGet(new URL(url).toURI());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);

			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity reads the whole body into memory, which keeps the stream readable
			// after the connection manager is shut down on the next lines.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream instream = bufHttpEntity.getContent();
			httpclient.getConnectionManager().shutdown();
			Bitmap decoded = BitmapFactory.decodeStream(instream);

			d = new BitmapDrawable(MyApplication.getAppContext().getResources(), decoded);

		} catch (Exception e) {
			// Any failure, including a bad URL, a network error or a missing response, returns
			// null.
			return bitmap;
		}
		bitmap = d.getBitmap();
		return bitmap;
	}

	public static float dp2px(int dip) {
		DisplayMetrics displayMetrics = MyApplication.getAppContext()
				.getResources().getDisplayMetrics();
		// The result is rounded by adding 0.5 and truncating to int before it is widened to float:
		// 10 dp at density 1.5 gives 15.5, so 15.
		return (int) ((dip * displayMetrics.density) + 0.5f);
	}

	public static float px2dp(int pix) {
		DisplayMetrics displayMetrics = MyApplication.getAppContext()
                .getResources().getDisplayMetrics();
		// Same rounding in reverse: 15 px at density 1.5 gives 10.5, so 10.
		return (int) ((pix / displayMetrics.density) + 0.5f);
	}

}
