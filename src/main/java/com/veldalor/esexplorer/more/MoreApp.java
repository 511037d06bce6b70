/*
 * Holds one promoted app entry as parsed from the remote JSON by RemotesMoreApp: package name,
 * icon and banner image URLs, description, title and a numeric priority.
 */
package com.veldalor.esexplorer.more;

public class MoreApp {
    /**
     * Package name, used by RemotesMoreApp for the installed check and by DialogMoreApp for the
     * store launch.
     */
    private String pkm;
    /**
     * Icon URL, loaded by Picasso into the dialog's icon view; linkBanner feeds the cover image
     * the same way.
     */
    private String linkIcon;
    private String des;
    private String linkBanner;
    private String name;
    /**
     * Converted with Integer.parseInt from the JSON string before construction.
     */
    private int priority;

    public MoreApp(String pkm, String linkIcon, String des, String linkBanner, String name, int priority) {
        this.pkm = pkm;
        this.linkIcon = linkIcon;
        this.des = des;
        this.linkBanner = linkBanner;
        this.name = name;
        this.priority = priority;
    }

    public String getPkm() {
        return pkm;
    }

    public void setPkm(String pkm) {
        this.pkm = pkm;
    }

    public String getLinkIcon() {
        return linkIcon;
    }

    public void setLinkIcon(String linkIcon) {
        this.linkIcon = linkIcon;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getLinkBanner() {
        return linkBanner;
    }

    public void setLinkBanner(String linkBanner) {
        this.linkBanner = linkBanner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
