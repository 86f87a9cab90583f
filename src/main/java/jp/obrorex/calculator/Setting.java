/*
 * Shows a settings screen whose rows are built by CreateList and whose values live in the "user"
 * SharedPreferences. Tapping a row toggles a checkbox value, opens a ListDialog for list settings,
 * or starts an image-picking activity. The dialog reports back through CallbackDialog(int,
 * String), which saves either the option's value string or its position and refreshes the list.
 * The list adapter rereads the preferences each time a row is drawn, so saved changes appear after
 * Refresh. onResume shows or hides the ad banner.
 */
package jp.obrorex.calculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//*******************************************************
//**  Setting
//*******************************************************
public class Setting extends FragmentActivity implements
									AdapterView.OnItemClickListener,
									ListDialog.CallbackKey{

	static final int REQUEST_CODE_CALENDAR = 1;
	static final int REQUEST_CODE_LIST = 2;

	/**
	 * Created in onCreate and used on each onResume to place the banner in the ad container.
	 */
	private Advertising Advertising;
	/**
	 * Dismissed by the style branch of onItemClick after a choice is saved.
	 */
	AlertDialog Dialog;

	// *** List ***
	static final int TYPE_BUTTON  = 0;
	static final int TYPE_CHECKBOX  = 1;
	/**
	 * Row types decide both rendering and click handling: TYPE_LIST saves the chosen option's
	 * Value string, while TYPE_LIST_POS saves its index.
	 */
	static final int TYPE_LIST   = 2;
	static final int TYPE_LIST_POS  = 3;
	static final int TYPE_IMAGE   = 4;
	static final int TYPE_TAG = 5;
	/**
	 * One settings row; Key is the preference key, and List holds the options for list types (null
	 * for the checkbox row).
	 */
	class Item{
		Item(int type, String key, String title, String sum, List<ListItem> list){
			Type = type;
			Key = key;
			Title = title;
			Summary = sum;
			List = list;
		}
		int Type;
		String Key;
		String Title;
		String Summary;
		List<ListItem> List;
	}
	/**
	 * Row order here is the position onItemClick receives, so rows are looked up by index.
	 */
	public List<Item> ItemList = new ArrayList<Item>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		// Advertising
		Advertising = new Advertising("ca-app-pub-0000000000000000/0000000000", "YOUR_ADVERTISING_KEY:0");

		// Must run before the adapter is built, since the adapter wraps this same list.
		CreateList();
				
		////////////////////////////////
		// *** List ***
		ListView list_view = (ListView)findViewById(R.id.list);
		ListAdapter adapter = new ListAdapter(this, 0, ItemList); 
		// A transparent selector removes the tap highlight; cells draw their own backgrounds.
		list_view.setSelector(new ColorDrawable(0));
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(this);
		list_view.setDividerHeight(0);
		// Tag 0 routes taps to the settings-row branch of onItemClick.
		list_view.setTag(0);
	}

	@Override
	public void onResume(){
		super.onResume();
		LinearLayout ll = (LinearLayout)findViewById(R.id.ad);
		// Common.IsAd decides whether to create the banner or collapse its container.
		if(Common.IsAd(this)){
			Advertising.Create(this, ll);
		}else{
			ll.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}

	
	/**
	 * Redraws every visible row so each one rereads its value from preferences.
	 */
	void Refresh()
	{
		// *** List ***
		ListView list_view = (ListView)findViewById(R.id.list);
		((ListAdapter)list_view.getAdapter()).notifyDataSetChanged();
	}
	
	void CreateList()
	{
		List<ListItem> list = new ArrayList<ListItem>();

		// Preference
		ItemList.add(new Item(TYPE_CHECKBOX, "vibration", getResources().getString(R.string.vibration), getResources().getString(R.string.vibration_summary), null));

		list = new ArrayList<ListItem>();
		// Saved by position, so the stored integer refers to this order; reordering these entries
		// changes what existing saved values mean.
		list.add(new ListItem("1,234.5", ""));
		list.add(new ListItem("1 234,5", ""));
		list.add(new ListItem("1.234,5", ""));
		list.add(new ListItem("1'234.5", ""));
		ItemList.add(new Item(TYPE_LIST_POS, "value_format", getResources().getString(R.string.value_format), getResources().getString(R.string.value_format_summary), list));

		list = new ArrayList<ListItem>();
		// Saved by value, so the stored string is "front" or "normal" regardless of display text.
		list.add(new ListItem(getResources().getString(R.string.calcu_order0) + " 1+2*3=9", "front"));
		list.add(new ListItem(getResources().getString(R.string.calcu_order1) + " 1+2*3=7", "normal"));
		ItemList.add(new Item(TYPE_LIST, "calcu_order", getResources().getString(R.string.calcu_order), getResources().getString(R.string.calcu_order_summary), list));

		list = new ArrayList<ListItem>();
		list.add(new ListItem(getResources().getString(R.string.font0), "normal"));
		list.add(new ListItem(getResources().getString(R.string.font1), "digital"));
		ItemList.add(new Item(TYPE_LIST, "font", getResources().getString(R.string.font), getResources().getString(R.string.font_summary), list));
	}
	
	/**
	 * Saves the given year under hall_start for code 0 or hall_end for code 1; any other code
	 * saves nothing.
	 */
	public void CallbackDialog(int year, int code)
	{
		SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);

		if(code == 0){
			pref.edit().putInt("hall_start", year).commit();
		}
		if(code == 1){
			pref.edit().putInt("hall_end", year).commit();
		}
	}
	
	// Open List Dialog
	public void OpenListDialog(String title, String key, List<ListItem> list, int selection)
	{
		// The dialog gets only option titles plus intent extras; the key is passed so its callback
		// can tell which setting was answered.
		ListDialog dialog = new ListDialog();
		
		final List<String> str_list = new ArrayList<String>();
		for(int i = 0;i < list.size();i++){
			str_list.add(list.get(i).Title);
		}
		Intent intent = new Intent();
		intent.putExtra("title", title);
		// Receives -1 from onItemClick when the stored value matches no option.
		intent.putExtra("select", selection);
		intent.putExtra("select_type", 1);
		intent.putExtra("padding", 15);
		dialog.SetIntent(intent);
		dialog.SetList(str_list);
		dialog.SetCallbackKey(this, key);
		
		// show
		dialog.show(getSupportFragmentManager(), "");
	}

	@Override
	public void CallbackDialog(int id, String key) {
		// Searches rows by key, with the last match winning, and uses id as an index into its
		// options; e.g. index 1 on calcu_order saves "normal", while index 1 on value_format saves
		// the integer 1.
		SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);								
		ListItem select = null;

		// search
		int type = 0;
		for(int i = 0;i < ItemList.size();i++){
			if(ItemList.get(i).Key.equals(key)){
				type = ItemList.get(i).Type;
				select = ItemList.get(i).List.get(id);
			}
		}
		
		// Stays null when the key matched no row, in which case nothing is saved or redrawn.
		if(select != null){
			if(type == TYPE_LIST_POS){
				// position
				pref.edit().putInt(key, id).commit();
			}else{
				// save base value
				pref.edit().putString(key, select.Value).commit();
			}
			Refresh();
		}
	}

	
	/**
	 * Launches ImageManager from this class's package by name, passing the key as request_code to
	 * be echoed back in the result.
	 */
	public void OpenImage(String code)
	{
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), this.getClass().getPackage().getName() + ".ImageManager");
		intent.putExtra("request_code", code);
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Any non-null result intent, whatever its request or result code, stores path0 under the
		// returned request_code key.
		SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
		Bundle extras;

		super.onActivityResult(requestCode, resultCode, intent);
		if(intent != null){
			extras = intent.getExtras();
			String request_code = "";
			String uri = "";
			// getString with a default value needs API 12; on older releases nulls are replaced by
			// "" by hand.
			if(Build.VERSION.SDK_INT >= 12){
				request_code = extras.getString("request_code", "");
				uri = extras.getString("path0", "");
			}else{
				request_code = extras.getString("request_code");
				uri = extras.getString("path0");
			
				if(request_code == null) request_code = "";
				if(uri == null) uri = "";
			}
			
			pref.edit().putString(request_code, uri).commit();
		}
	}

	class ListItem{
		ListItem(String title, String value){
			this.Title = title;
			this.Value = value;
		}
		String Title;
		String Value;
	}		
	// *** Adapter ***
	class ListAdapter extends ArrayAdapter<Item> {
		public ListAdapter(Context context, int id, List<Item> src) {
			super(context, id, src);
			Inflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			List = src;
		}
	
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			String select = "";
			SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
			
			// Recycled cells are reused, so every visibility, color and background below is set in
			// both branches to clear state left by another row type.
			if(convertView == null)
				convertView = Inflater.inflate(R.layout.list_cell_setting, null);

			Item item = List.get(position);
			
			convertView.findViewById(R.id.icon).setVisibility(View.GONE);

			// Selected value
			if(item.Type == TYPE_LIST || item.Type == TYPE_LIST_POS) convertView.findViewById(R.id.select).setVisibility(View.VISIBLE);
			else convertView.findViewById(R.id.select).setVisibility(View.GONE);

			// If the stored value matches no option, select stays empty and "[]" is shown.
			if(item.Type == TYPE_LIST){
				String value = pref.getString(item.Key, "");
				for(int i = 0;i < item.List.size();i++){
					if(value.equals(item.List.get(i).Value)) select = item.List.get(i).Title;
				}
				((TextView)convertView.findViewById(R.id.select)).setText(String.format("[%s]", select));
			}
			if(item.Type == TYPE_LIST_POS){
				// With nothing saved the index defaults to 0, showing the first option.
				String select_value = item.List.get(pref.getInt(item.Key, 0)).Title;
				((TextView)convertView.findViewById(R.id.select)).setText(String.format("[%s]", select_value));
			}
			((TextView)convertView.findViewById(R.id.title)).setText(item.Title);
			((TextView)convertView.findViewById(R.id.summary)).setText(item.Summary);
			ImageView image = (ImageView)convertView.findViewById(R.id.image);
			if(item.Type == TYPE_CHECKBOX){
				image.setImageResource(pref.getBoolean(item.Key, false) ? R.drawable.check_box1 : R.drawable.check_box0);
				image.setVisibility(View.VISIBLE);
			}else{
				image.setVisibility(View.GONE);				
			}
			
			// TYPE_TAG rows are drawn as headers: small white title, no summary, dark background.
			if(item.Type == TYPE_TAG){
				((TextView)convertView.findViewById(R.id.title)).setTextColor(Color.WHITE);
				((TextView)convertView.findViewById(R.id.title)).setTextSize(14);
				convertView.findViewById(R.id.summary).setVisibility(View.GONE);
				convertView.setBackgroundResource(R.xml.cell_black);
			}else{
				((TextView)convertView.findViewById(R.id.title)).setTextColor(Color.BLACK);
				((TextView)convertView.findViewById(R.id.title)).setTextSize(20);
				convertView.findViewById(R.id.summary).setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.xml.cell_white);				
			}

			return convertView;
		}

		private LayoutInflater Inflater;
		List<Item> List;
	}
	// *** Adapter ***
	class SelectListAdapter extends ArrayAdapter<ListItem> {
		/**
		 * Highlights the option currently in use: for the "style" key it compares the stored int
		 * with the row position, and for others it compares the stored string with the option
		 * Value.
		 */
		public SelectListAdapter(Context context, int id, List<ListItem> src, String key) {
			super(context, id, src);
			Inflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			List = src;
			Key  = key;
		}
	
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean use = false;
			SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
			
			if(convertView == null)
				convertView = Inflater.inflate(R.layout.list_cell_normal, null);

			ListItem item = List.get(position);
			((TextView)convertView.findViewById(R.id.name)).setText(item.Title);
			
			if(Key.equals("style")){
				if(pref.getInt(Key, 0) == position){
					use = true;
				}else{
					use = false;
				}
			}else{
				String value = pref.getString(Key, "");
				use = item.Value.equals(value);
			}
			
			convertView.setBackgroundResource(use ? R.xml.cell_blue : R.xml.cell_white);
			
			return convertView;
		}

		private LayoutInflater Inflater;
		List<ListItem> List;
		String Key;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
		// The list view's tag picks the branch; the settings list uses 0.
		int tag = (Integer)parent.getTag();

		switch(tag){
		case 0:
			Item item = ItemList.get(position);
			switch(item.Type){
			case TYPE_CHECKBOX:
				// Flips the stored boolean and updates the tapped row's icon directly, without a
				// full refresh.
				boolean b = pref.getBoolean(item.Key, false);
				pref.edit().putBoolean(item.Key, !b).commit();
				ImageView image  = (ImageView)view.findViewById(R.id.image);
				image.setImageResource(!b ? R.drawable.check_box1 : R.drawable.check_box0);
				break;
			case TYPE_LIST:
				// Stays -1 when the stored string matches no option's Value.
				int select = -1;
				String select_str = pref.getString(item.Key, "");
				for(int i = 0;i < item.List.size();i++){
					if(item.List.get(i).Value.equals(select_str)) select = i;
				}
				OpenListDialog(item.Title, item.Key, item.List, select);
				break;
			case TYPE_LIST_POS:
				select = pref.getInt(item.Key, 0);
				OpenListDialog(item.Title, item.Key, item.List, select);
				break;
			case TYPE_IMAGE:
				OpenImage(item.Key);
				break;
			}
			break;

		case 1:
			boolean pachinko = false;
			boolean slot = false;

			// Position 0 enables both flags, 1 only pachinko, 2 only slot; any other position
			// leaves both false.
			pref.edit().putInt("style", position).commit();

			if(position == 0){
				pachinko = true;
				slot = true;
			}
			if(position == 1){
				pachinko = true;
				slot = false;
			}
			if(position == 2){
				pachinko = false;
				slot = true;
			}
			
			pref.edit().putBoolean("pachinko", pachinko).commit();
			pref.edit().putBoolean("slot",     slot)    .commit();
			
			Dialog.dismiss();
			break;
		}
		
		// Common.Vibrator runs after every tap, whichever branch handled it.
		Common.Vibrator(this);
	}
}
