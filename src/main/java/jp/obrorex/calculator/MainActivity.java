/*
 * Runs a calculator screen: a grid of 24 keys feeds ClickNumber and ClickOperator, which build the
 * Value entry string and a Formula string that Calcu turns into a new Value, and Refresh draws
 * both along with the operator, memory and constant markers. Each key press in the grid writes
 * Value and Formula to the "user" preferences, and onCreate reads them back. Finished calculations
 * go into a three-slot history ring. A theme picked from a color list sets the background gradient
 * and chooses button and key images by resource name. A bound in-app billing service checks for
 * and buys the "hide_ad" item.
 */
package jp.obrorex.calculator;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener,View.OnClickListener,View.OnLongClickListener {

	/**
	 * Number of grid keys; with 4 columns in portrait that is 6 rows, with 6 columns in landscape
	 * it is 4 rows.
	 */
	static final int BUTTON_MAX		= 24;
	/**
	 * Size of the history ring in preferences: slots 0, 1 and 2 are reused in turn.
	 */
	static final int HISTORY_MAX	= 3;
	
	static final int KEY_TYPE_NUMBER	= 0;
	static final int KEY_TYPE_OPERATOR	= 1;
	static final int KEY_TYPE_SP		= 2;
	static final int KEY_TYPE_CE		= 3;
	static final int KEY_TYPE_MEMORY	= 4;
	
	/**
	 * ConstantMode values; in MULT or DIVI mode each "=" applies Constant to the current Value
	 * again.
	 */
	static final int CONSTANT_NONE		= 0;
	static final int CONSTANT_MULT		= 1;
	static final int CONSTANT_DIVI		= 2;
	
	/**
	 * LastInputType values: NONE after a digit, OPERATOR right after + - × ÷, and EQUAL after "="
	 * or "%" or a history pick, which makes the next digit start a new number.
	 */
	static final int INPUT_NONE		= 0;
	static final int INPUT_OPERATOR	= 1;
	static final int INPUT_EQUAL	= 2;
	
	static final int ORIENTATION_PORTRAIT	= 0;
	static final int ORIENTATION_LANDSCAPE	= 1;

	static final int MENU_SETTING	= 1;
	static final int MENU_COLOR		= 2;
	static final int MENU_UP_GRADE	= 3;

	Advertising Advertising;
	Calculation Calcu;

	/**
	 * ConstantMode selects which constant marker Refresh shows.
	 */
	boolean Edit		= true;
	boolean FrontCalcu;

	/**
	 * LastInput is the last key character handled; ClickOperator compares it with the new operator
	 * to detect a repeated × or ÷.
	 */
	String LastInput;
	int LastInputType;
	
	int Orientation	= ORIENTATION_PORTRAIT;

	/**
	 * Formula is the expression typed so far, with operators stored as + - * / and, after "=", the
	 * result appended; Value is the number currently shown, kept as a plain decimal string.
	 */
	String Formula;
	String Operator;
	String Value;
	String Memory;
	String Constant;
	int ConstantMode;
	
	/**
	 * Key names in grid order, filled by LoadKeyPlacement from the place_p or place_l preferences.
	 */
	String[] Placement	= new String[BUTTON_MAX];
	
	int ValueFormat;
	
	String Theme;

	/**
	 * Display names for the theme picker; the order must match the position checks in onItemClick.
	 */
	List<String> ColorList = new ArrayList<String>();
	
	/**
	 * Shows each theme name in one text row, reusing a recycled row view when the list passes one
	 * in.
	 */
	class ColorListAdapter extends ArrayAdapter<String> {
		private LayoutInflater Inflater;
		int ResourceId;
		List<String> List;
		int Select;

		public ColorListAdapter(Context context, int resource_id,List<String> list) {
			super(context, resource_id, list);
			ResourceId	= resource_id;
			List	= list;
			Inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position,View view,ViewGroup parent) {
			if(view == null)view = Inflater.inflate(ResourceId, null);
			String name = List.get(position);
			TextView text_view;
			text_view = (TextView)view.findViewById(R.id.name);
			text_view.setText(name);
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		
		// All app state except the ad purchase flag lives in the private "user" preferences file.
		SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);

		CreateBilling();

		Advertising = new Advertising( 
				 "ca-app-pub-0000000000000000/0000000000", 
				 "YOUR_AD_KEY:0");

		Calcu = new Calculation();

		// The four defaults are written only on first run, detected by the missing "theme" key, so
		// later changes from other screens survive restarts.
		if(pref.contains("theme") == false){
			pref.edit().putString("theme","black").commit();
			pref.edit().putInt("value_format",0).commit();
			pref.edit().putString("calcu_order","front").commit();
			pref.edit().putString("font","normal").commit();
		}
		Theme	= pref.getString("theme", "black");
		ValueFormat	= pref.getInt("value_format", 0);
		
		ConstantMode	= CONSTANT_NONE;
		Constant	= "";
		Value		= "0";
		Formula		= "";
		Operator	= "";
		Memory		= "";
		LastInputType	= INPUT_NONE;
		LastInput		= "";

		setContentView(R.layout.activity_main);
		
		// Restores the entry and formula saved by the last key press, replacing the fresh values
		// just set.
		Value	= pref.getString("value","0");
		Formula	= pref.getString("formula","");
		
		// Both key layouts are rewritten on every create, so place_p and place_l always hold these
		// two fixed orders.
		SharedPreferences.Editor editor = pref.edit();
		String place_p[] = {"cm","rm","m_minus","m_plus","ce","plus_minus","percent","divi","7","8","9","mult","4","5","6","minus","1","2","3","plus","0","00","dot","equal"};
		String place_l[] = {"cm","7","8","9","divi","ce","rm","4","5","6","mult","plus_minus","m_minus","1","2","3","minus","percent","m_plus","0","00","dot","plus","equal"};
		
		for(int i = 0;i < BUTTON_MAX;i++){
			editor.putString("place_p" + i, place_p[i]);
			editor.putString("place_l" + i, place_l[i]);
		}
		editor.commit();
		
		findViewById(R.id.liquid_crystal).setOnClickListener(this);
		findViewById(R.id.liquid_crystal).setOnLongClickListener(this);
		findViewById(R.id.option).setOnClickListener(this);
		findViewById(R.id.history).setOnClickListener(this);
		findViewById(R.id.color_ok).setOnClickListener(this);
		
		// Entries alternate plain and monochromatic for each color, so even positions map to a
		// base theme and odd ones to its "all_" form in onItemClick.
		ColorList.clear();
		ColorList.add(getResources().getString(R.string.color_black));
		ColorList.add(getResources().getString(R.string.color_black) + getResources().getString(R.string.monochromatic));
		ColorList.add(getResources().getString(R.string.color_white));
		ColorList.add(getResources().getString(R.string.color_white) + getResources().getString(R.string.monochromatic));
		ColorList.add(getResources().getString(R.string.color_gray));
		ColorList.add(getResources().getString(R.string.color_gray) + getResources().getString(R.string.monochromatic));
		ColorList.add(getResources().getString(R.string.color_red));
		ColorList.add(getResources().getString(R.string.color_red) + getResources().getString(R.string.monochromatic));
		ColorList.add(getResources().getString(R.string.color_blue));
		ColorList.add(getResources().getString(R.string.color_blue) + getResources().getString(R.string.monochromatic));
		ColorList.add(getResources().getString(R.string.color_pink));
		ColorList.add(getResources().getString(R.string.color_pink) + getResources().getString(R.string.monochromatic));
		
		ListView list_view = (ListView)findViewById(R.id.color_list);
		ColorListAdapter color_adapter = new ColorListAdapter(this,R.layout.list_cell_normal,ColorList);
		// A transparent selector hides the list's default press highlight.
		list_view.setSelector(new ColorDrawable(0));
		list_view.setAdapter(color_adapter);
		list_view.setOnItemClickListener(this);
		list_view.setDividerHeight(0);
		
	    GridView grid_view = (GridView)findViewById(R.id.button);
	    GridAdapter adapter = new GridAdapter(this);
	    grid_view.setAdapter(adapter);
	    grid_view.setVerticalSpacing(Dp2Pix(3));
	    grid_view.setHorizontalSpacing(Dp2Pix(3));
	    grid_view.setNumColumns(4);
	    grid_view.setBackgroundColor(Color.TRANSPARENT);
	    grid_view.setSelector(android.R.color.transparent);
	    
	    // Order matters: SetFont and Refresh need the views from setContentView, and SetColor
	    // reads Theme loaded above.
	    SetFont();
	    SetColor();
	    Refresh();
	}

	@Override
	public void onResume(){
		super.onResume();

		// Preferences are read again on every resume, so font, key layout, number format and
		// calculation order follow any change made in the settings screen.
		SetFont();
		
		SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);

		LoadKeyPlacement();

		ValueFormat	= pref.getInt("value_format", 0);
		// Any stored order other than "front" makes FrontCalcu false, which is passed on to
		// Calcu.Calculation.
		FrontCalcu	= pref.getString("calcu_order","front").equals("front");
		
	    GridView grid_view = (GridView)findViewById(R.id.button);
	    ((GridAdapter)grid_view.getAdapter()).notifyDataSetChanged();

	    LinearLayout layout = (LinearLayout)findViewById(R.id.ad);
	    
	    // Shows the ad banner only when Common.IsAd allows it; otherwise the banner layout is
	    // removed from the layout flow.
	    if(Common.IsAd(this)){
			Advertising.Create(this, layout);
		}
		else{
			layout.setVisibility(View.GONE);
		}
	}

	void LoadKeyPlacement(){

		SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);

		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point size = new Point(); disp.getSize(size); 

		// A square display counts as portrait.
		if(size.x <= size.y)
			Orientation	= ORIENTATION_PORTRAIT;
			else
			Orientation	= ORIENTATION_LANDSCAPE;
			
		GridView grid_view = (GridView)findViewById(R.id.button);
		grid_view.setNumColumns(Orientation == ORIENTATION_PORTRAIT ? 4 : 6);
		
		for(int i = 0;i < BUTTON_MAX;i++){
			// A missing slot yields "", which GetType treats as a number key.
			Placement[i] = pref.getString(Orientation == ORIENTATION_PORTRAIT ? 
					"place_p" + i : "place_l" + i, "");
		}
	}	
	
	void SetFont(){
		SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);
		// Falls back to the normal font when the stored name is neither "normal" nor "digital".
		String font_name = "obrorex.ttf";

		String text = pref.getString("font", "");

		if(text.equals("normal"))font_name = "obrorex.ttf";
		if(text.equals("digital"))font_name = "7segu.ttf";
		
		Typeface typeface = Typeface.createFromAsset(getAssets(), font_name);
		
		((TextView)findViewById(R.id.formula)).setTypeface(typeface);
		((TextView)findViewById(R.id.value)).setTypeface(typeface);
		((TextView)findViewById(R.id.operator)).setTypeface(typeface);
		((TextView)findViewById(R.id.memory)).setTypeface(typeface);
		((TextView)findViewById(R.id.constant)).setTypeface(typeface);
	}
	
	void SetColor() {
		ImageView image_view = (ImageView)findViewById(R.id.bg);
		
		int c1 = GetBGColor();
		// Splits the theme's ARGB color into its channels so each can be brightened.
		int b = (c1 >> 0) & 0xFF;
		int g = (c1 >> 8) & 0xFF;
		int r = (c1 >> 16) & 0xFF;
		
		// Each channel is raised by 16 and clamped at 255: black 0xFF000000 gives 0xFF101010, red
		// 0xFFB53A3C gives 0xFFC54A4C.
		r += 16; g += 16; b += 16;
		
		if(r > 255)r = 255; if(g > 255)g = 255; if(b > 255)b = 255;
		
		int c2 = (0xFF<<24) | ((r&0xFF)<<16) | ((g&0xFF)<<8) | (b&0xFF);
	    // The lighter color sits at both edges and the theme color in the middle, giving a
	    // horizontal band effect.
	    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[] {c2,c1,c2});
	    image_view.setBackgroundDrawable(gd);
			
	}
	    
    protected int Dp2Pix(int dp){
    	// Converts dp to pixels and rounds to nearest: 3 dp at density 2.0 gives 6.5, truncated to
    	// 6.
    	final float scale = getResources().getDisplayMetrics().density;
    	return (int)((dp * scale) + 0.5f);
    }

	void Refresh(){
		String formula = Calcu.GetFormulaText(Formula,ValueFormat);
		String value   = Calculation.GetValueText(Value,ValueFormat,true);
		((TextView)findViewById(R.id.formula)).setText(formula);
		((TextView)findViewById(R.id.value)).setText(value);
		((TextView)findViewById(R.id.operator)).setText(Operator);
		// An empty Memory string means no memory is stored, so the "M" marker is hidden.
		if(Memory.length() == 0)		
			((TextView)findViewById(R.id.memory)).setText("");
		else
			((TextView)findViewById(R.id.memory)).setText("M " + Calculation.GetValueText(Memory,ValueFormat,false));
		
		if(ConstantMode == CONSTANT_NONE)
			((TextView)findViewById(R.id.constant)).setText("");
		if(ConstantMode == CONSTANT_MULT)
			((TextView)findViewById(R.id.constant)).setText("K×" + Constant);
		if(ConstantMode == CONSTANT_DIVI)
			((TextView)findViewById(R.id.constant)).setText("K÷" + Constant);
	}

	void ClickOperator(String ch){
		
		// After "=", an operator continues from the result shown in Value but starts a new
		// formula.
		if(LastInputType == INPUT_EQUAL)Formula = "";
		// Pressing + or - cancels constant multiply or divide mode.
		if(ConstantMode != CONSTANT_NONE && (ch.equals("+") || ch.equals("-"))){
			ConstantMode = CONSTANT_NONE;
		}

		// In constant mode, "=" rebuilds the formula from the current Value and Constant, so
		// pressing "=" again repeats the same × or ÷ on the new result.
		if(ch.equals("=") && ConstantMode != CONSTANT_NONE){
			if(ConstantMode == CONSTANT_MULT)
				Formula = Value + "*" + Constant + "=";
			if(ConstantMode == CONSTANT_DIVI)
				Formula = Value + "/" + Constant + "=";
			Value	= Calculation();
		}else if(LastInputType == INPUT_OPERATOR){
			// pressing × or ÷ twice toggles the constant mode
			if(LastInput.equals("*") && ch.equals("*")){
				if(ConstantMode != CONSTANT_MULT){
					// Second × in a row: the current Value becomes the constant, for example 3 × ×
					// then 5 = evaluates "5*3=".
					ConstantMode = CONSTANT_MULT;
					Constant = Value;
					Formula = "";
				}else
					ConstantMode = CONSTANT_NONE;
			}else if(LastInput.equals("/") && ch.equals("/")){
				if(ConstantMode != CONSTANT_DIVI){
					ConstantMode = CONSTANT_DIVI;
					Constant = Value;
					Formula = "";
				}else
					ConstantMode = CONSTANT_NONE;
			}else if(ch.equals("=") == false)ConstantMode = CONSTANT_NONE;
			
			// replace the last operator in the formula
			int len = Formula.length();
			// Swaps the trailing operator character, so "5+" followed by × becomes "5*" and no
			// value is appended.
			if(len != 0)
				Formula = Formula.substring(0, len - 1) + ch;
		}else{
			// Normal case: appends the entry and operator, e.g. Formula "5+" and Value "3" with
			// "*" gives "5+3*", and Value is then set to Calcu's result for that formula.
			Formula	= Formula + Value + ch;
			Value	= Calculation();
		}
		if(ch.equals("=") || ch.equals("%")){
			// "=" already ends the formula, so only the result is appended; "%" gets its own "="
			// before the result.
			if(ch.equals("="))
				Formula	= Formula + Value;
			else
				Formula	= Formula + "=" + Value;
			
			Operator		= "";
			LastInputType	= INPUT_EQUAL;

        	SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);

        	// Writes the finished formula and result into the current history slot and advances
        	// the index, wrapping from 2 back to 0.
        	int index = pref.getInt("history_index", 0);
	    	pref.edit().putString("history_value" + index,Value).commit();
	    	pref.edit().putString("history_formula" + index,Formula).commit();
	    	index++; if(index >= HISTORY_MAX)index = 0;
	    	pref.edit().putInt("history_index", index).commit();
			
		}else{
			// Operator holds the display symbol, using × and ÷ instead of the stored * and /.
			if(ch.equals("+"))	Operator = "+";
			if(ch.equals("-"))	Operator = "-";
			if(ch.equals("*"))	Operator = "×";
			if(ch.equals("/"))	Operator = "÷";
			LastInputType	= INPUT_OPERATOR;
		}
		LastInput		= ch;
	}

	void ClickNumber(String ch){
		// After "=", typing starts a new number and a new formula; right after an operator the
		// entry is emptied so the digit replaces the shown result.
		if(LastInputType == INPUT_EQUAL){Value = "0";Formula = "";}
		if(LastInputType == INPUT_OPERATOR){Value = "";}
		// A second decimal point in one entry is ignored.
		if(ch.equals(".") && Value.indexOf(".") != -1) return;
		LastInputType	= INPUT_NONE;
		// A leading "0" is replaced by a digit but kept before "."; "0" then "." gives "0.", while
		// after an operator Value is "" so "." gives ".".
		if(Value.equals("0") && ch.equals(".") == false)Value = ch;
		else								Value = Value + ch;
		LastInput = ch;
	}
	
	void CopyClipData(){
		String text;

		// Copies the formatted formula when one exists and the shown value otherwise; the same
		// rule feeds OpenTextApp.
		if(Formula.length() != 0)
			text = Calcu.GetFormulaText(Formula,ValueFormat);
		else
			text = Calculation.GetValueText(Value,ValueFormat,true);

		ClipData.Item item = new ClipData.Item(text);
		String[] mime_type = new String[1];
		mime_type[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
		// Publishes the text as a plain-text clip and confirms with a message.
		ClipData cd = new ClipData(new ClipDescription("text_data",mime_type),item);
	    ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
	    cm.setPrimaryClip(cd);
		Common.Message(this,getResources().getString(R.string.copy_clipboard));
	}

	void OpenTextApp(){
		Intent intent;
		String text;

		if(Formula.length() != 0)
			text = Calcu.GetFormulaText(Formula,ValueFormat);
		else
			text = Calculation.GetValueText(Value,ValueFormat,true);
		intent = new Intent();
        // Sends the text through the share chooser so any app accepting plain text can receive it.
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(intent);
	}
	
	void OpenHistory(){
		Intent intent = new Intent();
		// The History screen is launched by class name in this package; request code 1 makes
		// onActivityResult load the chosen formula and value.
		intent.setClassName(getPackageName(),getClass().getPackage().getName() + "." + "History");
		startActivityForResult(intent,1);
	}	
	
	public void onClick(View view) {
		// Checks run for every view; each click also vibrates and refreshes the display.
		if(view.getId() == R.id.color_ok)findViewById(R.id.color).setVisibility(View.INVISIBLE);
		if(view.getId() == R.id.option)OpenOptionMenu();
		if(view.getId() == R.id.history)OpenHistory();
		if(view.getId() == R.id.liquid_crystal)CopyClipData();

		Common.Vibrator(this);
		Refresh();
	}
	
	public boolean onLongClick(View view) {
		if(view.getId() == R.id.liquid_crystal){
			OpenTextApp();
		}
		// Returning true consumes the long press so the short-click copy does not also run.
		return true;
	}

	void OpenOptionMenu() {

		List<OptionMenu.Item> list = new ArrayList<OptionMenu.Item>();
		OptionMenu option_menu = new OptionMenu();
		
		// The upgrade entry appears only while ads are still shown.
		list.add(option_menu.new Item(getResources().getString(R.string.setting),R.drawable.icon_setting,MENU_SETTING));
		list.add(option_menu.new Item(getResources().getString(R.string.color_theme),R.drawable.icon_color,MENU_COLOR));
		if(Common.IsAd(this)){
		list.add(option_menu.new Item(getResources().getString(R.string.hide_advertising),R.drawable.icon_clear,MENU_UP_GRADE));
		}

		option_menu.setRetainInstance(true);
		option_menu.SetList(list);
		option_menu.SetCallback(new OptionMenu.Callback(){
            	// Runs on a menu pick: opens settings, shows the color picker panel, or starts the
            	// ad-removal purchase.
            	public void CallbackDialog(int id){
            		if(id == MENU_SETTING){
            			Intent intent;
        				intent = new Intent();
            			intent.setClassName(getPackageName(),getClass().getPackage().getName() + "." + "Setting");
       					startActivity(intent);
           			}
            		if(id == MENU_COLOR){
            			findViewById(R.id.color).setVisibility(View.VISIBLE);
            		}
           			if(id == MENU_UP_GRADE){
           				RequestAppBilling();
           			}
           			Common.Vibrator(getApplicationContext());
            	}
        });
		option_menu.show(getSupportFragmentManager(),"");		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
		OpenOptionMenu();
		// Returning false keeps the system menu from showing, since the custom option menu is
		// opened instead.
		return false;
	}
	/**
	 * Maps a key name to the button style group; anything not listed, including digits, "00",
	 * "dot" and "", counts as a number key.
	 */
	int GetType(final String key){
		int type = KEY_TYPE_NUMBER;
		
		if(key.equals("ce"))type = KEY_TYPE_CE;
		else if(key.equals("cm") || key.equals("rm") || key.equals("m_minus") || key.equals("m_plus"))
			type = KEY_TYPE_MEMORY;
		else if(key.equals("percent") || key.equals("plus") || key.equals("minus") || key.equals("mult")
			 || key.equals("divi") || key.equals("equal") || key.equals("plus_minus"))type = KEY_TYPE_OPERATOR;
		
		return type;
	}
	
	int GetBGColor() {

		String theme = Theme;

		// An "all_" theme uses the colors of its base theme, so "all_red" becomes "red" and gives
		// 0xFFB53A3C; unknown names fall back to opaque black.
		if(Theme.length() >= 4 && Theme.substring(0,4).equals("all_"))
			theme = Theme.substring(4);

		return 
		theme.equals("gray"  ) ? 0xFF808080 :
		theme.equals("white" ) ? 0xFFD0D0D0 :
		theme.equals("red"   ) ? 0xFFB53A3C :
		theme.equals("blue"  ) ? 0xFF4987DC :
		theme.equals("green" ) ? 0xFF004000 :
		theme.equals("pink"   ) ? 0xFFE4BED5 :
			0xFF000000;		
	}
	/**
	 * The four Get...Resource methods return a suffix for "button_%s" resources; an "all_" theme
	 * gives every key group the same base style, otherwise each group has its own color.
	 */
	String GetNumberResource(){
		if(Theme.length() >= 4 && Theme.substring(0,4).equals("all_"))
			return Theme.substring(4);
		else
			return Theme;
	}
	String GetCeResource(){
		if(Theme.length() >= 4 && Theme.substring(0,4).equals("all_"))
			return Theme.substring(4);
		else			
			return Theme.equals("white") ? "light_red" : 
					Theme.equals("pink") ? "light_pink" : "dark_red";
	}
	String GetOperatorButtonResource(){
		if(Theme.length() >= 4 && Theme.substring(0,4).equals("all_"))
			return Theme.substring(4);
		else
			return Theme.equals("white") ? "light_gray" : 
					Theme.equals("gray" ) ? "black" : 
					Theme.equals("red"  ) ? "black" : 
					Theme.equals("pink"  ) ? "light_pink" : "gray"; 
	}
	String GetMemoryResource(){
		if(Theme.length() >= 4 && Theme.substring(0,4).equals("all_"))
			return Theme.substring(4);
		else
			return Theme.equals("white") ? "light_blue" : 
					Theme.equals("pink"  ) ? "light_pink" :
						"dark_blue";
	}
	
    /**
     * Builds and handles the 24 key views: each view is tagged with its key name, which the click
     * handlers read to decide what to do.
     */
    public class GridAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener{
        private LayoutInflater inflater;

        public GridAdapter (Context c) {
            inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view = convertView;
            if (convertView == null) {
                view = inflater.inflate(R.layout.button, null);
            }
			int type;
        	int resource_id = 0;
        	
        	// Placement must already be loaded by LoadKeyPlacement, which runs in onResume before
        	// the grid lays out.
        	final String key = Placement[position];
        	
        	view.setTag(key);

        	type = GetType(key);
        	switch(type){
        	// Looks up the background by name, e.g. a number key under the "red" theme gives
        	// button_red; a name with no resource gives 0.
        	case KEY_TYPE_NUMBER:resource_id = getResources().getIdentifier(String.format("button_%s",GetNumberResource()),"xml",getPackageName());break;
        	case KEY_TYPE_CE:	 resource_id = getResources().getIdentifier(String.format("button_%s",GetCeResource()),"xml",getPackageName());break;
        	case KEY_TYPE_OPERATOR:resource_id = getResources().getIdentifier(String.format("button_%s",GetOperatorButtonResource()),"xml",getPackageName());break;
        	case KEY_TYPE_MEMORY:resource_id = getResources().getIdentifier(String.format("button_%s",GetMemoryResource()),"xml",getPackageName());break;
        	}

        	view.setBackgroundResource(resource_id);

        	ImageView image_view = (ImageView)view.findViewById(R.id.key);

        	// light button backgrounds use the dark ("_b") key images
        	if(resource_id == R.xml.button_white || resource_id == R.xml.button_light_gray || 
        			resource_id == R.xml.button_light_red || resource_id == R.xml.button_light_blue || resource_id == R.xml.button_light_pink)
        		resource_id = getResources().getIdentifier(String.format("key_%s_b",key),"drawable",getPackageName());
        	else
        		resource_id = getResources().getIdentifier(String.format("key_%s",key),"drawable",getPackageName());
        	
    		// Number formats 1 and 2 show a comma instead of a dot on the decimal key, in both the
    		// plain and "_b" image forms.
    		if(resource_id == R.drawable.key_dot && (ValueFormat == 1 || ValueFormat == 2))resource_id = R.drawable.key_comma;
    		if(resource_id == R.drawable.key_dot_b && (ValueFormat == 1 || ValueFormat == 2))resource_id = R.drawable.key_comma_b;
        	
    		image_view.setImageResource(resource_id);
    		image_view.setAlpha(0.8f);

        	LinearLayout linear_layout = (LinearLayout)view.findViewById(R.id.base);
        	// Sizes each key to a sixth of the grid height minus the 3 dp spacing.
        	linear_layout.setMinimumHeight(parent.getHeight() / 6 - Dp2Pix(3));

        	view.setOnClickListener(this);
        	// Only the CE key gets the long-press all-clear.
        	if(key.equals("ce") == true)view.setOnLongClickListener(this);
            
        	return view;
        }
        @Override
        public long getItemId(int position) {
            // getItem and getItemId are unused: getView reads Placement directly.
            return 0;
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public int getCount() {
            return BUTTON_MAX;
        }

		public void onClick(View view) {
			SharedPreferences pref;

			final String key = (String)view.getTag();

        	if(key.equals("ce")){
        		// CE clears only the entry; the formula survives unless the last step was "=".
        		Value	= "0";
        		if(LastInputType == INPUT_EQUAL)Formula	= "";
        	}else if(key.equals("percent")){
        		ClickOperator("%");
        	}else if(key.equals("plus")) {
        		ClickOperator("+");
        	}else if(key.equals("minus"))  {
        		ClickOperator("-");
        	}else if(key.equals("mult")) {
        		ClickOperator("*");
        	}else if(key.equals("divi"))  {
        		ClickOperator("/");
        	}else if(key.equals("dot"))  {
        		ClickNumber(".");
        	}else if(key.equals("00")){
          		// "00" is two zero presses, so on an entry of "0" it stays "0".
          		ClickNumber("0");
          		ClickNumber("0");
        	}else if(key.equals("equal"))  {
        		ClickOperator("=");
        	}else if(key.equals("m_plus")){
        		// M+ and M− first finish a pending calculation with "=", which also stores it in
        		// history, and then apply the result to memory.
        		if(LastInputType != INPUT_EQUAL)ClickOperator("=");
        		// Empty strings count as zero: Memory "" and Value "12" give Memory "12"; a second
        		// M+ gives "24".
        		BigDecimal num0 = new BigDecimal(Memory.length() == 0 ? "0" : Memory);
        		BigDecimal num1 = new BigDecimal(Value.length() == 0 ? "0" : Value);
        		BigDecimal num = num0.add(num1);
        		// toPlainString keeps the value free of exponent notation so later parsing and
        		// display see plain digits.
        		Memory = num.toPlainString();
        	}else if(key.equals("m_minus")){
        		if(LastInputType != INPUT_EQUAL)ClickOperator("=");
        		BigDecimal num0 = new BigDecimal(Memory.length() == 0 ? "0" : Memory);
        		BigDecimal num1 = new BigDecimal(Value.length() == 0 ? "0" : Value);
        		BigDecimal num = num0.subtract(num1);
        		Memory = num.toPlainString();
        	}else if(key.equals("cm")){
        		Memory = "";
        	}else if(key.equals("rm")){
        		// Recalling with no memory shows 0.
        		if(Memory.length() == 0)Value = "0";
        		else				 Value = Memory;
        	}else if(key.equals("plus_minus")){
        		// Toggles a leading minus sign; an empty entry is left as it is.
        		if(Value.length() != 0){
        			if(Value.substring(0,1).equals("-"))Value = Value.substring(1);
        			else														Value = "-" + Value;
        		}
        	}else{
        		ClickNumber(key);
        	}

        	// Saves after every key so onCreate can restore the display.
        	pref = getSharedPreferences("user",MODE_PRIVATE);
	    	pref.edit().putString("value",Value).commit();
	    	pref.edit().putString("formula",Formula).commit();

	    	Refresh();
			Common.Vibrator(getApplicationContext());
		}

		public boolean onLongClick(View view) {
			final String key = (String)view.getTag();
	    	if(key.equals("ce")){
	    		// Long-press CE resets entry, formula, operator, memory and constant mode, and
	    		// saves the cleared state.
	    		Value		= "0";
	    		Formula		= "";
	    		Operator	= "";
	    		Memory		= "";
	    		LastInputType		= INPUT_NONE;
	    		ConstantMode		= CONSTANT_NONE;
	    		Constant			= "";

	        	SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);
		    	pref.edit().putString("value",Value).commit();
		    	pref.edit().putString("formula",Formula).commit();

	        	Refresh();
	    	}
			Common.Vibrator(getApplicationContext());
			return true;
		}		
    }
	public void onItemClick(AdapterView<?> parent,View view,int position,long id){
    	SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);

    	// Positions follow the ColorList order: even indices are base themes, odd ones their
    	// "all_" forms.
    	if(position == 0)Theme = "black";
    	if(position == 1)Theme = "all_black";
    	if(position == 2)Theme = "white";
    	if(position == 3)Theme = "all_white";
    	if(position == 4)Theme = "gray";
    	if(position == 5)Theme = "all_gray";
    	if(position == 6)Theme = "red";
    	if(position == 7)Theme = "all_red";
    	if(position == 8)Theme = "blue";
    	if(position == 9)Theme = "all_blue";
    	if(position == 10)Theme = "pink";
    	if(position == 11)Theme = "all_pink";
    	
    	pref.edit().putString("theme", Theme).commit();
    	
		Common.Vibrator(this);
		
		// Repaints the background and redraws every key for the new theme.
		SetColor();
		
		GridView grid_view	= (GridView)findViewById(R.id.button);
	    ((GridAdapter)grid_view.getAdapter()).notifyDataSetChanged();
	}
	
	String Calculation(){
		// Evaluates the whole Formula string with the current calculation-order setting.
		return Calcu.Calculation(Formula,FrontCalcu);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	    // Releases the billing service bound in CreateBilling.
	    if(mServiceConn != null)
	    	unbindService(mServiceConn);
	}    
	
	/**
	 * mService is null until the billing connection completes and again after a disconnect.
	 */
	IInAppBillingService	mService;
	ServiceConnection		mServiceConn;
	/**
	 * Response code the billing service uses for success.
	 */
	public static final Integer BILLING_RESPONSE_RESULT_OK = 0;

	void CreateBilling(){

		mServiceConn = new ServiceConnection() {
		    @Override
		    public void onServiceDisconnected(ComponentName name) {
		        mService = null;
		    }

		    @Override
		    public void onServiceConnected(ComponentName name, 
		       IBinder service) {
		        mService = IInAppBillingService.Stub.asInterface(service);
		        // Purchase status is checked as soon as the service is connected.
		        CheckBilling();
		    }
		};
		
			// Binds to the store's billing service by action and package; the connection arrives
			// later through mServiceConn.
			Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	void RequestAppBilling(){
		try{
			// Asks for a purchase intent for the "hide_ad" item using billing API version 3.
			Bundle bundle = mService.getBuyIntent(3, getPackageName(), "hide_ad", "inapp", "developerPayload");
	        int responseCode = bundle.getInt("RESPONSE_CODE");

	        if (responseCode == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pending_intent = bundle.getParcelable("BUY_INTENT");

		        // Starts the store's purchase screen; its outcome returns with request code 1001.
		        startIntentSenderForResult(pending_intent.getIntentSender(),1001 ,
				        new Intent(),Integer.valueOf(0), Integer.valueOf(0),Integer.valueOf(0));
	        }
		}
    	catch(Exception e){
    	}
	}

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// A result without data is ignored for every request code.
    	if(intent == null)return;
    	
    	if (requestCode == 1) {
        	if(intent != null){
        		Bundle bundle = intent.getExtras();
        		if (resultCode == RESULT_OK) {
        			// The picked history entry replaces formula and value; EQUAL state makes the
        			// next digit start a new number.
        			Formula	= bundle.getString("formula");
        			Value	= bundle.getString("value");
        			LastInputType	= INPUT_EQUAL;
        			Refresh();
        		}
        	}
    	}
    	
    	// Any request other than 1001, including history request 1, reaches the else branch below.
    	if(requestCode == 1001){
	        int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);

	        // Success needs both the store's response code and RESULT_OK.
	        if (responseCode == BILLING_RESPONSE_RESULT_OK && resultCode == RESULT_OK) {
		    	try{
	    			// 購入成功
		    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    		// The purchase flag goes into the default preferences, not the "user" file.
		    		pref.edit().putBoolean("hide_ad", true).commit();
		    	}
		    	catch(Exception e){
		    	}
	        }
    	}else{
        	if(intent != null){
        		Bundle bundle = intent.getExtras();
        		// A returned "upgrade" flag starts the ad-removal purchase.
        		if (resultCode == RESULT_OK && bundle.getBoolean("upgrade", false)) {
					RequestAppBilling();
        		}
        	}
    	}
	}
    
    void CheckBilling(){
    	try{
			if(mService != null){
				// Lists the owned in-app items; each entry of INAPP_PURCHASE_DATA_LIST is a JSON
				// string.
				Bundle owned_items = mService.getPurchases(3, getPackageName(), "inapp",null); 

				int response = owned_items.getInt("RESPONSE_CODE"); 
				if(response == BILLING_RESPONSE_RESULT_OK){

					ArrayList<?> data_list = owned_items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        	        for(int i = 0; i < data_list.size(); i++){

        	        	String row = (String) data_list.get(i);
    					JSONObject object = new JSONObject(row);
    					String name = object.getString("packageName");
    					String product_id = object.getString("productId");

    					// Only a "hide_ad" item for this package with purchaseState "0" sets the
    					// flag.
    					if(name.equals(getPackageName())){
    						if(product_id.equals("hide_ad")){
		        	        	String purchase_state = object.getString("purchaseState");
		        	        	if(purchase_state.equals("0")){
    	        	    			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        	    				pref.edit().putBoolean("hide_ad", true).commit();
	        	    				// Hides the banner at once when Common.IsAd now reports no
	        	    				// ads.
	        	    				if(Common.IsAd(this) == false)findViewById(R.id.ad).setVisibility(View.GONE);
	        	    			}
		        	        }
        	        	}
            		}
    			}
			}
        }catch(Exception e){
        }
	}


}
