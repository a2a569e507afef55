/*
 * Runs a prize wheel screen where the user spends stored spins, earns new ones by watching Unity
 * ads, and reports each win to a server. Spin count, last spin time and cooldown length are kept
 * in static fields and mirrored to the "MyApp_Settings" preferences, so the start button, the
 * get-spin button and the ad listener all read and change the same counters. A spin takes one from
 * the count, picks a result, turns the wheel, and when the wheel stops awardSpin posts the result.
 * When spins run out after a win, a video ad is offered. Opening the options menu also fetches the
 * user's point total for its title.
 */
package com.app.ibuckspro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.ibuckspro.app.App;
import com.bluehomestudio.luckywheel.LuckyWheel;
import com.bluehomestudio.luckywheel.OnLuckyWheelReachTheTarget;
import com.bluehomestudio.luckywheel.WheelItem;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Spinactivity extends BaseActivity{
    /**
     * Static, so these values live for the whole process and are shared by every instance of the
     * screen; spinCount is the number left, savedSpinCount the number granted per refill.
     */
    private static int spinCount,savedSpinCount;
    /**
     * Time in epoch milliseconds of the last spent spin. It starts at 0 in a new process, so the
     * first start press always counts as outside the cooldown, until updateSpinStatus loads the
     * stored value.
     */
    private static long lastClickTime;
    /**
     * The last value from randomSpin, which is always 1 to 4; it is both the wheel target and the
     * points sent to the server.
     */
    private static int lastSpinResult;
    /**
     * Cooldown in milliseconds; the default 10800000 is three hours.
     */
    private static long spinInterval;
    private Button startButton;
    private MediaPlayer player;
    private ProgressDialog progressDialog;
    public Context context;
    /**
     * A single listener instance is kept so the same object can be removed in onBackPressed,
     * onDestroy and the home menu action.
     */
    private final UnityAdsListener adsListener = new UnityAdsListener();
    private String videoPlacement = "video";
    @SuppressWarnings("unused")
    private String sourceScreen = "mainActivity";
//Unity Ads
    private class UnityAdsListener implements IUnityAdsListener {
        /**
         * The toast appears for every placement except "video", that is, for the ads shown by
         * init_unityads that earn spins.
         */
        public void onUnityAdsStart(String placementId) {
            if (!placementId.equals(videoPlacement)) {
                Toast.makeText(Spinactivity.this, R.string.watch_till_end_spin, Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Only a completed view of a placement other than "video" earns spins; skipped ads and the
         * interstitial earn nothing.
         */
        public void onUnityAdsFinish(final String placementId, UnityAds.FinishState finishState) {
            if (finishState == UnityAds.FinishState.COMPLETED) {
                if (!placementId.equals(videoPlacement)) {
                    // Sets the count to savedSpinCount + 1 rather than adding to the current
                    // count; with a saved value of 2 the user ends with 3 spins.
                    spinCount = savedSpinCount+1;
                    Toast.makeText(Spinactivity.this, spinCount + "  Spins Received !", Toast.LENGTH_LONG).show();
                    SharedPreferences preferences = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("clicks", spinCount);
                    editor.apply();
                    TextView t=findViewById(R.id.spinavail);
                    t.setText("SPIN AVAILABLE : "+spinCount);
                    // Turns the start button back on, since a press with no spins left disables
                    // it.
                    startButton.setEnabled(true);
                }
            }
        }
        public void onUnityAdsReady(final String placementId) {
        }
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
    }
//on create spin activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spinactivity);
		setupActionBar();
        // The sound created here plays on each spin and is released in onDestroy.
        player=MediaPlayer.create(this,R.raw.mus);
        SharedPreferences preferences = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
        savedSpinCount = preferences.getInt("spinclick", 0);
        spinInterval =preferences.getLong("spintime", 10800000);
        // "clicks" holds the spins left and is rewritten every time a spin is spent or granted, so
        // the count survives a restart.
        spinCount = preferences.getInt("clicks", 0);
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", adsListener);
		final TextView t=findViewById(R.id.spinavail);
		t.setText("SPIN AVAILABLE : "+spinCount);
		// Ten prize slots are built, but randomSpin only picks targets 1 to 4.
		List<WheelItem> wheelItems = new ArrayList<>();
		wheelItems.add(new WheelItem(Color.RED, BitmapFactory.decodeResource(getResources(), R.drawable.ic_one)));
		wheelItems.add(new WheelItem(Color.TRANSPARENT, BitmapFactory.decodeResource(getResources(), R.drawable.ic_two)));
		wheelItems.add(new WheelItem(Color.GREEN, BitmapFactory.decodeResource(getResources(), R.drawable.ic_three)));
		wheelItems.add(new WheelItem(Color.YELLOW, BitmapFactory.decodeResource(getResources(), R.drawable.ic_four)));
		wheelItems.add(new WheelItem(Color.CYAN, BitmapFactory.decodeResource(getResources(), R.drawable.ic_five)));
		wheelItems.add(new WheelItem(Color.RED, BitmapFactory.decodeResource(getResources(), R.drawable.ic_six)));
		wheelItems.add(new WheelItem(Color.TRANSPARENT, BitmapFactory.decodeResource(getResources(), R.drawable.ic_seven)));
		wheelItems.add(new WheelItem(Color.GREEN, BitmapFactory.decodeResource(getResources(), R.drawable.ic_eight)));
		wheelItems.add(new WheelItem(Color.YELLOW, BitmapFactory.decodeResource(getResources(), R.drawable.ic_nine)));
		wheelItems.add(new WheelItem(Color.CYAN, BitmapFactory.decodeResource(getResources(), R.drawable.ic_ten)));

         final LuckyWheel w=findViewById(R.id.lwv);
         w.addWheelItems(wheelItems);
        // The wheel calls back when it stops, so the reward is sent only after the animation ends,
        // using the result stored before it began.
        w.setLuckyWheelReachTheTarget(new OnLuckyWheelReachTheTarget() {
            @Override
            public void onReachTarget() {
                awardSpin(lastSpinResult,getString(R.string.spin_reward));
            }
        });
        Button getspin=findViewById(R.id.getspin);
        getspin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Decides whether the user may refill spins now or must wait; see
				// updateSpinStatus.
				updateSpinStatus();
			}
		});

        startButton=findViewById(R.id.start);
        // Both time branches spend a spin the same way when one is left; they differ only in how
        // an empty count is reported.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date currentClickTime = new Date();
                // Within the cooldown since the last spent spin. For example, with a three hour
                // cooldown, a press one hour after the last spin lands here.
                if ((currentClickTime.getTime()-lastClickTime)<spinInterval){
                    // No spins left inside the cooldown: a dialog and a toast are shown and the
                    // button is disabled until an ad grant or refill turns it back on.
                    if(spinCount<1){
                    final AlertDialog alertDialog = new AlertDialog.Builder(Spinactivity.this).create();
                    alertDialog.setTitle(getString(R.string.no_spin));
                    alertDialog.setMessage(getString(R.string.try_after));
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setButton(getString(R.string.ok2), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                    });
                    alertDialog.show();
                        Toast.makeText(Spinactivity.this, "Come back later!", Toast.LENGTH_SHORT).show();
                        startButton.setEnabled(false);
                    }
                    else {
                        // The count is lowered and saved before the wheel turns, so leaving during
                        // the animation does not give the spin back.
                        spinCount=spinCount-1;
                        // Stored as "mLastClickTime" so updateSpinStatus can measure the cooldown
                        // after a restart; it is also sent as "spintime" with the reward.
                        lastClickTime = currentClickTime.getTime();
                        SharedPreferences preferences = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("mLastClickTime", lastClickTime);
                        editor.putInt("clicks", spinCount);
                        editor.apply();
                        t.setText("SPIN AVAILABLE : " + spinCount);
                        // Stores the result in lastSpinResult before rotating, because the stop
                        // callback reads it from there.
                        int index=randomSpin();
                        w.rotateWheelTo(index);
                        player.start();
                    }
                }
                else if (spinCount<1){
                    Toast.makeText(Spinactivity.this, getString(R.string.no_spin), Toast.LENGTH_SHORT).show();
                    startButton.setEnabled(false);
                }
                else {
                    spinCount=spinCount-1;
                    lastClickTime = currentClickTime.getTime();
                    SharedPreferences preferences = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("mLastClickTime", lastClickTime);
                    editor.putInt("clicks", spinCount);
                    editor.apply();
                    t.setText("SPIN AVAILABLE : " + spinCount);
                    int index=randomSpin();
                    w.rotateWheelTo(index);
                    player.start();
                }
            }
        });
    }

    /**
     * Handles the get-spin button: refuses while spins remain, starts the refill once the cooldown
     * has passed, and otherwise shows how long is left.
     */
    private void updateSpinStatus() {
        Date currentTime = new Date();
        SharedPreferences preferences = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
        // With no stored time, the default is now, which makes the gap 0 below; that case saves
        // now as the start of a fresh cooldown.
        lastClickTime = preferences.getLong("mLastClickTime", currentTime.getTime());

        Log.i("mmm", String.valueOf(lastClickTime));
        if (spinCount>0){
            Toast.makeText(Spinactivity.this, "Already credited free spins!", Toast.LENGTH_SHORT).show();
        }
        else 
        if ((currentTime.getTime()-lastClickTime)>spinInterval)
        {
            // The cooldown has passed and no spins are left, so a refill begins through an ad, or
            // directly if no ad is ready.
            init_unityads();
        }
        else
        {
            // An exact gap of 0 only comes from the default above, so the first request in a fresh
            // install starts the timer instead of granting spins.
            if ((currentTime.getTime()-lastClickTime)==0){
                lastClickTime = currentTime.getTime();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("mLastClickTime", lastClickTime);
                editor.apply();
            }
           String timeDisplay="";
            // Time left in milliseconds, split into days, hours, minutes and seconds. For example,
            // 80 minutes into a three hour cooldown gives 6000000, which is 1 hour with 2400000
            // left, which is 40 minutes, shown as "1 hours 40 minutes".
            long cometime=spinInterval-(currentTime.getTime()-lastClickTime);
            long days = cometime / (24 * 60 * 60 * 1000);
            cometime = cometime % (24 * 60 * 60 * 1000);
            long hours = cometime / (60 * 60 * 1000);
            cometime = cometime % (60 * 60 * 1000);
            long minutes = cometime / (60 * 1000);

            long seconds = cometime % (60 * 1000);
            seconds = seconds / 1000;
            if (days > 0)
                timeDisplay += days + " days ";
            if (hours > 0)
                timeDisplay += hours + " hours ";
            if (minutes > 0)
                timeDisplay += minutes + " minutes";
            // Seconds are shown only when no larger unit is, so under a minute left reads as "N
            // seconds".
            if (timeDisplay.isEmpty())
                timeDisplay += seconds + " seconds";
            Toast.makeText(Spinactivity.this, "Come back after " + timeDisplay, Toast.LENGTH_SHORT).show();
        }
    }
	
	private void setupActionBar() {
		getSupportActionBar().setIcon(R.drawable.ic_back_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Spin");
	}

    private int randomSpin() {
        // nextInt(4) gives 0 to 3, so the result is 1 to 4; a new Random is made on each call.
        lastSpinResult=(new Random().nextInt(4))+1;
        return lastSpinResult;
    }

    @Override
    public void onBackPressed(){
        // Removing the listener before leaving keeps ad callbacks from updating this finished
        // screen.
        UnityAds.removeListener(adsListener);
        finish();       
    }

    /**
     * Shows the "video" placement only if it is loaded; otherwise nothing happens. Finishing it
     * grants no spins, as onUnityAdsFinish skips that placement.
     */
    public void DisplayInterstitialAd() {
        if (UnityAds.isReady(videoPlacement)) {
            UnityAds.show(this, videoPlacement);
        }
    }

    @SuppressLint("SetTextI18n")
    public void init_unityads(){
        // When an ad is ready, spins come from onUnityAdsFinish after it is watched to the end.
        // When none is ready, savedSpinCount is granted here at once, without the extra spin an ad
        // adds.
        if (UnityAds.isReady()){
            UnityAds.show(Spinactivity.this);
        }else{
            Toast.makeText(Spinactivity.this, savedSpinCount+"  Spins Received !", Toast.LENGTH_LONG).show();
            spinCount = savedSpinCount;
            SharedPreferences preferences = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("clicks", spinCount);
            editor.apply();
            TextView t=findViewById(R.id.spinavail);
            t.setText("SPIN AVAILABLE : "+spinCount);
            startButton.setEnabled(true);
        }
    }

    /**
     * Posts one win to the server. The response body is not read: success shows the stored result,
     * failure shows a server error, and the local spin count does not change either way.
     */
    void awardSpin(final int points, final String mtitle){
        final String url = Config.Base_Url+"get/awardspin.php";
        final String awardingPoints = Integer.toString(points);
        Calendar c = Calendar.getInstance();
        // The day is sent as text in day-month-year form, such as "05-03-2024"; "spintime" carries
        // the raw epoch milliseconds.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        final String date = df.format(c.getTime());
        StringRequest mRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                onAwardResult(response);
            }

            @SuppressLint("SetTextI18n")
            void onAwardResult(String response){
                Toast.makeText(Spinactivity.this, lastSpinResult+"  Points Received !", Toast.LENGTH_LONG).show();
                // A video ad follows a win only when that win used the last spin.
                if(spinCount<1)
                    DisplayInterstitialAd();
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                Toast.makeText(Spinactivity.this, getString(R.string.server_problem), Toast.LENGTH_LONG).show();
            }
        }){
            // Volley calls this when it builds the POST body, so lastClickTime is read when the
            // request is sent, not when it was created.
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                params.put("username", App.getInstance().getUsername());
                params.put("points", awardingPoints);
                params.put("type", mtitle);
                params.put("date", date);
                params.put("spintime", String.valueOf(lastClickTime));
                return params;
            }
        };

        App.getInstance().addToRequestQueue(mRequest);
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		dismissProgress();
		// The player may be null only if MediaPlayer.create failed, so it is checked before
		// release.
		if (player != null) player.release();
		UnityAds.removeListener(adsListener);
	}

    /**
     * Dismisses and clears the dialog so a repeat call does nothing; nothing shown here ever sets
     * it.
     */
    private void dismissProgress(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            UnityAds.removeListener(adsListener);
            finish();
            return true;
		case R.id.points:
			Intent i = new Intent(getBaseContext(), RedeemActivity.class);
			startActivity(i);
			return true;
		// Reloads the screen by finishing it and starting its own intent again. The break then
		// falls through to the superclass call, unlike the other cases, which return true.
		case R.id.sync:
            Intent intent = getIntent();
            finish();
            startActivity(intent);
			break;
        }

        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public boolean onPrepareOptionsMenu (final Menu menu)
	{
		// A new request is sent each time the menu is prepared. The raw response text becomes the
		// points title, and errors leave the title as it was.
		String url = Config.Base_Url+"get/gtuspo.php";
		StringRequest mRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                    onPointsResult(response);
            }

            void onPointsResult(String response){
				menu.findItem(R.id.points).setTitle(getString(R.string.points)+" : " + response);	
            }
		}, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){

            }
        }){
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                params.put("username", App.getInstance().getUsername());

                return params;
            }
        };

        App.getInstance().addToRequestQueue(mRequest);
		// Returns the superclass result straight away, so the menu shows before the points
		// response arrives and updates the title later.
		return super.onPrepareOptionsMenu(menu);	
	}

	public void displayInterstitial() {
		
	}


	
}
