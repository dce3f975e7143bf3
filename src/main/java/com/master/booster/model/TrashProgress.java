/*
 * Mutable holder for one progress step: a description, a byte-count-style size and a percentage;
 * the no-argument constructor leaves empty text and zeros.
 */
package com.master.booster.model;

public class TrashProgress {
   private String desc = "";
   private long size = 0;
   private int  percent=0;

    public TrashProgress(){}

    public TrashProgress(String desc, long size,int percent) {
        this.desc = desc;
        this.size = size;
        this.percent=percent;
    }

    public long getSize() {
        return size;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPercent(){
        return percent;
    }

    @Override
    public String toString() {
        // Renders all three fields on one line, including desc, which has no getter.
        return "TrashProgress{" +
                "desc='" + desc + '\'' +
                ", size=" + size +
                ", percent=" + percent +
                '}';
    }
}
