/*
 * One chat message as Gson reads it from the server and writes it to the cache; fields missing
 * from the JSON stay null, or false for fromMe.
 */
package com.veltavex.messanger.message.model;

public class Message {
    String cid;
    String text;
    String image;
    /**
     * Either an "N:unit-ago" code that TimeAgo formats or text shown as it is.
     */
    String time;
    String status;
    String avatar;
    boolean fromMe;

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public boolean isFromMe() { return fromMe; }
    public void setFromMe(boolean fromMe) { this.fromMe = fromMe; }
}
