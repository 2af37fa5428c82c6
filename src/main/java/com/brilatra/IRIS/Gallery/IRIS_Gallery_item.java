/*
 * Holds one gallery entry parsed from XML and carries it through a Parcel. The string constants
 * are the tag names IRIS_Gallery_XML reads. Each setter ignores missing input, so a field keeps
 * its previous value, which is empty or 0 by default. setVideo stores an id extracted from the
 * given value and, when one is found, replaces icon and image with thumbnail URLs built from it.
 */
package com.brilatra.IRIS.Gallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;

public class IRIS_Gallery_item implements Parcelable {

        /**
         * Tag names of the list wrapper, of each entry, and of the fields inside an entry.
         */
        public final static String GALLERY_ITEMS = "gallery_items";
        public final static String GALLERY_ITEM = "gallery_item";
        public final static String ID = "id";
        public final static String TTL = "ttl";
        public final static String TXT = "txt";
        public final static String ICON = "icon";
        public final static String IMG = "img";
        public final static String VIDEO = "video";
        public final static String URL = "url";

        /**
         * These defaults remain whenever a setter receives missing input.
         */
        private long id = 0;
        private String ttl = "";
        private String txt = "";
        private String icon = "";
        private String img = "";
        private String video = "";
        private String url = "";

        public IRIS_Gallery_item() {}

        /**
         * Read order must match writeToParcel: id, then ttl, txt, icon, img, video, url.
         */
        public IRIS_Gallery_item(Parcel in){
            this.id     = in.readLong();
            this.ttl    = in.readString();
            this.txt    = in.readString();
            this.icon   = in.readString();
            this.img    = in.readString();
            this.video  = in.readString();
            this.url    = in.readString();
        }

        /**
         * Returns the primitive id boxed as a Long.
         */
        public Long getId(){
            return this.id;
        }

        public String getTtl(){
            return this.ttl;
        }

        public String getTxt(){
            return this.txt;
        }

        public String getIcon(){
            return this.icon;
        }

        public String getImg(){
            return this.img;
        }

        public String getVideo(){
            return this.video;
        }

        public String getUrl(){
            return this.url;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setId(String id) {
            // The current id, 0 for a new item, is passed as the fallback, together with the class
            // and method name.
            this.id = IRIS_ParseStr.string_parse_long(id, this.id, this.getClass().toString(), "setId");
        }

        public void setTtl(String ttl) {
            if (!IRIS_ParseStr.string_exists(ttl)) {
                return;
            }
            // trim_cdata is applied to title and text, while icon, img and url are only
            // whitespace-trimmed.
            this.ttl = IRIS_ParseStr.trim_cdata(ttl);
        }

        public void setTxt(String txt) {
            if (!IRIS_ParseStr.string_exists(txt)) {
                return;
            }
            this.txt = IRIS_ParseStr.trim_cdata(txt);
        }

        public void setIcon(String icon) {
            if (!IRIS_ParseStr.string_exists(icon)) {
                return;
            }
            this.icon = icon.trim();
        }

        public void setImg(String img) {
            if (!IRIS_ParseStr.string_exists(img)) {
                return;
            }
            this.img = img.trim();
        }

    public void setVideo(String str_video) {
        if (!IRIS_ParseStr.string_exists(str_video)) {
            return;
        }
        // video holds the id extracted by get_youtube_id, not the string that was passed in.
        this.video = IRIS_Common.get_youtube_id(str_video.trim());

        if(!IRIS_ParseStr.string_exists(this.video)){
            return;
        }

        // Example: for an id abc, icon gets the mqdefault.jpg thumbnail path under vi/abc and img
        // the hqdefault.jpg one. Since IRIS_Gallery_XML calls setIcon and setImg before setVideo,
        // these replace any icon or img from the XML.
        this.setIcon("http://img.youtube.com/vi/" + this.video + "/mqdefault.jpg");
        this.setImg("http://img.youtube.com/vi/" + this.video + "/hqdefault.jpg");


    }

    public void setUrl(String url) {
        if (!IRIS_ParseStr.string_exists(url)) {
            return;
        }
        this.url = url.trim();
    }



    @Override
        public String toString() {

            // Multi-line dump of every field.
            return "\nGALLERY ITEM"
                    + "\nid: "    + this.id
                    + "\nTitle: " + this.ttl
                    + "\nTxt: "   + this.txt
                    + "\nIcon: "  + this.icon
                    + "\nImg: "   + this.img
                    + "\nVideo: "   + this.video
                    + "\nUrl: "   + this.url

                    +"\n";
        }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's reads.
        dest.writeLong(this.id);
        dest.writeString(this.ttl);
        dest.writeString(this.txt);
        dest.writeString(this.icon);
        dest.writeString(this.img);
        dest.writeString(this.video);
        dest.writeString(this.url);
    }



    public static final Parcelable.Creator<IRIS_Gallery_item> CREATOR = new Parcelable.Creator<IRIS_Gallery_item>() {
        public IRIS_Gallery_item createFromParcel(Parcel in) {
            return new IRIS_Gallery_item(in);
        }

        public IRIS_Gallery_item[] newArray(int size) {
            return new IRIS_Gallery_item[size];
        }
    };

}
