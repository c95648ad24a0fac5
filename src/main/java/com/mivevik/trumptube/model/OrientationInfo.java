/*
 * Holds an integer flag together with a list of VideoInfo entries.
 */
package com.mivevik.trumptube.model;

import java.util.ArrayList;

public class OrientationInfo {
    public int flag ;
    public ArrayList<VideoInfo> filelist;
}
