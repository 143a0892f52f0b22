package com.mr.general.aaarecord.bean;

import org.litepal.crud.DataSupport;

/**
 * One saved recording, a row of the LitePal table. id is set by save().
 */
public class RecFile extends DataSupport {
    private long id;
    private String name;
    private String size;
    private String time;
    private String when;
    private String path;
    private int index;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "RecFile{id=" + id + ", name='" + name + "', size='" + size + "', time='" + time
                + "', when='" + when + "', path='" + path + "', index=" + index + "}";
    }
}
