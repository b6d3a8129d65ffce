/*
 * Request body that reports a piece of content, carrying a free-text reason, a numeric content id
 * and a content type string.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Request;

public class ContentReport implements Request {

    private String flag_reason;
    
    private int    content_id;
    
    private String content_type;

    /**
     * Sets only the id and type; flag_reason stays null until setFlagReason is called.
     */
    public ContentReport(int content_id, String content_type) {
        super();
        this.content_id = content_id;
        this.content_type = content_type;
    }
    
    /**
     * The name breaks bean style (setFlagReason for flag_reason), so tools that match accessors to
     * fields by name will not pair them.
     */
    public void setFlagReason(String flag_reason){
        this.flag_reason = flag_reason;
    }
    
    public String getFlagReason() {
        return flag_reason;
    }

    public int getContentId() {
        return content_id;
    }

    public void setContentId(int content_id) {
        this.content_id = content_id;
    }

    public String getContentType() {
        return content_type;
    }

    public void setContentType(String content_type) {
        this.content_type = content_type;
    }
}
