/*
 * A plain holder for one task row. The code that parses the task list fills it through setters,
 * and the list adapter and task screens read it back. Every field is a String kept exactly as
 * received, and a field that was never set reads as null.
 */
package com.app.ibuckspro.model;

// A task from videos/tasklistapi.php. Its names follow the list it shares with videos:
// rating holds the description, year the points and genre the update time.
public class Tasks {

    /**
     * The adapter shows title as the row title and rating as its description. It appends " Points"
     * to year, so a year of "50" shows as "50 Points".
     */
    private String title, thumbnailUrl, rating, url, id, year, genre;
    /**
     * These carry the task's handling: a link and package name to open or check, the coupon to
     * match against, a type, the time to wait before a claim, and flags for copying and approval.
     */
    private String navtext, copyflag, link, coupon, type, packagename, tasktime, approveflag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setNavtext(String navtext) {
        this.navtext = navtext;
    }

    public String getCopyflag() {
        return copyflag;
    }

    public void setCopyflag(String copyflag) {
        this.copyflag = copyflag;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getTasktime() {
        return tasktime;
    }

    public void setTasktime(String tasktime) {
        this.tasktime = tasktime;
    }

    public String getApproveflag() {
        return approveflag;
    }

    public void setApproveflag(String approveflag) {
        this.approveflag = approveflag;
    }
}
