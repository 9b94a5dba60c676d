/*
 * Hosts an alerts tab and a programs tab in a non-swipeable pager backed by TabsPagerAdapter, plus
 * a drawer whose entries onClick dispatches by view id. The toolbar switches between a back/delete
 * mode and a drawer-menu mode according to the selection count passed to updateHeader. Between
 * onResume and onPause the activity holds a refresh receiver and location listeners, and each
 * resume also re-schedules the alarm and refreshes the fragments. A refresh broadcast is posted to
 * the main-thread handler, which refreshes the fragment that currentPage selects. onDestroy saves
 * user and alert data through BobbyFiles.
 */
package com.jv.bobby.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jv.bobby.R;
import com.jv.bobby.adapter.TabsPagerAdapter;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.service.BobbyAlarmReceiver;
import com.jv.bobby.utils.AlarmScheduler;
import com.jv.bobby.utils.AppUtils;
import com.jv.bobby.utils.BobbyFiles;
import com.jv.bobby.utils.GeofenceManager;
import com.jv.bobby.utils.Navigator;
import com.jv.bobby.utils.PlayStoreUtils;
import com.jv.bobby.utils.ShareUtils;
import com.jv.bobby.view.NonSwipeableViewPager;
import com.jv.bobby.view.SlidingTabLayout;

public class HomeActivity extends BaseActivity implements LocationListener, ViewPager.OnPageChangeListener, View.OnClickListener
{
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private View settingsView;
    private View twitterView;
    private View facebookView;
    private View googlePlusView;
    private View mailView;
    private View contactView;
    private View rateView;
    private View followView;
    private View infosView;
    private TextView versionText;

    private NonSwipeableViewPager viewPager;
    /**
     * Both fragments are reached through this adapter: the toolbar menu, the back navigation, the
     * refresh receiver and page selection all use it.
     */
    private TabsPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;

    private Button addButton;
    /**
     * Number of tabs, passed unchanged to TabsPagerAdapter.
     */
    private int tabCount = 2;

    /**
     * Written only by onPageSelected. The refresh receiver reads it: 0 refreshes the alerts
     * fragment, and any other value refreshes the programs fragment.
     */
    private int currentPage;

    /**
     * Created in onCreate on the main thread. The refresh receiver posts to it, so the fragment
     * refresh runs in a later pass of the main thread's queue.
     */
    private Handler handler;

    /**
     * Registered in onResume and unregistered in onPause. The two calls must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private BroadcastReceiver refreshReceiver;
    
    /**
     * Can be null if the service is unavailable, which is why every use checks it first.
     */
    private LocationManager locationManager;

