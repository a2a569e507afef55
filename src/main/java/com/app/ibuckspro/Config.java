/*
 * Holds static app-wide settings: the server base address that request paths are appended to,
 * retry and timeout counts, contact and policy addresses, an analytics id, and two arrays of
 * drawable ids used as icon lists.
 */
package com.app.ibuckspro;

public class Config {
    /**
     * Paths such as videos/tasklistapi.php are concatenated directly onto this value, so it must
     * keep its trailing slash.
     */
    public static String Base_Url = "https://rewards.example/";

    static int maxRetries = 5;
    static int timeoutSeconds = 30;

    static String appId = "YOUR_APP_ID";

    //change the app policy url
    public static String contact_Url = "https://rewards.example/contact";
    public static String policy_Url = "https://rewards.example/privacy-policy/";
    static String analyticsId = "UA-00000000-0";//Place your google analytics id here

    /**
     * Order matters to any code that indexes this array by position.
     */
    public static int[] images = {R.drawable.ic_checkin, R.drawable.wheel5, R.drawable.ic_ibuck, R.drawable.ic_video, R.drawable.coupon, R.drawable.partner_offer, R.drawable.ic_refer, R.drawable.ic_redeem, R.drawable.ic_instructions, R.drawable.ic_about};

    static int[] rewardIcons = {R.drawable.ic_recharge, R.drawable.ic_recharge, R.drawable.ic_recharge, R.drawable.ic_paytm, R.drawable.ic_paytm, R.drawable.ic_amazon_icon,R.drawable.ic_googleplay_icon,R.drawable.ic_paypal_logo};

}
