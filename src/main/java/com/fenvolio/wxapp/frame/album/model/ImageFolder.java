/*
 * Serializable pair of a folder name and its image paths, passed between the two album screens as
 * an Intent extra.
 */
package com.fenvolio.wxapp.frame.album.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageFolder implements Serializable {
	
	public String name;
	public List<String> images = new ArrayList<String>();
}
