package io.znz.hospital.bean;

/**
 * A home banner: a picture path and a link (an http URL or "inapp://direct?page=N").
 */
public class Banner {
    private String pic;
    private String link;

    public String getPic() {
        return pic;
    }

    public String getLink() {
        return link;
    }
}
