/*
 * Holds a movie's detail as VODMovieDetailDao reads it from its table. The fields are
 * package-private and, apart from pageTitles, have only getters, so outside this package a detail
 * is read-only except for its page titles.
 */
package com.models.vod.datas;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 影片详情, the row VODMovieDetailDao stores for the detail page. pageTitles names the
 * 40-episode pages ("1-40", "41-80", ...) and is stored through List2StrConverter.
 */
public class VODMovieDetail {
    Long id;
    String title;
    String area;
    String language;
    String year;
    String duration;
    String director;
    String actor;
    String content;
    String imgUrl;
    int playUrlNum;
    ArrayList<String> pageTitles;

    public String getTitle() {
        return title;
    }

    public String getArea() {
        return area;
    }

    public String getLanguage() {
        return language;
    }

    public String getYear() {
        return year;
    }

    public String getDuration() {
        return duration;
    }

    public String getDirector() {
        return director;
    }

    public String getActor() {
        return actor;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getPlayUrlNum() {
        return playUrlNum;
    }

    /**
     * Returns the stored list itself, so changes to it change this entity; they reach the table
     * only when the entity is saved again.
     */
    public List<String> getPageTitles() {
        return pageTitles;
    }

    public void setPageTitles(ArrayList<String> pageTitles) {
        this.pageTitles = pageTitles;
    }
}
