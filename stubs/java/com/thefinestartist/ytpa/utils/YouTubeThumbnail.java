package com.thefinestartist.ytpa.utils;

import com.thefinestartist.ytpa.enums.Quality;

/** Stand-in for the YouTube helper library's thumbnail address: YouTube's public image URL of a video id. */
public class YouTubeThumbnail {

    public static String getUrlFromVideoId(String videoId, Quality quality) {
        if (videoId == null) return null;
        return "https://img.youtube.com/vi/" + videoId + "/" + quality.fileName + ".jpg";
    }
}
