/*
 * Holds one entry under a chapter as four strings, each empty by default so a missing value reads
 * as "" rather than null. It is Serializable, so it travels inside a ChapterMasItem's list when
 * that chapter is put in an Intent extra.
 */
package com.zenbevex.model;

import java.io.Serializable;

public class ChapterSubItem implements Serializable {
    private String videoID = "";
    private String videoName = "";
    private String youtubeVideoId = "";
    private String uploadedDate = "";

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    public void setYoutubeVideoId(String youtubeVideoId) {
        this.youtubeVideoId = youtubeVideoId;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public void setUploadedDate(String uploadedDate) {
        this.uploadedDate = uploadedDate;
    }
}
