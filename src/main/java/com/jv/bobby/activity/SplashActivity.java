/*
 * Splash screen that fades its text in over 1500 ms, records which notification action opened the
 * app, and after 2000 ms finishes and opens the home screen. The delay runs through a Handler
 * built in the constructor, where a message with what 0 triggers goToMainScreen. onDestroy removes
 * pending 0 messages, so a screen destroyed during the delay does not navigate.
 */
package com.jv.bobby.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.jv.bobby.R;
import com.jv.bobby.utils.Analytics;
import com.jv.bobby.utils.Navigator;

public class SplashActivity extends BaseActivity
{
    private TextView splashText;
    private Handler delayHandler;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread for activities the platform creates, so handleMessage runs on the UI thread.
     */
    @SuppressLint( "HandlerLeak" )
    public SplashActivity() {
        this.delayHandler = new Handler()
        {
            @Override
            public void handleMessage( Message message )
            {
                // Only what 0 leads to navigation, and every other message is ignored.
                switch ( message.what )
                {
                    case 0:
                        goToMainScreen();
                        break;
                    default:
                        break;
                }
                super.handleMessage( message );
            }
        };
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.a_splash );

        this.setupTransitions();

        this.splashText = ( TextView ) this.findViewById( R.id.TextViewSplash );

        // The fade runs alpha from fully transparent (0.0) to fully opaque (1.0).
        AlphaAnimation fadeIn = new AlphaAnimation ( 0.0f , 1.0f ) ;

        fadeIn.setDuration( 1500 );

        fadeIn.setAnimationListener( new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart( Animation animation )
            {
                splashText.setVisibility( View.VISIBLE );
            }

            @Override
            public void onAnimationEnd( Animation animation )
            {

            }

            @Override
            public void onAnimationRepeat( Animation animation )
            {

            }
        } );

        this.splashText.startAnimation( fadeIn );
        Message message = new Message();
        message.what = 0;
        // Sent after the fade starts, so navigation happens 2000 ms after onCreate no matter how
        // the intent is handled below, unless the screen is destroyed first.
        this.delayHandler.sendMessageDelayed( message, 2000 );

        // Each recognised action records exactly one Open Push event, labelled with its
        // notification type. A missing intent, a missing action or any other action records
        // nothing.
        if ( this.getIntent() != null && this.getIntent().getAction() != null )
        {
            String action = this.getIntent().getAction();
            if ( action.equals( "INTENT_ACTION_OPEN_NOTIFICATIONS_BIKE" ) )
            {
                Analytics.getInstance().trackEvent( "Notification", "Open Push", "Bike" );
            }
            else if ( action.equals( "INTENT_ACTION_OPEN_NOTIFICATIONS_BUS" ) )
            {
                Analytics.getInstance().trackEvent( "Notification", "Open Push", "Bus" );
            }
            else if ( action.equals( "INTENT_ACTION_OPEN_NOTIFICATIONS_MAIL" ) )
            {
                Analytics.getInstance().trackEvent( "Notification", "Open Push", "Mail" );
            }
            else if ( action.equals( "INTENT_ACTION_OPEN_NOTIFICATIONS_METRO" ) )
            {
                Analytics.getInstance().trackEvent( "Notification", "Open Push", "Metro" );
            }
            else if ( action.equals( "INTENT_ACTION_OPEN_NOTIFICATIONS_PARKING" ) )
            {
                Analytics.getInstance().trackEvent( "Notification", "Open Push", "Parking" );
            }
            else if ( action.equals( "INTENT_ACTION_OPEN_NOTIFICATIONS_SMS" ) )
            {
                Analytics.getInstance().trackEvent( "Notification", "Open Push", "SMS" );
            }
            else if ( action.equals( "INTENT_ACTION_OPEN_NOTIFICATIONS_TRAFFIC" ) )
            {
                Analytics.getInstance().trackEvent( "Notification", "Open Push", "Traffic" );
            }
            else if ( action.equals( "INTENT_ACTION_OPEN_NOTIFICATIONS_TRAM" ) )
            {
                Analytics.getInstance().trackEvent( "Notification", "Open Push", "Tram" );
            }
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // A screen left or recreated during the delay drops its pending navigation.
        this.delayHandler.removeMessages( 0 );
        super.onDestroy();
    }

    private void goToMainScreen()
    {
        // The splash finishes before the home screen opens, so back from home does not return
        // here. The two fade animations are passed on to Navigator.
        this.finish();
        Navigator.openHome( this, null, R.anim.fade_in, R.anim.fade_out );
    }
}
