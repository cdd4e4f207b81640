/*
 * Builds one blog post from a JSON object in the constructor and afterwards only reads it back.
 * The title is decoded from HTML at once, while the content stays raw and becomes styled text on
 * each getContent call. Categories, tag slugs and attachments fill lists that the getters hand out
 * directly, and two checks over them tell whether a post is featured or must be hidden.
 */
package com.valneren.jang.ennasb.cmn;

import android.text.Html;
import android.text.Spanned;

import com.valneren.jang.ennasb.settings.AppConstants;
import com.valneren.jang.ennasb.util.HTMLUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to represent a post of the WordPress blog, as the JSON API returns it.
 */
public class Post implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    private String mId;
    private String mUrl;
    private String mTitle;
    private String mContent;
    private Date mDate;
    private ArrayList<Category> mCategories = new ArrayList<Category>();
    private ArrayList<String> mTagSlugs = new ArrayList<String>();
    private ArrayList<Attachment> mAttachments = new ArrayList<Attachment>();

    /**
     * Throws JSONException when id, url, title, content, date or categories is missing; tags and
     * attachments may be absent and then leave their lists empty.
     */
    public Post(JSONObject jsonObject) throws JSONException, ParseException {
        mId = jsonObject.getString("id");
        mUrl = jsonObject.getString("url");
        // Html.fromHtml resolves entities and drops tags, so a title of "A &amp; B" is stored as
        // "A & B".
        mTitle = Html.fromHtml(jsonObject.getString("title")).toString();
        mContent = jsonObject.getString("content");
        // Parsed in the device's default time zone and locale; a date in any other layout throws
        // ParseException.
        mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObject.getString("date"));
        JSONArray categories = jsonObject.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            mCategories.add(new Category(categories.getJSONObject(i)));
        }
        JSONArray tags = jsonObject.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            mTagSlugs.add(tags.getJSONObject(i).getString("slug"));
        }
        JSONArray attachments = jsonObject.optJSONArray("attachments");
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            mAttachments.add(new Attachment(attachments.getJSONObject(i)));
        }
    }

    public String getId() {
        return mId;
    }
    public String getUrl() {
        return mUrl;
    }
    public String getTitle() {
        return mTitle;
    }
    /**
     * The raw HTML of the post.
     */
    public String getContentString() {
        return mContent;
    }
    public Spanned getContent() {
        return HTMLUtil.parseHTMLTextWithLinks(mContent);
    }
    public List<Category> getCategories() {
        return mCategories;
    }
    public List<Attachment> getAttachments() {
        return mAttachments;
    }

    /**
     * Featured posts carry the tag with the slug "slider".
     */
    public boolean isSliderPost() {
        return mTagSlugs.contains("slider");
    }

    public boolean isForbiddenPost() {
        // True as soon as any one category title is in the forbidden set; a post with no
        // categories is never forbidden.
        for (Category category : mCategories) {
            if (AppConstants.FORBIDDEN_CATEGORY_TITLES.contains(category.getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields only, so the clone shares its lists and its Date with this
        // post.
        return super.clone();
    }
}
