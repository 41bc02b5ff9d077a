/*
 * Fixed-size String array wrapper; set throws if the index is out of range.
 */
package app.core;

public class StringArray {
	public String[] values;
	
	public StringArray(int size){
		values=new String[size];
	}
	
	public void set(int index,String value){
		values[index]=value;
	}
}
