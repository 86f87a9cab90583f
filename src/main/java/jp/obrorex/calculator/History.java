/*
 * Lists past calculations stored in the "user" preferences as numbered
 * "history_value"/"history_formula" slots, newest first. Tapping a row returns its raw formula and
 * value to the calling activity as the result and closes this screen. A long press sends the
 * formatted formula as plain text through ACTION_SEND. Rows and shared text are formatted through
 * Calculation with the "value_format" read once at creation.
 */
package jp.obrorex.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//================================================================
public class History extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
//================================================================

//----------------------------------------------------------------
// 変数
//----------------------------------------------------------------
Calculation Calcu;
/**
 * Index into GetValueText's symbol tables; read only in onCreate, so the list keeps the format
 * that was current when the screen opened.
 */
int ValueFormat;

/**
 * Filled by CreateList before the adapter is built; the adapter and both click handlers index this
 * same list by position.
 */
public List<Item> ItemList=new ArrayList<Item>();

//================================================================
class Item {
//================================================================
	String Formula;
	String Value;
//================================================================
}

//================================================================
// アプリ起動
//================================================================
@Override
protected void onCreate(Bundle savedInstanceState) {
	SharedPreferences pref=getSharedPreferences("user",Context.MODE_PRIVATE);

	super.onCreate(savedInstanceState);
	// Must come before setContentView, which the platform requires for window features.
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	Calcu=new Calculation();
	ValueFormat=pref.getInt("value_format",0);

	setContentView(R.layout.activity_history);

	// ■リスト作成
	CreateList();

	// ■リスト表示
	ListView list=(ListView)findViewById(R.id.list);
	list.setOnItemClickListener(this);
	list.setOnItemLongClickListener(this);
	// A transparent selector hides the tap highlight.
	list.setSelector(new ColorDrawable(0x00000000));
	ListAdapter arrayAdapter=new ListAdapter(this,R.layout.list_cell_history,ItemList);
	list.setDividerHeight(0);		// リスト線消す
	list.setAdapter(arrayAdapter);
}



//================================================================
// リスト選択
//================================================================
@Override
public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
	Item item=ItemList.get(position);

	Intent data=new Intent();
	Bundle bundle=new Bundle();
	// The caller gets the stored strings unformatted under "formula" and "value".
	bundle.putString("formula",item.Formula);
	bundle.putString("value",item.Value);
	data.putExtras(bundle);
	setResult(RESULT_OK,data);
	finish();
}

//================================================================
// リスト長押し
//================================================================
@Override
public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id) {
	Item item=ItemList.get(position);
	// Formats with the same separators as the list row before sending.
	String formula=Calcu.GetFormulaText(item.Formula,ValueFormat);
	OpenTextApp(formula);
	return true;
}

void OpenTextApp(String formula){
	Intent intent=new Intent();
	intent.setAction(Intent.ACTION_SEND);
	intent.setType("text/plain");
	intent.putExtra(Intent.EXTRA_TEXT,formula);
	startActivity(intent);
}


//--------------------
// リスト表示
//--------------------
void CreateList(){
	SharedPreferences pref=getSharedPreferences("user",Context.MODE_PRIVATE);
	ItemList.clear();
	// Decrements before reading, so slot history_index-1 is read first, then earlier slots with
	// wraparound: with history_index 1 the order is 0, HISTORY_MAX-1, HISTORY_MAX-2 and so on.
	// Slots with an empty value are skipped.
	int index=pref.getInt("history_index",0);
	for( int i=0 ; i < MainActivity.HISTORY_MAX ; i++ ){
		--index;
		if( index <0 ) index=MainActivity.HISTORY_MAX-1;
		String value=pref.getString("history_value"+index,"");
		if( value.length() !=0 ){
			Item item=new Item();
			item.Value=value;
			item.Formula=pref.getString("history_formula"+index,"");
			ItemList.add(item);
		}
	}
}


//================================================================
// リストアダプタ
//================================================================
class ListAdapter extends ArrayAdapter<Item> {
	private LayoutInflater Inflater;
	int ResourceId;
	public ListAdapter(Context context,int resourceId,List<Item> objects){
		super(context,resourceId,objects);
		ResourceId=resourceId;
		Inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position,View convertView,ViewGroup parent){
		if( convertView == null ){
			// Reuses a recycled row when given one and inflates a new one only otherwise.
			convertView=Inflater.inflate(ResourceId,null);
		}

		// テキストオブジェクト取得
		Item item=ItemList.get(position);
		String formula=Calcu.GetFormulaText(item.Formula,ValueFormat);
		// last_dot is true, so a stored value ending in "." keeps its dot.
		String value=Calculation.GetValueText(item.Value,ValueFormat,true);
		((TextView)convertView.findViewById(R.id.formula)).setText(formula);
		((TextView)convertView.findViewById(R.id.value)).setText(value);

		return convertView;
	}
}

//================================================================
}
