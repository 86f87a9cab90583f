/*
 * Picks one ad site, shows its banner in a given layout and keeps each banner view for reuse on
 * later calls. GetShowIndex reads a comma-separated "name=value" list stored as "init_code" in the
 * "system" preferences. Sites that pass a random percentage check and whose last recorded click is
 * older than a wait time become eligible, and the site after the last chosen one wins. With no
 * eligible site, a weighted random pick is made instead. Create builds or resumes the chosen view,
 * records clicks back into the same preferences, pauses the other view and attaches the chosen
 * one.
 */
package jp.obrorex.calculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import java.util.Random;

import net.nend.android.NendAdView;

/*
AdMob
nend
imobile
*/


//================================================================
public class Advertising {
//================================================================

static final int SITE_MAX = 3;		// サイト数
/**
 * Created on the first Create call that picks the site and kept afterwards, so later calls resume
 * or reload the same view instead of building a new one.
 */
private com.google.android.gms.ads.AdView AdMob = null;
private net.nend.android.NendAdView Nend = null;
private String AdmobId = null;	// Id
/**
 * Must hold two parts separated by ':', the second an integer; Create passes the second as the int
 * argument and the first as the string argument of the NendAdView constructor.
 */
private String NendId = null;	// Id
/**
 * Index order matches the rate slots in GetShowIndex, the "ad<index>" click keys and the cases in
 * Create (0 admob, 1 nend); each name plus "2" is the key of its fallback weight.
 */
private String[] Site ={"admob","nend","imobile"};


//--------------------
// 広告IDを設定
//--------------------
public Advertising(String admob,String nend){
	AdmobId=admob;
	NendId=nend;
}


//--------------------
// 広告停止
//--------------------
public void Stop(){
	if( AdMob != null ) AdMob.pause();
	if( Nend != null ) Nend.pause();
}


//--------------------
// パラメータを初期化リストから取得
//--------------------
int GetInitCode(String init_code,String name,int default_value){
	// Returns the value of the first "name=<int>" entry that parses, skipping entries whose value
	// does not parse; for "nend=x,nend=50" and name "nend" the result is 50. An entry equal to the
	// bare key, such as "nend=", is not matched, and an empty list returns default_value.
	String[] item= init_code.split(",");
	String key=name+"=";
	for( int i=0 ; i < item.length ; i++ ){
		int len=key.length();
		if( item[i].length()>len && item[i].substring(0,len).compareTo(key)==0 ){
			String cont=item[i].substring(len,item[i].length());
			try{
				default_value=Integer.parseInt(cont);
				break;
			}catch(Exception e){
			}
		}
	}
	return default_value;
}

//--------------------
// 広告を広告サイトごとの設定したパーセントで表示
//--------------------
int GetShowIndex(Context context){
	Random rand=new Random();
	boolean[] auto_code=new boolean[]{ false,false,false,false,false,false };
	int[] auto_rate={ 100,100,100,100,100,100 };

	SharedPreferences pref=context.getSharedPreferences("system",Context.MODE_PRIVATE);
	String init_code=pref.getString("init_code","");
	auto_rate[0]=GetInitCode(init_code,"admob",100);
	auto_rate[1]=GetInitCode(init_code,"nend",100);
	// With the default 0 this site never passes the percentage check below, because nextInt(100)
	// is never below 0.
	auto_rate[2]=GetInitCode(init_code,"imobile",0);
	// Hours a site stays out of the first phase after its last click; 24 unless init_code sets it.
	int ad_wait=GetInitCode(init_code,"ad_wait",24);

	// 自動判定するサイトを選択
	int auto_index=0;
	int auto_count=0;
	for( int i=0 ; i < SITE_MAX ; i++ ){
		// A rate r passes with probability r/100, so 100 always passes and 0 never does; "ad"+i
		// defaults to 0, so a site with no recorded click passes the time test.
		if( auto_rate[i] >rand.nextInt(100) && System.currentTimeMillis()-pref.getLong("ad"+i,0) >=ad_wait*60*60*1000 ){
			auto_code[i]=true;
			auto_count++;
		}
	}
	if( auto_count>0 ){
		// 前回の次のサイトから順番に広告選択
		auto_index=pref.getInt("ad",0);
		for( int i=0 ; i < SITE_MAX ; i++ ){
			auto_index=(auto_index+1)%SITE_MAX;
			if( auto_code[auto_index] ){
				pref.edit().putInt("ad",auto_index).commit();
				break;
			}
		}
	} else {
		// Weights come from "admob2", "nend2" and "imobile2" (default 100 each) and must sum to
		// more than zero, since nextInt rejects a zero bound.
		int total=0;
		for( int i=0 ; i < SITE_MAX ; i++ ){
			auto_rate[i]=GetInitCode(init_code,Site[i]+"2",100);
			total+=auto_rate[i];
		}
		int rand_value=rand.nextInt(total);
		for( int i=0 ; i < SITE_MAX ; i++ ){
			// Subtracts weights until the draw goes negative: with weights 50,30,20 and a draw of
			// 65, 65-50=15 and 15-30=-15, so index 1 is picked.
			rand_value-=auto_rate[i];
			if( rand_value <0 ){
				auto_index=i;
				break;
			}
		}
	}
	return auto_index;

}


//----------------------------------------------------------------
// 広告表示
//----------------------------------------------------------------
void Create(Context ctx,LinearLayout wrapper){
	final Context context=ctx;
	final SharedPreferences pref=context.getSharedPreferences("system",Context.MODE_PRIVATE);
	final int auto_index=GetShowIndex(context);
	// Clears the previous banner so only the chosen one is shown; for index 2 no case below
	// matches and the layout stays empty.
	wrapper.removeAllViews();

	switch( auto_index ){
		case 0:
			// admob
			if( AdMob == null ){
				// 起動時に一度だけインスタンス変数を生成
				AdMob = new com.google.android.gms.ads.AdView(context);
				AdMob.setAdUnitId(AdmobId);
				AdMob.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
				com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
				AdMob.loadAd(request);							// ad 読み込み
			} else {
				AdMob.resume();
			}
			// Replaced on every call; the click time saved under "ad0" keeps this site out of
			// GetShowIndex's first phase for ad_wait hours.
			AdMob.setAdListener(new com.google.android.gms.ads.AdListener(){
				public void onAdOpened(){
					pref.edit().putLong("ad0",System.currentTimeMillis()).commit();
				}
			});
			if( Nend != null ){
				Nend.pause();	// 既にnendが表示済みなら、停止
			}
			wrapper.addView(AdMob);
			break;
		case 1:
			// nend
			if( Nend == null ){
				// バナー広告のインスタンス生成
				String[] no_id=NendId.split(":",0);
				// The integer after ':' is parsed here, so an id without ':' or with a non-numeric
				// second part throws.
				Nend = new net.nend.android.NendAdView(context,Integer.parseInt(no_id[1]),no_id[0]);
				// バナー広告表示開始の読み込み処理
				Nend.loadAd();
			} else {
				Nend.loadAd();
			}
			Nend.setListener(new net.nend.android.NendAdListener() {
				// 広告を押した
				public void onClick(NendAdView nendAdView) {
					// Same click record as for the first site, under "ad1".
					pref.edit().putLong("ad1",System.currentTimeMillis()).commit();
				}
				// 広告が閉じた
				public void onDismissScreen(NendAdView nendAdView) { }
				// 広告の取得に失敗した
				public void onFailedToReceiveAd(NendAdView nendAdView) { }
				// 広告受信に成功した
				public void onReceiveAd(NendAdView nendAdView) { }
			});
			if( AdMob != null ) AdMob.pause();
			wrapper.addView(Nend);
			break;
	}

}

//================================================================
}
