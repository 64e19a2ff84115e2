package cn.ralrato.gosearch.util;

import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * @Comment: 對將List通過中文拼音順序進行排序
 */
public class MyComparator implements Comparator {
	
	private static final String TAG = "MyComparator";
	
	/**
	 * 需要排序的字段
	 */
	private List<String> mSortByList = new ArrayList<String>();
	
	/**
	 * 字符序排序
	 */
	private Comparator cmp = Collator.getInstance(java.util.Locale.CHINA); 

	/**
	 * 排序順序：1爲正序
	 */
	private int mOrder = 1;
	
	public MyComparator(List<String> aSortByList,int aOrder){	
		mSortByList = aSortByList;
		mOrder = aOrder;
	}
	/**
	 * Fields are compared in list order, and the first field that differs decides the result.
	 */
	public int compare(Object o1, Object o2) {		
		for(int i = 0;i<mSortByList.size();i++){			
			Object object1 = getFieldValueByName(mSortByList.get(i), o1); 
			Object object2 = getFieldValueByName(mSortByList.get(i), o2); 
			// Integers are compared by value; all other values go to the collator, which casts
			// them to String and throws for other types. A null value sorts first.
			if(object1 instanceof Integer && object2 instanceof Integer){ //對比整型
				int num1 = Integer.parseInt(object1.toString());
				int num2 = Integer.parseInt(object2.toString());
				if(num1>num2){
					// mOrder scales every result: 1 gives ascending order, -1 descending.
					return mOrder * 1;
				}else if(num1<num2){
					return mOrder * -1;
				}else{
					continue;
				}
			}else{
				//對於字符的對比需要轉換成拼音，原因是需要按中文順序進行排序
				//轉換成拼音排序
				int ret = object1 == null ? (object2 == null ? 0 : -1)
						: object2 == null ? 1 : cmp.compare(object1, object2);
				if(ret != 0){
					return mOrder * ret;
				}
			}
			//如果查到這一行時說明比較的2個對象是相同的：
		}
		return 0;
	}
	
	/**
	 * @comment 根據字段名稱獲取對象中的值
	 * @param aFieldName 字段名稱
	 * @param aObject 對象
	 * @return 對象獲取成功，返回對象，否則返回null
	 */
	private Object getFieldValueByName(String aFieldName, Object aObject) {
		Object value = null;
		try {
		  // The getter name is built from the field name, e.g. "name" becomes "getName". An empty
		  // name or a missing getter ends in the catch and gives null.
		  String firstLetter = aFieldName.substring(0, 1).toUpperCase();
		  String getter = "get" + firstLetter + aFieldName.substring(1);		
		  Method method = aObject.getClass().getMethod(getter, new Class[] {});		
		  value = method.invoke(aObject, new Object[] {});
		}catch (Exception e) {
		  Log.e(TAG,"get filed " + aFieldName + "value failed!"+e);
		}
		return value;
    }
}
