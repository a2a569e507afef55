/*
 * Lists earning tasks fetched from the server and lets the user start and claim each one, with
 * behaviour chosen by the task's type code "co", "do", "vi" or "su". onCreate posts the username
 * and a stored limit, parses the returned JSON array into the tasks list that CouponAdaptor
 * renders, and the adaptor calls back into startBtnClick and claimBtnClick with a list position.
 * Starting a task writes progress into the "MyApp_Settings" preferences (taskstartid, tasktime,
 * visittime and per-task "down" keys), onResume turns tasktime into visittime, and claiming checks
 * that state before submitTaskAward posts the award. A recognised award reply finishes and
 * restarts the activity, which reloads the list.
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

public class OffersActivity extends BaseActivity {

    /**
     * TAG is built from VideosActivity rather than this class, so log lines written here carry
     * that class's simple name.
     */
    private static final String TAG = VideosActivity.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * Backing list shared by reference with the adaptor; only the response parser appends to it,
     * and the click handlers index it by the position the adaptor reports, so that position must
     * refer to the list's current contents.
     */
    private List<Tasks> tasks = new ArrayList<Tasks>();
    private ListView listView;
    private CouponAdaptor adapter;
    private PrefManager prefManager;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        prefManager = new PrefManager(this);

        getSupportActionBar().setIcon(R.drawable.ic_back_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.offer_activity_header));


        listView = findViewById(R.id.list);
        TextView emptyText = findViewById(R.id.empty);
        emptyText.setText(getString(R.string.no_offers));

        // The activity is passed both as the context and as the third argument, and the adaptor
        // holds this same list instance, so appending to tasks followed by notifyDataSetChanged is
        // enough to refresh the rows.
        adapter = new CouponAdaptor(this, tasks, this);
        listView.setAdapter(adapter);
        // The empty view shows whenever tasks has no elements: while the request is pending, after
        // an error, and when the server returns an empty array.
        listView.setEmptyView(emptyText);
        listView.setDivider(null);

        // The dialog stays up until the response or error callback dismisses it; onDestroy also
        // dismisses it in case the activity closes first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        SharedPreferences appSettings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);

        // The limit falls back to 0 when the "offertasklimit" key has never been saved.
        int limit = appSettings.getInt("offertasklimit", 0);

        JSONObject obj = new JSONObject();
        // A JSONException from put is only printed, so the request is still sent with whatever
        // fields were added before the failure.
        try {
            obj.put("username",App.getInstance().getUsername());
            obj.put("type", "do");
            obj.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley posts obj as the JSON body and expects a JSON array in reply; both listeners are
        // invoked on the main thread, so they may touch views directly.
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST,Config.Base_Url + "videos/tasklistapi.php", obj,
            new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    parseTasks(response);
                }

                public void parseTasks(JSONArray response) {

                    Log.i("TAGggg",response.toString());

                    // The dialog is dismissed before parsing, so it closes even if every element
                    // later fails.
                    dismissProgressDialog();

                    // Each element is parsed on its own: getString throws when a key is missing,
                    // that element is skipped, and the rest are still appended in server order.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject taskObj = response.getJSONObject(i);
                            Tasks task = new Tasks();
                            task.setTitle(taskObj.getString("typename"));
                            // The thumbnail is derived by treating the "url" field as a YouTube
                            // address, while startBtnClick opens the separate "link" field.
                            String vid = YouTubeUrlParser.getVideoId(taskObj.getString("url"));
                            String thumb = YouTubeThumbnail.getUrlFromVideoId(vid, Quality.HIGH);
                            task.setThumbnailUrl(thumb);
                            task.setRating(taskObj.getString("despn"));
                            task.setUrl(taskObj.getString("url"));
                            task.setId(taskObj.getString("id"));
                            // The points value is stored through setYear and read back with
                            // getYear when an award is submitted, so these two must stay paired;
                            // likewise updatetime goes through setGenre and despn through
                            // setRating.
                            task.setYear(taskObj.getString("points"));
                            task.setGenre(taskObj.getString("updatetime"));
                            task.setNavtext(taskObj.getString("navtext"));
                            task.setCopyflag(taskObj.getString("copyflag"));
                            task.setLink(taskObj.getString("link"));
                            task.setCoupon(taskObj.getString("coupon"));
                            task.setType(taskObj.getString("type"));
                            task.setPackagename(taskObj.getString("package"));
                            task.setTasktime(taskObj.getString("tasktime"));
                            task.setApproveflag(taskObj.getString("approveflag"));
                            tasks.add(task);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // notifying list adapter about data changes
                    // so that it renders the list view with updated data
                    adapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the log line and the dialog dismissal happen; no retry is made
                // and the list stays empty.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                dismissProgressDialog();
            }
        });

    // Adding request to request queue
    App.getInstance().addToRequestQueue(jsonObjReq);
}

    public void startBtnClick(int position) {

        Uri url = Uri.parse(tasks.get(position).getLink());

        if (!(tasks.get(position).getLink().startsWith("http://") || tasks.get(position).getLink().startsWith("https://"))) {
            url = Uri.parse("http://" + tasks.get(position).getLink());
        }

        // Coupon tasks copy the link and record taskstartid, which claimBtnClick later requires to
        // match before it accepts a coupon.
        if(tasks.get(position).getType().equals("co"))
        {
            setClipBoard(tasks.get(position).getLink(),"link");
            Toast.makeText(this, "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
            SharedPreferences prefs = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("taskstartid",tasks.get(position).getId());
            editor.apply();
        }
        else if(tasks.get(position).getType().equals("do"))
        {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            // Download tasks branch on whether the package is already installed: installed with no
            // "down" marker means the app was present before the task started, so an award of type
            // "Pendingg" is sent, and its reply shows "App already Installed !".
            boolean isInstalled =  isPackageInstalled(tasks.get(position).getPackagename(), packageManager);
            SharedPreferences appSettings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = appSettings.edit();
            // An empty string is the default, meaning this task has never been started on this
            // device.
            String downTaskid = appSettings.getString("down" + tasks.get(position).getId(), "");

            if(isInstalled)
            {
                if(downTaskid.equals(""))
                {
                    submitTaskAward(tasks.get(position).getYear(),tasks.get(position).getId(),"Pendingg",0);
                }
                else
                {
                    Toast.makeText(this, "Task in Progress!", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // The "down<id>" marker holds the task id itself; claimBtnClick compares it
                // against the id to decide whether the download task was started.
                editor.putString("down" + tasks.get(position).getId(), tasks.get(position).getId());
                editor.apply();

                // A copyflag of "0" opens the link in whatever app handles ACTION_VIEW; any other
                // value copies it to the clipboard instead.
                if(tasks.get(position).getCopyflag().equals("0")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, url));
                }
                else
                {
                    setClipBoard(tasks.get(position).getLink(),"link");
                    Toast.makeText(this, "Download Link Copied to Clipboard!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if(tasks.get(position).getType().equals("vi"))
        {
            // Visit tasks record the start on elapsedRealtime, which counts time since boot
            // including sleep and is not affected by wall-clock changes, and reset visittime to 0
            // so a duration from an earlier visit cannot satisfy this one.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            SharedPreferences prefs = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("taskstartid",tasks.get(position).getId());
            editor.putLong("tasktime",elapsedRealtime);
            editor.putLong("visittime",0);
            editor.apply();

            startActivity(new Intent(Intent.ACTION_VIEW, url));

        }
        else if(tasks.get(position).getType().equals("su"))
        {
            // Same start bookkeeping as a visit task, but the copyflag decides whether the link is
            // opened or copied.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            SharedPreferences prefs = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("taskstartid",tasks.get(position).getId());
            editor.putLong("tasktime",elapsedRealtime);
            editor.putLong("visittime",0);
            editor.apply();

            if(tasks.get(position).getCopyflag().equals("0"))
            {
                startActivity(new Intent(Intent.ACTION_VIEW, url));
            }
            else
            {
                setClipBoard(tasks.get(position).getLink(),"link");
                Toast.makeText(this, "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Claims a task by position; each type checks the start state written by startBtnClick before
     * calling submitTaskAward, and shows a toast instead when a check fails.
     */
    public void claimBtnClick(int position,String coupon) throws ParseException {
        if(tasks.get(position).getType().equals("co"))
        {
            SharedPreferences appSettings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = appSettings.edit();
            // The coupon is accepted only if this task was the last one started and the entered
            // text equals the server's coupon exactly, case-sensitively; taskstartid is then
            // cleared so the same start cannot be claimed again.
            String taskid = appSettings.getString("taskstartid", "");

            if(tasks.get(position).getId().equals(taskid))
            {
                if(tasks.get(position).getCoupon().equals(coupon))
                {
                    submitTaskAward(tasks.get(position).getYear(), tasks.get(position).getId(), getString(R.string.coupon_credit), 0);
                    editor.putString("taskstartid", "");
                    editor.apply();
                }
                else {
                    Toast.makeText(this, "Coupon not valid!", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this, "Please start the task!", Toast.LENGTH_SHORT).show();
            }
        }
        else if(tasks.get(position).getType().equals("do"))
        {

            SharedPreferences appSettings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = appSettings.edit();
            // The "time1" key holds the wall-clock milliseconds of the first claim made while the
            // app was installed; 0 means the waiting period has not begun.
            long downTime = appSettings.getLong("down" + tasks.get(position).getId() + "time1", 0);
            String downTaskid = appSettings.getString("down" + tasks.get(position).getId(), "");

            if(tasks.get(position).getId().equals(downTaskid)) {
                PackageManager packageManager = getApplicationContext().getPackageManager();
                boolean isInstalled = isPackageInstalled(tasks.get(position).getPackagename(), packageManager);

                if(isInstalled) {

                    Date date2 = new Date();

                    // The first claim with the app installed starts the wait at now. Example with
                    // tasktime "3600000": a claim at 10:00 stores the start, a claim at 10:30 is
                    // 1,800,000 ms short and reports the remaining time, and a claim at 11:00 or
                    // later succeeds.
                    if(downTime == 0) {
                        downTime = date2.getTime();
                        editor.putLong("down" + tasks.get(position).getId() + "time1", downTime);
                        editor.apply();
                    }

                    Date date1 = new Date(downTime);

                    // tasktime must be a numeric string in milliseconds; Long.valueOf throws
                    // NumberFormatException otherwise.
                    if (dateDifference(date1, date2, Long.valueOf(tasks.get(position).getTasktime()))) {
                        // An approveflag of "1" sends type "Pending", which the reply handler
                        // answers with the admin-approval message; otherwise the offers_credit
                        // string is sent as the type.
                        if(tasks.get(position).getApproveflag().equals("1"))
                        {

                            submitTaskAward(tasks.get(position).getYear(), tasks.get(position).getId(), "Pending", 0);
                        }
                        else
                        {
                            submitTaskAward(tasks.get(position).getYear(), tasks.get(position).getId(), getString(R.string.offers_credit), 0);
                        }
                    } else {
                        // balancetime was just written by dateDifference on its false path, and
                        // apply updates the in-memory preferences at once, so this reads the
                        // remaining time for this claim; it is empty when less than a minute
                        // remains.
                        String playtime = appSettings.getString("balancetime","");

                        if(!playtime.equals(""))
                        {
                            Toast.makeText(this, "Please claim after " + playtime, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(this, "Please claim later!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                else
                {
                    // Uninstalling resets the wait, so a later reinstall has to start the timer
                    // from zero again.
                    editor.putLong("down" + tasks.get(position).getId() + "time1", 0);
                    editor.apply();
                    Toast.makeText(this, "Please download the app!", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this, "Please start the task!", Toast.LENGTH_SHORT).show();
            }
        }

        else if(tasks.get(position).getType().equals("vi"))
        {

            SharedPreferences appSettings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = appSettings.edit();
            String taskid = appSettings.getString("taskstartid", "");
            appSettings.getLong("tasktime",0);
            // visittime is the elapsed milliseconds between the start and the latest onResume, as
            // computed in onResume.
            long visittime = appSettings.getLong("visittime",0);

            if(tasks.get(position).getId().equals(taskid))
            {
                // Example: tasktime "30000" and a return after 20 seconds gives visittime 20000,
                // so the claim is too early.
                if(visittime < Long.valueOf(tasks.get(position).getTasktime()))
                {
                    Toast.makeText(this, "You are too early! Try again properly..", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if(tasks.get(position).getApproveflag().equals("1"))
                    {
                        submitTaskAward(tasks.get(position).getYear(), tasks.get(position).getId(), "Pending", visittime);
                    }
                    else
                    {
                        submitTaskAward(tasks.get(position).getYear(), tasks.get(position).getId(), getString(R.string.offers_credit), visittime);
                    }
                }

                // The start record is cleared whether or not the award was sent, so an early claim
                // requires starting the task again.
                editor.putString("taskstartid", "");
                editor.apply();
            }
            else
            {
                // When a different task is the one recorded as started, that record is dropped
                // only if the recorded visit is shorter than this task's tasktime.
                if(visittime < Long.valueOf(tasks.get(position).getTasktime()))
                {
                    editor.putString("taskstartid", "");
                    editor.apply();
                }

                Toast.makeText(this, "Please start the task!", Toast.LENGTH_SHORT).show();
            }

        }

        else if(tasks.get(position).getType().equals("su"))
        {

            // Same rules as the visit branch: the start must match, visittime must reach tasktime,
            // and the start record is cleared afterwards.
            SharedPreferences appSettings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = appSettings.edit();
            String taskid = appSettings.getString("taskstartid", "");
            appSettings.getLong("tasktime",0);
            long visittime = appSettings.getLong("visittime",0);

            if(tasks.get(position).getId().equals(taskid))
            {
                if(visittime < Long.valueOf(tasks.get(position).getTasktime()))
                {
                    Toast.makeText(this, "You are too early! Try again properly..", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if(tasks.get(position).getApproveflag().equals("1"))
                    {
                        submitTaskAward(tasks.get(position).getYear(), tasks.get(position).getId(), "Pending", visittime);
                    }
                    else
                    {
                        submitTaskAward(tasks.get(position).getYear(), tasks.get(position).getId(), getString(R.string.offers_credit), visittime);
                    }
                }
                editor.putString("taskstartid", "");
                editor.apply();
            }
            else
            {
                if(visittime < Long.valueOf(tasks.get(position).getTasktime()))
                {
                    editor.putString("taskstartid", "");
                    editor.apply();
                }

                Toast.makeText(this, "Please start the task!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns true when endDate minus startDate is at least comparetime milliseconds. Otherwise it
     * splits the remaining time into days, hours and minutes, saves the text under "balancetime"
     * and returns false. Example: 5,430,000 ms remaining gives 0 days, 1 hour and 30 minutes,
     * saved as "1 hours 30 minutes"; seconds never appear in the text.
     */
    public boolean dateDifference(Date startDate, Date endDate, long comparetime)
    {
        long msDiff = endDate.getTime() - startDate.getTime();
        if(msDiff < comparetime)
        {
            long msDiff1 = comparetime - msDiff;
            // 1000 * 60 * 60 * 24 is 86,400,000, which fits in an int, so this arithmetic does not
            // overflow.
            long daysDiff = msDiff1 / (1000 * 60 * 60 * 24);
            long l_diff = msDiff1 % (1000 * 60 * 60 * 24);
            long hoursDiff = l_diff / (1000 * 60 * 60);
            long l_diff_hours = l_diff % (1000 * 60 * 60);
            long minDiff = l_diff_hours / (1000 * 60);
            long l_diff_minutes = l_diff_hours % (1000 * 60);
            long secDiff = l_diff_minutes / 1000;

            String time = "";

            if(daysDiff > 0)
            {
                time = daysDiff + " days ";
            }
            if(hoursDiff > 0)
            {
                time += hoursDiff + " hours ";
            }
            if(minDiff > 0)
            {
                time += minDiff + " minutes";
            }

            SharedPreferences prefs = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("balancetime",time);
            editor.apply();

            return false;


        }
        else
        {
            return true;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, and that
     * exception is the only signal used for "not installed".
     */
    private boolean isPackageInstalled(String pkgName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(pkgName,0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Replaces the current primary clip with a plain-text clip under the given label.
     */
    public void setClipBoard(String text,String label) {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label,text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Each resume with a nonzero tasktime overwrites visittime with the time since the latest
     * start, so the value reflects the most recent return rather than the first. After a reboot
     * the clock restarts, which gives a negative value that claims treat as too early.
     */
    @Override
    public void onResume() {

        super.onResume();

        SharedPreferences prefs = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long tasktime = prefs.getLong("tasktime",0);

        if(tasktime != 0)
        {
            long elapsedRealtime = SystemClock.elapsedRealtime();

            editor.putLong("visittime",elapsedRealtime - tasktime).apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    /**
     * Clearing the reference means dismiss runs at most once, even though the response, error and
     * onDestroy paths all call this method.
     */
    private void dismissProgressDialog() {
        // hide progress dialog
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tasks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Info shows the instructions dialog, buy opens the external page, and the Up button
        // closes the activity; any other item goes to the superclass.
        int id = item.getItemId();

        switch (id)
        {
            case R.id.info:
                showInfo();
                return true;
            case R.id.buy:
                openWebsite();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showInfo()
    {
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.instructions))
            .setMessage(getString(R.string.info_offers))
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                // The OK button has no action of its own; the dialog simply closes.
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }

    private void openWebsite() {
        Uri webpage = Uri.parse("http://offers.example");
        // Opens a fixed web page in whatever app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, webpage));
    }

    /**
     * Posts an award request as form fields. type carries the award category ("Pendingg",
     * "Pending" or a credit string), and taskTime is visittime for visit and survey tasks and 0
     * otherwise.
     */
    void submitTaskAward(final String points, final String videoId, final String type, final long taskTime) {
        String url = Config.Base_Url + "videos/taskaward.php";


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
            url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleTaskAwardResponse(response);
                }

                public void handleTaskAwardResponse(String response) {
                    // Interned strings are compared by reference, which here matches exact content
                    // equality; a reply other than "1", "0" or "2", including one with extra
                    // whitespace, produces no toast and no restart.
                    if (response.intern() == "1".intern()) {
                        if(type.equals("Pendingg"))
                        {
                            Toast.makeText(OffersActivity.this, "App already Installed !", Toast.LENGTH_SHORT).show();
                        }
                        else if(type.equals("Pending"))
                        {
                            Toast.makeText(OffersActivity.this, "Submitted! You will get points after admin approval !", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(OffersActivity.this, points + " " + getString(R.string.points_received), Toast.LENGTH_SHORT).show();
                        }
                        // Each recognised reply flags the task id in PrefManager, then finishes
                        // and restarts the activity with its own intent, which fetches the task
                        // list again.
                        prefManager.setBoolean(videoId, true);
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);

                    }
                    if (response.intern() == "0".intern()) {
                        Toast.makeText(OffersActivity.this, getString(R.string.already_watched), Toast.LENGTH_SHORT).show();
                        prefManager.setBoolean(videoId, true);
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                    if (response.intern() == "2".intern()) {
                        Toast.makeText(OffersActivity.this, getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                        prefManager.setBoolean(videoId, true);
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only shows a toast; the activity is not restarted and the
                    // stored start state stays, so the claim can be retried.
                    Toast.makeText(OffersActivity.this, getString(R.string.server_problem), Toast.LENGTH_SHORT).show();

                }
            }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("username",App.getInstance().getUsername());
                params.put("points",points);
                params.put("type",type);
                params.put("videoid",videoId);
                params.put("date","hehe");
                // The duration is sent as a decimal string.
                params.put("tasktakentime",String.valueOf(taskTime));

                return params;
            }
        };

        // Adding request to volley request queue
        App.getInstance().addToRequestQueue(stringRequest);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
