/*
 * Runs the game's native activity and adds Java-side services on top of it: a banner ad in a
 * bottom popup, a reloading interstitial ad, a full-screen intro video with a loading dialog, and
 * intents for the home screen, the store page and a process restart. onCreate builds the ad
 * objects, then posts the popup setup and the video setup to the UI thread in that order. Methods
 * that touch views post their work through runOnUiThread, so any thread can call them. mSetupDone
 * and mDialogLock are shared between _playVideo and closeLoadingDialog, so whichever of them runs
 * first decides whether the loading dialog appears at all.
 */
package com.lorvatra.kingdomsdefender;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.Semaphore;

public class MainActivity extends NativeActivity {
	
	
	AdRequest mRequest;
	InterstitialAd mInterstitial;
	AdView mAdView;
	PopupWindow mPopUp;
	LinearLayout mLayout;
	LinearLayout mMainLayout;
    LinearLayout mVideoLayout;
    LinearLayout mMainVideoLayout;
	MainActivity _activity;
	PopupWindow mVideoPopUp;
	boolean mSetupDone=false;
	/**
	 * One permit, so the check of mSetupDone in _playVideo and the dismiss-and-set in
	 * closeLoadingDialog cannot interleave.
	 */
	Semaphore mDialogLock = new Semaphore(1);
    private ProgressDialog mDialog;
    Dialog mVideoDialog;
    VideoView mVideoView;
    /**
     * Set once the popup holds mAdView; initAdPopup checks it so the banner view is not added to a
     * second layout, which addView rejects for a child that already has a parent.
     */
    boolean mAdsInited = false;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Stops the display from sleeping while the activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    _activity=this;
        mMainLayout=new LinearLayout(_activity);
		final ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		margin.setMargins(0, 0, 0, 0);
		// mMainLayout has no children of its own; it serves as the anchor view that showAdPopup
		// passes to showAtLocation.
		_activity.setContentView(mMainLayout,margin);
		mAdView = new AdView(_activity);
		mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		mAdView.setAdSize(AdSize.BANNER);
		// A single request object is reused for every banner and interstitial load.
		mRequest= new AdRequest.Builder().build();
		
		mInterstitial = new InterstitialAd(this);
	    mInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
	    mInterstitial.loadAd(mRequest);
	    
