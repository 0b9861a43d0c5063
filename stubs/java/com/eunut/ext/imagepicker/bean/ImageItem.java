// Stand-in for the helper SDK's image picker ImageItem, not the real library.
package com.eunut.ext.imagepicker.bean;

import java.io.Serializable;

/**
 * One picked image: its file path.
 */
public class ImageItem implements Serializable {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
