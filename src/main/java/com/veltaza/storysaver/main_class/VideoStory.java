/*
 * A Story that also carries a streaming video address; SlidingVideo_Adapter plays that address and
 * falls back to the inherited thumbnail when it is empty.
 */
package com.veltaza.storysaver.main_class;

import java.io.Serializable;

public class VideoStory extends Story implements Serializable {
    private String streamingUrl;

    public VideoStory(String thumbnail, String timestamp, String streamurl)
    {
        super(thumbnail,timestamp);
        this.streamingUrl=streamurl;
    }

    public VideoStory(String thumbnail, String timestamp, String streamurl, String username,String userthumbnail,String userid)
    {
        super(thumbnail,timestamp,username,userthumbnail,userid);
        this.streamingUrl=streamurl;

    }

    public String getStreamingUrl() {
        return streamingUrl;
    }
}
