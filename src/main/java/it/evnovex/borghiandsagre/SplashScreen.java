/*
 * Displays the credits with the app version and linkified text, then closes itself after the delay
 * and reports each stage to the handler registered through setMainHandler. The message codes come
 * from Mappa. The handler and the resume counter are static, so every instance of this screen in
 * the process shares them.
 */
package it.evnovex.borghiandsagre;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.widget.TextView;

import it.evnovex.borghiandsagre.Util.DeviceInfo;
import it.evnovex.borghiandsagre.Util.MyApplication;

/**
 * Splash shown for SPLASHTIME ms. It reaches another screen only through the static mainHandler,
 * which is set from outside by setMainHandler. It sends FINISH_LOAD when the splash ends,
 * START_LOAD on every start, and ABORT_LOAD on back during the first showing.
 */
public class SplashScreen extends Activity
{

    private static final int STOPSPLASH = 0;
    
    /**
     * Static so it can be set before this activity exists; cleared after FINISH_LOAD, so later
     * events from this screen reach nobody until a new handler is set.
     */
    private static Handler mainHandler;
    private static final long SPLASHTIME = 3000;
    /**
     * Counts resumes across all instances; back sends ABORT_LOAD only while it equals 1, that is,
     * during the first resume of the first showing.
     */
    private static int NUM_CARICAMENTI = 0;
    DeviceInfo mDeviceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mDeviceInfo = new DeviceInfo();
        Resources resources = MyApplication.getAppContext().getResources();


        setContentView(R.layout.activity_splash_screen);
        Linkify.addLinks((TextView)findViewById(R.id.textLink), Linkify.ALL);

        TextView txtProducedBy = (TextView)findViewById(R.id.txtProducedBy);
        String ProducedByString = String.format(resources.getString(R.string.ProducedBy),mDeviceInfo.getVersionName());
        txtProducedBy.setText(ProducedByString);
        
        Message msg = new Message();
        msg.what = STOPSPLASH;
        // The delayed STOPSPLASH message on splashHandler ends the splash, with no separate timer
        // thread.
        splashHandler.sendMessageDelayed(msg, SPLASHTIME);


    }

    @Override
    public void onStart()
    {
        super.onStart();
        if(mainHandler!=null)
            mainHandler.sendEmptyMessage(Mappa.START_LOAD);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        NUM_CARICAMENTI++;
    }


    private Handler splashHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case STOPSPLASH:
                    // The handler is told the loading finished before it is cleared and the
                    // activity finished.
                    if(mainHandler!=null)
                        mainHandler.sendEmptyMessage(Mappa.FINISH_LOAD);
                    mainHandler = null;
                    SplashScreen.this.finish();

                    break;
            }
            super.handleMessage(msg);
        }

    };

    public static void setMainHandler(Handler h)
    {
        mainHandler = h;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            //Situazione backpressed: primo caricamento
            if(NUM_CARICAMENTI == 1) {
                if(mainHandler!=null)
                    mainHandler.sendEmptyMessage(Mappa.ABORT_LOAD);
            }
        }

        // The key still goes to the default handling after any abort message.
        return super.onKeyDown(keyCode, event);
    }
}
