package com.app.ibuckspro;

// Only its name is used here: the task screens tag their log lines with it.
public class VideosActivity extends BaseActivity {
}
