/*
 * Builds a bottom-anchored, full-width popup menu of icon buttons from a list of items. The list
 * and callback must be set with SetList and SetCallback before the dialog is created, because
 * onCreateDialog reads them once to build two horizontal rows of buttons. onActivityCreated then
 * stretches the window to the display width and pins it to the bottom. A tap hands the tapped
 * item's Id to the callback and closes the menu.
 */
package jp.obrorex.calculator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

//*******************************************************
//**  OptionMenu
//*******************************************************
public class OptionMenu extends DialogFragment implements View.OnClickListener{

	// ******** ID ***********
	static final int ID_COLOR = 0;
	static final int ID_GRAPH = 1;

	/**
	 * Filled by onCreateDialog, indexed by item position, so the array bounds how many items can
	 * be shown (ten).
	 */
	Button[] Button = new Button[10];
	private Callback Callback;

	// *** Item ***
	public class Item{
		String Name;
		/**
		 * Drawable resource id, decoded and scaled to 60x60 pixels and drawn above the button
		 * text.
		 */
		int Icon;
		/**
		 * Becomes the button's view id, which onClick passes back to the callback.
		 */
		int Id;
		
		// Constructor
		Item(String name, int icon, int id){
			Name = name;
			Icon = icon;
			Id = id;
		}
	}
	/**
	 * Read only inside onCreateDialog; when it is null the menu opens with no buttons.
	 */
	List<Item> List;
	
	// Set List
	void SetList(List<Item> list)
	{
		List = list;
	}
	
	// Set Callback
	void SetCallback(Callback callback)
	{
		Callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		dialog.setContentView(root);
		
		// Number of buttons per row
		int[] count = {0, 0};
		
		LinearLayout[] layout = new LinearLayout[2];
		
		// Top
		layout[0] = new LinearLayout(getActivity());
		layout[0].setOrientation(LinearLayout.HORIZONTAL);
		root.addView(layout[0], new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// Bottom
		layout[1] = new LinearLayout(getActivity());
		layout[1].setOrientation(LinearLayout.HORIZONTAL);
		root.addView(layout[1], new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		Display disp = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int width = disp.getWidth();
		
		if(List != null){
			// Up to three items share the top row; more are split with the extra one going to the
			// bottom, e.g. 5 items gives 2 on top and 3 below.
			if(List.size() <= 3){
				count[0] = List.size();
			}else{
				count[0] = List.size() / 2;
				count[1] = List.size() - count[0];
			}
		}else{
			count[0] = count[1] = 0;
		}

		/////////////////////////
		for(int i = 0;List != null && i < List.size();i++){
			
			// Each button gets its own state list: black when not pressed and dark grey when
			// pressed, both with a 1 px grey border.
			StateListDrawable sld = new StateListDrawable();
			
		    GradientDrawable drawable = new GradientDrawable();
		    drawable.setStroke(1, Color.parseColor("#ff808080"));
		    drawable.setCornerRadius(1);
		    // background
		    drawable.setColor(Color.parseColor("#ff000000"));
		    // A negative attribute matches when the state is absent, so this entry is the
		    // unpressed look.
		    sld.addState(new int[]{ - android.R.attr.state_pressed}, drawable);
		    
			GradientDrawable drawable1 = new GradientDrawable();
		    drawable1.setStroke(1, Color.parseColor("#ff808080"));
		    drawable1.setCornerRadius(1);
		    // background
		    drawable1.setColor(Color.parseColor("#ff404040"));
		    sld.addState(new int[]{android.R.attr.state_pressed}, drawable1);

			Button[i] = new Button(getActivity());
			Button[i].setId(List.get(i).Id);
			Button[i].setText(List.get(i).Name);
			// Foreground color
			Button[i].setTextColor(Color.WHITE);
			
			// Change background
			Button[i].setBackgroundDrawable(sld);
			
			BitmapDrawable top = new BitmapDrawable(getActivity().getResources(), 
					Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), List.get(i).Icon), 60, 60, false));
			Button[i].setCompoundDrawablesWithIntrinsicBounds(null, top.getCurrent(), null , null);
			
			// Buttons fill the top row first; width is screen width over that row's count, e.g.
			// 1080 px and 3 buttons gives 360 px each.
			int line = (i < count[0]) ? 0 : 1;
			Button[i].setWidth(width / count[line]);
			layout[line].addView(Button[i]);
			Button[i].setOnClickListener(this);
		}

		// Slides the content up from 50 px below its place over 200 ms and does not keep the end
		// transform.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 50, 0);
		ta.setDuration(200);
		ta.setFillAfter(false);
		root.startAnimation(ta);
				
		return dialog;
	}	

	public void Refresh()
	{
	}
	
	// Convert dp to pixels
	int Dp2Pix(int dp)
	{
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dp * scale + 0.5f);	
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // Runs after the dialog exists, so its window can be resized to the full display width and
        // anchored to the bottom edge.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
    }

	@Override
	public void onClick(View v) {
		// The dialog closes even when no callback was set.
		if(Callback != null) Callback.CallbackDialog(v.getId());
		this.dismiss();
	}

    // Callback
    public interface Callback{
    	/**
    	 * Receives the Item.Id of the tapped button.
    	 */
    	void CallbackDialog(int id);
    }
	
}
