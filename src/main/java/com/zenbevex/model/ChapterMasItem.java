/*
 * Holds one chapter's id, name, count string and its list of ChapterSubItem entries, all empty by
 * default so unset values read as empty rather than null. It is Serializable, so it can travel in
 * Intent extras, and withoutLastItem builds a detached copy with the final entry dropped.
 */
package com.zenbevex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterMasItem implements Serializable {
    private String chapterId = "";
    private String chapterName = "";
    private String videoCount = "";
    /**
     * The getter hands out this same list, so changes made through it change this chapter.
     */
    private ArrayList<ChapterSubItem> videoItemList = new ArrayList<>();

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

    public ArrayList<ChapterSubItem> getVideoItemList() {
        return videoItemList;
    }

    public void setVideoItemList(ArrayList<ChapterSubItem> videoItemList) {
        this.videoItemList = videoItemList;
    }

    /** A copy of this chapter whose item list lacks the last item (the "more" tile). */
    public ChapterMasItem withoutLastItem() {
        ChapterMasItem copy = new ChapterMasItem();
        copy.chapterId = chapterId;
        copy.chapterName = chapterName;
        copy.videoCount = videoCount;
        // Needs at least one item: on an empty list this is subList(0, -1), which throws
        // IndexOutOfBoundsException. With three items, indices 0 and 1 are kept, and videoCount is
        // copied unchanged.
        copy.videoItemList = new ArrayList<>(videoItemList.subList(0, videoItemList.size() - 1));
        return copy;
    }
}
