/*
 * Static helpers shared by the screens: dp-to-pixel conversion, toast and dialog messages, the ad
 * visibility flag and version string read from the default preferences, and a short vibration
 * switched by the "vibration" flag in the "user" preferences.
 */
package jp.obrorex.calculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

public class Common {


//--------------------
// dpをpixに変換
//--------------------
static int Dp2Pix(Context context,int dp){
	float scale=context.getResources().getDisplayMetrics().density; 
	// Adds 0.5 before truncating to round to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
	// 0.5 = 8.
	return (int)(dp*scale+0.5f);
}


//--------------------
// トーストメッセージ
//--------------------
static void Message(Context context,String text){
	Toast toast=Toast.makeText(context, text, Toast.LENGTH_SHORT);
	// Shown near the top, centered, 100 pixels below the top edge.
	toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
	toast.show();
}

//--------------------
// ダイアログメッセージ
//--------------------
static void MessageBox(Context context,String text){
	AlertDialog.Builder Alert=new AlertDialog.Builder(context);
	Alert.setTitle("");
	Alert.setMessage(text);
	// A null listener means the button only dismisses the dialog.
	Alert.setPositiveButton("OK",null );
	Alert.create().show();
}

//--------------------
// エラーメッセージ
//--------------------
static void Error(Context context,String text){
	AlertDialog.Builder alert=new AlertDialog.Builder(context);
	alert.setTitle("エラー");
	alert.setMessage(text);
	alert.setPositiveButton("OK",null );
	alert.create().show();
}

//--------------------
// 広告ON/OFF
//--------------------
static boolean IsAd(Context context){
	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	// Ads are shown unless "hide_ad" is true, including when the key was never written.
	return pref.getBoolean("hide_ad", false)?false:true;
}

//--------------------
// バージョン取得（プレミアム版は先頭に"p"を付ける）
//--------------------
static String GetVersion(Context context){
	String version;
	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	try{
		PackageManager packageManager=context.getPackageManager();
		PackageInfo packageInfo=packageManager.getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
		version=pref.getBoolean("premium_version",false) ? "p"+packageInfo.versionName : packageInfo.versionName;
	}catch(PackageManager.NameNotFoundException e){
		e.printStackTrace();
		// An empty string is returned when the package info cannot be found.
		version = "";
	}
	return version;
}

//--------------------
// バイブレーション
//--------------------
static void Vibrator(Context context){
	// Reads the "user" preferences file, not the default one used above; vibration is off until
	// enabled and lasts 40 ms.
	if( context.getSharedPreferences("user",Context.MODE_PRIVATE).getBoolean("vibration",false) ){
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(40);
	}
}







//================================================================
}
