/*
 * Shows a list of server-supplied tasks of three kinds and lets the user start each one and later
 * claim points for it: copying a coupon code ("co"), installing an app ("do") and visiting a link
 * ("vi"). onCreate posts the username, type and a stored limit to the task list endpoint and fills
 * the shared tasks list that the adapter renders. startBtnClick and claimBtnClick take a row index
 * into that list. Progress between the two buttons is kept in the "MyApp_Settings" preferences
 * under taskstartid, per-task "down<id>" and "down<id>time1" keys, tasktime, visittime and
 * balancetime. A claim that passes its checks goes through submitTaskReward, which posts to the
 * award endpoint and restarts the activity on the replies it recognises.
 */
package com.app.ibuckspro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.ibuckspro.adapter.CouponAdaptor;
import com.app.ibuckspro.app.App;
import com.app.ibuckspro.model.Tasks;
import com.thefinestartist.ytpa.enums.Quality;
import com.thefinestartist.ytpa.utils.YouTubeThumbnail;
import com.thefinestartist.ytpa.utils.YouTubeUrlParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity {
    private final static String TAG = VideosActivity.class.getSimpleName();
    static String getTag() {
        return TAG;
    }
    /**
     * Backing list shared with the adapter. Only the list response fills it, and nothing clears
     * it, so one activity instance holds the rows of one response. Positions passed to the click
     * handlers index into it.
     */
    private List<Tasks> tasks = new ArrayList<Tasks>();
    private ListView listView;
    /**
     * Set to null once dismissed, so dismissProgress can be called from both listeners and from
     * onDestroy without dismissing twice.
     */
    private ProgressDialog progressDialog;

    /**
     * Records each task id whose reward reply came back, via setBoolean.
     */
    private PrefManager prefManager;

    private CouponAdaptor adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        prefManager = new PrefManager(this);
        getSupportActionBar().setIcon(R.drawable.ic_back_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.coupn_activity_header));

        listView = findViewById(R.id.list);
        //Text view for just in case some day the list is empty
        TextView msg = findViewById(R.id.empty);
        msg.setText(getString(R.string.no_offers));
        adapter = new CouponAdaptor(this, tasks,this);

        listView.setAdapter(adapter);
        // The empty view also shows while the request is still loading, because tasks starts
        // empty.
        listView.setEmptyView(msg);
        listView.setDivider(null);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Shown before the request is queued. Either listener, or onDestroy, closes it.
        progressDialog.show();

        SharedPreferences sharedPref = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
        // Row limit sent with the request; it is 0 when the key has never been stored.
        int tasklimit = sharedPref.getInt("coupontasklimit", 0);
        JSONObject obj = new JSONObject();
        // A JSONException here only leaves out a field; the request is still sent with whatever
        // was put before it.
        try {
            obj.put("username", App.getInstance().getUsername());
            obj.put("type", "co");
            obj.put("limit", tasklimit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the JSON object as the POST body and expects a JSON array of task objects in
        // reply.
        JsonArrayRequest jsonsObjectArrayRequest = new JsonArrayRequest(Request.Method.POST, Config.Base_Url + "videos/tasklistapi.php", obj,
                new Response.Listener<JSONArray>() {
                    // Every key read below must be present in an element. A missing key throws
                    // JSONException for that element only; it is logged and skipped, and the
                    // remaining elements are still added.
                    public void parseTasks(JSONArray jsonTasks) {
                        Log.i("TAGggg", jsonTasks.toString());
                        // Dismissed before parsing, so the dialog closes even if every element
                        // fails.
                        dismissProgress();
                        for (int i = 0; i < jsonTasks.length(); i++) {
                            try {

                                JSONObject obj = jsonTasks.getJSONObject(i);
                                Tasks video = new Tasks();
                                video.setTitle(obj.getString("typename"));
                                // The thumbnail comes from the video id parsed out of url; the raw
                                // url is stored separately on the next lines.
                                String videoId = YouTubeUrlParser.getVideoId(obj.getString("url"));
                                String thumbnailUrl = YouTubeThumbnail.getUrlFromVideoId(videoId, Quality.HIGH);
                                video.setThumbnailUrl(thumbnailUrl);
                                // The model's video-style setters are reused: rating holds despn
                                // and year holds points, which claimBtnClick and submitTaskReward
                                // read back with getYear.
                                video.setRating(obj.getString("despn"));
                                video.setUrl(obj.getString("url"));
                                video.setId(obj.getString("id"));
                                video.setYear(obj.getString("points"));
                                // genre is updatetime for just in case
                                video.setGenre(obj.getString("updatetime"));

                                // navtext and copyflag are stored for the adapter; this class
                                // never reads them.
                                video.setNavtext(obj.getString("navtext"));
                                video.setCopyflag(obj.getString("copyflag"));
                                video.setLink(obj.getString("link"));
                                video.setCoupon(obj.getString("coupon"));
                                video.setType(obj.getString("type"));
                                video.setPackagename(obj.getString("package"));
                                video.setTasktime(obj.getString("tasktime"));
                                video.setApproveflag(obj.getString("approveflag"));

                                // adding video to videos array
                                tasks.add(video);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // notifying list adapter about data changes
                        // so that it renders the list view with updated data
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(JSONArray jsonTasks) {
                        parseTasks(jsonTasks);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays empty and the empty view shows. No retry is made here.
                VolleyLog.d(CouponActivity.getTag(), "Error: " + error.getMessage());
                dismissProgress();
            }
        }
        );
        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonsObjectArrayRequest);
    }

    public void startBtnClick(int i) {
        Uri uri;
        uri = Uri.parse(tasks.get(i).getLink());
        if (!tasks.get(i).getLink().startsWith("http://") && !tasks.get(i).getLink().startsWith("https://"))
            uri = Uri.parse("http://" + tasks.get(i).getLink());

        // Copies the link, not the coupon, and records the id as taskstartid. claimBtnClick
        // requires taskstartid to equal the id before it will compare a code.
        if (tasks.get(i).getType().equals("co")) {
            setClipBoard(tasks.get(i).getLink(), "link");
            Toast.makeText(this, "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
            SharedPreferences settings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("taskstartid", tasks.get(i).getId());
            editor.apply();
        } else if (tasks.get(i).getType().equals("do")) {
            PackageManager pm = getApplicationContext().getPackageManager();
            boolean installed = isPackageInstalled(tasks.get(i).getPackagename(), pm);
            SharedPreferences sharedPref = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // A non-empty down<id> means this task was already started. An installed app then
            // reports the task in progress instead of saying it was already installed.
            String olddown = sharedPref.getString("down" + tasks.get(i).getId(), "");
            if (installed) {
                if (olddown.equals(""))
                    Toast.makeText(this, "App already Installed!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "Task in Progress!", Toast.LENGTH_SHORT).show();
            } else {
                // Marks the task as started before the link is opened or copied. The "do" claim
                // checks that this stored value equals the id.
                editor.putString("down" + tasks.get(i).getId(), tasks.get(i).getId());
                editor.apply();
                // Id "0" opens the link directly; any other id only copies it to the clipboard.
                if (tasks.get(i).getId().equals("0")) {
                    Intent intentRemove = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentRemove);
                } else {
                    setClipBoard(tasks.get(i).getLink(), "link");
                    Toast.makeText(this, "Download Link Copied to Clipboard!", Toast.LENGTH_SHORT).show();
                }

            }
        } else if (tasks.get(i).getType().equals("vi")) {
            // elapsedRealtime counts from boot, so this start time is on the same clock as the
            // reading onResume subtracts it from, whatever the wall clock does.
            long tasktime = SystemClock.elapsedRealtime();
            SharedPreferences settings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("taskstartid", tasks.get(i).getId());
            editor.putLong("tasktime", tasktime);
            editor.apply();
            Intent intentRemove = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intentRemove);
        }
    }

    /**
     * Checks that task i was started and its condition met, then submits the reward. Every failed
     * check shows a toast instead. Each type has its own checks, below.
     */
    public void claimBtnClick(int i, String coupontext) throws ParseException {
        if (tasks.get(i).getType().equals("co")) {
            SharedPreferences settings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            String taskstartid = settings.getString("taskstartid", "");
            // The task must be the last "co" or "vi" task started, and the typed code must equal
            // the coupon exactly, case included. An approveflag of "1" sends type "Pending", which
            // the reply handler reports as awaiting approval.
            if (tasks.get(i).getId().equals(taskstartid)) {
                if (tasks.get(i).getCoupon().equals(coupontext)) {

                    if (tasks.get(i).getApproveflag().equals("1"))
                        submitTaskReward(tasks.get(i).getYear(), tasks.get(i).getId(), "Pending");
                    else
                        submitTaskReward(tasks.get(i).getYear(), tasks.get(i).getId(), getString(R.string.coupon_credit));

                } else
                    Toast.makeText(this, "Coupon not valid!", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "Please start the task!", Toast.LENGTH_SHORT).show();
        } else if (tasks.get(i).getType().equals("do")) {
            SharedPreferences settings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // down<id>time1 holds the wall-clock milliseconds when a claim first found the app
            // installed. A value of 0 means no time has been recorded yet.
            long downsavedtime = settings.getLong("down" + tasks.get(i).getId() + "time1", 0);
            String olddown = settings.getString("down" + tasks.get(i).getId(), "");
            if (tasks.get(i).getId().equals(olddown)) {
                PackageManager pm = getApplicationContext().getPackageManager();
                boolean installed = isPackageInstalled(tasks.get(i).getPackagename(), pm);
                if (installed) {
                    Date date = new Date();
                    // The first claim after install starts the timer. Because the difference is
                    // then 0, that claim passes only when tasktime is 0 or less.
                    if (downsavedtime == 0) {
                        downsavedtime = date.getTime();
                        editor.putLong("down" + tasks.get(i).getId() + "time1", downsavedtime);
                        editor.apply();
                    }
                    // tasktime is read as milliseconds. A non-numeric value makes Long.valueOf
                    // throw NumberFormatException out of this method.
                    boolean dCompare = dateDifference(new Date(downsavedtime), date, Long.valueOf(tasks.get(i).getTasktime()));
                    if (dCompare)
                        submitTaskReward(tasks.get(i).getYear(), tasks.get(i).getId(), getString(R.string.offers_credit));
                    else {
                        // apply updates the in-memory preferences at once, so this reads the text
                        // dateDifference has just stored for the failed comparison.
                        String balancetime = settings.getString("balancetime", "");
                        if (!balancetime.equals(""))
                            Toast.makeText(this, "Please claim after " + balancetime, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(this, "Please claim later!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With the app missing, the timer resets; the wait starts again from the next
                    // claim made while it is installed.
                    editor.putLong("down" + tasks.get(i).getId() + "time1", 0);
                    editor.apply();
                    Toast.makeText(this, "Please download the app!", Toast.LENGTH_SHORT).show();

                }
            } else
                Toast.makeText(this, "Please start the task!", Toast.LENGTH_SHORT).show();
        } else if (tasks.get(i).getType().equals("vi")) {
            SharedPreferences settings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editortime = settings.edit();
            String taskstartid = settings.getString("taskstartid", "");
            settings.getLong("tasktime", 0);

            // visittime is the span in milliseconds between the last "vi" start and the latest
            // onResume. It is compared against tasktime in the same unit.
            long visittime = settings.getLong("visittime", 0);
            // Both outcomes clear taskstartid, so each start allows one claim attempt.
            if (tasks.get(i).getId().equals(taskstartid)) {
                if (visittime < Long.valueOf(tasks.get(i).getTasktime()))
                    Toast.makeText(this, "You are too early! Try again..", Toast.LENGTH_SHORT).show();
                else
                    submitTaskReward(tasks.get(i).getYear(), tasks.get(i).getId(), getString(R.string.offers_credit));
                editortime.putString("taskstartid", "");
                editortime.apply();
            } else {
                // When another task is the current start, that start is cleared only if the
                // recorded visit is shorter than this task's tasktime.
                if (visittime < Long.valueOf(tasks.get(i).getTasktime())) {
                    editortime.putString("taskstartid", "");
                    editortime.apply();
                }
                Toast.makeText(this, "Please start the task!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when at least comparetime milliseconds lie between the two dates. Otherwise it
     * stores the time left as text under balancetime: 90,061,000 ms left gives "1 days 1 hours 1
     * minutes". The text stops at whole minutes, so less than a minute left stores an empty
     * string, which claimBtnClick turns into its generic message.
     */
    public boolean dateDifference(Date startDate, Date endDate, long comparetime) {
        boolean timebol = false;
//milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        if (different < comparetime) {
            timebol = false;
            different = comparetime - different;
            String timetaken = "";
            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;
            different = different % minutesInMilli;

            long elapsedSeconds = different / secondsInMilli;
            if (elapsedDays > 0)
                timetaken += elapsedDays + " days ";
            if (elapsedHours > 0)
                timetaken += elapsedHours + " hours ";
            if (elapsedMinutes > 0)
                timetaken += elapsedMinutes + " minutes";
            SharedPreferences settings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editortimediff = settings.edit();
            editortimediff.putString("balancetime", timetaken);
            editortimediff.apply();

        } else
            timebol = true;
        return timebol;
    }

    /**
     * Any successful lookup counts as installed; only NameNotFoundException maps to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Replaces the primary clip. msg becomes the clip's label, and text is the content that gets
     * pasted.
     */
    public void setClipBoard(String text, String msg) {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(msg, text));
    }

    /**
     * Runs on every return to this screen, including after the visited link. It stores the time
     * since the last "vi" start as visittime. Nothing in this class resets tasktime, so each later
     * resume stores a longer span: a start at 10,000 ms and a resume at 40,000 ms store 30,000.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences settings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        long tasktime = settings.getLong("tasktime", 0);
        if (tasktime != 0) {
            long vdotime = SystemClock.elapsedRealtime() - tasktime;
            editor.putLong("visittime", vdotime).apply();
        }


    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still open when the activity finishes before the list arrives.
        dismissProgress();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tasks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.info:
                showInfo();
                return true;
            case R.id.buy:
                openWebsite();
                return true;
            // The up arrow set in onCreate just closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showInfo() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.instructions))
                .setMessage(getString(R.string.info_offers))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void openWebsite() {
        Uri uri = Uri.parse("http://rewards.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Posts a claim as form parameters. points is the task's points string, videoId the task id,
     * and type either "Pending" or a credit label string. Replies "1", "0" and "2" each show a
     * message, mark the id true in prefManager and restart the activity; any other reply body does
     * nothing.
     */
    void submitTaskReward(final String points, final String videoId, final String type) {
        String url = Config.Base_Url + "videos/taskaward.php";
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // intern makes == compare contents here, so only a body of exactly "1" matches;
                // any surrounding whitespace would not.
                if (response.intern() == "1".intern()) {
                    if (type.equals("Pending"))
                        Toast.makeText(CouponActivity.this, "Submitted! You will get points after admin approval !", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(CouponActivity.this, points + " " + getString(R.string.points_received), Toast.LENGTH_SHORT).show();
                    prefManager.setBoolean(videoId, true);
                    Intent intent = getIntent();
                    // finish followed by startActivity with the same intent recreates the screen,
                    // which reruns onCreate and its list request.
                    finish();
                    startActivity(intent);

                }
                if (response.intern() == "0".intern()) {
                    Toast.makeText(CouponActivity.this, getString(R.string.already_watched), Toast.LENGTH_SHORT).show();
                    prefManager.setBoolean(videoId, true);
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);

                }

                // A server-problem reply still marks the id as done, the same as the other two
                // replies.
                if (response.intern() == "2".intern()) {
                    Toast.makeText(CouponActivity.this, getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                    prefManager.setBoolean(videoId, true);
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors leave the preferences, the list and the screen unchanged.
                Toast.makeText(CouponActivity.this, getString(R.string.server_problem), Toast.LENGTH_SHORT).show();

            }
        }) {

            // Volley sends this map form-encoded in the POST body. It is built when the request is
            // sent, so username is read at that moment.
            @Override
            protected Map<String, String> getParams() {
                // POST parameters of the reward request
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("username", App.getInstance().getUsername());
                hashMap.put("points", points);
                hashMap.put("type", type);
                hashMap.put("videoid", videoId);
                hashMap.put("date", "hehe");
                hashMap.put("tasktakentime", "0");
                return hashMap;
            }
        };

        App.getInstance().addToRequestQueue(sr);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
    }
}
