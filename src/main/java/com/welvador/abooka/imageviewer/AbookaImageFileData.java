/*
 * Serializable viewer state for either comic pages or photo-book pages, with a mode string, page
 * totals, current positions and a reverse flag. The lists are ArrayLists and both entry types
 * implement Serializable, so the whole object can go through Java serialization.
 */
package com.welvador.abooka.imageviewer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AbookaImageFileData implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 7918947959905422982L;

    public static final String MODE_PHOTO = "PHOTO";
    public static final String MODE_COMIC = "COMIC";

    /**
     * Defaults to MODE_COMIC; compare against the two constants.
     */
    public String mode = MODE_COMIC;

    /**
     * Totals start at -1, while the current positions start at 1.
     */
    public int totalPhotoCount = -1;
    public int totalComicCount = -1;
    public int currentComicCount = 1;
    public int currentPhotoCount = 1;
    public boolean isReverse = false;
    public  boolean isPhotoBook = false;

    public List<AbookaImageFileInfo> mapComicPageInfo = new ArrayList<>();

    public List<AbookaPhotoBookFileInfo> mapPhotoBookInfo = new ArrayList<>();

    public static class AbookaImageFileInfo implements  Serializable{
        public String path;
        public int count;
        public AbookaImageFileInfo(String path, int count){
            this.path = path;
            this.count = count;
        }
    }

    public static class AbookaPhotoBookFileInfo implements Serializable {
        public String filename_name;
        public String filename_ext;
        /**
         * A boxed Boolean, so it is null until set; unboxing it while null throws
         * NullPointerException.
         */
        public Boolean exif_is_exist;
        public int filesize;
        public String opf_title;
        public String opf_desc;
        /**
         * EXIF values are kept as strings and stay null until set.
         */
        public String exif_model = null;
        public String exif_date = null;
        public String exif_width = null;
        public String exif_height = null;
        public String exif_iso_speed_ratings = null;
        public String exif_focal_length = null;
        public String exif_exposure_bias = null;
        public String exif_f_number = null;
        public String exif_exposure_time = null;
    }
}
