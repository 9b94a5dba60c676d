/*
 * Base class for the activities shown here. It sets Explode window transitions from Lollipop on,
 * and below Lollipop it overrides the pending transition through reflection. It reports a
 * screen-tracking event on every resume, offers an empty click fallback for subclasses, and has a
 * not-finishing check that guards deferred UI work.
 */
package com.jv.bobby.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.transition.Explode;
import android.view.View;

import com.jv.bobby.utils.Analytics;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener
{
    @Override
    public void onCreate( Bundle savedInstanceState, PersistableBundle persistentState )
    {
        super.onCreate( savedInstanceState, persistentState );
    }

    protected void setupTransitions()
    {
        // Transitions are set only from Lollipop, where Explode exists. Enter and exit each get
        // their own Explode instance, both lasting 400 ms.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
        {
            Explode exitTransition = new Explode();
            exitTransition.setDuration( 400 );
            this.getWindow().setExitTransition( exitTransition );

            Explode enterTransition = new Explode();
            enterTransition.setDuration( 400 );
            this.getWindow().setEnterTransition( enterTransition );
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Uses the runtime subclass's simple name, so renaming a subclass changes the screen name
        // that is reported.
        Analytics.getInstance().trackScreen( this.getClass().getSimpleName() );
    }

    /**
     * Fallback for subclasses whose own onClick matches no view. It does nothing.
     */
    @Override
    public void onClick( View v )
    {
    }

    public void overrideTransition( int enterAnim, int exitAnim )
    {
        // Below Lollipop, overridePendingTransition is looked up by reflection and invoked on
        // this. From Lollipop on, the call does nothing and the window transitions from
        // setupTransitions apply. A failed lookup or invocation is only printed.
        if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP )
        {
            try
            {
                this.getClass().getMethod( "overridePendingTransition", int.class, int.class ).invoke( this, enterAnim, exitAnim );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    public boolean isActive()
    {
        // True until finish() has been called. It does not report whether the activity has already
        // been destroyed.
        return ( !this.isFinishing() );
    }
}
