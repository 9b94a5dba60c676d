/*
 * Settings screen with two switches and five seek bars that load their state from BobbyPreferences
 * and write changes back. Each bar runs from 0 to 100 but stands for a small set of limits.
 * getLimitIndex gives a bar's highest zero-based limit index, unscaleValue turns a stored limit
 * into a bar position, and onStopTrackingTouch snaps the released position to the nearest limit
 * and saves it. Stored limits are one-based, so 1 is subtracted before unscaling and added back
 * after scaling.
 */
package com.jv.bobby.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jv.bobby.R;
import com.jv.bobby.preferences.BobbyPreferences;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
    private SwitchCompat syntheticVoiceSwitch;
    private SwitchCompat notificationsSwitch;

    private SeekBar busSeekBar;
    private SeekBar tramSeekBar;
    private SeekBar metroSeekBar;
    private SeekBar bikeSeekBar;
    private SeekBar parkingSeekBar;

    private Toolbar toolbar;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.a_settings );

        this.setupTransitions();

        this.toolbar = ( Toolbar ) findViewById( R.id.Toolbar );
        this.toolbar.setNavigationIcon( R.drawable.picto_header_back );
        this.toolbar.setTitle( this.getResources().getString( R.string.TextSettings ) );

        this.setSupportActionBar( this.toolbar );
        this.getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        this.toolbar.setNavigationOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // The toolbar back arrow behaves like the system back button.
                onBackPressed();
            }
        } );

        BobbyPreferences bobbyPreferences = BobbyPreferences.getInstance();

        this.syntheticVoiceSwitch = ( SwitchCompat ) this.findViewById( R.id.SwitchCompatSyntheseVocal );
        // The listener is attached before setChecked, so when the stored value is true the initial
        // setChecked calls onCheckedChanged and writes that same value back. The notifications
        // switch below works the same way.
        this.syntheticVoiceSwitch.setOnCheckedChangeListener( this );
        this.syntheticVoiceSwitch.setChecked( bobbyPreferences.isVocalSynthesisEnabled() );

        this.notificationsSwitch = ( SwitchCompat ) this.findViewById( R.id.SwitchCompatNotifs );
        this.notificationsSwitch.setOnCheckedChangeListener( this );
        this.notificationsSwitch.setChecked( bobbyPreferences.isNotificationsEnabled() );

        // getLimitIndex compares against the bars assigned earlier, so keep this assignment order:
        // a bar that is not yet assigned would be null there.
        this.busSeekBar = ( SeekBar ) this.findViewById( R.id.SeekBarBus );
        this.busSeekBar.setOnSeekBarChangeListener( this );
        this.busSeekBar.setMax( 100 );
        // Example: a stored bus limit of 2 gives unscaleValue(1, 2, 100) = round(100 / 2) = 50.
        this.busSeekBar.setProgress( this.unscaleValue( bobbyPreferences.getBusLimit() - 1, this.getLimitIndex( this.busSeekBar ), this.busSeekBar.getMax() ) );

        this.tramSeekBar = ( SeekBar ) this.findViewById( R.id.SeekBarTram );
        this.tramSeekBar.setOnSeekBarChangeListener( this );
        this.tramSeekBar.setMax( 100 );
        this.tramSeekBar.setProgress( this.unscaleValue( bobbyPreferences.getTramLimit() - 1, this.getLimitIndex( this.tramSeekBar ), this.tramSeekBar.getMax() ) );

        this.metroSeekBar = ( SeekBar ) this.findViewById( R.id.SeekBarMetro );
        this.metroSeekBar.setOnSeekBarChangeListener( this );
        this.metroSeekBar.setMax( 100 );
        this.metroSeekBar.setProgress( this.unscaleValue( bobbyPreferences.getMetroLimit() - 1, this.getLimitIndex( this.metroSeekBar ), this.metroSeekBar.getMax() ) );

        this.bikeSeekBar = ( SeekBar ) this.findViewById( R.id.SeekBarBike );
        this.bikeSeekBar.setOnSeekBarChangeListener( this );
        this.bikeSeekBar.setMax( 100 );
        // Example: a stored bike limit of 5 gives unscaleValue(4, 7, 100) = round(400 / 7) =
        // round(57.14) = 57.
        this.bikeSeekBar.setProgress( this.unscaleValue( bobbyPreferences.getBikeLimit() - 1, this.getLimitIndex( this.bikeSeekBar ), this.bikeSeekBar.getMax() ) );

        this.parkingSeekBar = ( SeekBar ) this.findViewById( R.id.SeekBarParking );
        this.parkingSeekBar.setOnSeekBarChangeListener( this );
        this.parkingSeekBar.setMax( 100 );
        this.parkingSeekBar.setProgress( this.unscaleValue( bobbyPreferences.getParkingLimit() - 1, this.getLimitIndex( this.parkingSeekBar ), this.parkingSeekBar.getMax() ) );
    }

    @Override
    public void onCheckedChanged( CompoundButton button, boolean checked )
    {
        if ( button.getId() == this.syntheticVoiceSwitch.getId() )
        {
            BobbyPreferences.getInstance().setVocalSynthesisEnabled( checked );
        }
        else if ( button.getId() == this.notificationsSwitch.getId() )
        {
            BobbyPreferences.getInstance().setNotificationsEnabled( checked );
        }
    }

    /**
     * Nothing is saved while the thumb is dragged. Only the release is handled.
     */
    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
    }

    @Override
    public void onStartTrackingTouch( SeekBar seekBar )
    {
    }

    @Override
    public void onStopTrackingTouch( SeekBar seekBar )
    {
        // Example for the bus bar: a release at 63 gives round(63 × 2 / 100) = round(1.26) = 1,
        // which is saved as limit 2.
        int progress = this.scaleValue( seekBar.getProgress(), this.getLimitIndex( seekBar ), seekBar.getMax() );
        if ( seekBar.getId() == this.busSeekBar.getId() )
        {
            BobbyPreferences.getInstance().setBusLimit( progress + 1 );
        }
        else if ( seekBar.getId() == this.tramSeekBar.getId() )
        {
            BobbyPreferences.getInstance().setTramLimit( progress + 1 );
        }
        else if ( seekBar.getId() == this.metroSeekBar.getId() )
        {
            BobbyPreferences.getInstance().setMetroLimit( progress + 1 );
        }
        else if ( seekBar.getId() == this.bikeSeekBar.getId() )
        {
            BobbyPreferences.getInstance().setBikeLimit( progress + 1 );
        }
        else if ( seekBar.getId() == this.parkingSeekBar.getId() )
        {
            BobbyPreferences.getInstance().setParkingLimit( progress + 1 );
        }
        // The thumb snaps to the exact position of the chosen limit. In the bus example, 1
        // unscales to 50.
        seekBar.setProgress( this.unscaleValue( progress, this.getLimitIndex( seekBar ), seekBar.getMax() ) );

        String newLimit = this.getResources().getString( R.string.TextSettingsNewLimit );
        // The toast shows the one-based limit that was just saved.
        Toast.makeText( this, String.format( newLimit, progress + 1 ), Toast.LENGTH_SHORT ).show();
    }

    // Highest zero-based limit index selectable on the given seek bar
    private int getLimitIndex( SeekBar seekBar )
    {
        // The fallback of 3 covers any bar not listed below. The returned value is the count minus
        // one, so three limits give index 2 and eight give index 7.
        int result = 3;

        if ( seekBar.getId() == this.busSeekBar.getId() || seekBar.getId() == this.tramSeekBar.getId() || seekBar.getId() == this.metroSeekBar.getId() )
        {
            result = 3;
        }
        else if ( seekBar.getId() == this.bikeSeekBar.getId() )
        {
            result = 8;
        }
        else if ( seekBar.getId() == this.parkingSeekBar.getId() )
        {
            result = 8;
        }

        return result - 1;
    }

    private int scaleValue( int progress, int limitIndex, int seekBarMax )
    {
        // The product is computed as an int before the float cast and then rounded half up.
        // Progress 0 gives 0, and progress equal to seekBarMax gives limitIndex.
        return Math.round( (float) ( progress * limitIndex ) / seekBarMax );
    }

    private int unscaleValue( int progress, int limitIndex, int seekBarMax )
    {
        // This is the inverse of scaleValue. limitIndex must not be zero, and getLimitIndex only
        // returns 2 or 7. Round-trip example: bike index 4 unscales to 57, and scaling 57 gives
        // round(399 / 100) = 4 again.
        return  Math.round( (float) ( progress * seekBarMax ) / limitIndex );
    }
}
