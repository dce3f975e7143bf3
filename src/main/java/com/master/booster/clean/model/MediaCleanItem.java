/*
 * Clean item carrying display text, a name and a timestamp for media.
 */
package com.master.booster.clean.model;

public class MediaCleanItem extends BaseCleanItem {
    public String subtitle;
    public String title;
    public String name;
    public long timestamp;

}
