/*
 * Holds a video's name, id, standard and HD URLs, chosen definition, duration and progress, with
 * constants for definition and playback state codes.
 */
package com.lanmeto.anyshare.preview.model;

/**
 * 视频信息
 */
public class VideoPlayInfo {

    /**
     * VideoPlayManager.setPlayInfo compares definition against this value and treats -1 as no
     * definition.
     */
    public static final int DEFINITION_STANDARD = 0;
    public static final int DEFINITION_HD = 1;

    public static final int STATE_IDLE = 100;
    public static final int STATE_PREPARING = 101;
    public static final int STATE_PLAYING = 102;
    public static final int STATE_PAUSED = 103;
    public static final int STATE_COMPLETED = 104;



    public String name = null;
    public String vId = null;
    public String standardUrl = null;
    public String hdUrl = null;
    /**
     * Starts as standard; setting -1 makes VideoPlayManager leave its quality button unchanged.
     */
    public int definition = DEFINITION_STANDARD;
    public long duration;
    public int progress = 100;


    public int getDefinition() {
        return definition;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVId(String vId) {
        this.vId = vId;
    }

    public String getVId() {
        return vId;
    }


    @Override
    public String toString() {
        // Lists the name, id and both URLs; definition, duration and progress are left out.
        return "VideoPlayInfo [name=" + name + ", vId=" + vId + ", standardUrl=" + standardUrl + ", HDUrl=" + hdUrl
                + "]";
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public void setStandardUrl(String standardUrl) {
        this.standardUrl = standardUrl;
    }

    public String getStandardUrl() {
        return standardUrl;
    }


    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

}
