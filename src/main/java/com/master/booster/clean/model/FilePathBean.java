/*
 * Plain record of one scanned path with its root, source type, modification time and depth.
 * toString prints every field on one line.
 */
package com.master.booster.clean.model;

public class FilePathBean {
    public long id;
    /** 文件的根路径 */
    public String rootPath;
    /** 文件路径 */
    public String path;
    /** 文件来源 */
    public int sourceType;
    /** 文件的修改时间 */
    public long updateTime;
    /** 文件层级 */
    public int hierarchy;

    @Override
    public String toString() {
        return "FilePathBean [id=" + id + ", rootPath=" + rootPath + ", path=" + path + ", sourceType=" + sourceType
                + ", updateTime=" + updateTime + ", hierchy=" + hierarchy + "]";
    }

}
