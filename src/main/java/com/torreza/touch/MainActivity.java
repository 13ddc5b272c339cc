/*
 * Runs a flashlight screen: a vertical drag on the light switch arms the light, a roller sets a
 * count from -1 to 9, and a timer task polls that count every 16 ms to keep the torch lit (0),
 * blink (1 to 9) or play SOS (-1). Torch changes go through turnOnFlashLight and
 * turnOffFlashLight, which share the camera and take the activity's lock; onPause takes the same
 * lock to release it. The screen also shows a map that follows location updates, a compass, a
 * sound toggle kept in SharedPreferences, and ads. onResume starts the timer, compass and location
 * updates, and onPause stops them.
 */
package com.torreza.touch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.precisosol.infinitescrollview.MyCloneableView;
import com.precisosol.infinitescrollview.PSInfiniteScrollView;
import com.precisosol.infinitescrollview.PSSize;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.RevMobUserGender;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.internal.RMLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	
	// Sounds constants
	public static int SWITCH_BUTTON_SOUND_ID = 0;
	/**
	 * These hold the IDs returned by pool.load in onCreate and stay 0 until then; the two button
	 * IDs come from the same raw file.
	 */
	public static int LIGHT_BUTTON_SOUND_ID = 0;
	public static int ROLLER_BUTTON_SOUND_ID = 0;
	/**
	 * A currentCount value, not a sound ID: flashTimerWork plays the SOS pattern when the count
	 * equals it.
	 */
	public static final int ROLLER_SOS_ID = -1;
	
	// Store persistance user data
	private SharedPreferences preferences;
	
	// Sound pool to play sounds
	private SoundPool pool;
	
	// Roller view
	private RelativeLayout roller;
	
	// Flash count indicator
	private int currentCount = 0;
		
	// Objects on main view	
	private RelativeLayout lightButtonBot;
	/**
	 * Exactly one of the bottom and top switch views is visible; the top one showing means the
	 * light is armed, and turnOnFlashLight does nothing while it is GONE.
	 */
	private RelativeLayout lightButtonTop;
	/**
	 * The On/Off images show the torch state, and turnOffFlashLight treats a hidden On image as
	 * "already off" and returns early.
	 */
	private ImageView lightButtonTopOff;
	private ImageView lightButtonTopOn;	
	private TextView flashCount;
	private Button worldButton;
	private Button relocateButton;
	private Button zoomInButton;
	private Button zoomOutButton;
	private Button soundOnButton;
	private Button soundOffButton;
	
	private GoogleMap map;
	private Compass compass;
	private LocationManager locationManager;
	protected Marker marker;
	
	// Camera
	private Camera camera = null;
    /**
     * Re-read from the camera before each change, so it never carries stale settings between
     * calls.
     */
    private Parameters parameters;
        
	//Flashlight
    private SurfaceHolder surfaceHolder;

	// Timer responsible for flashing
	private Timer flashTimer;	
	
	//Admob
	private InterstitialAd interstitialAd;
	private AdRequest adrequest;
	
	// Called when the application is created.  Initialize ad units. 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        // The banner is created later, in the listener's session-started callback.
        revmob = RevMob.startWithListener(this, revmobListner);
            
        // Restore data
        preferences = getSharedPreferences("twisted_led_flashlight", Context.MODE_PRIVATE);
        // Defaults are written only when a key is missing, so a user's earlier choice survives
        // restarts.
        if (!preferences.contains("is_sound_on")) {
        	preferences.edit().putBoolean("is_sound_on", true).commit();
        }
        if (!preferences.contains("roller_index")) {
			preferences.edit().putInt("roller_index", 0).commit();
        }
        
        setContentView(R.layout.activity_main);
        
        // Create an ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad request.
		adrequest = new AdRequest.Builder().build();
		interstitialAd
				.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						// The interstitial is shown as soon as it finishes loading.
						interstitialAd.show();
					}
				});

		 // Begin loading your interstitial.
		interstitialAd.loadAd(adrequest);
        // A second copy of the layout is inflated and set as content; every findViewById below
        // resolves against this copy.
        View mainView = getLayoutInflater().inflate(R.layout.activity_main, null);        
        // Posted so onLayoutInflate runs after the first layout pass, when the anchor views' getX
        // values are set.
        mainView.post(new Runnable() {
			@Override
			public void run() {
				onLayoutInflate();				
			}
		});   
        setContentView(mainView);
        map = ((MapView) findViewById(R.id.map)).getMap();
        
        // Surface
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_surface)).getHolder();
        
        // Sounds
        pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        SWITCH_BUTTON_SOUND_ID = pool.load(this, R.raw.button, 1);
        LIGHT_BUTTON_SOUND_ID = pool.load(this, R.raw.button, 2);
        ROLLER_BUTTON_SOUND_ID = pool.load(this, R.raw.roller, 2);
        
        ledbtn = (Button) findViewById(R.id.button1);
        soundOnButton = (Button) findViewById(R.id.sound_button_on);
        soundOffButton = (Button) findViewById(R.id.sound_button_off);
        
        // The sound button shown matches the saved preference; each button hides itself and shows
        // the other on click.
        if (preferences.getBoolean("is_sound_on", true)) {
        	soundOnButton.setVisibility(View.VISIBLE);
        	soundOffButton.setVisibility(View.GONE);
        } else {
        	soundOffButton.setVisibility(View.VISIBLE);
        	soundOnButton.setVisibility(View.GONE);
        }
        
        soundOnButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundOffButton.setVisibility(View.VISIBLE);
				soundOnButton.setVisibility(View.GONE);
				// The play calls read this preference each time, so the change takes effect on the
				// next sound.
				preferences.edit().putBoolean("is_sound_on", false).commit();
			}
		});
        
        soundOffButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundOnButton.setVisibility(View.VISIBLE);
				soundOffButton.setVisibility(View.GONE);
				preferences.edit().putBoolean("is_sound_on", true).commit();
			}
		});
        worldButton = (Button) findViewById(R.id.button_world);
        // The map controls stay invisible until the first location fix, when onLocationChanged
        // shows them.
        worldButton.setVisibility(View.INVISIBLE);
        worldButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cycle through the map types
				switch(map.getMapType()) {
				case GoogleMap.MAP_TYPE_NORMAL:
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					break;
					
				case GoogleMap.MAP_TYPE_SATELLITE:
					map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					break;
					
				case GoogleMap.MAP_TYPE_TERRAIN:
					map.setMapType(GoogleMap.MAP_TYPE_HYBRID);				
					break;
					
				case GoogleMap.MAP_TYPE_HYBRID:
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					break;
					
				default:
					break;
				}
			}
		});
        
        relocateButton = (Button) findViewById(R.id.button_relocate);
        relocateButton.setVisibility(View.INVISIBLE);
        relocateButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Uses the last fix stored by onLocationChanged, which sets the location field
				// before it makes this button visible.
				LatLng location = new LatLng(MainActivity.this.location.getLatitude(), MainActivity.this.location.getLongitude());
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
			}
		});
        
        zoomInButton = (Button) findViewById(R.id.button_zoom_in);
        zoomInButton.setVisibility(View.INVISIBLE);
        zoomInButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				map.animateCamera(CameraUpdateFactory.zoomBy(1));
			}
		});

        zoomOutButton = (Button) findViewById(R.id.button_zoom_out);
        zoomOutButton.setVisibility(View.INVISIBLE);
        zoomOutButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				map.animateCamera(CameraUpdateFactory.zoomBy(-1));
			}
		});

        // Scroller
        ImageView hackItem = (ImageView) findViewById(R.id.hack_item);
        // Measuring with 0 (unspecified) specs gives the image's natural size, which becomes the
        // size of each roller item; the template image is then hidden.
        hackItem.measure(0, 0);
        PSInfiniteScrollView scroller = new PSInfiniteScrollView(this,
        		new PSSize(hackItem.getMeasuredWidth(), hackItem.getMeasuredHeight()));        
        hackItem.setVisibility(View.GONE);
        // Builds 21 identical roller pieces with view IDs 20 to 40 and tags 0 to 20.
        for (int i = 0; i < 21; ++i) {        	                	
        	MyCloneableView item = new MyCloneableView(this);        	
			item.setId(i + 20);                
        	item.setImageResource(R.drawable.roller_piece);
        	item.setScaleType(ScaleType.MATRIX);
        	item.setTag(i);         
        	
        	scroller.addItem(item);        	
		}
        roller = (RelativeLayout) findViewById(R.id.roller);        
        roller.addView(scroller);
        
        flashCount = (TextView) findViewById(R.id.flash_count);
        flashCount.setText(String.valueOf(currentCount));
        
        // Grab references
        lightButtonBot = (RelativeLayout) findViewById(R.id.light_button_bot);
        lightButtonTop = (RelativeLayout) findViewById(R.id.light_button_top);        
        lightButtonTopOff = (ImageView) findViewById(R.id.light_button_top_off);
        lightButtonTopOn = (ImageView) findViewById(R.id.light_button_top_on);

        // Records the finger's Y on down. On move, a drag of more than 5 dp (5 × density pixels,
        // e.g. 10 px at density 2) upward arms the switch, and the same distance downward disarms
        // it and turns the torch off. Returning true keeps move events coming to this view.
        lightButtonBot.setOnTouchListener(new OnTouchListener() {
			float y = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					y = event.getY(0);
					
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					float fingerY = event.getY(0);				
					// The visibility checks let each branch fire only from the opposite state, and
					// resetting y to the finger means a further toggle needs another 5 dp from
					// that point.
					if (y - fingerY > 5 * getResources().getDisplayMetrics().density && lightButtonTop.getVisibility() == View.GONE) {
						y = fingerY;
						lightButtonBot.setVisibility(View.GONE);
						lightButtonTop.setVisibility(View.VISIBLE);
						if (preferences.getBoolean("is_sound_on", true)) {
							pool.play(LIGHT_BUTTON_SOUND_ID, 1, 1, 1, 0, 1);
						}
						// Arming only changes the visuals; the torch itself is lit by the timer
						// task on its next tick.
						ledbtn.setBackgroundResource(R.drawable.ledon);
					} else if (fingerY - y > 5 * getResources().getDisplayMetrics().density && lightButtonBot.getVisibility() == View.GONE) {
						y = fingerY;
						lightButtonTop.setVisibility(View.GONE);
						lightButtonBot.setVisibility(View.VISIBLE);
						if (preferences.getBoolean("is_sound_on", true)) {
							pool.play(LIGHT_BUTTON_SOUND_ID, 1, 1, 1, 0, 1);
						}
						turnOffFlashLight();
						ledbtn.setBackgroundResource(R.drawable.led);
					}
					break;
				}
				}
				return true;  
			}
		});
        
        sosbtnon=(ImageView)findViewById(R.id.sosbtnon);
        sosbtnon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Resets the count to 0, which the timer runs as a steady light, and swaps back to
				// the plain SOS image; the count text is not updated here.
				currentCount =0;
				if (currentCount ==0){
				sosbtn.setVisibility(View.VISIBLE);
				sosbtnon.setVisibility(View.INVISIBLE);
				sosbtn.setBackgroundResource(R.drawable.sos);
				
				}
			}
		});
        sosbtn=(ImageView)findViewById(R.id.sosbtn);
        sosbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Sets the count to -1 so the timer's next tick plays the SOS pattern.
				currentCount =ROLLER_SOS_ID;
				if (currentCount ==ROLLER_SOS_ID){
				sosbtn.setVisibility(View.INVISIBLE);
				sosbtnon.setVisibility(View.VISIBLE);
				sosbtn.setBackgroundResource(R.drawable.soson);
				}
			}
		});
        // Same drag logic as the bottom view's listener, so the drag works whichever view is
        // showing.
        lightButtonTop.setOnTouchListener(new OnTouchListener() {

			float y = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					y = event.getY(0);
					
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					float fingerY = event.getY(0);				
					if (y - fingerY > 5 * getResources().getDisplayMetrics().density && lightButtonTop.getVisibility() == View.GONE) {
						y = fingerY;
						lightButtonBot.setVisibility(View.GONE);
						lightButtonTop.setVisibility(View.VISIBLE);
						if (preferences.getBoolean("is_sound_on", true)) {
							pool.play(LIGHT_BUTTON_SOUND_ID, 1, 1, 1, 0, 1);
						}
						ledbtn.setBackgroundResource(R.drawable.ledon);
					} else if (fingerY - y > 5 * getResources().getDisplayMetrics().density && lightButtonBot.getVisibility() == View.GONE) {
						y = fingerY;
						lightButtonTop.setVisibility(View.GONE);
						lightButtonBot.setVisibility(View.VISIBLE);
						if (preferences.getBoolean("is_sound_on", true)) {
							pool.play(LIGHT_BUTTON_SOUND_ID, 1, 1, 1, 0, 1);
						}
						turnOffFlashLight();
						ledbtn.setBackgroundResource(R.drawable.led);
					}
					break;
				}
				}
				return true; 
			}

			
		});
        
        // The compass drives the arrow image; start and stop are tied to the lifecycle methods
        // below.
        compass = new Compass(this);
        compass.setArrowView((ImageView) findViewById(R.id.compass));
        
    }
    RevMob revmob;
    RevMobBanner banner;
    
    ImageView sosbtn,sosbtnon;
 
    Button ledbtn;
    
    /**
     * Gives the ad SDK fixed targeting values and the last known location, preferring GPS over
     * network. It runs on every location fix, and any exception, such as a missing location
     * permission, is only logged.
     */
    void fillUserInfo() {
    	revmob.setUserGender(RevMobUserGender.UNDEFINED);
    	revmob.setUserAgeRangeMin(18);
    	revmob.setUserAgeRangeMax(75);
    	revmob.setUserBirthday(new GregorianCalendar(1990, 11, 12));
    	ArrayList<String> interests = new ArrayList<String>();
    	interests.add("mobile");
    	interests.add("Android");
    	interests.add("apps");
    	revmob.setUserInterests(interests);
    	
    	try {	    	
	    	LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	    	Location gpsLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    	Location networkLoc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    	if (gpsLoc != null) {
	    		revmob.setUserLocation(gpsLoc.getLatitude(), gpsLoc.getLongitude(), gpsLoc.getAccuracy());
	    	} else if (networkLoc != null) {
	    		revmob.setUserLocation(networkLoc.getLatitude(), networkLoc.getLongitude(), networkLoc.getAccuracy());
	    	}
    	} catch (Exception e) {
    		RMLog.d("Unable to get the location data");
    	}
    }
    
    private RevMobAdsListener revmobListner = new RevMobAdsListener() {		
		@Override		
		public void onRevMobSessionNotStarted(String message) {}
		
		@Override
		public void onRevMobSessionIsStarted() {
		    // The view change is posted with runOnUiThread because views may only be touched on
		    // the UI thread.
		    banner = revmob.createBanner(MainActivity.this, revmobListner);
		    runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ViewGroup l = (ViewGroup) findViewById(R.id.banner);
					l.addView(banner);
				}
			});
		}
		
		@Override
		public void onRevMobEulaWasRejected() {}
		
		@Override
		public void onRevMobEulaWasAcceptedAndDismissed() {}
		
		@Override
		public void onRevMobEulaIsShown() {}
		
		@Override
		public void onRevMobAdReceived() {}
		
		@Override
		public void onRevMobAdNotReceived(String message) {}
		
		@Override
		public void onRevMobAdDisplayed() {}
		
		@Override
		public void onRevMobAdDismiss() {}
		
		@Override
		public void onRevMobAdClicked() {}
	};
	
	public void loadBannerAd() {
    
    }
	
	public void showBannerAd() {
    }
    
    /**
     * Checks the availability of the hardware features, Torch
     * 
     * @return Returns true, if the device flash light is available.
     */
    public Boolean isFlashLightAvailable() {
    	return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
    
    /**
     * Set by turnOnFlashLight and cleared by turnOffFlashLight; the timer reads it so steady mode
     * does not relight the torch on every tick.
     */
    boolean isFlashLightOn = false;
    /**
     * Turns on the device flash light, if available.
     */
    public synchronized void turnOnFlashLight() {
    	// A disarmed switch makes every timer tick a no-op here.
    	if (lightButtonTop.getVisibility() == View.GONE) {
    		return;
    	}
    	// Reset first; the lock is reentrant, so this nested synchronized call on the same thread
    	// does not block.
    	turnOffFlashLight();
    	if (isFlashLightAvailable()) {
    		// The camera is opened lazily, once, and kept open until onPause releases it; the
    		// preview runs on the layout's preview surface before torch mode is set.
    		if (camera == null) {
	    		try {
	    			camera = Camera.open();
	    		} catch (RuntimeException e) {
	    			// Another app holds the camera. The next timer tick tries again.
	    			return;
	    		}
	    		try {
					camera.setPreviewDisplay(surfaceHolder);
				} catch (IOException e) {					
					e.printStackTrace();
				}
	    		camera.startPreview();
    		}
    		
    		// Torch mode is applied on every call, even when the camera was already open.
    		parameters = camera.getParameters();
    		parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
    		camera.setParameters(parameters);
    	}
    	// Callers include the timer thread, so the image swap is posted to the UI thread.
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				lightButtonTopOn.setVisibility(View.VISIBLE);
	    		lightButtonTopOff.setVisibility(View.GONE);
			}
		});
    	// Set even when the device has no flash, so steady mode does not retry on every tick.
    	isFlashLightOn = true;
    }

    /**
     * Turns off the device flash light, if available.
     */
    public synchronized void turnOffFlashLight() {
    	// The early return also skips clearing isFlashLightOn.
    	if (lightButtonTopOn.getVisibility() == View.GONE) {
    		return;
    	}
    	
    	if (camera != null) {
	    	parameters = camera.getParameters();
	    	// Writes parameters back only when the torch is actually on.
	    	if (parameters.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
	    		parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
	    		camera.setParameters(parameters);
	    	}
    	}
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
	    		lightButtonTopOn.setVisibility(View.GONE);
	    		lightButtonTopOff.setVisibility(View.VISIBLE);
			}
		});
    	
    	isFlashLightOn = false;
    }
    
    /**
     * Called on Main View Layout Inflated
     */
    private void onLayoutInflate() {
        // Stretches the main layout to the background image's natural size, then scales it
        // horizontally so that width spans the gap between the two corner anchors; for example,
        // anchors 900 px apart and a 1200 px background give scaleX 0.75.
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);        
    	ImageView background = (ImageView) findViewById(R.id.background);
    	View bottomRightCornerAnchor =  findViewById(R.id.bottom_right_corner);
    	// Valid only after layout, which is why this method is posted from onCreate.
    	float requiredWidth = bottomRightCornerAnchor.getX() - findViewById(R.id.top_left_corner).getX();
    	background.measure(0, 0);
    	mainLayout.measure(0, 0);
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainLayout.getLayoutParams(); 
    	params.width = background.getMeasuredWidth();
    	params.height = background.getMeasuredHeight();    	    	
    	mainLayout.setLayoutParams(params);    	
    	mainLayout.setScaleX(requiredWidth / background.getMeasuredWidth());
    	mainLayout.setPivotY(1.0f);
    }
    
    protected Location location;
    LocationListener locationListner = new LocationListener() {		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras){}
        
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onLocationChanged(Location loc) {
			// Stored for the relocate button; the map then zooms to level 16 on the new point.
			location = loc;
			LatLng location = new LatLng(loc.getLatitude(), loc.getLongitude());
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
			// The map controls are revealed on the first fix and stay visible afterwards.
			relocateButton.setVisibility(View.VISIBLE);
			zoomInButton.setVisibility(View.VISIBLE);
			zoomOutButton.setVisibility(View.VISIBLE);
			worldButton.setVisibility(View.VISIBLE);
			fillUserInfo();
       }
	};
     
    /**
     * Registers the same listener with every enabled provider (network and/or GPS) for updates at
     * least 5000 ms and 10 m apart. If neither provider is enabled, no fix arrives and the map
     * controls stay hidden.
     */
    private void updateMapLocation() {
    	locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    	boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    	if (network_enabled) {
    		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, locationListner);    		
    	}
    	if (gps_enabled) {
    		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListner);
    	}
    }
    
    /**
     * Keeps the count within -1..9: 0 plus a jump of -1 gives -1 (SOS), a further -1 gives -2,
     * which wraps to 9, and 9 plus 1 gives 10, which wraps to 0. The display shows the raw number,
     * including "-1".
     */
    public void onScrollerStepped(int jump) {        
        currentCount += jump;
        if (currentCount <= -2) {
        	currentCount = 9;
        } else if (currentCount > 9) {
        	currentCount = 0;
        }
        flashCount.setText(String.valueOf(currentCount));
        if (preferences.getBoolean("is_sound_on", true)) {
        	pool.play(ROLLER_BUTTON_SOUND_ID, 1, 1, 1, 0, 1);        
        }
        // Clears the calling thread's interrupt flag.
        Thread.interrupted();
    }
    
    /**
     * The 16 ms schedule is fixed-delay and runs on a single Timer thread, so a long blink or SOS
     * run simply delays the next tick.
     */
    public class FlashTimerTask extends TimerTask {
    	
    	public FlashTimerTask() {
    		super();    		    		    
    	}
    	
    	public synchronized void flashTimerWork() {    		    		    		
    		// Read once, so a roller change in the middle of a cycle cannot mix two modes.
    		int count = currentCount;
			if (lightButtonTop.getVisibility() != View.GONE) {
	    		if (count > 0) {
	    			// The light stays on for delay ms and off for delay ms, so a count of n gives
	    			// n flashes every 4 seconds; for example, a count of 4 gives 500 ms on and 500
	    			// ms off.
	    			int delay = 2000 / count; 
	    			turnOnFlashLight();
	    			try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    			turnOffFlashLight();
	    			try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
	    		// Steady mode lights the torch only when the flag says it is off.
	    		if (count == 0 && !isFlashLightOn) {	    			
	    			turnOnFlashLight();
	    		}
	    		// SOS pattern: three short, three long, three short
	    		if (count  == ROLLER_SOS_ID) {
	    			try {
	    				// Short pulses and gaps last 222 ms and long pulses 1000 ms, with a 2000
	    				// ms pause at the end; one full pattern takes 14 × 222 + 5000 = 8108 ms.
	    				int delay = 222;
		    			turnOnFlashLight();
		    			Thread.sleep(delay);
		    			turnOffFlashLight();
		    			Thread.sleep(delay);
		    			turnOnFlashLight();
		    			Thread.sleep(delay);
		    			turnOffFlashLight();
		    			Thread.sleep(delay);	
		    			turnOnFlashLight();
		    			Thread.sleep(delay);
		    			turnOffFlashLight();
		    			Thread.sleep(delay);
		    			turnOnFlashLight();
		    			Thread.sleep(1000);
		    			turnOffFlashLight();		    			
		    			Thread.sleep(delay);
		    			turnOnFlashLight();
		    			Thread.sleep(1000);
		    			turnOffFlashLight();
		    			Thread.sleep(delay);
		    			turnOnFlashLight();
		    			Thread.sleep(1000);
		    			turnOffFlashLight();
		    			Thread.sleep(delay);
		    			turnOnFlashLight();
		    			Thread.sleep(delay);
		    			turnOffFlashLight();
		    			Thread.sleep(delay);
		    			turnOnFlashLight();
		    			Thread.sleep(delay);
		    			turnOffFlashLight();
		    			Thread.sleep(delay);
		    			turnOnFlashLight();
		    			Thread.sleep(delay);
		    			turnOffFlashLight();
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();						
					}			
	    		}
	    	}
    	}
    	
		@Override
		public void run() {		
			// Runs on the Timer thread, not the UI thread.
			flashTimerWork();			
		}
    }

    @Override
    public void onResume() { 
    	// A new Timer is created on each resume because onPause cancels the old one, and a
    	// cancelled Timer cannot schedule again.
    	flashTimer = new Timer();
        flashTimer.schedule(new FlashTimerTask(), 16, 16);
        compass.start();
        updateMapLocation();
        super.onResume();
    }

    @Override
    protected void onPause() { 
    	// Stop timer and turn off light
    	flashTimer.cancel();
    	flashTimer.purge();
    	flashTimer = null;
		turnOffFlashLight();
		// The switch is reset to disarmed, so after resume the light stays off until the user
		// drags it again.
		lightButtonTop.setVisibility(View.GONE);
		lightButtonBot.setVisibility(View.VISIBLE);
		// Holds the lock that turnOnFlashLight and turnOffFlashLight take, so a timer tick that is
		// still running does not use the camera while it is released.
		synchronized (this) {
			if (camera != null) {
		    	camera.release();
		    	camera = null;
			}
		}
        compass.stop();
        // Stops the updates that updateMapLocation registered in onResume.
        locationManager.removeUpdates(locationListner);
        super.onPause();
    }

    @Override
    protected void onStart() {
        // The compass is also started in onResume and stopped in both onPause and onStop.
        compass.start();
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        compass.stop();
        super.onStop();
    }
    
    @Override
    public void onDestroy() {    	    	
    	super.onDestroy();
    	compass.stop();
    	// Frees the loaded sounds; the pool cannot play anything after this.
    	pool.release();
    }
    
    @Override    
    public void onLowMemory() {
    	super.onLowMemory();        
    }
}
