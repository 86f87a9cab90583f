/*
 * Shows a title, an optional message and a list of strings in a borderless dialog. Tapping a row
 * reports its position to the callbacks that were set, vibrates if enabled and dismisses the
 * dialog. Callers configure it before it is shown, using SetList together with SetTitle or
 * SetIntent for content and appearance, and SetCallback or SetCallbackKey to tag the result with
 * an int id or string key. The inner adapter draws a select box, a check mark or no marker beside
 * each row from SelectType and Select.
 */
package jp.obrorex.calculator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//================================================================
public class ListDialog extends DialogFragment implements AdapterView.OnItemClickListener {
//================================================================
// メンバ変数


private List<String> List=new ArrayList<String>(); // リスト
/**
 * With 0 every row shows a box, filled on the Select row; with 1 only the Select row shows a check
 * mark.
 */
private int SelectType=0;		// 0=SelectBox, 1=check
/**
 * -1 hides the marker on every row whatever SelectType is.
 */
private int Select=-1;			// 選択状態 -1=none
/**
 * Both callbacks may be set; each gets the tapped position with its own id or key.
 */
private Callback Callback=null; // コールバック関数呼び出しようフラグと追加パラメータ
private CallbackKey CallbackKey=null;
private int RequestId;				// 呼び出し元のrequest_code
private String RequestKey;

private String Title;
private String Message;
/**
 * Pixels added above and below each row's text; horizontal padding stays 5.
 */
private int Padding=5;
private int FontSize=18;
/**
 * Only false changes behaviour; true leaves the dialog's default outside-touch cancelling.
 */
boolean CancelOutside=true;


void SetCallback(Callback callback,int request_id ){
	Callback=callback;
	RequestId=request_id;
}

void SetCallbackKey(CallbackKey callback,String key ){
	CallbackKey=callback;
	RequestKey=key;
}

public void SetList(List<String> list){
	// The list is read when the dialog is created, so it must be set before the dialog is shown.
	List=list;
}

public void SetTitle( String title){
	Title=title;
}

public void SetIntent(Intent intent){
	// Overwrites any title from SetTitle, so whichever is called later wins; missing extras fall
	// back to the same defaults as the fields.
	Title=intent.getStringExtra("title");
	Message=intent.getStringExtra("message");
	SelectType=intent.getIntExtra("select_type",0);
	Select=intent.getIntExtra("select",-1);
	FontSize=intent.getIntExtra("font_size",18);
	Padding=intent.getIntExtra("padding",5);
	CancelOutside=intent.getBooleanExtra("cancel_outside",true);
}

@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
	//.... コンテンツをレイアウトXMLで設定する
	Dialog dialog=new Dialog(getActivity());
	// Must precede setContentView, which the platform requires for window features.
	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	// A transparent window background lets the layout draw its own frame.
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	dialog.setContentView(R.layout.dialog_list);
	super.onCreate(savedInstanceState);

	// タイトル表示
	TextView title=(TextView)dialog.findViewById(R.id.title);
	title.setText(Title);

	// メッセージ表示
	if( Message != null && Message.length() != 0 ){
		TextView message=(TextView)dialog.findViewById(R.id.message);
		message.setText(Message);
	} else {
		// With no message the view is removed from the layout rather than left blank.
		dialog.findViewById(R.id.message).setVisibility(View.GONE);
	}

	if( CancelOutside == false ){
		dialog.setCanceledOnTouchOutside(false);
	}

	//.... リスト表示
	ListView list=(ListView)dialog.findViewById(R.id.list);
	// The adapter keeps the List reference held at this moment; a later SetList does not change a
	// dialog already created.
	ListAdapter arrayAdapter=new ListAdapter(getActivity(),R.layout.list_cell_list_dialog,List);
	list.setSelector(new ColorDrawable(0));		// 選択ハイライト線消去
	list.setAdapter(arrayAdapter);
	list.setOnItemClickListener(this);
	list.setDividerHeight(0);

	return dialog;
}

//================================================================
// リスト選択
//================================================================
@Override
public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
	// Callbacks run before dismiss, with the position indexing the list passed to SetList.
	if( Callback != null ) Callback.CallbackDialog(position,RequestId);
	if( CallbackKey != null ) CallbackKey.CallbackDialog(position,RequestKey);
	Common.Vibrator(getActivity());
	dismiss();

}


//================================================================
// コールバック関数
//================================================================
public interface Callback {
	public void CallbackDialog(int item_id,int request_id);
}

public interface CallbackKey {
	public void CallbackDialog(int item_id,String request_key);
}



//================================================================
// リストアダプタ
//================================================================
class ListAdapter extends ArrayAdapter<String> {
	private LayoutInflater Inflater;
	int ResourceId;
	/**
	 * Shadows the outer List field inside the adapter and holds the list given at construction.
	 */
	List<String> List;
	public ListAdapter(Context context,int resourceId,List<String> objects){
		super(context,resourceId,objects);
		ResourceId=resourceId;
		List=objects;
		Inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position,View convertView,ViewGroup parent){
		if( convertView == null ){
			convertView=Inflater.inflate(ResourceId,null);
		}
		// Select and SelectType are read from the enclosing dialog on every row drawn.
		if( Select != -1 ){
			convertView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
			if( SelectType==0 ){
				((ImageView)convertView.findViewById(R.id.checkbox)).setImageResource(position==Select?R.drawable.select_box1:R.drawable.select_box0);
			} else {
				if( position==Select ){
					((ImageView)convertView.findViewById(R.id.checkbox)).setImageResource(R.drawable.check);
				} else {
					convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
				}
			}
		} else {
			convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
		}


		// テキストオブジェクト取得
		String item=List.get(position);
		TextView text_view=(TextView)convertView.findViewById(R.id.name);
		text_view.setText(item);
		text_view.setPadding(5,Padding,5,Padding);
		// The size is given in setTextSize's default unit, scaled pixels.
		text_view.setTextSize(FontSize);

		return convertView;
	}
}

//================================================================
}
