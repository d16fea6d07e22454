/*
 * Data model for the install switch, read from JSON where the key app_install fills the appInstall
 * flag.
 */
package club.daltelio.baselibrary.install.model;

import club.daltelio.baselibrary.model.NoProguard;

import com.google.gson.annotations.SerializedName;

public class Switch implements NoProguard {

    public static String getPassword() {
        return "Q";
    }
    @SerializedName("app_install")
    //open install switch
    public boolean appInstall;
}
