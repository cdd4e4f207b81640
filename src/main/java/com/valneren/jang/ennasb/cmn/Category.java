/*
 * Holds one post category, built either from an id and title or from a JSON object, plus two
 * progress strings that callers set later. Its string form is the title, and clone uses
 * Object.clone, so the copy shares the same field objects.
 */
package com.valneren.jang.ennasb.cmn;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to represent categories of posts on WordPress blog.
 *
 */
public class Category implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    private Integer mId;
    private String mTitle;
    /**
     * Slug and post count stay null for a category built from an id and title.
     */
    private String mSlug;
    private Integer postCount;

    public Category(Integer id, String title) {
        mId = id;
        mTitle = title;
    }

    public Category(JSONObject jsonObject) throws JSONException {
        try {
            // Fields are parsed in order; a non-numeric id or post_count stops parsing there,
            // leaving later fields null, while a missing key throws JSONException to the caller.
            mId = Integer.valueOf(jsonObject.getString("id"));
            // Title and slug are HTML-decoded, so entities like &amp; become plain characters.
            mTitle = Html.fromHtml(jsonObject.getString("title")).toString();
            mSlug = Html.fromHtml(jsonObject.getString("slug")).toString();
            // post_count comes in as a string and is converted, so "12" becomes 12.
            postCount =Integer.valueOf(jsonObject.getString("post_count"));
        } catch (NumberFormatException e) {}
    }

    public Integer getId() {
        return mId;
    }
    public String getSlug() {
        return mSlug;
    }
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
    public Integer getPostCount() {
        return postCount;
    }
    @Override
    public String toString() {
        return getTitle();
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Neither constructor sets this; it stays null until setProgressPercent is called.
     */
    private String progressPercent;

    public String getProgressPercent() {
        return progressPercent;
    }

    public void setProgressPercent(String progressPercent) {
        this.progressPercent = progressPercent;
    }

    private String progressPost;

    public String getProgressPost() {
        return progressPost;
    }

    public void setProgressPost(String progressPost) {
        this.progressPost = progressPost;
    }
}
