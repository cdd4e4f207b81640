package com.valneren.jang.ennasb.cmn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image attached to a post, in every size the blog made of it.
 */
public class Attachment implements Serializable {

    private static final long serialVersionUID = 1L;
    private ArrayList<AttachmentType> mTypes = new ArrayList<AttachmentType>();

    public Attachment(JSONObject jsonObject) throws JSONException {
        JSONObject images = jsonObject.optJSONObject("images");
        if (images != null) {
            Iterator<String> sizes = images.keys();
            while (sizes.hasNext()) {
                JSONObject image = images.getJSONObject(sizes.next());
                mTypes.add(new AttachmentType(image.getString("url"), image.getInt("width"), image.getInt("height")));
            }
        }
    }

    /**
     * The narrowest size at least width wide, else the widest; null when there are no images.
     */
    public AttachmentType giveMeBestAttachmentForWidth(int width) {
        AttachmentType best = null;
        AttachmentType widest = null;
        for (AttachmentType type : mTypes) {
            if (type.getWidth() >= width && (best == null || type.getWidth() < best.getWidth())) {
                best = type;
            }
            if (widest == null || type.getWidth() > widest.getWidth()) {
                widest = type;
            }
        }
        return best != null ? best : widest;
    }
}