    @SuppressWarnings( "deprecation" )
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.a_home );

        this.setupTransitions();

        // Runs on every creation, including recreation after a configuration change.
        GeofenceManager.getInstance().requestRefreshAllGeofences();

        handler = new Handler();
        locationManager = ( LocationManager ) getSystemService( Context.LOCATION_SERVICE );

        this.toolbar = ( Toolbar ) findViewById( R.id.Toolbar );
        this.setSupportActionBar( this.toolbar );
        // The title starts blank, and updateHeader later writes the selected count here.
        this.getSupportActionBar().setTitle( "" );
        this.toolbar.setOnMenuItemClickListener( new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick( MenuItem item )
            {
                boolean result = false;
                // Only the delete action is handled. Returning false for any other item leaves it
                // to default handling.
                if ( item.getItemId() == R.id.MenuActionDelete )
                {
                    pagerAdapter.getMyProgramsFragment().deleteSelected();
                    result = true;
                }
                return result;
            }
        } );
        // The activity starts in back/delete mode and switches to drawer-menu mode only when
        // updateHeader is called with a count of zero or less.
        this.showBackNavigation();

        this.drawerLayout = ( DrawerLayout ) this.findViewById( R.id.DrawerLayout );
        this.settingsView = findViewById( R.id.LinearLayoutSettings );
        this.settingsView.setOnClickListener( this );
        this.twitterView = findViewById( R.id.TextViewTwitter );
        this.twitterView.setOnClickListener( this );
        this.facebookView = findViewById( R.id.TextViewFacebook );
        this.facebookView.setOnClickListener( this );
        this.googlePlusView = findViewById( R.id.TextViewGoogle );
        this.googlePlusView.setOnClickListener( this );
        this.mailView = findViewById( R.id.TextViewMail );
        this.mailView.setOnClickListener( this );
        this.contactView = findViewById( R.id.LinearLayoutContact );
        this.contactView.setOnClickListener( this );
        this.rateView = findViewById( R.id.LinearLayoutRate );
        this.rateView.setOnClickListener( this );
        this.followView = findViewById( R.id.LinearLayoutFollow );
        this.followView.setOnClickListener( this );
        this.infosView = findViewById( R.id.LinearLayoutInfos );
        this.infosView.setOnClickListener( this );

        this.versionText = ( TextView ) findViewById( R.id.TextViewBobbyVersion );
        this.versionText.setText( "Bobby 1.3.3" );

        // The refresh receiver treats page 0 as the alerts fragment, which matches the order of
        // these titles.
        CharSequence Titles[] = {
                this.getResources().getString( R.string.TextMyAlerts ),
                this.getResources().getString( R.string.TextMyPrograms )
        };

        this.pagerAdapter = new TabsPagerAdapter( this.getSupportFragmentManager(), Titles, this.tabCount );
        this.viewPager = ( NonSwipeableViewPager ) this.findViewById( R.id.ViewPager );
        this.viewPager.setAdapter( this.pagerAdapter );

        this.tabLayout = ( SlidingTabLayout ) this.findViewById( R.id.SlidingTabLayout );
        this.tabLayout.setDistributeEvenly( true );
        this.tabLayout.setCustomTabColorizer( new SlidingTabLayout.TabColorizer()
        {
            @Override
            public int getIndicatorColor( int position )
            {
                // Every position returns the same color, so both tab indicators look alike.
                return getResources().getColor( R.color.BobbyColorOrange2 );
            }
        });

        this.tabLayout.setViewPager( this.viewPager );
        // Page changes are heard through the tab layout, which forwards them to onPageSelected.
        this.tabLayout.setOnPageChangeListener( this );

        this.refreshReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive( Context context, Intent intent )
            {
                // isActive is checked on receipt and again inside the runnable, because finish()
                // can be called between posting and running.
                if ( isActive() )
                {
                    handler.post( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if ( isActive() )
                            {
                                if ( currentPage == 0 )
                                {
                                    pagerAdapter.getMyAlertsFragment().refresh();
                                }
                                else
                                {
                                    pagerAdapter.getMyProgramsFragment().refresh();
                                }
                            }
                        }
                    } );
                }
            }
        };

        this.addButton = ( Button ) this.findViewById( R.id.ButtonAdd );
        this.addButton.setOnClickListener( this );
    }

    /**
     * Clearing the menu before inflating keeps a single delete action after repeated calls. In
     * this mode the back arrow collapses program items and does not leave the activity.
     */
    private void showBackNavigation()
    {
        this.toolbar.getMenu().clear();
        this.toolbar.inflateMenu( R.menu.m_home_program_delete );
        this.toolbar.setBackgroundColor( this.getResources().getColor( R.color.BobbyColorGrey2 ) );
        this.getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        this.toolbar.setNavigationIcon( R.drawable.picto_header_back );
        this.toolbar.setNavigationOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                pagerAdapter.getMyProgramsFragment().collapseItems();
            }
        } );
    }

    /**
     * Clearing the menu removes the delete action, and the navigation icon now opens the left
     * drawer.
     */
    private void showMenuNavigation()
    {
        this.toolbar.getMenu().clear();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        this.toolbar.setBackgroundColor( this.getResources().getColor( R.color.BobbyColorBlue2 ) );
        this.toolbar.setNavigationIcon( R.drawable.picto_header_menu );
        this.toolbar.setNavigationOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                drawerLayout.openDrawer( Gravity.LEFT );
            }
        } );
    }

    private void openAddEventStep1()
    {
        Navigator.openAddEventStep1( this, R.anim.translate_right_1, R.anim.translate_right_2 );
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        // A task-created intent delivered to the running instance only shows a toast and is not
        // passed to super. Any other intent goes to super, including a null intent or one without
        // an action.
        if ( intent != null && intent.getAction() != null && intent.getAction().equals( "intent_action_task_created" ) )
        {
            Toast.makeText( this, this.getResources().getString( R.string.TextTaskCreated ), Toast.LENGTH_LONG ).show();
        }
        else
        {
            super.onNewIntent( intent );
        }
    }

    @Override
    public void onBackPressed()
    {
        // An open drawer is closed first, so the activity is left only by a back press made while
        // the drawer is closed.
        if ( this.drawerLayout.isDrawerOpen( Gravity.LEFT ) )
        {
            this.drawerLayout.closeDrawer( Gravity.LEFT );
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void finish()
    {
        // The fade is requested after super.finish, and overrideTransition applies it only below
        // Lollipop.
        super.finish();
        this.overrideTransition( R.anim.fade_in, R.anim.fade_out );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every resume re-schedules the receiver alarm. 21600000 ms (6 × 60 × 60 × 1000) is used
        // both as the offset from now and as the interval argument.
        AlarmScheduler.schedule( this, new Intent( this, BobbyAlarmReceiver.class ), System.currentTimeMillis() + 21600000L, 21600000L ); // 6 Hours

        if ( this.locationManager != null )
        {
            // A provider is requested only if the device lists it, with a minimum of 2000 ms and 0
            // metres between updates.
            if ( this.locationManager.getAllProviders().contains( LocationManager.GPS_PROVIDER ) == true )
            {
                this.locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 2000, 0, this );
            }

            if ( this.locationManager.getAllProviders().contains( LocationManager.NETWORK_PROVIDER ) == true )
            {
                this.locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 2000, 0, this );
            }
        }
        this.registerReceiver( this.refreshReceiver, new IntentFilter( "intent_action_refresh_ui" ) );

        // Fragments are refreshed on every return to the screen, not only on the first show.
        if ( this.pagerAdapter != null )
        {
            this.pagerAdapter.refreshFragments();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if ( this.locationManager != null )
        {
            // Every pause stops location updates and the refresh receiver, matching what onResume
            // started.
            this.locationManager.removeUpdates( this );
        }
        this.unregisterReceiver( this.refreshReceiver );
    }

    @Override
    protected void onDestroy()
    {
        // Both saves run before super.onDestroy. The application object is cast to Bobby, so the
        // app's application class must be Bobby.
        BobbyFiles.saveUser( ( Bobby ) this.getApplication() );
        BobbyFiles.saveAlerts( ( Bobby ) this.getApplication() );
        super.onDestroy();
    }

    @Override
    public void onLocationChanged( Location loc )
    {
        // Stop listening after the first location update
        if ( this.locationManager != null )
        {
            // The received location is not read. Updates from both providers stop here until the
            // next onResume requests them again.
            this.locationManager.removeUpdates( this );
        }
    }

    @Override
    public void onProviderDisabled( String provider )
    {
    }

    @Override
    public void onProviderEnabled( String provider )
    {
    }

    @Override
    public void onStatusChanged( String provider, int status, Bundle extras )
    {
    }

    @Override
    public void onPageScrollStateChanged( int state )
    {
    }

    @Override
    public void onPageScrolled( int position, float offset, int offsetPixel )
    {
    }

    @Override
    public void onPageSelected( int position )
    {
        // currentPage is stored before the refresh, so a refresh broadcast that arrives later
        // targets the newly selected tab.
        this.currentPage = position;

        if ( this.pagerAdapter != null )
        {
            this.pagerAdapter.refreshFragments();
        }
    }

    /**
     * Example: a count of 3 shows back/delete mode titled "3", while 0 or a negative count shows
     * drawer-menu mode with a blank title.
     */
    public void updateHeader( int selectedMarkerCount )
    {
        if ( selectedMarkerCount > 0 )
        {
            this.showBackNavigation();
            this.getSupportActionBar().setTitle( "" + selectedMarkerCount );
        }
        else
        {
            this.showMenuNavigation();
            this.getSupportActionBar().setTitle( "" );
        }
    }

    @Override
    public void onClick( View view )
    {
        // Views are matched by id against each stored view in turn. An id that matches none falls
        // through to BaseActivity.onClick, which does nothing.
        if ( view.getId() == this.addButton.getId() )
        {
            this.openAddEventStep1();
        }
        else if ( view.getId() == this.settingsView.getId() )
        {
            Navigator.openSettings( this );
        }
        else if ( view.getId() == this.twitterView.getId() )
        {
            String message = this.getResources().getString( R.string.TextShareTwitterMessage );
            String file = "";
            // The share image is addressed as an android.resource URI built from this package's
            // name.
            String image = "android.resource://" + this.getPackageName() + "/drawable/2130837628";
            try
            {
                ShareUtils.shareOnTwitter( this, file, message, image );
            }
            catch ( Exception exception )
            {
                exception.printStackTrace();
                Toast.makeText( this.getApplicationContext(), "shareTwitter KO", Toast.LENGTH_SHORT ).show();
            }
        }
        else if ( view.getId() == this.facebookView.getId() )
        {
            // The store id is parsed from a string resource outside the try, so a non-numeric
            // resource value throws NumberFormatException here.
            String message = AppUtils.getGooglePlayUrl( this, Integer.valueOf( this.getResources().getString( R.string.ConfigStoreId ) ).intValue() );
            try
            {
                ShareUtils.shareOnFacebook( this, message );
            }
            catch ( Exception exception )
            {
                exception.printStackTrace();
                Toast.makeText( this.getApplicationContext(), "shareFacebook KO", Toast.LENGTH_SHORT ).show();
            }
        }
        else if ( view.getId() == this.googlePlusView.getId() )
        {
            String subject = this.getResources().getString( R.string.TextShareGooglePlusSubject );
            String message = this.getResources().getString( R.string.TextShareGooglePlusMessage );
            String image = "android.resource://" + this.getPackageName() + "/drawable/2130837628";
            try
            {
                ShareUtils.shareOnGooglePlus( this, subject, message, image );
            }
            catch ( Exception exception )
            {
                exception.printStackTrace();
                Toast.makeText( this.getApplicationContext(), "shareTwitter KO", Toast.LENGTH_SHORT ).show();
            }
        }
        else if ( view.getId() == this.mailView.getId() )
        {
            String subject = this.getResources().getString( R.string.TextShareMailSubject );
            String message = this.getResources().getString( R.string.TextShareMailMessage );
            String attachmentUrl = "android.resource://" + this.getPackageName() + "/drawable/2130837628";
            try
            {
                // An empty recipient array is passed, so no recipient is filled in.
                ShareUtils.sendEmail( this, new String[] { }, subject, message, attachmentUrl );
            }
            catch ( Exception exception )
            {
                exception.printStackTrace();
                Toast.makeText( this.getApplicationContext(), "shareEmail KO", Toast.LENGTH_SHORT ).show();
            }
        }
        else if ( view.getId() == this.contactView.getId() )
        {
            String appVersion = "1.3.3";
            String androidVersion = android.os.Build.VERSION.RELEASE;
            String deviceInfo = AppUtils.getDeviceInfo();
            // The support message format receives three arguments in this order: app version,
            // Android release and device info.
            String message = String.format( this.getResources().getString( R.string.TextEmailSupportMessage ), appVersion, androidVersion, deviceInfo );
            String subject = this.getResources().getString( R.string.TextEmailSupportSubject );
            try
            {
                // The support mail goes to the single address from resources and has no
                // attachment.
                ShareUtils.sendEmail( this, new String[] { this.getResources().getString( R.string.TextEmailSupportEmail ) }, subject, message, null );
            }
            catch ( Exception exception )
            {
                exception.printStackTrace();
                Toast.makeText( this.getApplicationContext(), "shareEmail KO", Toast.LENGTH_SHORT ).show();
            }
        }
        else if ( view.getId() == this.rateView.getId() )
        {
            // Opens the store listing for this app's own package name.
            PlayStoreUtils.openPlayStore( this, this.getPackageName() );
        }
        else if ( view.getId() == this.followView.getId() )
        {
            // The web address is handed to whatever app handles ACTION_VIEW for it, and the same
            // applies to the entry below.
            Intent i = new Intent( Intent.ACTION_VIEW );
            i.setData( Uri.parse( "https://twitter.com/example_account" ) );
            startActivity( i );
        }
        else if ( view.getId() == this.infosView.getId() )
        {
            Intent i = new Intent( Intent.ACTION_VIEW );
            i.setData( Uri.parse( "http://blog.example/?view=magazine" ) );
            startActivity( i );
        }
        else
        {
            super.onClick( view );
        }
    }
}
