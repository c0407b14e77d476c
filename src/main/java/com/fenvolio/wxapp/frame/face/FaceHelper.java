/*
 * Wires an activity's input bar, made of an EditText, a face GridView, toggle buttons and a finish
 * button all found by fixed view ids, and converts between face images and text codes.
 * initFacePanel must run first to attach the listeners and fill the grid through setupFaceGrid;
 * showFacePanel, hideFacePanel and isFacePanelShown then work on the container view. Tapping a
 * face appends an image span built by Html.fromHtml with createImageGetter, and bindSendButton
 * later turns the edited Spanned back into text with toFaceCode and passes it to a SendCallback.
 * renderFaceText works the other way, splitting text on '[' and replacing known codes with images.
 */
package com.fenvolio.wxapp.frame.face;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.view.TextViewFixTouchConsume;

import java.util.HashMap;
import java.util.List;

public class FaceHelper {
	
	/**
	 * 初始化输入面板和表情面板
	 * @param activity
	 */
	public static void initFacePanel(final Activity activity){
		// Any failure, such as a missing view id leaving a lookup null, is caught and logged, so
		// the activity keeps running with a partly wired panel.
		try{
			final View baseView = activity.findViewById(R.id.base_view);
			final GridView faceGrid = (GridView) activity.findViewById(R.id.face_view);
			final EditText inputEdit = (EditText) activity.findViewById(R.id.input_edit_text);
			View faceButton = activity.findViewById(R.id.face_button);
			View faceButton2 = activity.findViewById(R.id.face_button2);
			final View finishButton = activity.findViewById(R.id.btn_finish);
			// The finish button starts disabled and then follows the text length through the
			// watcher below: empty text disables it and any other length enables it.
			finishButton.setEnabled(false);
			
			inputEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(s.length() == 0){
						finishButton.setEnabled(false);
					}else{
						finishButton.setEnabled(true);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			
			inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						// Focusing or tapping the field hides the face grid, so the grid and the
						// soft keyboard are not both on screen.
						faceGrid.setVisibility(View.GONE);
					}
				}
			});
			
			
			inputEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					faceGrid.setVisibility(View.GONE);
				}
			});
			
			faceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the grid is hidden, the keyboard is dismissed first and the grid is
					// shown 100 ms later, so the keyboard has time to close before the grid takes
					// its place; otherwise the grid is simply hidden and the keyboard is left as
					// it is.
					if(faceGrid.getVisibility() == View.GONE){
						InputMethodManager im = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); 
						
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								faceGrid.setVisibility(View.VISIBLE);
							}
						}, 100);
					}else{
						faceGrid.setVisibility(View.GONE);
					}
				}
			});
			
			faceButton2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The second face button closes the whole panel, clearing the input and the
					// keyboard with the same steps as hideFacePanel.
					baseView.setVisibility(View.GONE);
					faceGrid.setVisibility(View.GONE);
					inputEdit.setText("");
					InputMethodManager im = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
				}
			});
			
			// Runs after the listeners are attached and gives the grid its adapter and click
			// handler.
			setupFaceGrid(activity, faceGrid, inputEdit);
			
		}catch(Exception e){
			e.printStackTrace();
			
			Logger.logError("FaceHelp: " + e.toString());
		}
	}
	
	/**
	 * 显示输入面板和表情面板
	 * @param activity
	 */
	public static void showFacePanel(Activity activity){
		try{
			View baseView = activity.findViewById(R.id.base_view);
			
			baseView.setVisibility(View.VISIBLE);
			
			EditText inputEdit = (EditText) activity.findViewById(R.id.input_edit_text);
			// The keyboard appears after a short delay; see showKeyboard.
			showKeyboard(inputEdit);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 判断输入面板和表情面板是否显示
	 * @param activity
	 */
	public static boolean isFacePanelShown(Activity activity){
		boolean isShown = false;
		try{
			View baseView = activity.findViewById(R.id.base_view);
			// Returns false when the container is INVISIBLE or GONE, and also when the lookup
			// throws.
			isShown = (baseView.getVisibility() == View.VISIBLE) ? true : false; 
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return isShown;
	}
	
	/**
	 * 隐藏输入面板和表情面板，并清空输入
	 * @param activity
	 */
	public static void hideFacePanel(Activity activity){
		try{
			View baseView = activity.findViewById(R.id.base_view);
			GridView faceGrid = (GridView) activity.findViewById(R.id.face_view);
			final EditText inputEdit = (EditText) activity.findViewById(R.id.input_edit_text);
			
			baseView.setVisibility(View.GONE);
			
			faceGrid.setVisibility(View.GONE);
			// Clearing the text also disables the finish button through the text watcher.
			inputEdit.setText("");
			InputMethodManager im = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置GridView的信息
	 * @param activity
	 * @param faceGrid
	 * @param editText
	 */
	public static void setupFaceGrid(final Activity activity, GridView faceGrid, EditText editText){
		
		try{
			final List<HashMap<String, String>> faces = FaceData.getFaces();
			
			DisplayMetrics dm = new DisplayMetrics(); 
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// On a 1080-pixel-wide display imageSize is 154, and the grid is made 616 pixels tall,
			// enough for four rows of cells.
			final int imageSize = dm.widthPixels / 7;
			
			ViewGroup.LayoutParams faceGridParams = faceGrid.getLayoutParams();
			faceGridParams.height = imageSize * 4;
			faceGrid.setLayoutParams(faceGridParams);
			
			FaceAdapter adapter = new FaceAdapter(activity, faces, imageSize);
			
			faceGrid.setAdapter(adapter);
			
			final EditText inputEdit = editText;
			
			faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					HashMap<String, String> face = faces.get(position);
					
					// The delete entry simulates a backspace key on the field, removing the
					// character or image span before the cursor; any other entry appends an img
					// tag whose src is the resource id, which createImageGetter parses back into a
					// drawable.
					if(face.get("form").equals("del")){
						KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_DEL);
						inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
						
					}else{
						inputEdit.append(Html.fromHtml(
								"<img src='" + face.get("resource") + "'/>"
								, createImageGetter(activity), null));
					}
				}
				
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 将输入的表情图片转换为表情编码文本，并将信息回传给activity
	 * @param activity
	 * @param sendCallback
	 */
	public static void bindSendButton(final Activity activity, final SendCallback sendCallback){
		try{
			View finishButton = activity.findViewById(R.id.btn_finish);
			final GridView faceGrid = (GridView) activity.findViewById(R.id.face_view);
			final EditText inputEdit = (EditText) activity.findViewById(R.id.input_edit_text);
			
			// The grid and keyboard are hidden when the button is bound; the click handler only
			// reads the current text and does not clear it.
			faceGrid.setVisibility(View.GONE);
			InputMethodManager im = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
			
			finishButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The text is converted when the button is clicked, so it reflects the field's
					// content at that moment.
					sendCallback.onSend(FaceHelper.toFaceCode(inputEdit.getText()));
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 设置提示文字
	 * @param activity
	 * @param hint2
	 */
	public static void setHint(Activity activity, String hint){
		try{
			EditText inputEdit = (EditText) activity.findViewById(R.id.input_edit_text);
			inputEdit.setHint(hint);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void setMaxLength(Activity activity, int maxLength){
		try{
			final EditText inputEdit = (EditText) activity.findViewById(R.id.input_edit_text);
			InputFilter inputFilter = new InputFilter.LengthFilter(maxLength);
			// Replaces every existing filter on the field with this single length filter.
			inputEdit.setFilters(new InputFilter[]{inputFilter});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 将带表情编码的文本转换成大号的图文混合文本
	 * @param context
	 * @param textView
	 * @param afbText
	 * @throws Exception
	 */
	public static void setFaceText(Context context, TextView textView, String afbText) throws Exception {
		// Uses the large faces, and the text replaces whatever the view showed before.
		renderFaceText(context, textView, afbText, null, FaceData.getFaces());
	}
	
	/**
	 * 将带表情编码的文本转换成小号的图文混合文本
	 * @param context
	 * @param textView
	 * @param afbText
	 * @throws Exception
	 */
	public static void setSmallFaceText(Context context, TextView textView, String afbText) throws Exception {
		// Uses the small faces with no prefix.
		setFaceTextAfter(context, textView, afbText, null);
	}
	
	/**
	 * 将带表情编码的文本转换成小号的图文混合文本,置于SpannableStringBuilder后
	 * @param context
	 * @param textView
	 * @param afbText
	 * @param original
	 * @throws Exception
	 */
	public static void setFaceTextAfter(Context context, TextView textView, String afbText, SpannableStringBuilder original) throws Exception {
		renderFaceText(context, textView, afbText, original, FaceData.getSmallFaces());
	}
	
	/**
	 * 将带表情编码的文本转换成图文混合文本
	 * @param context
	 * @param textView
	 * @param afbText
	 * @param original
	 * @param faces
	 * @throws Exception
	 */
	public static void renderFaceText(Context context, TextView textView, String afbText, SpannableStringBuilder original, List<HashMap<String, String>> faces) throws Exception {
		// For example, "a[x]b" splits into "a" and "x]b"; the first part is shown as plain text,
		// and each later part is checked against the face forms with their '[' removed.
		String[] codes = afbText.split("\\[");
		
		if(original == null){
			textView.setText(codes[0]);
		}else{
			textView.setText(original);
			textView.append(codes[0]);
			// A custom movement method is set only when a prefix is given.
			textView.setMovementMethod(TextViewFixTouchConsume.FixMovementMethod.getInstance());
		}
		
		// Text without '[' produces only the first part, so nothing more is appended.
		if(codes.length < 2){
			return;
		}
		
		for(int i=1; i<codes.length; i++){
			String code = codes[i];
			
			boolean display = false;
			for(HashMap<String, String> face : faces){
				String faceCode = face.get("form").replace("[", "");
				// A face matches only when the part starts with its code. Every matching face is
				// appended, not only the first, and each time the rest of the part is appended
				// with all occurrences of that code removed.
				if(code.contains(faceCode) && code.indexOf(faceCode) == 0){
					textView.append(" ");
					textView.append(Html.fromHtml("<img src='" + face.get("resource") + "'/>", createImageGetter(context), null));
					textView.append(code.replace(faceCode, ""));
					
					display = true;
				}
			}
			
			// Parts that match no face are restored with the '[' that split removed.
			if(!display){
				textView.append("[" + code);
			}
		}
	}
	
	/**
	 * 将Spanned中的表情图片转换成表情编码，再转换成String文本
	 * @param spanned
	 */
	public static String toFaceCode(Spanned spanned){
		// Each image appears as one placeholder character in plainText, and the codes come out in
		// the same order, so replacing the first remaining placeholder on each pass pairs every
		// image with its code.
		List<String> codes = FaceData.parseFaceCodes(Html.toHtml(spanned));
		
		String plainText = spanned.toString();
		
		if(plainText.length() == 0){
			plainText = "";
		}else if(codes.size() != 0){
			for(String code : codes){
				// 图片在纯文本中以对象替换字符 U+FFFC 占位
				int faceCodeIndex = plainText.indexOf('\uFFFC');
				// If there are fewer placeholders than codes, indexOf returns -1 and substring
				// throws.
				plainText = plainText.substring(0, faceCodeIndex) + code + plainText.substring(faceCodeIndex + 1, plainText.length());
			}
		}
		
		return plainText;
	}
	
	/**
	 * 创建一个根据表情资源ID转换成实际图片的图片转换器
	 * @param context
	 */
	public static Html.ImageGetter createImageGetter(final Context context){
		return new Html.ImageGetter() {
			
			@Override
			public Drawable getDrawable(String faceCode) {
				// faceCode is the img src, a resource id in decimal form; any other value throws
				// NumberFormatException.
				Integer faceId = Integer.parseInt(faceCode);
				
				android.graphics.drawable.Drawable drawable = context.getResources().getDrawable(faceId);
				// The bounds are set to the drawable's intrinsic size; a drawable with no bounds
				// would have zero size in the text.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				
				return drawable;
			}
		};
	}
	
	/**
	 * 弹出输入法
	 * @param editText
	 */
	public static void showKeyboard(final EditText editText){
		// Makes the field focusable even if the layout turned that off, then requests focus before
		// the keyboard is asked for.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// The 50 ms delay lets the focus change settle before showSoftInput is called.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 50);
	}
	
	/**
	 * Supplied by the activity to bindSendButton; onSend receives the converted text each time the
	 * finish button is tapped.
	 */
	public static abstract class SendCallback {
		public abstract void onSend(String faceCode);
	}
}