	    // An interstitial can be shown only once, so each close starts loading the next one, and a
	    // later showInterstitial call finds a ready ad.
	    mInterstitial.setAdListener(new AdListener() {
	    	@Override
			public void onAdClosed() {
	    		mInterstitial.loadAd(mRequest);		
		  }
		});
		// Both calls post runnables, so the popup exists before the video runnable runs, but
		// neither runs until onCreate returns.
		initAdPopup();
		_playVideo();
		
	  }
		/**
		 * go to android back to homescreen
		 */
  			public void home() {
  				Intent intent = new Intent(Intent.ACTION_MAIN);
  				intent.addCategory(Intent.CATEGORY_HOME);
  				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  				startActivity(intent);
  			}
  			/**
  			 * restart the game
  			 */
  			public void restart() {
  			    Intent restartIntent = new Intent(this, MainActivity.class);
  			    int pendingIntentId = 123456;
  			    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code,
  			    // so repeated restarts schedule only one launch.
  			    PendingIntent pendingIntent = PendingIntent.getActivity(this, pendingIntentId,    restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
  			    AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
  			    // The alarm belongs to the system and outlives this process, so the app starts
  			    // again about 100 ms after the exit on the next line.
  			    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
  			    System.exit(0);
  			}
  			/**
  			 * show interstial ad (on the UI thread)
  			 */
  	          public void showInterstitial() {
  	        	  
  	        	_activity.runOnUiThread(new Runnable() {    
  	                public void run() {
  	                	// When no ad has finished loading, the call does nothing; no retry is
  	                	// queued.
  	                	if (mInterstitial.isLoaded()) {
  	        			    mInterstitial.show();       

  	        			}
  	                    
  	                }
  	            });
  	          }
  	          /**
  	           * go to android play store in app detail page
  	           */
  	public void buyThisApp(){
  		 // The market scheme opens the store app; without one, startActivity throws
  		 // ActivityNotFoundException and the catch opens the web page instead.
  		 Uri uri = Uri.parse("market://details?id=" + this.getPackageName() );
  		 Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
  		try{
  		 startActivity(goToMarket);
  	
  		}
  		catch (ActivityNotFoundException e) {
  		
  		 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+"com.lorvatra.kingdomsdefender")));
  			
  			
  		} 
  		
  		}
  	/**
	   * go to android play store in app detail page
	   */
  	public void rateThisApp(){
  		 Uri uri = Uri.parse("market://details?id=" + this.getPackageName() );
  		 Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
  		try{
  		 startActivity(goToMarket);
  	
  		}
  		catch (ActivityNotFoundException e) {
  		
  		 // Unlike buyThisApp, the web fallback uses the runtime package name, so both URLs point
  		 // at the same app.
  		 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+this.getPackageName())));
  			
  			
  		} 
  	
  		}
  	/**
	   * start video as fullscreen view (on the UI thread)
	   */
  	public void _playVideo(){
  		_activity.runOnUiThread(new Runnable() {	
    		public void run() {
    
    		try
		      {

    			mDialogLock.acquire();

    			// If closeLoadingDialog already ran, for example because setup finished before
    			// this runnable reached the UI queue, no loading dialog is created and none is
    			// left on screen.
    			if(!mSetupDone)
    			{
    				mDialog = ProgressDialog.show(_activity, "Loading ...", "This may take a few seconds!");
    			}

    			mDialogLock.release();

		      }
		      catch (InterruptedException e) {}
    		// A translucent theme with no title, so only the black video layout shows.
    		mVideoDialog = new Dialog(_activity, android.R.style.Theme_Translucent_NoTitleBar);
    		mVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    		Window window = mVideoDialog.getWindow();
    		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		window.setGravity(Gravity.CENTER);
    		mVideoView = new VideoView(_activity);
    		mVideoLayout =new LinearLayout(_activity);
    		final ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
  			margin.setMargins(0, 0, 0, 0);
  			mVideoLayout.setOrientation(LinearLayout.VERTICAL);
  			 mVideoLayout.addView(mVideoView, margin);
  			
  			 mVideoLayout.setBackgroundColor(Color.BLACK);
  			mVideoLayout.setGravity(Gravity.CENTER);
    		mVideoDialog.setContentView(mVideoLayout);

    		mVideoDialog.show();
    		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    		LayoutParams lp = new LayoutParams();
    		lp.copyFrom(mVideoDialog.getWindow().getAttributes());
    		// After show, the WRAP_CONTENT size set above is replaced by the full display width
    		// and height, so the video covers the screen.
    		lp.width = wm.getDefaultDisplay().getWidth();
    		lp.height = wm.getDefaultDisplay().getHeight();
    		mVideoDialog.getWindow().setAttributes(lp);
    		// raw resource id of the intro video
    		Uri video = Uri.parse("android.resource://" + getPackageName() + "/2130903040"); 
    		 mVideoView.setVideoURI(video);
    		 // Playback starts only once the media is prepared; calling start right after
    		 // setVideoURI would come before the file is ready.
    		 mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
    			    @Override
    			    public void onPrepared(MediaPlayer mp) {
    			     mVideoView.start();
    			    }
    			   });
    		 // Dismissing on completion uncovers the native game surface; the loading dialog is
    		 // handled separately by closeLoadingDialog.
    		 mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			    @Override
    			    public void onCompletion(MediaPlayer mp) {
    			   	mVideoDialog.dismiss();
    			    }
    			   });  
    		 mVideoView.requestFocus();
    		}
    		});
  	    }
  	/**
	   * close loading screen dialog
	   */
  	public void closeLoadingDialog()
    {
    	try
	      {
	 	  	// On interruption the method returns without setting mSetupDone, so a later _playVideo
	 	  	// can still show a loading dialog.
	 	  	mDialogLock.acquire();
	      }
	      catch (InterruptedException e) {
	    	  
	    	  return;
	      }
    	if(mDialog!=null){
    	mDialog.dismiss();
    	}
    	// Setting the flag while holding the permit keeps any later _playVideo run from opening a
    	// new loading dialog.
    	mSetupDone=true;
    	mDialogLock.release();
    	
    	
    }
    /**
     * show ad popup (on the UI thread)
     */
    public void showAdPopup(){
    	_activity.runOnUiThread(new Runnable() {   
               public void run() {
            	   // The popup is shown only when the interstitial is loaded, whatever the state
            	   // of the banner.
            	   if(mInterstitial.isLoaded()){
            		   mPopUp.showAtLocation(mMainLayout,Gravity.BOTTOM, 0, 0);
            		   mPopUp.update();
            	   }
               }
           });
    }
    /**
     * hide ad popup (on the UI thread)
     */
    public void hideAdPopup(){
    	_activity.runOnUiThread(new Runnable() {   
            public void run() {
            	mPopUp.dismiss();     
            }
        });
    }
    /**
     * initialize ad popup and load a new ad (on the UI thread)
     */
    public void initAdPopup(){
    	// mAdsInited is set inside the posted runnable, so it turns true only once the UI thread
    	// runs it.
    	if(!mAdsInited){
    	// if there is already an adView
    	if (mAdView != null){
    	_activity.runOnUiThread(new Runnable() {   
               public void run() {	   
            	   mAdsInited = true;
                   mPopUp=new PopupWindow(_activity);
           		// 320 by 50 are the same numbers as AdSize.BANNER, set on mAdView in onCreate.
           		mPopUp.setWidth(320);
            	
           		mPopUp.setHeight(50);
            	mPopUp.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            	mPopUp.setClippingEnabled(false);
            	mLayout = new LinearLayout(_activity);
            	mLayout.setPadding(-5, -5, -5, -5);
            	final ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
       			margin.setMargins(0, 0, 0, 0);
       		
            	mLayout.setOrientation(LinearLayout.VERTICAL);
            	 mLayout.addView(mAdView, margin);
              		mPopUp.setContentView(mLayout);
               	
            	   // The banner request starts only after mAdView sits in the popup layout.
            	   _activity.mAdView.loadAd(mRequest);
               }
           });
    	}
    }
    }
    @Override
    public void onDestroy() {
       // destroy releases the banner's resources before the popup holding it is dismissed below.
       if (mAdView != null) {
          mAdView.destroy();
       }
       // Dismisses the windows tied to this activity so none outlives it.
       if (mPopUp != null) mPopUp.dismiss();
       if (mVideoDialog != null) mVideoDialog.dismiss();
       if (mDialog != null) mDialog.dismiss();
       super.onDestroy();
    } 
  	
}
