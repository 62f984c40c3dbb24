/*
 * Serializable record of one story item: its media thumbnail address and timestamp, plus an
 * optional owner name, picture address and id.
 */
package com.veltaza.storysaver.main_class;

import java.io.Serializable;

public class Story implements Serializable {
    public String thumbnail, timestamp,username,userthumbnail,userid;
    /**
     * With this constructor the owner fields stay null.
     */
    public Story( String thumbnail, String timestamp)
    {
        this.thumbnail = thumbnail;
        this.timestamp = timestamp;
    }

    public Story(String thumbnail, String timestamp, String username,String userthumbnail,String userid)
    {
        this.thumbnail = thumbnail;
        this.timestamp = timestamp;
        this.username = username;
        this.userthumbnail =userthumbnail;
        this.userid = userid;
    }

    public String getUserName() {
        return  username;
    }

    public String getUserid() {
        return  userid;
    }

    /**
     * Returns the owner's picture address, which is kept in userthumbnail.
     */
    public String getProfilePicUrl() {return userthumbnail;}

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimeStamp(String timeStamp) {
         this.timestamp=timeStamp;
    }
}
