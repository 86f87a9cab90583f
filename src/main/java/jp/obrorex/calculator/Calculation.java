/*
 * Evaluates a calculator formula string with BigDecimal and formats numbers for display.
 * Decomposition splits the formula into Number terms, each holding the operator that follows it.
 * Calculation then merges adjacent valid terms until one remains, and NormalizeNumber trims the
 * result's trailing zeros. GetFormulaText rebuilds a display string from the same terms, using the
 * static GetValueText to insert grouping and decimal symbols in one of four formats.
 */
package jp.obrorex.calculator;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Calculation {

//----------------------------------------------------------------
// 定数,変数
//----------------------------------------------------------------
static final int OPERATOR_NONE =0;
static final int OPERATOR_PLUS =1;
static final int OPERATOR_MINUS =2;
static final int OPERATOR_MULT =3;
static final int OPERATOR_DIVI =4;
static final int OPERATOR_EQUAL =5;


//================================================================
class Number {
//================================================================
	BigDecimal Num;
	String Text;
	/**
	 * Set false once the term has been merged into the term on its left, so later passes skip it.
	 */
	boolean Valid=true;
	int Operator;	// 演算子
	boolean Percent;	// true:%

//----------------------------------------------------------------
// Num生成
//----------------------------------------------------------------
Number(String num_str,int operator,boolean percent)
{
	Text=num_str;
	// Empty text, such as a term before a leading '+', and unparsable text both become zero.
	if( num_str.length() ==0 ){
		Num=BigDecimal.ZERO;
	} else {
		try{
			Num=new BigDecimal(num_str);
		}catch(NumberFormatException e){
			Num=BigDecimal.ZERO;
		}
	}
	if( percent ){
		// A percent term is divided by 100, so "50%" becomes 0.5, while Text keeps "50" for
		// display.
		Num=Num.divide(new BigDecimal(100));
	}
	Operator=operator;
	Percent=percent ;
}
//================================================================
}



//----------------------------------------------------------------
// 数式を項目 & 演算子に切り出し
//----------------------------------------------------------------
void Decomposition(ArrayList<Number> element_list ,String formula ){
	// A '-' opens a negative number only when no digits are pending, so "3*-2=" gives "3" with
	// MULT and "-2" with EQUAL. Characters other than digits, '.', '%' and the five operators are
	// ignored, and trailing digits with no operator become a NONE term.
	int i;

	char[] formula_char=formula.toCharArray();
	StringBuffer keta=new StringBuffer();
	boolean percent=false;		// "%"フラグ

	int len=formula_char.length;
	for( i=0 ; i < len ; ++i ){
		if( keta.length() == 0 && formula_char[i] == '-' ){
			// マイナスの数字
			keta.append(formula_char[i]);
		} else if( formula_char[i] == '%' ){
			percent=true;
		} else if( (formula_char[i] >= '0' && formula_char[i] <= '9') || formula_char[i] == '.' ){
			// 数字 or ドット
			keta.append(formula_char[i]);
		} else if( formula_char[i] == '+' || formula_char[i] == '-' || formula_char[i] == '*' || formula_char[i] == '/' || formula_char[i] == '=' ){
			// 演算子
			int operator=OPERATOR_NONE;
			if( formula_char[i] == '+' ) operator=OPERATOR_PLUS;
			if( formula_char[i] == '-' ) operator=OPERATOR_MINUS;
			if( formula_char[i] == '*' ) operator=OPERATOR_MULT;
			if( formula_char[i] == '/' ) operator=OPERATOR_DIVI;
			if( formula_char[i] == '=' ) operator=OPERATOR_EQUAL;

			Number element=new Number(keta.toString(),operator,percent);
			element_list.add(element);
			keta.setLength(0);
			percent=false;
		}

	}
	if( keta.length() != 0 ){
		Number element=new Number(keta.toString(),OPERATOR_NONE,percent);
		element_list.add(element);
	}
}


//----------------------------------------------------------------
// 計算処理
// 除算は小数点以下10桁で切り捨て
// 多倍長精度（桁数無制限）
//----------------------------------------------------------------
String Calculation(String formula,boolean front){
	// Each pass takes a left term, finds the next valid term to its right, applies the left term's
	// operator, gives the left term the right term's operator and invalidates the right term. The
	// loop stops when the left term has no valid term after it. Without any × or ÷ term, or with
	// front set, the left term is always the first one, so terms fold strictly left to right.
	ArrayList<Number> element_list=new ArrayList<Number>();

	if( formula.length() == 0 ) return "";

	// 演算子および項目に切り出し
	Decomposition(element_list,formula);

	int left_index;
	for(;;){
		// 左項目のポインタ番号
		left_index=0;
		// Unless front is set, the first × or ÷ term is handled first, giving precedence: "2+3*4"
		// gives 14, or 20 with front.
		if( front == false ){
			for( int i=0 ; i < element_list.size() ; ++i ){
				Number left=element_list.get(i);
				if( left.Valid == true && ( left.Operator == OPERATOR_MULT || left.Operator==OPERATOR_DIVI) ){
					left_index=i;
					break;
				}
			}
		}

		// 左項目を取得
		Number left=element_list.get(left_index);
		Number element=null;

		// 右項目を探す
		int right_index=left_index+1;
		for( ; right_index < element_list.size() ; ++right_index ){
			element=element_list.get(right_index);
			if( element.Valid == true ){
				break;
			}
		}
		if( right_index == element_list.size() ){
			// 右項目が無い
			break;
		}

		// 左項目と右項目で計算
		switch(left.Operator ){
			case OPERATOR_PLUS:
				left.Num=left.Num.add(element.Num);
				break;
			case OPERATOR_MINUS:
				left.Num=left.Num.subtract(element.Num);
				break;
			case OPERATOR_MULT:
				left.Num=left.Num.multiply(element.Num);
				break;
			case OPERATOR_DIVI:
				// Dividing by zero yields zero instead of throwing.
				if( element.Text.equals("0") || element.Num.signum() ==0 ){
					left.Num=BigDecimal.ZERO;
				} else {
					// Quotients keep 10 decimal places, dropping the rest: 2/3 gives 0.6666666666.
					left.Num=left.Num.divide(element.Num,10,BigDecimal.ROUND_DOWN );
				}
				break;
		}

		// 結果より得た演算子を左項目に持たせる
		left.Operator=element.Operator ;
		element.Valid=false;
	}
	// The term at left_index has absorbed every other term by the time the loop ends, so it holds
	// the result.
	String result=element_list.get(left_index).Num.toPlainString();
	result=NormalizeNumber(result);
	return result;

}

//----------------------------------------------------------------
// 小数点以下で0やピリオドのある場合は除く
//----------------------------------------------------------------
String NormalizeNumber(String text){
	 // Only text with a decimal point is trimmed: "12.500" becomes "12.5" and "3.000" becomes "3",
	 // while "100" is left alone.
	 int dot_i=text.indexOf(".");
	if( dot_i != -1 ){
		int i, len=text.length();
		for( i=0 ; i < len ; ++i ){
			if( text.charAt(len - 1 - i) != '0' ) break;
		}
		text=text.substring(0,len-i);
		if(text.charAt(text.length()-1) == '.' ) text=text.substring(0,text.length()-1);
	}
	return text;
}


//----------------------------------------------------------------
// 数式を表示用テキストに変換
//----------------------------------------------------------------
String GetFormulaText(String formula,int value_format_code){
	// Uses each term's Text rather than Num, so a percent term shows its typed digits followed by
	// "%"; with format 0, "1500*2=" becomes "1,500×2=".
	int i;
	ArrayList<Number> element_list=new ArrayList<Number>();
	StringBuffer formula_text=new StringBuffer();

	Decomposition(element_list,formula);
	for( i=0 ; i < element_list.size() ; ++i ){
		Number element=element_list.get(i);
		formula_text.append(Calculation.GetValueText(element.Text,value_format_code,false));	// 数字
		if( element.Percent ) formula_text.append("%");
		if( element.Operator == OPERATOR_PLUS ) formula_text.append("+");
		if( element.Operator == OPERATOR_MINUS ) formula_text.append("-");
		if( element.Operator == OPERATOR_MULT ) formula_text.append("×");
		if( element.Operator == OPERATOR_DIVI ) formula_text.append("÷");
		if( element.Operator == OPERATOR_EQUAL ) formula_text.append("=");
	}
	return formula_text.toString();
}

//----------------------------------------------------------------
// 桁区切り文字配置
// last_dotは数式の最後の小数点表示を残す
//----------------------------------------------------------------
static String GetValueText(String value,int value_format_code,boolean last_dot){
	// Paired by value_format_code, which must be 0 to 3: 0 gives "1,234.5", 1 gives "1 234,5", 2
	// gives "1.234,5" and 3 gives "1'234.5".
	String[] cama_symbol={ ",", " ", ".", "'" };
	String[] point_symbol={ ".", ",", ",", "." };

	StringBuffer formatted=new StringBuffer();
	boolean point_flg=true;

	if( value.length() == 0 ){
		return "";
	}
	if( value.charAt(0) == '-' ){
		value=value.substring(1);
		formatted.append("-");
	}

	// With last_dot set, a trailing "." typed so far is kept so the display shows it.
	if( last_dot == false && value.endsWith(".") ){
		value=value.substring(0,value.length()-1 );
	}

	// 小数点位置を取得
	int dot_i=value.indexOf(".");
	if( dot_i == -1 ){ dot_i=value.length(); point_flg=false; }

	// ■整数部分の桁区切り文字挿入
	if( dot_i > 3 ){
		// 1000以上の場合
		int seek_i=0;
		// The first group takes dot_i%3 digits, or 3 when that is 0: for "1234567.5", dot_i is 7,
		// giving "1", "234", "567" and then ".5".
		int step_i=dot_i%3;
		if( step_i == 0 ){ step_i=3; }
		for(;;){
			formatted.append(value.substring(seek_i,seek_i+step_i));
			if( seek_i+step_i>=dot_i ){
				break;
			}
			formatted.append(cama_symbol[value_format_code]);
			seek_i+=step_i;
			step_i=3;
		}
	} else {
		// 1000未満の場合
		formatted.append(value.substring(0,dot_i));
	}

	// 小数点以下を追加
	if( point_flg ){
		// 小数点を追加
		formatted.append(point_symbol[value_format_code]);
		formatted.append(value.substring(dot_i+1));
	}
	return formatted.toString();
}







}
