package com.thefinestartist.ytpa.enums;

/** Stand-in for the YouTube helper library's thumbnail quality; each names YouTube's thumbnail file. */
public enum Quality {
    HIGH("hqdefault");

    public final String fileName;

    Quality(String fileName) {
        this.fileName = fileName;
    }
}
