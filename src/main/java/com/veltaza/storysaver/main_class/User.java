/*
 * Serializable profile record for one account. It holds id, user name, full name, picture address,
 * timestamp, follower and following counts as strings, privacy and following flags, and an
 * optional list of VideoStory items. The constructors chain, each adding one field to the previous
 * one: the four-argument base, then timestamp, then the story list.
 */
package com.veltaza.storysaver.main_class;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable{

    private String userId,userName, fullName, profile_pic_url, timestamp,following,followers;
    private List<VideoStory> storiesList;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean isPrivate=false;
    private boolean isfollowing=false;
    /**
     * Leaves every field unset; fullName and timestamp have no setters, so here they stay null.
     */
    public User() {
    }

    public User(String id, String name, String fullName, String profile_pic_url)
    {
        this.userId=id;
        this.userName=name;
        this.fullName=fullName;
        this.profile_pic_url=profile_pic_url;
    }

    public User(String id, String name, String fullName, String profile_pic_url,String timestamp)
    {
        this(id,name,fullName,profile_pic_url);
        this.timestamp=timestamp;
    }

    public User(String id, String name, String fullName, String profile_pic_url,String timestamp, List<VideoStory> storiesList)
    {
        this(id,name,fullName,profile_pic_url,timestamp);
        this.storiesList=storiesList;
    }

    public void setisPrivate(boolean isPrivate)
    {
        this.isPrivate = isPrivate;
    }

    public boolean getisPrivate() {
        return isPrivate;
    }

    public void setIsfollowing(boolean isfollowing) {
        this.isfollowing=isfollowing;
    }

    public boolean getisfollowing() {
        return isfollowing;
    }

    public void setUserName(String userName)
    {
        this.userName=userName;
    }
    public void setUserId(String userId)
    {
        this.userId=userId;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }
    public String getUserId() {
        return  userId;
    }

    /**
     * Counts are stored and returned exactly as given; nothing here parses them.
     */
    public String getFollowing() {
        return following;
    }

    public String getFollowers() {
        return followers;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public String getUserName() {
        return  userName;
    }
    /**
     * Gives the same value as getUserId, since both return userId.
     */
    public String getUserid() {
        return  userId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProfilePicUrl() {return profile_pic_url;}

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this User.
     */
    public List<VideoStory> getStoriesList() {
        return storiesList;
    }

    public void setStoriesList(List<VideoStory> storiesList) {
        this.storiesList = storiesList;
    }
}
