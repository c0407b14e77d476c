/*
 * Builds two lists of face entries, a large set and a small set, and resolves text codes back to
 * resource ids. Each entry is a map holding a text form and a drawable resource id stored as a
 * string. Each list is created on first request and cached in a static field, so later calls
 * return the same list instance. parseFaceCodes cleans the input with cleanText, scans it for
 * markers, and maps each code it finds through resolveFaceResource against the large list.
 * FaceHelper uses these lists to fill the picker grid, to render face text and to encode edited
 * text.
 */
package com.fenvolio.wxapp.frame.face;

import com.fenvolio.wxapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceData {
	/**
	 * Null until getFaces first runs; after that the same list is shared by all callers.
	 */
	static List<HashMap<String, String>> faces = null;
	static List<HashMap<String, String>> smallFaces = null;
	
	/**
	 * Returns the cached list when it exists; otherwise it builds the list in display order, with
	 * the delete entry last so it ends the grid.
	 */
	public static List<HashMap<String, String>> getSmallFaces(){
		if(smallFaces != null){
			return smallFaces;
		}
		
		smallFaces = new ArrayList<HashMap<String,String>>();
				
		addSmallFace("", R.drawable.face_s_1);
		addSmallFace("", R.drawable.face_s_2);
		addSmallFace("", R.drawable.face_s_3);
		addSmallFace("", R.drawable.face_s_4);
		addSmallFace("", R.drawable.face_s_5);
		addSmallFace("", R.drawable.face_s_6);
		addSmallFace("", R.drawable.face_s_7);
		addSmallFace("", R.drawable.face_s_8);
		addSmallFace("", R.drawable.face_s_9);
		addSmallFace("", R.drawable.face_s_10);
		addSmallFace("", R.drawable.face_s_11);
		addSmallFace("", R.drawable.face_s_12);
		addSmallFace("", R.drawable.face_s_13);
		addSmallFace("", R.drawable.face_s_14);
		addSmallFace("", R.drawable.face_s_15);
		addSmallFace("", R.drawable.face_s_16);
		addSmallFace("", R.drawable.face_s_17);
		addSmallFace("", R.drawable.face_s_18);
		addSmallFace("", R.drawable.face_s_19);
		addSmallFace("", R.drawable.face_s_20);
		addSmallFace("", R.drawable.face_s_21);
		addSmallFace("", R.drawable.face_s_22);
		addSmallFace("", R.drawable.face_s_23);
		addSmallFace("", R.drawable.face_s_24);
		addSmallFace("", R.drawable.face_s_25);
		addSmallFace("", R.drawable.face_s_26);
		addSmallFace("", R.drawable.face_s_27);
		addSmallFace("", R.drawable.face_del);
		
		
		return smallFaces;
	}
	
	/**
	 * Appends to smallFaces, so it may only run after getSmallFaces has created the list; before
	 * that it throws NullPointerException.
	 */
	private static void addSmallFace(String form, int resource){
		HashMap<String, String> face = new HashMap<String, String>();
		face.put("", form);
		// The resource id is kept as a decimal string; readers turn it back into an int with
		// Integer.parseInt.
		face.put("", resource + "");
		smallFaces.add(face);
	}
	
	public static List<HashMap<String, String>> getFaces(){
		if(faces != null){
			return faces;
		}
		
		faces = new ArrayList<HashMap<String,String>>();
				
		addFace("", R.drawable.face_1);
		addFace("", R.drawable.face_2);
		addFace("", R.drawable.face_3);
		addFace("", R.drawable.face_4);
		addFace("", R.drawable.face_5);
		addFace("", R.drawable.face_6);
		addFace("", R.drawable.face_7);
		addFace("", R.drawable.face_8);
		addFace("", R.drawable.face_9);
		addFace("", R.drawable.face_10);
		addFace("", R.drawable.face_11);
		addFace("", R.drawable.face_12);
		addFace("", R.drawable.face_13);
		addFace("", R.drawable.face_14);
		addFace("", R.drawable.face_15);
		addFace("", R.drawable.face_16);
		addFace("", R.drawable.face_17);
		addFace("", R.drawable.face_18);
		addFace("", R.drawable.face_19);
		addFace("", R.drawable.face_20);
		addFace("", R.drawable.face_21);
		addFace("", R.drawable.face_22);
		addFace("", R.drawable.face_23);
		addFace("", R.drawable.face_24);
		addFace("", R.drawable.face_25);
		addFace("", R.drawable.face_26);
		addFace("", R.drawable.face_27);
		// This is the only large entry given a non-empty form; FaceHelper's click handler compares
		// the form with "del" to send a backspace instead of inserting an image.
		addFace("del", R.drawable.face_del);
		
		
		return faces;
	}
	
	private static void addFace(String form, int resource){
		HashMap<String, String> face = new HashMap<String, String>();
		face.put("", form);
		face.put("", resource + "");
		faces.add(face);
	}
	
	/**
	 * Throws NullPointerException on null text; the result is trimmed of leading and trailing
	 * whitespace.
	 */
	public static String cleanText(String text){
		String fixText = text.replaceAll("", "");
		return fixText.trim();
	}
	
	public static List<String> parseFaceCodes(String text){
		List<String> codes = new ArrayList<String>();
		
		StringBuffer sb = new StringBuffer(cleanText(text));
		
		// end carries the search position forward, so each pass looks for the next marker after
		// the previous code.
		int start = 0, end = 0;
		while(true){
			start = sb.indexOf("", end);
			
			if(start == -1){
				break;
			}
			
			// The code text starts 10 characters after the marker and runs up to end; if end is
			// -1, substring throws StringIndexOutOfBoundsException.
			end = sb.indexOf("", start + 10);
			codes.add(resolveFaceResource(sb.substring(start + 10, end)));
		}
		
		return codes;
	}
	
	public static String resolveFaceResource(String faceText){
		// Returned unchanged when no entry matches.
		String faceResource = "";
		
		// Only the large list is searched, and the first matching entry wins.
		List<HashMap<String, String>> faces = getFaces();
		for(int i=0; i<faces.size(); i++){
			HashMap<String, String> dFace = faces.get(i);
			if(dFace.get("").equals(faceText)){
				faceResource = dFace.get("");
				
				break;
			}
		}
		
		return faceResource;
	}
	
	
}
