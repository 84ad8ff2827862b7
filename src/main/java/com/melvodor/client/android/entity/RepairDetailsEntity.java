package com.melvodor.client.android.entity;

import java.util.List;

/**
 * One repair work order, mapped by Gson from the detail request's data object. imgs is a
 * comma-separated list of relative image paths; voice_time is the recording's length in seconds.
 */
public class RepairDetailsEntity {
    private String describe;
    private String voice_path;
    private int voice_time;
    private String item_name; // 报修类型
    private String create_date;
    private String location_name; // 报修站点
    private String imgs;
    private List<NoteEntity> note_list; // 处理日志

    public String getDescribe() {
        return describe;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public int getVoice_time() {
        return voice_time;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getLocation_name() {
        return location_name;
    }

    public String getImgs() {
        return imgs;
    }

    public List<NoteEntity> getNote_list() {
        return note_list;
    }
}
